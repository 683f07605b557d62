/*
 * Lists the device's launchable apps in a grid and starts the one picked. onCreate scans installed
 * packages on a worker thread. It keeps those that have a launch intent and adds an AppsItemModel
 * for each, holding icon, label, intent and package name, to appList. The thread then sends a
 * message to handler, which on the main thread hides the progress views, binds appList to the grid
 * and sets the click listener.
 */
package com.zr.webview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.adapter.AppsAdapter;
import com.zr.webview.model.AppsItemModel;

import java.util.ArrayList;
import java.util.List;

public class AppsActivity extends BaseActivity {
	private GridView gv_apps;
	private ProgressBar pb_apps;
	private TextView tv_apps;
	private PackageManager mPackageManager;
	private List<AppsItemModel> appList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps);
		CrashApplication.getInstance().addActivity(this);
		gv_apps=(GridView) findViewById(R.id.gv_apps);
		pb_apps=(ProgressBar) findViewById(R.id.pb_apps);
		tv_apps=(TextView) findViewById(R.id.tv_apps);
		mPackageManager = this.getPackageManager();
		appList = new ArrayList<AppsItemModel>();

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<PackageInfo> apps=getAllApps(AppsActivity.this);
				Log.e("apps",""+apps);
				for (PackageInfo info : apps) {
					// getLaunchIntentForPackage gives null for packages with no launcher entry,
					// and those are skipped here.
					Intent intent =mPackageManager.getLaunchIntentForPackage(info.applicationInfo.packageName);
					if(intent!=null){
						AppsItemModel shareItem = new AppsItemModel();
						shareItem.setIcon(mPackageManager.getApplicationIcon(info.applicationInfo));
						shareItem.setAppName(mPackageManager.getApplicationLabel(info.applicationInfo).toString());
						shareItem.setIntent(intent);
						shareItem.setAppPackageName(info.applicationInfo.packageName);
						appList.add(shareItem);
					}
				}

				// Views are touched only from handler on the main thread; the message value 1 is
				// not checked there.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pb_apps.setVisibility(View.GONE);
			tv_apps.setVisibility(View.GONE);
			AppsAdapter appsAdapter = new AppsAdapter(AppsActivity.this, appList);
			gv_apps.setAdapter(appsAdapter);
			gv_apps.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
					try{
						// position indexes appList directly because the adapter was built from
						// that same list.
						Intent intent = appList.get(position).getIntent();
						if(intent==null){
							Toast.makeText(AppsActivity.this, "该应用无法打开", Toast.LENGTH_SHORT).show();
						}else{
							startActivity(intent);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}

	};
	/**
	 * 获取该设备上安装的所有应用列表
	 * @param context
	 * @return
	 */
	private List<PackageInfo> getAllApps(Context context) {
		// Returns every installed package; onCreate does the launch-intent filtering.
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = context.getPackageManager();
		//获取手机内所有应用
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = (PackageInfo) paklist.get(i);
			if ((pak.applicationInfo.flags & 1) <= 3) {
				apps.add(pak);
			}
		}
		return apps;
	}
}
