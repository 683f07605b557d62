/*
 * Event that carries one URL string, set at construction and read back through its single getter.
 */
package com.zr.webview.model.eventbus;

public class RefreshQrCodeEvent {
    private String url;

    public RefreshQrCodeEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
