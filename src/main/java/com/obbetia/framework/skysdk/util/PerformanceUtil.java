/*
 * Decides once per process whether the device counts as high performance and keeps the result in a
 * static field. A low-RAM system flag forces low. Otherwise a stored "version:per" property is
 * reused if its version is not below VERSION. Otherwise a fixed model table is checked, then total
 * memory. A freshly computed result is written back to the property so later processes can reuse
 * it.
 */
package com.obbetia.framework.skysdk.util;

import android.os.Build;
import android.text.TextUtils;

import com.obbetia.framework.skysdk.android.SkySystemUtil;
import com.obbetia.framework.skysdk.properties.SkySystemProperties;

import java.util.HashMap;
import java.util.Locale;

/**
 * 类说明：设备性能
 */
public class PerformanceUtil {

    private static final String PROPERTY_NAME = "persist.sys.performance";

    private static final String LOW_RAM_NAME = "ro.config.low_ram";

    private static final int HIGH_PERFORMANCE = 10;

    private static final int LOW_PERFORMANCE = 0;

    private static final int VERSION = 3;

    /**
     * -1 means the value has not been computed yet.
     */
    private static int performance = -1;

    /**
     * Keys are the uppercased type and model joined by "_"; values are performance levels.
     */
    private static HashMap<String, Integer> MODEL_MAP = new HashMap<>(3);

    static {
        MODEL_MAP.put("E6200_8H84", LOW_PERFORMANCE);
        MODEL_MAP.put("E710U_9R15", LOW_PERFORMANCE);
    }

    /**
     * 获取当前的平台是不是高配置
     *
     * @return boolean：true，高配置；false: 低配置
     */
    public static synchronized boolean isHighPerformance() {
        if (performance == -1) {
            initDevicePerformance();
        }

        return performance == HIGH_PERFORMANCE;
    }

    /**
     * 读写SystemProperty中保存的该设备的系统性能，格式为“version:per”
     * 第一个数字标注性能的计算方式版本，版本不低于当前版本时直接使用保存的结果
     */
    private static void initDevicePerformance() {
        // The low-RAM flag is checked on every computation and is never stored in the property.
        boolean isLow = isLowPerformance();
        if (isLow) {
            performance = LOW_PERFORMANCE;
            return;
        }

        performance = getPerformanceProperty();
        if (performance == -1) {
            Integer per = checkTypePerformance();
            if (per == null) {
                performance = getDevicePerformanceByMemory();
            } else {
                performance = per;
            }

            try {
                // If the write fails, the value is still cached for this process and is recomputed
                // in the next one.
                SkySystemProperties.setProperty(PROPERTY_NAME, VERSION + ":" + performance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isLowPerformance() {
        try {
            // 如果属性标记为低配置，则直接返回低配置
            String low = SkySystemProperties.getProperty(LOW_RAM_NAME);
            if (!TextUtils.isEmpty(low)) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text
                // counts as not low.
                return Boolean.valueOf(low);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static int getPerformanceProperty() {
        String perporty = null;
        int performance = -1;
        try {
            perporty = SkySystemProperties.getProperty(PROPERTY_NAME);
        } catch (Exception e) {
            return performance;
        }

        if (!TextUtils.isEmpty(perporty)) {
            try {
                // 属性值中格式为 "version:per"
                String[] p = perporty.split(":");
                // "3:10" gives 10. "2:10" has an older version, so it gives -1 and the value is
                // recomputed. "3:x" throws NumberFormatException, which the catch turns into -1.
                if (p != null && p.length == 2) {
                    int version = Integer.valueOf(p[0]);
                    int per = Integer.valueOf(p[1]);
                    // 如果不低于当前版本，则表示执行过
                    if (version >= VERSION) {
                        performance = per;
                    }
                }
            } catch (Exception e) {
                performance = -1;
                e.printStackTrace();
            }
        }
        return performance;
    }

    // 通过内存设置不同版本的规格
    private static int getDevicePerformanceByMemory() {
        // The threshold is 1024 below API 26 and 1536 from API 26, in the units getTotalMemory
        // returns. A value exactly at the threshold counts as low.
        long totalMemory = SkySystemUtil.getTotalMemory();
        if (android.os.Build.VERSION.SDK_INT < 26) {
            if (totalMemory > 1024L) {
                return HIGH_PERFORMANCE;
            } else {
                return LOW_PERFORMANCE;
            }
        } else {
            if (totalMemory > 1536f) {
                return HIGH_PERFORMANCE;
            } else {
                return LOW_PERFORMANCE;
            }
        }
    }

    // 确定机型，特殊机型直接指定性能，其他机型返回null
    private static Integer checkTypePerformance() {
        Integer per = null;
        try {
            String type = SkySystemProperties.getProperty("ro.build.skytype");
            String chip = SkySystemProperties.getProperty("ro.build.skymodel");
            if (type != null && chip != null) {
                // For example, type "e6200" with model "8h84" becomes "E6200_8H84" and maps to
                // LOW_PERFORMANCE. A pair not in the table gives null, which falls back to the
                // memory check.
                per = MODEL_MAP.get((type + "_" + chip).toUpperCase(Locale.ENGLISH));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return per;
    }
}
