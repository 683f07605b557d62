/*
 * Sends media-mounted and reboot broadcasts under Robolectric and checks what the app's receivers
 * do in response. The outcomes are read from started activities, a shell stub's log file, shared
 * preferences and the MainPageDealEvents collected from the default EventBus. setUp registers the
 * test for those events and tearDown unregisters it, so each test sees only its own events. The
 * volume helper builds a fake USB tree in a temporary directory. Each mount test points its
 * intent's URI at that tree.
 */
package com.zr.webview.screens;

import android.app.*;
import android.content.*;
import android.net.Uri;
import com.zr.webview.activity.EmptyActivity;
import com.zr.webview.host.HostRunner;
import com.zr.webview.model.eventbus.MainPageDealEvent;
import com.zr.webview.service.RebootService;
import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppReceiversTest {
    /**
     * Entries are "code:obj", and tests compare the whole list as one string, so both the order
     * and the count of events matter.
     */
    public final List<Object> events = new ArrayList<Object>();
    private Application app;

    public void onEvent(MainPageDealEvent event) {
        events.add(event.getCode() + ":" + event.getObj());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates temp/usbNNN/udisk0/<name> with the given content and returns the temp folder, so the
     * mount URI is one level above udisk0.
     */
    private static File volume(String name, String content) throws Exception {
        File disk = new File(Files.createTempDirectory("usb").toFile(), "udisk0");
        disk.mkdirs();
        try (FileWriter out = new FileWriter(new File(disk, name))) {
            out.write(content);
        }
        return disk.getParentFile();
    }

    @Test
    public void mountedVolumeWithAnUpdateIsInstalledThroughTheShell() throws Exception {
        // The marker file contains "apk"; the empty #update#99view.apk beside it is the package
        // the install intent must point to.
        File usb = volume("99view_apk_update", "apk");
        new File(usb, "udisk0/#update#99view.apk").createNewFile();
        HostRunner.broadcast(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
        // Runs the work the receiver posted to the main looper before the started activity is
        // checked.
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("#update#99view.apk"));
        // SHELL_STUB_LOG names the file where the shell stub records commands; the expected
        // install command names the marker file's path under udisk0.
        String shell = new String(Files.readAllBytes(new File(System.getenv("SHELL_STUB_LOG")).toPath()));
        assertTrue(shell.contains("su< pm install -r " + usb.getPath() + "/udisk0/99view_apk_update"));
    }

    @Test
    public void mountedVolumeWithANewServerAddressIsImportedOnConfirm() throws Exception {
        File usb = volume("new_server_url", "127.0.0.2");
        HostRunner.broadcast(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        // A second idle delivers what the confirm click posted.
        ShadowLooper.idleMainLooper();
        // Exactly two events in this order: code 5 with the volume path, then code 12 with the
        // address read from the file.
        assertEquals("[5:" + usb.getPath() + ", 12:127.0.0.2]", events.toString());
        // The confirmed address is also saved as serviceIp in the "setting" preferences.
        assertEquals("127.0.0.2", app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("serviceIp", ""));
    }

    @Test
    public void rebootBroadcastRestartsTheAppAfterThreeSeconds() {
        // The service is created first, and the reboot broadcast is sent afterwards.
        Robolectric.buildService(RebootService.class).create();
        app.sendBroadcast(new Intent("com.zr.webview.rebootReceiver"));
        ShadowLooper.idleMainLooper();
        // Nothing starts right after the broadcast; the restart is deferred.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Advancing the main looper clock by 3 seconds runs the delayed restart, which starts
        // EmptyActivity.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(EmptyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
