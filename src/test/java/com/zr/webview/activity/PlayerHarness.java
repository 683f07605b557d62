package com.zr.webview.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the platform server on port 15525 of a loopback address of its own (one JSON message
 * per line), and MainActivity started against it (serviceIp) as EmptyActivity starts it.
 */
public class PlayerHarness implements AutoCloseable {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    /** The server's loopback address, one of its own for each harness, as serviceIp names it. */
    public final String host;
    private final ServerSocket server;
    private volatile Socket player;
    public ActivityController<MainActivity> controller;

    public PlayerHarness() throws Exception {
        host = "127.0." + (1 + new java.util.Random().nextInt(250)) + "." + (2 + new java.util.Random().nextInt(250));
        server = new ServerSocket(15525, 5, InetAddress.getByName(host));
        Thread accept = new Thread(() -> {
            try {
                while (!server.isClosed()) {
                    Socket s = server.accept();
                    player = s;
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    new Thread(() -> {
                        try {
                            for (String line; (line = in.readLine()) != null; ) received.add(line);
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (Exception ignored) {
            }
        });
        accept.setDaemon(true);
        accept.start();
        // The DAOs are singletons that outlive the test whose database they opened.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.zr.webview.sql.dao.AppFileDao.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.zr.webview.sql.dao.SyncAppFileDao.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.zr.webview.sql.helper.AppFileHelper.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("serviceIp", host).putString("ftpserveraddr", host)
                .putBoolean("playerInitState", true).commit();
        // The music icon spins without end; frames must wait for the clock or the looper never idles.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowStatFs.registerStats("/", 2097152, 1048576, 1048576); // 8 GB of storage, 4 GB free
    }

    /** Plain HTTP back to the closed local port that pom.xml gives every test JVM (no outside host). */
    public static void closedProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    /** Opens the launcher, EmptyActivity, which starts MainActivity; returns MainActivity. */
    public MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EmptyActivity launcher = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        Intent main = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        return controller.get();
    }

    /** Sends one command line to the player. */
    public void send(String json) throws Exception {
        OutputStream out = player.getOutputStream();
        out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Runs the main looper in step with real time until a sent message matches, or null after ms. */
    public String await(Predicate<String> match, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            String line;
            while ((line = received.poll()) != null) {
                if (match.test(line)) return line;
            }
            idle(50);
        }
        return null;
    }

    /** Runs the main looper in step with real time for ms, or until done holds. */
    public void run(long ms, java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) idle(50);
    }

    public boolean connected() {
        return player != null;
    }

    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    @Override
    public void close() throws Exception {
        // The app's EventBus outlives the test; a player left subscribed would take the next test's messages.
        if (controller != null) {
            de.greenrobot.event.EventBus.getDefault().unregister(controller.get());
            controller.pause().stop().destroy(); // ends its executors and timers
        }
        server.close();
        if (player != null) player.close();
    }
}
