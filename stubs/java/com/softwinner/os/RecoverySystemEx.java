package com.softwinner.os;

import android.content.Context;
import android.util.Log;

/** Stands for the board's framework (Allwinner RecoverySystemEx): records the recovery requests, reboots nothing. */
public class RecoverySystemEx {
    public static void rebootToUSBRecovery(Context context) {
        Log.v("RecoverySystemEx", "rebootToUSBRecovery");
    }

    public static void nativeInstallPackageEx(Context context, String path) {
        Log.v("RecoverySystemEx", "nativeInstallPackageEx " + path);
    }
}
