/*
 * Play-log record with type fixed to "loginfo". It holds a media url, devicesn, urltype, start and
 * stop time strings, web_id, a media id, update and playtype, all set once by the constructor.
 */
package com.zr.webview.model;

public class PlayLogModel {
    private String type = "loginfo";
    private String url;//媒体文件名称
    private String devicesn;
    /**
     * urltype is a String here, unlike the int urltype in HeartInfoModel.
     */
    private String urltype;
    private String starttime;
    private String stoptime;
    private String web_id;
    private int id;//媒体文件id
    private int update;
    private int playtype;

    public PlayLogModel(String url, String devicesn, String urltype, String starttime, String stoptime, String web_id, int id, int update, int playtype) {
        this.url = url;
        this.devicesn = devicesn;
        this.urltype = urltype;
        this.starttime = starttime;
        this.stoptime = stoptime;
        this.web_id = web_id;
        this.id = id;
        this.update = update;
        this.playtype = playtype;
    }
}
