/*
 * Holds shared constants for LAN device search and command traffic: a packet prefix, two packet
 * type codes, two port numbers, search limits and a receive timeout.
 */
package com.zr.webview.lan.remote;

public class RemoteConst {
    public static final int PACKET_PREFIX = 0x24;
    public static final int PACKET_TYPE_SEARCH_DEVICE_REQ = 0x10;
    public static final int PACKET_TYPE_SEARCH_DEVICE_RSP = 0x11;
    public static final int DEVICE_SEARCH_PORT = 8100;
    public static final int COMMAND_RECEIVE_PORT = 60001;
    public static final int SEARCH_DEVICE_MAX = 250;
    public static final int SEARCH_DEVICE_TIMES = 3;
    public static final int RECEIVE_TIME_OUT = 1000;
}
