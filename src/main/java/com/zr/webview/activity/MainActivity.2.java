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
import com.zr.webview.view.PLVideoView1;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {


    public IMyAidlInterface iMyAidlInterface;

    private boolean is_sync_play;

    private MarqueeTextView tv_marquee;
    private ImageView iv_show_pic, iv_show_pic1, iv_music_icon;
    private ImageView iv_pause;// 暂停播放图片

    private Activity mainActivity;

    private TextView tv_is_networking, tv_file_title; // 是否联网
    private LinearLayout ll_office;// word容器
    private LinearLayout ll_videoview; //视频容器
    private MediaPlayer mediaPlayer;
    private TipToastUtil tipToastUtil;
    private PLVideoView1 plVideoView;

    private List<ImgPagerAdapterModel> picAdapterList; // 图片适配器 (目前用于存放全部的资源列表)
    private List<ReceivePhotoMsgModel> receivePhotoMsgList;

    private int x, y;

    /**
     * Cleared whenever a network status message is handled on the main thread.
     */
    private int mainThreadNoResponseNum = 0;

    private final int HANDLER_TIP_TOAST = 102; // 提示语
    private final int HANDLER_NORMAL_TOAST = 104;// 轻量级的 Toast
    private final int HANDLER_SHOW_NETWORKING = 103; // 显示网络连接情况

    private final int HANDLER_PLAN_CONTROL = 410; // 设备控制

    private final int HANDLER_SCREEN_LOG = 601;

    private final int HANDLER_ADD_MEDIA = 700;

    private final int HANDLER_HIDE_VIDEO = 701; // 退出播放视频

    private final int HANDLER_IMAGE_START = 702; // 启动图片播放

    private final int HANDLER_OFFICE_START = 704; // 文档播放

    private final int HANDLER_DEL_MEDIA = 705; // 删除文件

    private final int HANDLER_REDOWNLOAD_MEDIA = 707; // 重新下载文件

    private final int HANDLER_APK_UPDATE = 804;

    private final int HANDLER_PROGRESS_PREPARE = 805; // 文件下载开始
    private final int HANDLER_PROGRESS_CHANGE = 806; // 文件下载中
    private final int HANDLER_PROGRESS_FINISH = 807; // 文件下载完成
    private final int HANDLER_PLAY_VIDEO_LOGIC = 813;

    private final int HANDLER_PLAN_PLAY_SET_MEDIA_PRO = 901;

    private final int HANDLER_TEXTS_START = 1002;
    private final int HANDLER_VOICES_START = 1003;

    private final int HANDLER_ALL_TYPE_DATA_NULL = 1004; // 所有内容都null
    private final int HANDLER_SET_UI_BY_PARSE_HTML = 1005; // 根据html更改界面
    private final int HANDLER_AUTO_UPDATE_PROMPT = 1006;
    private final int HANDLER_VIDEO_START = 1007;

    private final int HANDLER_VOICES_CHANNEL = 1009; // 语音 播放通道

    private final int HANDLER_VIDEOS_CHANNEL = 1010; // 视频 播放通道
    private final int HANDLER_PICTURE_CHANNEL = 1011; // 图片 播放通道
    private final int HANDLER_GUNDONGZIMU = 1013;

    private final int DEVICE_PLAY_ORIGINAL_PICTURES = 10000;

    /**
     * These are exit reasons passed to destroyAll, not msg.what codes. 1005 and 1009 equal
     * HANDLER_SET_UI_BY_PARSE_HTML and HANDLER_VOICES_CHANNEL, so they must never be sent to
     * update_tip.
     */
    private final int MAINACTIVITY_ERROR_FTPRETRYOUTLIMIT = 1001;
    private final int MAINACTIVITY_ERROR_SETTING_REBOOTAPP = 1005;
    private final int MAINACTIVITY_ERROR_DEVICETODEFAULT_REBOOT = 1007;// 恢复出厂设置
    private final int MAINACTIVITY_ERROR_ONEDAYREBOOT = 1009;    // 一天固定间隔重起
    private final int MAINACTIVITY_ERROR_KEYEXIT = 1010; // 点击返回键退出

    private boolean isNetworkingNormal = false; //网络连接情况
    private boolean configUpdate = false;
    private boolean isReceivedFastly = true;

    private boolean timesSyncStatus = false; //请求更新服务器时间标记

    private boolean firstRun = true;

    private boolean isActivityOnPause = false;

    private boolean isApkUpdating = false; // apk是否在升级中

    private boolean isFullScreenMode = false; // 全屏模式,全屏状态下, 图片轮播

    private String deviceSn = "";

    private String currentUrl = "http://www.baidu.com"; //控制台更换图片的界面URL

    private String videoUrl = ""; //控制台更换视频的播放URL的解析URL

    private String updateApkVersionName = "99viewupdateversion.txt"; //本地APK版本记录

    private boolean isPlayerHardCode = false; //视频是否走硬解

    private int qrCodeLocationRule = 4; // 左上角 0 右上角 1 左下角 2 右下角  3 无 4

    private boolean isFileTitleShow = false; // 是否显示播放的文件名 true显示 false不显示

    private AudioManager audioManager = null;

    private java.util.concurrent.ExecutorService cachedThreadPool = null;

    private java.util.concurrent.ExecutorService singleThreadExecutor = null; // 单一线程池

    private java.util.concurrent.ExecutorService upAndDonwThreadExecutor = null; // 单一线程池 文件的上传与下载

    private java.util.concurrent.ScheduledExecutorService scheduledExecutorService = null;// 图片滚动切换的线程池

    private boolean debugOver = true;

    private long downloadVideoProgress = 0;

    private long currentSize = 0;

    private int downloadVideoTimeCounts = 0;

    private boolean isLoadFinishX5 = false;

    private int currentVolume = 0;

    private int mApplyChip = 2;// 芯片

    private int currentOfficeIndex = 0; // 加载office文档计数

    private int officeMaxShowNum = 10; // office,若计数器数值大于此值,会把此文件丢弃
    private boolean powerOnStatus = true; // 开机状态

    private boolean powerKeyProcess = false;

    private int isHasOwner = 0; // 0 解绑了   1绑定了

    private boolean isReDownloadPicFinish = true; // 重新下载文件并播放使用此锁

    private long heartEventUploadPicLastTime = 0; // 点击上传截图的时间

    private boolean playUrlTag = false; // 标记是否为上云台的地址

    private int runTagDelaySeconds = 10;

    private int area_show_model_id = 231; // 图片屏模板 id

    private boolean cmd20runTag = false;
    private boolean cmd21runTag = false;
    private boolean updateQRCrunTag = false;

    private boolean is_snapshot = false;//是否是截图

    private List<ImgPagerAdapterModel> haibaoAdapterList = new ArrayList<ImgPagerAdapterModel>(); // 海报适配器
    private List<ImgPagerAdapterModel> imageAdapterList = new ArrayList<ImgPagerAdapterModel>(); // 历史图片缓存

    private int viewPagerCurrentPosition = -1;

    private boolean isChannelPlayPause = false;

    private boolean isViewPagerBorderLeft = false;
    private boolean isViewPagerBorderRight = false;

    private boolean isNeedShowChannelNum = true; //是否显示频道号的开关

    private int channelTotalNum = 4; //默认频道数为4

    private HashMap<Integer, String> channelIndexToId;

    boolean botinit = false;

    private List<ImgPagerAdapterModel> audioFileList = new ArrayList<ImgPagerAdapterModel>();

    private int mCurrentPlayChannel = 0; // 默认频道一直播放状态

    private long mLastPressKeyTime = 0l; // 最后一次按下切换频率按钮的时间

    private boolean isCutChannel = true; // 切换频道按键 是否能执行事件

    private String mRegion = "";


    /**
     * Fields not declared in this class come from BaseActivity. The constructor gives them their
     * start values and builds the handler, runnables and service connection before any lifecycle
     * callback runs.
     */
    public MainActivity() {
        leaveWordCurrentPosition = 0; // 滚动微标
        audioIndex = 0;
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
        mWebkitType = 0;
        isVideoDonwloading = false;
        isOfficeReDownloading = false;
        isImageIdRepeat = false;
        isPlayingVideo = false;
        isCutText = false; // 防止文字列表滚动时，切换频道 每次滚动一个的变量 防重入
        htmlFileIndex = 0; // html文件名的id
        htmlMaxShowNum = 10;
        particleIconNum = 0; //粒子模板下载图片计数
        particleIconNames = "";
        defaultMuBanUrl = "http://203.0.113.10//index.php?s=Admin/Index/index/web_id/WEB_ID_PLACEHOLDER/showType/2";
        channel = null;
        channelFutureListener = null;
        isTheHost = false; // 是否是房主
        deviceList = new ArrayList<>();
        mSelfIpStr = "";
        newAllFileIndex = -1;
        newAllImageIndex = 0;
        newAllVideoIndex = 0;
        newAllOfficeIndex = 0;
        hasShowedFile = false;
        htmlPlayLogMap = new HashMap<>();

        // Only the host or a device not in sync mode advances to the next file. A synced non-host
        // device waits for the host to drive playback.
        nextPlayRunnable = new Runnable() {
            @Override
            public void run() {

                if (isTheHost || !is_sync_play) {
                    //从房主传过来的（或者单机版）
                    newFilePlayLogic(true);
                }
            }
        };

        // A Handler built without a Looper binds to the thread running this constructor, which for
        // an activity is the main thread. That is why every case may touch views directly. The
        // literal cases (1000, 1014-1016, 1111-1113, 11111, 11112) share the msg.what space with
        // the HANDLER_ constants and must not reuse their values.
        update_tip = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {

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
                        showTextToast("" + msg.obj);
                        break;

                    case HANDLER_SHOW_NETWORKING: //  显示当前网络连接情况
                        String netState = (String) msg.obj;
                        // arg1 codes: 2 and 3 come from a ping, while 1 and 2 mean the network is
                        // up. A non-ping report only updates the label and isNetworkingNormal when
                        // its text equals what is already shown. A ping result always overwrites
                        // them.
                        boolean isPingResult = (msg.arg1 == 2 || msg.arg1 == 3) ? true : false; //标记是否是Ping出来的结果
                        boolean isWordNoChange = (tv_is_networking.getText().toString().equals(netState)); //网络状态
                        if (isPingResult || isWordNoChange) {
                            if (netState != null) {
                                tv_is_networking.setText(netState);
                            }
                            if (msg.arg1 == 1 || msg.arg1 == 2) {
                                tv_is_networking.setVisibility(View.GONE);
                            } else {
                                tv_is_networking.setVisibility(View.VISIBLE);
                            }
                            isNetworkingNormal = (msg.arg1 == 1 || msg.arg1 == 2) ? true : false;
                        }
                        // Cleared for every network report, even an ignored one, because handling
                        // any message here proves the main thread is still responding.
                        mainThreadNoResponseNum = 0;
                        break;

                    case HANDLER_PLAN_CONTROL:
                        PlanModel planModelControl = (PlanModel) msg.obj;
                        String urlControl = planModelControl.getUrl();
                        String urlTypeControl = planModelControl.getUrlType();
                        try {
                            // urlType must be a decimal integer. A null or non-numeric value
                            // throws inside the try, is logged, and the command is dropped.
                            int type = Integer.valueOf(urlTypeControl);
                            controlCommand(type, urlControl);
                        } catch (Exception e) {
                            recordWindowLog("ERROR!!! Command 410 --", e);
                            e.printStackTrace();
                        }
                        break;

                    case HANDLER_SCREEN_LOG:
                        String mWriteStr = (String) msg.obj;
                        break;

                    case HANDLER_ADD_MEDIA:

                        String allVideoUrls = (String) msg.obj; // 用分号分隔

                        switch (msg.arg1) {
                            case 1: // 图片
                                String[] imgDownloadInfos = allVideoUrls.split(";");
                                recordWindowLog(getLineNumber() + ":" + "allVideoUrls:" + allVideoUrls);
                                break;

                            case 2:
                                // An empty video list on channel 0 falls back to the picture
                                // carousel.
                                if (allVideoUrls.length() <= 0) {
                                    if (mCurrentPlayChannel == 0) {
                                        messageSend(HANDLER_IMAGE_START, 0, "");
                                    }
                                } else {
                                    String[] videoDownloadInfos = allVideoUrls.split(";");
                                    recordWindowLog(getLineNumber() + ":" + "allVideoUrls:" + allVideoUrls);
                                }
                                break;

                        }
                        break;

                    case HANDLER_HIDE_VIDEO:
                        // Resetting newAllFileIndex to -1 before newFilePlayLogic(true) is shared
                        // by HANDLER_HIDE_VIDEO, HANDLER_OFFICE_START and
                        // HANDLER_PLAY_VIDEO_LOGIC.
                        newAllFileIndex = -1;
                        newFilePlayLogic(true);
                        break;

                    case HANDLER_IMAGE_START:    // 播放图片轮播
                        if (powerOnStatus) {
                            if (receivePhotoMsgList != null && receivePhotoMsgList.size() > 0) {
                                isFullScreenMode = false;
                                if (isExistTextArea) { // 存在文字区域
                                    update_tip.sendEmptyMessage(HANDLER_TEXTS_START);
                                }
                            }

                            ll_office.setVisibility(View.GONE); // 关闭文档容器
                            boolean imgExist = judgePicturesAllowable();
                            // arg1 11 asks for the title of the first picture. It is only read
                            // when judgePicturesAllowable() returned true.
                            if (imgExist && msg.arg1 == 11) {
                                String str = picAdapterList.get(0).getImgPath();
                                showFileTitle(str);
                            }

                            if (channelIndexToId != null) {
                                // Channel keys count down from the size of
                                // CommUtils.channelIdToName. For example, with 4 names and
                                // mCurrentPlayChannel 1, key 3 is looked up. Id "0" is turned into
                                // null, so it loads images the same way as having no channel map.
                                String channelId = channelIndexToId.get(CommUtils.channelIdToName.size() - mCurrentPlayChannel);
                                if (channelId != null && channelId.equals("0")) {
                                    channelId = null;
                                }
                                getImgInfoBySp(channelId);
                                stopVideoOrAudio();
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

                    case HANDLER_OFFICE_START:
                        if (!isActivityOnPause) {
                            newAllFileIndex = -1;
                            newFilePlayLogic(true);
                        }
                        break;

                    case HANDLER_DEL_MEDIA:
                        String url = "";
                        String assertName = "";
                        String mediaId = (String) msg.obj;
                        // Stored media URLs are keyed "RTVid_" + id. An empty value means the id
                        // is unknown, and nothing is deleted.
                        String videoIdKey = "RTVid_" + mediaId;
                        String mediaUrl = sharedPreferences.getString(videoIdKey, "");

                        recordWindowLog("目标删除文件 mediaUrl:" + mediaUrl);
                        if (mediaUrl.length() < 1) {
                            break;
                        }
                        assertName = parseNameByUrl(mediaUrl);
                        url = mediaUrl;
                        try {
                            // Matching is a substring test against the currently loaded video
                            // URLs. On a match the player is stopped before the file is deleted,
                            // and image playback restarts to fill the screen.
                            if (CommUtils.addrtInfoVideoUrl.contains(url)) {
                                plVideoView.customStop();
                                deleteSingleVideo(mediaId, assertName, true);
                                messageSend(HANDLER_IMAGE_START, 0, ""); // 播放默认图片
                            } else {
                                deleteSingleVideo(mediaId, assertName, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case HANDLER_REDOWNLOAD_MEDIA:  // 重新下载文件并播放
                        // picDownloadFailRecord holds image ids separated by ';'. Each id's URL is
                        // read from "RTImg_" + id, and ids without a stored URL are skipped.
                        String picFailed = sharedPreferences.getString("picDownloadFailRecord", "");
                        if (picFailed.length() > 0) {
                            String[] strings = picFailed.split(";");
                            for (String str : strings) {
                                String imgIdKey = "RTImg_" + str;
                                String mediaUrlTmp = sharedPreferences.getString(imgIdKey, "");
                                if (mediaUrlTmp.length() > 0) {
                                    if (mediaUrlTmp.contains("_999_")) {
                                        mediaUrlTmp.substring(0, mediaUrlTmp.lastIndexOf("_999_"));
                                    }
                                    downloadImageByOss(mediaUrlTmp, str, false);
                                }

                            }
                        }
                        break;

                    case HANDLER_APK_UPDATE:
                        recordWindowLog("下载更新包 isApkUpdating" + isApkUpdating);
                        if (!isApkUpdating) {
                            // The update download runs on cachedThreadPool so it cannot block the
                            // main thread. The finally block clears isApkUpdating even when the
                            // update throws, so a later 804 can try again.
                            cachedThreadPool.submit(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        beginApkUpdateForFtp(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        recordWindowLog("ERROR 下载更新包", e);
                                    } finally {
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
                        // The 800 ms delay lets the progress dialog appear before destroyAll
                        // restarts the app with exit reason 1005.
                        update_tip.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                destroyAll(true, " 设置属性重启中，请耐心等待... ", MAINACTIVITY_ERROR_SETTING_REBOOTAPP);
                            }
                        }, 800);
                        break;

                    case 1000:
                        recordWindowLog("---- case 1000 ----");
                        break;

                    case HANDLER_TEXTS_START:
                        if (powerOnStatus) {
                            isCutText = false;
                            leaveWordsChange(false);
                        }
                        break;

                    case HANDLER_VOICES_START:
                        // audioFileList is null after HANDLER_ALL_TYPE_DATA_NULL, which is why it
                        // is checked here. When audio is not allowed, the video view keeps the
                        // saved volume instead.
                        if (powerOnStatus && audioFileList != null) {
                            if (audioFileList.size() > 0) {
                                iv_music_icon.setVisibility(View.VISIBLE);
                            }
                            if (judgeAudioAllowable()) {
                                playTheVoiceLogic();
                            } else {
                                plVideoView.setVideoVolume(currentVolume);
                            }
                        }
                        break;
                    case HANDLER_ALL_TYPE_DATA_NULL: // 不存在多媒体

                        // Player, MediaPlayer and lists are released and set to null before the
                        // "rt" folder under saveFileRootPath is deleted. Handlers that run later
                        // therefore null-check picAdapterList, receivePhotoMsgList and
                        // audioFileList.
                        isFullScreenMode = false;
                        ll_videoview.setVisibility(View.GONE);
                        plVideoView.customStop();
                        plVideoView.clearPlaylist(); // 下次再播放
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
                        iv_show_pic.setVisibility(isExistPicArea ? View.VISIBLE : View.INVISIBLE);
                        iv_show_pic1.setVisibility(isExistPicArea ? View.VISIBLE : View.INVISIBLE);
                        tv_marquee.removeMarqueeCompleteListener();
                        tv_marquee.setVisibility(View.GONE);
                        File file2 = new File(CommUtils.saveFileRootPath + File.separator + "rt");
                        if (file2.exists()) {
                            FileDealUtil.deleteFolder(file2);
                        }
                        intoInitQrActivity(); //跳转清屏图
                        break;

                    case HANDLER_SET_UI_BY_PARSE_HTML:
                        if (powerOnStatus) {
                            promptReboot("图片切换特效已更改");
                        }
                        break;

                    case HANDLER_AUTO_UPDATE_PROMPT:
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
                        // Current playback is stopped first. The next content is chosen in
                        // priority order: video, office, pictures, text, otherwise the no-data
                        // frame.
                        stopVideoOrAudio();
                        if (powerOnStatus) {
                            if (judgeVideosAllowable()) {
                                iv_show_pic.setVisibility(View.GONE);
                                iv_show_pic1.setVisibility(View.GONE);
                                isFullScreenMode = false;
                                ll_office.setVisibility(View.GONE);
                                if (isExistPicArea) { // 存在图片/视频区域
                                    ll_videoview.setVisibility(View.VISIBLE);
                                    updateInitRtVidData(3);
                                    plVideoView.playVideosFromIndex0(0);
                                    toPauseBkVoice();
                                    if (msg.arg1 == 1) {
                                        String videoPath = plVideoView.getCurrentVideoFilePath();
                                        showFileTitle(videoPath);
                                    }
                                }
                            } else if (judgeOfficeAllowable()) {
                                // Reset so officeAutoLoadRunnable counts office rounds from zero
                                // again.
                                currentOfficeIndex = 0;
                                update_tip.sendEmptyMessage(HANDLER_OFFICE_START);
                            } else if (judgePicturesAllowable()) { // 处理图片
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

                    case HANDLER_VOICES_CHANNEL: // 语音通道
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

                    case HANDLER_VIDEOS_CHANNEL: // 视频通道
                        if (powerOnStatus) {
                            updateInitRtVidData(4);
                            // An empty CommUtils.addrtInfoVideoUrl means this channel has no
                            // videos, so the no-data frame is shown.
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

                    case HANDLER_PICTURE_CHANNEL: // 图片通道
                        if (powerOnStatus) {
                            stopVideoOrAudio();
                            stopChanelPlay();
                            getImgInfoBySp(null);
                            if (picAdapterList == null || picAdapterList.size() <= 0) {
                                photoFrameNoData();
                            }
                        }
                        break;

                    case HANDLER_GUNDONGZIMU:
                        if (powerOnStatus && receivePhotoMsgList != null && receivePhotoMsgList.size() > 0) {
                            showMarqueeMsg(false);
                        }
                        break;

                    case 1014:
                        mCurrentPlayChannel = 0;
                        playUrlTag = false;
                        plVideoView.setChannelNum(mCurrentPlayChannel);
                        changeChannelLogic(false);
                        final String[] strs = (String[]) msg.obj;
                        // The resource update runs 2400 ms after the switch to channel 0 has been
                        // started. msg.obj must be a String[] of at least four entries.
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
                        plVideoView.setChannelNum(mCurrentPlayChannel);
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
                            // Reverse lookup from channel id to index. If several keys share the
                            // id, the last one iterated wins. If none match, the index stays 0.
                            for (Map.Entry<Integer, String> entry : channelIndexToId.entrySet()) {
                                if (entry.getValue().equals(channelId)) {
                                    channelIndex = entry.getKey();
                                }
                            }
                        }
                        // The toast is only shown when the channel actually changes.
                        if (CommUtils.channelIdToName != null && mCurrentPlayChannel != channelIndex) {
                            showTextToast("接收频道资源，切换至：" + CommUtils.channelIdToName.get(channelId));
                        }
                        mCurrentPlayChannel = channelIndex;
                        playUrlTag = false;
                        plVideoView.setChannelNum(mCurrentPlayChannel);
                        changeChannelLogic(false);
                        break;

                    // 1111 shows the channel number and then switches to channel 5 through 11111,
                    // which switches silently. 1112 and 11112 do the same for channel 6.
                    case 1111:
                        showChannelNum();
                        // falls through

                    case 11111:
                        mCurrentPlayChannel = 5;
                        changeChannelLogic(true);
                        break;

                    case 1112:
                        showChannelNum();
                        // falls through

                    case 11112:
                        mCurrentPlayChannel = 6;
                        changeChannelLogic(true);

                        break;
                    // Sets the channel before showChannelNum, so the number shown is already 5.
                    case 1113:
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
                // After officeMaxShowNum rounds (10 by default) office playback is given up and
                // the picture carousel takes over.
                if (currentOfficeIndex < officeMaxShowNum) {
                    update_tip.sendEmptyMessage(HANDLER_OFFICE_START);
                } else {
                    ll_office.setVisibility(View.GONE);
                    messageSend(HANDLER_IMAGE_START, 0, "");
                }
            }
        };

        isMarqueeMsg1 = false;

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

        // Posts the same heartbeat event the service callback sends for a null message, so both
        // sources are handled in one place.
        heartTask = new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new HeartActivityEvent(CommUtils.Socket_Flag_Heart, null));
            }
        };

        // Synthesizes an upward swipe at (x, y): one down event, 101 moves spaced 10 ms and 5 px
        // apart, ending 500 px higher at 1000 ms, then the up event at that same point and time.
        // Instrumentation.sendPointerSync waits for the event to be handled and cannot be called
        // from the main thread, so this runnable has to run on a worker thread. isUpOrDown stays
        // false while the gesture is in flight.
        showBottomFileRunnable = new Runnable() {
            @Override
            public void run() {
                isUpOrDown = false;
                Instrumentation inst1 = new Instrumentation();
                long dowTime1 = SystemClock.uptimeMillis();
                inst1.sendPointerSync(MotionEvent.obtain(dowTime1, dowTime1, MotionEvent.ACTION_DOWN, x, y, 0));
                for (int i = 0; i < 101; i++) {
                    inst1.sendPointerSync(MotionEvent.obtain(dowTime1, dowTime1 + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 5, 0));
                }
                inst1.sendPointerSync(MotionEvent.obtain(dowTime1, dowTime1 + 1000, MotionEvent.ACTION_UP, x, y - 500, 0));
                isUpOrDown = true;
            }
        };

        // Mirror of showBottomFileRunnable: the same 101 moves of 5 px every 10 ms, but downward,
        // ending at y + 500 after 1000 ms. It has the same worker-thread requirement.
        showTopFileRunnable = new Runnable() {
            @Override
            public void run() {
                isUpOrDown = false;
                Instrumentation inst2 = new Instrumentation();
                long dowTime2 = SystemClock.uptimeMillis();
                inst2.sendPointerSync(MotionEvent.obtain(dowTime2, dowTime2, MotionEvent.ACTION_DOWN, x, y, 0));
                for (int i = 0; i < 101; i++) {
                    inst2.sendPointerSync(MotionEvent.obtain(dowTime2, dowTime2 + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 5, 0));
                }
                inst2.sendPointerSync(MotionEvent.obtain(dowTime2, dowTime2 + 1000, MotionEvent.ACTION_UP, x, y + 500, 0));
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
                if (isFileTitleShow) {
                    isFileTitleShow = false;
                    tv_file_title.setVisibility(View.INVISIBLE);
                }
            }
        };

        // Schedules ViewPagerTask every CommUtils.imageSettinginterval seconds. The first run
        // comes after one interval, and each delay is measured from the end of the previous run. A
        // zero or negative interval makes scheduleWithFixedDelay throw IllegalArgumentException.
        picTimeRunnable = new Runnable() {
            @Override
            public void run() {
                scheduledExecutorService = java.util.concurrent.Executors.newSingleThreadScheduledExecutor();
                scheduledExecutorService.scheduleWithFixedDelay(
                        new ViewPagerTask(),
                        CommUtils.imageSettinginterval,
                        CommUtils.imageSettinginterval,
                        java.util.concurrent.TimeUnit.SECONDS);
            }
        };

        imgRotation = 0; //图片旋转角度

        // serverSendToActivity is called by the service side, so results are posted through
        // EventBus rather than applied here. isPassData false with a null message is a heartbeat
        // tick. A non-null message marks the first Netty connection: acknowledge with code 1, then
        // go online and check for an app update, in that order. isPassData true forwards the
        // message as a data event.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                iMyAidlInterface = IMyAidlInterface.Stub.asInterface(service);
                try {
                    iMyAidlInterface.registerListenerCallback(new IMyAidlListener.Stub() {
                        @Override
                        public void serverSendToActivity(boolean isPassData, String message) throws RemoteException {
                            if (!isPassData) {
                                if (message == null) {
                                    Log.e("Activity接收端", "心跳Timer");
                                    EventBus.getDefault().post(new HeartActivityEvent(CommUtils.Socket_Flag_Heart, null));
                                } else {
                                    Log.e("Activity接收端", "Netty首次连接");
                                    iMyAidlInterface.activitySendToServer(1, null);
                                    connectServerOnline();
                                    checkIfUpdateApp();
                                }
                            } else {
                                //想要回传的数据
                                EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Data, message));
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared on disconnect, so every use of iMyAidlInterface must allow for null.
                iMyAidlInterface = null;
            }
        };
    }

}
