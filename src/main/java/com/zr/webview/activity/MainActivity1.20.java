/*
 * Drives channel-based playback of pictures, videos, documents and background audio on a
 * remote-controlled screen, and turns D-pad key releases and child-activity results into playback
 * actions. dispatchKeyEvent sends left and right presses to file stepping, up and down presses to
 * channel changes, and center or enter to pausing or opening a picture viewer; onActivityResult
 * repeats the up, down and resume paths for result codes. Channel changes pass through
 * changeChannelLogic into doChange. Key handling shares mLastPressKeyTime and the update_tip
 * handler, so a quick run of presses acts once, on the last press. isPausePlayAllContent picks its
 * branch from whichever content area is visible.
 */
package com.zr.webview.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.TipToastUtil;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class MainActivity1 extends BaseActivity {
    /**
     * Keyed by page id; slot 0 holds a view count and slot 1 is read as a millisecond start time,
     * then overwritten with the elapsed seconds when the page activity returns.
     */
    private Map<Integer, long[]> htmlPlayLogMap;
    private boolean isLoadFinishX5;
    /**
     * While this is null, the first up or down press only shows the channel number and does not
     * change the channel.
     */
    private PopupWindow channelNumPopup;
    private IjkVideoView ijkVideoView;
    private VideoView videoView;
    private RelativeLayout rl_root;
    /**
     * Zero means no page is open; it is reset to zero once its log entry is updated.
     */
    private int currentHtmlId;

    private TextView tv_file_title;
    private boolean isIntoInitQrActivity;
    private LinearLayout ll_videoview;
    private View rl_leave_word;
    private LinearLayout ll_office;

    private MediaPlayer mediaPlayer;

    /**
     * 是否播放视频中
     **/
    private boolean isPlayingVideo;

    private long mExitTime;
    private Activity mainActivity;

    /**
     * Runs the page-scroll tasks for up and down presses off the main thread while a page is
     * paused.
     */
    private ExecutorService upAndDonwThreadExecutor;
    Runnable nextPlayRunnable;
    /**
     * Main-thread handler for every delayed runnable here and for the 704, 1002 and 1007 messages,
     * so removeCallbacks on it cancels pending key actions.
     */
    Handler update_tip;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 2022:
                // A negative pager position is clamped to 0. With no break, the 2022 case falls
                // through into 202, so the picture is deleted and playback then resumes.
                deleteSingleImage(picAdapterList.get(viewPagerCurrentPosition < 0 ? 0 : viewPagerCurrentPosition).getMediaId());
                // 删除图片后继续执行恢复播放
            case 202:

                if (currentHtmlId != 0) {
                    if (htmlPlayLogMap.get(currentHtmlId) != null) {
                        long num = htmlPlayLogMap.get(currentHtmlId)[0];//点击次数
                        long time = htmlPlayLogMap.get(currentHtmlId)[1];//持续时间
                        // Example: if slot 1 holds a start time 45000 ms before now, the entry
                        // becomes {count+1, 45}.
                        htmlPlayLogMap.put(currentHtmlId, new long[]{++num, (System.currentTimeMillis() - time) / 1000});
                    }
                    currentHtmlId = 0;
                }

                // Both entry flags are cleared before resuming, so a later call can open those
                // activities again.
                isIntoInitQrActivity = false;
                isIntoHtmlActivity = false;
                isPausePlayAllContent(false, false);
                intoInitQrActivity();
                break;
            case 1000:
                // Same step as an up press in channel mode: with channelTotalNum 4, channel 3
                // wraps to 0, and reaching either end clears playUrlTag.
                isNeedShowChannelNum = true;
                if (mCurrentPlayChannel >= (channelTotalNum - 1)) {
                    mCurrentPlayChannel = 0;
                    playUrlTag = false;
                } else {
                    mCurrentPlayChannel++;
                    if (mCurrentPlayChannel == (channelTotalNum - 1)) {
                        playUrlTag = false;
                    }
                }

                if (isPlayerHardCode) {
                    videoView.setChannelNum(mCurrentPlayChannel);
                } else {
                    ijkVideoView.setChannelNum(mCurrentPlayChannel);
                }
                showChannelNum();
                // Debounce: a press more than 300 ms after the previous one changes the channel at
                // once. A quicker press cancels the pending runnable and re-posts it for 500 ms,
                // so only the last press of a burst calls changeChannelLogic, which then clears
                // the field.
                if (pressKeyRunnable == null) {
                    pressKeyRunnable = new Runnable() {

                        @Override
                        public void run() {
                            changeChannelLogic(false);
                            pressKeyRunnable = null;
                        }
                    };
                } else {
                    update_tip.removeCallbacks(pressKeyRunnable);
                }

                if ((System.currentTimeMillis() - mLastPressKeyTime) > 300) {
                    changeChannelLogic(false);
                } else {
                    update_tip.postDelayed(pressKeyRunnable, 500);
                }
                mLastPressKeyTime = System.currentTimeMillis();
                break;
            case 1001:
                // Mirror of result 1000, moving downward: channel 0 wraps to channelTotalNum - 1.
                isNeedShowChannelNum = true;
                if (mCurrentPlayChannel <= 0) {
                    mCurrentPlayChannel = (channelTotalNum - 1);
                    playUrlTag = false;
                } else {
                    mCurrentPlayChannel--;
                    if (mCurrentPlayChannel == 0) {
                        playUrlTag = false;
                    }
                }

                if (isPlayerHardCode) {
                    videoView.setChannelNum(mCurrentPlayChannel);
                } else {
                    ijkVideoView.setChannelNum(mCurrentPlayChannel);
                }

                showChannelNum();

                if (pressKeyRunnable == null) {
                    pressKeyRunnable = new Runnable() {

                        @Override
                        public void run() {
                            changeChannelLogic(false);
                            pressKeyRunnable = null;
                        }
                    };
                } else {
                    update_tip.removeCallbacks(pressKeyRunnable);
                }

                if ((System.currentTimeMillis() - mLastPressKeyTime) > 300) {
                    changeChannelLogic(false);
                } else {
                    update_tip.postDelayed(pressKeyRunnable, 500);
                }
                mLastPressKeyTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
    }

    Runnable pauseButtonRunnable;

    /**
     * 暂停或者恢复播放
     */
    private boolean isPausePlayAllContent(boolean isPause, boolean isFromKey) {
        isChannelPlayPause = isPause;
        if (isPause) {// 暂停
            try {
                // Audio is paused only when the channel has audio files, may play audio and the
                // player is running; any player exception is printed and ignored.
                if (audioFileList.size() > 0 && isChannelPlayAudio && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            isChannelPlayPause = true;
            if (isFromKey) {
                iv_pause.setVisibility(View.VISIBLE);
            }
            // Removing nextPlayRunnable stops automatic advance to the next item while paused.
            update_tip.removeCallbacks(nextPlayRunnable);
            //图片播放暂停
            if (iv_show_pic.getVisibility() == View.VISIBLE) {
                if (isFromKey) {
                    // The pending pauseButtonRunnable is removed first, so it runs 3 seconds after
                    // the latest key press rather than after the first.
                    update_tip.removeCallbacks(pauseButtonRunnable);
                    update_tip.postDelayed(pauseButtonRunnable, 3000);
                }
                showTextToast("图片播放已暂停");
            } else if (ll_videoview.getVisibility() == View.VISIBLE) {
                //视频播放暂停
                if (isFromKey) {
                    update_tip.removeCallbacks(pauseButtonRunnable);
                    update_tip.postDelayed(pauseButtonRunnable, 3000);
                }
                showTextToast("视频播放已暂停");
                if (isPlayerHardCode) {
                    videoView.pause();
                } else {
                    ijkVideoView.pause();
                }
            } else if (ll_office.getVisibility() == View.VISIBLE) {//文档播放暂停
                // The document branch hides the pause icon. On a key press, if the preference
                // keyed by the file id string is true, it opens OfficeFileShowActivity with the
                // path, the id and an office_time of 30; otherwise it only warns.
                iv_pause.setVisibility(View.GONE);
                if (!isLoadFinishX5) {
                    tipToastUtil.showTipsWarn("请等待X5内核加载完毕");
                } else {
                    if (isFromKey) {
                        String officeId = "" + currentFileId;
                        if (SpUtils.getBoolean(officeId, false)) {
                            Intent intentOffice = new Intent(mainActivity, OfficeFileShowActivity.class);
                            intentOffice.putExtra("office_file_name", currentImgPath);
                            intentOffice.putExtra("office_id", officeId);
                            intentOffice.putExtra("office_time", 30);
                            startActivity(intentOffice);
                        } else {
                            tipToastUtil.showTipsWarn("文档尚未下载完毕");
                        }
                    } else {
                        showTextToast("文档播放已暂停");
                    }
                }
            } else {
                showTextToast("没有可执行项");
            }
        } else {// 恢复播放
            // Background audio is restarted only when no video is playing, so the two do not play
            // together.
            if (!isPlayingVideo) {
                try {
                    if (audioFileList.size() > 0 && isChannelPlayAudio && mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (isFromKey) {
                iv_pause.setVisibility(View.GONE);
            }

            isChannelPlayPause = false;
            //图片播放恢复
            if (iv_show_pic.getVisibility() == View.VISIBLE) {
                showTextToast("图片播放已恢复");
                // Automatic advance is scheduled again after the configured interval; for example,
                // an imageSettinginterval of 10 gives a 10000 ms delay.
                update_tip.postDelayed(nextPlayRunnable, CommUtils.imageSettinginterval * 1000);

                if (isFromKey) {
                    // On a key resume the scheduled executor is shut down and picTimeRunnable is
                    // re-posted after 1 second.
                    scheduledExecutorService.shutdownNow();
                    update_tip.removeCallbacks(picTimeRunnable);
                    update_tip.postDelayed(picTimeRunnable, 1000);
                }
            } else if (ll_videoview.getVisibility() == View.VISIBLE) {//本地视频播放恢复
                showTextToast("视频播放已恢复");
                try {
                    if (isPlayerHardCode) {
                        if (videoView != null) {
                            videoView.start();
                        }
                    } else {
                        // The software player is started through its underlying media player only
                        // when one exists.
                        if (ijkVideoView.getMediaPlayer() != null) {
                            ijkVideoView.getMediaPlayer().start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (ll_office.getVisibility() == View.VISIBLE) {//文档播放恢复
                showTextToast("文档播放已恢复");
                // Documents resume by scheduling the next item after officeSettingInterval
                // seconds.
                update_tip.postDelayed(nextPlayRunnable, CommUtils.officeSettingInterval * 1000);
            } else {
                showTextToast("没有可执行项");
            }
        }
        return true;
    }

    private boolean isFullScreenMode;

    /**
     * Paths without a "/" and null titles are ignored. If the name contains "_999_", the text
     * after the last such marker is shown; otherwise the text after the last slash is shown.
     * Example: "/sdcard/a/12_999_photo.jpg" shows "photo.jpg", and "/sdcard/a/pic.png" shows
     * "pic.png".
     */
    private void showFileTitle(String fileTitle) {
        if (fileTitle != null && fileTitle.contains("/")) {
            if (fileTitle.contains("_999_")) {
                tv_file_title.setText(fileTitle.substring(fileTitle.lastIndexOf("_999_") + 5));
            } else {
                tv_file_title.setText(fileTitle.substring(fileTitle.lastIndexOf("/") + 1));
            }

            if (!isFileTitleShow) {
                tv_file_title.setVisibility(View.VISIBLE);
            }
            isFileTitleShow = true;
            // Removing the earlier callback restarts the 3-second countdown on each call, so
            // showTitleView runs 3 seconds after the latest title.
            rl_root.removeCallbacks(showTitleView);
            rl_root.postDelayed(showTitleView, 3000);
        }
    }

    /**
     * Tracks whether the title view is visible, so that visibility is set only when it is first
     * shown.
     */
    private boolean isFileTitleShow;
    Runnable showTitleView;

    Runnable picTimeRunnable;

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Denominator of the "picture n/total" toast; computed in resetViewPagerTime and also used as
     * an upper clamp by showImgIndex.
     */
    private int theBigNumForShowPic;

    /**
     * Border flags for the pager: the first left press at position 0 only shows the index and sets
     * the left flag; a second left press leaves the pictures for documents or video.
     */
    private boolean isViewPagerBorderRight;

    private boolean isViewPagerBorderLeft;

    private int currentFileId;//当前文件ID
    private TipToastUtil tipToastUtil;
    private int currentOfficeIndex;
    private int viewPagerCurrentPosition;//viewpager的position
    private boolean isChannelPlayPause;//当前频道是否已经暂停
    private boolean isChannelPlayAudio;//当前频道是否能播放音频
    private int channelTotalNum;//频道总数
    private int mCurrentPlayChannel;//当前播放的频道
    private boolean isNeedShowChannelNum;
    private boolean isChangePicByKey;
    private boolean playUrlTag;//用户上下直接切换视频频道的标签
    private boolean isCutChannel;//切换频道还是换宝物
    ArrayList<AppFileBean> allFileList;
    private List<ImgPagerAdapterModel> picAdapterList;


    private List<ImgPagerAdapterModel> audioFileList;
    private int newAllFileIndex;


    private boolean isHtmlPause;
    private boolean isUpOrDown;//判断网页能否上下滚动
    /**
     * Shared by the channel debounce and the left/right debounce, so a left press followed quickly
     * by an up press delays the channel change too.
     */
    private long mLastPressKeyTime;//最近一次按下按钮的时间

    Runnable showTopFileRunnable;

    Runnable showBottomFileRunnable;

    private Runnable pressKeyRunnable;

    private Runnable pressKeyRunnable1;


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (pressKeyRunnable1 != null) {
                            update_tip.removeCallbacks(pressKeyRunnable1);
                        }
                        // A new runnable replaces the old one on every press. Example: presses at
                        // t=0, 200 and 400 ms step once at t=0 (if the last press was over 300 ms
                        // earlier); the one posted at 200 is cancelled, and the runnable posted at
                        // 400 runs at 900.
                        pressKeyRunnable1 = new Runnable() {
                            @Override
                            public void run() {
                                pressLeftKeyLogic();
                                pressKeyRunnable1 = null;
                            }
                        };
                        if ((System.currentTimeMillis() - mLastPressKeyTime) > 300) {
                            pressLeftKeyLogic();
                        } else {
                            update_tip.postDelayed(pressKeyRunnable1, 500);
                        }
                        mLastPressKeyTime = System.currentTimeMillis();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (pressKeyRunnable1 != null) {
                            update_tip.removeCallbacks(pressKeyRunnable1);
                        }
                        pressKeyRunnable1 = new Runnable() {
                            @Override
                            public void run() {
                                pressRightKeyLogic();
                                pressKeyRunnable1 = null;
                            }
                        };
                        if ((System.currentTimeMillis() - mLastPressKeyTime) > 300) {
                            pressRightKeyLogic();
                        } else {
                            update_tip.postDelayed(pressKeyRunnable1, 500);
                        }
                        mLastPressKeyTime = System.currentTimeMillis();
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // While a web page is paused, up only submits the scroll-to-top task (when
                        // scrolling is allowed) and always consumes the key.
                        if (isHtmlPause) {
                            if (isUpOrDown) {
                                upAndDonwThreadExecutor.submit(showTopFileRunnable);
                            }
                            return true;
                        }
                        // Only events with a repeat count of 0 change the channel.
                        if (event.getRepeatCount() == 0) {
                            isNeedShowChannelNum = true;
                            if (channelNumPopup == null) {
                                showChannelNum();
                                return true;
                            }
                            if (isCutChannel) {
                                // 向上频道切换

                                if (mCurrentPlayChannel >= (channelTotalNum - 1)) {
                                    mCurrentPlayChannel = 0;
                                    playUrlTag = false;
                                } else {
                                    mCurrentPlayChannel++;
                                    if (mCurrentPlayChannel == (channelTotalNum - 1)) {
                                        playUrlTag = false;
                                    }
                                }
                            } else {
                                //切换宝物
                                if (mCurrentPlayChannel >= 5) {
                                    mCurrentPlayChannel = 0;
                                } else {
                                    mCurrentPlayChannel++;

                                    if (mCurrentPlayChannel == 5) {
                                        playUrlTag = false;
                                    }
                                }
                            }

                            if (isPlayerHardCode) {
                                videoView.setChannelNum(mCurrentPlayChannel);
                            } else {
                                ijkVideoView.setChannelNum(mCurrentPlayChannel);
                            }
                            showChannelNum();
                            if (pressKeyRunnable == null) {
                                pressKeyRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        changeChannelLogic(false);
                                        pressKeyRunnable = null;
                                    }
                                };
                            } else {
                                update_tip.removeCallbacks(pressKeyRunnable);
                            }
                            if ((System.currentTimeMillis() - mLastPressKeyTime) > 300) {
                                changeChannelLogic(false);
                            } else {
                                update_tip.postDelayed(pressKeyRunnable, 500);
                            }
                            mLastPressKeyTime = System.currentTimeMillis();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Same as up, but submits the scroll-to-bottom task.
                        if (isHtmlPause) {
                            if (isUpOrDown) {
                                upAndDonwThreadExecutor.submit(showBottomFileRunnable);
                            }
                            return true;
                        }
                        if (event.getRepeatCount() == 0) {
                            isNeedShowChannelNum = true;
                            if (channelNumPopup == null) {
                                showChannelNum();
                                return true;
                            }
                            if (isCutChannel) {
                                //向下频道切换
                                if (mCurrentPlayChannel <= 0) {
                                    mCurrentPlayChannel = (channelTotalNum - 1);
                                    playUrlTag = false;
                                } else {
                                    mCurrentPlayChannel--;
                                    if (mCurrentPlayChannel == 0) {
                                        playUrlTag = false;
                                    }
                                }
                            } else {
                                //切换宝物
                                if (mCurrentPlayChannel <= 0) {
                                    mCurrentPlayChannel = 5;
                                    playUrlTag = false;
                                } else {
                                    mCurrentPlayChannel--;
                                }
                            }

                            if (isPlayerHardCode) {
                                videoView.setChannelNum(mCurrentPlayChannel);
                            } else {
                                ijkVideoView.setChannelNum(mCurrentPlayChannel);
                            }

                            showChannelNum();

                            if (pressKeyRunnable == null) {
                                pressKeyRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        changeChannelLogic(false);
                                        pressKeyRunnable = null;
                                    }
                                };
                            } else {
                                update_tip.removeCallbacks(pressKeyRunnable);
                            }
                            if ((System.currentTimeMillis() - mLastPressKeyTime) > 300) {
                                changeChannelLogic(false);
                            } else {
                                update_tip.postDelayed(pressKeyRunnable, 500);
                            }
                            mLastPressKeyTime = System.currentTimeMillis();

                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:


                        // Center or enter is ignored for 3 seconds after mExitTime, which
                        // resetViewPagerTime moves forward when the picture timer is reset.
                        if (System.currentTimeMillis() - mExitTime >= 3 * 1000) {

                            // With a picture visible, DisplayImageActivity opens with request code
                            // 2000 and playback pauses without showing the pause icon; result 2022
                            // or 202 later resumes through onActivityResult. Otherwise the key
                            // toggles the pause state.
                            if (iv_show_pic.getVisibility() == View.VISIBLE) {
                                Intent intent = new Intent(MainActivity1.this, DisplayImageActivity.class);
                                intent.putExtra("imgPath", currentImgPath);
                                // A negative file index is clamped to 0 before reading the media
                                // id.
                                intent.putExtra("imageId", allFileList.get(newAllFileIndex < 0 ? 0 : newAllFileIndex).getMedia_id() + "");
                                startActivityForResult(intent, 2000);
                                isPausePlayAllContent(true, false);
                                return true;
                            } else {
                                return isPausePlayAllContent(!isChannelPlayPause, true);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Left steps backward and right steps forward via newFilePlayLogic; the return value is not
     * used by the runnables that call these.
     */
    private boolean pressLeftKeyLogic() {
        newFilePlayLogic(false);
        return true;
    }

    private boolean pressRightKeyLogic() {
        newFilePlayLogic(true);
        return true;
    }

    /**
     * 按键切换图片时重置轮播计时并提示当前图片序号
     */
    private void resetViewPagerTime(boolean isPressKey, boolean leftKey, int delaySec) {
        isChangePicByKey = true;
        try {
            if (System.currentTimeMillis() - mExitTime > 2000 && scheduledExecutorService != null) {
                mExitTime = System.currentTimeMillis();
                scheduledExecutorService.shutdownNow();
                update_tip.removeCallbacks(picTimeRunnable);
                update_tip.postDelayed(picTimeRunnable, delaySec * 1000);
            }
            if (isPressKey && picAdapterList != null && picAdapterList.size() >= 1 && iv_show_pic.getVisibility() == View.VISIBLE) {
                // && binds tighter than ||: this is true when there is more than one picture and
                // the configured count is not 1, or when videos, pages or documents may also play.
                if (picAdapterList.size() != 1 && CommUtils.imageSettingnums != 1 || judgeVideosAllowable()
                        || judgeHtmlAllowable() || judgeOfficeAllowable()) {
                    // Example: 20 pictures with imageSettingnums 8 on channel 0 give a total of 8;
                    // on any other channel the total is 20.
                    if (picAdapterList.size() > CommUtils.imageSettingnums && mCurrentPlayChannel == 0) {
                        theBigNumForShowPic = CommUtils.imageSettingnums;
                    } else {
                        theBigNumForShowPic = picAdapterList.size();
                    }
                    if (leftKey) {
                        isViewPagerBorderRight = false;
                        if (viewPagerCurrentPosition <= 0) {
                            if (!isViewPagerBorderLeft && picAdapterList.size() != 1) {
                                showImgIndex();
                                isViewPagerBorderLeft = true;
                            } else {
                                isViewPagerBorderLeft = false;
                                if (judgeOfficeAllowable()) {
                                    currentOfficeIndex = 0;
                                    // Leaving the pictures to the left starts documents from index
                                    // 0 through message 704, or else starts video through message
                                    // 1007 with playUrlTag set; with neither available it shows
                                    // "total/total".
                                    update_tip.sendEmptyMessage(704);
                                } else if (judgeVideosAllowable()) {
                                    playUrlTag = true;
                                    messageSend(1007, 1, null);
                                } else {
                                    showTextToast("图片：" + theBigNumForShowPic + "/" + theBigNumForShowPic, 1000, 83);
                                }
                            }
                        } else {
                            showImgIndex();
                        }
                    } else {
                        showImgIndex();
                    }
                } else {
                    showTextToast("仅有一张图片", 1000, 83);
                    String str = picAdapterList.get(0).getImgPath();
                    showFileTitle(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImgIndex() {
        // Clamps the shown number to 1..theBigNumForShowPic; for example, position 9 with a total
        // of 8 shows "8/8", and position -1 shows "1/8".
        int showPicNum = viewPagerCurrentPosition + 1;
        if (showPicNum <= 0) {
            showPicNum = 1;
        } else if (showPicNum > theBigNumForShowPic) {
            showPicNum = theBigNumForShowPic;
        }
        showTextToast("图片：" + showPicNum + "/" + theBigNumForShowPic, 1000, 83);
    }

    boolean isExistPicArea;
    private boolean isIntoHtmlActivity;
    private ImageView iv_pause;

    private ImageView iv_show_pic;

    /**
     * Looked up in reverse order: with 5 named channels, index 0 reads key 5 and index 5 reads key
     * 0.
     */
    private HashMap<Integer, String> channelIndexToId;

    private boolean isPlayerHardCode;//是否用硬解

    /**
     * 上下频道切换
     */
    private void doChange(int chanNum, boolean isAutoInto) {

        stopVideoOrAudio();
        if (isPlayerHardCode) {
            videoView.changeVideosByChannelId("0");
        } else {
            ijkVideoView.changeVideosByChannelId("0");
        }


        if (channelIndexToId != null) {
            if (chanNum > CommUtils.channelIdToName.size()) {
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        stopVideoOrAudio();
                        isFullScreenMode = false;

                        ll_videoview.setVisibility(View.GONE);
                        iv_show_pic.setVisibility(isExistPicArea ? View.VISIBLE : View.INVISIBLE);
                    }
                });
                return;
            }

            String channelId = channelIndexToId.get(CommUtils.channelIdToName.size() - chanNum);
            if (channelId != null && channelId.equals("0")) {
                channelId = null;
            }
            getImgInfoBySp(channelId);

            if (isPlayerHardCode) {
                videoView.changeVideosByChannelId(channelId);
            } else {
                ijkVideoView.changeVideosByChannelId(channelId);
            }

            // With no pictures, messages 1002 and 1007 are sent so that playback continues through
            // the handler.
            if (picAdapterList == null || picAdapterList.size() <= 0) {//为了触发changeVideosByChannelId
                update_tip.sendEmptyMessage(1002);
                update_tip.sendEmptyMessage(1007);
            }
        }
    }

    /**
     * 上下频道切换
     */
    private void changeChannelLogic(boolean isAutoInto) {
        // The channel index is saved only when channelIdToName exists and has at least that many
        // entries; the video, leave-word and document views are then hidden, with any exception
        // printed.
        doChange(mCurrentPlayChannel, isAutoInto);

        if (CommUtils.channelIdToName != null && CommUtils.channelIdToName.size() >= mCurrentPlayChannel) {
            SpUtils.put("mCurrentPlayChannel", mCurrentPlayChannel);
        }
        recordWindowLog("切换频道--mCurrentPlayChannel=" + mCurrentPlayChannel);
        try {
            isFullScreenMode = false;
            ll_videoview.setVisibility(View.GONE);
            rl_leave_word.setVisibility(View.GONE);

            ll_office.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Path of the current item; passed as imgPath to DisplayImageActivity and as the document file
     * name to OfficeFileShowActivity.
     */
    private String currentImgPath;
}
