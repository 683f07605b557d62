/*
 * Received plan message holding an op, startdate, starttime and plancron strings, a title, url and
 * two int ids, all exposed read-only through getters.
 */
package com.zr.webview.model;

public class ReceivePlanMsgModel {
    private String type;
    private String op;
    private String media_type;
    private String startdate;
    private String starttime;
    private String title;
    private String plancron;
    private String url;
    /**
     * alert_id and media_id are ints, so they read as 0 when never assigned.
     */
    private int alert_id;
    private int media_id;

    public String getType() {
        return type;
    }

    public String getOp() {
        return op;
    }

    public String getStartdate() {
        return startdate;
    }

    public int getAlert_id() {
        return alert_id;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getPlancron() {
        return plancron;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Named geturl with a lowercase u, unlike the other getters, so callers must use this exact
     * name.
     */
    public String geturl() {
        return url;
    }

    public int getMedia_id() {
        return media_id;
    }
}
