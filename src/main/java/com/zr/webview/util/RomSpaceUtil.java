package com.zr.webview.util;

import android.os.Environment;
import android.os.StatFs;

public class RomSpaceUtil {

    /** True when the internal storage has reserveMB megabytes free besides fileSize bytes. */
    public static boolean isSpaceEnough(int reserveMB, long fileSize) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() >= reserveMB * 1024L * 1024L + fileSize;
    }
}
