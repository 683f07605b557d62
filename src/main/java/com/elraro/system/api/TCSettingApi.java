/*
 * Wraps setting-related system actions behind one helper: a per-package flag file under a fixed
 * data directory tracks first run, intents open the network-connection screens and soundbar mode,
 * and string resources are read from the com.elraro.setting package. isFirstTimeRunApp and
 * clearFirstTimeRunApp build the same path, so the check keeps reporting true until the clear call
 * has created the file. The launch and broadcast methods catch their own exceptions and log them
 * instead of throwing. The soundbar methods use the static SkyContext.context rather than a passed
 * context.
 */
package com.elraro.system.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.logger.SkyLogger;

import java.io.File;
import java.io.IOException;

public class TCSettingApi {
    /**
     * Action sent as a broadcast by exitSoundbarMode.
     */
    public static final String SKY_BCT_SOUNDBAR_MODE_EXIT = "com.obbetia.soundbar_mode_exit";

    /**
     * Returns true only when context is non-null and its package's flag file is absent; a null
     * context yields false.
     */
    public boolean isFirstTimeRunApp(Context context) {
        boolean ret = false;
        if (context == null) {
            SkyLogger.w("SettingApi", "isFirstTimeRunApp, but specified context is null !");
        } else {
            // A per-package flag file marks that the app has already run
            String path = "/data/ccos/bootflag/" + context.getPackageName();
            File file = new File(path);
            if (!file.exists()) {
                ret = true;
                SkyLogger.w("SettingApi", "isFirstTimeRunApp, " + context.getPackageName() + " return true");
            }
        }
        return ret;
    }

    /**
     * Creates the flag file that isFirstTimeRunApp checks, and does nothing if it already exists.
     */
    public void clearFirstTimeRunApp(Context context) {
        if (context == null) {
            SkyLogger.w("SettingApi", "clearFirstTimeRunApp, but specified context is null !");
        } else {
            String path = "/data/ccos/bootflag/" + context.getPackageName();
            File file = new File(path);
            if (!file.exists()) {
                try {
                    // The result of createNewFile is only logged, so if the create fails the flag
                    // stays absent and the next isFirstTimeRunApp call still returns true.
                    SkyLogger.w("SettingApi", "clearFirstTimeRunApp, " + context.getPackageName() + " ret = " + file.createNewFile());
                    // With ownerOnly set to false these bits apply to all users, not just the
                    // owner; their return values are ignored.
                    file.setExecutable(true, false);
                    file.setWritable(true, false);
                    file.setReadable(true, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True means startActivity did not throw, not that a network connected. NEW_TASK is needed
     * when the context is not an Activity.
     */
    public boolean connectNetworkWithConfirmUI(Context context) {
        boolean ret = false;
        if (context == null) {
            SkyLogger.w("SettingApi", "connectNetworkWithConfirmUI, but specified context is null !");
        } else {
            SkyLogger.w("SettingApi", "connectNetworkWithConfirmUI");
            try {
                Intent intent = new Intent("com.elraro.setting.SettingApi.connectNet");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", "connetNet");
                context.startActivity(intent);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Same as the one-argument form, plus the caller's from tag as an extra; a null from is stored
     * as is.
     */
    public boolean connectNetworkWithConfirmUI(Context context, String from) {
        boolean ret = false;
        if (context == null) {
            SkyLogger.w("SettingApi", "connectNetworkWithConfirmUI, but specified context is null !");
        } else {
            SkyLogger.w("SettingApi", "connectNetworkWithConfirmUI");
            try {
                Intent intent = new Intent("com.elraro.setting.SettingApi.connectNet");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", "connetNet");
                intent.putExtra("from", from);
                context.startActivity(intent);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Launches the separate noConfirmUI action with no extras; the return value means the same as
     * above.
     */
    public boolean connectNetwork(Context context) {
        boolean ret = false;
        if (context == null) {
            SkyLogger.w("SettingApi", "connectNetwork, but specified context is null !");
        } else {
            SkyLogger.w("SettingApi", "connectNetwork");
            try {
                Intent intent = new Intent("com.elraro.setting.SettingApi.connectNet.noConfirmUI");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Resolves key as a string resource of com.elraro.setting, falling back to key itself in every
     * failure case. For example, an unknown key "wifi_title" makes getIdentifier return 0,
     * getString(0) then throws, that exception is caught, and "wifi_title" comes back. A null key
     * returns null.
     */
    public String getSettingText(Context context, String key) {
        String ret = null;
        if (context == null || key == null) {
            SkyLogger.w("SettingApi", "getSettingText, but specified context or key is null !");
            return key;
        }

        PackageManager mgr = context.getPackageManager();
        SkyLogger.w("SettingApi", context.getPackageName() + " uid == " + context.getApplicationInfo().uid);
        // Only system-uid callers may read the Setting app's resources
        if (context.getApplicationInfo().uid != 1000) {
            SkyLogger.w("SettingApi", "context " + context.getPackageName() + " SharedUserID is " + context.getApplicationInfo().uid + " not match android.uid.system (value 1000)");
            return key;
        }

        try {
            Resources res = mgr.getResourcesForApplication("com.elraro.setting");
            // getIdentifier returns 0 when nothing matches, and getString then throws
            // Resources.NotFoundException, which the generic handler below catches.
            int resId = res.getIdentifier(key, "string", "com.elraro.setting");
            ret = res.getString(resId);
        } catch (PackageManager.NameNotFoundException e) {
            SkyLogger.w("SettingApi", "Counld get String from Setting app >>" + key + "<<");
        } catch (Exception e) {
            SkyLogger.w("SettingApi", "Counld get String from Setting app >>" + key + "<<");
        }

        // Treats an empty resource value like a missing one.
        if (ret == null || ret.equals("")) {
            ret = key;
        }
        return ret;
    }

    /**
     * The boolean from innerStartActivity is discarded, so callers cannot tell whether the launch
     * failed.
     */
    public void enterSoundbarMode() {
        Intent i = new Intent("com.obbetia.broadcast.standardsoundbar.enter");
        i.putExtra("from", "third");
        innerStartActivity(i);
    }

    /**
     * Adds NEW_TASK to the caller's intent, changing it in place, then launches through the shared
     * SkyContext.context. Returns false on any exception, including a null context.
     */
    private boolean innerStartActivity(Intent intent) {
        boolean ret = true;
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SkyContext.context.startActivity(intent);
        } catch (Exception e) {
            SkyLogger.d("SettingApi", "startActivity fail !! > " + e.toString() + "<");
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Plain broadcast with no extras; any failure, including a null SkyContext.context, is only
     * logged.
     */
    public void exitSoundbarMode() {
        Intent mIntent = new Intent();
        mIntent.setAction(SKY_BCT_SOUNDBAR_MODE_EXIT);
        try {
            SkyLogger.d("SettingApi", "exitSoundbarMode");
            SkyContext.context.sendBroadcast(mIntent);
        } catch (Exception e) {
            SkyLogger.d("SettingApi", "exitSoundbarMode: " + e.toString());
            e.printStackTrace();
        }

    }

}
