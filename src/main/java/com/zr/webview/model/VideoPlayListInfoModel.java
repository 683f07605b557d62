/*
 * Pairs a video path with a channel id, set once in the constructor and read through getters.
 */
package com.zr.webview.model;

public class VideoPlayListInfoModel {
    private String videoPath;
    private String channelId;

    public VideoPlayListInfoModel(String videoPath, String channelId) {
        this.videoPath = videoPath;
        this.channelId = channelId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getChannelId() {
        return channelId;
    }
}
