/*
 * ORMLite entity for table m_app_file_sync, with the same columns and defaults as the m_app_file
 * entity, read and written by SyncAppFileDao. media_id is the caller-set primary key, media_type
 * selects the kind of item in queries, and media_index orders results ascending.
 */
package com.zr.webview.sql.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "m_app_file_sync")
public class SyncAppFileBean {

    /**
     * Primary key without generation, so distinct values must be assigned before saving;
     * SyncAppFileDao's update3 and delete first look a row up by this id.
     */
    @DatabaseField(id = true)
    private int media_id;

    @DatabaseField(columnName = "media_type")
    private String media_type;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "media_url")
    private String media_url;

    @DatabaseField(columnName = "channel_id")
    private int channel_id;

    /**
     * Ordering column for the DAO's sorted queries, lowest value first.
     */
    @DatabaseField(columnName = "media_index")
    private long media_index;

    /**
     * Stays 0 unless set; is_haibao and is_from_usb default to false and qr_code_url to null in
     * rows built without setters.
     */
    @DatabaseField(columnName = "rotation")
    private int rotation = 0;

    @DatabaseField(columnName = "is_haibao")
    private boolean is_haibao = false;

    @DatabaseField(columnName = "is_from_usb")
    private boolean is_from_usb = false;

    @DatabaseField(columnName = "qr_code_url")
    private String qr_code_url = null;

    public int getMedia_id() {
        return media_id;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getTitle() {
        return title;
    }

    public String getMedia_url() {
        return media_url;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public long getMedia_index() {
        return media_index;
    }

    /**
     * Persistence goes through the annotated fields, so these boolean accessor names do not change
     * which columns are read or written.
     */
    public boolean is_haibao() {
        return is_haibao;
    }

    public boolean is_from_usb() {
        return is_from_usb;
    }

    public void setMedia_id(int media_id) {
        this.media_id = media_id;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public void setMedia_index(long media_index) {
        this.media_index = media_index;
    }

    public void setIs_haibao(boolean is_haibao) {
        this.is_haibao = is_haibao;
    }

    public void setIs_from_usb(boolean is_from_usb) {
        this.is_from_usb = is_from_usb;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public void setQr_code_url(String qr_code_url) {
        this.qr_code_url = qr_code_url;
    }

    public String getQr_code_url() {
        return qr_code_url;
    }

    @Override
    public String toString() {
        // Debug text listing all ten fields; the label at the front reads "AppFileBean{" even for
        // rows of this table.
        return "AppFileBean{" +
                "media_id=" + media_id +
                ", media_type='" + media_type + '\'' +
                ", title='" + title + '\'' +
                ", media_url='" + media_url + '\'' +
                ", channel_id=" + channel_id +
                ", media_index=" + media_index +
                ", rotation=" + rotation +
                ", is_haibao=" + is_haibao +
                ", is_from_usb=" + is_from_usb +
                ", qr_code_url='" + qr_code_url + '\'' +
                '}';
    }

    /**
     * Concatenates four fields into a JSON-like object with every value in quotes and nothing
     * escaped. With media_id 12, type "image", rotation 0 and index 4 the result is {"id":"12",
     * "media_type":"image", "rotation":"0", "media_index":"4"}.
     */
    public String toString1() {
        return "{" +
                "\"id\":\"" + media_id + "\"" +
                ", \"media_type\":\"" + media_type + "\"" +
                ", \"rotation\":\"" + rotation + "\"" +
                ", \"media_index\":\"" + media_index + "\"" +
                "}";
    }
}
