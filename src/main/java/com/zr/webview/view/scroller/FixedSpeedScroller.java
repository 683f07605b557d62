/*
 * Scroller whose startScroll ignores the requested duration and always uses mDuration, 1500 ms, so
 * every scroll takes the same time however far it moves.
 */
package com.zr.webview.view.scroller;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager翻页用的Scroller，每次滚动都用固定时长
 */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 1500;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
