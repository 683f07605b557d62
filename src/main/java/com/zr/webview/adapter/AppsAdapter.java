/*
 * Grid adapter over an AppsItemModel list. getView reuses the recycled cell when one is given,
 * otherwise inflates item_gv_apps, then fills in the icon and name of the item at that position.
 * The list is held by reference, so changes to it show up after notifyDataSetChanged.
 */
package com.zr.webview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zr.webview.R;
import com.zr.webview.model.AppsItemModel;

import java.util.List;

/**
 * 应用列表适配器：每格显示应用图标和名称
 */
public class AppsAdapter extends BaseAdapter {
	private Context context;
	private List<AppsItemModel> appList;

	public AppsAdapter(Context context, List<AppsItemModel> appList) {
		this.context = context;
		this.appList = appList;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell still holds another item's icon and name, but both are overwritten
		// below, so no stale content shows.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_gv_apps, null);
		}
		AppsItemModel item = appList.get(position);
		((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(item.getIcon());
		((TextView) convertView.findViewById(R.id.tv_app_name)).setText(item.getAppName());
		return convertView;
	}
}
