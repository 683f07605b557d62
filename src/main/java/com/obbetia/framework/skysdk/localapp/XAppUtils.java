/*
 * Reports the component and process name of the activity at the top of the most recent running
 * task, returning null or an empty string when anything fails.
 */
package com.obbetia.framework.skysdk.localapp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;

public class XAppUtils {
	
	/**
	 * get running top activity
	 */
	public static ComponentName getRunningTopActivity(Context c){
		ComponentName ret=null;
		try{
			ActivityManager am = (ActivityManager) c
					.getSystemService(Context.ACTIVITY_SERVICE);
			// An empty task list or any other exception leaves null.
			ActivityManager.RunningTaskInfo ti=am.getRunningTasks(1).get(0);
			ret=ti.topActivity;
		}catch(Exception e){
		}
		return ret;
	}
	
	public static String getRunningProcessName(Context c){
		String pidName="";
		try{
			ComponentName cn=getRunningTopActivity(c);
			ActivityInfo ai=c.getPackageManager().getActivityInfo(cn, 0);
			pidName=ai.processName;
		}catch(Exception e){
			
		}
		return pidName;
	}
}
