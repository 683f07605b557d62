/*
 * Opens the activity with two names joined by ";" and a time of 5, then advances the main looper
 * by 5 seconds. The activity must then be finishing and must have started the next one with
 * office_file_index 1 and the same name list.
 */
package com.zr.webview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OfficeFileShowActivity1Test {
	@Test
	public void afterItsTimeTheNextFileOpens() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfficeFileShowActivity1.class)
				.putExtra("office_file_names", "a.doc;b.ppt").putExtra("office_time", 5);
		OfficeFileShowActivity1 a = Robolectric.buildActivity(OfficeFileShowActivity1.class, intent).setup().get();
		// Looper time, not wall time, drives the switch, so the test does not sleep.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("office_file_index", 0));
		assertEquals("a.doc;b.ppt", next.getStringExtra("office_file_names"));
	}
}
