/*
 * Shows one scanned Wi-Fi network passed in by intent and lets the user join it, enter a password
 * for it, or forget its saved configuration. initView reads the intent and the device's saved
 * networks into connectedWifiMap, and onCreate uses that map to decide whether a password prompt
 * appears. Every connect path ends in connectWifi, which either re-enables a saved network or
 * builds a new one through createWifiInfo and addNetWork. The outcome is not awaited; the EventBus
 * onEvent methods update the status text, close the progress dialog and pick the next screen. A
 * typed password reaches connectWifi only through tv_wifi_password's text.
 */
package com.zr.webview.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.model.eventbus.QrCodeEvent;
import com.zr.webview.model.eventbus.WifiStateEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiInfoActivity extends BaseActivity {

    private ImageView iv_wifi_level;
    private TextView tv_wifi_name;
    private TextView tv_wifi_connect1, tv_wifi_connect2;
    private TextView tv_wifi_password;
    private LinearLayout ll_password;
    private LinearLayout ll_wifi_connect;
    private LinearLayout ll_wifi_forget;
    private ScanResult scanResult;
    /**
     * Stays true unless onCreate sees capabilities that mark the network as open. connectWifi uses
     * it to choose configuration type 3 or 1.
     */
    private boolean isLockedWifi = true;
    private WifiManager mWifiManager;
    private List<WifiConfiguration> connectedWifiList;
    /**
     * Keys are saved SSIDs with their double quotes removed, and values are their network ids.
     * Filled once in initView and not refreshed after connecting or forgetting.
     */
    private Map<String, Integer> connectedWifiMap;
    private boolean isSavedPassword;
    private boolean isConnectTheWifi;
    /**
     * Holds the password dialog shown most recently, so the IME listeners dismiss the current one.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_wifi);
        // 99 is the result the caller gets unless the connected branch of onEvent(WifiStateEvent)
        // replaces it with 100.
        setResult(99);
        // Must run first, because it sets scanResult, isConnectTheWifi and connectedWifiMap, which
        // the lines below read.
        initView();
        // Registering lets EventBus call both onEvent methods; onDestroy unregisters.
        EventBus.getDefault().register(this);
        if (isConnectTheWifi) {
            tv_wifi_connect1.setText("已连接");
            tv_wifi_connect2.setVisibility(View.GONE);
        }
        // The bare scan SSID matches the unquoted map keys. For example, a saved SSID stored with
        // quotes around Home is keyed as Home and is found for scan SSID Home.
        isSavedPassword = connectedWifiMap.containsKey(scanResult.SSID);

        if (isSavedPassword) {
            ll_password.setVisibility(View.GONE);
            ll_wifi_forget.setVisibility(View.VISIBLE);
        }else {
            // Without a saved configuration, the password prompt opens straight away.
            final EditText et = new EditText(this);
            et.setImeOptions(EditorInfo.IME_ACTION_DONE);
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            et.setSingleLine();
            et.setImeActionLabel("完成",EditorInfo.IME_ACTION_DONE);
            alertDialog =  new AlertDialog.Builder(this).setTitle(scanResult.SSID)
                    .setIcon(android.R.drawable.ic_dialog_info).setView(et)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String password = et.getText().toString();
                            // Length is checked on the trimmed text, but the untrimmed text is
                            // stored. "  abcdefg" is rejected with 7 trimmed characters, while
                            // "abcdefgh " passes with 8 and keeps its trailing space.
                            if (password.trim().length() == 0) {
                                Toast.makeText(WifiInfoActivity.this, "WIFI密码不能为空", Toast.LENGTH_SHORT).show();
                            } else if ((password.trim().length() < 8)) {
                                Toast.makeText(WifiInfoActivity.this, "WIFI密码长度不能小于8位", Toast.LENGTH_SHORT).show();
                            } else {
                                // connectWifi reads the password back from this view, so the view
                                // must be set before the call.
                                tv_wifi_password.setText(password);
                                connectWifi();
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        }
                    }).setNegativeButton("取消", null).show();
            et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Enter or the IME Done action submits the same way as the positive button.
                    // Returning true only on success means an invalid entry falls through to
                    // default handling and the dialog stays open.
                    if (actionId == EditorInfo.IME_ACTION_DONE||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        String password = et.getText().toString();
                        if (password.trim().length() == 0) {
                            Toast.makeText(WifiInfoActivity.this, "WIFI密码不能为空", Toast.LENGTH_SHORT).show();
                        } else if ((password.trim().length() < 8)) {
                            Toast.makeText(WifiInfoActivity.this, "WIFI密码长度不能小于8位", Toast.LENGTH_SHORT).show();
                        } else {
                            tv_wifi_password.setText(password);
                            //点击完成后隐藏键盘
                            InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imeManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            alertDialog.dismiss();
                            alertDialog.cancel();
                            // Here the dialog is closed before connecting, whereas the button path
                            // connects first.
                            connectWifi();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        String capabilities = scanResult.capabilities;
        // Only empty capabilities or exactly "[ESS]" count as open. For example,
        // "[WPA2-PSK-CCMP][ESS]" keeps isLockedWifi true, and null capabilities keep it true as
        // well.
        if (capabilities != null && (capabilities.trim().equals("") || capabilities.equals("[ESS]"))) {
            isLockedWifi = false;
        }

        tv_wifi_name.setText(scanResult.SSID);

        // calculateSignalLevel maps the RSSI to 0..4, and the drawables run the other way. Level n
        // shows unlocked_level_(5-n), so the strongest level, 4, shows unlocked_level_1.
        switch (WifiManager.calculateSignalLevel(scanResult.level, 5)) {
            case 0:
                iv_wifi_level.setImageResource(R.drawable.unlocked_level_5);
                break;
            case 1:
                iv_wifi_level.setImageResource(R.drawable.unlocked_level_4);
                break;
            case 2:
                iv_wifi_level.setImageResource(R.drawable.unlocked_level_3);
                break;
            case 3:
                iv_wifi_level.setImageResource(R.drawable.unlocked_level_2);
                break;
            case 4:
                iv_wifi_level.setImageResource(R.drawable.unlocked_level_1);
                break;
        }
        CrashApplication.getInstance().addActivity(this);
    }


    /**
     * Binds the views, reads the "wifi_info" ScanResult and the "isConnect" flag from the intent,
     * and indexes saved networks by unquoted SSID. When two saved entries share an SSID, the later
     * one's id wins.
     */
    private void initView() {
        iv_wifi_level = (ImageView) findViewById(R.id.iv_wifi_level);
        tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
        tv_wifi_connect1 = (TextView) findViewById(R.id.tv_wifi_connect1);
        tv_wifi_connect2 = (TextView) findViewById(R.id.tv_wifi_connect2);
        tv_wifi_password = (TextView) findViewById(R.id.tv_wifi_password);

        ll_password = (LinearLayout) findViewById(R.id.ll_password);
        ll_wifi_connect = (LinearLayout) findViewById(R.id.ll_wifi_connect);
        ll_wifi_forget = (LinearLayout) findViewById(R.id.ll_wifi_forget);

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        scanResult = getIntent().getParcelableExtra("wifi_info");
        isConnectTheWifi = getIntent().getBooleanExtra("isConnect", false);
        connectedWifiMap = new HashMap<String, Integer>();
        connectedWifiList = mWifiManager.getConfiguredNetworks();
        for (WifiConfiguration obj : connectedWifiList) {
            connectedWifiMap.put(obj.SSID.replace("\"", ""), obj.networkId);
        }
        // All three rows share listener l, which tells them apart by view id.
        ll_wifi_connect.setOnClickListener(l);
        ll_wifi_forget.setOnClickListener(l);
        ll_password.setOnClickListener(l);
    }

    /**
     * Connect goes straight to connectWifi. Forget asks for confirmation and then removes the
     * saved network. Password opens the same prompt onCreate shows for unsaved networks.
     */
    View.OnClickListener l = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_wifi_connect:
                    connectWifi();
                    break;
                case R.id.ll_wifi_forget:
                    new AlertDialog.Builder(WifiInfoActivity.this).setTitle("删除网络").setMessage("是否删除此网络?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unboxing the map value requires scanResult.SSID to be a key;
                            // onCreate shows the forget row only when it is.
                            int networkId = connectedWifiMap.get(scanResult.SSID);
                            boolean b = mWifiManager.removeNetwork(networkId);
                            boolean b1 = mWifiManager.saveConfiguration();
                            cancelProgressDialog();
                            // Success is reported only when both the removal and the configuration
                            // save return true; the screen finishes either way.
                            Toast.makeText(getApplicationContext(), (b && b1) ? "删除成功" : "删除网络失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    }).show();
                    break;
                case R.id.ll_password:

                    final EditText et = new EditText(WifiInfoActivity.this);
                    et.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    et.setSingleLine();
                    et.setImeActionLabel("完成",EditorInfo.IME_ACTION_DONE);
                    alertDialog =  new AlertDialog.Builder(WifiInfoActivity.this).setTitle(scanResult.SSID)
                            .setIcon(android.R.drawable.ic_dialog_info).setView(et)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String password = et.getText().toString();
                                    if (password.trim().length() == 0) {
                                        Toast.makeText(WifiInfoActivity.this, "WIFI密码不能为空", Toast.LENGTH_SHORT).show();
                                    } else if ((password.trim().length() < 8)) {
                                        Toast.makeText(WifiInfoActivity.this, "WIFI密码长度不能小于8位", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Unlike the prompt in onCreate, this button path also
                                        // toggles the keyboard off after connecting.
                                        tv_wifi_password.setText(password);
                                        connectWifi();
                                        dialog.dismiss();
                                        dialog.cancel();
                                        //点击完成后隐藏键盘
                                        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imeManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                }
                            }).setNegativeButton("取消", null).show();
                    // Same Done/Enter handling as in onCreate, using the alertDialog field just
                    // reassigned above.
                    et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                String password = et.getText().toString();
                                if (password.trim().length() == 0) {
                                    Toast.makeText(WifiInfoActivity.this, "WIFI密码不能为空", Toast.LENGTH_SHORT).show();
                                } else if ((password.trim().length() < 8)) {
                                    Toast.makeText(WifiInfoActivity.this, "WIFI密码长度不能小于8位", Toast.LENGTH_SHORT).show();
                                } else {
                                    tv_wifi_password.setText(password);
                                    //点击完成后隐藏键盘
                                    InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imeManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    alertDialog.dismiss();
                                    alertDialog.cancel();
                                    connectWifi();
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Acts on a QR code result only when this screen was opened with "isFirstConnectWifi" set. In
     * that case it finishes and hands the URL to PhotoQrCodeActivity as "QRCodeStr". The progress
     * dialog is closed for every event, even one that is otherwise ignored.
     */
    public void onEvent(QrCodeEvent event) {
        cancelProgressDialog();
        if (event != null && event.getUrl() != null&&getIntent().getBooleanExtra("isFirstConnectWifi",false)) {
            finish();
            startActivity(new Intent(WifiInfoActivity.this, PhotoQrCodeActivity.class)
                    .putExtra("QRCodeStr", event.getUrl()));
        }
    }

    /**
     * State codes are 0 connecting, 1 connected, 2 obtaining an IP address, 3 connection failed,
     * and 4 authentication error or weak network; any other code is ignored. Failures close the
     * progress dialog. On connect, the first-setup flow instead shows a new waiting dialog.
     */
    public void onEvent(WifiStateEvent event) {
        switch (event.getWifiState()) {
            case 0:
                tv_wifi_connect2.setText("正在连接...");
                break;
            case 1:
                tv_wifi_connect2.setText("连接到网络");
                if (getIntent().getBooleanExtra("isFirstConnectWifi",false)){
                    showProgressDialog("正在配置信息，请等待...");
                }else {
                    // Outside the first-setup flow, the screen waits 2000 ms so the connected text
                    // stays visible. It then returns result 100 and starts MainActivity with
                    // FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing
                    // MainActivity.
                    tv_wifi_connect2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(100);
                            finish();
                            startActivity(new Intent(WifiInfoActivity.this, MainActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }, 2000);
                }

                break;
            case 2:
                tv_wifi_connect2.setText("正在获取IP地址...");
                break;
            case 3:
                tv_wifi_connect2.setText("连接失败");
                cancelProgressDialog();
                Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                tv_wifi_connect2.setText("密码认证错误或当前网络不给力！");
                cancelProgressDialog();
                Toast.makeText(getApplicationContext(), "连接失败，请重试", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with a slide-out animation; the event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            overridePendingTransition(R.anim.slide_no_anim, R.anim.slide_bottom_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An already connected network only gets a toast. Otherwise a progress dialog opens, and
     * either the saved network is enabled by id or a new configuration is built from the typed
     * password. enableNetwork with true asks the system to connect to this network and disable the
     * others, and reconnect starts the attempt.
     */
    private void connectWifi() {
        if (isConnectTheWifi) {
            Toast.makeText(getApplicationContext(), "当前网络已连接", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog("正在连接网络...");
            if (isSavedPassword) {
                int networkId = connectedWifiMap.get(scanResult.SSID);
                mWifiManager.enableNetwork(networkId, true);
                mWifiManager.saveConfiguration();
                mWifiManager.reconnect();
            } else {
                String password = tv_wifi_password.getText().toString();
                // More than 7 characters means at least 8, the same minimum the prompts enforce.
                // Only types 1 and 3 are ever requested here. Open networks need no password.
                if (!isLockedWifi || password.length() > 7) {
                    addNetWork(createWifiInfo(scanResult.SSID, password, isLockedWifi ? 3 : 1));
                } else {
                    // In this branch nothing is connected; the status line and a toast report the
                    // length mismatch.
                    tv_wifi_connect2.setText("密码长度不匹配");
                    Toast.makeText(getApplicationContext(), "密码长度不匹配", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 创建wifi信息
     */
    private WifiConfiguration createWifiInfo(String SSID, String Password, int Type) {

        // Builds a configuration for the given SSID and Type: 1 is open, 2 is WEP with the
        // password as key 0, and 3 is WPA-PSK with TKIP and CCMP. Any other Type leaves only the
        // SSID set. Example: SSID Home, password abcdefgh and Type 3 give an SSID and preSharedKey
        // each wrapped in double quotes.
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
        configuration.SSID = "\"" + SSID + "\"";

        WifiConfiguration tempConfig = isExsits(SSID);
        if (tempConfig != null) {
            // Any saved network with the same SSID is removed here, before the new configuration
            // is added, so addNetWork adds a fresh entry.
            mWifiManager.removeNetwork(tempConfig.networkId);
        }

        switch (Type) {
            case 1:
                // Open networks use no key management. Priority 20000 ranks this entry above saved
                // networks with a lower priority when the system chooses one.
                configuration.wepKeys[0] = "";
                configuration.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.NONE);
                configuration.wepTxKeyIndex = 0;
                configuration.priority = 20000;
                break;
            case 2:
                configuration.hiddenSSID = true;
                configuration.wepKeys[0] = "\"" + Password + "\"";
                configuration.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.SHARED);
                configuration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.WEP40);
                configuration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.WEP104);
                configuration.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case 3:
                // The quotes mark the key as an ASCII passphrase rather than a hex key.
                configuration.preSharedKey = "\"" + Password + "\"";
                configuration.hiddenSSID = true;
                configuration.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                configuration.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.status = WifiConfiguration.Status.ENABLED;
                break;
            default:
                break;
        }
        return configuration;
    }


    /**
     * Returns the first saved configuration whose SSID equals the quoted argument, or null. The
     * comparison is exact and case-sensitive.
     */
    private WifiConfiguration isExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }


    /**
     * 添加一个网络并连接
     */
    public boolean addNetWork(WifiConfiguration wifiConfiguration) {
        // Returns false when addNetwork rejects the configuration, true otherwise.
        int wcgID = mWifiManager.addNetwork(wifiConfiguration);
        // addNetwork returns the new network id, or -1 when the system rejects the configuration.
        Log.e("wcgID", wcgID + "true");
        if (wcgID == -1) {
            cancelProgressDialog();
            tv_wifi_connect2.setText("连接失败");
            Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The connection completes after this method returns. The status text on this screen
        // changes only through onEvent(WifiStateEvent).
        mWifiManager.enableNetwork(wcgID, true);
        mWifiManager.saveConfiguration();
        mWifiManager.reconnect();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so that no later event is delivered to this destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
