package com.zr.webview.model.eventbus;

/**
 * What the netty link did: flag is one of the CommUtils.Socket_Flag_* values, text the received
 * message (null for link state changes).
 */
public class DataActivityEvent {
    private String flag;
    private String text;

    public DataActivityEvent(String flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    public String getFlag() {
        return flag;
    }

    public String getText() {
        return text;
    }
}
