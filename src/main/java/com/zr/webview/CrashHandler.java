/*
 * Process-wide crash logger. init stores the context and installs the singleton as the default
 * uncaught-exception handler, keeping the previous default handler. On a crash it appends a header
 * with the time and thread name, then the stack trace, to crash.log. It then passes the exception
 * on to the previous handler so the usual crash behaviour still follows.
 */
package com.zr.webview;

import android.content.Context;
import android.util.Log;

import com.zr.webview.util.CommUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The handler that CrashApplication.init(false) installs: it writes each uncaught exception to
 * crash.log under CommUtils.saveLogPath, then hands it to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // The guard makes repeated init calls harmless; without it, a second call would save this
        // handler as its own predecessor and uncaughtException would call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(CommUtils.saveLogPath);
        // The mkdirs result is ignored; if the directory cannot be made, opening the writer fails
        // and the error is only logged.
        dir.mkdirs();
        // With append set to true, earlier crash entries stay in the file and each crash adds to
        // the end.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true))) {
            out.println(CommUtils.getCurrentTime() + " " + thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            Log.e(TAG, "crash log not written", e);
        }
        // When there was no previous handler, nothing further happens here after logging.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
