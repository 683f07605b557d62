/*
 * Received photo message with type, title, web_id and media details. type and web_id have getters
 * only, while title and the three media fields can be overwritten through setters.
 */
package com.zr.webview.model;

public class ReceivePhotoMsgModel {
    private String type;
    private String title;
    private String web_id;
    private String media_type;
    private String media_url;
    /**
     * Primitive, so it reads as 0 when never assigned.
     */
    private int media_id;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getWeb_id() {
        return web_id;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getMedia_url() {
        return media_url;
    }

    public int getMedia_id() {
        return media_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public void setMedia_id(int media_id) {
        this.media_id = media_id;
    }
}
