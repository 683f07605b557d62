/*
 * Adapter for a popup list of channel names, one TextView row per name, that reuses rows through a
 * ViewHolder stored in the view tag and highlights the row that matches index.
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
 * 
 * Description:频道适配器 
 */
public class PopupChannelListAdapter extends BaseAdapter{
	private  Context context;
	private List<String> channelNameList;
	private int index;//移动所在频道
	//频道倒序显示时，应用此参数
	private boolean isCutChannel=true;
	
	public PopupChannelListAdapter(Context context,List<String> channelNameList,int index) {
		this.index=index;
		this.context=context;
		this.channelNameList=channelNameList;
	}
 

	
	@Override
	public int getCount() {
		return channelNameList.size();
	}

	@Override
	public Object getItem(int position) {

		return channelNameList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_popup_channel_list, null);
			holder = new ViewHolder();
			
			holder.tv_item_popup_channel_list = (TextView) convertView
					.findViewById(R.id.tv_item_popup_channel_list);

			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	
		holder.tv_item_popup_channel_list.setText(channelNameList.get(position));
	
		//设置所在频道的背景
		convertView.setBackgroundResource(R.drawable.item_channel_text_bg_normal);
		// Each row is reset to the normal background first because a reused view may still carry
		// the highlight. isCutChannel is always true, so index counts from the end of the list:
		// with 5 names and index 1, the row at position 3 is highlighted.
		if(isCutChannel){
			if(index==channelNameList.size()-1-position){
				convertView.setBackgroundResource(R.drawable.item_channel_text_bg);
			}
		}
		else{
			if(index==position){
				convertView.setBackgroundResource(R.drawable.item_channel_text_bg);
			}
		}

		return convertView;
	}

	private class ViewHolder{
		TextView tv_item_popup_channel_list;
	}
}
