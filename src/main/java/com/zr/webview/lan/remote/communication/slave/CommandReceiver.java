/*
 * Runs a TCP command server on this player's address. A background thread accepts connections one
 * after another, reads a command up to EOF, and asks the listener for the reply. It writes that
 * reply back before closing the connection.
 */
package com.zr.webview.lan.remote.communication.slave;

import com.zr.webview.lan.remote.RemoteConst;
import com.zr.webview.lan.remote.communication.CommunicationKey;
import com.zr.webview.lan.remote.search.DeviceSearcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class CommandReceiver {

    public interface CommandListener {
        /** Returns the whole reply, its ok/error:/echo: prefix and EOF included. */
        String onReceive(String command);
    }

    /** Takes commands on this player's address, one per connection, and answers each. */
    public static void open(final CommandListener listener) {
        final ServerSocket server;
        try {
            // Backlog 50. Binding to selfAddress lets several players on one machine, each on its
            // own 127.0.0.x address, listen on the same port. If binding fails, no thread is
            // started.
            server = new ServerSocket(RemoteConst.COMMAND_RECEIVE_PORT, 50, DeviceSearcher.selfAddress());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new Thread(() -> {
            while (true) {
                // Connections are served one at a time with no read timeout, so a client that
                // never sends EOF or closes blocks all later ones.
                try (Socket socket = server.accept()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    InputStream in = socket.getInputStream();
                    for (int b; (b = in.read()) != -1 && b != CommunicationKey.EOF.charAt(0); ) {
                        out.write(b);
                    }
                    // The reply is written exactly as the listener returns it, so it must carry
                    // its own prefix and EOF for CommandSender to parse it.
                    socket.getOutputStream().write(listener.onReceive(out.toString("UTF-8")).getBytes("UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
