/*
 * Constant strings for response tags (ok, error and echo prefixes) and a carriage-return end
 * marker used in communication messages.
 */
package com.zr.webview.lan.remote.communication;

public class CommunicationKey {
    public static final String RESPONSE_OK = "ok";
    public static final String RESPONSE_ERROR = "error:";
    public static final String RESPONSE_ECHO = "echo:";
    public static final String EOF = "\r";
}
