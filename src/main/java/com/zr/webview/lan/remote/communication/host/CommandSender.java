/*
 * Sends commands to other players over TCP, one at a time on a single background thread. Each send
 * reports onRequest, connects to destIp on the command port and writes the message followed by
 * EOF. It then reads the reply up to EOF or end of stream and routes it by prefix to onSuccess,
 * onEcho or onError. All callbacks run on the worker thread.
 */
package com.zr.webview.lan.remote.communication.host;

import com.zr.webview.lan.remote.RemoteConst;
import com.zr.webview.lan.remote.communication.CommunicationKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommandSender {
    /**
     * The single thread keeps commands in the order they were queued, so a slow or timing-out send
     * delays every later one.
     */
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();

    /** Queues the command; one at a time, each is sent over TCP and its reply read up to EOF. */
    public static void addCommand(final Command command) {
        queue.execute(() -> send(command));
    }

    private static void send(Command command) {
        Command.Callback callback = command.callback;
        callback.onRequest(command.message);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(command.destIp, RemoteConst.COMMAND_RECEIVE_PORT), RemoteConst.RECEIVE_TIME_OUT);
            socket.setSoTimeout(RemoteConst.RECEIVE_TIME_OUT);
            socket.getOutputStream().write((command.message + CommunicationKey.EOF).getBytes("UTF-8"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            // Only EOF's first character is compared, so EOF acts as a one-byte terminator, and
            // the reply is read one byte at a time.
            for (int b; (b = in.read()) != -1 && b != CommunicationKey.EOF.charAt(0); ) {
                out.write(b);
            }
            String reply = out.toString("UTF-8");
            if (reply.startsWith(CommunicationKey.RESPONSE_OK)) {
                callback.onSuccess(reply.substring(CommunicationKey.RESPONSE_OK.length()));
            } else if (reply.startsWith(CommunicationKey.RESPONSE_ECHO)) {
                callback.onEcho(reply.substring(CommunicationKey.RESPONSE_ECHO.length()));
            } else {
                // A reply with the error prefix loses the prefix; a reply with no known prefix
                // goes to onError whole.
                callback.onError(reply.startsWith(CommunicationKey.RESPONSE_ERROR) ? reply.substring(CommunicationKey.RESPONSE_ERROR.length()) : reply);
            }
        } catch (IOException e) {
            // Connect failures, timeouts and other I/O errors reach the caller as onError with the
            // exception text.
            callback.onError(e.toString());
        }
    }
}
