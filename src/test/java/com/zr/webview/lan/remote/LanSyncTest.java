package com.zr.webview.lan.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zr.webview.lan.remote.communication.host.Command;
import com.zr.webview.lan.remote.communication.host.CommandSender;
import com.zr.webview.lan.remote.communication.slave.CommandReceiver;
import com.zr.webview.lan.remote.search.DeviceSearchResponser;
import com.zr.webview.lan.remote.search.DeviceSearcher;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class LanSyncTest {
    static final List<String> received = new ArrayList<>();

    @BeforeClass
    public static void players() {
        System.setProperty("lan.ip", "127.0.0.3");
        DeviceSearchResponser.open("slave");
        CommandReceiver.open(c -> {
            received.add(c);
            return "okI am OK!\r";
        });
        System.setProperty("lan.ip", "127.0.0.2");
        DeviceSearchResponser.open("host");
    }

    @Test
    public void playersFindEachOther() throws Exception {
        CountDownLatch done = new CountDownLatch(2);
        List<String> byHost = search("127.0.0.2", done), bySlave = search("127.0.0.3", done);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(byHost.toString(), byHost.contains("slave@127.0.0.3"));
        assertTrue(bySlave.toString(), bySlave.contains("host@127.0.0.2"));
    }

    static List<String> search(String selfIp, final CountDownLatch done) {
        final List<String> found = new ArrayList<>();
        System.setProperty("lan.ip", selfIp);
        DeviceSearcher.search(new DeviceSearcher.OnSearchListener() {
            public void onSearchStart() {}
            public void onSearchedNewOne(Device device) { found.add(device.getUuid() + "@" + device.getIp()); }
            public void onSearchFinish() { done.countDown(); }
        });
        return found;
    }

    @Test
    public void commandReachesSlaveAndReplyComesBack() throws Exception {
        assertEquals("ok:I am OK!", send("127.0.0.3", "{\"type\":0}"));
        assertEquals("[{\"type\":0}]", received.toString());
    }

    @Test
    public void silentPlayerEndsInError() throws Exception {
        try (ServerSocket silent = new ServerSocket(RemoteConst.COMMAND_RECEIVE_PORT, 1, InetAddress.getByName("127.0.0.4"))) {
            assertTrue(send("127.0.0.4", "x").startsWith("error:"));
        }
    }

    static String send(String ip, String msg) throws Exception {
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        Command command = new Command(msg, new Command.Callback() {
            public void onRequest(String m) {}
            public void onSuccess(String m) { result[0] = "ok:" + m; done.countDown(); }
            public void onError(String m) { result[0] = "error:" + m; done.countDown(); }
            public void onEcho(String m) { result[0] = "echo:" + m; done.countDown(); }
        });
        command.setDestIp(ip);
        CommandSender.addCommand(command);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }
}
