package com.zr.webview.model;

/** An alarm's extras (idx, val, vid, size) handed on from AlarmReceiver. */
public class SecondActivityEvent {
    private String idx;
    private String val;
    private String vid;
    private String size;

    public SecondActivityEvent(String idx, String val, String vid, String size) {
        this.idx = idx;
        this.val = val;
        this.vid = vid;
        this.size = size;
    }
}
