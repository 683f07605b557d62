/*
 * A picture entry that moves between processes as Java-serialized bytes: toBytes writes the whole
 * object, and the byte constructor reads one back and copies its four fields into the new
 * instance.
 */
package com.elraro.framework.player.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 图片
 *
 */

public class SkyPicturePlayerItem implements Serializable{
    /**
     * Both ends must use the same value, or readObject fails and the byte constructor leaves every
     * field at its default.
     */
    private static final long serialVersionUID = -5293884892532957646L;
    
    /** 图片名称 **/
    public String name;
    
    /** 图片Url **/
    public String url;
    
    /** 图片分辨率 **/
    public long pixel;
    
    /** 图片在相簿中位置序号 **/
    public int index;

    /**
     * 构造函数--非传输为目，可不填
     */
    public SkyPicturePlayerItem(){
    }
    
    /**
     * 构造函数--从序列化数据还原Item
     */
    public SkyPicturePlayerItem(byte[] byteData){
        try {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteData);
            ObjectInputStream objInputStream = new ObjectInputStream(byteInputStream);
            // The cast fails if the bytes hold another class; any exception is printed and leaves
            // name and url null and pixel and index zero.
            SkyPicturePlayerItem node = (SkyPicturePlayerItem) objInputStream.readObject();

            this.name = node.name;
            this.url = node.url;
            this.pixel = node.pixel;
            this.index = node.index;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 序列化Item
     */
    public byte[] toBytes(){
        // Stays null if writing fails, so callers get null rather than partial bytes.
        byte[] bs = null;
        
        try {
            ByteArrayOutputStream byteArrayIn = new ByteArrayOutputStream();
            ObjectOutputStream objOutputStream = new ObjectOutputStream(byteArrayIn);
            objOutputStream.writeObject(this);
            bs = byteArrayIn.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        
        return bs;
    }
}
