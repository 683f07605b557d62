package com.zr.webview.util;

/**
 * Screen and content-area sizes, filled in by MainActivity (from the display or the saved settings).
 */
public class Utils {
    public static int screen_Width;
    public static int screen_Height;
    public static int screenDensity;
    public static String screen_inches;
    public static int app_width;
    public static int app_height;
}
