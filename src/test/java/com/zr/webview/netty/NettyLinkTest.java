/*
 * Runs a Netty client channel built with MyClientInitializer against a plain ServerSocket on
 * loopback, and checks sent frames, incoming line framing, the disconnect event and the
 * send-failure event. Handlers report through the default EventBus, which this test joins with its
 * onEvent method. Each event is queued as "flag:text" and read back in order with a timeout, so
 * asynchronous delivery can be awaited without sleeps. The bus registration and the event loop
 * group are both released in the finally block.
 */
package com.zr.webview.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.util.CommUtils;

import de.greenrobot.event.EventBus;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The link's framing and events against an in-test server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NettyLinkTest {
    /**
     * Written by EventBus on Netty's threads and drained by the test thread; the blocking queue
     * lets next() wait for an event instead of polling in a loop.
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /**
     * EventBus 2.x finds subscribers by the onEvent method name; events without text are recorded
     * as "flag:null".
     */
    public void onEvent(DataActivityEvent e) {
        events.add(e.getFlag() + ":" + e.getText());
    }

    /**
     * Returns null after 10 seconds rather than hanging, so a missing event shows up as a failed
     * assertEquals.
     */
    String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void linesEachWayThenDropAndFailedSend() throws Exception {
        EventBus.getDefault().register(this);
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        // Port 0 lets the OS pick a free port, and a backlog of 1 is enough for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Channel channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .handler(new MyClientInitializer()).connect(server.getLocalSocketAddress()).sync().channel();
            // The client connection is already queued once connect().sync() returns, so accept
            // does not block.
            Socket player = server.accept();
            // The server reads one UTF-8 line, so the frame must reach it terminated and with the
            // non-ASCII name intact.
            CommUtils.sendNettyData(channel, "{\"type\":\"heartbeat\",\"name\":\"屏\"}", true);
            assertEquals("{\"type\":\"heartbeat\",\"name\":\"屏\"}",
                    new BufferedReader(new InputStreamReader(player.getInputStream(), "UTF-8")).readLine());

            OutputStream out = player.getOutputStream();
            // One write holds a complete CRLF-ended frame plus the start of a second; only the
            // complete frame may be reported, which shows the decoder keeps the remainder
            // buffered.
            out.write("{\"cmd\":1}\r\n{\"cmd\"".getBytes("UTF-8"));
            out.flush();
            assertEquals(CommUtils.Socket_Flag_Data + ":{\"cmd\":1}", next());
            // A bare LF completes the buffered part, so both CRLF and LF end a frame.
            out.write(":2}\n".getBytes("UTF-8"));
            out.flush();
            assertEquals(CommUtils.Socket_Flag_Data + ":{\"cmd\":2}", next());

            // Closing the server side makes the client channel inactive, which is reported with
            // null text.
            player.close();
            assertEquals(CommUtils.Socket_Flag_Inactive + ":null", next());
            // Two sends on the dead channel, but only one SendError event is expected; the short
            // final poll shows no further event follows.
            CommUtils.sendNettyData(channel, "lost", false);
            CommUtils.sendNettyData(channel, "lost", true);
            assertEquals(CommUtils.Socket_Flag_SendError + ":null", next());
            assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            EventBus.getDefault().unregister(this);
            group.shutdownGracefully();
        }
    }
}
