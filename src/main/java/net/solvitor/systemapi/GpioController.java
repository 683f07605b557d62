/*
 * Client wrapper over IGpioController. Each method forwards a pin, addressed by a group letter and
 * a number, to the binder and returns its int result, or -1 when the call throws RemoteException.
 * Gpio is a plain holder for a group and number. getGpioList builds an array of them from the
 * sysfs entries in /sys/class/gpio_sw/ whose names start with "P".
 */
package net.solvitor.systemapi;

import android.content.Context;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;

public class GpioController {

	private IGpioController mService;
	private Context mContext;
	
	public GpioController(IGpioController service, Context context) {
		this.mService = service;
		this.mContext = context;
		
	}

	public int setNormalLedOn(boolean on) {
		// Returned unchanged if the remote call throws; every method below follows the same
		// pattern.
		int ret = -1;
		try {
			ret = mService.setNormalLedOn(on);
		} catch (RemoteException e) {
			
		}
		return ret;
	}
	
	public int setStandbyLedOn(boolean on) {
		int ret = -1;
		try {
			ret = mService.setStandbyLedOn(on);
		} catch (RemoteException e) {
			
		}
		return ret;
	}
	
	public int writeGpio(char group, int num, int value) {
		int ret = -1;
		try {
			ret = mService.writeGpio(group, num, value);
		} catch (RemoteException e) {
			
		}
		return ret;
	}
	
	public int readGpio(char group, int num) {
		int ret = -1;
		try {
			ret = mService.readGpio(group, num);
		} catch (RemoteException e) {
			
		}
		return ret;
	}
	
	public int setPull(char group, int num, int value) {
		int ret = -1;
		try {
			ret = mService.setPull(group, num, value);
		} catch (RemoteException e) {
			
		}
		return ret;
	}
	
	public int getPull(char group, int num) {
		int ret = -1;
		try {
			ret = mService.getPull(group, num);
		} catch (RemoteException e) {
			
		}
		return ret;
	}
	
	public int setDrvLevel(char group, int num, int value) {
		int ret = -1;
		try {
			ret = mService.setDrvLevel(group, num, value);
		} catch (RemoteException e) {
			
		}
		return ret;
	}
	
	public int getDrvLevel(char group, int num) {
		int ret = -1;
		try {
			ret = mService.getDrvLevel(group, num);
		} catch (RemoteException e) {
			
		}
		return ret;
	}
	
	public int setMulSel(char group, int num, int value) {
		int ret = -1;
		try {
			ret = mService.setMulSel(group, num, value);
		} catch (RemoteException e) {
			
		}
		return ret;
	}
	
	public int getMulSel(char group, int num) {
		int ret = -1;
		try {
			ret = mService.getMulSel(group, num);
		} catch (RemoteException e) {
			
		}
		return ret;
	}
	
	public static class Gpio {
		private char mGroup;
		private int mNum;
		
		public Gpio(char group, int num) {
			this.mGroup = group;
			this.mNum = num;			
		}
		
		public void setGroup(char group) {
			mGroup = group;
		}
		
		public char getGroup() {
			return mGroup;
		}
		
		public void setNumber(char number) {
			// A digit character such as '7' is stored as 7; any other char is stored as its char
			// code, so 'A' becomes 65.
			mNum = Character.isDigit(number) ? Character.digit(number, 10) : number;
		}
		
		public void setNumber(int number) {
			mNum = number;
		}
		
		public int getNumber() {
			return mNum;
		}
	}
	
	public Gpio[] getGpioList() {
		File gpiodir = new File("/sys/class/gpio_sw/");
		ArrayList<Gpio> list = new ArrayList<Gpio>();
		// File.list yields null when the path is not a readable directory, so this depends on the
		// sysfs directory being present.
		String[] names = gpiodir.list();
		for (String name : names) {
			if (name.startsWith("P")) {
				// A name such as "PA12" gives group 'A' and number 12; the text after the second
				// character must parse as an integer or Integer.valueOf throws
				// NumberFormatException.
				list.add(new Gpio(name.charAt(1), Integer.valueOf(name.substring(2))));
			}
		}
		// Entries come back in File.list order, which is not sorted.
		return list.toArray(new Gpio[list.size()]);
	}
}
