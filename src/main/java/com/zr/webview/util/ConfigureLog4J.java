package com.zr.webview.util;

import org.apache.log4j.Level;

import java.io.File;

import de.mindpipe.android.logging.log4j.LogConfigurator;

/** Sends log4j (root level DEBUG) to CommUtils.saveLogPath/fileName, rolled at 5 MB, and to logcat. */
public class ConfigureLog4J {

    public static void configure(String fileName) {
        LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator.setFileName(CommUtils.saveLogPath + File.separator + fileName);
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setFilePattern("%d %-5p [%c{1}] %m%n");
        logConfigurator.setMaxFileSize(5 * 1024 * 1024);
        logConfigurator.setMaxBackupSize(3);
        logConfigurator.setImmediateFlush(true);
        logConfigurator.configure();
    }
}
