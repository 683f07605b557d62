/*
 * Playlist player built on android.widget.VideoView that acts as its own prepared, completion and
 * error listener. addToPlaylist fills a full and an active list; channel filtering or
 * setMaxVideoNum rebuild the active list, and the play and step methods select an entry by
 * videoListIndex, load it with setVideoPath or setVideoURI, then call customStart. customStop
 * suspends the player and customStart resumes it before starting, so the two pair up. Errors hide
 * the view and schedule a restart from the first entry; completion and errors are posted as
 * ScreenLogEvents.
 */
package com.zr.webview.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.zr.webview.model.VideoPlayListInfoModel;
import com.zr.webview.model.eventbus.ScreenLogEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 神奇视频组件
 */
public class VideoView extends android.widget.VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private Logger logger;

    private HashSet<String> hashSet = new HashSet<>();

    private List<VideoPlayListInfoModel> videoFilePathList;

    private List<VideoPlayListInfoModel> videoFilePathListFinal;

    private int videoListIndex;

    private String videoFilePathTmp;

    /**
     * Counts error-triggered restarts; it is only incremented, so at most four restarts happen
     * over the view's life.
     */
    private int errorRetryNum = 0;

    /**
     * When nonzero, the scenekey step methods wrap around the list instead of reporting its end.
     */
    private int mCurrentChannelNum = 0;

    private String lastPlayVideoName = "";

    /**
     * Set once customStop has suspended the player; customStart resumes when it is set and then
     * clears it, and a repeated customStop does not suspend again.
     */
    private boolean isVideoCallStop = false;

    private boolean isPause = false;
    /**
     * Wall-clock milliseconds of the last prepare or start; -1 until then.
     */
    public long videoPlayStateTime = -1;

    public VideoView(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
        // initSet must run before the logger is used below, because configLog at its end creates
        // it.
        initSet(context);
        logger.debug("videoView public VideoView()!!!");
    }

    /**
     * Both shorter constructors chain to the three-argument one, so initSet runs once per view.
     */
    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setChannelNum(int channelNum) {
        mCurrentChannelNum = channelNum;
    }

    private void initSet(Context context) {
        //创建videoFilePathList
        videoFilePathList = new ArrayList<>();
        videoFilePathListFinal = new ArrayList<>();

        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);

        //配置log4j
        configLog();
    }

    /**
     * 配置log4j
     */
    private void configLog() {
        logger = Logger.getLogger(VideoView.class);
        logger.debug("videoView private void configLog()");
    }

    @TargetApi(16)
    public void onPrepared(MediaPlayer mediaPlayer) {
        logger.debug("videoView public void onPrepared()");
        // SCALE_TO_FIT stretches the video to the view's area without keeping its aspect ratio.
        videoPlayStateTime = System.currentTimeMillis();
        mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
    }

    /**
     * 根据channelid切换list
     */
    public void changeVideosByChannelId(String channelid) {


        // An empty full list leaves the active list untouched; otherwise it becomes the full
        // list's entries with a matching channel id, null meaning "0", and the index is kept.
        if (videoFilePathListFinal == null) {
            return;
        }

        if (videoFilePathListFinal.size() < 1) {
            return;
        }

        if (channelid == null) {
            channelid = "0";
        }

        List<VideoPlayListInfoModel> tmp = new ArrayList<>();

        for (VideoPlayListInfoModel streamTemp : videoFilePathListFinal) {

            if (streamTemp.getChannelId().equals(channelid)) {
                tmp.add(streamTemp);
            }
        }

        videoFilePathList.clear();
        videoFilePathList.addAll(tmp);

    }

    /**
     * 通知开始播放视频（从第一个开始播放）
     */
    public void playVideosFromIndex0(int fromFirst) {
        logger.debug("playVideosFromIndex0() 视频数量=" + videoFilePathList.size());
        if (videoFilePathList.size() == 0) {
            logger.debug("视频播放列表为空");
            return;
        }
        // -1 starts at the last entry, any other value at the first; the path is loaded here
        // because customStart only starts.
        if (fromFirst == -1) {
            videoListIndex = videoFilePathList.size()-1;
        } else {
            videoListIndex = 0;
        }
        videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
        lastPlayVideoName = videoFilePathTmp;
        logger.debug("videoView to setVideoURI path=" + videoFilePathTmp);
        setVideoPath(videoFilePathTmp);
        customStart();
        logger.debug("videoView videoFilePathTmp=" + videoFilePathTmp + "\tvideoListIndex==" + videoListIndex);
    }

    /**
     * 通知开始播放视频
     */
    public void playVideoByPath(String videopath) {
        logger.debug("PLAY : " + videopath);

        File file = new File(videopath);
        if (!file.exists()) {
            logger.debug("视频无法找到");
            return;
        }

        setVideoPath(videopath);
        customStart();
    }

    /**
     * 设置最大播放视频数量
     */
    public void setMaxVideoNum(int maxAllowNum) {
        if (maxAllowNum < 0) {
            return;
        }
        // Keeps the last maxAllowNum entries of the full list, the earliest added: size 5 with max
        // 2 keeps entries 3 and 4; max 0 empties the active list.
        if (videoFilePathListFinal.size() > maxAllowNum) {
            int initIndex = videoFilePathListFinal.size() - maxAllowNum;
            List<VideoPlayListInfoModel> tmpList = new ArrayList<VideoPlayListInfoModel>();
            for (int i = initIndex; i < videoFilePathListFinal.size(); i++) {
                tmpList.add(videoFilePathListFinal.get(i));
            }
            videoFilePathList.clear();
            videoFilePathList.addAll(tmpList);
        } else {
            videoFilePathList.clear();
            videoFilePathList.addAll(videoFilePathListFinal);
        }
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        //结束回调
        EventBus.getDefault().post(new ScreenLogEvent(null));
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        logger.debug("ERROR!!! videoView public public boolean onError() what=" + what);

        // The view stays hidden here; the restart scheduled below replays from the first entry
        // after 3000 ms.
        setVisibility(View.GONE);
        //视频播放异常回调
        EventBus.getDefault().post(new ScreenLogEvent(String.format("ERROR!!! videoView :what %d,extra %d", what, extra)));
        // 100 is MediaPlayer.MEDIA_ERROR_SERVER_DIED; it is only logged.
        if (what == 100) {
            logger.debug("MediaPlayer 媒体服务器异常");
        }

        postDelayed(new Runnable() {
            public void run() {
                // Restarts while errorRetryNum is 0 to 3, four in all; later errors only hide the
                // view and post the event.
                if (errorRetryNum > 3) {
                    logger.debug("playVideosFromTheBeginning() errorRetryNum=" + errorRetryNum);
                    return;
                }

                playVideosFromIndex0(0);
                errorRetryNum++;
            }
        }, 3000);


        logger.debug("public boolean onError() videoListIndex=" + videoListIndex);
        int maxAllowNum = videoFilePathList.size();
        logger.debug("videoFilePathList.size=" + maxAllowNum);
        // The lookup is skipped when the index is outside the active list.
        if (videoListIndex >= 0 && videoListIndex < maxAllowNum) {
            videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
        }
        logger.debug("videoFilePathTmp=" + videoFilePathTmp);
        // Returning true marks the error handled, so VideoView does not call onCompletion as it
        // would on false.
        return true;
    }

    public void setPauseState(boolean state) {
        isPause = state;
        if (isPause) customStop();
    }

    public void customStop() {
        // suspend releases the player; the flag keeps a repeated stop from suspending twice.
        if (!isVideoCallStop) {
            logger.debug("videoView----customStop 视频停止并释放");
            suspend();
        }
        isVideoCallStop = true;
    }

    public void customPlayNext() {
        // Steps forward and wraps after the last entry, e.g. size 3 at index 2 goes to 3 and then
        // to 0.
        videoListIndex++;
        int maxAllowNum = videoFilePathList.size();
        if (videoListIndex >= maxAllowNum) {
            videoListIndex = 0;
            videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
            setVideoURI(Uri.parse(videoFilePathTmp));
            customStart();
        } else {
            videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
            lastPlayVideoName = videoFilePathTmp;
            setVideoURI(Uri.parse(videoFilePathTmp));
            customStart();
        }
    }

    public void customPlayPre() {

        int maxAllowNum = videoFilePathList.size();

        // Jumps to the last entry from the first or from past the end, otherwise steps back: size
        // 3 at index 0 or 4 gives 2, at index 3 gives 2, at index 1 gives 0.
        if (videoListIndex <= 0 || videoListIndex > maxAllowNum) {
            videoListIndex = maxAllowNum - 1;
        } else {
            videoListIndex--;
        }

        videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
        setVideoURI(Uri.parse(videoFilePathTmp));
        customStart();
    }

    public boolean customPlayNext(String scenekey) {
        boolean isSecondTurn = false;
        // false-没有播放完整个播放列表
        // true-已经播放完所有视频列表例，可以进入分组
        int maxAllowNum = videoFilePathList.size();
        if (maxAllowNum < 1) {
            return isSecondTurn;
        }
        // The end is reported only with channel 0 at the last entry, and then nothing starts;
        // another channel wraps instead: size 3 at index 2 gives true on channel 0, or index 0 and
        // false otherwise.
        if (videoListIndex == maxAllowNum-1 && mCurrentChannelNum == 0) {
            // 已经播放完最后一个视频
            isSecondTurn = true;
        } else {
            videoListIndex++;
            if (videoListIndex >= maxAllowNum) {
                videoListIndex = 0;
                videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
                setVideoURI(Uri.parse(videoFilePathTmp));
                customStart();
            } else {
                videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
                lastPlayVideoName = videoFilePathTmp;
                setVideoURI(Uri.parse(videoFilePathTmp));
                customStart();
            }
        }
        return isSecondTurn;
    }

    public boolean customPlayPre(String scenekey) {
        boolean isSecondTurn = false;
        int maxAllowNum = videoFilePathList.size();
        if (maxAllowNum < 1) {
            return isSecondTurn;
        }
        // At the first entry channel 0 returns true and restarts that entry while other channels
        // wrap to the last; an index past the end jumps to the last; otherwise it steps back.
        if (videoListIndex <= 0) {
            if (mCurrentChannelNum == 0) {
                // 已经播放完所有视频列表例，可以进入分组
                isSecondTurn = true;
            } else {
                videoListIndex = maxAllowNum - 1;
            }
        } else if (videoListIndex > maxAllowNum) {
            videoListIndex = maxAllowNum - 1;
        } else {
            videoListIndex--;
        }

        videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
        setVideoURI(Uri.parse(videoFilePathTmp));
        customStart();
        return isSecondTurn;
    }

    public void customPause() {
        logger.debug("videoView----customPause 视频暂停");
        pause();
    }

    public void customStart() {
        if (!isPause) {
            // resume must come before start to reopen a player that customStop suspended.
            if (isVideoCallStop) {
                resume();
            }
            isVideoCallStop = false;
            logger.debug("videoView----customStart 视频开始播放:videoFilePathTmp:" + videoFilePathTmp);
            start();
            videoPlayStateTime = System.currentTimeMillis();
        }

    }

    /**
     * Inserts a new entry at the front of both lists, as separate model objects, unless the path
     * was added before.
     */
    public void addToPlaylist(String videoPath, String channelId) {

        //去重
        if (!hashSet.contains(videoPath)) {
            hashSet.add(videoPath);
            videoFilePathList.add(0, new VideoPlayListInfoModel(videoPath, channelId));
            videoFilePathListFinal.add(0, new VideoPlayListInfoModel(videoPath, channelId));
        }
    }


    /**
     * 清空播放列表
     */
    public void clearPlaylist() {
        // Emptying hashSet too lets the same paths be added again.
        videoFilePathList.clear();
        videoFilePathListFinal.clear();
        hashSet.clear();
    }

    public void playFromVideoTime(int targetTime) {
        logger.debug("videoView----play targetTime of the video:" + targetTime);
        // targetTime is a position in milliseconds; playback continues from there unless paused.
        seekTo(targetTime);
        customStart();
    }

    public int getVideoTime() {
        int ret = getCurrentPosition();
        logger.debug("videoView----the current time of the video is " + ret);
        return ret;
    }


    public String getCurrentVideoFilePath() {
        return videoFilePathTmp;
    }

    public List<VideoPlayListInfoModel> getLocalVideoList() {
        return videoFilePathList;
    }

    public String getCurrentVideoIndexOfAll() {
        String ret = "";
        // One-based position over the active list size, e.g. index 2 of 5 gives "3/5".
        int current = videoListIndex + 1;
        ret += current;
        ret += "/";
        ret += videoFilePathList.size();
        return ret;
    }
}
