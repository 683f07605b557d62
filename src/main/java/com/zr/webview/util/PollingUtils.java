package com.zr.webview.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** Alarms for AlarmReceiver: the daily log upload, and one-shot plan alarms. */
public class PollingUtils {

    /** Repeats every intervalMillis from seconds from now, with the log-upload action AlarmReceiver checks. */
    public static void startPollingService(Context context, int seconds, int intervalMillis, Class<?> cls) {
        Intent intent = new Intent(context, cls).setAction("android.alarm.99view.cycle");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, intervalMillis, pi);
    }

    /** Once, seconds from now: AlarmReceiver then posts the idx/val/vid/size extras on. */
    public static void startPollingServiceNoRepeat(Context context, int requestCode, int seconds, String url, String video, String size) {
        Intent intent = new Intent().setClassName(context, "com.zr.webview.receiver.AlarmReceiver")
                .putExtra("idx", String.valueOf(requestCode)).putExtra("val", url)
                .putExtra("vid", video).putExtra("size", size);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, pi);
    }
}
