/*
 * Top level of the play-log tree: a string gjno together with its list of DayLogModel entries.
 * Both are filled through setters only.
 */
package com.zr.webview.model.playlog;

import java.util.List;

public class DeviceLogModel {
    private List<DayLogModel> devicesInfo;
    private String gjno;

    public void setGjno(String gjno) {
        this.gjno = gjno;
    }

    public void setDevicesInfo(List<DayLogModel> info) {
        this.devicesInfo = info;
    }
}
