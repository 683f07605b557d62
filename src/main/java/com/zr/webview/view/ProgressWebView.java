/*
 * WebView with JavaScript and DOM storage on and a plain WebViewClient, so links load inside the
 * view. A horizontal ProgressBar, 5 pixels high, is added as a child at the top-left, and a
 * WebChromeClient keeps it updated while pages load.
 */
package com.zr.webview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView，链接在本页面内打开
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	/**
	 * This is the only constructor, so the view is made from layout XML or with null attrs.
	 */
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// These are the absolute-layout params of WebView: full width, 5 px high, placed at x 0, y
		// 0.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 5, 0, 0));
		addView(progressbar);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 加载完成后隐藏进度条
				progressbar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				// newProgress runs from 0 to 100, which matches the bar's default maximum.
				progressbar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
