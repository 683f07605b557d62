/*
 * List adapter for menu strings. It reuses or inflates item_popup_channel_list rows, sets each
 * row's text, and marks the row at the given index with the selected background. index is fixed at
 * construction, so showing a new selection needs a new adapter.
 */
package com.zr.webview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zr.webview.R;

import java.util.List;

/**
 * 菜单弹窗适配器：index所在的菜单项显示选中背景
 */
public class PopupMenuListAdapter extends BaseAdapter {
	private Context context;
	private List<String> menuList;
	private int index;

	public PopupMenuListAdapter(Context context, List<String> menuList, int index) {
		this.context = context;
		this.menuList = menuList;
		this.index = index;
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_popup_channel_list, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_popup_channel_list)).setText(menuList.get(position));
		// The background is set on every row, selected or not, so a recycled row never keeps
		// another position's selected look. An index outside the list marks no row.
		convertView.setBackgroundResource(index == position ? R.drawable.item_channel_text_bg : R.drawable.item_channel_text_bg_normal);
		return convertView;
	}
}
