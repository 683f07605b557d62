package com.obbetia.framework.skysdk.android;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Stand-in for the vendor framework's system helper (skysdk SkySystemUtil): total memory in MB,
 * from MemTotal in /proc/meminfo; 0 when it can't be read.
 */
public class SkySystemUtil {
    public static long getTotalMemory() {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D", "")) / 1024;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
