package com.zr.webview.view.ijk;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The app's player: the view that BaseVideoView.startPlay binds it to hears of preparation,
 * completion and errors first, then the listeners set on the player.
 */
public class MyMediaPlayer extends IjkMediaPlayer {

    BaseVideoView videoView;

    @Override
    protected void notifyPrepared() {
        if (videoView != null) {
            videoView.onPrepared(this);
        }
        super.notifyPrepared();
    }

    @Override
    protected void notifyCompletion() {
        if (videoView != null) {
            videoView.onCompletion(this);
        }
        super.notifyCompletion();
    }

    @Override
    protected boolean notifyError(int what, int extra) {
        boolean handled = videoView != null && videoView.onError(this, what, extra);
        return super.notifyError(what, extra) || handled;
    }
}
