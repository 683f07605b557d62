/*
 * Lists installed packages as XAppInfo records with their launcher entries and labels, resolves
 * icons, and starts apps, sometimes routing the start through an ad activity in APPSTORE_PKG.
 * getLocalApps and getLocalAppsForMine both pass each PackageInfo through packageInfo2AppInfo,
 * which fills the fields and calls getLaunchComponent. The filterDisable flag set by the second
 * caller also drops disabled and MYAPP_CATEGORY entries. startApp checks the network, whether the
 * ad activity is present, and memory, then either launches the given intent directly or wraps it
 * in an ad intent.
 */
package com.obbetia.framework.skysdk.localapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.framework.skysdk.android.SkySystemUtil;

import java.util.ArrayList;
import java.util.List;

public class XAppService {
	private static final String APPSTORE_PKG = "com.elraro.appstore";
	private static final String APPSTORE_APP = "com.elraro.appstore.appstore";
	private static final String GAMECENTER_APP = "com.elraro.appstore.gamecenter";
	private static final String MYAPP_CATEGORY = "coocaa.intent.category.MYAPP_DISMISS";

	private static final String AD_ACTIVITY_ACTION = "coocaa.intent.action.STARTAPP_AD_PRESENTER";
	private static final String AD_ACTIVITY_CLASS = "com.coocaa.x.modual.ad.p.StartAppADPresenter";

	public static List<XAppInfo> getLocalApps(Context mContext) {
		List<XAppInfo> ret = new ArrayList<XAppInfo>();
		PackageManager pm = mContext.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			XAppInfo info = packageInfo2AppInfo(packageInfo, pm, false);
			if (info != null) {
				ret.add(info);
			}
		}
		return ret;
	}

	public static List<XAppInfo> getLocalAppsForMine(Context mContext) {
		List<XAppInfo> ret = new ArrayList<XAppInfo>();
		PackageManager pm = mContext.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			XAppInfo info = packageInfo2AppInfo(packageInfo, pm, true);
			// Keeps only apps that still have at least one launch component after filtering, so
			// launcher-less packages are left out.
			if (info != null && info.getLaunchComponents() != null && info.getLaunchComponents().size() > 0) {
				ret.add(info);
			}
		}
		return ret;
	}

	public static void startApp(Context mContext, Intent intent, String src) {
		// All three must hold to show the ad; evaluation stops at the first false, so
		// needStartWithAD's process scan runs only when online and the ad activity resolves.
		if (isNetConnected(mContext) && isADClassExit(mContext) && needStartWithAD(mContext)) {
			String space = "CCADTV10011";
			String app = "com.elraro.appstore.appstore";

			String fromPkg = "";
			// fromPkg stays empty for a null intent and is null if the intent has no explicit
			// package.
			if (intent != null)
				fromPkg = intent.getPackage();

			// The original intent travels inside the ad intent as the "eIntent" extra; NEW_TASK is
			// set only on the ad intent, so the direct path below relies on the caller's own
			// flags.
			Intent adIntent = getIntent(intent, app, space);
			adIntent.putExtra("frompkg", fromPkg);
			adIntent.putExtra("src", src);
			adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mContext.startActivity(adIntent);
		} else {
			mContext.startActivity(intent);
		}
	}

	// 判断网络是否连通，未连通时不弹AD对话框
	private static boolean isNetConnected(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// An exception, such as a null service, counts as not connected.
			if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected())
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	private static boolean needStartWithAD(Context context) {
		try {
			long totalMem = SkySystemUtil.getTotalMemory();
			Log.d("ad", "memory below 512:" + totalMem);
			// Below 512 as returned by SkySystemUtil.getTotalMemory, the ad is shown only when the
			// store's UI process is already running: for example, 400 with that process absent
			// gives false, while 1024 gives true without a process scan. Any exception gives
			// false.
			if (totalMem < 512) {
				if (!isAppStoreUIThreadExit(context))
					return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean isAppStoreUIThreadExit(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			// Exact match on the store's ":appstore" process name; other processes of the same
			// package do not count.
			if (appProcess.processName.equals("com.elraro.appstore:appstore"))
				return true;
		}
		return false;
	}

	private static Intent getIntent(Intent intent, String app, String space) {
		Intent adIntent = new Intent();
		adIntent.setPackage(APPSTORE_PKG);
		adIntent.setAction(AD_ACTIVITY_ACTION);
		adIntent.putExtra("app", app);
		adIntent.putExtra("space", space);
		if (intent != null) {
			Bundle b = new Bundle();
			b.putParcelable("eIntent", intent);
			adIntent.putExtras(b);
		}
		return adIntent;
	}

	private static XAppInfo packageInfo2AppInfo(PackageInfo packageInfo, PackageManager pm, boolean filterDisable) {
		// Stays null for an empty package name; both list builders drop null results.
		XAppInfo info = null;
		// Skip packages whose packageName is empty.
		if (TextUtils.isEmpty(packageInfo.packageName)) {
			Log.e("local", "shit!!! the androidapp packageInfo.packageName is null!!");
		} else {
			info = new XAppInfo();
			info.setPackageName(packageInfo.packageName);
			info.setVersionName(packageInfo.versionName);
			info.setVersionCode(packageInfo.versionCode);
			info.setFlags(packageInfo.applicationInfo.flags);
			info.setFirstInstallTime(packageInfo.firstInstallTime);
			info.setInstallLocation(packageInfo.installLocation);

			// Only packages sharing the "android.uid.system" user id are flagged as system-user
			// apps; a null sharedUserId gives false.
			if (packageInfo.sharedUserId != null
					&& packageInfo.sharedUserId.equals("android.uid.system")) {
				info.setSystemUserId(true);
			} else {
				info.setSystemUserId(false);
			}

			// getPackageLabel falls back to the package name if the application label can't be
			// loaded.
			info.setLabel(getPackageLabel(info.getPackageName(), pm));
			info.getLaunchComponents().addAll(getLaunchComponent(packageInfo.packageName, pm, filterDisable));
		}
		return info;
	}

	private static List<XLaunchComponent> getLaunchComponent(String packageName, PackageManager pm,
			boolean filterDisable) {
		List<XLaunchComponent> cns = new ArrayList<XLaunchComponent>();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);

		// Disabled components are included so that filterDisable can decide about them below, and
		// GET_RESOLVED_FILTER fills ri.filter, which the category copy reads.
		List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.GET_DISABLED_COMPONENTS
				| PackageManager.GET_SIGNATURES | PackageManager.GET_RESOLVED_FILTER);
		if (resolveInfo != null && resolveInfo.size() > 0) {
			final int si = resolveInfo.size();
			int index = 0;
			Log.d("cn", "getLaunchComponent si:" + si);
			// Each skip path below must advance index before continue, or the loop revisits the
			// same entry forever.
			while (index < si) {
				ResolveInfo ri = resolveInfo.get(index);
				XLaunchComponent cn = new XLaunchComponent();
				cn.setPackageName(packageName);
				cn.setClassName(ri.activityInfo.name);

				// These packages never contribute launch components. com.elraro.de is excluded
				// only when isGaoan is true.
				if (packageName.equals("com.elraro.movieplatform")) {
					index++;
					continue;
				} else if (packageName.equals("com.elraro.localmedia")) {
					index++;
					continue;
				} else if (packageName.equals("com.elraro.de") && isGaoan()) {
					index++;
					continue;
				} else {
					String targetActivity = ri.activityInfo.targetActivity;
					// Alias activities (non-empty targetActivity) are skipped unless they are the
					// first result; for example, results [Main, Alias→Main] keep only Main, while
					// an alias at index 0 is kept.
					if (!TextUtils.isEmpty(targetActivity) && index > 0) {
						Log.d("cn", "getLaunchComponent pkg:" + packageName + "  targetActivity:" + targetActivity);
						index++;
						continue;
					}
				}

				if (filterDisable) {
					int enable = 0;
					int app_enable = 0;
					try {
						enable = pm.getComponentEnabledSetting(cn.getComponent());
						app_enable = pm.getApplicationEnabledSetting(cn.getPackageName());
					} catch (Exception e) {
						// on failure the default (enabled) state is kept
						e.printStackTrace();
					}
					// Enabled-setting values above 1 are the disabled states (DISABLED,
					// DISABLED_USER, DISABLED_UNTIL_USED), while 0 (default) and 1 (enabled) pass;
					// the entry is dropped if either the component or its whole app is disabled.
					if (enable > 1 || app_enable > 1) {
						index++;
						continue;
					}
				}
				cn.setLabel(getLaunchComponentLabel(cn, pm));
				// Categories come from the intent filter the activity matched, not from the query
				// intent.
				int catCount = ri.filter.countCategories();
				int i = 0;
				for (i = 0; i < catCount; i++) {
					cn.getCategories().add(ri.filter.getCategory(i));
				}
				// Runs after the category copy so the tag can be seen; MYAPP_CATEGORY entries are
				// hidden only when filterDisable is set.
				if (filterDisable && cn.containCategory(MYAPP_CATEGORY)) {
					index++;
					continue;
				}
				Log.d("cn", "getLaunchComponent pkg:" + cn.getPackageName() + " class:" + cn.getComponent().getClassName());
				cns.add(cn);
				index++;
			}
		}
		return cns;
	}

	private static boolean isGaoan() {
		boolean skysecurity = SystemProperties.getBoolean("ro.build.skysecurity", false);
		return skysecurity;
	}

	private static String getPackageLabel(String packageName, PackageManager pm) {
		String ret = packageName;
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			ret = appInfo.loadLabel(pm).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static String getLaunchComponentLabel(XLaunchComponent cn, PackageManager pm) {
		// Fallbacks in order: activity label, then application label, then the component name's
		// string form.
		String ret = "";
		try {
			ActivityInfo activityInfo = pm.getActivityInfo(cn.getComponent(), 0);
			ret = activityInfo.loadLabel(pm).toString();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(cn.getPackageName(), 0);
				ret = appInfo.loadLabel(pm).toString();
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = cn.getComponent().toString();
			}
		}
		return ret;
	}

	public static Drawable getIconByPackage(Context mContext, String pkg) {
		Drawable icon = null;
		PackageManager pm = mContext.getPackageManager();
		try {
			// Returns null when the package can't be found or its icon can't be loaded.
			ApplicationInfo info = pm.getApplicationInfo(pkg, PackageManager.GET_DISABLED_COMPONENTS);
			icon = pm.getApplicationIcon(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icon;
	}

	public static Drawable getIconByLaunchComponent(Context mContext, XLaunchComponent cn) {
		Drawable icon = null;
		ActivityInfo aInfo = null;
		PackageManager pm = mContext.getPackageManager();
		try {
			aInfo = pm.getActivityInfo(cn.getComponent(), 0);
			// Activity icon first; if it is null or the lookup fails, the application icon; null
			// only when both fail.
			if (aInfo != null)
				icon = aInfo.loadIcon(pm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (icon == null) {
			try {
				ApplicationInfo info = pm.getApplicationInfo(cn.getPackageName(), PackageManager.GET_DISABLED_COMPONENTS);
				icon = pm.getApplicationIcon(info);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return icon;
	}

	private static boolean isADClassExit(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent();
			intent.setAction(AD_ACTIVITY_ACTION);
			intent.setPackage(APPSTORE_PKG);

			List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.GET_DISABLED_COMPONENTS
					| PackageManager.GET_SIGNATURES);
			// True only when a resolved activity has exactly AD_ACTIVITY_CLASS as its name;
			// another activity answering the same action does not count, and any exception gives
			// false.
			if (resolveInfo != null && resolveInfo.size() > 0) {
				for (ResolveInfo resolveinfo : resolveInfo) {
					if (resolveinfo.activityInfo.name.equals(AD_ACTIVITY_CLASS))
						return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
