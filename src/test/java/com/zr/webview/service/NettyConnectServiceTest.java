/*
 * Runs NettyConnectService against a ServerSocket on the loopback port and drives it through its
 * AIDL binder as an activity would. Lines the activity sends are read from the accepted socket,
 * and lines the server writes come back through the registered listener into toActivity. Closing
 * both sockets and binding a new server on the same port then checks that the service reconnects
 * and sends its heartbeat again.
 */
package com.zr.webview.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import aidl.IMyAidlInterface;
import aidl.IMyAidlListener;

import android.content.Intent;
import android.os.Looper;

import com.zr.webview.CrashApplication;
import com.zr.webview.util.CommUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** NettyConnectService and its AIDL relay against an in-test platform server on 127.0.0.1:15525. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashApplication.class)
public class NettyConnectServiceTest {
    /**
     * Each listener callback lands here as "isPassData:message", so status callbacks and relayed
     * server data appear in a single ordered queue.
     */
    final BlockingQueue<String> toActivity = new LinkedBlockingQueue<>();

    /**
     * SO_REUSEADDR is set before bind so that the port can be bound again right after the previous
     * server socket closes.
     */
    static ServerSocket server() throws Exception {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 15525));
        return s;
    }

    /**
     * Skips lines until one equals line and returns it, or returns null if the stream ends first;
     * the caller's socket timeout bounds each read.
     */
    static String expect(BufferedReader in, String line) throws Exception {
        String got;
        while ((got = in.readLine()) != null && !got.equals(line)) { }
        return got;
    }

    @Test
    public void relaysEachWayAndReconnects() throws Exception {
        // Set before create() so the service finds the host from its first start.
        CommUtils.currentNettyServer = "127.0.0.1"; // what the serviceIp setting sets
        ServerSocket server = server();
        // accept() throws SocketTimeoutException after 10 s instead of blocking the test if the
        // service never connects.
        server.setSoTimeout(10000);
        ServiceController<NettyConnectService> service = Robolectric.buildService(NettyConnectService.class).create();
        IMyAidlInterface aidl = IMyAidlInterface.Stub.asInterface(service.get().onBind(new Intent()));
        aidl.registerListenerCallback(new IMyAidlListener.Stub() {
            public void serverSendToActivity(boolean isPassData, String message) {
                toActivity.add(isPassData + ":" + message);
            }
        });
        // poll() does not wait, so registering the listener must already have queued the "false:1"
        // callback.
        assertEquals("false:1", toActivity.poll());

        // The first line on the socket must be this register message sent with type 2.
        aidl.activitySendToServer(2, "{\"type\":\"register\"}");
        Socket player = server.accept();
        player.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(player.getInputStream(), "UTF-8"));
        assertEquals("{\"type\":\"register\"}", in.readLine());
        aidl.activitySendToServer(0, "{\"type\":\"heartbeat\",\"status\":1}");
        // expect() skips any other lines until the heartbeat sent with type 0 arrives.
        assertEquals("{\"type\":\"heartbeat\",\"status\":1}", expect(in, "{\"type\":\"heartbeat\",\"status\":1}"));

        OutputStream out = player.getOutputStream();
        // The trailing newline ends one frame, which must reach the listener unchanged with
        // isPassData true.
        out.write("{\"type\":\"servercmd\",\"cmd\":9,\"value\":\"1\"}\n".getBytes("UTF-8"));
        out.flush();
        assertEquals("true:{\"type\":\"servercmd\",\"cmd\":9,\"value\":\"1\"}", toActivity.poll(10, TimeUnit.SECONDS));

        player.close();
        server.close();
        server = server();
        // Each loop turn advances the main looper's clock by 13 s and then waits up to 1 s for a
        // connection, so 20 turns give the service 260 s of looper time.
        server.setSoTimeout(1000);
        player = null;
        for (int i = 0; i < 20 && player == null; i++) {
            // The reconnect only becomes due as the looper's clock advances, which is why real
            // waiting alone would not bring it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
            try {
                player = server.accept();
            } catch (SocketTimeoutException e) {
                // the reconnect is not due yet
            }
        }
        player.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(player.getInputStream(), "UTF-8"));
        // Nothing is sent on the new connection, so this heartbeat must come from the service on
        // its own.
        assertEquals("{\"type\":\"heartbeat\",\"status\":1}", expect(in, "{\"type\":\"heartbeat\",\"status\":1}"));
        player.close();
        server.close();
        service.destroy();
    }
}
