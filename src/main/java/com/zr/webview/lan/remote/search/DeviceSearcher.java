/*
 * Finds other players on the local network by UDP. selfAddress picks the address that this class,
 * the search responder and the command receiver all bind to. search sends a two-byte request to
 * hosts of the /24 network in several rounds and collects replies until a receive times out. It
 * reports each new IP once, then closes its socket and signals the end. All listener calls run on
 * the search thread.
 */
package com.zr.webview.lan.remote.search;

import com.zr.webview.lan.remote.Device;
import com.zr.webview.lan.remote.RemoteConst;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DeviceSearcher {

    public interface OnSearchListener {
        void onSearchStart();

        void onSearchedNewOne(Device device);

        void onSearchFinish();
    }

    /**
     * This player's IPv4 address: the system property lan.ip if set (runs and tests give each
     * player its own 127.0.0.x), else the first address of an interface that is up.
     */
    public static InetAddress selfAddress() throws IOException {
        String ip = System.getProperty("lan.ip");
        if (ip != null) {
            return InetAddress.getByName(ip);
        }
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Interfaces that are down and loopback interfaces are skipped, and non-IPv4 addresses
            // are passed over.
            if (ni.isUp() && !ni.isLoopback()) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address) {
                        return a;
                    }
                }
            }
        }
        // When no such address exists, the search stays on the loopback address.
        return InetAddress.getLoopbackAddress();
    }

    /**
     * Asks hosts 1..SEARCH_DEVICE_MAX of this player's /24 network, SEARCH_DEVICE_TIMES rounds;
     * each responder found is reported once.
     */
    public static void search(final OnSearchListener listener) {
        final DatagramSocket socket;
        final byte[] net;
        try {
            InetAddress self = selfAddress();
            net = self.getAddress();
            // Port 0 takes any free port; binding to self makes replies come back to this address.
            socket = new DatagramSocket(0, self);
            socket.setSoTimeout(RemoteConst.RECEIVE_TIME_OUT);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new Thread(() -> {
            listener.onSearchStart();
            Set<String> found = new HashSet<>();
            byte[] req = {RemoteConst.PACKET_PREFIX, RemoteConst.PACKET_TYPE_SEARCH_DEVICE_REQ};
            DatagramPacket rsp = new DatagramPacket(new byte[256], 256);
            try {
                for (int round = 0; round < RemoteConst.SEARCH_DEVICE_TIMES; round++) {
                    for (int i = 1; i <= RemoteConst.SEARCH_DEVICE_MAX; i++) {
                        // Only the last byte changes, so a self address a.b.c.20 gives targets
                        // a.b.c.1 up to a.b.c.SEARCH_DEVICE_MAX. The player itself is included
                        // when it falls in that range.
                        net[3] = (byte) i;
                        socket.send(new DatagramPacket(req, 2, InetAddress.getByAddress(net), RemoteConst.DEVICE_SEARCH_PORT));
                    }
                    try {
                        // This loop ends only when receive throws SocketTimeoutException after
                        // RECEIVE_TIME_OUT with no datagram, and that ends the round.
                        while (true) {
                            rsp.setLength(256);
                            socket.receive(rsp);
                            byte[] d = rsp.getData();
                            String ip = rsp.getAddress().getHostAddress();
                            // A valid reply needs more than the two header bytes, so its uuid is
                            // non-empty. found.add comes last, so only valid replies are
                            // remembered, and a player answering in several rounds is reported
                            // once.
                            if (rsp.getLength() > 2 && d[0] == RemoteConst.PACKET_PREFIX
                                    && d[1] == RemoteConst.PACKET_TYPE_SEARCH_DEVICE_RSP && found.add(ip)) {
                                listener.onSearchedNewOne(new Device(ip, rsp.getPort(), new String(d, 2, rsp.getLength() - 2, "UTF-8")));
                            }
                        }
                    } catch (SocketTimeoutException ignored) {
                    }
                }
            } catch (IOException e) {
                // Any other I/O error ends all remaining rounds, but the socket is still closed
                // and onSearchFinish is still called.
                e.printStackTrace();
            }
            socket.close();
            listener.onSearchFinish();
        }).start();
    }
}
