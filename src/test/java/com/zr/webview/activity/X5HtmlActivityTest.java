/*
 * Starts X5HtmlActivity with one page URL and an htmlId. It checks that the TBS WebView, the first
 * child of rl_html, loads that URL, and that a D-pad down key sets result code 1001.
 */
package com.zr.webview.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.zr.webview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class X5HtmlActivityTest {
	private static final String URL = "http://127.0.0.1:8000/page.html";

	@Test
	public void loadsOnTheTbsWebViewAndDownEndsWith1001() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), X5HtmlActivity.class)
				.putExtra("all_html_urls", URL).putExtra("htmlId", "5");
		X5HtmlActivity a = Robolectric.buildActivity(X5HtmlActivity.class, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.rl_html)).getChildAt(0);
		assertEquals(URL, web.getUrl());
		// Only the key-up event is sent; it alone must set the result.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(1001, shadowOf(a).getResultCode());
	}
}
