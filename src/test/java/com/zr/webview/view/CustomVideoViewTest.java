package com.zr.webview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomVideoViewTest {
	@Test
	public void aPortraitVideoKeepsItsWidthOnTheSurface() {
		CustomVideoView view = new CustomVideoView(RuntimeEnvironment.getApplication());
		assertTrue(view.getChildAt(0) instanceof CustomSurfaceView);
		view.onVideoSizeChanged(player(1080, 1920), 1080, 1920);
		assertEquals(1080, view.getChildAt(0).getLayoutParams().width);
		view.onVideoSizeChanged(player(1920, 1080), 1920, 1080);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getChildAt(0).getLayoutParams().width);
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
