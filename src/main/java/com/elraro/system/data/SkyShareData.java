/*
 * Static helpers read and write typed values in the private "system_data" preferences of
 * SkyContext.context, plus one string read from another package's "factory_data" file. Each call
 * looks the preferences up again, so the class holds no state of its own. Writers use commit, so
 * the value is written before the method returns. Every method catches any exception, prints it
 * and falls back to a default, so a caller cannot tell a failed read from a stored default.
 */
package com.elraro.system.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obbetia.framework.skysdk.ipc.SkyContext;

public class SkyShareData {
    /**
     * 存储共享信息
     *
     * @param name  name值
     */
    public static void setSharedValue(String name, String value) {
        // A null value is ignored rather than stored, so this setter cannot clear a key and the
        // old value stays.
        if (value == null) {
            return;
        }
        try {
            SharedPreferences pwdPrefs = SkyContext.context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
            Editor editor = pwdPrefs.edit();
            editor.putString(name, value);
            // commit writes synchronously and returns a success flag that this method does not
            // check.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取共享信息
     * @return name的共享信息
     */
    public static String getSharedValue(String name) {
        // Returns an empty string both when the key is absent and when reading throws.
        String result = "";
        try {
            SharedPreferences pwdPrefs = SkyContext.context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
            result = pwdPrefs.getString(name, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取共享信息
     *
     * @param name name值
     */
    public static int getIntSharedValue(String name) {
        // The two fallbacks differ: a missing key yields -1 from getInt, while an exception leaves
        // the initial 0; for example a key stored as a String makes getInt throw
        // ClassCastException, so 0 is returned.
        int result = 0;
        try {
            SharedPreferences pwdPrefs = SkyContext.context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
            result = pwdPrefs.getInt(name, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 存储共享信息
     *
     * @param name name值
     */
    public static void setIntSharedValue(String name, int value) {
        try {
            SharedPreferences pwdPrefs = SkyContext.context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
            Editor editor = pwdPrefs.edit();
            editor.putInt(name, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取共享信息
     *
     * @param name name值
     */
    public static boolean getBooleanSharedValue(String name) {
        boolean result = false;
        try {
            SharedPreferences pwdPrefs = SkyContext.context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
            result = pwdPrefs.getBoolean(name, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取共享信息
     *
     * @param name name值
     */
    public static boolean getBooleanSharedValue(String name, boolean defaultValue) {
        // On an exception this returns false, not defaultValue; defaultValue applies only when the
        // key is missing.
        boolean result = false;
        try {
            SharedPreferences pwdPrefs = SkyContext.context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
            result = pwdPrefs.getBoolean(name, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 存储共享信息
     *
     * @param name name值
     */
    public static void setBooleanSharedValue(String name, boolean value) {
        try {
            SharedPreferences pwdPrefs = SkyContext.context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
            Editor editor = pwdPrefs.edit();
            editor.putBoolean(name, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every key in system_data, including values written by all setters here; the factory
     * file is not touched.
     */
    public static void cleanShareValue() {
        try {
            SharedPreferences pwdPrefs = SkyContext.context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
            Editor editor = pwdPrefs.edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取共享信息
     * @return name的共享信息
     */
    public static String getFactoryShareValue(String key) {
        String val = "";
        try {
        	// createPackageContext throws NameNotFoundException when that package is not
        	// installed, which ends in the catch and an empty result.
        	Context context = SkyContext.context.createPackageContext("com.obbetia.tvos.factory",
                    Context.CONTEXT_RESTRICTED);
            // MODE_MULTI_PROCESS makes Android reload the file if it changed on disk, so values
            // written by the other package's process are seen.
            SharedPreferences preferences = context.getSharedPreferences("factory_data",
                    Context.MODE_MULTI_PROCESS);
            val = preferences.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * 获取共享信息
     *
     * @param name name值
     */
    public static long getLongSharedValue(String name) {
        long result = 0;
        try {
            SharedPreferences pwdPrefs = SkyContext.context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
            // A missing key and an exception both give 0, the same as getFloatSharedValue does for
            // floats.
            result = pwdPrefs.getLong(name, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 存储共享信息
     *
     * @param name name值
     */
    public static void setLongSharedValue(String name, long value) {
        try {
            SharedPreferences pwdPrefs = SkyContext.context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
            Editor editor = pwdPrefs.edit();
            editor.putLong(name, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取共享信息
     *
     * @param name name值
     */
    public static float getFloatSharedValue(String name) {
        float result = 0.0f;
        try {
            SharedPreferences pwdPrefs = SkyContext.context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
            result = pwdPrefs.getFloat(name, 0.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 存储共享信息
     *
     * @param name name值
     */
    public static void setFloatSharedValue(String name, float value) {
        try {
            SharedPreferences pwdPrefs = SkyContext.context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
            Editor editor = pwdPrefs.edit();
            editor.putFloat(name, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
