/*
 * Starts the player through PlayerHarness and reads the lines it sends. One test waits for a
 * register message carrying devicesn and then for any later line. The other destroys the activity
 * controller and checks that its heartbeat Timer was cancelled.
 */
package com.zr.webview.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLinkTest {

    @Test
    public void playerConnectsRegistersAndSendsHeartbeats() throws Exception {
        try (PlayerHarness h = new PlayerHarness()) {
            h.start();
            String register = h.await(line -> line.contains("\"type\":\"register\""), 20000);
            assertNotNull("no registration", register);
            assertTrue(register.contains("\"devicesn\""));
            // Any line without "register" ends this wait, and the wait allows 90 s.
            assertNotNull("no heartbeat", h.await(line -> !line.contains("\"register\""), 90000)); // the first comes 50 s after the start
        }
    }

    @Test
    public void aClosedPlayerStopsItsHeartbeatTimer() throws Exception {
        try (PlayerHarness h = new PlayerHarness()) {
            h.start();
            // The Timer is taken by reflection before the controller is torn down, because the
            // reference is dropped afterwards.
            java.util.Timer heart = org.robolectric.util.ReflectionHelpers.getField(h.controller.get(), "timerHeart");
            h.controller.pause().stop().destroy();
            h.controller = null;
            try {
                // java.util.Timer throws IllegalStateException from schedule once it is cancelled,
                // so reaching fail means the timer is still live.
                heart.schedule(new java.util.TimerTask() {
                    public void run() {
                    }
                }, 1);
                fail("the heartbeat timer outlives the screen");
            } catch (IllegalStateException cancelled) {
            }
        }
    }
}
