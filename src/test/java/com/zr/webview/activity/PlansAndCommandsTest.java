/*
 * Starts MainActivity through PlayerHarness, registers the test object on the default EventBus to
 * collect PlanActivityEvent posts, and sends controlplan, alertplan, playlist and servercmd lines.
 * Results are read from acknowledgements and heartbeats, the setting preferences, SpUtils, the
 * audio service, started activities and the shell log named by SHELL_STUB_LOG. In that log, only
 * the text appended after a recorded length is examined. The FTP test also runs a python FTP
 * server and points CommUtils.ftpPort at it.
 */
package com.zr.webview.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;

import com.zr.webview.model.eventbus.PlanActivityEvent;
import com.zr.webview.service.RebootService;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Plans (controlplan, alertplan, playlist) and servercmd through MainActivity as EmptyActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlansAndCommandsTest {
    /**
     * Events may be posted from a thread other than the test's, so the list allows concurrent adds
     * and reads.
     */
    private final List<PlanActivityEvent> fired = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerHarness h;
    private MainActivity main;

    /**
     * This EventBus finds subscriber methods by the name onEvent and their parameter type.
     */
    public void onEvent(PlanActivityEvent e) {
        fired.add(e);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    private static String shell() {
        try {
            // A missing or unreadable log counts as empty, so length offsets start at 0.
            return new String(Files.readAllBytes(new File(System.getenv("SHELL_STUB_LOG")).toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private void start() throws Exception {
        h = new PlayerHarness(); // FTP on the server's own loopback address until command 20 moves it
        main = h.start();
        EventBus.getDefault().register(this);
        assertNotNull(h.await(l -> l.contains("\"register\""), 20000));
    }

    private void cmd(int cmd, String value) throws Exception {
        h.send("{\"type\":\"servercmd\",\"cmd\":" + cmd + ",\"value\":\"" + value + "\"}");
        // servercmd acks always carry id "0".
        ack("servercmd", "0");
        // A 300 ms pump with a never-true condition gives the command's effects time to land
        // before the caller checks them.
        h.run(300, () -> false);
    }

    private void ack(String cmd, String id) throws Exception {
        assertNotNull(cmd + " not acknowledged", h.await(l -> l.contains("\"cmd\":\"" + cmd + "\",\"id\":\"" + id + "\""), 10000));
    }

    private void plan(String op, int id, int cmd, String cron, String time) throws Exception {
        // The id is sent as a number while its ack carries it as a string, and value and startdate
        // are left empty.
        h.send("{\"type\":\"controlplan\",\"op\":\"" + op + "\",\"id\":" + id + ",\"cmd\":" + cmd + ",\"value\":\"\",\"plancron\":\""
                + cron + "\",\"startdate\":\"\",\"starttime\":\"" + time + "\"}");
        ack("controlplan", "" + id);
        h.run(300, () -> false);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // main is unregistered only if it is still on the shared default bus, so its subscription
        // does not carry into the next test.
        if (main != null && EventBus.getDefault().isRegistered(main)) EventBus.getDefault().unregister(main);
        if (h != null) h.close();
    }

    @Test
    public void controlPlansPowerOffOnTheirCronAndPowerOnReboots() throws Exception {
        start();
        // Plan 7 powers off (cmd 1) on a cron that fires every second. Plan 8 powers on (cmd 2)
        // and plan 9 powers off, both on a 2099 date.
        plan("add", 7, 1, "* * * * * ?", "00:00:00");
        plan("add", 8, 2, "0 0 0 1 1 ? 2099", "06:30:00");
        plan("add", 9, 1, "0 0 0 1 1 ? 2099", "22:00:00");
        // The first power-off plan in list order counts, not the earliest.
        assertEquals(";7;8;9", prefs().getString("control_plan_id_buffer", ""));
        assertEquals("00:00:00", prefs().getString("autopoweroffstarttime_pj", ""));
        assertEquals("06:30:00", prefs().getString("autopoweronstarttime_pj", ""));
        int before = shell().length();
        // Only shell output written after before is searched, so earlier entries in the log do not
        // count.
        h.run(6000, () -> shell().substring(before).contains("su< echo mem > /sys/power/state"));
        assertEquals("planPowerCMD", prefs().getString("poweroffcmd_type_yj", ""));
        assertFalse(prefs().getBoolean("powerstatus_yj", true));
        // A start already past today moves to tomorrow; the plan ends ten days after its start.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Midnight today plus 86,400,000 ms (24 h) is tomorrow 00:00, because the 00:00:00 start
        // has already passed; 864,000,000 ms is the ten days to the end.
        long start = c.getTimeInMillis() + 86400000L;
        PlanActivityEvent e = fired.get(0);
        // urlType carries the plan's cmd and urlId carries its id.
        assertEquals("1", e.getUrlType());
        assertEquals("7", e.getUrlId());
        assertEquals(String.valueOf(start), e.getStartTime());
        assertEquals(String.valueOf(start + 864000000L), e.getEndTIme());
        // Powered off, only power-on (2), 20 and 21 pass.
        int gjno = prefs().getInt("playerGJNO_yj", -1);
        cmd(5, "77");
        // 5 would change the number, so an unchanged value shows the command was dropped.
        assertEquals(gjno, prefs().getInt("playerGJNO_yj", -1));
        plan("del", 7, 1, "", "");
        // Deleting 7 leaves "8;9" with no leading separator, and the power-off time falls back to
        // plan 9.
        assertEquals("8;9", prefs().getString("control_plan_id_buffer", ""));
        assertEquals("22:00:00", prefs().getString("autopoweroffstarttime_pj", ""));
        // The first 1.5 s lets already queued events arrive; any event in the second 1.5 s would
        // come from the every-second cron of the deleted plan.
        h.run(1500, () -> false);
        fired.clear();
        h.run(1500, () -> false);
        assertTrue("deleted plan still runs", fired.isEmpty());
        int off = shell().length();
        cmd(2, "");
        assertEquals("netPowerCMD", prefs().getString("poweroncmd_type_yj", ""));
        assertTrue(prefs().getBoolean("powerstatus_yj", false));
        // Power-on is confirmed through the reboot line in the shell log.
        assertTrue(shell().substring(off).contains("su -c reboot"));
    }

    @Test
    public void serverCommandsSetTheDeviceAndExit() throws Exception {
        start();
        // alertplan is acknowledged with alert_id, and playlist with id.
        h.send("{\"type\":\"alertplan\",\"alert_id\":3}");
        ack("alertplan", "3");
        h.send("{\"type\":\"playlist\",\"id\":4}");
        ack("playlist", "4");

        cmd(5, "42");
        cmd(6, "Lobby");
        // Cleared before 3, so the heartbeat found next comes after the name and number are set.
        h.received.clear();
        cmd(3, "60");
        String heart = h.await(l -> l.contains("\"heartbeat\""), 5000);
        assertTrue(heart, heart.contains("\"name\":\"Lobby\"") && heart.contains("\"gjno\":42") && heart.contains("\"volume\":60"));
        assertEquals("Lobby", prefs().getString("playerName_yj", ""));
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Integer division of max × 60 / 100: a maximum of 15 gives 9.
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 21 is sent directly and judged by its heartbeat, so no servercmd ack is awaited.
        h.send("{\"type\":\"servercmd\",\"cmd\":21,\"value\":\"1\"}");
        assertNotNull("21 sends a heartbeat", h.await(l -> l.contains("\"heartbeat\""), 5000));

        File page = new File(CommUtils.saveHtmlPath + "/Public/a/index.html");
        page.getParentFile().mkdirs();
        // The page is three bytes long, so the reply to 31 must list its absolute path with a
        // filesize of 3.
        Files.write(page.toPath(), "<p>".getBytes());
        h.send("{\"type\":\"servercmd\",\"cmd\":31,\"value\":\"\"}");
        String list = h.await(l -> l.contains("\"filelist2\""), 5000);
        assertTrue(list, list.contains(page.getAbsolutePath()) && list.contains("\"filesize\":3"));

        cmd(23, "1");
        assertTrue(SpUtils.getBoolean("isHasScanQrCode", false));
        int before = shell().length();
        cmd(9, "");
        assertTrue(shell().substring(before).contains("su -c reboot"));

        // The value is padded with spaces and must be stored trimmed, and 22 also makes the player
        // register again.
        cmd(22, " 127.0.0.1 ");
        assertEquals("127.0.0.1", prefs().getString("serviceIp", ""));
        assertNotNull("22 registers again", h.await(l -> l.contains("\"register\""), 5000));

        cmd(7, "");
        // 7 marks the exit as normal and records a shutdown time.
        assertTrue(prefs().getBoolean("isNormalExit", false));
        assertTrue(SpUtils.getLong("shutdown_millis", 0) > 0);
    }

    @Test
    public void ftpSettingsRunTheUpdateCheckOnceInTenSeconds() throws Exception {
        File root = Files.createTempDirectory("ftp").toFile();
        Process ftpd = new ProcessBuilder("/usr/bin/python3", System.getProperty("stubs.dir") + "/ftp/ftpd.py", "0", root.getPath()).start();
        try {
            // The FTP server is started on port 0, and its first output line, trimmed, is the port
            // it took.
            CommUtils.ftpPort = Integer.parseInt(new BufferedReader(new InputStreamReader(ftpd.getInputStream())).readLine().trim());
            Files.write(new File(root, "update/99viewupdate.apk_rightnow.txt").toPath(), "view_2.5.0.0".getBytes());
            Files.write(new File(root, "update/99viewupdate.apk").toPath(), new byte[4096]);
            start();
            new File(CommUtils.saveRootPath, "QRCodeString.jpg").createNewFile();
            // StatFs for saveRootPath is given 100000 total, free and available blocks.
            ShadowStatFs.registerStats(CommUtils.saveRootPath, 100000, 100000, 100000);
            // The update check writes the server's version text to this file.
            File tag = new File(CommUtils.appworkpath + "99viewupdateversion.txt");
            // Three fields are needed; each 20 holds off the next one for ten seconds.
            cmd(20, "127.0.0.1;99view;");
            // The incomplete value leaves the FTP address at the harness host.
            assertEquals(h.host, prefs().getString("ftpserveraddr", ""));
            // Ten seconds of main looper time pass, so the hold-off started by the first 20 is
            // over.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            cmd(20, "127.0.0.1;99view;99view");
            h.run(10000, () -> tag.exists() && tag.length() > 0);
            assertEquals("127.0.0.1", prefs().getString("ftpserveraddr", ""));
            assertEquals("view_2.5.0.0", new String(Files.readAllBytes(tag.toPath())));
            // The server's version is higher: the update download begins.
            h.run(3000, () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && "内测版下载中...".equals("" + shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
            assertEquals("内测版下载中...", "" + shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
            // This 20 comes within ten seconds of the last complete one, so its new address is not
            // stored.
            cmd(20, "127.0.0.9;99view;99view");
            assertEquals("127.0.0.1", prefs().getString("ftpserveraddr", ""));
        } finally {
            ftpd.destroy();
            // ftpPort is static, so it is set back to 21 for later tests even when this test
            // fails.
            CommUtils.ftpPort = 21;
        }
    }

    @Test
    public void videoAngleIsStoredAndTheAppRestarts() throws Exception {
        start();
        Robolectric.buildService(RebootService.class).create();
        cmd(51, "90");
        assertEquals(90, SpUtils.getInt("videoPlayAngle", 0));
        Intent next = null;
        // Up to 150 rounds of 50 ms (7.5 s) are polled, and started activities other than
        // EmptyActivity are passed over.
        for (int i = 0; i < 150 && next == null; i++) {
            h.run(50, () -> false);
            Intent n = shadowOf(app).getNextStartedActivity();
            if (n != null && n.getComponent().getClassName().equals(EmptyActivity.class.getName())) next = n;
        }
        assertNotNull("no restart", next);
    }
}
