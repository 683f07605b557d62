/*
 * Client wrapper over IMiscController that swallows RemoteException and returns false or null
 * instead. It also holds the property key names and two static setters, for the boot animation and
 * the boot logo, that call AdManager directly without the binder.
 */
package net.solvitor.systemapi;

import android.content.Context;
import android.os.RemoteException;

import com.softwinner.AdManager;

public class MiscController {
	IMiscController mService;
	Context mContext;
	
	/**
	 * MiscControllerService.setLauncheAppAfterInstall writes this key as "1" or "0".
	 */
	public static String PROPERTY_INSTALL_BOOSTLAUNCHER = "persist.bt.install.boost";
	public static String PROPERTY_INSTALL_SILENTLY = "persist.bt.install.silent";
	public static String PROPERTY_INSTALL_FORBIDDEN = "persist.bt.install.forbidden";
	public static String PROPERTY_DISABLE_RECENTAPP_BUTTON = "persist.bt.navibar.recent_app";
	
	public MiscController(IMiscController service, Context context) {
		mService = service;
		mContext = context;
	}
	
	public void setLauncheAppAfterInstall(boolean enable) {
		try {
			mService.setLauncheAppAfterInstall(enable);
		} catch (RemoteException e) {
		}
	}
	
	public boolean installPackageSilently(String apkPath) {
		boolean ret =  false;
		try {
			ret = mService.installPackageSilently(apkPath);
		}catch(RemoteException e) {
		}
		return ret;
	}
	
	public void adjustTouchPanel() {
		
	}
	
	public void setSystemProperty(String key,String value) {
		try {
			mService.setSystemProperty(key, value);
		}catch(RemoteException e) {
		}		
	}
	
	public String getSystemProperty(String key) {
		// Stays null if the remote call throws.
		String ret = null;
		try {
			ret = mService.getSystemProperty(key);

		} catch(RemoteException e) {
		}
		
		return ret;
	}

	public String getSystemProperty(String key,String defval) {
		String ret;
		ret = getSystemProperty(key);
		// defval replaces only null; any non-null result is returned as received.
		ret = (ret == null) ? defval:ret;
		return ret;
	}
	
	public static int setBootAnimation(String path) {
		return AdManager.setBootAnimation(path);
	}
	
	public static int setBootLogo(String path) {
		return AdManager.setBootLogo(path);
	}
}
