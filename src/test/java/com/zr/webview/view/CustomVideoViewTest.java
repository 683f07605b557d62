/*
 * Checks how CustomVideoView sizes and hides its CustomSurfaceView child. For a portrait 1080×1920
 * video the child gets the width 1080, while a landscape 1920×1080 one is left at MATCH_PARENT. An
 * error hides the whole view, and a task on the main looper shows it again within 3 s.
 */
package com.zr.webview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomVideoViewTest {
	@Test
	public void aPortraitVideoKeepsItsWidthOnTheSurface() {
		CustomVideoView view = new CustomVideoView(RuntimeEnvironment.getApplication());
		assertTrue(view.getChildAt(0) instanceof CustomSurfaceView);
		// player() returns a MediaPlayer whose size getters give the numbers passed in, so no
		// media has to be loaded.
		view.onVideoSizeChanged(player(1080, 1920), 1080, 1920);
		assertEquals(1080, view.getChildAt(0).getLayoutParams().width);
		view.onVideoSizeChanged(player(1920, 1080), 1920, 1080);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getChildAt(0).getLayoutParams().width);
	}

	@Test
	public void anErrorHidesTheViewUntilTheRestart() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		CustomVideoView view = new CustomVideoView(screen);
		screen.setContentView(view); // a view posts its runnables once attached
		// Returning true follows the MediaPlayer rule that a handled error does not go on to
		// completion.
		assertTrue(view.onError(new MediaPlayer(), 100, 0));
		assertEquals(View.GONE, view.getVisibility());
		// Advancing the main looper by 3000 ms runs what onError posted, which must make the view
		// visible again.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	private static MediaPlayer player(final int w, final int h) {
		return new MediaPlayer() {
			@Override
			public int getVideoWidth() {
				return w;
			}

			@Override
			public int getVideoHeight() {
				return h;
			}
		};
	}
}
