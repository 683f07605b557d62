package com.zr.webview.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class VersionUtil {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** versionCode of the apk file at apkPath; 0 when it cannot be read. */
    public static int getApkVersionCode(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? 0 : info.versionCode;
    }

    /** A version name as a number of its digits, e.g. "2.3.8.0" gives 2380; 0 when it has none. */
    public static int getVersionNum(String version) {
        String digits = version == null ? "" : version.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
