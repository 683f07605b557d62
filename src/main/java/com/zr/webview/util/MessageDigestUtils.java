package com.zr.webview.util;

public class MessageDigestUtils {

    /** Lower-case hex MD5 of the string, 32 characters. */
    public static String getStringMD5(String str) {
        return CommUtils.get32MD5(str);
    }
}
