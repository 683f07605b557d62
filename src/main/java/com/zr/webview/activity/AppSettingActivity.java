/*
 * Settings menu with four rows that share one click listener: the Wi-Fi list, system settings,
 * installed apps and the browser engine switch. The engine choice lives in the preference
 * "webkit_type", where 2 is shown as the X5 engine and any other value as the webkit engine.
 * Switching asks for confirmation, stores the other value, marks the exit as normal and ends the
 * process. The new value takes effect on the next start.
 */
package com.zr.webview.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.util.SpUtils;

public class AppSettingActivity extends BaseActivity {
	private RelativeLayout rl_wifi_setting;
	private RelativeLayout rl_system_setting;
	private RelativeLayout rl_desk_app;
	private Context context;
	private RelativeLayout rl_browser_setting;
	private boolean isPortraitMode;
	private TextView tv_browser_type;
	private int webkitType=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_setting);
		context=this;
		// Defaults to 0, the webkit engine, when nothing has been stored yet.
		webkitType=SpUtils.getInt("webkit_type",0);
		rl_wifi_setting=(RelativeLayout) findViewById(R.id.rl_wifi_setting);
		rl_system_setting=(RelativeLayout) findViewById(R.id.rl_system_setting);
		rl_desk_app=(RelativeLayout) findViewById(R.id.rl_desk_app);
		rl_browser_setting=(RelativeLayout) findViewById(R.id.rl_browser_setting);
		tv_browser_type=(TextView) findViewById(R.id.tv_browser_type);
		rl_wifi_setting.setOnClickListener(listener);
		rl_system_setting.setOnClickListener(listener);
		rl_desk_app.setOnClickListener(listener);
		rl_browser_setting.setOnClickListener(listener);
		isPlayerHardCode=SpUtils.getBoolean("isPlayerHardCode",false);
		isX5Webkit=SpUtils.getBoolean("isX5Webkit",false);
		if(webkitType==2){
			tv_browser_type.setText("浏览器设置(X5内核)");
		}else{
			tv_browser_type.setText("浏览器设置(webkit内核)");
		}
		CrashApplication.getInstance().addActivity(this);
	}
	//是否硬件解码
	boolean isPlayerHardCode;
	//是否x5内核
	boolean isX5Webkit;
	/**
	 * Dispatches on the clicked row's id. The two activity launches go through
	 * BaseActivity.startActivity and so get its slide animation.
	 */
	View.OnClickListener listener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				/**
				 * wifi设置
				 */
				case R.id.rl_wifi_setting:
					startActivity(new Intent(AppSettingActivity.this,WifiListActivity.class));
					break;
				/**
				 * 系统设置
				 */
				case R.id.rl_system_setting:
					// Opens the platform's own settings screen through its standard action.
					Intent intent=new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
					break;
				/**
				 * 应用列表
				 */
				case R.id.rl_desk_app:
					startActivity(new Intent(AppSettingActivity.this,AppsActivity.class));
					break;
				case R.id.rl_browser_setting:
					/**
					 * 提示框
					 */
					new AlertDialog.Builder(AppSettingActivity.this)
							.setTitle("系统提示")
							.setMessage("是否确定切换浏览器内核并重启生效")
							.setCancelable(true)
							.setNegativeButton("取消",new DialogInterface.OnClickListener(){
								// Does nothing beyond closing the dialog; since it is cancelable,
								// back closes it the same way.
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							/**
							 * 切换浏览器内核类型后重启
							 */
							SpUtils.put("webkit_type",(int)(webkitType==2?0:2));
							// commit is synchronous, so the normal-exit flag is stored before the
							// process is killed two lines later.
							editor.putBoolean("isNormalExit",true).commit();
							CrashApplication.getInstance().finishActivity();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).show();
					break;
				default:
					break;
			}
		}
	};

}
