/*
 * Holds devicesn, media_id, info and a step index, set once in the constructor and exposed by no
 * getter; type stays "alert" because nothing reassigns it.
 */
package com.zr.webview.model;

public class AppOpenStepModel {
    private String type = "alert";
    private String devicesn;
    private String media_id;
    private String info;
    private int stepIndex;

    public AppOpenStepModel(String devicesn, String media_id, String info, int stepIndex) {
        this.devicesn = devicesn;
        this.media_id = media_id;
        this.info = info;
        this.stepIndex = stepIndex;
    }
}
