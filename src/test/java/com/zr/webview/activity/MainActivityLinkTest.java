package com.zr.webview.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLinkTest {

    @Test
    public void playerConnectsRegistersAndSendsHeartbeats() throws Exception {
        try (PlayerHarness h = new PlayerHarness()) {
            h.start();
            String register = h.await(line -> line.contains("\"type\":\"register\""), 20000);
            assertNotNull("no registration", register);
            assertTrue(register.contains("\"devicesn\""));
            assertNotNull("no heartbeat", h.await(line -> !line.contains("\"register\""), 90000)); // the first comes 50 s after the start
        }
    }
}
