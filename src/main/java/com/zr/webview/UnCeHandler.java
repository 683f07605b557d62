/*
 * Handles uncaught exceptions by showing an exit message, waiting a second, scheduling
 * MainActivity to start again one second later, and asking the application to finish its
 * activities. The previous default handler, captured at construction, is used only when
 * handleException declines, which happens only for a null throwable.
 */
package com.zr.webview;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zr.webview.activity.MainActivity;

public class UnCeHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "UnCeHandler";

    // 程序的Context对象
    private CrashApplication application;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public UnCeHandler(CrashApplication application) {
        this.application = application;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
     * thread为出现未捕获异常的线程，ex为未捕获的异常，有了这个ex，我们就可以得到异常信息。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // With a null throwable and no previous handler the condition is false, so the restart
        // branch still runs.
        if (!handleException(ex) && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                //等待1秒
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
            //重新启动应用程序，1s后启动
            Intent intent = new Intent(application.getApplicationContext(), MainActivity.class);
            PendingIntent restartIntent = PendingIntent.getActivity(application.getApplicationContext(), 0, intent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
            // RTC fires at the wall-clock time 1000 ms from now and does not wake a sleeping
            // device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
            //关闭当前应用程序所有activity
            application.finishActivity();
        }
    }

    /**
     * 自定义错误处理，显示程序即将退出的提示
     *
     * @param ex 异常信息
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        //展示退出提示
        new Thread() {
            @Override
            public void run() {
                // Toast needs a Looper on the thread that shows it. loop() then keeps this thread
                // alive so the toast can be displayed, and it never returns.
                Looper.prepare();
                Toast.makeText(application.getApplicationContext(), "程序即将退出", Toast.LENGTH_SHORT).show();
                Looper.loop();

            }
        }.start();
        // Returns true for any non-null throwable, so the caller always takes the restart path in
        // that case.
        return true;
    }
}
