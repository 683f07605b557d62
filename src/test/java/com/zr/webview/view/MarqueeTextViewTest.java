/*
 * Checks that MarqueeTextView turns the text it is given into a Spanned with exactly one
 * RoundBackgroundColorSpan, running from index 6 to the end of the text, and that a new view
 * starts INVISIBLE.
 */
package com.zr.webview.view;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarqueeTextViewTest {
	@Test
	public void textAfterTheSixthCharacterGetsTheRoundBackground() {
		MarqueeTextView view = new MarqueeTextView(RuntimeEnvironment.getApplication());
		view.setText("【通知】：明天开会");
		Spanned text = (Spanned) view.getText();
		RoundBackgroundColorSpan[] spans = text.getSpans(0, text.length(), RoundBackgroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(6, text.getSpanStart(spans[0]));
		assertEquals(text.length(), text.getSpanEnd(spans[0]));
		assertEquals(View.INVISIBLE, view.getVisibility());
	}
}
