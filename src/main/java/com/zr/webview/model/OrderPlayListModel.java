/*
 * One play-list entry with url, playtimelength and update_time, readable only through getters
 * because nothing in the class assigns the fields.
 */
package com.zr.webview.model;

public class OrderPlayListModel {
    private String url;
    private int playtimelength;
    private long update_time;
    public String getUrl() {
        return url;
    }

    public int getPlaytimelength() {
        return playtimelength;
    }

    public Long getUpdate_time() {
        return update_time;
    }
}
