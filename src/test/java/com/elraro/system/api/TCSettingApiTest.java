/*
 * Checks that TCSettingApi starts an activity to enter soundbar mode and sends a broadcast to
 * leave it, both on the application stored in SkyContext.context.
 */
package com.elraro.system.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obbetia.framework.skysdk.ipc.SkyContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCSettingApiTest {
    @Test
    public void soundbarModeEnteredByActivityAndLeftByBroadcastOnTheSharedContext() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the calls so the started activity and the broadcast reach this application,
        // whose shadow records them.
        SkyContext.context = app;
        TCSettingApi api = new TCSettingApi();
        api.enterSoundbarMode();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.obbetia.broadcast.standardsoundbar.enter", started.getAction());
        assertEquals("third", started.getStringExtra("from"));
        // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        api.exitSoundbarMode();
        assertEquals(TCSettingApi.SKY_BCT_SOUNDBAR_MODE_EXIT, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
