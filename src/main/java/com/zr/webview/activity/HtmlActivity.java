/*
 * Shows one server-supplied web page full screen and reports how it closed through the result
 * code. onCreate sets the default result, loads the URL from the intent and registers on EventBus.
 * loadUrl builds the WebView once and reuses it for later pages. Key-up on the D-pad changes the
 * result and finishes the activity, while DataActivityEvent messages replace or close the page.
 * onDestroy unregisters from EventBus and destroys the view.
 */
package com.zr.webview.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.model.eventbus.DataActivityEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 全屏显示服务器下发的网页(all_html_urls)。上下键切换频道，结果1000(上)/1001(下)；
 * 其他方式退出(返回键、网页被删除)结果为202，主页据此恢复播放
 */
public class HtmlActivity extends BaseActivity {
	protected RelativeLayout rl_html;
	private WebView webView;
	/**
	 * 当前网页的id，删除的网页id与它相同时关闭本页
	 */
	private String htmlId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		CrashApplication.getInstance().addActivity(this);
		// This is set before anything else, so any close not made through the up or down key
		// returns 202.
		setResult(202);
		rl_html = (RelativeLayout) findViewById(R.id.rl_html);
		htmlId = getIntent().getStringExtra("htmlId");
		loadUrl(getIntent().getStringExtra("all_html_urls"));
		EventBus.getDefault().register(this);
	}

	/**
	 * The first call creates the view and adds it to rl_html; later calls only load the new URL.
	 * Subclasses override this to use a different WebView.
	 */
	protected void loadUrl(String url) {
		if (webView == null) {
			webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			rl_html.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		webView.loadUrl(url);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_UP is acted on; the matching key-down and all other keys go to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_UP:
					setResult(1000);
					finish();
					return true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					setResult(1001);
					finish();
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 新的网页在本页打开；当前网页被删除时关闭
	 */
	public void onEventMainThread(DataActivityEvent event) {
		try {
			// The event text must be JSON with type, media_type and media_id, plus media_url when
			// type is add_media. A missing key throws JSONException, which the catch logs, and the
			// page stays as it is.
			JSONObject jsonObject = new JSONObject(event.getText());
			String type = jsonObject.getString("type");
			// Only events whose media_type is url concern this page.
			if (!"url".equals(jsonObject.getString("media_type"))) {
				return;
			}
			if ("add_media".equals(type)) {
				htmlId = jsonObject.getString("media_id");
				loadUrl(jsonObject.getString("media_url"));
			} else if ("del_media".equals(type) && jsonObject.getString("media_id").equals(htmlId)) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops further events from reaching the destroyed activity.
		EventBus.getDefault().unregister(this);
		rl_html.removeAllViews();
		if (webView != null) {
			webView.destroy();
		}
	}
}
