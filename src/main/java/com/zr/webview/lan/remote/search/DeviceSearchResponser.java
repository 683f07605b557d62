/*
 * Answers UDP device-search requests. It binds to the search port on this player's address and
 * builds the response once: two header bytes followed by the uuid in UTF-8. A background thread
 * then replies to the sender of every packet that starts with the search-request header.
 */
package com.zr.webview.lan.remote.search;

import com.zr.webview.lan.remote.RemoteConst;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class DeviceSearchResponser {

    /** Answers search requests on this player's address with a response carrying uuid. */
    public static void open(String uuid) {
        final DatagramSocket socket;
        final byte[] rsp;
        try {
            socket = new DatagramSocket(RemoteConst.DEVICE_SEARCH_PORT, DeviceSearcher.selfAddress());
            byte[] id = uuid.getBytes("UTF-8");
            rsp = new byte[id.length + 2];
            rsp[0] = RemoteConst.PACKET_PREFIX;
            rsp[1] = RemoteConst.PACKET_TYPE_SEARCH_DEVICE_RSP;
            System.arraycopy(id, 0, rsp, 2, id.length);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new Thread(() -> {
            DatagramPacket req = new DatagramPacket(new byte[256], 256);
            while (true) {
                try {
                    // The length is reset before each receive, because receive shrinks it to the
                    // last datagram's size, which would otherwise cap the next one.
                    req.setLength(256);
                    socket.receive(req);
                    byte[] d = req.getData();
                    if (req.getLength() >= 2 && d[0] == RemoteConst.PACKET_PREFIX
                            && d[1] == RemoteConst.PACKET_TYPE_SEARCH_DEVICE_REQ) {
                        // The response goes to the request's source address and port, the socket
                        // DeviceSearcher is listening on.
                        socket.send(new DatagramPacket(rsp, rsp.length, req.getSocketAddress()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
