package com.obbetia.framework.skysdk.ipc;

import android.content.Context;

/**
 * Stand-in for the vendor IPC framework's shared context (skysdk SkyContext): the app sets it.
 */
public class SkyContext {
    public static Context context;
}
