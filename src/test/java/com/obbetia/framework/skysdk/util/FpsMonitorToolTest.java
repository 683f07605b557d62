/*
 * Checks that FpsMonitorTool, installed on the application with a callback, measures the frame
 * rate while an activity is resumed. On pause it should report that activity's class name with its
 * average rate.
 */
package com.obbetia.framework.skysdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FpsMonitorToolTest {
    @Test
    public void countsFramesOfTheResumedActivityAndReportsTheAverageOnPause() {
        // One frame every 10 ms of the paused clock: 100 fps.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));
        List<String> names = new ArrayList<>();
        List<Float> averages = new ArrayList<>();
        FpsMonitorTool fps = FpsMonitorTool.getInstance();
        fps.install(RuntimeEnvironment.getApplication(), (a, avg) -> { names.add(a); averages.add(avg); });
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create().start().resume();
        // 1000 steps of 10 ms make ten seconds of looper time and so about 1000 frames; 1000
        // frames over 10 s give the expected 100, within 3 either way.
        for (int ms = 0; ms < 10000; ms += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(100f, fps.getFps(), 3f);
        c.pause();
        // One pause gives exactly one callback, naming the plain Activity class.
        assertEquals(Arrays.asList("android.app.Activity"), names);
        assertEquals(100f, averages.get(0), 3f);
    }
}
