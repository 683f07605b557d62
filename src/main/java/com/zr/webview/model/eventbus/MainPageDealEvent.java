package com.zr.webview.model.eventbus;

/** A job for the main screen: code picks the job, obj carries its argument. */
public class MainPageDealEvent {
    private int code;
    private Object obj;

    public MainPageDealEvent(int code) {
        this.code = code;
    }

    public MainPageDealEvent(int code, Object obj) {
        this.code = code;
        this.obj = obj;
    }

    public int getCode() {
        return code;
    }

    public Object getObj() {
        return obj;
    }
}
