package com.zr.webview.model.eventbus;

/** The heartbeat tick; flag is CommUtils.Socket_Flag_Heart. */
public class HeartActivityEvent {
    private String flag;
    private String text;

    public HeartActivityEvent(String flag, String text) {
        this.flag = flag;
        this.text = text;
    }
}
