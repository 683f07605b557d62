/*
 * Relays the upgradeable-app count carried by a broadcast to registered listeners, and can also
 * read that count directly from a content provider. initAppReceiver registers one shared static
 * receiver and empties the listener list, so listeners must be added after it. Each matching
 * broadcast then calls every listener with the count while holding the list's lock.
 */
package com.obbetia.framework.skysdk.localapp;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class XAppReceiver {

	private static final String tag = XAppReceiver.class.getSimpleName();
	public static final String UPDATEAPPS_BROADCAST_ACTION = "UPDATEBEANS_CHANGED_BROADCAST_ACTION";

	public static interface UpgradeableAppListener {
		public void onUpgradeableAppCount(int count);
	}

	/**
	 * Shared by all callers; every access except the clear in initAppReceiver is synchronized on
	 * the list itself.
	 */
	private static List<UpgradeableAppListener> upgradeableAppList=new ArrayList<UpgradeableAppListener>();

	private static BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(tag, "receiver action:" + action);
			if (action.equals(UPDATEAPPS_BROADCAST_ACTION)) {
				// A broadcast without the "count" extra reports 0.
				int count=intent.getIntExtra("count", 0);
				updateUpgradeableAppCounts(count);
			}
		}
	};
	
	public static void initAppReceiver(Context mContext) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATEAPPS_BROADCAST_ACTION);
		mContext.registerReceiver(receiver, filter);

		upgradeableAppList.clear();
	}

	public static void unregisterReceiver(Context mContext) {
		mContext.unregisterReceiver(receiver);
	}

	public static void addUpgradeableAppListener(UpgradeableAppListener mListener) {
		synchronized (upgradeableAppList) {
			// Duplicates are ignored, so a listener is called at most once per broadcast.
			if(!upgradeableAppList.contains(mListener))
				upgradeableAppList.add(mListener);
				
		}
	}

	public static void removeUpgradeableAppListener(UpgradeableAppListener mListener) {
		synchronized (upgradeableAppList) {
			if(upgradeableAppList.contains(mListener))
				upgradeableAppList.remove(mListener);
		}
	}	
	private static void updateUpgradeableAppCounts(final int count) {
		
		synchronized (upgradeableAppList) {
			Log.d(tag, "updateUpgradeableAppCounts count:" + count
					+ " upgradeableAppList.size():" + upgradeableAppList.size());

			if (upgradeableAppList.size() > 0) {
				for (UpgradeableAppListener mListener : upgradeableAppList) {
					mListener.onUpgradeableAppCount(count);
				}
			}
		}
	}
	/**
	 * get the count of upgradeable apps
	 */
	public static int getUpgradeableAppCount(Context context) {
		int ret=0;
		String localscheme="content://com.elraro.appstore.provider.x/app/ccapp/upgrader?cc_uri_type=appstore";
		Uri uri=Uri.parse(localscheme);
		ContentResolver cr=context.getContentResolver();
		Cursor c= null;
		try{
			// The result is the provider's row count; a null cursor or any exception leaves 0, and
			// the cursor is closed in finally either way.
			c=cr.query(uri, null, null, null, null);
			if(c!=null)
				ret=c.getCount();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null)
			 c.close();
		}
		return ret;
	}	
}
