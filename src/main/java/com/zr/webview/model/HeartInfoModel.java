/*
 * Heartbeat payload that captures a device's name, status, volume, current url, memory figure and
 * version when it is built. Type stays "heartbeat", and only time0 and media_id can change
 * afterwards.
 */
package com.zr.webview.model;

public class HeartInfoModel {
    private String type = "heartbeat";
    /**
     * Taken when the object is created, separately from the caller-supplied time0.
     */
    private long time = System.currentTimeMillis();
    private String name; //设备名称
    private int gjno;//guest编号
    private int status;
    private int volume;//音量
    private String url;
    private String videoUrl;//概要视频url
    private int urltype;
    private String devicesn;//设备号
    private String registerCode;
    private long availmemory;//剩余内存大小
    private String versionString;//版本号
    /**
     * Not a constructor argument, so it stays 0 until setMedia_id is called.
     */
    private int  media_id;//媒体文件id
    private long time0;//时间戳
    /**
     * Argument order differs from field order: videoUrl comes after devicesn, and availmemory
     * comes before time0.
     */
    public HeartInfoModel(String name, int gjno, int status, int volume, String url, int urltype, String devicesn, String videoUrl, String registerCode, String versionString,long availmemory, long time0) {
        this.name = name;
        this.gjno = gjno;
        this.status = status;
        this.volume = volume;
        this.url = url;
        this.videoUrl = videoUrl;
        this.urltype = urltype;
        this.devicesn = devicesn;
        this.registerCode = registerCode;
        this.availmemory = availmemory;
        this.versionString = versionString;
        this.time0 = time0;
    }

    public void setTime0(long time0) {
        this.time0 = time0;
    }

    public void setMedia_id(int media_id) {
        this.media_id = media_id;
    }
}
