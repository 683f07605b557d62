/*
 * Filters key input to a ViewPager by dropping any key that arrives within one second of the
 * previous key, and every key while setPictureScrolled(true) is in effect.
 */
package com.zr.webview.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class CustomViewPager extends ViewPager {

	private boolean isPictureScrolled;
	private long lastKeyTime = 0;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	public void setPictureScrolled(boolean isPictureScrolled) {
		this.isPictureScrolled = isPictureScrolled;
	}

	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		// 按键间隔不足1秒时忽略
		if (System.currentTimeMillis() - lastKeyTime < 1000) {
			return false;
		}
		// The time is stored before the picture-scrolled check, so a blocked key still restarts
		// the one-second window.
		lastKeyTime = System.currentTimeMillis();

		if (isPictureScrolled)
			return false;
		return super.executeKeyEvent(event);
	}
}
