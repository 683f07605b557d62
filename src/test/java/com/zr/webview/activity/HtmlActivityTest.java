/*
 * Opens HtmlActivity on one page URL with html id "5", then checks how the screen ends. UP
 * finishes it with result 1000, DOWN with 1001 and BACK with 202. A del_media event on the
 * EventBus finishes it with 202 only when its media_id matches the page's id.
 */
package com.zr.webview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zr.webview.R;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.util.CommUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {
	private static final String URL = "http://127.0.0.1:8000/page.html";

	/**
	 * Builds a new, fully set up activity on each call. htmlId "5" is the value that del_media
	 * events are compared against.
	 */
	private HtmlActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class)
				.putExtra("all_html_urls", URL).putExtra("htmlId", "5");
		return Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
	}

	@Test
	public void showsThePageAndUpEndsWith1000() {
		HtmlActivity a = open();
		// The web view is the first child of rl_html.
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.rl_html)).getChildAt(0);
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		// A single ACTION_UP, with no down event, is enough to finish the screen.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(a.isFinishing());
		assertEquals(1000, shadowOf(a).getResultCode());
	}

	@Test
	public void downEndsWith1001AndBackWith202() {
		HtmlActivity a = open();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(1001, shadowOf(a).getResultCode());
		// A second activity is opened, because the first one is already finishing.
		HtmlActivity b = open();
		b.onBackPressed();
		assertTrue(b.isFinishing());
		assertEquals(202, shadowOf(b).getResultCode());
	}

	@Test
	public void onlyDeletingThisPageEndsIt() {
		HtmlActivity a = open();
		// media_id 6 differs from the page's id 5, so the page must stay open.
		EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Data,
				"{\"type\":\"del_media\",\"media_type\":\"url\",\"media_id\":\"6\"}"));
		assertFalse(a.isFinishing());
		EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Data,
				"{\"type\":\"del_media\",\"media_type\":\"url\",\"media_id\":\"5\"}"));
		assertTrue(a.isFinishing());
		assertEquals(202, shadowOf(a).getResultCode());
	}
}
