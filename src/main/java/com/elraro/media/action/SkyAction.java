/*
 * Turns a SkyAction description into an Android intent and launches it as an activity, a service
 * or a broadcast. The description holds a verb in dowhat, a target kind in bywhat with its value
 * in byvalue, and string extras in params. execAction dispatches on dowhat, and failed activity or
 * service starts pass to execExceptionAction. That method parses the exception field as JSON into
 * a second SkyAction and runs it with fromException set, so a fallback never chains into another
 * fallback. Activity starts that name a package first pass checkPkgAndVer.
 */
package com.elraro.media.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.obbetia.framework.skysdk.app.SkyAppInfo;
import com.obbetia.framework.skysdk.app.SkyAppService;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.elraro.media.api.Log;

import java.util.List;
import java.util.Map;

public class SkyAction {
	/**
	 * START_EXCEPTION means a fallback was parsed and run, whatever its own outcome; START_FAILED
	 * means nothing was started and no fallback ran.
	 */
	public enum ExecResult {
		START_SUCCESS, START_EXCEPTION, START_FAILED, START_SUCCESS_BC, START_SUCCESS_SERVICE
	}
	
	/**
	 * 这个ACTION干什么
	 */
	public String dowhat;
	
	/**
	 * 这个ACTION包什么
	 */
	public String packagename;
	
	/**
	 * 这个ACTION版本
	 */
	public String versioncode;
	
	/**
	 * 对什么干
	 */
	public String bywhat;
	
	/**
	 * 对什么值干
	 */
	public String byvalue;
	
	/**
	 * 异常动作
	 */
	public String exception;
	
	/**
	 * Every entry is added to the intent as a string extra in all three launch paths.
	 */
	public Map<String, String> params;
	
	public static ExecResult execAction(Context context, SkyAction action) {
		return execAction(context, action, false);
	}
	
	/**
	 * @param fromException
	 *            是否异常调用的，防止循环异常
	 */
	private static ExecResult execAction(Context context, SkyAction action, boolean fromException) {
		Log.i("SkyAction", "action = " + SkyJSONUtil.getInstance().compile(action));
		
		// start an activity
		if ("startActivity".equals(action.dowhat)) {
			// Without a package, only an implicit intent with an action string can be started;
			// anything else goes straight to the fallback.
			if (TextUtils.isEmpty(action.packagename)) {
				if (!TextUtils.isEmpty(action.byvalue) && "action".equals(action.bywhat)) {
					return startActivity(context, action, fromException);
				}
				return execExceptionAction(context, action, fromException);
			}
			
			// The installed app must be at versioncode or higher, e.g. installed 12 against
			// required "10" passes.
			if (checkPkgAndVer(context, action.packagename, action.versioncode)) {
				return startActivity(context, action, fromException);
			}
			
			return execExceptionAction(context, action, fromException);
		}
		
		// start a service
		else if ("startService".equals(action.dowhat)) {
			try {
				Intent intent = new Intent();
				intent.setPackage(action.packagename);
				if ("action".equals(action.bywhat)) {
					intent.setAction(action.byvalue);
				}
				else if ("class".equals(action.bywhat)) {
					intent.setComponent(new ComponentName(action.packagename, action.byvalue));
				}
				else if ("uri".equals(action.bywhat)) {
					intent.setData(Uri.parse(action.byvalue));
				}
				else {
					// An unrecognised bywhat returns START_FAILED at once, without trying the
					// fallback.
					return ExecResult.START_FAILED;
				}
				
				if (action.params != null && action.params.size() > 0) {
					for (String key : action.params.keySet()) {
						intent.putExtra(key, action.params.get(key));
					}
				}
				
				context.startService(intent);
				return ExecResult.START_SUCCESS_SERVICE;
			}
			catch (Exception e) {
				Log.e("SkyAction", "startService exception = " + e.getMessage());
				return execExceptionAction(context, action, fromException);
			}
		}
		
		// sendBroadcast
		else if ("sendBroadcast".equals(action.dowhat)) {
			// Broadcasts skip the try block and the fallback, and a bywhat other than "action"
			// leaves the intent limited only by its package.
			Intent intent = new Intent();
			
			intent.setPackage(action.packagename);
			
			if ("action".equals(action.bywhat)) {
				intent.setAction(action.byvalue);
			}
			if (action.params != null && action.params.size() > 0) {
				for (String key : action.params.keySet()) {
					intent.putExtra(key, action.params.get(key));
				}
			}
			context.sendBroadcast(intent);
			return ExecResult.START_SUCCESS_BC;
		}
		
		return ExecResult.START_FAILED;
	}
	
	private static ExecResult startActivity(Context context, SkyAction action, boolean fromException) {
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(action.packagename)) {
			intent.setPackage(action.packagename);
			
			// With a package but no byvalue, the package's launcher intent replaces the empty one;
			// the bywhat branches below can still change it.
			if (TextUtils.isEmpty(action.byvalue)) {
				intent = context.getPackageManager().getLaunchIntentForPackage(action.packagename);
				// package has no launcher activity
				if (intent == null) {
					return execExceptionAction(context, action, fromException);
				}
			}
		}
		if ("action".equals(action.bywhat)) {
			intent.setAction(action.byvalue);
		}
		else if ("class".equals(action.bywhat)) {
			intent.setComponent(new ComponentName(action.packagename, action.byvalue));
		}
		else if ("uri".equals(action.bywhat)) {
			intent.setData(Uri.parse(action.byvalue));
		}
		
		if (action.params != null && action.params.size() > 0) {
			for (String key : action.params.keySet()) {
				intent.putExtra(key, action.params.get(key));
			}
		}
		
		// Android requires this flag when an activity is started from a context that is not itself
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try {
			context.startActivity(intent);
			
			return ExecResult.START_SUCCESS;
		}
		catch (Exception e) {
			Log.e("SkyAction", "startActivity exception = " + e.getMessage());
			return execExceptionAction(context, action, fromException);
		}
	}
	
	private static ExecResult execExceptionAction(Context context, SkyAction action, boolean fromException) {
		Log.e("SkyAction", "hasException = " + fromException);
		
		// A failure inside a fallback ends here, so at most one fallback runs per top-level call.
		if (fromException) {
			return ExecResult.START_FAILED;
		}
		
		SkyAction exceptionAction = SkyJSONUtil.getInstance().parseObject(action.exception, SkyAction.class);
		if (exceptionAction != null) {
			ExecResult execExceptionResult = execAction(context, exceptionAction, true);
			Log.e("SkyAction", "execExceptionAction, result = " + execExceptionResult);
			// The fallback's own result is only logged; the caller gets START_EXCEPTION even when
			// the fallback failed.
			return ExecResult.START_EXCEPTION;
		}
		else {
			return ExecResult.START_FAILED;
		}
	}
	
	private static boolean checkPkgAndVer(Context context, String pkg, String version) {
		SkyAppInfo appInfo = SkyAppService.getSkyAppService(context).getAppInfo(pkg);
		
		// A missing or unparsable version is logged and stays 0, so any installed version passes.
		int versionCode = 0;
		try {
			versionCode = Integer.parseInt(version);
		}
		catch (Exception e) {
			Log.e("SkyAction", "checkPkgAndVer exception = " + e.getMessage());
		}
		
		return appInfo != null && appInfo.versionCode >= versionCode;
	}
	
	private static boolean isIntentExisting(Context context, Intent intent) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		
		return (list != null && list.size() > 0);
	}
	
	public static class EptAction {
		public String name;
		public String value;
	}
}
