/*
 * Groups UploadListModel entries under one type and devicesn, all set through setters and exposed
 * by no getter.
 */
package com.zr.webview.model;

import java.util.List;

public class UploadLocalListModel {
    private String type;
    private String devicesn;
    private List<UploadListModel> list;


    /**
     * Keeps the given list reference rather than a copy.
     */
    public void setList(List<UploadListModel> list) {
        this.list = list;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDevicesn(String devicesn) {
        this.devicesn = devicesn;
    }
}
