/*
 * Shows the locally saved pictures listed in shared preferences as a grid in which each tap
 * toggles that picture's selected state. onCreate splits the stored id list, looks up each id's
 * saved path under an "RTImg_" key and keeps only the file name. It fills the name list and the
 * position-to-selected map in the same step. The click listener flips the map entry and refreshes
 * the adapter, and getView then shows or hides the background view for that position.
 */
package com.zr.webview.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zr.webview.R;
import com.zr.webview.util.CommUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalPictureActivity extends BaseActivity {
	private GridViewAdapter adapter;
	
	private HashMap<Integer, Boolean> hashMap;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_pic);
		GridView grid_view = (GridView) findViewById(R.id.grid_view);
		String imgIdsStr = sharedPreferences.getString("addrtInfoImageId_yj","");//所有的id,以;连接
		// When the stored string is empty, no adapter or click listener is set, hashMap stays null
		// and the grid shows nothing.
		if(imgIdsStr.length()>=1){
			String[] imgIds = imgIdsStr.split(";");//所有的id
			List<String> picList = new ArrayList<String>();;//保存图片名
			hashMap = new HashMap<Integer, Boolean>();
			int count = 0;//图片下标
			String imgIdKey = "";//sp的key
			String imgUrl="";//保存的图片的路径
			// Empty ids and ids whose saved path is empty are skipped, so count only advances for
			// pictures actually added.
			for(String imgId : imgIds){
				if(imgId.length()>=1){
					imgIdKey = "RTImg_"+imgId;
					imgUrl = sharedPreferences.getString(imgIdKey,"");
					if(imgUrl.length()>=1){
						// Keeps the part after the last slash, e.g. "/a/b/p1.jpg" gives "p1.jpg";
						// a path with no slash is kept whole.
						String picName = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
						picList.add(picName);
						// Position count is added together with picList's entry, so list index and
						// map key stay aligned for getView and the click handler.
						hashMap.put(count, false);
						count++;
					}
				}
			}
			adapter = new GridViewAdapter(picList);
			grid_view.setAdapter(adapter);
			grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// 设置状态取反
					hashMap.put(position, !hashMap.get(position));
					// 数据变化，刷新GridView
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	/**
	 * Adapter over the picture file names; it reads the enclosing activity's hashMap for each
	 * position's selected state.
	 */
	private class GridViewAdapter extends BaseAdapter{
		private ImageLoader imageLoader;
		private List<String> list;
		public GridViewAdapter(List<String> list) {
			super();
			this.list = list;
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled views already hold a ViewHolder in their tag, so inflating and lookups
			// happen only for new views.
			if (convertView == null) {
				convertView = View.inflate(LocalPictureActivity.this,R.layout.item_gv_local_pic, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
				viewHolder.view_background = convertView.findViewById(R.id.view_background);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String imageUri = "file://" + CommUtils.saveImgFilePath+File.separator+list.get(position);
			imageLoader.displayImage(imageUri, viewHolder.iv_picture);
			// Every position has a map entry from onCreate, so this lookup finds a value for each
			// item.
			if (hashMap.get(position)) {
				viewHolder.view_background.setVisibility(View.VISIBLE);
			} else {
				viewHolder.view_background.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		private class ViewHolder {
			ImageView iv_picture;
			View view_background;
		}
	}
}
