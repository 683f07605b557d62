/*
 * Plays clips registered with Robolectric's ShadowMediaPlayer through PLVideoView1 and checks what
 * the view reports. It looks at whole seconds of duration passed to the setName callback,
 * ScreenLogEvent posts on the default EventBus, visibility after an error, and which path playlist
 * steps choose. Advancing the main looper's clock drives preparation, playback and completion.
 */
package com.zr.webview.view;

import android.os.Looper;
import android.view.View;

import com.zr.webview.model.eventbus.ScreenLogEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PLVideoView1Test {
    private final List<ScreenLogEvent> events = new ArrayList<>();
    private final List<Long> seconds = new ArrayList<>();
    private PLVideoView1 view;
    /**
     * A 95 500 ms clip with a 100 ms preparation delay; it is a field so that
     * errorHidesViewAndReportsCode can schedule an error on it before play().
     */
    private ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(95500, 100);

    public void onEvent(ScreenLogEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        view = new PLVideoView1(RuntimeEnvironment.getApplication());
        view.setName(seconds::add);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** A local file that Robolectric's player knows with the given media info. */
    private static String clip(ShadowMediaPlayer.MediaInfo media) throws Exception {
        // A new temp file for each call gives each clip its own data source, so clips never share
        // media info.
        String path = File.createTempFile("clip", ".mp4").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), media);
        return path;
    }

    private void play() throws Exception {
        view.setVideoPath(clip(info));
        view.start();
        // 200 ms covers the 100 ms preparation delay, so the clip is prepared and started by the
        // time play() returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void playsLocalFileReportsSecondsAndCompletion() throws Exception {
        play();
        assertTrue(view.isPlaying());
        // 95 500 ms is reported as 95, so the seconds are truncated rather than rounded.
        assertEquals(Collections.singletonList(95L), seconds);
        // 96 000 ms more runs past the 95.5 s end, so completion fires; it must post exactly one
        // event, with null text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(96000));
        assertFalse(view.isPlaying());
        assertEquals(1, events.size());
        assertNull(events.get(0).getText());
    }

    @Test
    public void errorHidesViewAndReportsCode() throws Exception {
        // Error what=100, extra=0 at 1000 ms into playback, which the 1500 ms idle below reaches.
        info.scheduleErrorAtOffset(1000, 100, 0);
        play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("ERROR!!! videoView :errcode==100", events.get(0).getText());
        // A new MediaInfo without the scheduled error, so the next play() must make the view
        // visible again.
        info = new ShadowMediaPlayer.MediaInfo(95500, 100);
        play();
        assertEquals("the next video shows again", View.VISIBLE, view.getVisibility());
    }

    @Test
    public void listStepsPlayTheChosenVideoAndStayInAShrunkList() throws Exception {
        String oldest = clip(new ShadowMediaPlayer.MediaInfo(10000, 0));
        view.addToPlaylist(oldest, "0");
        view.addToPlaylist(clip(new ShadowMediaPlayer.MediaInfo(20000, 0)), "0");
        view.addToPlaylist(clip(new ShadowMediaPlayer.MediaInfo(30000, 0)), "0"); // newest first: 30 s, 20 s, 10 s
        view.playVideosFromIndex0(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view.customPlayPre();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Starting from -1 plays index 2, the 10 s clip, and the previous step then moves to index
        // 1, the 20 s clip.
        assertEquals(java.util.Arrays.asList(10L, 20L), seconds);

        view.playVideosFromIndex0(-1); // index 2
        view.setMaxVideoNum(1); // keeps the oldest only
        view.customPlayPre();
        view.setMaxVideoNum(3);
        view.playVideosFromIndex0(-1);
        view.setMaxVideoNum(1);
        // With index 2 current and the list cut to one entry, the scene variant of the previous
        // step must stay in range and land on the single clip that is kept.
        view.customPlayPre("scene");
        assertEquals(oldest, view.getCurrentVideoFilePath());
    }
}
