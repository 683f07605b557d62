/*
 * Client-side wrapper that forwards power, USB-C mode and scheduled-boot calls to an
 * IDeviceController binder, swallowing RemoteException and falling back to default values.
 * Scheduled shutdown is handled in this class rather than by the service: it sets an exact RTC
 * alarm that broadcasts ACTION_RTC_POWEROFF. The pending intent and the target time are kept in
 * two fields, so a later set or cancel can replace them. sleep and wakeup check the screen state
 * before calling the service.
 */
package net.solvitor.systemapi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.RemoteException;

import java.util.Calendar;

public class DeviceController {
	/**
	 * USB-C port mode codes passed to the service; -1 is also what getUsbc0Mode returns when the
	 * binder call throws.
	 */
	public static final int USBC0_MODE_UNKNOW		= -1;
	public static final int USBC0_MODE_DEVICE		= 0;
	public static final int USBC0_MODE_HOST			= 1;
	public static final int USBC0_MODE_OTG			= 2;
	
	public static final String ACTION_RTC_POWEROFF = "net.solvitor.device.rtc.POWEROFF";
	public static final String ACTION_RTC_POWERON = "net.solvitor.device.rtc.POWERON";
	IDeviceController mService;
	Context mContext;
	/**
	 * Set together by setRegularShutdownTime and cleared together by cancelRegularShutdown; they
	 * record only alarms set through this instance.
	 */
	private PendingIntent lastShutdownPendingIntent;
	private Calendar lastShutdownCalendar;
	public DeviceController(IDeviceController service, Context context) {
		mService = service;
		mContext = context;
		
	}
	public void shutdownImmediately() {
		try {
			mService.shutdownImmediately();
		} catch (RemoteException e) {
		}
	}
	
	public void reboot() {
		try {
			mService.reboot();
		} catch (RemoteException e) {
		}
	}
	
	public void sleep() {
		PowerManager ps = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		// The service is asked to sleep only while the screen is on, so calling this with the
		// screen already off does nothing.
		if (ps.isScreenOn()){
	        try {
	            mService.sleep();
	        } catch (RemoteException e) {
	        }
		}
	}
	
	public void wakeup() {
		PowerManager ps = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		if (!ps.isScreenOn()) {
		    try {
				mService.wakeup();
			} catch (RemoteException e) {
			}
		}
	}
	
	public void setUsbc0Mode(int usbcmode) {
		try {
			mService.setUsbc0Mode(usbcmode);
		} catch (RemoteException e) {
		}
	}
	
	public int getUsbc0Mode() {
		// Stays -1 if the remote call throws.
		int ret = USBC0_MODE_UNKNOW;
		try {
			ret = mService.getUsbc0Mode();
		} catch (RemoteException e) {
		}
		return ret;
	}
	
	public void setRegularBootTime(long timeInMills) {
		try {
			mService.setRegularBootTime(timeInMills);
		} catch (RemoteException e) {
		}
	}
	
	public void setRegularBootTime(Calendar c) {
		setRegularBootTime(c.getTimeInMillis());
	}
	
	public Calendar getRegularBootTime() {
		Calendar c = Calendar.getInstance();
		
		try {
			long mills = mService.getRegularBootTime();
			c.setTimeInMillis(mills);
		} catch (RemoteException e) {
			// On failure the caller gets a Calendar at epoch 0, not null.
			c.setTimeInMillis(0);
		}
		return c;
	}
	
	public void cancelRegularBoot() {
		try {
			mService.cancelRegularBoot();
		} catch (RemoteException e) {
		}
	}
	
	public void setRegularShutdownTime(Calendar time) {
		setRegularShutdownTime(time.getTimeInMillis());
	}
	
	public void setRegularShutdownTime(long timeInMillis) {
		Intent intent = new Intent(ACTION_RTC_POWEROFF);
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		// RTC takes wall-clock milliseconds and does not wake a sleeping device; the alarm is
		// delivered when the device next wakes.
		int elapseType = AlarmManager.RTC;
		// RtcEventBroadcastReceiver's onReceive turns a broadcast with this action into a shutdown
		// request.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		// Drops any alarm this instance set earlier, so at most one shutdown set through it is
		// pending.
		cancelRegularShutdown();
		am.setExact(elapseType, timeInMillis, pi);
		lastShutdownPendingIntent = pi;
		lastShutdownCalendar = Calendar.getInstance();
		lastShutdownCalendar.setTimeInMillis(timeInMillis);
	}
	
	public long getRegularShutdownTime() {
		// 0 means no shutdown is scheduled through this instance.
		if (lastShutdownCalendar == null) {
			return 0;
		}
		return lastShutdownCalendar.getTimeInMillis();
	}
	
	public void cancelRegularShutdown() {
		if (lastShutdownPendingIntent != null) {
			AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			am.cancel(lastShutdownPendingIntent);
			lastShutdownPendingIntent = null;
			lastShutdownCalendar = null;
		}
		
	}

}
