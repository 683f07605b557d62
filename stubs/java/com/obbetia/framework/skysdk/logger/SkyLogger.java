package com.obbetia.framework.skysdk.logger;

import android.util.Log;

/**
 * Stand-in for the vendor framework's logger (skysdk SkyLogger): writes to android.util.Log.
 */
public class SkyLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
