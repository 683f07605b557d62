/*
 * Service-side IDeviceController that hands each call to static native methods, which nativeInit
 * prepares in the constructor. The USB mode is cached in mUsbMode and changes only when the native
 * setter returns 0, so getUsbc0Mode reports the last mode that succeeded, or -1 before any has.
 * Boot times cross the native boundary as a UTC time of day.
 */
package net.solvitor.systemapi;

import android.app.PendingIntent;
import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class DeviceControllerService extends IDeviceController.Stub {
	public static final String TAG = "DeviceControllerService";
	private Context mContext;
	
	private int mUsbMode = DeviceController.USBC0_MODE_UNKNOW;
	
	private PendingIntent lastShutdownPendingIntent;
	private Calendar lastShutdownCalendar;
	
	public DeviceControllerService(Context context) {
		mContext = context;		
		nativeInit();
	}
	
	@Override
	public void shutdownImmediately() {
		nativePoweroff();
	}
	
	@Override
	public void reboot() {
		nativeReboot();
	}
	
	@Override
	public void sleep() {
		nativeSleep();
	}
	
	@Override
	public void wakeup() {
		nativeWakeup();
	}
	
	@Override
	public void setUsbc0Mode(int usbcmode) {
		// Only a 0 return from the native call updates the cached mode.
		if (nativeSetUsbMode(usbcmode) == 0) {
			mUsbMode = usbcmode;
		}
	}
	
	@Override
	public int getUsbc0Mode() {
		return mUsbMode;
	}
	
	@Override
	public void setRegularBootTime(long timeInMills) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMills);
		// Fields are read in UTC, and only the time of day is passed on; the date is dropped. For
		// example, 08:30:00 local time in UTC+8 is sent as hour 0, minute 30, second 0.
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Makes the calendar compute its time before the fields are read.
		calendar.getTimeInMillis();
		nativeSetRegularBoot(calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));		
	}
	
	public void setRegularBootTime(Calendar c) {		
		setRegularBootTime(c.getTimeInMillis());
	}
	
	@Override
	public long getRegularBootTime() {
		Calendar c = Calendar.getInstance();
		TimeZone ozone = c.getTimeZone();
		c.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// The native call fills this UTC calendar; any non-zero return resets it to epoch 0.
		int ret = nativeGetRegularBoot(c);
		if (ret != 0) {
			c.setTimeInMillis(0);
		}
		c.getTimeInMillis();
		// Restores the device's zone; the returned millisecond value is the same in any zone.
		c.setTimeZone(ozone);
		return c.getTimeInMillis();
	}
	
	@Override
	public void cancelRegularBoot() {
		nativeCancelRegularBoot();
	}
	
	private native static void nativeInit();
	private native static int nativePoweroff();
	private native static int nativeReboot();
	private native static  int nativeSetRegularBoot(int hour, int minute, int second);
	private native static  int nativeCancelRegularBoot();
	private native static  int nativeGetRegularBoot(Calendar calendar);
	private native static  int nativeSetUsbMode(int summode);
	private native static int nativeSleep();
	private native static int nativeWakeup();
}
