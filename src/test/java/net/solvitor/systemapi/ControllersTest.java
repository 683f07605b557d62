/*
 * Builds each systemapi controller from its matching service and the application context, then
 * writes values and reads them back. It covers system properties, the watchdog timeout and status,
 * a GPIO pin and the regular boot time. It also checks that an RTC power-off broadcast becomes a
 * started shutdown-request activity.
 */
package net.solvitor.systemapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.softwinner.GpioService;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllersTest {
    private Application ctx;

    @Before
    public void setUp() throws Exception {
        Class.forName(SystemApi.class.getName()); // loads systemapi_jni, the board's stand-in
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void systemPropertySetAndReadBack() {
        MiscController misc = new MiscController(new MiscControllerService(ctx), ctx);
        misc.setSystemProperty("persist.sys.test", "42");
        // The flag is read back as "1" under PROPERTY_INSTALL_BOOSTLAUNCHER, so it is kept as a
        // system property.
        misc.setLauncheAppAfterInstall(true);
        assertEquals("42", misc.getSystemProperty("persist.sys.test"));
        assertEquals("1", misc.getSystemProperty(MiscController.PROPERTY_INSTALL_BOOSTLAUNCHER));
        // For a key that was never set, the two-argument form returns the default given.
        assertEquals("none", misc.getSystemProperty("persist.sys.unset", "none"));
    }

    @Test
    public void watchdogTimeoutSetAndRead() {
        WatchDogController wdt = new WatchDogController(new WatchDogControllerService(ctx), ctx);
        wdt.setTimeout(30);
        // After run() the status must be true, and the 30 set earlier must still read back.
        wdt.run();
        assertEquals(30, wdt.getTimeout());
        assertTrue(wdt.getStatus());
    }

    @Test
    public void gpioValueWrittenAndRead() {
        GpioController gpio = new GpioController(new GpioService(), ctx);
        // writeGpio returns 0, and reading port B, pin 3 then gives the 1 that was written.
        assertEquals(0, gpio.writeGpio('B', 3, 1));
        assertEquals(1, gpio.readGpio('B', 3));
    }

    @Test
    public void regularBootSetReadAndCancelled() {
        DeviceController dev = new DeviceController(new DeviceControllerService(ctx), ctx);
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 7);
        at.set(Calendar.MINUTE, 30);
        // Only hour and minute are compared on read-back, so seconds and date are not part of the
        // check.
        dev.setRegularBootTime(at);
        Calendar boot = dev.getRegularBootTime();
        assertEquals(7, boot.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, boot.get(Calendar.MINUTE));
        dev.cancelRegularBoot();
        // After cancelling, the boot time comes back as a Calendar at 0 ms rather than null.
        assertEquals(0, dev.getRegularBootTime().getTimeInMillis());
    }

    @Test
    public void rtcPoweroffRequestsShutdown() {
        // No controller is built here; idling the main looper delivers the broadcast, and the
        // activity started next must carry the shutdown-request action.
        ctx.sendBroadcast(new Intent(DeviceController.ACTION_RTC_POWEROFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN",
                shadowOf(ctx).getNextStartedActivity().getAction());
    }
}
