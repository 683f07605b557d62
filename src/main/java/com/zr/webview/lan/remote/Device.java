/*
 * Immutable record of a player found on the LAN: its IP address, the port its search reply came
 * from, and its uuid.
 */
package com.zr.webview.lan.remote;

public class Device {
    private final String ip;
    private final int port;
    private final String uuid;

    public Device(String ip, int port, String uuid) {
        this.ip = ip;
        this.port = port;
        this.uuid = uuid;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getUuid() {
        return uuid;
    }
}
