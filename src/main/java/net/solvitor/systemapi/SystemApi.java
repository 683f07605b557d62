/*
 * Holds the service name strings and API level constants and loads the systemapi_jni native
 * library. getService() looks services up through Context.getSystemService().
 */
package net.solvitor.systemapi;

import android.content.Context;
import android.util.Log;

public class SystemApi {

    private static final String TAG = "SytemApi";

    public static final String SERVICE_MISC      = "sysapi_misc";
    public static final String SERVICE_SERIAL    = "sysapi_serial";
    public static final String SERVICE_SYSTEM    = "sysapi_system";
    public static final String SERVICE_SYSCONFIG = "sysapi_sysconfig";
    public static final String SERVICE_GPIO = "sysapi_gpio";
    public static final String SERVICE_DEVICE = "sysapi_device";
    public static final String SERVICE_WATCHDOG = "sysapi_watchdog";

    static {
        // Runs when the class is first initialized, e.g. on the first getService() call. Reading
        // the String or int constants alone does not trigger it, because Java inlines compile-time
        // constants.
        System.loadLibrary("systemapi_jni");
    }

    private SystemApi(){};

    private static void init() {
        Log.v(TAG, "System api init!");
    }
    
    public static final int API_LEVEL_1 = 1;
    public static final int API_LEVEL_2 = 2;
    public static final int API_LEVEL_3 = 3;

    public static final int CURRENT_API_LEVEL = API_LEVEL_3;

    public static Object getService(Context context, String name) {
        return context.getSystemService(name);
    }
}
