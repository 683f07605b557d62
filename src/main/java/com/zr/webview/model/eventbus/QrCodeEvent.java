/*
 * Event that carries one URL string, set at construction and read back through its getter.
 */
package com.zr.webview.model.eventbus;

public class QrCodeEvent {
    private String url;

    public QrCodeEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
