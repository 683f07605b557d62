/*
 * Holds a filename and a filesize kept as a String, both read-only through getters.
 */
package com.zr.webview.model;

public class UPanFileInfoModel {
    private String filename;
    private String filesize;

    public String getFilename() {
        return filename;
    }

    public String getFilesize() {
        return filesize;
    }
}
