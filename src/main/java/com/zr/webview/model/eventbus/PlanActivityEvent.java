package com.zr.webview.model.eventbus;

/** A plan or scheduled job for the main screen: flag is a CommUtils.Socket_Flag_* value. */
public class PlanActivityEvent {
    private String flag;
    private String url;
    private String length;
    private String videoUrl;
    private String videoSize;
    private String urlType;
    private String urlId;
    private String startTime;
    private String endTime;
    private String listString;

    public PlanActivityEvent(String flag, String url) {
        this.flag = flag;
        this.url = url;
    }

    public String getFlag() {
        return flag;
    }

    public String getUrl() {
        return url;
    }

    public String getLength() {
        return length;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getUrlId() {
        return urlId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTIme() {
        return endTime;
    }

    public String getListString() {
        return listString;
    }
}
