/*
 * Event that carries a log message plus optional extras: a download-finished flag, a URL, an
 * exception and a display position. Each constructor fills a different subset of these. Fields a
 * constructor skips keep their defaults (false or null). Every constructor except the (text, type)
 * one sets type to -1.
 */
package com.zr.webview.model.eventbus;

public class ScreenLogEvent {
    private String text;
    private boolean isDownloadFinish=false;
    private String url;
    private Exception exception;
    private int type;//消息显示位置，默认-1

    public ScreenLogEvent(String text) {
        this.text = text;
        type = -1;
    }

    /**
     * @param text 日志信息
     * @param type 显示位置
     */
    public ScreenLogEvent(String text,int type){
        this.text = text;
        this.type = type;
    }

    /**
     * Leaves isDownloadFinish false and url null, so getURL and getDownloadUrl return null for
     * this form.
     */
    public ScreenLogEvent(String text, Exception e) {
        this.text = text;
        this.exception = e;
        type = -1;
    }

    public ScreenLogEvent(String text, boolean isDownloadFinish) {
        this.text = text;
        this.isDownloadFinish = isDownloadFinish;
        type = -1;
    }

    /**
     * The only constructor that sets url, so it is the only way to make either URL getter return
     * non-null.
     */
    public ScreenLogEvent(String text, boolean isDownloadFinish, String url) {
        this.text = text;
        this.isDownloadFinish = isDownloadFinish;
        this.url = url;
        type = -1;
    }

    public int getType() {
        return type;
    }

    public boolean isDownloadFinish() {
        return isDownloadFinish;
    }

    public String getDownloadUrl() {
        return url;
    }

    public Exception getException() {
        return exception;
    }

    public String getText() {
        return text;
    }

    /**
     * Reads the same url field as getDownloadUrl, so the two getters always return the same value.
     */
    public String getURL() {
        return url;
    }
}
