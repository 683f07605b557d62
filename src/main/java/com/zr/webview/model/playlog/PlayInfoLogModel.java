/*
 * Bottom level of the play-log tree. It holds three integer fields for one media item (media_id,
 * playback_num and playback_time), each set by its own setter.
 */
package com.zr.webview.model.playlog;

public class PlayInfoLogModel {
    private int media_id;
    private int playback_num;
    private int playback_time;

    public void setMedia_id(int media_id) {
        this.media_id = media_id;
    }

    public void setPlayback_time(int playback_time) {
        this.playback_time = playback_time;
    }

    public void setPlayback_num(int playback_num) {
        this.playback_num = playback_num;
    }
}
