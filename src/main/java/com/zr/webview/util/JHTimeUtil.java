/*
 * Formats epoch milliseconds with a caller-given pattern, and measures whole seconds between two
 * timestamp strings. Each call builds its own SimpleDateFormat in the default locale.
 */
package com.zr.webview.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JHTimeUtil {

    public static String getDateToString(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }

    /** Seconds from startTime to endTime, both "yyyy-MM-dd HH:mm:ss"; 0 when either cannot be parsed. */
    public static int getTimeDifferenceSecond(String startTime, String endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // The millisecond difference is divided by 1000 with integer division, so 1500 ms
            // gives 1, and an end before the start gives a negative count.
            return (int) ((sdf.parse(endTime).getTime() - sdf.parse(startTime).getTime()) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
