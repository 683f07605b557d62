/*
 * Same screen as HtmlActivity, but loadUrl is overridden to build and reuse the com.tencent.smtt
 * WebView instead of the platform one. Because of this, HtmlActivity's own webView stays null.
 * onDestroy destroys the X5 view after the parent's cleanup.
 */
package com.zr.webview.activity;

import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 与HtmlActivity相同，网页用腾讯X5内核(TBS)的WebView显示(设置webkit_type为2时使用)
 */
public class X5HtmlActivity extends HtmlActivity {
	private WebView x5WebView;

	@Override
	protected void loadUrl(String url) {
		if (x5WebView == null) {
			x5WebView = new WebView(this);
			x5WebView.getSettings().setJavaScriptEnabled(true);
			x5WebView.getSettings().setDomStorageEnabled(true);
			x5WebView.setWebViewClient(new WebViewClient());
			rl_html.addView(x5WebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		x5WebView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (x5WebView != null) {
			x5WebView.destroy();
		}
	}
}
