/*
 * Opens AnimationHtmlActivity with an h5_url extra and checks the two children of rl_html. A real
 * address is loaded into the web view while the second child stays hidden. An empty address hides
 * the web view and shows the second child instead.
 */
package com.zr.webview.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zr.webview.R;
import com.zr.webview.view.ProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationHtmlActivityTest {
	/**
	 * Builds and fully sets up a new activity on each call. The tests read the container's
	 * children by position, so index 0 must be the web view and index 1 the other view.
	 */
	private ViewGroup open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimationHtmlActivity.class).putExtra("h5_url", url);
		return (ViewGroup) Robolectric.buildActivity(AnimationHtmlActivity.class, intent).setup().get().findViewById(R.id.rl_html);
	}

	@Test
	public void loadsTheAddressOrSaysItIsEmpty() {
		ViewGroup page = open("http://127.0.0.1:8000/a.html");
		ProgressWebView web = (ProgressWebView) page.getChildAt(0);
		assertEquals("http://127.0.0.1:8000/a.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, page.getChildAt(1).getVisibility());
		page = open("");
		assertEquals(View.INVISIBLE, page.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, page.getChildAt(1).getVisibility());
	}
}
