/*
 * Turns Wi-Fi system broadcasts into WifiStateEvent codes and posts them on the default EventBus,
 * so subscribers see connection progress and authentication failures without registering for
 * broadcasts themselves. Only the network-state and supplicant-state actions post anything. The
 * other handled actions read or ignore their extras.
 */
package com.zr.webview.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zr.webview.model.eventbus.WifiStateEvent;

import de.greenrobot.event.EventBus;

/**
 * @desc 监听wifi连接状态
 */
public class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context mContext, Intent mIntent) {
        String mAction = mIntent.getAction();
        // The action string picks the branch. An action that matches no case falls through the
        // switch and does nothing.
        switch (mAction) {
            /**
             * 这个监听wifi的打开与关闭，与wifi的连接无关
             * */
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                mIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                break;
            /**
             * 这个监听wifi的连接状态即是否连上了一个有效无线路由，当上边广播的状态是WifiManager
             * .WIFI_STATE_DISABLING，和WIFI_STATE_DISABLED的时候，根本不会接到这个广播。
             * 在wifi打开的状态下才会接到这个广播，尝试连接一个有效的wifi或者wifi连接有效时，这个状态会由DISCONNECTED
             * ，CONNECTING、CONNECTED、OBTAINING_IPADDR。
             * */
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                // The detailed state maps to an event code: CONNECTING posts 0, CONNECTED 1,
                // OBTAINING_IPADDR 2 and FAILED 3. The outer test excludes DISCONNECTED, and any
                // other detailed state, such as AUTHENTICATING, posts nothing.
                NetworkInfo mNetworkInfo = mIntent.getParcelableExtra(WifiManager
                        .EXTRA_NETWORK_INFO);
                if (!mNetworkInfo.getDetailedState().equals(NetworkInfo.DetailedState
                        .DISCONNECTED)) {

                    if (mNetworkInfo.getDetailedState().equals(NetworkInfo.DetailedState
                            .CONNECTING)) {
                        EventBus.getDefault().post(new WifiStateEvent(0));
                    } else if (mNetworkInfo.getDetailedState().equals(NetworkInfo.DetailedState
                            .CONNECTED)) {
                        EventBus.getDefault().post(new WifiStateEvent(1));
                    } else if (mNetworkInfo.getDetailedState().equals(NetworkInfo.DetailedState
                            .OBTAINING_IPADDR)) {
                        EventBus.getDefault().post(new WifiStateEvent(2));
                    } else if (mNetworkInfo.getDetailedState().equals(NetworkInfo.DetailedState
                            .FAILED)) {
                        EventBus.getDefault().post(new WifiStateEvent(3));
                    }
                }
                break;
            case WifiManager.NETWORK_IDS_CHANGED_ACTION:

                break;
            case WifiManager.RSSI_CHANGED_ACTION:

                break;

            /**
             * 判断密码错误
             * */
            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                // -100 is the fallback when the intent carries no supplicant error, so a plain
                // state change without that extra never matches ERROR_AUTHENTICATING.
                int error = mIntent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -100);
                if (error == WifiManager.ERROR_AUTHENTICATING) {
                    // Code 4 reports a failed authentication, such as a wrong password, as
                    // distinct from the connection codes 0 to 3.
                    EventBus.getDefault().post(new WifiStateEvent(4));

                }

                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                mIntent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, 0);
                break;
        }
    }

}
