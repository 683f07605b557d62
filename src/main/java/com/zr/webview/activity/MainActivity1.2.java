/*
 * Builds the activity's shared state in its constructor: it fills in inherited fields, then
 * creates the runnables, the update_tip Handler and the service connection that the rest of the
 * activity drives. update_tip is the hub. Its handleMessage switches on msg.what to start or stop
 * image, video, audio, office and text playback, switch channels, show network status, run plan
 * commands, clear all content, or start an apk update. Posted runnables and the AIDL listener feed
 * it or run beside it. The runnables rotate office files and text, hide views and simulate swipes,
 * and the listener turns service callbacks into EventBus heart or data events. Flags such as
 * powerOnStatus, isPlayerHardCode and mCurrentPlayChannel are read across many cases, so they
 * decide which player and which branch a message reaches.
 */
package com.zr.webview.activity;

import aidl.IMyAidlInterface;
import aidl.IMyAidlListener;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.PlanModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.model.eventbus.HeartActivityEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.TipToastUtil;
import com.zr.webview.view.MarqueeTextView;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity1 extends BaseActivity {
    /**
     * Channel index to channel id. Case 1016 searches it by value to find an index.
     * HANDLER_IMAGE_START looks it up by key CommUtils.channelIdToName.size() -
     * mCurrentPlayChannel, and a null map sends that case down its no-channel branch.
     */
    private HashMap<Integer, String> channelIndexToId;
    /**
     * Assigned in onServiceConnected and set back to null in onServiceDisconnected, so any use
     * outside the listener must allow for null.
     */
    public IMyAidlInterface iMyAidlInterface;
    private IjkVideoView ijkVideoView;
    private ImageView iv_music_icon;
    private ImageView iv_show_pic, iv_pause;
    private LinearLayout ll_videoview, ll_office;
    /**
     * Used as the Context for the "version too low" toast in HANDLER_AUTO_UPDATE_PROMPT.
     */
    private Activity mainActivity;
    /**
     * HANDLER_ALL_TYPE_DATA_NULL resets, releases and nulls this player, so any later use has to
     * check for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * HANDLER_IMAGE_START with arg1 11 calls get(0) on this list, and HANDLER_ALL_TYPE_DATA_NULL
     * sets it to null.
     */
    private List<ImgPagerAdapterModel> picAdapterList;
    /**
     * Text messages. When the list is non-empty, HANDLER_IMAGE_START also sends
     * HANDLER_TEXTS_START and HANDLER_GUNDONGZIMU shows the marquee.
     */
    private List<ReceivePhotoMsgModel> receivePhotoMsgList;
    private TipToastUtil tipToastUtil;
    private TextView tv_is_networking, tv_file_title;
    private MarqueeTextView tv_marquee;
    private VideoView videoView;
    /**
     * Start point of the synthetic swipe gestures. The swipe runnables move the pointer 500 pixels
     * up or down from here.
     */
    private int x, y;
    /**
     * Reset to 0 on every HANDLER_SHOW_NETWORKING message, whichever branch runs, so it only
     * counts what happened since the main thread last handled a network status message.
     */
    private int mainThreadNoResponseNum = 0;
    private final int rtFtpDownloadNewUpdateProcessCountTag = 3;
    /**
     * Message codes for update_tip. They all share one switch together with the literal cases
     * 1000, 1014 to 1016 and 1111 to 11112, so each value must stay distinct among those cases.
     */
    private final int HANDLER_TIP_TOAST = 102;
    private final int HANDLER_NORMAL_TOAST = 104;
    private final int HANDLER_SHOW_NETWORKING = 103;
    private final int HANDLER_PLAN_CONTROL = 410;
    private final int HANDLER_SCREEN_LOG = 601;

    private final int HANDLER_ADD_MEDIA = 700;
    private final int HANDLER_HIDE_VIDEO = 701;
    private final int HANDLER_IMAGE_START = 702;
    private final int HANDLER_OFFICE_START = 704;
    private final int HANDLER_DEL_MEDIA = 705;
    private final int HANDLER_REDOWNLOAD_MEDIA = 707;
    private final int HANDLER_APK_UPDATE = 804;
    private final int HANDLER_PROGRESS_PREPARE = 805;
    private final int HANDLER_PROGRESS_CHANGE = 806;
    private final int HANDLER_PROGRESS_FINISH = 807;
    private final int HANDLER_PLAY_VIDEO_LOGIC = 813;

    private final int HANDLER_PLAN_PLAY_SET_MEDIA_PRO = 901;
    private final int HANDLER_TEXTS_START = 1002;
    private final int HANDLER_VOICES_START = 1003;
    private final int HANDLER_ALL_TYPE_DATA_NULL = 1004;
    private final int HANDLER_SET_UI_BY_PARSE_HTML = 1005;
    private final int HANDLER_AUTO_UPDATE_PROMPT = 1006;
    private final int HANDLER_VIDEO_START = 1007;

    private final int HANDLER_VOICES_CHANNEL = 1009;
    private final int HANDLER_VIDEOS_CHANNEL = 1010;
    private final int HANDLER_PICTURE_CHANNEL = 1011;

    private final int HANDLER_GUNDONGZIMU = 1013;

    private final int DEVICE_PLAY_ORIGINAL_PICTURES = 10000;

    /**
     * Reason codes passed to destroyAll rather than sent as msg.what. That is why they may share
     * values with the handler codes above.
     */
    private final int MAINACTIVITY_ERROR_FTPRETRYOUTLIMIT = 1001;
    private final int MAINACTIVITY_ERROR_SETTING_REBOOTAPP = 1005;
    private final int MAINACTIVITY_ERROR_DEVICETODEFAULT_REBOOT = 1007;
    private final int MAINACTIVITY_ERROR_ONEDAYREBOOT = 1009;
    private final int MAINACTIVITY_ERROR_KEYEXIT = 1010;

    /**
     * Set true only when a HANDLER_SHOW_NETWORKING message with arg1 1 or 2 passes that case's
     * update check, and false when arg1 is anything else.
     */
    private boolean isNetworkingNormal = false;
    private boolean configUpdate = false;
    private boolean isReceivedFastly = true;
    private boolean timesSyncStatus = false;
    private boolean firstRun = true;
    private boolean isActivityOnPause = false;
    /**
     * Guards HANDLER_APK_UPDATE so that at most one update task is submitted until the running one
     * clears this flag in its finally block.
     */
    private boolean isApkUpdating = false;
    private boolean isFullScreenMode = false;
    private String deviceSn = "";
    private String currentUrl = "http://www.baidu.com";
    private String videoUrl = "";
    private String updateApkVersionName = "99viewupdateversion.txt";
    /**
     * Chooses the player in every branch: true uses videoView, false uses ijkVideoView.
     */
    private boolean isPlayerHardCode = false;
    private int qrCodeLocationRule = 4;
    /**
     * Cleared, and the title view hidden, by the showTitleView runnable.
     */
    private boolean isFileTitleShow = false;
    private AudioManager audioManager = null;
    /**
     * Null here, so it must be assigned before a HANDLER_APK_UPDATE message is handled, or submit
     * will throw on null.
     */
    private ExecutorService cachedThreadPool = null;
    private ExecutorService singleThreadExecutor = null;
    private ExecutorService upAndDonwThreadExecutor = null;
    /**
     * Replaced by a new executor every time picTimeRunnable runs.
     */
    private ScheduledExecutorService scheduledExecutorService = null;
    private boolean debugOver = true;
    private boolean isLoadFinishX5 = false;
    /**
     * Volume restored on the ijk player when HANDLER_VOICES_START finds audio not allowed. The
     * hard-decoding player is left alone in that case.
     */
    private int currentVolume = 0;
    private int mApplyChip = 2;
    /**
     * Office rotation position. HANDLER_VIDEO_START resets it to 0, and officeAutoLoadRunnable
     * compares it with officeMaxShowNum to decide whether to keep showing office files.
     */
    private int currentOfficeIndex = 0;
    private int officeMaxShowNum = 10;
    /**
     * Gates most playback cases. When it is false, the image, text, voice, video, channel and
     * marquee messages do nothing, except that HANDLER_VIDEO_START still stops current playback
     * first.
     */
    private boolean powerOnStatus = true;
    private boolean powerKeyProcess = false;
    private int isHasOwner = 0;
    private boolean isReDownloadPicFinish = true;
    private long heartEventUploadPicLastTime = 0L;
    private boolean playUrlTag = false;
    private int runTagDelaySeconds = 10;
    private int area_show_model_id = 231;
    private boolean cmd20runTag = false;
    private boolean cmd21runTag = false;
    private boolean updateQRCrunTag = false;
    private boolean is_snapshot = false;
    private List<ImgPagerAdapterModel> haibaoAdapterList = new ArrayList<ImgPagerAdapterModel>();
    private List<ImgPagerAdapterModel> imageAdapterList = new ArrayList<ImgPagerAdapterModel>();
    private int viewPagerCurrentPosition = -1;

    private boolean isChannelPlayPause = false;
    private boolean isViewPagerBorderLeft = false;
    private boolean isViewPagerBorderRight = false;
    private boolean isNeedShowChannelNum = true;

    private int channelTotalNum = 4;
    boolean botinit = false;
    /**
     * HANDLER_ALL_TYPE_DATA_NULL sets this to null, which is why HANDLER_VOICES_START and
     * HANDLER_VOICES_CHANNEL check for null before reading its size.
     */
    private List<ImgPagerAdapterModel> audioFileList = new ArrayList<ImgPagerAdapterModel>();
    /**
     * Channel currently shown. Cases 1014 and 1015 reset it to 0, 1111, 11111 and 1113 set it to
     * 5, 1112 and 11112 set it to 6, and 1016 sets it to the index found for a channel id.
     */
    private int mCurrentPlayChannel = 0;
    private long mLastPressKeyTime = 0L;

    private boolean isCutChannel = true;
    private long downloadVideoProgress = 0L;
    private long currentSize = 0L;
    private int audioIndex = 0;

    /**
     * Handler() with no argument binds to the looper of the thread running this constructor. The
     * framework creates activities on the main thread, so update_tip handles its messages there
     * and may touch views directly.
     */
    public MainActivity1() {
        downloadVideoTimeCounts = 0;
        leaveWordCurrentPosition = 0;
        flag_checkLostAudioFile = true;
        mVideoAngle = 0;
        textTitleChangeEffect = 0;
        textBodyChangeEffect = 0;
        usbJpeg = false;
        usbVideo = false;
        lastSendHeartMsgTime = 0L;
        isSetBkImage = false;
        isExistTextArea = false;
        isExistPicArea = true;
        isChannelAllowImg = false;
        isChannelAllowVid = false;
        isChannelAllowTex = false;
        isChannelAllowWord = false;
        isChannelAllowHai = false;
        isChannelPlayAudio = false;
        isChannelAllowHtml = false;
        isChannelAllowOffice = false;
        isFullScreen = false;
        isUpOrDown = true;
        isHtmlPause = false;
        isChangePicByKey = true;
        mRegion = "";
        mWebkitType = 0;
        isVideoDonwloading = false;
        isOfficeReDownloading = false;
        isImageIdRepeat = false;
        isPlayingVideo = false;
        isCutText = false;
        htmlFileIndex = 0;
        htmlMaxShowNum = 10;
        particleIconNum = 0;
        particleIconNames = "";
        defaultMuBanUrl = "http://203.0.113.10//index.php?s=Admin/Index/index/web_id/YOUR_WEB_ID/showType/2";
        channel = null;
        channelFutureListener = null;
        // Starts at -1, the same value that HANDLER_HIDE_VIDEO, HANDLER_OFFICE_START and
        // HANDLER_PLAY_VIDEO_LOGIC write back just before calling newFilePlayLogic(true).
        newAllFileIndex = -1;
        newAllImageIndex = 0;
        newAllVideoIndex = 0;
        newAllOfficeIndex = 0;
        htmlPlayLogMap = new HashMap<>();
        // Unlike those handler cases, this runnable calls newFilePlayLogic(true) without first
        // resetting newAllFileIndex.
        nextPlayRunnable = new Runnable() {
            @Override
            public void run() {
                newFilePlayLogic(true);
            }
        };

        update_tip = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String s = "msg.what==" + msg.what;
                switch (msg.what) {
                    // arg1 0 shows the success style and any other value shows the error style.
                    // Nothing is shown while tipToastUtil is null.
                    case HANDLER_TIP_TOAST:
                        if (tipToastUtil != null) {
                            if (msg.arg1 == 0) {
                                tipToastUtil.showTipsSuccess((String) msg.obj);
                            } else {
                                tipToastUtil.showTipsError((String) msg.obj);
                            }
                        }
                        break;
                    case HANDLER_NORMAL_TOAST:
                        // The string concatenation turns a null obj into the text "null" rather
                        // than throwing.
                        showTextToast("" + msg.obj);
                        break;
                    case HANDLER_SHOW_NETWORKING:
                        String netState = (String) msg.obj;
                        boolean isPingResult = false, isWordNoChange = false;
                        // arg1 2 or 3 marks a ping result, and arg1 1 or 2 marks a working
                        // network. With arg1 2, the text is set, the view hidden and the flag set
                        // true. With arg1 3, the text is set, the view shown and the flag set
                        // false. With arg1 1, all of this happens only when the shown text already
                        // equals netState.
                        isPingResult = msg.arg1 == 2 || msg.arg1 == 3;
                        // tv_is_networking must already be bound, because getText is called before
                        // any check. A null netState never equals the text, so it only passes on a
                        // ping result.
                        isWordNoChange = tv_is_networking.getText().toString().equals(netState);
                        if (isPingResult || isWordNoChange) {
                            if (netState != null) {
                                tv_is_networking.setText(netState);
                            }
                            if (msg.arg1 == 1 || msg.arg1 == 2) {
                                tv_is_networking.setVisibility(View.GONE);
                            } else {
                                tv_is_networking.setVisibility(View.VISIBLE);
                            }
                            isNetworkingNormal = msg.arg1 == 1 || msg.arg1 == 2 ? true : false;
                        }
                        mainThreadNoResponseNum = 0;
                        break;
                    case HANDLER_PLAN_CONTROL:
                        PlanModel planModelControl = (PlanModel) msg.obj;
                        String urlControl = planModelControl.getUrl();
                        String urlTypeControl = planModelControl.getUrlType();
                        try {
                            // A null or non-numeric url type makes Integer.valueOf throw. The
                            // catch logs it, so one bad plan does not stop the handler.
                            controlCommand(Integer.valueOf(urlTypeControl), urlControl);
                        } catch (Exception e) {
                            recordWindowLog("ERROR!!! Command 410 --", e);
                            e.printStackTrace();
                        }
                        break;
                    case HANDLER_SCREEN_LOG:
                        String strLogContent = (String) msg.obj;
                        break;
                    case HANDLER_ADD_MEDIA:
                        String allVideoUrls = (String) msg.obj;
                        // allVideoUrls must be non-null for arg1 1 or 2, because split and length
                        // are called on it. With arg1 2, an empty string on channel 0 falls back
                        // to image playback.
                        switch (msg.arg1) {
                            case 1:
                                String[] array = allVideoUrls.split(";");
                                recordWindowLog(getLineNumber() + ":allVideoUrls:" + allVideoUrls);
                                break;
                            case 2:
                                if (allVideoUrls.length() > 0) {
                                    String[] array2 = allVideoUrls.split(";");
                                    recordWindowLog(getLineNumber() + ":allVideoUrls:" + allVideoUrls);
                                } else {
                                    if (mCurrentPlayChannel == 0) {
                                        messageSend(HANDLER_IMAGE_START, 0, "");
                                    }
                                }
                                break;
                        }
                        break;
                    case HANDLER_HIDE_VIDEO:
                        newAllFileIndex = -1;
                        newFilePlayLogic(true);
                        break;
                    case HANDLER_OFFICE_START:
                        // Office playback is not restarted while the activity is paused.
                        if (!isActivityOnPause) {
                            newAllFileIndex = -1;
                            newFilePlayLogic(true);
                        }
                        break;
                    case HANDLER_IMAGE_START:
                        if (powerOnStatus) {
                            // When text messages exist, leaving full screen also starts the text
                            // area, if the layout has one.
                            if (receivePhotoMsgList != null && receivePhotoMsgList.size() > 0) {
                                isFullScreenMode = false;
                                if (isExistTextArea) {
                                    update_tip.sendEmptyMessage(HANDLER_TEXTS_START);
                                }
                            }
                            ll_office.setVisibility(View.GONE);
                            boolean imgExist = judgePicturesAllowable();
                            if (imgExist) {
                                // With arg1 11 the first picture's title is shown, which requires
                                // picAdapterList to hold at least one entry because get(0) is
                                // called directly.
                                if (msg.arg1 == 11) {
                                    String str = picAdapterList.get(0).getImgPath();
                                    showFileTitle(str);
                                }
                            }
                            if (channelIndexToId != null) {
                                // For example, with four channel names and mCurrentPlayChannel 1,
                                // the key is 4 - 1 = 3. A mapped id of "0" is turned into null, so
                                // getImgInfoBySp gets the same argument as when there is no map.
                                String channelId = channelIndexToId.get(CommUtils.channelIdToName.size() - mCurrentPlayChannel);
                                if (channelId != null && channelId.equals("0")) {
                                    channelId = null;
                                }
                                getImgInfoBySp(channelId);
                                stopVideoOrAudio();
                                // With no pictures allowed, text starts. Only the branch without a
                                // channel map also sends HANDLER_VIDEO_START.
                                if (!imgExist) {
                                    update_tip.sendEmptyMessage(HANDLER_TEXTS_START);
                                }
                            } else {
                                getImgInfoBySp(null);
                                stopVideoOrAudio();
                                if (!imgExist) {
                                    update_tip.sendEmptyMessage(HANDLER_TEXTS_START);
                                    update_tip.sendEmptyMessage(HANDLER_VIDEO_START);
                                }
                            }
                        }
                        break;
                    case HANDLER_DEL_MEDIA:
                        String mediaId = (String) msg.obj;
                        // The URL is looked up under "RTVid_" plus the media id. An empty result
                        // means nothing is stored, and the case does nothing.
                        String videoIdKey = "RTVid_" + mediaId;
                        String mediaUrl = sharedPreferences.getString(videoIdKey, "");
                        recordWindowLog("目标删除文件 mediaUrl:" + mediaUrl);
                        if (mediaUrl.length() >= 1) {
                            String tmpFileName = parseNameByUrl(mediaUrl);
                            try {
                                // This is a substring match against the stored URL string. When it
                                // matches, the active player is stopped before the file is
                                // deleted, and image playback is started afterwards. Otherwise the
                                // file is only deleted.
                                if (CommUtils.addrtInfoVideoUrl.contains(mediaUrl)) {
                                    if (isPlayerHardCode) {
                                        videoView.customStop();
                                    } else {
                                        ijkVideoView.customStop();
                                    }
                                    deleteSingleVideo(mediaId, tmpFileName, true);
                                    messageSend(HANDLER_IMAGE_START, 0, "");
                                } else {
                                    deleteSingleVideo(mediaId, tmpFileName, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case HANDLER_REDOWNLOAD_MEDIA:
                        // The failed record is a semicolon-separated list of image ids. Each id is
                        // mapped through "RTImg_" plus the id to its URL and downloaded again with
                        // downloadImageByOss(url, id, false). Ids without a stored URL are
                        // skipped.
                        String picFailed = sharedPreferences.getString("picDownloadFailRecord", "");
                        if (picFailed.length() > 0) {
                            String[] strs = picFailed.split(";");
                            for (String str : strs) {
                                String imgIdKey = "RTImg_" + str;
                                String mediaUrlTmp = sharedPreferences.getString(imgIdKey, "");
                                if (mediaUrlTmp.length() > 0) {
                                    if (mediaUrlTmp.contains("_999_")) {
                                        mediaUrlTmp.substring(0,
                                                mediaUrlTmp.lastIndexOf("_999_"));
                                    }
                                    downloadImageByOss(mediaUrlTmp, str, false);
                                }
                            }
                        }
                        break;
                    case HANDLER_APK_UPDATE:
                        recordWindowLog("下载更新包 isApkUpdating" + isApkUpdating);
                        if (!isApkUpdating) {
                            // The flag is set on the main thread before submitting, so a second
                            // HANDLER_APK_UPDATE that arrives while the task runs is only logged.
                            isApkUpdating = true;
                            cachedThreadPool.submit(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        beginApkUpdateForFtp(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        recordWindowLog("ERROR 下载更新包", e);
                                    } finally {
                                        // Cleared in finally, so a failed update still allows a
                                        // later request to start a new one.
                                        isApkUpdating = false;
                                    }
                                }
                            });
                        }
                        break;
                    case HANDLER_PLAY_VIDEO_LOGIC:
                        newAllFileIndex = -1;
                        newFilePlayLogic(true);
                        break;
                    case HANDLER_PLAN_PLAY_SET_MEDIA_PRO:
                        showProgressDialog("设置属性重启中，请耐心等待...");
                        // Posting destroyAll 800 ms later returns control to the looper first, so
                        // the progress dialog can be drawn before the app is torn down.
                        update_tip.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                destroyAll(true, " 设置属性重启中，请耐心等待... ",
                                        MAINACTIVITY_ERROR_SETTING_REBOOTAPP);
                            }
                        }, 800);
                        break;
                    case 1000:
                        recordWindowLog("---- case 1000 ----");
                        break;
                    case HANDLER_TEXTS_START:
                        if (powerOnStatus) {
                            // isCutText is reset before leaveWordsChange(false) runs, and
                            // HANDLER_VIDEO_START uses the same pair of steps for its word
                            // fallback.
                            isCutText = false;
                            leaveWordsChange(false);
                        }
                        break;
                    case HANDLER_VOICES_START:
                        if (powerOnStatus && audioFileList != null) {
                            // The music icon is shown whenever the list has entries, even when
                            // judgeAudioAllowable then rejects playback.
                            if (audioFileList.size() > 0) {
                                iv_music_icon.setVisibility(View.VISIBLE);
                            }
                            if (judgeAudioAllowable()) {
                                playTheVoiceLogic();
                            } else {
                                if (!isPlayerHardCode && ijkVideoView != null) {
                                    ijkVideoView.setVideoVolume(currentVolume);
                                }
                            }
                        }
                        break;
                    case HANDLER_ALL_TYPE_DATA_NULL:
                        // Clears everything in this order: it hides and stops the player and
                        // empties its playlist, releases the MediaPlayer, drops the text, picture
                        // and audio lists, hides the music icon and the marquee, deletes the "rt"
                        // folder under CommUtils.saveFileRootPath, and finally opens the QR
                        // activity.
                        isFullScreenMode = false;
                        ll_videoview.setVisibility(View.GONE);
                        if (isPlayerHardCode) {
                            videoView.customStop();
                            videoView.clearPlaylist();
                        } else {
                            ijkVideoView.customStop();
                            ijkVideoView.clearPlaylist();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                        leaveWordCurrentPosition = 0;
                        receivePhotoMsgList = null;

                        picAdapterList = null;

                        audioFileList = null;
                        iv_music_icon.setVisibility(View.INVISIBLE);

                        // The picture view stays visible only when the layout has a picture area.
                        iv_show_pic.setVisibility(isExistPicArea ? View.VISIBLE : View.INVISIBLE);
                        tv_marquee.removeMarqueeCompleteListener();
                        tv_marquee.setVisibility(View.GONE);

                        File file = new File(CommUtils.saveFileRootPath + File.separator + "rt");
                        if (file.exists()) {
                            FileDealUtil.deleteFolder(file);
                        }
                        intoInitQrActivity();
                        break;
                    case HANDLER_SET_UI_BY_PARSE_HTML:
                        if (powerOnStatus) {
                            promptReboot("图片切换特效已更改");
                        }
                        break;
                    case HANDLER_AUTO_UPDATE_PROMPT:
                        // arg1 1 closes the dialog and shows the "version too low" toast, arg1 2
                        // only closes the dialog, and any other value opens the upgrade progress
                        // dialog.
                        if (msg.arg1 == 1) {
                            cancelProgressDialog();
                            Toast.makeText(mainActivity, "安装包版本过低", Toast.LENGTH_SHORT).show();
                        } else if (msg.arg1 == 2) {
                            cancelProgressDialog();
                        } else {
                            showProgressDialog("新版本正在升级中，请耐心等待...");
                        }
                        break;
                    case HANDLER_VIDEO_START:
                        // Current playback is stopped even when power is off. Then the first
                        // allowed type wins, in this order: video, office, pictures, words. If
                        // none is allowed, photoFrameNoData runs.
                        stopVideoOrAudio();
                        if (powerOnStatus) {
                            if (judgeVideosAllowable()) {
                                iv_show_pic.setVisibility(View.GONE);
                                isFullScreenMode = false;
                                ll_office.setVisibility(View.GONE);
                                // Video is only shown when a picture area exists.
                                // updateInitRtVidData(3) runs before the chosen player starts from
                                // index 0, and the background voice is paused.
                                if (isExistPicArea) {
                                    ll_videoview.setVisibility(View.VISIBLE);
                                    updateInitRtVidData(3);
                                    if (isPlayerHardCode) {
                                        videoView.playVideosFromIndex0(0);
                                    } else {
                                        ijkVideoView.playVideosFromIndex0(0);
                                    }
                                    toPauseBkVoice();
                                    // arg1 1 shows the title of the file the player reports as
                                    // current, right after playback starts.
                                    if (msg.arg1 == 1) {
                                        String videoPath;
                                        if (isPlayerHardCode) {
                                            videoPath = videoView.getCurrentVideoFilePath();
                                        } else {
                                            videoPath = ijkVideoView.getCurrentVideoFilePath();
                                        }
                                        showFileTitle(videoPath);
                                    }
                                }
                            } else if (judgeOfficeAllowable()) {
                                currentOfficeIndex = 0;
                                update_tip.sendEmptyMessage(HANDLER_OFFICE_START);
                            } else if (judgePicturesAllowable()) {
                                ll_videoview.setVisibility(View.GONE);
                                isFullScreenMode = false;
                            } else if (judgeWordsAllowable()) {
                                isCutText = false;
                                leaveWordsChange(false);
                            } else {
                                recordWindowLog(getLineNumber() + "-judgeAudioAllowable");
                                photoFrameNoData();
                            }
                        }
                        break;
                    case HANDLER_VOICES_CHANNEL:
                        if (powerOnStatus) {
                            if (audioFileList != null && audioFileList.size() > 0) {
                                stopChanelPlay();
                                playTheVoiceLogic();
                            } else {
                                stopChanelPlay();
                                photoFrameNoData();
                            }
                        }
                        break;
                    case HANDLER_VIDEOS_CHANNEL:
                        if (powerOnStatus) {
                            // updateInitRtVidData(4) runs before the URL list is checked.
                            // HANDLER_PLAY_VIDEO_LOGIC is sent only when checkVideoFileExist
                            // returns false.
                            updateInitRtVidData(4);
                            if (CommUtils.addrtInfoVideoUrl.length() > 0) {
                                stopChanelPlay();
                                if (!checkVideoFileExist()) {
                                    messageSend(HANDLER_PLAY_VIDEO_LOGIC, 0, null);
                                }
                            } else {
                                stopChanelPlay();
                                photoFrameNoData();
                            }
                        }
                        break;
                    case HANDLER_PICTURE_CHANNEL:
                        if (powerOnStatus) {
                            stopVideoOrAudio();
                            stopChanelPlay();
                            getImgInfoBySp(null);
                            // A non-empty picture list takes no further step here, and only an
                            // empty or null list falls back to photoFrameNoData.
                            if (picAdapterList != null && picAdapterList.size() > 0) {
                            } else {
                                photoFrameNoData();
                            }
                        }
                        break;
                    case HANDLER_GUNDONGZIMU:
                        if (powerOnStatus) {
                            if (receivePhotoMsgList != null && receivePhotoMsgList.size() > 0) {
                                showMarqueeMsg(false);
                            }
                        }
                        break;
                    case 1014:
                        // Cases 1014 and 1015 switch to channel 0 on both the chosen player and
                        // changeChannelLogic(false). The four-element String[] in obj is only read
                        // 2400 ms later, when updateRTVideo or updateRTImage runs.
                        mCurrentPlayChannel = 0;
                        playUrlTag = false;
                        if (isPlayerHardCode) {
                            videoView.setChannelNum(mCurrentPlayChannel);
                        } else {
                            ijkVideoView.setChannelNum(mCurrentPlayChannel);
                        }
                        changeChannelLogic(false);
                        // Declared final so the delayed runnable can capture it. obj must be a
                        // String[] of at least four entries.
                        final String[] strs = (String[]) msg.obj;
                        update_tip.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateRTVideo(strs[0], strs[1], strs[2], strs[3]);
                            }
                        }, 2400);
                        break;
                    case 1015:
                        final String[] strs1 = (String[]) msg.obj;
                        mCurrentPlayChannel = 0;
                        playUrlTag = false;
                        if (isPlayerHardCode) {
                            videoView.setChannelNum(mCurrentPlayChannel);
                        } else {
                            ijkVideoView.setChannelNum(mCurrentPlayChannel);
                        }
                        changeChannelLogic(false);
                        update_tip.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateRTImage(false, strs1[0], strs1[1], strs1[2], strs1[3]);
                            }
                        }, 2400);
                        break;
                    case 1016:
                        String channelId = (String) msg.obj;
                        int channelIndex = 0;
                        if (channelIndexToId != null) {
                            // Any entry whose value equals channelId overwrites channelIndex, so
                            // with duplicates the last one iterated wins, and no match leaves 0.
                            // For example, {1="a", 2="b"} with "b" gives index 2.
                            for (Map.Entry<Integer, String> entry : channelIndexToId.entrySet()) {
                                if (entry.getValue().equals(channelId)) {
                                    channelIndex = entry.getKey();
                                }
                            }
                        }
                        if (CommUtils.channelIdToName != null) {
                            // The switch toast appears only when the index actually changes and
                            // the name map exists.
                            if (mCurrentPlayChannel != channelIndex) {
                                showTextToast("接收频道资源，切换至：" + CommUtils.channelIdToName.get(channelId));
                            }
                        }
                        mCurrentPlayChannel = channelIndex;
                        playUrlTag = false;
                        if (isPlayerHardCode) {
                            videoView.setChannelNum(mCurrentPlayChannel);
                        } else {
                            ijkVideoView.setChannelNum(mCurrentPlayChannel);
                        }
                        changeChannelLogic(false);
                        break;
                    case 1111:
                        // No break, so 1111 falls through into 11111. It shows the channel number
                        // and then switches to channel 5, while 11111 alone switches without
                        // showing it. 1112 and 11112 work the same way for channel 6.
                        showChannelNum();
                    case 11111:
                        mCurrentPlayChannel = 5;
                        changeChannelLogic(true);
                        break;
                    case 1112:
                        showChannelNum();
                    case 11112:
                        mCurrentPlayChannel = 6;
                        changeChannelLogic(true);
                        break;
                    case 1113:
                        // Unlike 1111, the channel is set to 5 before showChannelNum runs.
                        mCurrentPlayChannel = 5;
                        showChannelNum();
                        changeChannelLogic(true);
                        break;

                    default:
                        break;
                }
            }
        };

        officeAutoLoadRunnable = new Runnable() {
            @Override
            public void run() {
                // While currentOfficeIndex is below officeMaxShowNum (10), it asks for another
                // office file. Otherwise it hides the office view and returns to images. The index
                // itself is not advanced here.
                if (currentOfficeIndex < officeMaxShowNum) {
                    update_tip.sendEmptyMessage(HANDLER_OFFICE_START);
                } else {
                    ll_office.setVisibility(View.GONE);
                    messageSend(HANDLER_IMAGE_START, 0, "");
                }
            }
        };
        textSwitchRunnable = new Runnable() {
            @Override
            public void run() {
                theNextTextPlay();
            }
        };
        equipmentModel = "";
        isIntoHtmlActivity = false;
        isIntoInitQrActivity = false;
        isNettyConnectByService = false;
        connectServerCount = 0;
        isFirstSendRegister = true;
        heartTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread and only posts a heart event, leaving the
                // handling to EventBus subscribers.
                EventBus.getDefault().post(new HeartActivityEvent(CommUtils.Socket_Flag_Heart, null));
            }
        };

        // 模拟向上滑动手势
        showBottomFileRunnable = new Runnable() {
            @Override
            public void run() {
                // Instrumentation.sendPointerSync refuses to run on the main application thread,
                // so this runnable must run on a worker thread. isUpOrDown is false only while the
                // gesture is being injected.
                isUpOrDown = false;
                Instrumentation inst = new Instrumentation();
                long dowTime = SystemClock.uptimeMillis();
                inst.sendPointerSync(MotionEvent.obtain(dowTime, dowTime, MotionEvent.ACTION_DOWN, x, y, 0));
                // Sends 101 moves, with i from 0 to 100, each 10 ms later and 5 pixels higher than
                // the last. The final move lands at y - 500 at 1000 ms, matching the UP event.
                for (int i = 0; i < 1 + 100; i++) {
                    inst.sendPointerSync(MotionEvent.obtain(dowTime, dowTime + (i * 10), MotionEvent.ACTION_MOVE, x, y - (int) (i * 5), 0));
                }
                inst.sendPointerSync(MotionEvent.obtain(dowTime, dowTime + 1000, MotionEvent.ACTION_UP, x, y - 500, 0));
                isUpOrDown = true;
            }
        };
        // 模拟向下滑动手势
        showTopFileRunnable = new Runnable() {
            @Override
            public void run() {
                // Same gesture as the upward swipe, mirrored. Each move is 5 pixels lower, ending
                // at y + 500.
                isUpOrDown = false;
                Instrumentation inst = new Instrumentation();
                long dowTime = SystemClock.uptimeMillis();
                inst.sendPointerSync(MotionEvent.obtain(dowTime, dowTime, MotionEvent.ACTION_DOWN, x, y, 0));
                for (int i = 0; i < 1 + 100; i++) {
                    inst.sendPointerSync(MotionEvent.obtain(dowTime, dowTime + (i * 10), MotionEvent.ACTION_MOVE, x, y + (int) (i * 5), 0));
                }
                inst.sendPointerSync(MotionEvent.obtain(dowTime, dowTime + 1000, MotionEvent.ACTION_UP, x, y + 500, 0));
                isUpOrDown = true;
            }
        };
        pauseButtonRunnable = new Runnable() {
            @Override
            public void run() {
                iv_pause.setVisibility(View.GONE);
            }
        };
        showTitleView = new Runnable() {
            @Override
            public void run() {
                // The flag check makes repeated posts harmless once the title is already hidden.
                if (isFileTitleShow) {
                    isFileTitleShow = false;
                    tv_file_title.setVisibility(View.INVISIBLE);
                }
            }
        };

        picTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // Creates a new single-thread scheduler on each run and starts ViewPagerTask with
                // CommUtils.imageSettinginterval seconds as both the first delay and the gap. With
                // an interval of 5, the first page turn comes after 5 s and each later one 5 s
                // after the previous run ends.
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(),
                        CommUtils.imageSettinginterval, CommUtils.imageSettinginterval, TimeUnit.SECONDS);
            }
        };

        imgRotation = 0;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the binder so the listener and the rest of the activity can call the
                // service through this field.
                iMyAidlInterface = IMyAidlInterface.Stub.asInterface(service);
                try {
                    iMyAidlInterface.registerListenerCallback(new IMyAidlListener.Stub() {
                        @Override
                        public void serverSendToActivity(boolean isPassData, String data)
                                throws RemoteException {
                            // When isPassData is false, a null data value is a heart tick and a
                            // non-null value is the first connection. On first connection the code
                            // registers with the service (code 1), connects to the server and
                            // checks for an app update. When isPassData is true, data is forwarded
                            // unchanged as a DataActivityEvent.
                            if (!isPassData) {  // 非传递数据
                                if (data == null) {
                                    Log.e("Activity接收端", "心跳Timer");
                                    EventBus.getDefault().post(new HeartActivityEvent(CommUtils.Socket_Flag_Heart, null));//发送心跳
                                } else {
                                    Log.e("Activity接收端", "Netty首次连接");
                                    iMyAidlInterface.activitySendToServer(1, null);                                                  // 发起首次注册
                                    connectServerOnline();                                                                              // 连接至服务器
                                    checkIfUpdateApp();                // 检查apk升级
                                }
                            } else {
                                EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Data, data));
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Dropping the reference marks the service as gone, so callers checking for null
                // stop using the stale binder.
                iMyAidlInterface = null;
            }
        };
    }

}
