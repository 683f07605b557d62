package com.obbetia.framework.skysdk.properties;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor framework's system property access (skysdk SkySystemProperties): the
 * device's Android system properties.
 */
public class SkySystemProperties {
    public static String getProperty(String key) {
        return SystemProperties.get(key);
    }

    public static void setProperty(String key, String value) {
        SystemProperties.set(key, value);
    }
}
