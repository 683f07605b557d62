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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.sdk.android.oss.OSS;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plattysoft.leonids.ParticleSystem;
import com.zr.webview.adapter.ImgPagerAdapter;
import com.zr.webview.lan.remote.Device;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.model.ReceivePlanMsgModel;
import com.zr.webview.model.UPanFileInfoModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.util.TipToastUtil;
import com.zr.webview.view.ATextView;
import com.zr.webview.view.MarqueeTextView;
import com.zr.webview.view.PLVideoView1;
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

public class MainActivity extends BaseActivity {
	/** 日志 **/
	private final String TAG = this.getClass().getSimpleName();
	private Logger logger;

	/** 主Activity **/
	private Activity mainActivity;

	public IMyAidlInterface iMyAidlInterface;
	ServiceConnection connection;

	/** 存储读写权限 **/
	private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"};
	/**
	 * Static but not final, so any code in this class can reassign it. The value passed when
	 * requesting permissions must match the one checked in the permission result callback.
	 */
	private static int REQUEST_PERMISSION_CODE = 1;
	/** OSS文件的本地存储目录 **/
	private static final String FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "oss/";
	private OSS mOss;

	private String appName;

	ArrayList<AppFileBean> allFileList; // 本地所有图片集合
	private int newAllFileIndex;
	private List<ImgPagerAdapterModel> picAdapterList;// 所有(图片、海报)集合

	/**
	 * The event loop threads stay alive until shutdownGracefully() is called on the group.
	 */
	private EventLoopGroup group;
	private Bootstrap bootstrap;
	private PopupWindow menuListPopup;
	private Runnable menuListShowRunnable;

	/** 更新提示 **/
	Handler update_tip;
	private String updateApkVersionName; // 更新的apk版本名称
	private ArrayList<String> htmlUrlList; // html url地址集合
	private ArrayList<String> htmlTitleList; // html title地址集合
	private PopupWindow channelNumPopup;
	private Runnable channelListShowRunnable;
	/**
	 * get() returns null for any channel index that has no entry.
	 */
	private HashMap<Integer, String> channelIndexToId;
	private FixedSpeedScroller mScroller;
	private List<ImgPagerAdapterModel> haibaoAdapterList;
	private List<ImgPagerAdapterModel> imageAdapterList;
	private List<ImgPagerAdapterModel> audioFileList;
	private List<UPanFileInfoModel> uPanFileInfoList;
	private ImgPagerAdapter imgPagerAdapter;
	private int viewPagerCurrentPosition;
	private boolean isViewPagerBorderLeft;
	private boolean isViewPagerBorderRight;

	/** 整个apk是否初始化成功 **/
	private boolean InitialiseState = false;

	/** 本次开机启动时的时间戳 **/
	private long bootTimes;
	/** 判断主线程(UI线程)是否挂死的计数 **/
	private int mainThreadNoResponseNum = 0;

	/** 最后一次向守护进程发送消息的时间戳 **/
	private long mLastSendToGuardTime;

	/**
	 * Static and public, so one value is shared by every instance of this activity and survives
	 * activity recreation for as long as the process lives.
	 */
	public static boolean gags_tag = false;


	private boolean timesSyncStatus;
	private boolean firstRun;

	private AlertDialog alertDialog;
	private TipToastUtil tipToastUtil;

	/** 开机重启的随机参数 **/
	private int rebootRandomMinute;

	/** 播控端传过来的公共映射参——gjno **/
	private int gjno = 12345;
	/** 设备sn值 **/
	private String deviceSn;
	/** 当前playUrl **/
	private String currentUrl;
	private String videoUrl;
	/** 当前playUrl类型 **/
	private int mCurrentUrlType = 1;
	/** 当前播放状态 **/
	private int mCurrentStatus = 1;
	private int heartbeatCount = 0;
	private int heartbeatCount2  = 0;
	/** 是否是第一次向播控端发送注册(开机启动或者网络断开后重新连接时)的标志位 **/
	private boolean isFirstSendRegister;
	/**
	 * A TimerTask can be scheduled only once. To restart the heartbeat after a cancel, create a
	 * new task instance; scheduling the same one again throws IllegalStateException.
	 */
	private TimerTask heartTask;
	private long lastSendHeartMsgTime;
	private long heartEventUploadPicLastTime;


	private boolean isMarqueeMsg1;

	private boolean isReceivedFastly;
	private boolean isNetworkingNormal; // 当前网络是否正常工作的标志位
	private boolean isActivityOnPause;
	private boolean configUpdate;
	private boolean isApkUpdating; // 当前是否正在更新安装
	private boolean isAlongSetBg;


	/** 插入U盘的个数 **/
	private int isHasOwner;
	private boolean usbJpeg;
	private boolean usbVideo;

	private PLVideoView1 plVideoView;

	private boolean isPlayingVideo; // 是否在播放视频

	private LinearLayout ll_videoview;
	private RelativeLayout ll_main_image;

	private View rl_leave_word;
	private TextView tv_leave_word_title;
	private ATextView tv_leave_word_body;
	private LinearLayout ll_office;
	private ImageView iv_office_type; // office 是pdf、ppt、doc 哪一种
	/**
	 * The same unboxing rule applies to these Integer values: a missing key gives null, not 0.
	 */
	private Map<Integer, Integer> playLogMap;
	/**
	 * get() returns null for a missing key, and unboxing that straight into a long throws
	 * NullPointerException. Check for null or containsKey first.
	 */
	private Map<Integer, Long> videoTimeMap;
	private ImageView iv_show_pic;
	private ImageView iv_show_pic1;
	private int theBigNumForShowPic;
	private ImageView iv_background;
	private ImageView iv_pause;
	private ImageView downloadImgMarkView;
	private boolean isFileTitleShow; // 是否展示文件名称
	private RelativeLayout rl_marquee;
	private MarqueeTextView tv_marquee; // 文件名称滚动展示
	private MarqueeTextView tv_marquee1; // 文件名称滚动展示

	private LinearLayout llaabb;

	private int runTagDelaySeconds; // 运行播放标识的延时时间

	/**
	 * All three start false, like every boolean field here that has no initializer.
	 */
	private boolean cmd20runTag, cmd21runTag, updateQRCrunTag;
	private boolean isSetBkImage; // 是否设置了背景图片的标志
	private int imageSettingShowType;


    /** 二维码控件 **/
    private ImageView qrCodeView;

	private int mWebkitType; // webkit类别 X5/普通
	private int mApplyChip;
	private int mVideoAngle;
	private int textTitleChangeEffect;
	private int textBodyChangeEffect;
	private boolean isChannelAllowOffice;// 当前播放通道是否允许播放Office的标志位
	private boolean isChannelAllowHtml;// 当前播放通道是否允许播放HTML的标志位
	private boolean isChannelPlayAudio; // 当前播放通道是否允许播放随机音乐的标志位
	private boolean isChannelAllowHai; // 当前播放通道是否允许播放海报的标志位
	private boolean isChannelAllowWord; // 当前播放通道是否允许播放留言的标志位
	private boolean isChannelAllowImg; // 当前播放通道是否允许播放图片的标志位
	private boolean isChannelAllowVid; // 当前播放通道是否允许播放视频的标志位
	private boolean isChannelAllowTex; // 当前播放通道是否允许播放文字的标志位

	private int currentVolume; // 当前设备音量大小
	private boolean isFullScreenMode; // 当前是否为全屏模式

	// 界面控件
	private TextView tv_file_title; // 文件名称

	/** 静音要用的组件 **/
	private AudioManager audioManager;
	private ListView lv_pop_menu;
	private ListView lv_pop_channel;
	private TextView tv_is_networking; // 当前网络标示信息控件



	private Button bt_office;
	private int currentOfficeIndex;
	private int officeMaxShowNum;



	private ProgressBar pb_main;

	private String theHostDeviceGjno;


	private long mExitTime;



	private boolean isVideoDonwloading; // 当前是否有视频正在下载
	private boolean isOfficeReDownloading;// 当前是否有office正在下载



	private boolean powerOnStatus; // 判断当前是开机状态还是唤醒状态的标志位

	private boolean powerKeyProcess; // 当前是否在进行关机或者通知重启的标志位


	private String currentImgPath; // 当前正在播放节目在本地存储上的绝对地址

	private int currentFileId;
	private int currentHtmlId; // 当前playUrl 对应html的id

	private boolean isFullScreen; // 当前是否为全屏
	private boolean isUpOrDown; // 当前二维码和MarqueeTextView 是上下位置还是靠左右位置
	private int qrCodeLocationRule;
	private String currentFileQrCode; // 当前图片对应的二维码信息

	private ParticleSystem psBz1;
	private ParticleSystem psBz2;
	private ParticleSystem psBz3;
	private ParticleSystem psHb1;
	private ParticleSystem psHb2;
	private ParticleSystem psHb3;
	private ParticleSystem psHb4;
	private ParticleSystem psHb5;
	private ParticleSystem psHb6;
	private ParticleSystem psXh1;
	private ParticleSystem psXh2;
	private ParticleSystem psXh3;
	private ParticleSystem psFh1;
	private ParticleSystem psFh2;
	private ParticleSystem psZdy1;
	private ParticleSystem psZdy2;
	private ParticleSystem psZdy3;
	private ParticleSystem psZdy4;
	private ParticleSystem psZdy5;
	private ParticleSystem psZdy6;
	private ParticleSystem psZdy7;
	private ParticleSystem psZdy8;
	private ParticleSystem psZdy9;
	private ParticleSystem psZdy10;



	private long mLastPressKeyTime; //上次遥控器按钮按下时的时间戳
	private Runnable pressKeyRunnable;
	private Runnable pressKeyRunnable1;
	private boolean isChangePicByKey;
	/**
	 * Every task of one Timer runs on that Timer's single background thread, not the UI thread, so
	 * view changes made from it must be posted back. After cancel() the Timer accepts no further
	 * tasks, so a new Timer is needed.
	 */
	private Timer timerHeart;
	// 播放视频逻辑用到的变量
	private HashMap<Long, Boolean> urlPlayStartTime;
	private MediaPlayer mediaPlayer;
	// 上次播放视频的时间
	private long lastPlayVideoTime;
	// 上次播放视频的路径
	private String lastPlayVideoPath;

	// Netty客户端相关变量
	private Channel channel;
	private ChannelFutureListener channelFutureListener;
	private Runnable reconnectNettyRunnable;
	private boolean isNettyConnectByService;
	private int connectServerCount;

	private List<ReceivePlanMsgModel> receivePlanMsgList; // 播控端计划列表信息集合
	private List<ReceivePhotoMsgModel> receivePhotoMsgList; // 播控端指令信息集合

	private ImageLoader imageLoader;

	boolean isExistTextArea; // 初始化是否有文字区域

	boolean isExistPicArea; // 初始化是否有图片区域

	private String equipmentModel;
	private boolean isIntoHtmlActivity; // 是否进自定义模版页面
    private boolean isIntoInitQrActivity; //是否进二维码初始化页面
	private boolean isCutChannel; // 是否切换通道
	private boolean playUrlTag;
	private boolean isHtmlPause; // 自定义模版时视频是否播放暂停
	private boolean isCutText; // 是否切换通道文字
	private int channelTotalNum; // 通道总数
	boolean botinit;

	private boolean is_sync_play;
	private int mCurrentPlayChannel;//当前播放通道

	private int leaveWordCurrentPosition;

	private int downloadVideoTimeCounts;
	private long currentSize;
	private long downloadVideoProgress;



	private int randomHourUploadPlayLog; // 主要用于随机每日的几点钟上传播放记录



	private int audioIndex; // 随机音乐播放

	/** 背景音乐View **/
	private ImageView iv_music_icon;
	private int x, y;



	private boolean isNeedShowChannelNum; // 是否需要显示通道切换栏


	private boolean debugOver;

	Runnable showBottomFileRunnable;
	Runnable showTopFileRunnable;
	Runnable showTitleView;
	Runnable picTimeRunnable;
	Runnable officeAutoLoadRunnable;

	private boolean isChannelPlayPause;
	private boolean flag_checkLostAudioFile;

	/**
	 * A thread pool keeps its worker threads until it is shut down.
	 */
	private ExecutorService singleThreadExecutor;
	private ExecutorService upAndDonwThreadExecutor;

	private ExecutorService cachedThreadPool;

	private ScheduledExecutorService scheduledExecutorService;


	private int area_show_model_id; // 区域一和区域二的窗口样式



	private boolean isLoadFinishX5;
	private boolean isPlayerHardCode;



	private Gson gson;
	private RelativeLayout rl_root;

	private int initMarqueeTextPosition;
	Runnable textSwitchRunnable;

	private boolean is_snapshot;

	Runnable nextPlayRunnable;
	Runnable pauseButtonRunnable;

	private boolean isImageIdRepeat; // imageId是否重复的标志位

	private boolean isReDownloadPicFinish;      //插入U盘重新下载本地所有图片,是否完成

	private String H5ChannelUrl;
	private String StreamChannelUrl;
	private String AnimationChannelUrl;
	private int htmlMaxShowNum;

	private int htmlFileIndex;

	/**
	 * These are blank finals, so Java requires every constructor to assign each of them exactly
	 * once, and they cannot change afterwards. Being instance fields rather than compile-time
	 * constants, they cannot be used as case labels in a switch; a message code has to be matched
	 * with if/else instead.
	 */
	private final  int HANDLER_TIP_TOAST;
	private final  int HANDLER_NORMAL_TOAST;
	private final  int HANDLER_SHOW_NETWORKING;
	private final  int HANDLER_PLAN_CONTROL;
	private final  int HANDLER_SCREEN_LOG;
	private final  int HANDLER_ADD_MEDIA;
	private final  int HANDLER_HIDE_VIDEO;
	private final  int HANDLER_IMAGE_START;
	private final  int HANDLER_OFFICE_START;
	private final  int HANDLER_DEL_MEDIA;
	private final  int HANDLER_REDOWNLOAD_MEDIA;
	private final  int HANDLER_APK_UPDATE;
	private final  int HANDLER_PROGRESS_PREPARE;
	private final  int HANDLER_PROGRESS_CHANGE;
	private final  int HANDLER_PROGRESS_FINISH;
	private final  int HANDLER_PLAY_VIDEO_LOGIC;
	private final  int HANDLER_PLAN_PLAY_SET_MEDIA_PRO;
	private final  int HANDLER_TEXTS_START;
	private final  int HANDLER_VOICES_START;
	private final  int HANDLER_ALL_TYPE_DATA_NULL;
	private final  int HANDLER_SET_UI_BY_PARSE_HTML;
	private final  int HANDLER_AUTO_UPDATE_PROMPT;
	private final  int HANDLER_VIDEO_START;
	private final  int HANDLER_VOICES_CHANNEL;
	private final  int HANDLER_VIDEOS_CHANNEL;
	private final  int HANDLER_PICTURE_CHANNEL;
	private final  int HANDLER_GUNDONGZIMU;
	private final  int DEVICE_PLAY_ORIGINAL_PICTURES;

	// 异常情况的返回码
	private final  int MAINACTIVITY_ERROR_FTPRETRYOUTLIMIT;// FTP重试超限
	/**
	 * Same rule as the handler codes above: each is assigned once per constructor and stays fixed
	 * for the life of this instance.
	 */
	private final  int MAINACTIVITY_ERROR_SETTING_REBOOTAPP;// 通过设置重启APP
	private final  int MAINACTIVITY_ERROR_DEVICETODEFAULT_REBOOT;
	private final  int MAINACTIVITY_ERROR_ONEDAYREBOOT;// 一天定点重启一次
	private final  int MAINACTIVITY_ERROR_KEYEXIT;

	private boolean hasShowedFile;


    /**
     * The values are arrays, so writing to an element updates the stored entry in place without
     * another put.
     */
    private Map<Integer, long[]> htmlPlayLogMap;

	private String mRegion;

	private String defaultMuBanUrl;

	private int newAllImageIndex; // 新添加的图片文件对象所在allFileList中的下标
	private int newAllOfficeIndex;
	private int newAllVideoIndex;


	// 是否为主机
	private boolean isTheHost;

	private List<Device> deviceList;
	private String mSelfIpStr;

	private int imgRotation;


	private String particleIconNames;

	private int particleIconNum; // 特效数量

}
