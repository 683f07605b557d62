/*
 * Decides whether a crash should show an exception screen, and ends the current process after
 * logging its name, PID and the last stored exception text. Callers store the text with
 * setExceptionString before goFlashback so the log carries it. showExceptionUI returns the manual
 * choice set by setShowExceptionUIFlag, or otherwise derives the answer from two system properties
 * on every call.
 */
package com.obbetia.framework.skysdk.crashhandler;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.properties.SkySystemProperties;

public class CrashHandlerUtils {
	/**
	 * Static, so one value is shared by the whole process; it stays null until setExceptionString
	 * is called.
	 */
	private static String lastExceptionString; //最后一次捕获的异常信息
	private static Boolean showExceptionUIFlag = null; //是否展示异常界面
	
	/**
	 * 进程有异常了，准备退出进程
	 */
	public static void goFlashback(Context mContext) {  
		
		int pid = android.os.Process.myPid();
    	// Empty string when the context is null or no running process has this PID.
    	String processName = getCurProcessName(mContext, pid);
		Log.e("AndroidRuntime", "--Process: " + processName + ", PID: " + pid);
		
		//输出上一次捕获的异常信息
		Log.e("AndroidRuntime", lastExceptionString);

		SkyLogger.e("ActivityThread", "uncaughtException(), no ui");
		// Kills this very process, so nothing after this call in the caller runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 根据 PID 获取进程名
	 */
	private static String getCurProcessName(Context context, int pid) { 

		if(null != context) {
	        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
	            if (appProcess.pid == pid) {
	                return appProcess.processName;
	            }
	        }
		}
		
		return "";
	}
	
	/**
	 * 记录最后一次捕获的异常信息
	 */
	public static void setExceptionString(String exceptionString) {
		lastExceptionString = exceptionString;
	}
	
	/**
	 * 根据系统属性和编译信息判断是否展示异常界面
	 */
	public static boolean showExceptionUI() {
		
		SkyLogger.e("ActivityThread", "showExceptionUI(), showExceptionUIFlag = " + showExceptionUIFlag);
		// This local shadows the static field and is never written back to it, so without a manual
		// setting each call rereads both properties.
		boolean showExceptionUIFlag = false;
		
		if (CrashHandlerUtils.showExceptionUIFlag == null) {
	
			//记录开始时间
			long nanoTimeBegin = System.nanoTime();
			//true 则表示，需要展示异常界面
			showExceptionUIFlag = true;
	
			/**
			 * 如果工厂模式 -> 强制展示异常界面
			 */
			if (!CrashHandlerUtils.isFacSingleKeyEnable()) {
			
				/**
				 * 如果当前是 release 版本 -> 不展示异常界面
				 */
				if (CrashHandlerUtils.isReleaseVersion()) {
				
					showExceptionUIFlag = false;
				}
			}
			
			//记录耗时
			long nanoTimeEnd = System.nanoTime();
			long nanoTimeResult = nanoTimeEnd - nanoTimeBegin;
			SkyLogger.e("ActivityThread", "showExceptionUI(), result = " + showExceptionUIFlag + ", time = " + nanoTimeResult);
		} else {
			
			//使用手动设置的结果
			showExceptionUIFlag = CrashHandlerUtils.showExceptionUIFlag;
		}
		
		return showExceptionUIFlag;
	}
	
	/**
	 * 手动开关是否展示异常界面
	 */
	public static void setShowExceptionUIFlag(boolean flag) {
		
		showExceptionUIFlag = flag;
	}

	/**
	 * get 属性， factory status
	 */
	private static boolean isFacSingleKeyEnable() {

		String key = "third.get.facSingleKeyEnable";
		String factoryStatusStr = SkySystemProperties.getProperty(key);
		SkyLogger.i("ActivityThread", "get prop, key = " + key + ", value >" + factoryStatusStr + "<");
		// Only the exact strings "true" or "1" count; a missing (null) or other value yields
		// false.
		if (String.valueOf(true).equals(factoryStatusStr) || String.valueOf(1).equals(factoryStatusStr)) {
			
			return true;
		}
		return false;
	}
	
	/**
	 * 根据系统属性判断是否是正式版本
	 */
	private static boolean isReleaseVersion() {
		
		String key = "ro.build.user";
		String buildUser = SkySystemProperties.getProperty(key);
		SkyLogger.i("ActivityThread", "isReleaseVersion(), buildUser = " + buildUser);
		return "www-data".equals(buildUser);
	}
}
