// Stand-in for PLDroidPlayer's PLVideoTextureView: a TextureView that plays one path at a time
// through android.media.MediaPlayer and reports to the PLOn... listeners.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import java.io.IOException;

public class PLVideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;
    private boolean startOnPrepared;
    private long prepareStart;
    private int videoWidth;
    private int videoHeight;
    /** 1: whole picture at its own aspect ratio; otherwise stretched over the view. */
    private int aspectRatio;
    /**
     * Stored but never read in this stub, unlike PLDroidPlayer, whose player takes its settings
     * from these options.
     */
    private AVOptions avOptions;
    private PLOnPreparedListener onPreparedListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnErrorListener onErrorListener;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSurfaceTextureListener(this);
        // Idle (no source yet) it shows what lies under it, as a device's empty TextureView does.
        setOpaque(false);
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setAVOptions(AVOptions options) {
        avOptions = options;
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        applyAspectRatio();
    }

    /** Degrees counter-clockwise. */
    public void setDisplayOrientation(int degrees) {
        setRotation(-degrees);
    }

    /** Loads path; playback begins at start(), at once or when prepared. */
    public void setVideoPath(String path) {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(mp -> {
                prepared = true;
                if (startOnPrepared) {
                    mp.start();
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared((int) (SystemClock.uptimeMillis() - prepareStart));
                }
            });
            player.setOnCompletionListener(mp -> {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                prepared = false;
                return onErrorListener != null && onErrorListener.onError(what);
            });
            player.setOnVideoSizeChangedListener((mp, width, height) -> {
                videoWidth = width;
                videoHeight = height;
                applyAspectRatio();
            });
        } else {
            player.reset();
        }
        prepared = false;
        startOnPrepared = false;
        setOpaque(true);
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            if (onErrorListener != null) {
                onErrorListener.onError(MediaPlayer.MEDIA_ERROR_IO);
            }
            return;
        }
        player.setSurface(surface);
        prepareStart = SystemClock.uptimeMillis();
        player.prepareAsync();
    }

    public void start() {
        if (prepared) {
            player.start();
        } else {
            startOnPrepared = true;
        }
    }

    public void pause() {
        startOnPrepared = false;
        if (isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** In ms; 0 until prepared. */
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }

    private void applyAspectRatio() {
        Matrix matrix = new Matrix();
        int w = getWidth();
        int h = getHeight();
        // Only ratio 1 changes the matrix here, and every other value stretches the picture;
        // PLDroidPlayer has further modes, such as original size and cropping to fill the view.
        if (aspectRatio == 1 && videoWidth > 0 && videoHeight > 0 && w > 0 && h > 0) {
            float scale = Math.min((float) w / videoWidth, (float) h / videoHeight);
            matrix.setScale(videoWidth * scale / w, videoHeight * scale / h, w / 2f, h / 2f);
        }
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyAspectRatio();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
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
