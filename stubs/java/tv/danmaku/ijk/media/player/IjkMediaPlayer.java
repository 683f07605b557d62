// Stand-in for ijkplayer's IjkMediaPlayer: plays through android.media.MediaPlayer; setOption
// records the options by category and name, and player option start-on-prepared 1 starts playback
// once prepared.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** "category:name" to value, as given to setOption. */
    final Map<String, Object> options = new HashMap<>();
    private final MediaPlayer player = new MediaPlayer();
    protected OnPreparedListener onPreparedListener;
    protected OnCompletionListener onCompletionListener;
    protected OnErrorListener onErrorListener;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(mp -> {
            // Only a value of 1 given through the long overload starts playback here. Unlike
            // ijkplayer, where this option defaults to 1, leaving it unset leaves playback
            // unstarted.
            if (Long.valueOf(1).equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) {
                mp.start();
            }
            notifyPrepared();
        });
        player.setOnCompletionListener(mp -> notifyCompletion());
        player.setOnErrorListener((mp, what, extra) -> notifyError(what, extra));
    }

    /**
     * Options are only recorded, unlike ijkplayer, which hands them to its native player; no
     * option but start-on-prepared is ever read.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
    }

    protected void notifyPrepared() {
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    protected void notifyCompletion() {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    /** true: handled; false lets MediaPlayer go on to completion. */
    protected boolean notifyError(int what, int extra) {
        return onErrorListener != null && onErrorListener.onError(this, what, extra);
    }
}
