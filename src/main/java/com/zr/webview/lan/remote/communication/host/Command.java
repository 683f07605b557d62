/*
 * Pairs a message for one player with the callback that CommandSender reports to. destIp must be
 * set before the command is queued.
 */
package com.zr.webview.lan.remote.communication.host;

public class Command {
    final String message;
    final Callback callback;
    /**
     * Not final; it is read later on CommandSender's worker thread.
     */
    String destIp;

    public Command(String message, Callback callback) {
        this.message = message;
        this.callback = callback;
    }

    public void setDestIp(String destIp) {
        this.destIp = destIp;
    }

    public interface Callback {
        void onRequest(String msg);

        void onSuccess(String msg);

        void onError(String msg);

        void onEcho(String msg);
    }
}
