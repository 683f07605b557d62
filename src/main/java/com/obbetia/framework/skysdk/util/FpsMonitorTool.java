/*
 * Measures the app's frame rate and reports a per-activity average to a listener. A Choreographer
 * frame callback counts frames and records the latest frame time on the main thread. Once a second
 * a main-thread Handler hands a sampling task to a single-thread executor, which turns that count
 * and elapsed time into an fps sample and a running average. Lifecycle callbacks registered by
 * install drive the cycle: a resume starts monitoring, a pause reports and stops it, and a destroy
 * that empties the activity map stops it. Counters shared between the two threads are guarded by
 * the instance lock, and the volatile mStartFpsWork flag ends both loops.
 */
package com.obbetia.framework.skysdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Choreographer;

import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FpsMonitorTool {
    private static FpsMonitorTool instance;
    private final String TAG = "fps";

    private boolean mDebugMode = false;

    /**
     * 12*60*60*10 = 432000 samples, about 120 hours at one sample per second; past this the
     * average is reported and the totals restart.
     */
    private final int MAX_FPS_COUNT = 12 * 60 * 60 * 10;
    private final int MIN_FPS_REPORT_COUNT = 6;
    private final int FPS_TASK_INTERVAL = 1000;//1s
    private long mLastFrameTimeNanos = 0;
    private long mFrameTimeNanos = 0;
    private int mFpsCount = 0;
    private int mTotalFpsCount = 0;
    private long mTotalFps = 0;
    private float mLastFps = 0;
    private float mAverageFps = 0;
    private volatile boolean mStartFpsWork = false;
    private FpsMonitorListener mFpsMonitorListener;

    public interface FpsMonitorListener {
        void onFpsReport(String activity, float avalage_fps);
    }

    /**
     * Posting itself again on each frame makes it run once per frame while monitoring is on. After
     * stop it stops re-posting and clears the running totals.
     */
    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        public void doFrame(long frameTimeNanos) {
            synchronized (FpsMonitorTool.this) {
                mFpsCount++;
                mFrameTimeNanos = frameTimeNanos;
            }
            if (mStartFpsWork) {
                Choreographer.getInstance().postFrameCallback(this);
            } else {
                resetFpsVars();
            }
        }
    };

    /**
     * Runs on the main thread and only passes the work to the executor, so the calculation happens
     * off the main thread. If the executor has been set to null the tick is dropped, and an
     * exception from execute is only logged.
     */
    private final Runnable fpsTaskRunnable = new Runnable() {
        @Override
        public void run() {
            if (fpsExecutorService != null) {
                try {
                    fpsExecutorService.execute(fpsRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                    printLog("execute fps task exception:" + e);
                }
            }
        }
    };

    private ExecutorService fpsExecutorService;

    /**
     * Runs on the executor thread and schedules the next tick itself, so the one-second loop
     * continues only while mStartFpsWork is true.
     */
    private final Runnable fpsRunnable = new Runnable() {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (!isFpsWork()) {
                resetFpsVars();
            } else {
                calculateFps();
                if (mTotalFpsCount > MAX_FPS_COUNT) {
                    reportActivityFpsInfo(mCurrentActivity);
                    resetFpsVars();
                }
                executeFpsTaskDelayed(FPS_TASK_INTERVAL);
            }
        }
    };

    private void executeFpsTaskDelayed(long delayedTime) {
        mainHandler.postDelayed(fpsTaskRunnable, delayedTime);
    }

    private Handler mainHandler;

    /**
     * The first call after start only takes the current frame time as the baseline and discards
     * counts. Later calls turn the frames since the baseline into fps. For example, 58 frames over
     * 1000 ms gives 58 * 1000 / 1000 = 58. If the next sample is 60, the average is (58 + 60) / 2
     * = 59.
     */
    private synchronized void calculateFps() {
        if (mLastFrameTimeNanos == 0 && mFrameTimeNanos > 0) {
            mLastFrameTimeNanos = mFrameTimeNanos;
            mFpsCount = 0;
            mTotalFpsCount = 0;
            mTotalFps = 0;
            if (mDebugMode) {
                printLog("first time frame calculate ignore");
            }
        } else {
            // Frame times are in nanoseconds, so dividing by 1,000,000 gives milliseconds.
            float costTime = (mFrameTimeNanos - mLastFrameTimeNanos) / 1000000.0f;
            if (mFpsCount > 0 || costTime > 0) {
                int fpsInfo = (int) (mFpsCount * 1000 / costTime);
                // The baseline and frame counter move forward only when a sample is accepted, so
                // the next sample still measures from the last accepted baseline.
                if (fpsInfo >= 0) {
                    mLastFps = fpsInfo;
                    mTotalFps += fpsInfo;
                    mTotalFpsCount++;
                    mAverageFps = (float) mTotalFps / ((mTotalFpsCount) * 1.0f);
                    mLastFrameTimeNanos = mFrameTimeNanos;
                    mFpsCount = 0;
                    if (mDebugMode) {
                        printLog("INFO fpsInfo " + fpsInfo + "fps average:"
                                + mAverageFps + " = "
                                + mTotalFps + " / "
                                + mTotalFpsCount);
                    }
                }
            }
        }
    }

    /**
     * Clears only the averaging totals; the baseline and frame counter are left as they are, so
     * frame counting carries on.
     */
    private void resetFpsVars() {
        mTotalFpsCount = 0;
        mTotalFps = 0;
    }

    public static synchronized FpsMonitorTool getInstance() {
        if (instance == null) {
            synchronized (FpsMonitorTool.class) {
                instance = new FpsMonitorTool();
            }
        }
        return instance;
    }

    /**
     * The Handler is bound to the main looper, so the one-second ticks run on the main thread.
     */
    private FpsMonitorTool() {
        mainHandler = new Handler(Looper.getMainLooper());
        fpsExecutorService = Executors.newSingleThreadExecutor();
    }

    public void install(Application context, FpsMonitorListener fpsMonitorListener) {
        printLog("SUCCESS install fps monitor " + context + "," + fpsMonitorListener);
        mFpsMonitorListener = fpsMonitorListener;
        context.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Clearing the baseline makes the first tick, 500 ms after start, seed the measurement.
     * Pending ticks are removed first so two loops cannot run at once. The executor is recreated
     * if uninstall set it to null.
     */
    private void start() {
        if (mDebugMode) {
            printLog("start fps monitor");
        }
        mStartFpsWork = true;
        resetFpsVars();
        synchronized (this) {
            mLastFrameTimeNanos = 0;
            mFrameTimeNanos = 0;
            mFpsCount = 0;
        }
        mainHandler.removeCallbacks(fpsTaskRunnable);
        mainHandler.removeCallbacks(fpsRunnable);
        if (fpsExecutorService == null) {
            fpsExecutorService = Executors.newSingleThreadExecutor();
        }
        executeFpsTaskDelayed(500);
        Choreographer.getInstance().postFrameCallback(mFrameCallback);
        if (mDebugMode) {
            printLog("start fps monitor end");
        }
    }

    /**
     * Does nothing unless monitoring is running, so repeated pause and destroy events are
     * harmless. It does not report; reporting happens in onActivityPaused before stop is called.
     */
    private void stop() {
        if (mStartFpsWork) {
            if (mDebugMode) {
                printLog("stop fps monitor");
            }
            mStartFpsWork = false;
            mainHandler.removeCallbacks(fpsTaskRunnable);
            mainHandler.removeCallbacks(fpsRunnable);
            Choreographer.getInstance().removeFrameCallback(mFrameCallback);
            resetFpsVars();
            if (mDebugMode) {
                printLog("stop fps monitor end");
            }
        } else {
            if (mDebugMode) {
                printLog("fps monitor already stopped");
            }
        }
    }

    /**
     * Shuts down the executor and sets it to null, so any tick still queued skips execution; a
     * later start creates a new one.
     */
    private void uninstall(Application context) {
        if (mDebugMode) {
            printLog("SUCCESS uninstall fps monitor");
        }
        mFpsMonitorListener = null;
        context.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        stop();
        if (fpsExecutorService != null) {
            fpsExecutorService.shutdown();
            fpsExecutorService = null;
        }
        if (mDebugMode) {
            printLog("SUCCESS uninstall fps monitor end");
        }
    }

    private boolean isFpsWork() {
        return mStartFpsWork;
    }

    private String mCurrentActivity;
    /**
     * Keyed by Activity.toString() for each activity that has been created and not yet destroyed.
     * Each value is the last average reported for that activity, starting at 0. An empty map means
     * no activity is left.
     */
    private ConcurrentMap<String, Float> activityFpsMap = new ConcurrentHashMap<>();

    /**
     * Stores the average in the map under the full key, but passes the listener the name with its
     * @ suffix cut off.
     */
    private void reportActivityFpsInfo(String activity) {
        float cutFps = getAverageFps();
        activityFpsMap.put(activity, cutFps);
        if (mFpsMonitorListener != null) {
            mFpsMonitorListener.onFpsReport(getCurrentActivityName(activity), cutFps);
            if (mDebugMode) {
                printLog("INFO onFpsReport " + activity + "," + cutFps + "fps");
            }
        }
    }

    public float getFps() {
        return mLastFps;
    }

    //黄金法则 一段动画稳定的fps = 时间内fps 的平均值
    public float getAverageFps() {
        // Rounds toward negative infinity to two decimals, e.g. 59.678 becomes 59.67. The result
        // goes back through float, so it may not be exactly that decimal.
        return formatFloat(mAverageFps);
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            if (mDebugMode) {
                printLog("onActivityCreated:" + activity);
            }
            activityFpsMap.put(activity.toString(), 0f);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (mDebugMode) {
                printLog("onActivityStarted:" + activity);
            }
        }


        @Override
        public void onActivityResumed(Activity activity) {
            if (mDebugMode) {
                printLog("onActivityResumed:" + activity);
            }
            // Switching to another activity clears the totals, so the next report covers only this
            // activity.
            if (!TextUtils.equals(activity.toString(), mCurrentActivity)) {
                mCurrentActivity = activity.toString();
                resetFpsVars();
            }
            if (activityFpsMap.size() == 0 || !isFpsWork()) {
                start();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (mDebugMode) {
                printLog("onActivityPaused:" + activity);
            }
            // At one sample per second this requires about six seconds on screen; shorter visits
            // are not reported.
            if (mTotalFpsCount >= MIN_FPS_REPORT_COUNT) {
                reportActivityFpsInfo(activity.toString());
            } else {
                if (mDebugMode) {
                    printLog(activity.toString() + " low time show, no need callback" + "(" + mTotalFpsCount + ")");
                }
            }
            // Only a pause of the activity being measured stops monitoring.
            if (TextUtils.equals(activity.toString(), mCurrentActivity)) {
                stop();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mDebugMode) {
                printLog("onActivityStopped:" + activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            if (mDebugMode) {
                printLog("onActivitySaveInstanceState:" + activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mDebugMode) {
                printLog("onActivityDestroyed:" + activity);
            }
            if (activityFpsMap.get(activity.toString()) != null) {
                activityFpsMap.remove(activity.toString());
            }
            // When the last tracked activity is destroyed, monitoring stops and the current name
            // is cleared, so the next resume counts as a new activity.
            if (activityFpsMap.size() == 0) {
                printLog("INFO no activity left stop fps monitor");
                stop();
                mCurrentActivity = null;
            }
        }
    };

    private void printLog(String msg) {
        Log.d(TAG, msg);
    }

    public void setDebugMode(boolean mode) {
        mDebugMode = mode;
    }

    public String getCurrentActivityName() {
        return getCurrentActivityName(mCurrentActivity);
    }

    /**
     * For "com.a.MainActivity@1a2b", cuts at the @ and returns "com.a.MainActivity". With no @, or
     * @ at position 0, it cuts to length - 1, so "Main" becomes "Mai". A single character is
     * returned as is, and null or empty gives null.
     */
    private String getCurrentActivityName(String activity) {
        String temp = null;
        if (!TextUtils.isEmpty(activity)) {
            temp = activity;
            int index = activity.indexOf("@");
            if (index <= 0) {
                index = activity.length() - 1;
            }
            if (index > 0) {
                temp = activity.substring(0, index);
            }
        }
        return temp;
    }

    private float formatFloat(float f) {
        BigDecimal bDecimal = new BigDecimal(f);
        bDecimal = bDecimal.setScale(2, BigDecimal.ROUND_FLOOR);
        return bDecimal.floatValue();
    }
}
