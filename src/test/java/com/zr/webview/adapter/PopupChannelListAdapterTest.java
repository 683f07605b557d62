/*
 * Checks where PopupChannelListAdapter puts its highlight background. With five names and 0, the
 * highlight falls on position 4, since 5 - 1 - 0 = 4, and not on position 0.
 */
package com.zr.webview.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zr.webview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PopupChannelListAdapterTest {
	@Test
	public void highlightsTheChannelCountedFromTheEnd() {
		PopupChannelListAdapter adapter = new PopupChannelListAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList("a", "b", "c", "d", "e"), 0);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// A null convertView makes each getView call inflate a fresh row.
		TextView last = (TextView) adapter.getView(4, null, parent).findViewById(R.id.tv_item_popup_channel_list);
		assertEquals("e", last.getText().toString());
		assertEquals(R.drawable.item_channel_text_bg, shadowBg(adapter.getView(4, null, parent)));
		assertNotEquals(R.drawable.item_channel_text_bg, shadowBg(adapter.getView(0, null, parent)));
	}

	/**
	 * Gives the resource id that the view's background drawable was created from, as Robolectric's
	 * drawable shadow records it.
	 */
	private static int shadowBg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
