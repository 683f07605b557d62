/*
 * Surface view that takes the size its layout spec offers and ignores any content size.
 * getDefaultSize with a suggested 0 gives the spec size for EXACTLY and AT_MOST, and 0 for
 * UNSPECIFIED.
 */
package com.zr.webview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 视频画面：按布局给出的大小拉伸，不按视频比例缩放
 */
public class CustomSurfaceView extends SurfaceView {

	public CustomSurfaceView(Context context) {
		super(context);
	}

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
