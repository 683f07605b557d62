/*
 * Drives StreamPlayActivity through Robolectric's media player shadow. open() registers a 5000 ms
 * stream with a 100 ms preparation delay for the URL, starts the activity with that URL as the
 * stream_url extra, and keeps the shadow of the player it plays on. One test checks that a
 * finished stream shows a loading dialog and then plays again; the other checks that an error
 * brings a toast and no replay.
 */
package com.zr.webview.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayActivityTest {
    private static final String URL = "http://127.0.0.1:8089/live.ts";
    /**
     * A new test instance is made per test, so the error scheduled in one test never reaches the
     * other.
     */
    private final ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 100);
    private ShadowMediaPlayer stream;

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void open() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        // The screen's own player is the last one made in onCreate.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> stream = shadow);
        Robolectric.buildActivity(StreamPlayActivity.class, new Intent().putExtra("stream_url", URL)).setup();
        // 100 ms covers the preparation delay, so the player has been prepared and started.
        idle(100);
    }

    @Test
    public void playsStreamAndStartsItAgainOnCompletion() {
        open();
        assertEquals(STARTED, stream.getState());
        // 5000 ms reaches the end of the stream's duration.
        idle(5000);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idle(100);
        assertFalse(loading.isShowing());
        assertEquals(STARTED, stream.getState());
    }

    @Test
    public void streamErrorIsShownAndNotReplayed() {
        info.scheduleErrorAtOffset(1000, 1, -1004);
        open();
        idle(1000);
        assertEquals("视频流ERROR", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
