/*
 * Exercises MainActivity through PlayerHarness against local HTTP servers and Python server
 * scripts. http() and stub() start these servers and record them in closing, and stop() shuts all
 * of them down after each test. http() also stores each request in posts, which the tests poll and
 * inspect. freshDatabases runs first in every test, and stop() restores lan.ip and calls
 * PlayerHarness.closedProxy().
 */
package com.zr.webview.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.zr.webview.host.HostRunner;
import com.zr.webview.lan.remote.communication.host.Command;
import com.zr.webview.lan.remote.communication.host.CommandSender;
import com.zr.webview.lan.remote.communication.slave.CommandReceiver;
import com.zr.webview.lan.remote.search.DeviceSearchResponser;
import com.zr.webview.model.LanSyncModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.sql.dao.SyncAppFileDao;
import com.zr.webview.sql.helper.AppFileHelper;
import com.zr.webview.util.CommUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's effects, LAN sync, log uploads and USB import, each from a command or event as the player gets it. */
@RunWith(RobolectricTestRunner.class)
public class EffectsLanLogsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A copy-on-write list, because server handler threads add to it while the test thread reads
     * it.
     */
    private final List<String> posts = new CopyOnWriteArrayList<>();
    /**
     * Holds both HttpServer and Process objects; stop() tells them apart by type.
     */
    private final List<Object> closing = new ArrayList<>();

    /** The database singletons of an earlier test hold a closed database: each test opens its own. */
    @Before
    public void freshDatabases() throws Exception {
        // Sets the static field named "instance" to null in each class. getDeclaredField throws if
        // a class has no field by that name.
        for (Class<?> c : new Class<?>[]{AppFileDao.class, SyncAppFileDao.class, AppFileHelper.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void stop() {
        System.setProperty("lan.ip", "127.0.0.1");
        PlayerHarness.closedProxy();
        for (Object o : closing) {
            if (o instanceof HttpServer) ((HttpServer) o).stop(0);
            else ((Process) o).destroy();
        }
    }

    /** An HTTP server on host:port that keeps each request as "path?decoded body" and answers body. */
    private int http(String host, int port, byte[] body) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 5);
        s.createContext("/", x -> {
            // Reads at most 65536 bytes. Once the buffer is full, read is asked for zero bytes,
            // returns 0 and the loop ends.
            byte[] in = new byte[65536];
            int n = 0;
            for (int r; (r = x.getRequestBody().read(in, n, in.length - n)) > 0; ) n += r;
            // A request whose URI ends in a=dpld_device is kept as "...a=dpld_device?<decoded
            // body>", which is the form the LAN test matches.
            posts.add(x.getRequestURI() + "?" + URLDecoder.decode(new String(in, 0, n, "UTF-8"), "UTF-8"));
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        s.start();
        closing.add(s);
        // Returns the port actually bound, which is the one the system picked when port was 0.
        return s.getAddress().getPort();
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 RGB PNG made with ImageIO, so no Android bitmap is needed.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Starts a script under stubs.dir with port 0 and a root folder, and returns the script's
     * first stdout line, the port as text. The process is added to closing before that line is
     * read.
     */
    private String stub(String python, String script, File root) throws Exception {
        Process p = new ProcessBuilder(python, System.getProperty("stubs.dir") + script, "0", root.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        closing.add(p);
        return new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
    }

    private static int particleViews(MainActivity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // Counts direct children of the content frame whose class comes from the leonids
            // particle library.
            if (content.getChildAt(i).getClass().getName().startsWith("com.plattysoft.leonids")) n++;
        }
        return n;
    }

    private static boolean exists(File dir, String part) {
        File[] fs = dir.listFiles();
        // Searches the tree recursively and matches any file or folder whose name contains part. A
        // null listing counts as no match.
        if (fs != null) for (File f : fs) if (f.getName().contains(part) || f.isDirectory() && exists(f, part)) return true;
        return false;
    }

    @Test
    public void builtInAndCustomEffectsAreDrawn() throws Exception {
        int port = http("127.0.0.1", 0, png());
        try (PlayerHarness h = new PlayerHarness()) {
            MainActivity a = h.start();
            h.await(l -> l.contains("register"), 20000);
            // An effect given only a title is drawn with six particle views. The test polls for at
            // least 6 and then asserts exactly 6.
            h.send("{\"type\":\"add_effects\",\"media_id\":\"1\",\"title\":\"红包雨\"}");
            h.run(10000, () -> particleViews(a) >= 6);
            assertEquals(6, particleViews(a));
            // One custom particle spec adds a seventh view. Its icon is fetched from the local
            // server into rt/rarticle, and the spec is kept in rt/effects as <title>.txt.
            h.send("{\"type\":\"add_effects\",\"media_id\":\"2\",\"title\":\"星光\",\"list\":[{\"particle_icon\":\"http://127.0.0.1:" + port
                    + "/upload/star.png\",\"max_particles\":\"5\",\"time_to_live\":\"1000\",\"speed_min\":\"0.1\",\"speed_max\":\"0.2\",\"min_angle\":\"0\","
                    + "\"max_angle\":\"180\",\"rotation_speed\":\"10\",\"acceleration\":\"0\",\"acceleration_angle\":\"90\",\"emitter_x\":\"50\","
                    + "\"emitter_y\":\"0\",\"particles_per_second\":\"5\",\"emiting_time\":\"1000\"}]}");
            h.run(15000, () -> particleViews(a) >= 7);
            assertEquals(7, particleViews(a));
            assertTrue(new File(CommUtils.saveFileRootPath, "rt/rarticle/star.png").exists());
            assertTrue(new File(CommUtils.saveFileRootPath, "rt/effects/星光.txt").exists());
        }
    }

    @Test
    public void lanPlayersFindEachOtherAndSyncThroughMainActivity() throws Exception {
        System.setProperty("lan.ip", "127.0.0.6");
        DeviceSearchResponser.open("peerA");
        List<String> atPeer = new CopyOnWriteArrayList<>();
        // Records every command peerA receives and returns the same fixed reply each time.
        CommandReceiver.open(c -> {
            atPeer.add(c);
            return "okI am OK!\r";
        });
        System.setProperty("lan.ip", "127.0.0.7");
        DeviceSearchResponser.open("peerB"); // answers searches but takes no commands
        System.setProperty("lan.ip", "127.0.0.5");
        // Media id 7 exists both on disk and in the play list; it is the media the sync event
        // names.
        File img = new File(CommUtils.saveImgFilePath, "s.png");
        img.getParentFile().mkdirs();
        Files.write(img.toPath(), png());
        AppFileBean bean = new AppFileBean();
        bean.setMedia_id(7);
        bean.setMedia_type("image");
        bean.setMedia_url("http://127.0.0.1/upload/s.png");
        AppFileDao.getInstance(RuntimeEnvironment.getApplication()).insert(bean);
        try (PlayerHarness h = new PlayerHarness()) {
            // Port 80 on the harness host receives the player's posts, which answer "ok".
            http(h.host, 80, "ok".getBytes());
            h.start();
            h.await(l -> l.contains("register"), 20000);
            String sn = CommUtils.PlayerDeviceSn;
            // Waits 4 s unconditionally before asking for LAN devices.
            h.run(4000, () -> false);
            h.send("{\"type\":\"get_lan_devices\"}");
            h.run(10000, () -> !posts.isEmpty());
            // The first post must name a=dpld_device and carry the entries of both peers.
            assertTrue(posts.toString(), posts.get(0).contains("a=dpld_device?") && posts.get(0).contains("{\"gjno\":\"peerA\"}")
                    && posts.get(0).contains("{\"gjno\":\"peerB\"}"));

            h.send("{\"type\":\"add_sync_event\",\"sync_host_gjno\":\"" + sn + "\",\"sync_events\":[{\"sync_event_id\":\"9\","
                    + "\"sync_event_index\":\"0\",\"list1\":[{\"gjno\":\"" + sn + "\",\"media_id\":\"7\"}]}]}");
            boolean[] error = new boolean[1];
            // The |= keeps the error flag once any latest toast has started with "Error:", even if
            // a later toast replaces it. Polling ends when that flag is set and peerA has received
            // a command.
            h.run(15000, () -> (error[0] |= String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error:")) && !atPeer.isEmpty());
            assertTrue("no onError for the silent player", error[0]);
            LanSyncModel toPeer = new Gson().fromJson(atPeer.get(0), LanSyncModel.class);
            assertEquals(sn, toPeer.getHostGjno());

            String[] reply = new String[1];
            // Sends a sync command to the player's own address, as a host would. The callback
            // stores the reply, marking error and echo replies with a prefix.
            Command c = new Command(new Gson().toJson(new LanSyncModel(0, 0, "", sn)), new Command.Callback() {
                public void onRequest(String m) {}
                public void onSuccess(String m) { reply[0] = m; }
                public void onError(String m) { reply[0] = "error:" + m; }
                public void onEcho(String m) { reply[0] = "echo:" + m; }
            });
            c.setDestIp("127.0.0.5");
            CommandSender.addCommand(c);
            h.run(10000, () -> ShadowToast.showedToast("同步index：0"));
            // run only waits for a condition; the assertions that follow each run are what fail
            // the test.
            assertEquals("I am OK!", reply[0]);

            // sync_files must lead to a second post that names a=tongbu_files and this player's
            // gjno.
            h.send("{\"type\":\"sync_files\"}");
            h.run(10000, () -> posts.size() > 1);
            assertTrue(posts.toString(), posts.get(1).contains("a=tongbu_files?") && posts.get(1).contains("gjno=" + sn));
            h.send("{\"type\":\"del_sync_event\",\"sync_host_gjno\":\"" + sn + "\",\"sync_event_id\":\"9\"}");
            h.run(10000, () -> ShadowToast.showedToast("删除联动事件成功"));
            assertTrue(ShadowToast.showedToast("删除联动事件成功"));
        }
    }

    @Test
    public void playLogGoesToOssAndLogFilesToFtp() throws Exception {
        File oss = tmp.newFolder(), ftp = tmp.newFolder();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The printed port becomes http.proxyPort, so HTTP requests that honour the proxy
        // properties pass through the script, which stores uploads under oss.
        System.setProperty("http.proxyPort", stub("python3", "/oss/oss_server.py", oss));
        CommUtils.ftpPort = Integer.parseInt(stub("/usr/bin/python3", "/ftp/ftpd.py", ftp));
        // After upload the play log must be gone, its contents must sit in the media_log folder
        // under oss, and a mediaLogSync post must name the file.
        File play = new File(CommUtils.saveFileRootPath, "rt/play_log/2026-12-17sn.txt");
        play.getParentFile().mkdirs();
        Files.write(play.toPath(), "{\"gjno\":\"sn\"}".getBytes());
        // A rolled log file that the cycle alarm should send to the FTP server.
        File log = new File(CommUtils.saveLogPath, "player.log.1");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "rolled".getBytes());
        Application app = RuntimeEnvironment.getApplication();
        try (PlayerHarness h = new PlayerHarness()) {
            // The FTP server address is saved before start, and the syslog upload goes to this
            // address.
            app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("ftpserveraddr", "127.0.0.1").commit();
            http(h.host, 80, "ok".getBytes());
            h.start();
            File up = new File(oss, "99view/media_log/" + play.getName());
            h.run(30000, () -> !play.exists() && !posts.isEmpty());
            assertEquals("{\"gjno\":\"sn\"}", new String(Files.readAllBytes(up.toPath())));
            assertTrue(posts.toString(), posts.get(0).contains("a=mediaLogSync?fileName=" + play.getName()));

            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // Fires only the alarm whose intent action is the cycle action, by sending its
            // PendingIntent directly instead of waiting for its time.
            for (ShadowAlarmManager.ScheduledAlarm s : alarms.getScheduledAlarms()) {
                if ("android.alarm.99view.cycle".equals(shadowOf(s.operation).getSavedIntent().getAction())) s.operation.send();
            }
            // Once the rolled log is gone locally, it must exist somewhere under the FTP syslog
            // tree.
            h.run(15000, () -> !log.exists());
            assertTrue(exists(new File(ftp, "syslog"), "player.log.1"));
        }
    }

    @Test
    public void usbFolderIsPickedUpAndPlayed() throws Exception {
        File usb = tmp.newFolder("usb");
        // The mounted folder uses qmSmartScreen/video and qmSmartScreen/picture, and the video is
        // just four bytes.
        File video = new File(usb, "qmSmartScreen/video/u.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        File pic = new File(usb, "qmSmartScreen/picture/u.png");
        pic.getParentFile().mkdirs();
        Files.write(pic.toPath(), png());
        try (PlayerHarness h = new PlayerHarness()) {
            h.start();
            h.await(l -> l.contains("register"), 20000);
            Application app = RuntimeEnvironment.getApplication();
            // Delivers a MEDIA_MOUNTED broadcast whose data is the file URI of the usb folder.
            HostRunner.broadcast(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
            // The scan writes rt/upan/upanlist.txt listing u.mp4, adds the video path to
            // addrtInfoVideoUrl and saves the usb root under usbRootPath in "sp_utils".
            File list = new File(CommUtils.saveFileRootPath, "rt/upan/upanlist.txt");
            h.run(15000, list::exists);
            assertTrue(new String(Files.readAllBytes(list.toPath())).contains("\"filename\":\"u.mp4\""));
            assertTrue(CommUtils.addrtInfoVideoUrl.contains(video.getPath()));
            assertEquals(usb.getPath(), app.getSharedPreferences("sp_utils", Context.MODE_PRIVATE).getString("usbRootPath", ""));
        }
    }
}
