/*
 * Describes one playable media entry through many public fields with defaults, and moves it
 * between processes as Java-serialized bytes. toBytes serializes the whole object. The byte
 * constructor reads one SkyPlayerItem back and copies every field into the new instance. A field
 * added to the class must also be added to that copy list, or it will keep its default after a
 * transfer.
 */
package com.elraro.framework.player.data;

import com.elraro.framework.player.utils.SkyPlayerUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 网络视频列表实体类
 *
 */

public class SkyPlayerItem implements Serializable{
    /**
     * Both sides must use the same value; otherwise readObject throws and the item keeps all its
     * defaults.
     */
    private static final long serialVersionUID = 4127053106187143544L;
    
    public String id = "";
    
    public String name = "";
    
    public String url = "";
    
    /**
     * Enum fields such as this one and resolution are serialized by constant name, so the
     * receiving side needs the same constant to exist.
     */
    public SkyPlayerUtils.SkyPlayerType type = SkyPlayerUtils.SkyPlayerType.VIDEO_ONLINE;
    
    /** 是否需要解析  默认true为需要解析 false为不需要解析**/
    public boolean needParse = true;
    
    /** 多集情况下子ID **/
    public String childId = "";
    
    /** 播放位置 默认为“”，使用上次播放位置 ，-1: 开头播放；int: 多少毫秒**/
    public String position = "";
    
    /** 图片URL **/
    public String iconUrl = "";
    
    /** 描述 **/
    public String description = "";
    
    /** 时长 **/
    public String duration = "";
    
    /** 数据源url **/
    public String playUrl = "";
    
    /** 列表名称 **/
    public String listName = "";
    
    /** 歌词Url **/
    public String lrcUrl = "";
    
    /** 开始秒数 **/
    public int movieStart = 0;
    
    /** 结束秒数 **/
    public int movieEnd = 0;
    
    /** item序号 **/
    public int index = 0;
    
    /** 综艺等的集数总数（-1:默认总集数未知） **/
    public int total = 0;
    
    /** 点播来源 **/
    public String source = "";
    
    /** 分辨率 **/
    public SkyPlayerUtils.SkyResolution resolution = SkyPlayerUtils.SkyResolution.DEFAULT;
    
    /** 是否收藏(广播默认收藏) **/
    public boolean collect = true;
    
    /** 网页地址 **/
    public String htmlUrl;

    /** 流媒体服务器类型 **/
    public String provider = "";
    
    /** 是否需要mediaplayer**/
    public boolean needMediaPlayer = false;
    
    /** cookie **/
    public String cookie = "";
    
    /** 直播/点播 **/
    public boolean live = false;
    
    /** url类型 **/
    public String urlType = "";
    
    /** MD5_ID **/
    public String uid = "";
    
    /** rs_path：http链接路径 **/
    public String rsPath = "";
    
    /** 大小流code： huid **/
    public String hid = "";
    
    /** 综艺判断 **/
    public boolean zongYi = false;
    
    /** UA **/
    public String UA = "";
    
    /** needHistory **/
    public boolean needHistory = true;
    
    public boolean phone = false;
    
    /**是否需要双击支付 :true 需要双支付 false:不需要双支付**/
    public boolean isPay = false;
    
    public String third_id = "";
    
    public int segmentAction = 0;
    
    /** 流类型 **/
    public String streamType = "";
    
    /** 流信息 **/
    public String streamInfo = "";

    /**
     * Leaves every field at the defaults above: mostly empty strings, zero and false, with true
     * for needParse, collect and needHistory; htmlUrl alone starts as null.
     */
    public SkyPlayerItem(){
    }

    public SkyPlayerItem(byte[] byteData) {
        try {
            ByteArrayInputStream bi = new ByteArrayInputStream(byteData);
            ObjectInputStream si = new ObjectInputStream(bi);
            // Any failure, including a wrong class in the bytes or a null array, is printed and
            // leaves the field initializer defaults in place.
            SkyPlayerItem node = (SkyPlayerItem)si.readObject();

            // Fields are copied one by one because a constructor cannot hand back the deserialized
            // instance itself.
            this.id = node.id;
            this.name = node.name;
            this.url = node.url;
            this.type = node.type;
            this.needParse = node.needParse;
            this.childId = node.childId;
            this.position = node.position;
            this.iconUrl = node.iconUrl;
            this.description = node.description;
            this.duration = node.duration;
            this.playUrl = node.playUrl;
            this.listName = node.listName;
            this.lrcUrl = node.lrcUrl;
            this.movieStart = node.movieStart;
            this.movieEnd = node.movieEnd;
            this.index = node.index;
            this.total = node.total;
            this.source = node.source;
            this.resolution = node.resolution;
            this.collect = node.collect;

            this.htmlUrl = node.htmlUrl;
            this.provider = node.provider;
            this.needMediaPlayer = node.needMediaPlayer;
            this.cookie = node.cookie;
            this.live = node.live;
            
            this.urlType = node.urlType;
            this.uid = node.uid;
            this.rsPath = node.rsPath;
            this.hid = node.hid;
            this.zongYi = node.zongYi;
            
            this.UA = node.UA;
            
            this.needHistory = node.needHistory;
            this.phone = node.phone;
            this.isPay = node.isPay;
            this.third_id = node.third_id;
            this.segmentAction = node.segmentAction;
            this.streamType = node.streamType;
            this.streamInfo = node.streamInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null if writing fails; the output is standard Java serialization, which the byte
     * constructor reads back.
     */
    public byte[] toBytes(){
        byte[] bs = null;
        
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeObject(this);
            bs = bo.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        
        return bs;
    }
}
