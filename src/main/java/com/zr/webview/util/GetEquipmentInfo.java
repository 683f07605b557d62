/*
 * Reads the device's identifiers from the telephony and Wi-Fi services and Build, its memory from
 * ActivityManager, and its storage from StatFs. Results come back as strings or numbers ready to
 * send. The phone and Wi-Fi lookups return "" and the storage lookups "0 GB" on failure, so
 * callers building the registration message get no exceptions. getBasicEquipmentInfo bundles a
 * subset for display.
 */
package com.zr.webview.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * The device's identity, memory and storage, as the registration and the info screen send them.
 */
public class GetEquipmentInfo {
    private final Context context;

    public GetEquipmentInfo(Context context) {
        this.context = context;
    }

    public String getIMEI() {
        try {
            // String.valueOf turns a null ID into the text "null". A refused lookup, e.g. without
            // phone permission, throws and gives "".
            return String.valueOf(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public String getIMSI() {
        try {
            return String.valueOf(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public String getBoard() { return Build.BOARD; }
    public String getBootLoader() { return Build.BOOTLOADER; }
    public String getCpu() { return Build.CPU_ABI; }
    public String getCpu2() { return Build.CPU_ABI2; }
    public String getBrand() { return Build.BRAND; }
    public String getDevice() { return Build.DEVICE; }
    public String getDisplay() { return Build.DISPLAY; }
    public String getModel() { return Build.MODEL; }
    public String getHardWare() { return Build.HARDWARE; }
    public String getSerial() { return Build.SERIAL; }
    public int getSDK() { return Build.VERSION.SDK_INT; }
    public String getRelease() { return Build.VERSION.RELEASE; }
    public String getManufacturer() { return Build.MANUFACTURER; }

    public String getMacAddress() {
        try {
            // The Wi-Fi service is taken from the application context, so an Activity passed in is
            // not held by the service.
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Queries afresh on each call, so getBasicEquipmentInfo's available and total figures come
     * from two separate snapshots.
     */
    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** Total memory in MB. */
    public long getTotalMemory() { return memoryInfo().totalMem / (1024 * 1024); }

    /** Available memory in MB. */
    public long getAvailMemory() { return memoryInfo().availMem / (1024 * 1024); }

    private static String gb(File path, boolean available) {
        try {
            StatFs fs = new StatFs(path.getPath());
            long bytes = available ? fs.getAvailableBytes() : fs.getTotalBytes();
            // Divides by 1073741824 and formats with Locale.US so the decimal mark is always a
            // point, e.g. 16106127360 bytes gives "15.00 GB".
            return String.format(Locale.US, "%.2f GB", bytes / (1024.0 * 1024 * 1024));
        } catch (Exception e) {
            return "0 GB";
        }
    }

    public String getSDTotalSize() { return gb(Environment.getExternalStorageDirectory(), false); }
    public String getSDAvailableSize() { return gb(Environment.getExternalStorageDirectory(), true); }
    public String getRomTotalSize() { return gb(Environment.getDataDirectory(), false); }
    public String getRomAvailableSize() { return gb(Environment.getDataDirectory(), true); }

    /**
     * The keys are Chinese display labels. A HashMap keeps no order, so a screen that lists the
     * entries must choose its own order.
     */
    public HashMap<String, String> getBasicEquipmentInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("品牌", getBrand());
        map.put("型号", getModel());
        map.put("系统版本", getRelease());
        map.put("MAC", getMacAddress());
        // Shown as available/total, e.g. "812/2048 MB". ROM and SD below give e.g. "3.20 GB/15.00
        // GB".
        map.put("内存", getAvailMemory() + "/" + getTotalMemory() + " MB");
        map.put("ROM", getRomAvailableSize() + "/" + getRomTotalSize());
        map.put("SD", getSDAvailableSize() + "/" + getSDTotalSize());
        return map;
    }
}
