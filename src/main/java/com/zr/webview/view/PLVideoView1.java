/*
 * Wraps a PLDroid texture video view as a playlist player. addToPlaylist fills a full list and an
 * active list, changeVideosByChannelId or setMaxVideoNum rebuild the active list from the full
 * one, and the play and step methods pick an entry by videoListIndex and hand its path to
 * customStart. customStart loads a path only when it differs from the one last loaded, and it
 * starts playback unless setPauseState(true) is in force. Player callbacks report through EventBus
 * ScreenLogEvents for start, completion and error, and through GetVideoTimeListener for the
 * duration once prepared.
 */
package com.zr.webview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.zr.webview.model.VideoPlayListInfoModel;
import com.zr.webview.model.eventbus.ScreenLogEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 神奇视频组件1
 */
public class PLVideoView1 extends PLVideoTextureView {

    private Logger logger;

    /**
     * Paths already added, so addToPlaylist skips duplicates; it is emptied only by clearPlaylist,
     * so filtering or trimming the lists never lets a path back in.
     */
    private HashSet<String> hashSet = new HashSet<>();

    /**
     * Active list that the index and step methods read; rebuilt from videoFilePathListFinal by
     * channel filtering or trimming.
     */
    private List<VideoPlayListInfoModel> videoFilePathList;

    /**
     * Full list of everything added, newest first; the source each rebuild of the active list
     * copies from.
     */
    private List<VideoPlayListInfoModel> videoFilePathListFinal;

    /**
     * Position of the current entry in videoFilePathList; rebuilding that list does not reset it,
     * so it can point past the end until the next play call.
     */
    private int videoListIndex;

    /**
     * Path of the entry last selected; customStart() with no argument replays it and
     * getCurrentVideoFilePath returns it.
     */
    private String videoFilePathTmp;

    private int mCurrentChannelNum = 0;

    GetVideoTimeListener listener;

    private String lastPlayVideoName = "";

    private boolean isVideoCallStop = false;

    private boolean isPause = false;

    /**
     * Path last handed to the player, by customStart or by a caller's setVideoPath.
     */
    private String loadedVideoPath;

    public PLVideoView1(Context context) {
        super(context);
        // initSet must run before the logger is used on the next line, because configLog at its
        // end is what creates the logger.
        initSet();
        logger.debug("111videoView public VideoView()!!!");
    }

    public PLVideoView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSet();
        logger.debug("2221videoView public VideoView()!!!");
    }

    public PLVideoView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSet();
        logger.debug("333videoView public VideoView()!!!");
    }

    public PLVideoView1(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSet();
        logger.debug("444videoView public VideoView()!!!");
    }

    public void setChannelNum(int channelNum) {
        mCurrentChannelNum = channelNum;
    }

    private void initSet() {
        //创建videoFilePathList
        videoFilePathList = new ArrayList<>();
        videoFilePathListFinal = new ArrayList<>();
        setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                logger.debug("videoView public void onPrepared()");
                // Duration is reported in whole seconds, e.g. 90500 ms gives 90; setName must have
                // supplied the listener before the first video is prepared.
                listener.Listener(getDuration()/1000);
            }
        });
        // Completion is signalled as a ScreenLogEvent with a null message, while the start signal
        // in customStart adds a second argument 0 and errors carry text.
        setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                //结束回调
                EventBus.getDefault().post(new ScreenLogEvent(null));
            }
        });
        setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int i) {
                logger.debug("ERROR!!! videoView public public boolean onError() what=" + i);
                // Any player error hides the view, until setVideoPath loads the next path, and
                // forwards the code as a ScreenLogEvent. Returning false leaves further handling
                // to the player.
                setVisibility(View.GONE);
                //视频播放异常回调
                EventBus.getDefault().post(new ScreenLogEvent("ERROR!!! videoView :errcode==" + i));
                return false;
            }
        });
        AVOptions options = new AVOptions();
        // 日志输出控制开关
        options.setInteger("log-level", 4);
        setAVOptions(options);

        setDisplayAspectRatio(1);

        //配置log4j
        configLog();
    }

    /**
     * 配置log4j
     */
    private void configLog() {
        logger = Logger.getLogger(PLVideoView1.class);
        logger.debug("ijkVideoView private void configLog()");
    }

    /**
     * 根据channelid切换list
     */
    public void changeVideosByChannelId(String channelid) {


        // An empty full list leaves the active list as it was; otherwise the active list becomes
        // the full list's entries whose channel id equals channelid, in full-list order, and
        // videoListIndex is kept.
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
        // Only -1 starts at the last entry; any other value starts at index 0.
        if (fromFirst == -1) {
            videoListIndex = videoFilePathList.size()-1;
        } else {
            videoListIndex = 0;
        }
        videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
        lastPlayVideoName = videoFilePathTmp;
        logger.debug("ijkVideoView to setVideoURI path=" + videoFilePathTmp);
            customStart(videoFilePathTmp);
        logger.debug("ijkVideoView videoFilePathTmp=" + videoFilePathTmp + "\tvideoListIndex==" + videoListIndex);
    }

    public void setName(GetVideoTimeListener listener) {
        this.listener = listener;
    }

    public interface GetVideoTimeListener {
        public void Listener(long msg);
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

        customStart(videopath);
    }

    /**
     * 设置最大播放视频数量
     */
    public void setMaxVideoNum(int maxAllowNum) {
        // Keeps the last maxAllowNum entries of the full list, which are the earliest added since
        // addToPlaylist inserts at the front: size 5 with max 2 gives initIndex 3 and keeps
        // entries 3 and 4; max 0 empties the active list, and negative values change nothing.
        if (maxAllowNum < 0) {
            return;
        }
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

    public void setPauseState(boolean state) {
        // Clearing the flag does not restart playback; a later customStart call does.
        isPause = state;
        if (isPause) customStop();
    }

    /**
     * Unlike customPause, also sets isVideoCallStop, which customStart clears when it starts.
     */
    public void customStop() {
        logger.debug("videoView----customStop 视频暂停");
        pause();
        isVideoCallStop = true;
    }

    public void customPlayNext() {
        // Steps forward and wraps after the last entry, e.g. size 3 at index 2 goes to 3 and then
        // back to 0.
        videoListIndex++;
        int maxAllowNum = videoFilePathList.size();
        if (videoListIndex >= maxAllowNum) {
            videoListIndex = 0;
            videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
            customStart(videoFilePathTmp);
        } else {
            videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
            lastPlayVideoName = videoFilePathTmp;
            customStart(videoFilePathTmp);
        }
    }

    public void customPlayPre() {

        int maxAllowNum = videoFilePathList.size();

        // Wraps from the first entry to the last, e.g. size 3 at index 0 goes to 2.
        if (videoListIndex <= 0) {
            videoListIndex = maxAllowNum - 1;
        } else {
            // An index left past the end by a rebuilt, shorter list steps back to the last entry.
            videoListIndex = Math.min(videoListIndex, maxAllowNum) - 1;
        }

        videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
        customStart(videoFilePathTmp);
    }

    public boolean customPlayNext(String scenekey) {
        // At the last entry returns true and starts nothing, leaving the index there so the caller
        // can move on; otherwise steps forward and plays, e.g. size 3 at index 1 plays index 2 and
        // returns false.
        boolean isSecondTurn = false;
        // false-没有播放完整个播放列表
        // true-已经播放完所有视频列表例，可以进入分组
        int maxAllowNum = videoFilePathList.size();
        if (maxAllowNum < 1) {
            return isSecondTurn;
        }
        if (videoListIndex == maxAllowNum-1) {
            // 已经播放完最后一个视频
            isSecondTurn = true;
        } else {
            videoListIndex++;
            // Reached only when the index was already past the end of a shrunken list.
            if (videoListIndex >= maxAllowNum) {
                videoListIndex = 0;
                videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
                customStart(videoFilePathTmp);
            } else {
                videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
                lastPlayVideoName = videoFilePathTmp;
                customStart(videoFilePathTmp);
            }
        }
        return isSecondTurn;
    }

    public boolean customPlayPre(String scenekey) {
        boolean isSecondTurn = false;
        int maxAllowNum = videoFilePathList.size();
        // At the first entry returns true and restarts that same entry instead of wrapping;
        // otherwise steps back as customPlayPre() does.
        if (videoListIndex <= 0) {
                // 已经播放完所有视频列表例，可以进入分组
                isSecondTurn = true;
        } else {
            videoListIndex = Math.min(videoListIndex, maxAllowNum) - 1;
        }

        videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
        customStart(videoFilePathTmp);
        return isSecondTurn;
    }

    public void customPause() {
        logger.debug("videoView----customPause 视频暂停");
        pause();
    }

    public void customStart() {
        // Replays the selected path; when it equals the loaded one, playback resumes without a
        // reload.
        customStart(videoFilePathTmp);
    }

    public void customStart(String videoPath) {
        // While paused nothing starts and no event is posted. isVideoCallStop is cleared only when
        // playback actually starts. A path other than the loaded one is loaded first; the loaded
        // one resumes.
        if (!isPause) {
            if (videoPath != null && !videoPath.equals(loadedVideoPath)) {
                setVideoPath(videoPath);
            }
            isVideoCallStop = false;
            logger.debug("videoView----customStart 视频开始播放:videoFilePathTmp:" + videoFilePathTmp);
            start();

            //开始回调
            EventBus.getDefault().post(new ScreenLogEvent(null,0));
        }

    }

    /**
     * Loads path and shows the view again, which a playback error hides.
     */
    @Override
    public void setVideoPath(String path) {
        loadedVideoPath = path;
        setVisibility(View.VISIBLE);
        super.setVideoPath(path);
    }

    public void setVideoVolume(float leftVolume) {
        //ijkVideoView不支持
    }

    public boolean isPlayingAudio;

    /**
     * Inserts a new entry at the front of both lists, as two separate model objects, unless the
     * path was added before.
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

    public String getCurrentVideoFilePath() {
        return videoFilePathTmp;
    }

    public List<VideoPlayListInfoModel> getLocalVideoList() {
        // Returns the live active list, so changes made by the caller alter playback order.
        return videoFilePathList;
    }

    public String getCurrentVideoIndexOfAll() {
        String ret = "";
        // One-based position over the active list size, e.g. index 2 of 5 gives "3/5"; the index
        // is not checked against the size.
        int current = videoListIndex + 1;
        ret += current;
        ret += "/";
        ret += videoFilePathList.size();
        return ret;
    }
}
