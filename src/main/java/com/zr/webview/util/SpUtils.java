/*
 * Writes and reads typed values in the private "sp_utils" preferences through one static
 * SharedPreferences. init must run before any other method, because each of them uses sp directly.
 */
package com.zr.webview.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's own preference file ("sp_utils"), opened once by init.
 */
public class SpUtils {
    /**
     * Null until init runs; one instance shared by every caller.
     */
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("sp_utils", Context.MODE_PRIVATE);
    }

    /**
     * The typed putter is chosen from the runtime type. Anything else, such as a Double, a String
     * or null, is stored through String.valueOf, so 2.5d is saved as the text "2.5" and null as
     * "null".
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory copy at once and writes the file in the background, so a
        // following get already sees the value.
        editor.apply();
    }

    /**
     * A missing key gives "" rather than null, so callers cannot tell an absent key from a stored
     * empty string.
     */
    public static String getString(String key) {
        return sp.getString(key, "");
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }

    public static void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public static void clear() {
        sp.edit().clear().apply();
    }
}
