package com.zr.webview.view.ijk;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The app's player. Preparation, completion and errors go to the listeners set on it; where none
 * is set, to the view that BaseVideoView.startPlay bound it to.
 */
public class MyMediaPlayer extends IjkMediaPlayer {

    BaseVideoView videoView;

    @Override
    protected void notifyPrepared() {
        if (onPreparedListener == null && videoView != null) {
            videoView.onPrepared(this);
        }
        super.notifyPrepared();
    }

    @Override
    protected void notifyCompletion() {
        if (onCompletionListener == null && videoView != null) {
            videoView.onCompletion(this);
        }
        super.notifyCompletion();
    }

    @Override
    protected boolean notifyError(int what, int extra) {
        if (onErrorListener == null && videoView != null) {
            return videoView.onError(this, what, extra);
        }
        return super.notifyError(what, extra);
    }
}
