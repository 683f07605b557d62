/*
 * Carries one due plan action from a Quartz job to MainActivity over EventBus. The action travels
 * as strings: flag says which kind it is, and url holds its main value. The two-argument
 * constructor leaves every other field null.
 */
package com.zr.webview.model.eventbus;

/**
 * A plan's due action, posted by the Quartz jobs (CronRebootJob, ControlCronJob) to
 * MainActivity.onEventBackgroundThread.
 */
public class PlanActivityEvent {
    private String flag;
    private String url;
    private String length;
    private String videoUrl;
    private String videoSize;
    private String urlType;
    private String urlId;
    private String startTime;
    private String endTIme;
    private String listString;

    public PlanActivityEvent(String flag, String url) {
        this.flag = flag;
        this.url = url;
    }

    /**
     * ControlCronJob fills this constructor from its job data. The plan's "value" becomes url,
     * "cmd" becomes urlType and "id" becomes urlId, so a receiver reads the command from
     * getUrlType and not from the flag.
     */
    public PlanActivityEvent(String flag, String url, String urlType, String urlId, String startTime, String endTIme) {
        this(flag, url);
        this.urlType = urlType;
        this.urlId = urlId;
        this.startTime = startTime;
        this.endTIme = endTIme;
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
        return endTIme;
    }

    public String getListString() {
        return listString;
    }
}
