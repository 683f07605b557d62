/*
 * Declares, with no methods or initialiser code, the state of an Android activity built on
 * BaseActivity that shows media on screen: video players, image pagers, marquee and leave-word
 * text views, office and HTML content, popups for menus and channels, and particle effects.
 * Alongside the views it holds a Netty client (bootstrap, event loop group, channel), an AIDL
 * service binding, a heartbeat Timer, several executors, and many flags and counters. The HANDLER_
 * and MAINACTIVITY_ERROR_ finals are blank, so Java requires every constructor to assign each of
 * them exactly once.
 */
package com.zr.webview.activity;

import aidl.IMyAidlInterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.sdk.android.oss.OSS;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plattysoft.leonids.ParticleSystem;
import com.zr.webview.adapter.ImgPagerAdapter;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.model.ReceivePlanMsgModel;
import com.zr.webview.model.UPanFileInfoModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.util.TipToastUtil;
import com.zr.webview.view.ATextView;
import com.zr.webview.view.MarqueeTextView;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;
import com.zr.webview.view.scroller.FixedSpeedScroller;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.EventLoopGroup;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import org.apache.log4j.Logger;

public class MainActivity1 extends BaseActivity {
    /**
     * Array of the two external-storage permission names, in the String[] form that Android's
     * runtime permission request expects; it is static, so all instances share one array.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    //权限申请标记
    private static int REQUEST_PERMISSION_CODE = 1;


    //粒子效果变量
    private ParticleSystem psFh1,psFh2,psXh1,psXh2,psXh3,psBz1,psBz2,psBz3;
    /**
     * Each of these ParticleSystem references starts as null and stays null until assigned, so
     * code using one of them must expect null before the effects are built.
     */
    private ParticleSystem psHb1,psHb2,psHb3,psHb4,psHb5,psHb6;
    private ParticleSystem psZdy1,psZdy2,psZdy3,psZdy4,psZdy5,psZdy6,psZdy7,psZdy8,psZdy9,psZdy10;
    private int particleIconNum;
    private String particleIconNames;

    private int theBigNumForShowPic;

    /**
     * Computed once when the class is initialised, not per activity: if the storage root were
     * /storage/emulated/0, this would be /storage/emulated/0/oss/, and the trailing slash lets a
     * file name be appended directly.
     */
    private final static String FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "oss/";// 保存在手机存储中的根目录 oss/

    /**
     * Items shown through imgPagerAdapter; the list and the adapter are separate fields, so
     * changing one does not update the other by itself.
     */
    private List<ImgPagerAdapterModel> picAdapterList;
    private ImgPagerAdapter imgPagerAdapter;

    private int rebootRandomMinute;
    private ExecutorService cachedThreadPool;  //线程池

    private MediaPlayer mediaPlayer;

    /**
     * Instance field using getClass(), so it names the runtime class; a subclass instance would
     * log under the subclass's simple name rather than MainActivity1.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Public and static, so one value is shared by every instance and readable by other classes;
     * it starts false and outlives activity recreation within the same process.
     */
    public static boolean gags_tag = false;

    private long lastPlayVideoTime;

    private String StreamChannelUrl;
    private String H5ChannelUrl;
    private String AnimationChannelUrl;

    private int initMarqueeTextPosition;

    private int imgRotation;

    private long bootTimes;

    private String deviceSn;

    private long mLastSendToGuardTime;

    private boolean isAlongSetBg;
    private boolean configUpdate;

    private boolean isReceivedFastly;
    private boolean timesSyncStatus;


    private boolean firstRun;


    /**
     * Keyed by boxed Long, so lookups match on the numeric value through equals, not on object
     * identity.
     */
    private HashMap<Long, Boolean> urlPlayStartTime;

    /**
     * Maps an Integer channel index to a String id; HashMap allows one null key, and a second put
     * with the same index replaces the earlier id.
     */
    private HashMap<Integer, String> channelIndexToId;

    private String appName;


    private List<ReceivePlanMsgModel> receivePlanMsgList;
    private List<ReceivePhotoMsgModel> receivePhotoMsgList;


    private boolean isActivityOnPause;

    //播放日志Map
    private Map<Integer, Integer> playLogMap;


    /**
     * One Gson instance is enough for reuse; it stays null until assigned.
     */
    private Gson gson;

    // app是否在更新
    private boolean isApkUpdating;
    // 网络是否正常标识
    private boolean isNetworkingNormal;
    // 显示频道号
    private PopupWindow channelNumPopup;
    // 上次更新apk时的version_name
    private String updateApkVersionName;
    // 是否是硬件解码
    private boolean isPlayerHardCode;
    // 二维码显示位置规则
    private int qrCodeLocationRule;
    // 是否显示文件标题
    private boolean isFileTitleShow;

    private RelativeLayout rl_root;
    private Activity mainActivity;


    private boolean debugOver;


    private boolean isLoadFinishX5;


    private LinearLayout llaabb;


    private ImageView iv_pause;

    private int currentHtmlId;

    private Timer timerHeart;

    private int currentOfficeIndex;

    private int currentFileId;

    private int officeMaxShowNum;


    private boolean powerOnStatus;
    private boolean powerKeyProcess;


    private boolean is_snapshot;

    private List<ImgPagerAdapterModel> haibaoAdapterList;
    private int viewPagerCurrentPosition;

    /**
     * Package-private rather than private, so any class in com.zr.webview.activity can read or
     * change it.
     */
    boolean botinit;


    private List<ImgPagerAdapterModel> audioFileList;
    private int audioIndex;


    private boolean isCutChannel;


    private String currentImgPath;

    /**
     * Both longs are declared in one statement and start at 0.
     */
    private long downloadVideoProgress, currentSize;


    private boolean isHtmlPause;

    private boolean isChangePicByKey;


    private String mRegion;
    private boolean isIntoInitQrActivity;


    private boolean isVideoDonwloading;

    private boolean isImageIdRepeat;

    private boolean isPlayingVideo;


    private String defaultMuBanUrl;

    /**
     * In Netty, a Bootstrap set up with an EventLoopGroup (bootstrap, group) yields a Channel once
     * it connects; this field holds that channel and is null before any connection.
     */
    private Channel channel;


    private boolean isIntoHtmlActivity;



    private boolean isNettyConnectByService;

    private int connectServerCount;

    private boolean isFirstSendRegister;

    // 心跳任务
    private TimerTask heartTask;

    // 服务绑定
    public IMyAidlInterface iMyAidlInterface;
    /**
     * Holds the ServiceConnection whose callbacks deliver the service binder that iMyAidlInterface
     * wraps; iMyAidlInterface is public and null until the service connects.
     */
    ServiceConnection connection;


    private View rl_leave_word;

    private int leaveWordCurrentPosition;

    private int textTitleChangeEffect;
    private int textBodyChangeEffect;


    private boolean isFullScreenMode;

    private AlertDialog alertDialog;
    /**
     * Package-private list of AppFileBean rows, visible to classes in the same package.
     */
    ArrayList<AppFileBean> allFileList;
    private Bootstrap bootstrap;
    private Button bt_office;
    private Runnable channelListShowRunnable;
    private ImageView downloadImgMarkView;
    private EventLoopGroup group;
    private ArrayList<String> htmlTitleList;
    private ArrayList<String> htmlUrlList;
    private IjkVideoView ijkVideoView;
    private ImageLoader imageLoader;
    private int imageSettingShowType;
    private ImageView iv_background;
    private ImageView iv_music_icon;
    private ImageView iv_office_type;
    private ImageView iv_show_pic;
    private String lastPlayVideoPath;
    private LinearLayout ll_main_image;
    private LinearLayout ll_marquee;
    private LinearLayout ll_office;
    private LinearLayout ll_videoview;
    private Logger logger;
    private ListView lv_pop_channel;
    private ListView lv_pop_menu;
    private long mExitTime;
    private OSS mOss;
    private FixedSpeedScroller mScroller;
    private PopupWindow menuListPopup;
    private Runnable menuListShowRunnable;
    private Runnable pressKeyRunnable;
    private Runnable pressKeyRunnable1;
    private ImageView qrCodeView;
    private int randomHourUploadPlayLog;
    private Runnable reconnectNettyRunnable;
    private TipToastUtil tipToastUtil;
    private TextView tv_file_title;
    private TextView tv_is_networking;
    private ATextView tv_leave_word_body;
    private TextView tv_leave_word_title;
    private MarqueeTextView tv_marquee;
    private List<UPanFileInfoModel> uPanFileInfoList;
    /**
     * Maps an Integer key to a Long time value; an unboxed read of a missing key would throw
     * NullPointerException, because get returns null.
     */
    private Map<Integer, Long> videoTimeMap;
    private VideoView videoView;
    private int x;
    private int y;
    /**
     * The fields from here to rtFtpDownloadNewUpdateProcessCount carry explicit initial values;
     * the rest take Java defaults (0, false or null).
     */
    private boolean InitialiseState = false;
    private int mainThreadNoResponseNum = 0;
    private int gjno = 12345;
    private int mCurrentUrlType = 1;
    private int mCurrentStatus = 1;
    private int heartbeatCount = 0;
    private int heartbeatCount2 = 0;
    private int rtFtpDownloadNewUpdateProcessCount = 0;
    // 以下常量在构造中赋值
    private final int rtFtpDownloadNewUpdateProcessCountTag;
    private final int HANDLER_TIP_TOAST;
    private final int HANDLER_NORMAL_TOAST;
    private final int HANDLER_SHOW_NETWORKING;
    private final int HANDLER_PLAN_CONTROL;
    private final int HANDLER_SCREEN_LOG;
    private final int HANDLER_ADD_MEDIA;
    private final int HANDLER_HIDE_VIDEO;
    private final int HANDLER_IMAGE_START;
    private final int HANDLER_OFFICE_START;
    private final int HANDLER_DEL_MEDIA;
    private final int HANDLER_REDOWNLOAD_MEDIA;
    private final int HANDLER_APK_UPDATE;
    private final int HANDLER_PROGRESS_PREPARE;
    private final int HANDLER_PROGRESS_CHANGE;
    private final int HANDLER_PROGRESS_FINISH;
    private final int HANDLER_PLAY_VIDEO_LOGIC;
    private final int HANDLER_PLAN_PLAY_SET_MEDIA_PRO;
    private final int HANDLER_TEXTS_START;
    private final int HANDLER_VOICES_START;
    private final int HANDLER_ALL_TYPE_DATA_NULL;
    private final int HANDLER_SET_UI_BY_PARSE_HTML;
    private final int HANDLER_AUTO_UPDATE_PROMPT;
    private final int HANDLER_VIDEO_START;
    private final int HANDLER_VOICES_CHANNEL;
    private final int HANDLER_VIDEOS_CHANNEL;
    private final int HANDLER_PICTURE_CHANNEL;
    private final int HANDLER_GUNDONGZIMU;
    /**
     * These error finals follow the same rule as the HANDLER_ codes: they are fixed per instance
     * once the constructor finishes.
     */
    private final int DEVICE_PLAY_ORIGINAL_PICTURES;
    private final int MAINACTIVITY_ERROR_FTPRETRYOUTLIMIT;
    private final int MAINACTIVITY_ERROR_SETTING_REBOOTAPP;
    private final int MAINACTIVITY_ERROR_DEVICETODEFAULT_REBOOT;
    private final int MAINACTIVITY_ERROR_ONEDAYREBOOT;
    private final int MAINACTIVITY_ERROR_KEYEXIT;
    private String currentUrl;
    private String videoUrl;
    private AudioManager audioManager;
    /**
     * Three ExecutorService fields and a ScheduledExecutorService are kept apart so that tasks
     * sent to different executors do not queue behind each other; each is null until created.
     */
    private ExecutorService singleThreadExecutor;
    private ExecutorService upAndDonwThreadExecutor;
    private ScheduledExecutorService scheduledExecutorService;
    private int currentVolume;
    private int mApplyChip;
    private int isHasOwner;
    private boolean isReDownloadPicFinish;
    private long heartEventUploadPicLastTime;
    private boolean playUrlTag;
    private int runTagDelaySeconds;
    private int area_show_model_id;
    private boolean cmd20runTag;
    private boolean cmd21runTag;
    private boolean updateQRCrunTag;
    private List<ImgPagerAdapterModel> imageAdapterList;
    private boolean isChannelPlayPause;
    private boolean isViewPagerBorderLeft;
    private boolean isViewPagerBorderRight;
    private boolean isNeedShowChannelNum;
    private int channelTotalNum;
    private int mCurrentPlayChannel;
    private long mLastPressKeyTime;
    private int downloadVideoTimeCounts;
    private boolean flag_checkLostAudioFile;
    private int mVideoAngle;
    private boolean usbJpeg;
    private boolean usbVideo;
    private long lastSendHeartMsgTime;
    private boolean isSetBkImage;
    boolean isExistTextArea;
    boolean isExistPicArea;
    private boolean isChannelAllowImg;
    private boolean isChannelAllowVid;
    private boolean isChannelAllowTex;
    private boolean isChannelAllowWord;
    private boolean isChannelAllowHai;
    private boolean isChannelPlayAudio;
    private boolean isChannelAllowHtml;
    private boolean isChannelAllowOffice;
    private boolean isFullScreen;
    private boolean isUpOrDown;
    private int mWebkitType;
    private boolean isOfficeReDownloading;
    private boolean isCutText;
    private int htmlFileIndex;
    private int htmlMaxShowNum;
    /**
     * Netty listener for ChannelFuture completion, such as the result of a connect or write; it is
     * null until assigned.
     */
    private ChannelFutureListener channelFutureListener;
    private int newAllFileIndex;
    private int newAllImageIndex;
    private int newAllVideoIndex;
    private int newAllOfficeIndex;
    /**
     * Values are long[] stored by reference, so changing an element of an array taken from the map
     * updates the stored entry without a put.
     */
    private Map<Integer, long[]> htmlPlayLogMap;
    /**
     * These Runnables and the Handler are package-private; reposting the same Runnable instance to
     * a Handler lets removeCallbacks cancel it by identity.
     */
    Runnable nextPlayRunnable;
    Handler update_tip;
    Runnable officeAutoLoadRunnable;
    Runnable textSwitchRunnable;
    private String equipmentModel;
    Runnable showBottomFileRunnable;
    Runnable showTopFileRunnable;
    Runnable pauseButtonRunnable;
    Runnable showTitleView;
    Runnable picTimeRunnable;

}
