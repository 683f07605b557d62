/*
 * ViewPager adapter whose page key is the model itself. instantiateItem adds the model's preset
 * ImageView to the container and returns the model. isViewFromObject matches a view against that
 * model, and destroyItem removes the view again.
 */
package com.zr.webview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zr.webview.model.ImgPagerAdapterModel;

import java.util.List;

/**
 * 主页图片轮播的ViewPager适配器：每页是item_vp_pic的ImageView，显示本地图片imgPath；
 * 全屏时裁剪铺满，否则完整显示在视图内
 */
public class ImgPagerAdapter extends PagerAdapter {
	private List<ImgPagerAdapterModel> list;
	private boolean isFullScreen;

	public ImgPagerAdapter(List<ImgPagerAdapterModel> list, Context context, boolean isFullScreen) {
		this.list = list;
		this.isFullScreen = isFullScreen;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ImgPagerAdapterModel) object).getShowView();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImgPagerAdapterModel model = list.get(position);
		// Each model must carry its own ImageView, because one view cannot be added to two parents
		// at once.
		ImageView imageView = (ImageView) model.getShowView();
		// CENTER_CROP fills the whole view and crops the overflow; FIT_CENTER shows the whole
		// image, leaving empty margins where the aspect ratios differ.
		imageView.setScaleType(isFullScreen ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView);
		ImageLoader.getInstance().displayImage("file://" + model.getImgPath(), imageView);
		return model;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(((ImgPagerAdapterModel) object).getShowView());
	}
}
