/*
 * Data holder for one day of the play log: a date string, a numeric timestamp and a list of
 * RebootLogModel entries. It only has setters, so each field keeps its default until set.
 */
package com.zr.webview.model.playlog;

import java.util.List;

public class DayLogModel {
    private String date;
    private long datetime;
    private List<RebootLogModel> dayDevicesInfo;

    public void setDate(String date) {
        this.date = date;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setDayDevicesInfo(List<RebootLogModel> info) {
        this.dayDevicesInfo = info;
    }
}
