/*
 * Handles broadcasts by action. ACTION_RTC_POWEROFF, as sent by the alarm DeviceController
 * schedules, starts the shutdown-request activity for the current user. ACTION_RTC_POWERON is only
 * logged, the recovery action reboots into USB recovery through RecoverySystemEx, and any other
 * action is ignored.
 */
package net.solvitor.systemapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.util.Log;

import com.softwinner.os.RecoverySystemEx;

public class RtcEventBroadcastReceiver extends BroadcastReceiver {

	private static String TAG = "RtcEventBroadcastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (DeviceController.ACTION_RTC_POWEROFF.equals(intent.getAction())) {
            Log.v(TAG, "ACTION_RTC_POWEROFF11");
            Intent i = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context,
            // which is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivityAsUser(i, UserHandle.CURRENT_OR_SELF);
        } else if (DeviceController.ACTION_RTC_POWERON.equals(intent.getAction())) {
            Log.v(TAG, "ACTION_RTC_POWERON");
        } else if ("net.solvitor.system.RECOVERY".equals(intent.getAction())) {
			Log.v(TAG, "ACTION_SYSTEM_RECOVERY");
			RecoverySystemEx.rebootToUSBRecovery(context);
		}
	}
}
