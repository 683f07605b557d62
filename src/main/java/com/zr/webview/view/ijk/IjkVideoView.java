/*
 * Plays a looping playlist of video paths through an ijk media player held by the view, using the
 * playback callbacks of BaseVideoView. Entries added by addToPlaylist go into a master list,
 * videoFilePathListFinal, and into a working list, videoFilePathList; the working list can be
 * rebuilt from the master list by channel or trimmed to a count. Navigation, completion and the
 * index display all read the working list through videoListIndex. In this file only customStart
 * starts a path, and it returns without playing while the pause flag is set. A completed video
 * advances the index, while an error hides the view and schedules a restart from the first entry
 * after three seconds.
 */
package com.zr.webview.view.ijk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zr.webview.model.VideoPlayListInfoModel;
import com.zr.webview.model.eventbus.ScreenLogEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends BaseVideoView {

    private Logger logger;

    private MyMediaPlayer myMediaPlayer;

    /**
     * Working list read by navigation, completion and the index display; rebuilt from the master
     * list by changeVideosByChannelId or setMaxVideoNum, and prepended to by addToPlaylist.
     */
    private List<VideoPlayListInfoModel> videoFilePathList;
    /**
     * Master list of every added entry, newest first; only addToPlaylist grows it and only
     * clearPlaylist empties it.
     */
    private List<VideoPlayListInfoModel> videoFilePathListFinal;

    /**
     * Path last chosen by navigation or completion; customStart() with no argument replays it, and
     * getCurrentVideoFilePath returns it.
     */
    private String videoFilePathTmp;
    /**
     * Position in the working list; rebuilding that list does not change this index.
     */
    private int videoListIndex;
    /**
     * Paths already added, so a repeated addToPlaylist call changes neither list.
     */
    private HashSet<String> hashSet = new HashSet<String>();

    /**
     * Number of scheduled error restarts so far; each completion sets it back to zero.
     */
    private int errorRetryNum = 0;
    private int mCurrentChannelNum =0;
    private String lastPlayVideoName = "";
    /**
     * Set by customStop so that repeated stops reset the player only once; customStart clears it.
     */
    private boolean isVideoCallStop = false;//视频主动关闭
    /**
     * While true, customStart returns at once, so no navigation method starts playback.
     */
    private boolean isPause = false;//软停止,
    public boolean isPlayingAudio = false;

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSet(context);
        logger.debug("videoView public VideoView()!!!");
    }

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setChannelNum(int channelNum){
        mCurrentChannelNum = channelNum;
    }

    private void initSet(Context context) {
        videoFilePathList = new ArrayList<>();
        videoFilePathListFinal = new ArrayList<>();
        myMediaPlayer = new MyMediaPlayer();
        configLog();
    }

    private void configLog() {
        logger = Logger.getLogger(IjkVideoView.class);
        logger.debug("ijkVideoView private void configLog()");
    }

    //成功准备好我们将要播放的内容之后，回调的一个接口
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        super.onPrepared(iMediaPlayer);
        logger.debug("videoView public void onPrepared()");

    }

    /**
     * 切换频道，调取不同的媒资库
     */
    public void changeVideosByChannelId(String channelId) {

        // With an empty master list the working list is left as it was.
        if (videoFilePathListFinal == null || videoFilePathListFinal.size() < 1) {
            return;
        }

        if (channelId == null) {
            channelId = "0";
        }
        // Keeps the master order, e.g. channels "0","1","0" with channelId "0" give a two-entry
        // list.
        List<VideoPlayListInfoModel> tmpList = new ArrayList<>();
        for (VideoPlayListInfoModel m : videoFilePathListFinal) {
            if (m.getChannelId().equals(channelId)) {
                tmpList.add(m);
            }
        }
        this.videoFilePathList.clear();
        this.videoFilePathList.addAll(tmpList);


    }

    /**
     * 从视频列表第一个进行播放, index为-1时从最后一个开始播放
     */
    public void playVideosFromIndex0(int index) {
        // An index of -1 starts from the last entry, and any other value starts from the first.
        logger.debug("playVideosFromIndex0() 视频数量=" + videoFilePathList.size());
        if (videoFilePathList.size() == 0) {
            logger.debug("视频播放列表为空");
            return;
        }
        if (index == -1) {
            videoListIndex = videoFilePathList.size() - 1;
        } else {
            videoListIndex = 0;
        }

        videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
        lastPlayVideoName = videoFilePathTmp;

        logger.debug("ijkVideoView to setVideoURI path=" + videoFilePathTmp);
        customStart(videoFilePathTmp);
        logger.debug("ijkVideoView videoFilePathTmp=" + videoFilePathTmp + "\tvideoListIndex==" + videoListIndex);
    }

    public void setMaxVideoNum(int maxNum) {

        // A negative count leaves the working list unchanged.
        if (maxNum < 0) {
            return;
        }

        if (videoFilePathListFinal.size() > maxNum) {

            // Keeps the last maxNum master entries, which are the oldest because additions are
            // prepended; e.g. 5 entries and maxNum 2 give initIndex 3 and keep entries 3 and 4,
            // while maxNum 0 empties the list.
            int initIndex = videoFilePathListFinal.size() - maxNum;
            List<VideoPlayListInfoModel> tmpList = new ArrayList<>();
            for (int i = initIndex; i < videoFilePathListFinal.size(); ++i) {
                tmpList.add(videoFilePathListFinal.get(i));
            }
            videoFilePathList.clear();
            videoFilePathList.addAll(tmpList);
        } else {
            videoFilePathList.clear();
            videoFilePathList.addAll(videoFilePathListFinal);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        super.onCompletion(iMediaPlayer);
        errorRetryNum = 0;
        logger.debug("videoView onCompletion() videoListIndex==" + videoListIndex);
        videoListIndex++;
        int maxAllowNum = videoFilePathList.size();
        // Past the end, or with an empty list, the index wraps to 0 and the first path is recorded
        // but not started, so playback halts after the last entry until customStart runs again.
        if (videoListIndex >= maxAllowNum) {
            EventBus.getDefault().post(new ScreenLogEvent(null));
            videoListIndex = 0;
            if (maxAllowNum > 0) {
                videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
                lastPlayVideoName = videoFilePathTmp;
            }
        } else {

            videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
            lastPlayVideoName = videoFilePathTmp;
            customStart(videoFilePathTmp);


        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        super.onError(iMediaPlayer,what,extra);
        logger.debug("ERROR!!! videoView public public boolean onError() what=" + what);
        // The view is hidden first and stays hidden while the delayed restart is pending.
        setVisibility(View.GONE);//强制将videoview隐藏
        EventBus.getDefault().post(new ScreenLogEvent(String.format("ERROR!!! videoView :what %d,extra %d", what, extra)));
        if (what == IMediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            logger.debug("MediaPlayer 媒体服务器异常");
        }
        // The restart replays from the first entry rather than the failed one; counts 0 to 3 each
        // allow a retry, so at most four restarts happen between completions.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (errorRetryNum > 3) {
                    logger.debug("playVideosFromTheBeginning() errorRetryNum=" + errorRetryNum);
                } else {
                    playVideosFromIndex0(0);//在3s后重新播放
                    errorRetryNum++;
                }
            }
        }, 3000);
        logger.debug("public boolean onError() videoListIndex=" + videoListIndex);
        int maxAllowNum = videoFilePathList.size();
        logger.debug("videoFilePathList.size=" + maxAllowNum);
        // The index is bounds-checked because the working list may have been rebuilt since it was
        // set.
        if (videoListIndex >= 0 && videoListIndex < maxAllowNum) {
            videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
        }
        logger.debug("videoFilePathTmp=" + videoFilePathTmp);
        return true;//false回调onCompletion, true或未设置监听 不回到oncompletion

    }

    /**
     * 停止播放并释放资源
     */
    public void stopPlayback() {
        // The player is dropped so that the next customStart builds a new one.
        if (myMediaPlayer != null) {
            myMediaPlayer.release();
            myMediaPlayer = null;
        }
    }

    public void setPauseState(boolean pause) {
        isPause = pause;
        // Clearing the flag does not resume playback; a later customStart call is needed.
        if (pause) {
            customStop();
        }
    }

    /**
     * 停止视频播放并重置播放器, 再次开始播放前只执行一次
     */
    public void customStop() {

        if (!isVideoCallStop) {
            logger.debug("videoView----customStop 视频停止并释放");
            if (myMediaPlayer != null) {
                myMediaPlayer.reset();
                reset(0);

            }
        }
        isVideoCallStop = true;
    }

    public void customPlayNext() {
        // Wraps from the last entry to the first; the wrap branch leaves lastPlayVideoName
        // unchanged.
        if (videoFilePathList.size() == 0) {
            return;
        }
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
        if (maxAllowNum == 0) {
            return;
        }
        // Wraps from the first entry to the last.
        if (videoListIndex <= 0) {
            videoListIndex = maxAllowNum - 1;
        } else {
            videoListIndex--;
        }

        videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
        customStart(videoFilePathTmp);
    }

    public boolean customPlayNext(String path) {
        boolean ret = false;
        int maxAllowNum = videoFilePathList.size();
        if (maxAllowNum >= 1) {

            // On the last entry it returns true and starts nothing, leaving the index in place;
            // otherwise it advances and plays.
            if(videoListIndex == maxAllowNum-1){
                //播放列表的最后一首歌，退出视频播放
                ret = true;
            }else {
                videoListIndex++;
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
        }
        return ret;
    }

    public boolean customPlayPre(String path) {
        boolean ret = false;
        int maxAllowNum = videoFilePathList.size();
        if (maxAllowNum < 1) {
            return ret;
        }
        // At the first entry it returns true and still restarts that entry.
        if (videoListIndex <= 0) {
            ret = true;
        } else {
            videoListIndex--;
        }
        videoFilePathTmp = videoFilePathList.get(videoListIndex).getVideoPath();
        customStart(videoFilePathTmp);
        return ret;
    }

    /**
     * 暂停播放并重置播放器
     */
    public void customPause() {
        logger.debug("videoView----customPause 视频暂停");
        if (myMediaPlayer != null) {
            // Unlike customStop, this does not set isVideoCallStop, so every call resets the
            // player.
            myMediaPlayer.reset();
            reset(0);

        }

    }


    /**
     * 重新播放当前视频
     */
    public void customStart() {
        customStart(videoFilePathTmp);
    }

    public MyMediaPlayer getMediaPlayer(){
        return myMediaPlayer;
    }


    public void customStart(String path) {

        if (isPause) {
            return;

        }

        isVideoCallStop = false;
        logger.debug("videoView----customStart 视频开始播放:videoFilePathTmp:" + videoFilePathTmp);
        // Replaces a player that stopPlayback released.
        if (myMediaPlayer == null) {
            myMediaPlayer = new MyMediaPlayer();
        }
        startPlay(myMediaPlayer, path);
        EventBus.getDefault().post(new ScreenLogEvent(null, 0));

    }



    /**
     * 设置音量, 暂未实现
     *
     * @param volume
     */
    public void setVideoVolume(float volume) {
    }

    /**
     * 在列表最前端插入视频
     *
     * @param filePathAndName
     */
    public void addToPlaylist(String filePathAndName, String channelId) {

        // Duplicates are matched by path only, so a repeat with a different channel id is ignored.
        if (!hashSet.contains(filePathAndName)) {
            hashSet.add(filePathAndName);
            videoFilePathList.add(0, new VideoPlayListInfoModel(filePathAndName, channelId));
            videoFilePathListFinal.add(0, new VideoPlayListInfoModel(filePathAndName, channelId));
        }

    }

    /**
     * 清空视频列表
     */
    public void clearPlaylist() {

        videoFilePathList.clear();
        videoFilePathListFinal.clear();
        // Emptying the set lets the same paths be added again.
        hashSet.clear();

    }

    /**
     * 返回当前播放的视频路径
     *
     * @return 视频路径
     */
    public String getCurrentVideoFilePath() {
        return videoFilePathTmp;
    }

    public List<VideoPlayListInfoModel> getLocalVideoList() {
        return videoFilePathList;
    }

    public String getCurrentVideoIndexOfAll() {

        // The index is shown 1-based, e.g. index 2 in a list of 5 gives "3/5".
        int currentInfo = videoListIndex + 1;
        int allVideoNumInfo = videoFilePathList.size();
        return currentInfo + "/" + allVideoNumInfo;

    }


}
