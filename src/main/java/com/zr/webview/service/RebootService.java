/*
 * Relaunches the app's UI by starting EmptyActivity in a new task, either on request by broadcast
 * or when a periodic check finds the app gone. onCreate registers AbReceiver for the
 * "com.zr.webview.rebootReceiver" action, and each broadcast schedules softwareRecover 3 seconds
 * later through a lazily created MyHandler. On the "ROOT" channel, onCreate also starts a
 * one-minute heartbeat timer. The timer compares isAppOnForeground with the contents of
 * exit_state.txt, then either relaunches the app or stops the service. onDestroy undoes both
 * registrations.
 */
package com.zr.webview.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zr.webview.activity.EmptyActivity;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RebootService extends Service {

    private AbReceiver abReceiver;
    private Handler handler;
    private int appMainPid;

    private String strPath;
    private Timer timerHeart;
    /**
     * Runs on the Timer's own thread. If the app is not in the foreground and the file reads "0",
     * the app is relaunched. If the app is in the foreground, or the file holds any other text,
     * stopSelf ends the service, and onDestroy cancels this timer. If the read yields null, the
     * app is relaunched whatever the foreground state.
     */
    TimerTask heartTask = new TimerTask() {

        @Override
        public void run() {
            boolean isAppAlive = isAppOnForeground();
            Log.e("lxlx", " heart event app-alive = " + isAppAlive);
            String state = FileDealUtil.readStringFormFile(strPath);
            if (state != null) {
                if (!isAppAlive && state.equals("0")) {
                    softwareRecover();
                } else {
                    stopSelf();
                }

            } else {
                softwareRecover();
            }
        }
    };

    public RebootService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        abReceiver = new AbReceiver();
        IntentFilter intentFilter0 = new IntentFilter();
        intentFilter0.addAction("com.zr.webview.rebootReceiver");
        registerReceiver(abReceiver, intentFilter0);

        if (CommUtils.AppChannel.equals("ROOT")) {
            timerHeart = new Timer();
            // The first run comes 60 s after scheduling and then every 60 s, so strPath, assigned
            // on the next line, is set before the task first reads it.
            timerHeart.schedule(heartTask, 60000, 60000);
            strPath = CommUtils.saveFileRootPath + File.separator + "reboot" + File.separator + "exit_state.txt";
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class AbReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Built on the first broadcast only; Handler's no-argument constructor binds it to the
            // looper of the thread running onReceive.
            if (handler == null) {
                handler = new MyHandler(RebootService.this);
            }
            // Each broadcast posts its own delayed launch, so two broadcasts within 3 s start
            // EmptyActivity twice.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    softwareRecover();
                }
            }, 3000);

        }
    }

    private void softwareRecover() {
        Intent temp = new Intent(this, EmptyActivity.class);
        // A Service context has no task of its own, so startActivity needs FLAG_ACTIVITY_NEW_TASK
        // here.
        temp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(temp);
    }

    /**
     * True only when a running process whose name equals the package name has
     * IMPORTANCE_FOREGROUND; false when the process list is null or nothing matches. A match also
     * stores that process's pid in appMainPid.
     */
    private boolean isAppOnForeground() {
        boolean isOnTop = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) return isOnTop;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isOnTop = true;
                appMainPid = appProcess.pid;
                break;
            }
        }
        return isOnTop;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(abReceiver);
        if (timerHeart != null) timerHeart.cancel();
    }

    /**
     * 弱引用
     */
    private static class MyHandler extends Handler {
        //弱引用
        private final WeakReference<RebootService> mService;

        /**
         * Keeps the service only as a WeakReference; being a static nested class, MyHandler holds
         * no implicit reference to the outer service.
         */
        MyHandler(RebootService service) {
            mService = new WeakReference<>(service);
        }
    }

}
