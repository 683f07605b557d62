/*
 * One entry in a day's list: a power time, a shutdown time and a list of PlayInfoLogModel entries.
 */
package com.zr.webview.model.playlog;

import java.util.List;

public class RebootLogModel {
    /**
     * Both times start at -1 and stay there until their setter runs, so -1 means the time was
     * never set.
     */
    private long power_time=-1;
    private long shutdown_time=-1;
    private List<PlayInfoLogModel> powerOn;

    public void setPower_time(long power_time) {
        this.power_time = power_time;
    }

    public void setShutdown_time(long shutdown_time) {
        this.shutdown_time = shutdown_time;
    }

    public void setPowerOn(List<PlayInfoLogModel> info) {
        this.powerOn = info;
    }
}
