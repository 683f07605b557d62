/*
 * Record that starts empty and is filled through one setter per field, including a string list and
 * an int progress value. It has no getters, so its fields can only be read by reflection.
 * UploadLocalListModel groups these records in its list.
 */
package com.zr.webview.model;

import java.util.List;

public class UploadListModel {
    private String cmd;
    private String id;
    private String devicesn;
    private String type;
    private long filesize;
    private String url;
    private int progress;
    private List<String> list;
    private String message;
    private int sub_type;

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through.
     */
    public void setList(List<String> list) {
        this.list = list;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDevicesn(String devicesn) {
        this.devicesn = devicesn;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
