package com.softwinner;

import android.util.Log;

/** Stands for the board's framework (Allwinner AdManager): records the boot art it is given and reports success. */
public class AdManager {
    public static int setBootAnimation(String path) {
        Log.v("AdManager", "setBootAnimation " + path);
        return 0;
    }

    public static int setBootLogo(String path) {
        Log.v("AdManager", "setBootLogo " + path);
        return 0;
    }
}
