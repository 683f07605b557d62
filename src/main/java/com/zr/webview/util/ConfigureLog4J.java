package com.zr.webview.util;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

/** Points log4j at a file of the given name in CommUtils.saveLogPath (and at logcat). */
public class ConfigureLog4J {
    public static void configure(String fileName) {
        new LogConfigurator(CommUtils.saveLogPath + File.separator + fileName, Level.DEBUG).configure();
    }
}
