/*
 * Builds the WiFi list rows. The constructor merges the scan results, the current connection and
 * the saved configurations into wifiList, and each ScanResult appears only once. The current
 * network comes first, then scanned networks that have a saved configuration, then the rest.
 * getView shows each row's SSID, a locked or open icon chosen by signal level, and a state text:
 * connected for the current BSSID, not connected for saved networks, and empty otherwise. wifiList
 * is public so the activity can map clicked positions to this order.
 */
package com.zr.webview.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zr.webview.R;
import com.zr.webview.util.JHStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiListAdapter extends BaseAdapter {
	private Context context;
	private WifiInfo wifiInfo;
	public List<ScanResult> wifiList;
	/**
	 * Keyed by SSID with its double quotes removed, because saved configurations quote the SSID
	 * while ScanResult.SSID does not; only the keys are looked up.
	 */
	private Map<String, Integer> connectedWifiMap;

	public WifiListAdapter(Context context, WifiInfo wifiInfo, List<ScanResult> mScanWifiList,
			List<WifiConfiguration> connectedWifiList) {
		super();
		this.context = context;
		wifiList = new ArrayList<ScanResult>();
		this.wifiInfo = wifiInfo;
		connectedWifiMap = new HashMap<String, Integer>();
		// 处理连接列表，和扫描列表的交集，如果作为连接列表符合扫描列表，则按连接列表处理
		if (connectedWifiList != null)
			for (WifiConfiguration info : connectedWifiList) {
				// A null configuration list leaves the map empty, so no network is ordered or
				// labelled as saved.
				connectedWifiMap.put(info.SSID.replace("\"", ""), info.networkId);
			}
		// 重排序wifiList,使第一个wifi为所连wifi
		boolean isSelfConnectWifi = JHStringUtils.isEmpty(wifiInfo.getBSSID())
				|| wifiInfo.getBSSID().equals("00:00:00:00:00:00");
		// Three passes over the scan results, with contains preventing repeats. Example: scan [A,
		// B, C], where B is the current BSSID and C is saved, gives [B, C, A].
		if (!isSelfConnectWifi) {
			for (ScanResult scanInfo : mScanWifiList)
				if (wifiInfo.getBSSID().equals(scanInfo.BSSID) && !wifiList.contains(scanInfo)) {
					wifiList.add(scanInfo);
				}
		}
		for (ScanResult scanInfo : mScanWifiList)
			if (connectedWifiMap.containsKey(scanInfo.SSID) && !wifiList.contains(scanInfo))
				wifiList.add(scanInfo);
		for (ScanResult scanInfo : mScanWifiList)
			if (!wifiList.contains(scanInfo))
				wifiList.add(scanInfo);
	}

	@Override
	public int getCount() {
		return wifiList.size();
	}

	@Override
	public Object getItem(int position) {
		return wifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanResult scanWifiInfo = wifiList.get(position);
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_wifi_list, null);
			mViewHolder = new ViewHolder();
			mViewHolder.tv_wifi_name = (TextView) convertView.findViewById(R.id.tv_wifi_name);
			mViewHolder.tv_wifi_state = (TextView) convertView.findViewById(R.id.tv_wifi_state);
			mViewHolder.iv_wifi = (ImageView) convertView.findViewById(R.id.iv_wifi);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.tv_wifi_name.setText(scanWifiInfo.SSID);
		mViewHolder.tv_wifi_state.setText("");
		// Saved networks show not connected; the check further down overwrites this for the
		// current network.
		boolean isExisted = connectedWifiMap.containsKey(scanWifiInfo.SSID);
		if (isExisted) {
			mViewHolder.tv_wifi_state.setText("未连接");
		}
		// 1.处理密码
		boolean needPassword = true;
		String capabilities = scanWifiInfo.capabilities;
		// Only a blank capabilities string or exactly "[ESS]" counts as open; null capabilities
		// keep the locked icon.
		if (capabilities != null && (capabilities.trim().equals("") || capabilities.equals("[ESS]")))
			needPassword = false;
		// 2.信号强度
		int signalLevel = WifiManager.calculateSignalLevel(scanWifiInfo.level, 5);
		switch (signalLevel) {
		case 0:
			mViewHolder.iv_wifi.setImageResource(needPassword ? R.drawable.locked_level_5
					: R.drawable.unlocked_level_5);
			break;
		case 1:
			mViewHolder.iv_wifi.setImageResource(needPassword ? R.drawable.locked_level_4
					: R.drawable.unlocked_level_4);
			break;
		case 2:
			mViewHolder.iv_wifi.setImageResource(needPassword ? R.drawable.locked_level_3
					: R.drawable.unlocked_level_3);
			break;
		case 3:
			mViewHolder.iv_wifi.setImageResource(needPassword ? R.drawable.locked_level_2
					: R.drawable.unlocked_level_2);
			break;
		case 4:
			mViewHolder.iv_wifi.setImageResource(needPassword ? R.drawable.locked_level_1
					: R.drawable.unlocked_level_1);
			break;
		}
		// 3.是否是当前连接
		boolean isSelfConnectWifi = JHStringUtils.isEmpty(wifiInfo.getBSSID())
				|| wifiInfo.getBSSID().equals("00:00:00:00:00:00");
		// The current network overrides both the state text and the icon that were set above.
		if (!isSelfConnectWifi && wifiInfo.getBSSID().equals(scanWifiInfo.BSSID)) {
			mViewHolder.tv_wifi_state.setText("已连接");
			mViewHolder.iv_wifi.setImageResource(R.drawable.work_ok);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_wifi_name;
		TextView tv_wifi_state;
		ImageView iv_wifi;
	}
}
