package com.zr.webview.view.ijk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Shows what a MyMediaPlayer plays. startPlay binds the player to this view, and the player
 * reports to onPrepared, onCompletion and onError, which subclasses extend.
 */
public class BaseVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {

    private MyMediaPlayer mediaPlayer;
    private Surface surface;

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    /**
     * Plays path on mediaPlayer from the beginning; it starts once prepared. A path that cannot be
     * opened goes to the error listeners.
     */
    public void startPlay(MyMediaPlayer mediaPlayer, String path) {
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.videoView = this;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            mediaPlayer.notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        mediaPlayer.setSurface(surface);
        mediaPlayer.prepareAsync();
    }

    /**
     * Fills the picture a reset player leaves behind with color (0: transparent).
     */
    public void reset(int color) {
        if (surface != null) {
            Surface canvasSurface = new Surface(getSurfaceTexture());
            Canvas canvas = canvasSurface.lockCanvas(null);
            canvas.drawColor(color, PorterDuff.Mode.SRC);
            canvasSurface.unlockCanvasAndPost(canvas);
            canvasSurface.release();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
