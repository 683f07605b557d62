/*
 * Shows the nearby WiFi networks as a list and opens WifiInfoActivity for the row that is tapped.
 * onCreate turns WiFi on if it is off and registers a receiver for WiFi state and network state
 * broadcasts. It also starts a timer that pings CommUtils.defaultNettyServer while WiFi is
 * connected and sends the result to handler, which shows or hides a red banner. Once WiFi is
 * enabled, afterWifiOpen polls the scan results through mScanRunnable until there are some, and
 * then refreshWifiList rebuilds the adapter. When entered from the guide (isFirstConnectWifi), a
 * QrCodeEvent from EventBus closes this screen and opens PhotoQrCodeActivity. onDestroy undoes
 * each registration made in onCreate.
 */
package com.zr.webview.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.adapter.WifiListAdapter;
import com.zr.webview.model.eventbus.QrCodeEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.JHStringUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * WIFI列表
 */
public class WifiListActivity extends BaseActivity {
 private ListView lv_wifi_list;
 private ImageView iv_title_icon;
 private TextView tv_title_content;
 private WifiManager wifiManager;
 private List<WifiConfiguration> connectedWifiList;
 private WifiInfo wifiInfo;
 private List<ScanResult> mScanWifiList;

 private WifiListAdapter mWifiListAdapter;
 /**
  * Set from the connectivity check in onCreate, then overwritten by each WIFI_STATE_CHANGED
  * broadcast; a missing extra is read as DISABLING.
  */
 private int mCurrentWifiState = WifiManager.WIFI_STATE_DISABLED;
 private WifiIsOpenReceiver mWifiIsOpenReceiver;
 /** 开启WIFI/正在操作WIFI */
 private boolean isWifiSwitching = false;
 /** 由引导页进入此页面 */
 private boolean isFirstConnectWifi;
 /**
  * Lets onEvent act on only the first matching QR code event.
  */
 private boolean oneTime=true;
 /**
  * Set in onStop so onResume refreshes only when returning to this screen, not on the first resume
  * after onCreate.
  */
 private boolean isHasStop = false;
 /**
  * Checked by handler because a timer message can still arrive after the activity is destroyed.
  */
 private boolean isHasDestroy = false;
 /** 扫描结果轮询 */
 private final Runnable mScanRunnable = new Runnable() {
  @Override
  public void run() {
   afterWifiOpen();
  }
 };

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_photo_wifi_list);
  // Needed for onEvent to receive QrCodeEvent; it is unregistered in onDestroy.
  EventBus.getDefault().register(this);// eventbus注册
  initLogic();
  createWifiStateReceiver();
  // 检测当前的WIFI状态
  mCurrentWifiState = isWiFiActive() ? WifiManager.WIFI_STATE_ENABLED
    : WifiManager.WIFI_STATE_DISABLED;
  CrashApplication.getInstance().addActivity(this);
  /**
   * 定时器
   */
  netSpeedTimer = new Timer();
  // TimerTask runs on the timer thread, so the blocking ping is allowed here; the result goes to
  // handler for UI work. First run after 3000 ms, then every 15000 ms; while WiFi is not connected
  // no message is sent, so the banner is left as it is.
  netSpeedTimer.schedule(new TimerTask() {
   @Override
   public void run() {
    if (isWiFiActive()) {
     boolean isConnected = pingConnectTest(CommUtils.defaultNettyServer);
     handler.sendEmptyMessage(isConnected ? 100 : 101);
    }
   }
  }, 3000, 15 * 1000);
 }

 private Timer netSpeedTimer;
 private PopupWindow popupWindow;
 /**
  * Created during field initialisation on the UI thread, so handleMessage runs there. 100 means
  * the ping succeeded and dismisses the banner; 101 means it failed and shows the banner.
  */
 Handler handler = new Handler() {
  @Override
  public void handleMessage(Message msg) {
   super.handleMessage(msg);
   switch (msg.what) {
   case 100:
    if (popupWindow != null)
     popupWindow.dismiss();
    break;
   case 101:
    if (!isHasDestroy)
     showNetState("     当前网络不给力     ");
    break;
   }
  }
 };

 private void initLogic() {
  isFirstConnectWifi = getIntent().getBooleanExtra("isFirstConnectWifi",
    false);
  lv_wifi_list = (ListView) findViewById(R.id.lv_wifi_list);
  iv_title_icon = (ImageView) findViewById(R.id.iv_title_icon);
  tv_title_content = (TextView) findViewById(R.id.tv_title_content);
  tv_title_content.setText("WIFI设置");
  iv_title_icon.setImageResource(R.drawable.title_sign_wifi);
  wifiManager=(WifiManager) getApplicationContext()
	.getSystemService(Context.WIFI_SERVICE);
  // Enabling is asynchronous: the WIFI_STATE_ENABLED broadcast later starts the scan, and
  // afterWifiOpen or refreshWifiList dismisses this dialog.
  if (!wifiManager.isWifiEnabled()) {
   wifiManager.setWifiEnabled(true);
   showProgressDialog("WIFI正在开启...");
  } else if (!isWiFiActive()) {
   Toast.makeText(this, "请选择网络进行连接", Toast.LENGTH_SHORT).show();
  }
  // In the guided flow, refreshWifiList does not cancel this dialog, so it stays until onEvent
  // handles a QR code.
  if (isFirstConnectWifi && isWiFiActive())
   showProgressDialog("正在联网配置信息...");
 }

 @Override
 protected void onResume() {
  super.onResume();
  // Refreshes after coming back from another screen, for example WifiInfoActivity, but only while
  // WiFi is connected.
  if (isWiFiActive() && isHasStop) {
   refreshWifiList();
  }
 }

 /*
  * 未连提示框
  */
 private void showNetState(String str) {
  // 顶部一个提示框
  if (popupWindow != null) {
   // Any earlier banner is dismissed so only one is on screen; the new one is 52 px high with 20
   // px text, centred 40 px below the top.
   popupWindow.dismiss();
  }
  TextView tv = new TextView(this);
  tv.setText(str);
  tv.setBackgroundColor(Color.parseColor("#AAFF0000"));
  tv.setTextColor(Color.WHITE);
  tv.setGravity(Gravity.CENTER);
  tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
  popupWindow = new PopupWindow(tv, WindowManager.LayoutParams.WRAP_CONTENT, 52);
  popupWindow.setOutsideTouchable(false);
  popupWindow.showAtLocation(this.getWindow().getDecorView(),
    Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 40);
 }

 /**
  * WIFI接收器
  */
 class WifiIsOpenReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
   String action = intent.getAction();
   if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
    mCurrentWifiState = intent.getIntExtra(
      WifiManager.EXTRA_WIFI_STATE,
      WifiManager.WIFI_STATE_DISABLING);
    switch (mCurrentWifiState) {
    case WifiManager.WIFI_STATE_DISABLING:// 正在关闭WIFI
     switchWifiState();
     break;
    /**
     * 广播监听WIFI关闭状态
     */
    case WifiManager.WIFI_STATE_DISABLED:// 已关闭WIFI
     closeWifiFinish();
     isWifiSwitching = false;
     break;
    /**
     * 广播监听WIFI开启状态
     */
    case WifiManager.WIFI_STATE_ENABLING:// 正在开启WIFI
     switchWifiState();
     break;
    case WifiManager.WIFI_STATE_ENABLED:// 已开启WIFI
     // startScan only requests a scan; afterWifiOpen then polls until getScanResults is non-empty.
     wifiManager.startScan();
     afterWifiOpen();
     break;
    case WifiManager.WIFI_STATE_UNKNOWN:// WIFI错误状态
     Toast.makeText(WifiListActivity.this, "WIFI状态错误,请退出重试", 0)
       .show();
     break;
    }
   } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
    NetworkInfo info = intent
      .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
    // DISCONNECTED, CONNECTED and FAILED rebuild the list, CONNECTING and OBTAINING_IPADDR show a
    // progress dialog, and other states are ignored.
    if (info.getDetailedState().equals(NetworkInfo.DetailedState.DISCONNECTED)) {
     refreshWifiList();
    } else if (info.getDetailedState().equals(
      NetworkInfo.DetailedState.CONNECTING)) {
     showProgressDialog("正在连接...");
    } else if (info.getDetailedState().equals(
      NetworkInfo.DetailedState.CONNECTED)) {
     refreshWifiList();
    } else if (info.getDetailedState().equals(
      NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
     showProgressDialog("正在获取IP地址...");
    } else if (info.getDetailedState().equals(
      NetworkInfo.DetailedState.FAILED)) {
     refreshWifiList();
    }
   }
  }
 }

 /**
  * 注册监听WIFI广播接收者
  */
 private void createWifiStateReceiver() {
  mWifiIsOpenReceiver = new WifiIsOpenReceiver();
  IntentFilter mIntentFilter = new IntentFilter();
  // 监听WIFI状态
  mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
  // 监听wifi是否链接上
  mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
  // Both actions are sticky broadcasts, so the receiver gets the current state right after
  // registration; when WiFi is already on, this is what first fills the list.
  registerReceiver(mWifiIsOpenReceiver, mIntentFilter);
 }

 /**
  * 判断WIFI是否已连接
  * 
  * @return true(连接)、false(未连接)
  */
 private boolean isWiFiActive() {
  // Scans every NetworkInfo for a connected one whose type name is "WIFI"; it returns false when
  // there is no ConnectivityManager, no network info or no match.
  boolean isConnect = false;
  ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
  if (mConnectivityManager != null) {
   NetworkInfo[] allNetworkInfo = mConnectivityManager
     .getAllNetworkInfo();
   if (allNetworkInfo != null) {
    for (NetworkInfo networkInfo : allNetworkInfo) {
     if (networkInfo.getTypeName().equals("WIFI")
       && networkInfo.isConnected()) {
      return true;
     }
    }
   }
  }
  return isConnect;
 }

 /*
  * 在定时器线程中执行
  */
 private boolean pingConnectTest(String host_ip) {
  Process ping_p = null;
  try {
   // Blocks for several seconds while ping runs, so it must never be called on the UI thread.
   ping_p = Runtime.getRuntime().exec("ping -c 2 -w 7 " + host_ip); // ping2次，超时7s
   int returnVal = ping_p.waitFor();
   // Exit code 0 from ping counts as reachable; a non-zero code or any IOException or
   // InterruptedException gives false, and finally always ends the process.
   if (returnVal == 0) {
    return true;
   } else {
    return false;
   }
  } catch (IOException e) {
  } catch (InterruptedException e) {
  } finally {
   if (ping_p != null)
    ping_p.destroy();
  }
  return false;
 }

 /*
  * 刷新WIFI列表
  */
 private void refreshWifiList() {
  //清空二维码连接进度
  if(!isFirstConnectWifi)
  cancelProgressDialog();
  // Reads the connection info, scan results and saved networks again on every call, then builds a
  // new adapter instead of updating the old one.
  wifiManager = (WifiManager) getApplicationContext()
    .getSystemService(Context.WIFI_SERVICE);
  wifiInfo = wifiManager.getConnectionInfo();// 获得连接网络信息
  // 获取扫描列表
  mScanWifiList = wifiManager.getScanResults();
  // 连接列表
  connectedWifiList = wifiManager.getConfiguredNetworks();
  mWifiListAdapter = new WifiListAdapter(WifiListActivity.this, wifiInfo,
    mScanWifiList, connectedWifiList);
  // The adapter reorders the results, so the field is replaced with its list to make the click
  // positions below match the rows on screen.
  mScanWifiList = mWifiListAdapter.wifiList;
  lv_wifi_list.setAdapter(mWifiListAdapter);
  lv_wifi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   @Override
   public void onItemClick(AdapterView<?> viewAdapter, View view,
     int position, long arg3) {
    Intent intent = new Intent();
    intent.setClass(WifiListActivity.this, WifiInfoActivity.class);
    intent.putExtra("wifi_info", mScanWifiList.get(position));
    if (isFirstConnectWifi)
     intent.putExtra("isFirstConnectWifi", isFirstConnectWifi);
    // Same test the adapter uses: the tapped row gets isConnect only when its BSSID equals the
    // current connection's BSSID and that BSSID passes this check.
    boolean isSelfConnectWifi = JHStringUtils.isEmpty(wifiInfo
      .getBSSID())
      || wifiInfo.getBSSID().equals("00:00:00:00:00:00");
    if (!isSelfConnectWifi
      && wifiInfo.getBSSID().equals(
        mScanWifiList.get(position).BSSID))// 连接WIFI列表中
     intent.putExtra("isConnect", true);
    // Request code 100; onActivityResult acts on result code 100 instead.
    startActivityForResult(intent, 100);
    overridePendingTransition(R.anim.slide_bottom_in,
      R.anim.slide_no_anim);
    if (isFirstConnectWifi) {
     // In the guided flow this list closes as soon as the detail screen opens.
     finish();
    }
   }
  });
  lv_wifi_list.setVisibility(View.VISIBLE);
 }

 /**
  * 操作WIFI时状态
  */
 private void switchWifiState() {
  lv_wifi_list.setVisibility(View.GONE);
 }

 /*
  * 关闭WIFI后隐藏列表
  */
 private void closeWifiFinish() {
  lv_wifi_list.setVisibility(View.GONE);
 }

 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  // A result code of 100 from the opened screen closes this list too.
  if (resultCode == 100) {
   finish();
  }
 }

 /**
  * WIFI开启后
  */
 private void afterWifiOpen() {
  // 扫描列表为空 继续扫描
  lv_wifi_list.removeCallbacks(mScanRunnable);
  // The removeCallbacks just above keeps at most one poll pending when broadcasts and the runnable
  // both call in. With no results it retries in 1000 ms, so an empty scan right after enabling is
  // retried each second until results appear.
  if (wifiManager.getScanResults().size() < 1) {
   lv_wifi_list.postDelayed(mScanRunnable, 1000);
  } else {
   // In the guided flow with a connected network the dialog is kept open until the QR code
   // arrives.
   if (!isFirstConnectWifi || !isWiFiActive())
    cancelProgressDialog();
   refreshWifiList();
   isWifiSwitching = false;
  }
 }

 /**
  * EventBus calls this method by its name onEvent; it needs the guided flow and a wifiInfo already
  * set by refreshWifiList, and oneTime stops a second launch.
  */
 public void onEvent(QrCodeEvent event) {
  // 收到二维码
  if (event != null && event.getUrl()!=null && isFirstConnectWifi
    && wifiInfo != null && oneTime) {
   oneTime=false;
   cancelProgressDialog();
   finish();
   startActivity(new Intent(WifiListActivity.this, PhotoQrCodeActivity.class).putExtra("QRCodeStr", event.getUrl()));
  }
 }
 
 @Override
 protected void onStop() {
  isHasStop = true;
  super.onStop();
 }

 @Override
 protected void onDestroy() {
  isHasDestroy = true;
  // Removes each item set up in onCreate in turn: the pending poll, the banner, the ping timer,
  // the EventBus registration and the receiver.
  lv_wifi_list.removeCallbacks(mScanRunnable);
  if (popupWindow != null) {
   popupWindow.dismiss();
  }
  netSpeedTimer.cancel();
  EventBus.getDefault().unregister(this);// eventbus取消注册
  // 取消监听WIFI广播接收者
  unregisterReceiver(mWifiIsOpenReceiver);
  super.onDestroy();
 }
}
