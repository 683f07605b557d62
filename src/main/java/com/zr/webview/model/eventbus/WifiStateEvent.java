/*
 * Event that carries an integer Wi-Fi state code, fixed at construction and returned unchanged.
 */
package com.zr.webview.model.eventbus;

public class WifiStateEvent {
    private int wifiState;

    public WifiStateEvent(int wifiState) {
        this.wifiState = wifiState;
    }

    public int getWifiState() {
        return wifiState;
    }
}
