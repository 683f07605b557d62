package com.softwinner;

import android.util.Log;

/** Stands for the board's framework (Allwinner SystemMix): the stand-in board has no kernel command-line parameters. */
public class SystemMix {
    public static String getCmdPara(String name) {
        Log.v("SystemMix", "getCmdPara " + name);
        return null;
    }
}
