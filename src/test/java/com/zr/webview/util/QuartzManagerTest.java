/*
 * Schedules jobs through QuartzManager and collects the PlanActivityEvent each job posts on the
 * default greenrobot EventBus, with this test registered as subscriber through onEvent. Both tests
 * use a cron expression that fires every second and wait up to 5 s for the first event.
 * shutdownJobs runs before and after each test so that no job or scheduler carries over.
 */
package com.zr.webview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zr.webview.model.eventbus.PlanActivityEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuartzManagerTest {
    /**
     * A thread-safe queue because jobs post from Quartz worker threads, and greenrobot's default
     * onEvent mode runs the handler on the posting thread.
     */
    private final BlockingQueue<PlanActivityEvent> events = new LinkedBlockingQueue<>();

    public void onEvent(PlanActivityEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        QuartzManager.shutdownJobs();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        QuartzManager.shutdownJobs();
    }

    @Test
    public void cronRebootJobPostsItsCmdEverySecondUntilRemoved() throws Exception {
        Map<String, String> param = new HashMap<>();
        param.put("cmd", "reboot");
        // Quartz cron has seconds as the first field, so "* * * * * ?" fires every second.
        QuartzManager.addJob("reboot", "com.zr.webview.util.CronRebootJob", "* * * * * ?", param);
        PlanActivityEvent event = events.poll(5, TimeUnit.SECONDS);
        assertEquals(CommUtils.Socket_Flag_Reboot, event.getFlag());
        assertEquals("reboot", event.getUrl());
        QuartzManager.removeJob("reboot");
        // A firing already under way can still post after removeJob, so the test waits, drops what
        // is queued and then requires 1.5 s with no event.
        Thread.sleep(300);
        events.clear();
        assertNull(events.poll(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void controlPlanJobHandsCmdValueAndIdToMainActivity() throws Exception {
        // The map and class name of MainActivity.playerControlPlan.
        Map<String, String> param = new HashMap<>();
        param.put("value", "30");
        param.put("id", "7");
        param.put("cmd", "4");
        // The job key is the 32-character MD5 of "@id@cmd"; the value, cmd and id in param must
        // come back as the event's url, urlType and urlId.
        QuartzManager.addJob(CommUtils.get32MD5("@7@4"), "com.zr.webview.util.ControlCronJob", "* * * * * ?", param);
        PlanActivityEvent event = events.poll(5, TimeUnit.SECONDS);
        assertEquals(CommUtils.Socket_Flag_NewControl, event.getFlag());
        assertEquals("30", event.getUrl());
        assertEquals("4", event.getUrlType());
        assertEquals("7", event.getUrlId());
    }
}
