/*
 * Service side of the watchdog API: each method forwards straight to a static native function.
 * nativeInit() runs once in the constructor, and run() and stop() both map onto nativeSetStatus
 * with true or false.
 */
package net.solvitor.systemapi;

import android.content.Context;

public class WatchDogControllerService extends IWatchDogController.Stub {

    private native static void nativeInit();
    private native static void nativeSetTimeout(int timeInSec);
    private native static int nativeGetTimeout();
    private native static void nativeSetStatus(boolean enable);
    private native static boolean nativeGetStatus();
    private native static void nativeFeed();

    public WatchDogControllerService(Context context){
        nativeInit();
    }

    public void run() {
        nativeSetStatus(true);
    }

    public void stop() {
        nativeSetStatus(false);
    }

    public void feed() {
        nativeFeed();
    }

    public boolean getStatus() {
        return nativeGetStatus();
    }

    public void setTimeout(int timeInSec) {
        // Passed through without a range check; the native side decides which values it accepts.
        nativeSetTimeout(timeInSec);
    }

    public int getTimeout() {
        return nativeGetTimeout();
    }

}
