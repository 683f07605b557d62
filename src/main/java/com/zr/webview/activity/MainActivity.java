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
import aidl.IMyAidlListener;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;
import com.zr.webview.model.PlanModel;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.model.eventbus.HeartActivityEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.zr.webview.CrashApplication;
import com.zr.webview.lan.remote.communication.host.Command;
import com.zr.webview.lan.remote.communication.host.CommandSender;
import com.zr.webview.lan.remote.communication.slave.CommandReceiver;
import com.zr.webview.lan.remote.search.DeviceSearchResponser;
import com.zr.webview.lan.remote.search.DeviceSearcher;
import com.zr.webview.model.LanSyncModel;
import com.zr.webview.service.RebootService;
import com.zr.webview.sql.bean.SyncAppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.sql.dao.SyncAppFileDao;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.RootUtil;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.Utils;
import com.zr.webview.util.VersionUtil;
import java.util.Random;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zr.webview.R;
import com.zr.webview.util.SlideAnimationUtil;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.HashSet;
import android.Manifest;
import android.content.Context;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.tencent.smtt.sdk.QbSdk;
import com.zr.webview.oss.OssService;
import com.zr.webview.receiver.AlarmReceiver;
import com.zr.webview.util.ConfigureLog4J;
import com.zr.webview.util.HttpClientUtil;
import com.zr.webview.util.JHTimeUtil;
import com.zr.webview.util.MessageDigestUtils;
import com.zr.webview.util.PollingUtils;
import com.zr.webview.util.QuartzManager;
import com.zr.webview.util.StringCommonUtil;
import java.io.IOException;
import java.util.concurrent.Executors;
import android.util.DisplayMetrics;
import com.zr.webview.FTP;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import android.graphics.Color;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.util.TypedValue;
import android.view.Gravity;
import com.zr.webview.model.UploadListModel;
import java.util.Arrays;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.view.KeyEvent;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.zr.webview.model.eventbus.PlanActivityEvent;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import com.zr.webview.model.UploadLocalListModel;
import com.zr.webview.model.eventbus.RefreshQrCodeEvent;
import com.zr.webview.util.DownloadUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.text.ParseException;
import com.zr.webview.util.DownloadFileByHttp;
import java.util.Collections;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import com.zr.webview.model.OrderPlayListModel;
import com.zr.webview.model.OrderPlayModel;
import com.zr.webview.model.HeartInfoModel;
import com.zr.webview.model.PlayLogModel;
import com.zr.webview.model.eventbus.ScreenLogEvent;
import java.util.Calendar;
import android.graphics.drawable.AnimationDrawable;
import com.zr.webview.model.eventbus.MainPageDealEvent;
import java.io.FileNotFoundException;
import com.zr.webview.model.playlog.DayLogModel;
import com.zr.webview.model.playlog.DeviceLogModel;
import com.zr.webview.model.playlog.PlayInfoLogModel;
import com.zr.webview.model.playlog.RebootLogModel;
import com.zr.webview.netty.MyClientInitializer;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Iterator;
import android.content.ContextWrapper;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import com.zr.webview.adapter.PopupChannelListAdapter;
import com.zr.webview.view.CommomDialog;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.widget.AdapterView;
import com.zr.webview.adapter.PopupMenuListAdapter;
import android.os.StatFs;
import com.zr.webview.util.RomSpaceUtil;

/**
 * Main screen that shows video, image, audio, office and web content from local storage and a USB
 * folder.
 */
/**
 * 显示页（主页）
 */
/**
 * 主界面
 */
/**
 * Main screen: handles commands for particle effects, office documents, HTML pages, background and
 * QR images and channels, and sends a receipt for each over netty, either directly or through the
 * AIDL service.
 */
/**
 * Handles remote commands that change what the player shows. Most settings are kept in two places,
 * the CommUtils statics and the preferences, and each handler updates both so they stay in step.
 */
/**
 * Receives plans and media commands from the server, keeps their state in shared preferences, and
 * sends heartbeats and play logs over netty or through the AIDL service.
 */
/**
 * 主业务的处理界面
 */
/**
 * Player activity that keeps a Netty TCP link to CommUtils.currentNettyServer and drives periodic
 * checks, play logs and reboots from a heartbeat counter.
 */
public class MainActivity extends BaseActivity {
	/** 日志 **/
	private final String TAG = this.getClass().getSimpleName();

	/** 主Activity **/
	private Activity mainActivity;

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

	ArrayList<AppFileBean> allFileList; // 本地所有图片集合
	private List<ImgPagerAdapterModel> picAdapterList;// 所有(图片、海报)集合

	/**
	 * The event loop threads stay alive until shutdownGracefully() is called on the group.
	 */
	private EventLoopGroup group;
	private Runnable menuListShowRunnable;

	/** 更新提示 **/
	Handler update_tip;
	private ArrayList<String> htmlUrlList; // html url地址集合
	private ArrayList<String> htmlTitleList; // html title地址集合
	private PopupWindow channelNumPopup;
	private Runnable channelListShowRunnable;
	/**
	 * get() returns null for any channel index that has no entry.
	 */
	private HashMap<Integer, String> channelIndexToId;
	private FixedSpeedScroller mScroller;
	private List<UPanFileInfoModel> uPanFileInfoList;
	private ImgPagerAdapter imgPagerAdapter;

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

	private AlertDialog alertDialog;

	/** 开机重启的随机参数 **/
	private int rebootRandomMinute;

	/** 播控端传过来的公共映射参——gjno **/
	private int gjno = 12345;
	/** 当前playUrl类型 **/
	private int mCurrentUrlType = 1;
	/** 当前播放状态 **/
	private int mCurrentStatus = 1;
	private int heartbeatCount2  = 0;
	/** 是否是第一次向播控端发送注册(开机启动或者网络断开后重新连接时)的标志位 **/
	private boolean isFirstSendRegister;
	/**
	 * A TimerTask can be scheduled only once. To restart the heartbeat after a cancel, create a
	 * new task instance; scheduling the same one again throws IllegalStateException.
	 */
	private TimerTask heartTask;


	private boolean isMarqueeMsg1;

	private boolean usbVideo;

	private boolean isPlayingVideo; // 是否在播放视频

	private RelativeLayout ll_main_image;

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
	private ImageView iv_show_pic1;
	private ImageView downloadImgMarkView;
	private RelativeLayout rl_marquee;
	private MarqueeTextView tv_marquee; // 文件名称滚动展示
	private MarqueeTextView tv_marquee1; // 文件名称滚动展示

	private LinearLayout llaabb;

	private int imageSettingShowType;


    /** 二维码控件 **/
    private ImageView qrCodeView;

	private int mWebkitType; // webkit类别 X5/普通
	private int mVideoAngle;
	private boolean isChannelAllowOffice;// 当前播放通道是否允许播放Office的标志位
	private boolean isChannelAllowHtml;// 当前播放通道是否允许播放HTML的标志位
	private boolean isChannelPlayAudio; // 当前播放通道是否允许播放随机音乐的标志位
	private boolean isChannelAllowHai; // 当前播放通道是否允许播放海报的标志位
	private boolean isChannelAllowWord; // 当前播放通道是否允许播放留言的标志位
	private boolean isChannelAllowImg; // 当前播放通道是否允许播放图片的标志位
	private boolean isChannelAllowVid; // 当前播放通道是否允许播放视频的标志位
	private boolean isChannelAllowTex; // 当前播放通道是否允许播放文字的标志位

	private int currentVolume; // 当前设备音量大小

	// 界面控件
	private TextView tv_file_title; // 文件名称

	/** 静音要用的组件 **/
	private AudioManager audioManager;
	private ListView lv_pop_channel;
	private TextView tv_is_networking; // 当前网络标示信息控件



	private Button bt_office;



	private ProgressBar pb_main;

	private boolean isVideoDonwloading; // 当前是否有视频正在下载
	private boolean isOfficeReDownloading;// 当前是否有office正在下载

	private boolean powerKeyProcess; // 当前是否在进行关机或者通知重启的标志位


	private String currentImgPath; // 当前正在播放节目在本地存储上的绝对地址

	private int currentFileId;
	private int currentHtmlId; // 当前playUrl 对应html的id

	private boolean isUpOrDown; // 当前二维码和MarqueeTextView 是上下位置还是靠左右位置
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
	// 上次播放视频的时间
	private long lastPlayVideoTime;
	// 上次播放视频的路径
	private String lastPlayVideoPath;

	// Netty客户端相关变量
	private Channel channel;
	private ChannelFutureListener channelFutureListener;
	private boolean isNettyConnectByService;

	private List<ReceivePlanMsgModel> receivePlanMsgList; // 播控端计划列表信息集合
	private List<ReceivePhotoMsgModel> receivePhotoMsgList; // 播控端指令信息集合

	private ImageLoader imageLoader;

	boolean isExistTextArea; // 初始化是否有文字区域

	boolean isExistPicArea; // 初始化是否有图片区域

	private boolean isIntoHtmlActivity; // 是否进自定义模版页面
    private boolean isIntoInitQrActivity; //是否进二维码初始化页面
	private boolean isHtmlPause; // 自定义模版时视频是否播放暂停

	private int randomHourUploadPlayLog; // 主要用于随机每日的几点钟上传播放记录



	private int audioIndex; // 随机音乐播放

	/** 背景音乐View **/
	private ImageView iv_music_icon;
	private int x, y;

	Runnable showBottomFileRunnable;
	Runnable showTopFileRunnable;
	Runnable showTitleView;
	Runnable picTimeRunnable;
	Runnable officeAutoLoadRunnable;

	private Gson gson;
	private RelativeLayout rl_root;

	Runnable textSwitchRunnable;

	Runnable nextPlayRunnable;
	Runnable pauseButtonRunnable;

	private boolean isImageIdRepeat; // imageId是否重复的标志位

	private String StreamChannelUrl;
	private String AnimationChannelUrl;
	private int htmlMaxShowNum;

	private int htmlFileIndex;

	private boolean hasShowedFile;


    /**
     * The values are arrays, so writing to an element updates the stored entry in place without
     * another put.
     */
    private Map<Integer, long[]> htmlPlayLogMap;

	private String defaultMuBanUrl;

	private int newAllImageIndex; // 新添加的图片文件对象所在allFileList中的下标
	private int newAllOfficeIndex;
	private int newAllVideoIndex;


	// 是否为主机
	private boolean isTheHost;

	private List<Device> deviceList;

	private int imgRotation;


	private String particleIconNames;

	private int particleIconNum; // 特效数量

    private ImageView iv_pause;// 暂停播放图片

    private LinearLayout ll_office;// word容器
    private LinearLayout ll_videoview; //视频容器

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

    private java.util.concurrent.ExecutorService cachedThreadPool = null;

    private java.util.concurrent.ExecutorService singleThreadExecutor = null; // 单一线程池

    private java.util.concurrent.ExecutorService upAndDonwThreadExecutor = null; // 单一线程池 文件的上传与下载

    private java.util.concurrent.ScheduledExecutorService scheduledExecutorService = null;// 图片滚动切换的线程池

    private long downloadVideoProgress = 0;

    private long currentSize = 0;

    private int downloadVideoTimeCounts = 0;

    private boolean isLoadFinishX5 = false;

    private int mApplyChip = 2;// 芯片

    private int currentOfficeIndex = 0; // 加载office文档计数

    private int officeMaxShowNum = 10; // office,若计数器数值大于此值,会把此文件丢弃
    private boolean powerOnStatus = true; // 开机状态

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommUtils.isHasSavePermissions = getIntent().getBooleanExtra("isHasSavePermissions", true);
        init();
        initView();
        initSp();

        Random random = new Random();
        int min = random.nextInt(59);

        randomHourUploadPlayLog = random.nextInt(3) + 9;
        rebootRandomMinute = min;
        recordWindowLog("App reboot ......");

        isHasOwner = (SpUtils.getBoolean("isHasScanQrCode", false) ? 1 : 0);

        if (isHasOwner == 0) {
            if (CrashApplication.getInstance().isNetworkAvailable()) {
                startActivity(new Intent(this, PhotoQrCodeActivity.class).putExtra("QRCodeStr", CommUtils.QRCodeString).putExtra("input_type", 0));
            } else {
                startActivity(new Intent(mainActivity, PhotoQrCodeActivity.class).putExtra("QRCodeStr", "").putExtra("input_type", 0));
            }
            isIntoInitQrActivity = true;
        }

        is_snapshot = RootUtil.getRootAhth();

        startService(new Intent(this, RebootService.class));
        createNettyLogic();
        checkIfUpdateApp();

        timerHeart = new Timer();
        timerHeart.schedule(heartTask, 50 * 1000L, 60 * 1000L);
        if (MainActivity.this.powerOnStatus && Utils.app_height < 1) {
            rl_root.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Utils.app_height = rl_root.getHeight();
                            Utils.app_width = rl_root.getWidth();

                            Log.i("OnGlobalLayoutListener", "app_height="+  Utils.app_height +"||app_width="+  Utils.app_width);
                            rl_root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            editor.putInt("app_height" , Utils.app_height).putInt("app_width" , Utils.app_width).apply();

                        }
                    });
        }

        cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                initOSS("http://oss-cn-shenzhen.aliyuncs.com");

                if (MainActivity.this.powerOnStatus) {
                    if (Utils.screen_inches == null) {
                        getScreenSize();
                    }
                }

                recordWindowLog("CommUtils值 ：appworkpath:" + CommUtils.appworkpath + "\n\r\t" +
                        "PlayerName:" + CommUtils.PlayerName + "\n\r\t" + "AppVersion:" + CommUtils.AppVersion
                        + "\n\r\t" + "currentNettyServer:" + CommUtils.currentNettyServer + "\n\r\t" +
                        "QRCodeString:" + CommUtils.QRCodeString);

                SpUtils.put("reboot_millis", System.currentTimeMillis());

                File playLogFolder = new File(CommUtils.saveFileRootPath + "/rt/play_log");
                File[] playLogFiles = playLogFolder.listFiles();
                if (playLogFiles.length > 0) {
                    for (File logFile : playLogFiles) {
                        uploadByOss(getApplicationContext(), "media_log/" + logFile.getName(), logFile.getPath());
                    }
                }
            }
        });

        photoFrameByNative();
        showBackgroundPic();
        if (Build.VERSION.SDK_INT < 14) {
            showTextToast("当前系统不支持视频播放", 5000);
        }

        showParticleEffects();
        String title = SpUtils.getString("effects_t");
        if (!JHStringUtils.isEmpty(title)) {
            startParticleEffects(title);
        }

        boolean isNormalExit = sharedPreferences.getBoolean("isNormalExit", true);
        editor.putBoolean("isNormalExit", false).commit();
        if (!isNormalExit) {
            editor.putBoolean("isNormalExit", true).commit();
        }

        if (!JHStringUtils.isEmpty(getEquipmentInfo.getModel())) {
            equipmentModel = getEquipmentInfo.getModel().toLowerCase();
        }

        updateLogFilePeriodically();
        lanSyncFilePlay();
    }
    //ip
    private String mSelfIpStr;
    private void lanSyncFilePlay() {
        DeviceSearchResponser.open(deviceSn);

        CommandReceiver.open(new CommandReceiver.CommandListener() {
            @Override
            public String onReceive(final String syncInfo) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LanSyncModel model = gson.fromJson(syncInfo, LanSyncModel.class);
                        int type = model.getType();
                        if (type == 0) {
                            if (model.getHostGjno().equals(MainActivity.this.theHostDeviceGjno)) {
                                newAllFileIndex = model.getFileIndex();
                                showTextToast("同步index：" + newAllFileIndex);
                                newFilePlayLogic(true);
                            }

                        } else if (type == 1) {
                            //new slave register lan sync guard
                            if (logger != null) {
                                logger.info("lan-sync new device login!");
                            }
                        } else if (type == 2) {
                            if (logger != null) {
                                logger.info("lan-sync new host device confirm!");
                            }
                            MainActivity.this.isTheHost = false;
                        }
                    }
                });
                return "ok" + "I am OK!" + '\r'; // response to client
            }
        });

        startSearch(false);
    }

    private void startSearch(final boolean isSendSync) {
        DeviceSearcher.search(new DeviceSearcher.OnSearchListener() {
            @Override
            public void onSearchStart() {
                if (logger != null) {
                    logger.info("lan-sync sync search start ... ");
                }
                deviceList.clear();
            }

            @Override
            public void onSearchedNewOne(Device device) {
                if (logger != null) {
                    logger.info("lan-sync device add ip=" + device.getIp() + "  unid=" + device.getUuid() + "  port=" + device.getPort());
                }
                if (10 >= device.getUuid().length()) {
                    deviceList.add(device);
                }
            }

            @Override
            public void onSearchFinish() {
                if (logger != null) {
                    logger.info("lan-sync search finish lan devices num=" + deviceList.size());
                }

                if (isSendSync) {
                }
            }
        });
    }

    private void sendCommand(Device device, String syncInfo) {
        if (device == null) {
            if (deviceList.size() > 0) {
                for (int j = 0; j < deviceList.size(); j++) {
                    if (!deviceList.get(j).getUuid().equals(deviceSn)) {
                        sendCommand(deviceList.get(j), syncInfo);
                    }
                }
            }
        } else {
            if (device.getIp() != null && !device.getIp().equals(mSelfIpStr)) {
                Command command = new Command(syncInfo, new Command.Callback() {
                    @Override
                    public void onRequest(String msg) {
                    }

                    @Override
                    public void onSuccess(String msg) {
                    }

                    @Override
                    public void onError(final String msg) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "Error:" + msg, 0).show();
                            }
                        });
                        startSearch(true);
                    }

                    @Override
                    public void onEcho(final String msg) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "Echo：" + msg, 0).show();
                            }
                        });
                        startSearch(true);
                    }
                });
                command.setDestIp(device.getIp());
                CommandSender.addCommand(command);
            }
        }
    }

    private void showParticleEffects() {
        boolean isEnable = SpUtils.getBoolean("tx_hby", false);
        if (isEnable) {
            startParticleEffects(1);
        }

        isEnable = SpUtils.getBoolean("tx_fh", false);
        if (isEnable) {
            startParticleEffects(2);
        }

        isEnable = SpUtils.getBoolean("tx_ly", false);
        if (isEnable) {
            startParticleEffects(3);
        }

        isEnable = SpUtils.getBoolean("tx_bz", false);
        if (isEnable) {
            startParticleEffects(4);
        }
    }

    private void showBackgroundPic() {
        File file = new File(CommUtils.saveFileRootPath + File.separator + "rt" + File.separator + "bk_img" + File.separator + "back_img.jpg");
        File tmpFile = new File(CommUtils.saveFileRootPath + File.separator + "rt" + File.separator + "bk_img" + File.separator + "back_img1.jpg");
        File cFile = new File(CommUtils.saveFileRootPath + File.separator + "rt" + File.separator + "bk_img" + File.separator + "code_img.jpg");
        File tCFile = new File(CommUtils.saveFileRootPath + File.separator + "rt" + File.separator + "bk_img" + File.separator + "code_img1.jpg");
        recordWindowLog("背景图:" + file.exists() + "|" + tmpFile.exists());

        if (area_show_model_id == 231 || area_show_model_id == 232 || area_show_model_id == 233
                || area_show_model_id == 234) {
            if (!isAlongSetBg) {
                iv_background.setBackgroundColor(0xff000000);
            } else {
                if (tmpFile.exists()) {
                    if (file.exists()) {
                        file.delete();
                    }

                    tmpFile.renameTo(file);
                    isSetBkImage = true;
                    imageLoader.displayImage("file://" + file.getPath(), iv_background);
                } else {
                    if (file.exists()) {
                        isSetBkImage = true;
                        imageLoader.displayImage("file://" + file.getPath(), iv_background);
                    }
                }
            }
        } else {
            if (tmpFile.exists()) {
                if (file.exists()) {
                    file.delete();
                }

                tmpFile.renameTo(file);
                isSetBkImage = true;
                imageLoader.displayImage("file://" + file.getPath(), iv_background);
            } else {
                if (file.exists()) {
                    isSetBkImage = true;
                    imageLoader.displayImage("file://" + file.getPath(), iv_background);
                }
            }
        }

        rl_root.addView(qrCodeView);
        qrCodeView.setVisibility(View.VISIBLE);
        if (tCFile.exists()) {
            if (cFile.exists()) {
                cFile.delete();
            }

            tCFile.renameTo(cFile);
            qrCodeView.setImageURI(Uri.fromFile(cFile));
        } else {
            if (cFile.exists()) {
                qrCodeView.setImageURI(Uri.fromFile(cFile));
            } else {
                qrCodeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void addFailImgIdToRecord(String id) {
        if (id != null && id.length() > 0) {
            String tmpImgId = sharedPreferences.getString("picDownloadFailRecord", "");
            if (!(";" + tmpImgId + ";").contains(";" + id + ";")) {
                if (tmpImgId.length() > 0) {
                    tmpImgId = id + ";" + tmpImgId;
                } else {
                    tmpImgId = id;
                }

                editor.putString("picDownloadFailRecord", tmpImgId).apply();
            }
        }
    }

    private boolean checkIfFailRecord(String id) {
        boolean isRecorded;

        if (id.length() > 0) {
            String failImgIds = sharedPreferences.getString("picDownloadFailRecord", "");
            isRecorded = (";" + failImgIds + ";").contains(";" + id + ";");
        } else {
            isRecorded = false;
        }

        return isRecorded;
    }

    private void updateAllFileList(AppFileDao dao) {
        if (is_sync_play) {
            ArrayList<SyncAppFileBean> sync_list = SyncAppFileDao.getInstance(getApplicationContext()).queryAllByIndex();
            ArrayList<AppFileBean> old_list = new ArrayList<>();
            for (SyncAppFileBean bean : sync_list) {
                if (logger != null) {
                    logger.debug("联动数据库 bean" + bean.toString());
                }
                AppFileBean bean_tmp = new AppFileBean();
                bean_tmp.setMedia_id(bean.getMedia_id());
                bean_tmp.setMedia_type(bean.getMedia_type());
                bean_tmp.setMedia_url(bean.getMedia_url());
                bean_tmp.setMedia_index(bean.getMedia_index());
                bean_tmp.setTitle(bean.getTitle());
                bean_tmp.setQr_code_url(bean.getQr_code_url());
                bean_tmp.setRotation(bean.getRotation());
                bean_tmp.setChannel_id(bean.getChannel_id());
                bean_tmp.setIs_from_usb(bean.is_from_usb());
                bean_tmp.setIs_haibao(bean.is_haibao());
                old_list.add(bean_tmp);
            }
            allFileList = old_list;
        } else {
            allFileList = dao.queryAllByIndex();
        }
    }

    private void photoFrameByNative() {
        ViewGroup.LayoutParams params2 = plVideoView.getLayoutParams();
        params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params2.height = ViewGroup.LayoutParams.MATCH_PARENT;

        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                FileDealUtil.saveStringFile("0", "exit_state.txt", "reboot");

                String lastVersion = SpUtils.getString("the_app_version");
                String currentVersion = CommUtils.AppVersion;
                if (!JHStringUtils.isEmpty(lastVersion) && !lastVersion.equals(currentVersion)) {
                    int a = VersionUtil.getVersionNum(lastVersion);
                    int b = VersionUtil.getVersionNum(currentVersion);
                    recordWindowLog("版本变动:" + lastVersion + "→" + currentVersion);
                    // 从2380以下的版本升级到2380及以上时迁移旧数据到数据库
                    if (b >= 2380 && a < 2380) {
                        recordWindowLog("低升高版本 >> 数据库迁移");
                        oldDataSaveToDb();
                    }

                    SpUtils.put("the_app_version", currentVersion);
                }

                //恢复被"_999_"的文件
                File videoFolder = new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid);
                if (videoFolder.exists()) {
                    File[] videoFiles = videoFolder.listFiles();
                    for (File f : videoFiles) {
                        if (f.exists() && f.getName().contains("_999_")) {
                            f.renameTo(new File(f.getPath().substring(0, f.getPath().indexOf("_999_"))));
                        }
                    }
                }

                AppFileDao dao = AppFileDao.getInstance(getApplicationContext());
                updateAllFileList(dao);

                ArrayList<AppFileBean> textList = dao.queryTextByIndex();
                receivePhotoMsgList = new ArrayList<>();
                for (int a = 0; a < textList.size(); a++) {
                    AppFileBean bean = textList.get(a);
                    ReceivePhotoMsgModel model = new ReceivePhotoMsgModel();
                    model.setMedia_url(bean.getMedia_url());
                    model.setTitle(bean.getTitle());
                    model.setMedia_id(bean.getMedia_id());
                    receivePhotoMsgList.add(model);
                }
                recordWindowLog("文本消息数量:" + receivePhotoMsgList.size());

                ArrayList<AppFileBean> audioList = dao.queryAudioByIndex();
                audioFileList = new ArrayList<>();
                for (int a = 0; a < audioList.size(); a++) {
                    AppFileBean bean = audioList.get(a);
                    String audioUrl = bean.getMedia_url();
                    String audName = parseNameByUrl(audioUrl);
                    String audLocalFilePath = CommUtils.saveAudioFilePath + File.separator + audName;
                    ImgPagerAdapterModel model = new ImgPagerAdapterModel(audLocalFilePath, "" + bean.getMedia_id(), bean.getTitle());
                    audioFileList.add(model);
                }
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        if (judgeAudioAllowable()) {
                            iv_music_icon.setVisibility(View.VISIBLE);
                            playTheVoiceLogic();
                        }
                    }
                });
                recordWindowLog("音频资源数量:" + audioFileList.size());

                update_tip.sendEmptyMessage(HANDLER_GUNDONGZIMU);

                update_tip.sendEmptyMessage(HANDLER_TEXTS_START);

                if (allFileList != null && allFileList.size() > 0) {
                    update_tip.post(new Runnable() {
                        @Override
                        public void run() {
                            newAllFileIndex = -1;
                            newFilePlayLogic(true);
                        }
                    });
                }

                intoInitQrActivity();

            }
        });
    }

    private void newFilePlayLogic(boolean isNext) {
        newFilePlayLogic(isNext, false);
    }

    /**
     * 全局参数
     **/
    private TipToastUtil tipToastUtil;

    /**
     * 指示坐标下标
     **/
    private int newAllFileIndex;

    /**
     * Moves to the next or previous entry of allFileList and shows it. Entries whose type the
     * channel disallows, or whose per-pass limit is reached, are skipped by calling again in the
     * same direction.
     */
    private void newFilePlayLogic(boolean isNext, final boolean isPressKey) {
        isFullScreenMode = false;
        if (playLogMap == null) {
            playLogMap = new HashMap<>();
        }
        if (videoTimeMap == null) {
            videoTimeMap = new HashMap<>();
        }
        if (allFileList.size() <= 0) {
            iv_show_pic.setVisibility(View.GONE);
            iv_show_pic1.setVisibility(View.GONE);
            ll_videoview.setVisibility(View.GONE);
            ll_office.setVisibility(View.GONE);
            tipToastUtil.showTipsWarn("屏幕当前已无播放内容");
            intoInitQrActivity();
        } else {
            // -1 means no position has been chosen yet. The increment below turns it into 0, so
            // playback starts at the first file.
            if (newAllFileIndex == -1) { //假如之前没有点击播放目录,则从头开始播放
                newAllOfficeIndex = 0;
                newAllVideoIndex = 0;
                newAllImageIndex = 0;

            }
            if (isNext) {
                newAllFileIndex++;
            } else {
                newAllFileIndex--;
            }
            // Reaching the end of the list starts a new pass, and all per-type counters are reset
            // with it. If nothing was shown during the pass just finished, the method stops with a
            // warning instead of looping again. For example, with three files all blocked by the
            // channel, indices 0, 1 and 2 are skipped, index 3 wraps to 0, and because
            // hasShowedFile is still false the method returns.
            if (allFileList.size() <= newAllFileIndex) {
                newAllOfficeIndex = 0;
                newAllVideoIndex = 0;
                newAllImageIndex = 0;
                newAllFileIndex = 0;
                if (!hasShowedFile) {
                    iv_show_pic.setVisibility(View.GONE);
                    iv_show_pic1.setVisibility(View.GONE);
                    ll_videoview.setVisibility(View.GONE);
                    ll_office.setVisibility(View.GONE);
                    tipToastUtil.showTipsWarn("屏幕当前已无播放内容");
                    return;
                }
                // Cleared at each wrap, so the next pass must show at least one file to be allowed
                // to wrap again.
                hasShowedFile = false;
            }
            // Stepping back from the first file wraps to the last one, with the same empty-pass
            // check as the forward wrap.
            if (newAllFileIndex < 0) {
                newAllFileIndex = allFileList.size() - 1;
                if (!hasShowedFile) {
                    iv_show_pic.setVisibility(View.GONE);
                    iv_show_pic1.setVisibility(View.GONE);
                    ll_videoview.setVisibility(View.GONE);
                    ll_office.setVisibility(View.GONE);
                    tipToastUtil.showTipsWarn("屏幕当前已无播放内容");
                    return;
                }
                hasShowedFile = false;
            }
            AppFileBean bean = allFileList.get(newAllFileIndex);
            String fileTitle = bean.getTitle();
            currentFileId = bean.getMedia_id();
            if (bean.getQr_code_url() != null) {
                currentFileQrCode = bean.getQr_code_url();
            } else {
                currentFileQrCode = null;
            }
            switch (bean.getMedia_type()) {
                case "image":
                    // The image counter caps how many images are shown in one pass. With
                    // imageSettingnums = 2, the third image of a pass is skipped until the
                    // counters reset at the next wrap.
                    if (isChannelAllowImg && CommUtils.imageSettingnums > newAllImageIndex) {
                        if (isNext) {
                            newAllImageIndex++;
                        } else {
                            newAllImageIndex--;
                        }
                        // Leaving a video for an image brings the background sound back.
                        if (isPlayingVideo) {
                            toRestartBkVoice();
                        }
                        String mediaUrl = bean.getMedia_url();
                        String picName = parseNameByUrl(mediaUrl);
                        String path = CommUtils.saveImgFilePath + File.separator + picName;
                        int rotation = bean.getRotation();
                        boolean isRedownload = newImageShowLogic(path, fileTitle, rotation, isNext, isPressKey);
                        // The show method returns false only when the file is not on disk. In that
                        // case the image is fetched again and nothing is displayed for this step.
                        if (!isRedownload) { //如果该图片不存在,重新下载
                            downloadImageByOss(mediaUrl, "" + currentFileId, false);
                        }
                        hasShowedFile = true;
                    } else {
                        if (isNext) {
                            newAllImageIndex++;
                        } else {
                            newAllImageIndex--;
                        }
                        newFilePlayLogic(isNext);
                    }
                    break;
                case "video":
                    if (isChannelAllowVid && CommUtils.videoSettingnums > newAllVideoIndex) {
                        if (isNext) {
                            newAllVideoIndex++;
                        } else {
                            newAllVideoIndex--;
                        }
                        String videoName = parseNameByUrl(bean.getMedia_url());
                        String videoPath = CommUtils.saveVideoFilePath + File.separator + videoName;
                        boolean isRedownload = newVideoShowLogic(videoPath, fileTitle, bean.getRotation(), isNext, isPressKey);
                        if (!isRedownload) { //如果该视频不存在,重新下载
                            downloadRTVideoLogic(new String[]{"" + currentFileId});
                        }
                        hasShowedFile = true;
                    } else {
                        newFilePlayLogic(isNext);
                        if (isNext) {
                            newAllVideoIndex++;
                        } else {
                            newAllVideoIndex--;
                        }
                    }

                    break;
                case "office":
                    if (isChannelAllowOffice && CommUtils.officeMaxNums > newAllOfficeIndex) {
                        if (isPlayingVideo) {
                            toRestartBkVoice();
                        }
                        if (isNext) {
                            newAllOfficeIndex++;
                        } else {
                            newAllOfficeIndex--;
                        }
                        newOfficeShowLogic(bean.getMedia_url(), bean.getTitle(), isNext);
                        hasShowedFile = true;
                    } else {
                        newFilePlayLogic(isNext);
                    }
                    break;
            }
        }
    }

    /**
     * Only writes a debug log line. Codes 0, 1 and 2 map to image, video and office, and any other
     * code logs "unknow".
     */
    private void postPlayingFileInfo(int fileType) {
        String str;
        if (fileType == 0) {
            str = "image";
        } else if (fileType == 1) {
            str = "video";
        } else if (fileType == 2) {
            str = "office";
        } else {
            str = "unknow";
        }
        if (logger != null) {
            logger.debug(str + " sync to php server");
        }
    }

    /**
     * A file with a QR code URL shows the first file in the folder named after its media id.
     * listFiles gives null when that folder is missing. Otherwise the shared code image is used.
     */
    private void showFileQrCode() {
        qrCodeView.setVisibility(View.VISIBLE);
        if (currentFileQrCode != null) {
            File[] qrCodeFiles = new File(CommUtils.saveImgFilePath + File.separator + currentFileId).listFiles();
            if (qrCodeFiles != null && qrCodeFiles.length > 0) {
                File mediaQrCode = qrCodeFiles[0];
                if (mediaQrCode.exists()) {
                    qrCodeView.setImageURI(Uri.fromFile(mediaQrCode));
                }
            }
        } else {
            File cFile = new File(CommUtils.saveFileRootPath + File.separator + "rt/bk_img/code_img.jpg");
            File cFile1 = new File(CommUtils.saveFileRootPath + File.separator + "rt/bk_img/code_img1.jpg");
            // code_img1.jpg replaces code_img.jpg. The old file is deleted before the rename so
            // only one copy remains under the shared name.
            if (cFile1.exists()) {
                if (cFile.exists()) {
                    cFile.delete();
                }
                cFile1.renameTo(cFile);
                qrCodeView.setImageURI(Uri.fromFile(cFile));
            } else if (cFile.exists()) {
                qrCodeView.setImageURI(Uri.fromFile(cFile));
            } else {
                // INVISIBLE keeps the view's layout space while hiding it.
                qrCodeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows a local image if the file exists and returns true. It returns false without touching
     * the UI otherwise. The file is looked for under saveImgFilePath by the name parsed from the
     * URL.
     */
    private boolean newImageShowLogic(String path, String title, int imgRotation, boolean isNext, final boolean isPressKey) {
        File imgFile = new File(path);
        if (imgFile.exists()) {
            if (isTheHost) {
                // Peers receive newAllFileIndex - 1, for example 4 while the file at index 4 is
                // shown after a forward step from 3.
                sendCommand(null, gson.toJson(new LanSyncModel(0, (newAllFileIndex - 1), "", deviceSn)));
            }
            // Counts how many times each media id has been displayed.
            if (playLogMap.get(currentFileId) == null) {
                playLogMap.put(currentFileId, 1);
            } else {
                playLogMap.put(currentFileId, playLogMap.get(currentFileId) + 1);
            }
            if (isPressKey) {
                showFileTitle(title);
            } else {
                if (pb_main.getVisibility() == View.VISIBLE) {
                    pb_main.setVisibility(View.GONE);
                }
            }
            stopVideoOrAudio();
            iv_show_pic.setVisibility(View.VISIBLE);
            iv_show_pic1.setVisibility(View.VISIBLE);
            ll_videoview.setVisibility(View.GONE);
            ll_office.setVisibility(View.GONE);
            if (rl_leave_word.getVisibility() != View.VISIBLE) {
                leaveWordsChange(false);
            }
            showFileQrCode();
            postPlayingFileInfo(0);
            currentImgPath = path;
            // Two views are used for the change. iv_show_pic1 still holds the previous image and
            // plays the exit animation. It receives the new image only when that animation ends,
            // while iv_show_pic slides the new image in.
            imageLoader.displayImage("file://" + path, iv_show_pic, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    if (isPressKey) {
                        pb_main.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (pb_main.getVisibility() == View.VISIBLE) {
                        pb_main.setVisibility(View.GONE);
                    }
                    // The name stands for every direction. Type 2 moves vertically, types 3 and 4
                    // use their own slide variants, and any other value slides horizontally.
                    Animation to_bottom;
                    if (isNext) {
                        if (imageSettingShowType == 2) {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_top);
                        } else if (imageSettingShowType == 3) {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_left3);
                        } else if (imageSettingShowType == 4) {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_left4);
                        } else {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_left);
                        }
                    } else {
                        if (imageSettingShowType == 2) {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_bottom);
                        } else if (imageSettingShowType == 3) {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right3);
                        } else if (imageSettingShowType == 4) {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right4);
                        } else {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right);
                        }
                    }
                    iv_show_pic1.startAnimation(to_bottom);
                    to_bottom.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {//动画结束后显示
                            imageLoader.displayImage("file://" + path, iv_show_pic1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    if (isNext) {
                        if (imageSettingShowType == 2) {
                            SlideAnimationUtil.slideInFromBottom(getApplicationContext(), iv_show_pic);
                        } else if (imageSettingShowType == 3) {
                            SlideAnimationUtil.slideInFromRight3(getApplicationContext(), iv_show_pic);

                        } else if (imageSettingShowType == 4) {
                            SlideAnimationUtil.slideInFromRight4(getApplicationContext(), iv_show_pic);
                        } else {
                            SlideAnimationUtil.slideInFromRight(getApplicationContext(), iv_show_pic);
                        }
                    } else {
                        if (imageSettingShowType == 2) {
                            SlideAnimationUtil.slideInFromTop(getApplicationContext(), iv_show_pic);
                        } else if (imageSettingShowType == 3) {
                            SlideAnimationUtil.slideInFromLeft3(getApplicationContext(), iv_show_pic);
                        } else if (imageSettingShowType == 4) {
                            SlideAnimationUtil.slideInFromLeft4(getApplicationContext(), iv_show_pic);
                        } else {
                            SlideAnimationUtil.slideInFromLeft(getApplicationContext(), iv_show_pic);
                        }
                    }


                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            // The stored common rotation is applied to both views and defaults to 0.
            iv_show_pic.setRotation(SpUtils.getInt("common_rotation", 0));//以前有旋转的是否固定旋转角度
            iv_show_pic1.setRotation(SpUtils.getInt("common_rotation", 0));//以前有旋转的是否固定旋转角度

            // Full-screen crops to fill the view. Otherwise the whole image is fitted inside it.
            if (isFullScreen) {
                iv_show_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv_show_pic1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv_show_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv_show_pic1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // Any pending advance is removed first, so only one timer is ever queued. The interval
            // is in seconds, so 10 gives 10000 ms.
            update_tip.removeCallbacks(nextPlayRunnable);
            update_tip.postDelayed(nextPlayRunnable, CommUtils.imageSettinginterval * 1000);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Plays a local video if the file exists and returns true. It returns false without touching
     * the UI otherwise.
     */
    private boolean newVideoShowLogic(final String path, String title, int rotation, boolean isNext, boolean isPressKey) {
        File videoFile = new File(path);
        if (videoFile.exists()) {
            if (isTheHost) {
                sendCommand(null, gson.toJson(new LanSyncModel(0, (newAllFileIndex - 1), "", deviceSn)));
            }
            if (pb_main.getVisibility() == View.VISIBLE) {
                pb_main.setVisibility(View.GONE);
            }
            if (playLogMap.get(currentFileId) == null) {
                playLogMap.put(currentFileId, 1);
            } else {
                playLogMap.put(currentFileId, playLogMap.get(currentFileId) + 1);
            }
            currentImgPath = path;
            if (isPressKey) {
                showFileTitle(title);
            }
            iv_show_pic.setVisibility(View.GONE);
            iv_show_pic1.setVisibility(View.GONE);
            ll_videoview.setVisibility(View.VISIBLE);
            if (isNext) {
                SlideAnimationUtil.slideInFromRight(getApplicationContext(), ll_videoview);
            } else {
                SlideAnimationUtil.slideInFromLeft(getApplicationContext(), ll_videoview);
            }
            ll_office.setVisibility(View.GONE);
            if (rl_leave_word.getVisibility() != View.VISIBLE) {
                leaveWordsChange(false);
            }
            showFileQrCode();
            // No new timer is posted here, so the image and office interval does not cut the video
            // short.
            update_tip.removeCallbacks(nextPlayRunnable);
            postPlayingFileInfo(2);
            plVideoView.setVideoPath(path);
            imgRotation = SpUtils.getInt("common_rotation", 0);
            // The stored rotation is mirrored for the player: 90 becomes 270 and 270 becomes 90,
            // while 0 and 180 pass through unchanged.
            if (imgRotation == 90) {
                plVideoView.setDisplayOrientation(270);
            } else if (imgRotation == 270) {
                plVideoView.setDisplayOrientation(90);
            } else {
                plVideoView.setDisplayOrientation(imgRotation);
            }
            plVideoView.start();

            //获取视频播放判断的总时长,传入回调接口
            plVideoView.setName(new PLVideoView1.GetVideoTimeListener() {
                @Override
                public void Listener(long videoTotalTime) {
                    // The total length reported by the player is kept per media id.
                    videoTimeMap.put(currentFileId, videoTotalTime);
                    Log.e("s视频时长", videoTotalTime + "");
                }
            });
            // Background sound is paused once the video starts.
            toPauseBkVoice();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示office文件
     *
     * @param url
     * @param title
     * @param isNext
     */
    private void newOfficeShowLogic(String url, String title, boolean isNext) {
        if (isTheHost) {
            sendCommand(null, gson.toJson(new LanSyncModel(0, (newAllFileIndex - 1), "", deviceSn)));
        }
        if (pb_main.getVisibility() == View.VISIBLE) {
            pb_main.setVisibility(View.GONE);
        }
        postPlayingFileInfo(3);
        // Office mode is flagged full-screen, and the leave-word panel is hidden outright instead
        // of going through leaveWordsChange.
        isFullScreenMode = true;

        rl_leave_word.setVisibility(View.GONE);
        if (playLogMap.get(currentFileId) == null) {
            playLogMap.put(currentFileId, 1);
        } else {
            playLogMap.put(currentFileId, playLogMap.get(currentFileId) + 1);
        }
        stopVideoOrAudio();
        ll_office.setVisibility(View.VISIBLE);//显示office布局
        iv_show_pic.setVisibility(View.GONE);
        iv_show_pic1.setVisibility(View.GONE);
        ll_videoview.setVisibility(View.GONE);

        currentImgPath = parseNameByUrl(url);
        bt_office.setText(title);

        // The icon is chosen from the title text. A title matching none of the four keeps whatever
        // icon was set before.
        if (title.contains(".doc")) {
            iv_office_type.setImageResource(R.drawable.icon_word);
        } else if (title.contains(".xls")) {
            iv_office_type.setImageResource(R.drawable.icon_excel);
        } else if (title.contains(".ppt")) {
            iv_office_type.setImageResource(R.drawable.icon_ppt);
        } else if (title.contains(".pdf")) {
            iv_office_type.setImageResource(R.drawable.icon_pdf);
        }
        iv_office_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickIntoOfficePageLogic(true);
            }
        });
        if (isNext) {
            SlideAnimationUtil.slideInFromRight(getApplicationContext(), ll_office);
        } else {
            SlideAnimationUtil.slideInFromLeft(getApplicationContext(), ll_office);
        }
        update_tip.removeCallbacks(nextPlayRunnable);
        // The office display interval is also in seconds.
        update_tip.postDelayed(nextPlayRunnable, CommUtils.officeSettingInterval * 1000);
        showFileQrCode();

    }


    /**
     * 根据url解析文件名字
     *
     * @param url
     * @return
     */
    private String parseNameByUrl(String url) {
        // A null URL yields the fixed name "error".
        if (url == null) {
            return "error";
        }
        return url.substring(url.lastIndexOf("/") + 1).replaceAll(":", " ");
    }

	/**
	 * Rebuilds every media list from shared preferences, the download folders and the USB
	 * "qmSmartScreen" folder. Entries with no file on disk are skipped or marked as failed.
	 */
	@SuppressWarnings("unchecked")
	private void loadLocalFiles() {
    	
    	// A null channel loads the images of channel "0".
    	getImgInfoBySp(null);
    	
    	String usbRootPath = SpUtils.getString("usbRootPath");
        if (!JHStringUtils.isEmpty(usbRootPath)) {
            File usb = new File(usbRootPath);
            if (usb.exists()) {
                File targetFile = FileDealUtil.searchFolderFromRootFile(usb, "qmSmartScreen", 0);
                if (targetFile != null) {
                    File usbPicFolder = new File(targetFile.getAbsolutePath() + "/picture");
                    if (usbPicFolder.exists()) {
                        getUsbPicsAndShow(usbPicFolder);
                    }else {
                        // A missing picture folder is created, so files can be found there on a
                        // later run.
                        usbPicFolder.mkdirs();
                    }
                }
            }
        }
        if (picAdapterList != null) {
            recordWindowLog("图片资源数量:" + picAdapterList.size());
        }

        String spVidStrs = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        HashSet<String> videoSet = new HashSet<>();
        HashMap<String, String> hashMap = new HashMap<>();
        if (spVidStrs.length() > 0) {
        	String[] videoIds = spVidStrs.split(";");
        	for (String videoId : videoIds) {
        		if (videoId.length() <= 0) {
        			// An empty id ends the whole scan, so any ids after it in the list are not
        			// read, and their files count as unknown further down.
        			break;
        		}
        		String vidIdKey = "RTVid_" + videoId;
        		String vidTitleKey = "RTVidTit_" + videoId;
        		String videoUrl = sharedPreferences.getString(vidIdKey, "");
        		String videoTitle = sharedPreferences.getString(vidTitleKey, "");
        		if (videoUrl.length() > 0) {
        			// local video files are named <url file name>_999_<title>
        			String videoName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
        			// Local video files are named from the URL's last segment, "_999_" and the
        			// title, with colons turned into spaces. For example, URL ".../a.mp4" with
        			// title "News:1" gives "a.mp4_999_News 1".
        			String fVideoName = (videoName + "_999_" + videoTitle).replaceAll(":", " ");
        			videoSet.add(fVideoName);
        			hashMap.put(fVideoName, videoId);
        		}
        	}
        }
        File videoDir = new File(CommUtils.saveVideoFilePath);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File[] vidFiles = videoDir.listFiles();
        if (vidFiles != null && vidFiles.length > 0) {
            for (File f : vidFiles) {
            	String filePath = f.getPath();
                // A ".tmp" file is a partial download waiting to be resumed, so it is neither
                // played nor deleted.
                if (!filePath.contains(".tmp")) {
                	if (videoSet.contains(f.getName())) {
                        hashMap.remove(f.getName());
                        // The channel id is read from "Ci_" plus the name without its title part,
                        // and defaults to "0".
                        plVideoView.addToPlaylist(f.getPath(), sharedPreferences.getString(getTheVideoCi(f.getName()), "0"));
                	}else {
                		// A finished file whose name no longer matches any stored id is removed
                		// from disk.
                		if (f.delete()) {
                            recordWindowLog("删除sp已清除但文件未删除的视频 : " + f.getName());
                		}
                	}
                }else {
                    recordWindowLog("需要续传的视频文件 : " + f.getName());
                }
                // Entries still in the map are ids whose file has not been matched yet; the flag
                // stored under the bare id is set to false. This runs after every file and only
                // when the folder is not empty.
                for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                    SpUtils.put(entry.getValue(), false);
                }
            }
        }

        // USB videos are added after the local ones, so they come after them in the playlist.
        if (!JHStringUtils.isEmpty(usbRootPath)) {
            File usb = new File(usbRootPath);
            if (usb.exists()) {
                File targetFile = FileDealUtil.searchFolderFromRootFile(usb, "qmSmartScreen", 0);
                if (targetFile != null) {
                    File usbVideoFolder = new File(targetFile.getAbsolutePath() + "/video");
                    if (usbVideoFolder.exists()) {
                        getUsbVideosAndShow(usbVideoFolder);
                    }else {
                        usbVideoFolder.mkdirs();
                    }
                }
            }
        }

        // The limit is set only after local and USB videos are both in the playlist.
        plVideoView.setMaxVideoNum(CommUtils.videoSettingnums);
        recordWindowLog("视频数量:" + plVideoView.getLocalVideoList().size());

        audioFileList = new ArrayList<>();
        String audioIds = sharedPreferences.getString("addrtInfoAudioId_yj", "");
        String audioIds1 = sharedPreferences.getString("downloadFailAudioId", "");
        if (audioIds.length() > 0) {
        	String[] audioIdArr = audioIds.split(";");
        	for (String audId : audioIdArr) {
        		String audSp = "RTAud_" + audId;
        		String audioTitleKey = "RTAudTit_" + audId;
        		String audUrl = sharedPreferences.getString(audSp, "");
        		String audTitle = sharedPreferences.getString(audioTitleKey, "");
        		String audName = parseNameByUrl(audUrl);
        		String audLocalFilePath = CommUtils.saveAudioFilePath + File.separator + audName;
        		if (new File(audLocalFilePath).exists()) {
        			audioFileList.add(new ImgPagerAdapterModel(audLocalFilePath, audId, audTitle));
        		}else {
        			// Ids whose audio file is missing are put at the front of the failed list
        			// unless already in it. The list is saved only when there is at least one
        			// audio id.
        			if (audioIds1.length() > 0) {
        				if (!audioIds1.contains(audId)) {
                            audioIds1 = audId + ";" + audioIds1;
        				}
        			}else {
        				audioIds1 = audId;
        			}
        		}
        	}
        	editor.putString("downloadFailAudioId", audioIds1).apply();
        }
        if (audioFileList.size() > 0) {
            iv_music_icon.setVisibility(View.VISIBLE);
            recordWindowLog("音频资源数量:" + audioFileList.size());
        }
        String leaveWordRecord = FileDealUtil.readStringFormFile(CommUtils.saveTextFilePath);
        // A null, empty or one-character record is treated as having no text messages.
        if (leaveWordRecord != null && leaveWordRecord.length() > 1) {
            Type type = new TypeToken<List<ReceivePhotoMsgModel>>() {
            }.getType();
            receivePhotoMsgList = gson.fromJson(leaveWordRecord, type);
            recordWindowLog("文本消息数量:" + receivePhotoMsgList.size());
        }
        File htmlFolder = new File(CommUtils.saveUrlPath);
        if (htmlFolder.exists()) {
            int fileLength = htmlFolder.listFiles().length;
            if (fileLength > 0) {
                for (File f : htmlFolder.listFiles()) {
                    String url = FileDealUtil.readStringFormFile(CommUtils.saveUrlPath + File.separator + f.getName());
                    if (!JHStringUtils.isEmpty(url)) {
                        Log.e("====", url);
                        // The title is looked up by the stored file's name, with a fixed fallback
                        // when it is absent.
                        updateHtmlList(true, url, sharedPreferences.getString("RTHtmlTit_" + f.getName(), "网页地址为空"));
                    }
                }
            }
        }
        // Listeners are told to refresh only after every media type has been loaded.
        update_tip.sendEmptyMessage(HANDLER_TEXTS_START);
        messageSend(HANDLER_IMAGE_START, 0, null);
        
        intoInitQrActivity();
    }

    /**
     * Builds the preference key for a video's channel. For example, "a.mp4_999_News" gives
     * "Ci_a.mp4", and a name without "_999_" gives "Ci_" plus the whole name.
     */
    private String getTheVideoCi(String videoName) {
        String videoChannelIdKey;
        if (videoName.contains("_999_")) {
            videoChannelIdKey = "Ci_" + videoName.substring(0, videoName.lastIndexOf("_999_"));
        }else {
            videoChannelIdKey = "Ci_" + videoName;
        }
        return videoChannelIdKey;
    }

    /**
     * Copies the records kept in the text file and in shared preferences into the database, one
     * row per id. A non-numeric id makes Integer.parseInt throw and stops the copy part-way.
     */
    private void oldDataSaveToDb() {
        AppFileDao appFileDao = AppFileDao.getInstance(getApplicationContext());
        String leaveWordRecord = FileDealUtil.readStringFormFile(CommUtils.saveTextFilePath);
        if (leaveWordRecord != null && leaveWordRecord.length() > 1) {
            Type type = new TypeToken<List<ReceivePhotoMsgModel>>() {
            }.getType();
            List<ReceivePhotoMsgModel> list = gson.fromJson(leaveWordRecord, type);
            for (ReceivePhotoMsgModel model : list) {
                AppFileBean bean = new AppFileBean();
                bean.setMedia_id(model.getMedia_id());
                bean.setMedia_type("text");
                bean.setTitle(model.getTitle());
                bean.setMedia_url(model.getMedia_url());
                // The current time is used as the index, so rows keep the order they were inserted
                // in.
                bean.setMedia_index(System.currentTimeMillis());
                appFileDao.insert(bean);
            }
        }

        String allImgIds = sharedPreferences.getString("addrtInfoImageId_yj", "");
        if (allImgIds.length() > 0) {
        	String[] imageIds = allImgIds.split(";");
        	for (String imageId : imageIds) {
        		if (imageId.length() > 0) {
                    AppFileBean bean = new AppFileBean();
                    bean.setMedia_id(Integer.parseInt(imageId));
                    bean.setMedia_type("image");
                    bean.setTitle(sharedPreferences.getString("RTImgTit_" + imageId, ""));
                    bean.setMedia_url(sharedPreferences.getString("RTImg_" + imageId, ""));
                    bean.setMedia_index(System.currentTimeMillis());
                    appFileDao.insert(bean);
				}
			}
        }

        String spVidStrs = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        if (spVidStrs.length() > 0) {
            String[] videoIds = spVidStrs.split(";");
            for (String videoId : videoIds) {
                if (videoId.length() > 0) {
                    AppFileBean bean = new AppFileBean();
                    bean.setMedia_id(Integer.parseInt(videoId));
                    bean.setMedia_type("video");
                    bean.setTitle(sharedPreferences.getString("RTVidTit_" + videoId, ""));
                    bean.setMedia_url(sharedPreferences.getString("RTVid_" + videoId, ""));
                    bean.setMedia_index(System.currentTimeMillis());
                    appFileDao.insert(bean);
                }
            }
        }

        String audioIds = sharedPreferences.getString("addrtInfoAudioId_yj", "");
        if (audioIds.length() > 0) {
            String[] audioIdArr = audioIds.split(";");
            for (String audId : audioIdArr) {
        		if (audId.length() > 0) {
                    AppFileBean bean = new AppFileBean();
                    bean.setMedia_id(Integer.parseInt(audId));
                    bean.setMedia_type("voice");
                    bean.setTitle(sharedPreferences.getString("RTAudTit_" + audId, ""));
                    bean.setMedia_url(sharedPreferences.getString("RTAud_" + audId, ""));
                    bean.setMedia_index(System.currentTimeMillis());
                    appFileDao.insert(bean);
				}
        	}
        }

        String officeIds =  sharedPreferences.getString("rtOfficeIds", "");
        if (officeIds.length() > 0) {
            String[] officeIdArr = officeIds.split(";");
            for (String officeId : officeIdArr) {
                if (officeId.length() > 0) {
                    AppFileBean bean = new AppFileBean();
                    bean.setMedia_id(Integer.parseInt(officeId));
                    bean.setMedia_type("office");
                    bean.setTitle(sharedPreferences.getString("RTOfficeTit_" + officeId, ""));
                    bean.setMedia_url(sharedPreferences.getString("RTOffice_" + officeId, ""));
                    bean.setMedia_index(System.currentTimeMillis());
                    appFileDao.insert(bean);
                }
            }
        }
    }

    /**
     * Rebuilds picAdapterList with the images of one channel. An image with no stored channel gets
     * "" and never matches.
     */
    private void getImgInfoBySp(String channelId) {
    	if (channelId == null) {
			channelId = "0";
		}
    	List<String> lostPicList = new ArrayList<>();
    	
    	picAdapterList = new ArrayList<>();
    	String allImgIds = sharedPreferences.getString("addrtInfoImageId_yj", "");
    	if (allImgIds.length() >= 1) {
    		String[] imageIds = allImgIds.split(";");
    		for (String imageId : imageIds) {
    			if (imageId.length() > 0 && channelId.equals(getImgChannelId(imageId))) {
    				String imgIdKey = "RTImg_" + imageId;
    				String imgUrl = sharedPreferences.getString(imgIdKey, "");
    				String picName = parseNameByUrl(imgUrl);
    				File file = new File(CommUtils.saveImgFilePath + File.separator + picName);

    				// A failed record or a missing file sends the image to the lost list and
    				// records its id as failed instead of showing it.
    				if (checkIfFailRecord(imageId) || !file.exists()) {
    					lostPicList.add(imgUrl);
                        addFailImgIdToRecord(imageId);
    				}else {
    					String path = CommUtils.saveImgFilePath + File.separator + picName;
                        View view = selectViewPagerView();
                        picAdapterList.add(new ImgPagerAdapterModel(path, view, imageId));
    				}
    			}
    		}
    		recordWindowLog("lostPicList==" + lostPicList.toString());
		}
    }

    private String getImgChannelId(String imgId) {
        String imgCiKey = "RTImgCi_" + imgId;
        return sharedPreferences.getString(imgCiKey, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordWindowLog(getLineNumber() + ":protected void onResume()!!!");
        tv_is_networking.setVisibility(View.GONE);
        isActivityOnPause = false;
        plVideoView.setPauseState(false);
        try {
        	// The last image path is played again only when the video area is shown and a picture
        	// area exists. Errors are caught so that resuming the screen cannot fail here.
        	if (ll_videoview.getVisibility() == View.VISIBLE
        			&& isExistPicArea && !JHStringUtils.isEmpty(currentImgPath)) {
                plVideoView.playVideoByPath(currentImgPath);
            }
		} catch (Exception e) {
            e.printStackTrace();
		}
        if (ll_office.getVisibility() == View.VISIBLE) {
            isChannelPlayPause = false;
            if(officeAutoLoadRunnable != null) {
                // The earlier callback is removed first, so only one auto-load is queued after
                // resume.
                update_tip.removeCallbacks(officeAutoLoadRunnable);
            }
            // The interval is in seconds. For example, 10 gives 10000 ms.
            update_tip.postDelayed(officeAutoLoadRunnable, CommUtils.officeSettingInterval * 1000);
            showTextToast("文档自动播放恢复");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The channel number is shown only once the window has focus, only when flagged, and only
        // for a channel above 0.
        if (hasFocus && isNeedShowChannelNum && mCurrentPlayChannel > 0) {
            showChannelNum();
            changeChannelLogic(true);
        }
    }

	private boolean is_sync_play;// 是否同步
	private String theHostDeviceGjno;// 母机国集号

	private boolean isFullScreen = false; // 窗口方式

	private String H5ChannelUrl;// h5网页播放资源url

	private void initSp() {
		SpUtils.init(getApplicationContext());

		mVideoAngle = SpUtils.getInt("videoPlayAngle", 0);

		CommUtils.isPortraitMode = SpUtils.getBoolean("isPortrait", false);
		mWebkitType = SpUtils.getInt("webkit_type", 0);

		final File file = new File(CommUtils.saveFileRootPath + File.separator
				+ "deviceSn");
		// If the folder holds several entries, the name returned last by listFiles wins, and
		// listFiles guarantees no order.
		if (file.exists() && file.listFiles().length > 0) {
			for (final File item : file.listFiles()) {
				deviceSn = item.getName();
			}
		} else {
			deviceSn = Settings.Secure.getString(this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			deviceSn = deviceSn + Build.SERIAL;

			// For this one AppChannel value, the serial and the current time are appended again,
			// so each new generation gives a different id.
			if (CommUtils.AppChannel.equals("国安广视")) {
				deviceSn = deviceSn + Build.SERIAL + System.currentTimeMillis();
			}

			// Only the first 10 characters of the digest string are kept as the device id.
			deviceSn = MessageDigestUtils.getStringMD5(deviceSn).substring(0,
					10);

			// 以设备号为文件名保存，下次启动直接读取
			final File jFile = new File(CommUtils.saveFileRootPath
					+ File.separator + "deviceSn" + File.separator + deviceSn);
			final File p = new File(jFile.getParent());

			try {
				p.mkdirs();
				jFile.createNewFile();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

		mCurrentPlayChannel = SpUtils.getInt("mCurrentPlayChannel", 0);

		// plVideoView must be bound before initSp is called, because the restored channel and the
		// aspect ratio are pushed to it here.
		plVideoView.setChannelNum(mCurrentPlayChannel);

		final String events_map = SpUtils.getString("events_data");

		// Synchronized play is on only when the stored events map has at least one entry. A
		// missing or empty map turns it off.
		if (!JHStringUtils.isEmpty(events_map)) {

			final Map<String, Object> map = StringCommonUtil.StringToMap(events_map);

			if (map.size() < 1) {
				is_sync_play = false;
			} else {
				is_sync_play = true;
			}
		} else {
			is_sync_play = false;
		}

		isTheHost = SpUtils.getBoolean("is_the_host", false);

		theHostDeviceGjno = SpUtils.getString("the_host_gjno");

		isChannelAllowWord = SpUtils.getBoolean("isChannelAllowWord", false);

		CommUtils.PlayerDeviceSn = deviceSn;
		CommUtils.currentNettyServer = sharedPreferences.getString("serviceIp", CommUtils.currentNettyServer);

		// Integer.parseInt throws NumberFormatException if the stored port is not a plain number.
		CommUtils.Server_Port = Integer.parseInt(sharedPreferences.getString(
				"serverPort_yj", String.valueOf(CommUtils.Server_Port)));

		CommUtils.PlayerName = sharedPreferences.getString("playerName_yj",
				CommUtils.PlayerName);

		if (CommUtils.PlayerName.equals("")) {
			String defaultName;
			// The default name takes the last 5 characters of deviceSn, so "a1b2c3d4e5" gives the
			// suffix "3d4e5". Ids of 5 characters or fewer get the fixed fallback name.
			if (deviceSn != null && deviceSn.length() > 5)
				// 前缀为厂商名称
				defaultName = "示例智能屏"
						+ deviceSn.substring(deviceSn.length() - 5);
			else
				defaultName = "示例智能屏 X";
			editor.putString("playerName_yj", defaultName);
			CommUtils.PlayerName = defaultName;
		}

		CommUtils.ftpUserName = sharedPreferences.getString("ftpserveruser",
				CommUtils.ftpUserName);

		CommUtils.ftpPasswd = sharedPreferences.getString("ftpserverpasswd",
				CommUtils.ftpPasswd);

		CommUtils.currentFtpServer = sharedPreferences.getString(
				"ftpserveraddr", CommUtils.currentFtpServer);
		CommUtils.serverIpForLog = CommUtils.currentFtpServer;

		gjno = sharedPreferences.getInt("playerGJNO_yj", 12345);

		CommUtils.appworkpath = CommUtils.saveFileRootPath + File.separator;

		CommUtils.Server_RegistCode = sharedPreferences.getString(
				"serverRegistCode_yj", CommUtils.Server_RegistCode);

		CommUtils.rtInfoVideoUrl = sharedPreferences.getString(
				"rtInfoVideoUrl_yj", CommUtils.rtInfoVideoUrl);

		CommUtils.rtInfoTextUrl = sharedPreferences.getString(
				"rtInfoTextUrl_yj", CommUtils.rtInfoTextUrl);

		CommUtils.rtInfoImageUrl = sharedPreferences.getString(
				"rtInfoImageUrl_yj", CommUtils.rtInfoImageUrl);

		CommUtils.QRCodeString = sharedPreferences.getString("qrcodeUrl_yj",
				CommUtils.QRCodeString);

		CommUtils.addrtInfoImageId = sharedPreferences.getString(
				"addrtInfoImageId_yj", CommUtils.addrtInfoImageId);
		CommUtils.addrtInfoVideoId = sharedPreferences.getString(
				"addrtInfoVideoId_yj", CommUtils.addrtInfoVideoId);
		CommUtils.addrtInfoTextId = sharedPreferences.getString(
				"addrtInfoTextId_yj", CommUtils.addrtInfoTextId);
		CommUtils.addrtInfoAudioId = sharedPreferences.getString(
				"addrtInfoAudioId_yj", CommUtils.addrtInfoAudioId);

		powerOnStatus = sharedPreferences.getBoolean("powerstatus_yj",
				powerOnStatus);
		recordWindowLog("开机检测开关机状态:" + powerOnStatus);
		if(powerOnStatus){
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				getWindow().setFlags(0x1000000, 0x1000000);
			}
		}
		CommUtils.videoSettingnums = sharedPreferences.getInt(
				"videoSettingnums_yj", CommUtils.videoSettingnums);
		CommUtils.voiceSettingnums = sharedPreferences.getInt(
				"voiceSettingnums_yj", CommUtils.voiceSettingnums);

		CommUtils.imageSettingnums = sharedPreferences.getInt(
				"imageSettingnums_yj", CommUtils.imageSettingnums);
		CommUtils.textSettingnums = sharedPreferences.getInt(
				"textSettingnums_yj", CommUtils.textSettingnums);

		CommUtils.htmlMaxNums = sharedPreferences.getInt("htmlNumMax",
				CommUtils.htmlMaxNums);
		CommUtils.officeMaxNums = sharedPreferences.getInt("officeNumMax",
				CommUtils.officeMaxNums);

		CommUtils.imageSettinginterval = sharedPreferences.getInt(
				"imageSettinginterval_yj", CommUtils.imageSettinginterval);
		CommUtils.textSettinginterval = sharedPreferences.getInt(
				"textSettinginterval_yj", CommUtils.textSettinginterval);
		CommUtils.htmlSettingInterval = sharedPreferences.getInt("htmlShowTime",
				CommUtils.htmlSettingInterval);
		CommUtils.officeSettingInterval = sharedPreferences.getInt("officeShowTime",
				CommUtils.officeSettingInterval);

		initMarqueeTextPosition = sharedPreferences.getInt("lastCancelMarquee", 0);

		updateInitRtData();

		String type = sharedPreferences.getString("channelAllowFileTypes", "");

		if (type.length() > 0) {
			// The value is a comma-separated list, and each token is handled on its own by
			// contentTypeString2int.
			String[] types = type.split(",");
			for (String ta : types) {
				contentTypeString2int(ta);
			}
		} else {
			isChannelAllowImg = true;
			isChannelAllowVid = true;
			isChannelAllowTex = true;
			isChannelAllowHai = true;
			isChannelAllowHtml = true;
			isChannelAllowOffice = true;
			isChannelPlayAudio = true;
			update_tip.sendEmptyMessage(HANDLER_VOICES_START);
		}

		isFullScreen = SpUtils.getBoolean("isFullScreen", false);

		if (isFullScreen) {
			plVideoView.setDisplayAspectRatio(2);
		} else {
			plVideoView
					.setDisplayAspectRatio(1);
		}

		appName = CommUtils.PlayerName;

		appName = CommUtils.PlayerName;

		InitialiseState = sharedPreferences.getBoolean("playerInitState", false);

		CommUtils.uPanVidListPathAll = CommUtils.saveFileRootPath + File.separator
				+ CommUtils.uPanVidListPath + File.separator
				+ CommUtils.uPanVidListName;

		H5ChannelUrl = sharedPreferences.getString("H5ChannelUrl", null);
		AnimationChannelUrl = sharedPreferences.getString("AnimationChannelUrl", null);
		StreamChannelUrl = sharedPreferences.getString("StreamChannelUrl", null);

		lastSendHeartMsgTime = sharedPreferences.getLong("lastSendHeartMsgTime", 0);

		CommUtils.channelAllExtraAdd = sharedPreferences.getString("channelAllExtraAdd_key", "");
		// Gson returns null for an empty string, which is what a first start reads, so the null
		// check below replaces it with an empty map. gson must already be created by init() before
		// this runs.
		CommUtils.channelIdToName = (HashMap<String,String>)gson.fromJson(sharedPreferences.getString("channelIdToNameMap", ""), new TypeToken<HashMap<String,String>>(){}.getType());

		if(CommUtils.channelIdToName == null) {
			CommUtils.channelIdToName = new HashMap<>();
		}
		imageSettingShowType = sharedPreferences.getInt("imageSettingShowType",1);
	}


	/**
	 * 定时生成日志文件
	 */
	private void updateLogFilePeriodically(){
		//每天23:59:00时开启定时
		//获取当前时间
		String nowTime = JHTimeUtil.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd");
		String nowTime1 = JHTimeUtil.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		String endTime = nowTime + " 23:59:00";

		//时间差-->获取当前时间距离结束时间的秒数
		int timeDiff = JHTimeUtil.getTimeDifferenceSecond(nowTime1,endTime);
		//一天定时一次
		PollingUtils.startPollingService(getApplicationContext(), timeDiff,86400000, AlarmReceiver.class);
	}

	private void init() {

		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main1);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		imageLoader = ImageLoader.getInstance();

		mainActivity = MainActivity.this;

		mExitTime = System.currentTimeMillis();
		// The permission is checked and requested only above API 21. The result of the request
		// arrives later, so this start still uses the current value.
		if (Build.VERSION.SDK_INT > 21) {
			CommUtils.isHasSavePermissions = checkGivenPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (!CommUtils.isHasSavePermissions) {
				ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
						REQUEST_PERMISSION_CODE);
			}

		}

		// The logger is created only when storage can be written, so every use of logger elsewhere
		// is guarded against null.
		if (CommUtils.isHasSavePermissions) {
			ConfigureLog4J.configure("all.log");
			logger = Logger.getLogger(MainActivity.class);
		}

		x = Utils.app_width / 2;
		y = Utils.app_height / 2;

		upAndDonwThreadExecutor = Executors.newSingleThreadExecutor();

		gson = new Gson();

		urlPlayStartTime = new HashMap<Long, Boolean>();

		cachedThreadPool = Executors.newCachedThreadPool();

		singleThreadExecutor = Executors.newSingleThreadExecutor();

		audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);

		QuartzManager.shutdownJobs();

		EventBus.getDefault().register(this);
		CrashApplication.getInstance().addActivity(this);

		// These TBS settings must be set before initX5Environment, because they apply to that
		// initialization.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("use_speedy_classloader", true);
		map.put("use_dexloader_service", true);
		QbSdk.initTbsSettings(map);
		QbSdk.setDownloadWithoutWifi(true);

		// 在调用TBS初始化、创建WebView之前进行如下配置
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean isX5) {
				Log.e("初始化X5", " onViewInitFinished is " + isX5);
				if (isX5) {
					isLoadFinishX5 = true;
					((TextView) findViewById(R.id.tv_x5_state)).setText("X5内核加载完毕");
					findViewById(R.id.pb_x5_state).setVisibility(View.GONE);
				} else {
					SpUtils.put("isFirstInstall", false);
				}
			}

			@Override
			public void onCoreInitFinished() {
				Log.e("初始化X5", " onCoreInitFinished ");
			}
		};
		QbSdk.initX5Environment(getApplicationContext(), cb);

		// These steps run last, after the executors, gson and the X5 setup above are ready.
		initRegion();
		copyLocalFile();
		initLocalFiles();
	}

	/**
	 * This builds the client that uploadByOss uses through mOss, so it must run before any upload.
	 * Credentials are fetched from STS_SERVER_URL. Requests time out after 15 s, at most 8 run at
	 * once, and a failure is retried up to 2 times.
	 */
	public OssService initOSS(String endpoint) {

		OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(CommUtils.STS_SERVER_URL);
		String bucketName = CommUtils.BUCKET_NAME;
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConcurrentRequest(8); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数
		mOss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
		OSSLog.enableLog();

		return null;
	}

	/**
	 * 上传数据
	 */
	public void uploadByOss(final Context context, final String filename, final String path) {
		String objectname = filename;
		if (objectname != null && !objectname.equals("")) {
			PutObjectRequest put = new PutObjectRequest(CommUtils.BUCKET_NAME, objectname, path);

			if (path != null && !path.equals("")) {
				Log.d("oss_upload", "正在上传中....");
				put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
					@Override
					public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

					}
				});

				mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {
						// On success the in-memory play log is cleared first. The server is then
						// told the file name on the cached pool, and the local file is deleted
						// whatever the server returns.
						if (logger != null) {
							logger.debug(filename + " 日志已上传OSS");
						}
						if (playLogMap != null) {
							playLogMap.clear();
						}
						cachedThreadPool.submit(new Runnable() {
							@Override
							public void run() {
								File file = new File(path);
								String url = "http://" + CommUtils.currentNettyServer
										+ "/home.php?g=home&c=User&a=mediaLogSync";
								Map<String, String> m = new HashMap<>();
								m.put("fileName", file.getName());
								String ret = HttpClientUtil.sendHttpClientPost(url, m, "utf-8");
								if (logger != null) {
									logger.debug("oss_upload php接口反馈=" + ret);
								}
								if (file.exists()){
									boolean b = file.delete();
									recordWindowLog("oss_upload 上传完删除 result=" + b);
								}
							}
						});
					}

					@Override
					public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
						Log.d("oss_upload", "UploadFailure");
						showTextToast("UploadFailure");
						if (clientExcepion != null) {
							// 本地异常如网络异常等
							Log.e("oss_upload", "UploadFailure：表示向OSS发送请求或解析来自OSS的响应时发生错误。\n  *例如，当网络不可用时，这个异常将被抛出");
							clientExcepion.printStackTrace();
						}
						if (serviceException != null) {
							// 服务异常
							Log.e("oss_upload", "UploadFailure：表示在OSS服务端发生错误");
							Log.e("ErrorCode", serviceException.getErrorCode());
							Log.e("RequestId", serviceException.getRequestId());
							Log.e("HostId", serviceException.getHostId());
							Log.e("RawMessage", serviceException.getRawMessage());
						}
					}

				});


			} else {
				Log.d("oss_upload", "请选择图片....");
			}
		} else {
			showTextToast("文件名不能为空");
		}
	}

	/**
	 * 根据OSS的endpoint获取所在地区
	 */
	protected void initRegion() {
		String mEndpoint = "http://oss-cn-shenzhen.aliyuncs.com";
		if (TextUtils.isEmpty(mEndpoint)) {
			return;
		}
		// The region comes from a substring of the endpoint. An unmatched endpoint shows a toast
		// and leaves mRegion unchanged.
		if (mEndpoint.contains("oss-cn-hangzhou")) {
			mRegion = "杭州";
		} else if (mEndpoint.contains("oss-cn-qingdao")) {
			mRegion = "青岛";
		} else if (mEndpoint.contains("oss-cn-beijing")) {
			mRegion = "北京";
		} else if (mEndpoint.contains("oss-cn-shenzhen")) {
			mRegion = "深圳";
		} else if (mEndpoint.contains("oss-us-west-1")) {
			mRegion = "美国";
		} else if (mEndpoint.contains("oss-cn-shanghai")) {
			mRegion = "上海";
		} else {
			Toast.makeText(this, "错误的区域", Toast.LENGTH_SHORT).show();
		}

	}

	private PLVideoView1 plVideoView;//播放视频
	
	private int initMarqueeTextPosition;//最后一个重播的加载框信息id号
	
	//背景音乐
	private MediaPlayer mediaPlayer;
	
	/**
	 * Set the EndPoint based on the region
	 */
	protected String getOssEndpoint() {
		// An unknown region shows a dialog and returns an empty endpoint. Callers still receive a
		// value and must handle the empty string.
		String endpoint = "";
		if (mRegion.equals("杭州")) 
			endpoint = "http://oss-cn-hangzhou.aliyuncs.com";
		else if (mRegion.equals("青岛")) 
			endpoint = "http://oss-cn-qingdao.aliyuncs.com";
		else if (mRegion.equals("北京")) 
			endpoint = "http://oss-cn-beijing.aliyuncs.com";
		else if (mRegion.equals("深圳")) 
			endpoint = "http://oss-cn-shenzhen.aliyuncs.com";
		else if (mRegion.equals("美国")) 
			endpoint = "http://oss-us-west-1.aliyuncs.com";
		else if (mRegion.equals("上海")) 
			endpoint = "http://oss-cn-shanghai.aliyuncs.com";
		else
			new AlertDialog.Builder(MainActivity.this)
			.setTitle("错误的区域")
			.setMessage(mRegion)
			.show();
		return endpoint;
	}

	/**
	 * Set the EndPoint based on the region
	 */
	protected String getImgEndpoint() {
		String endpoint = "";
		if (mRegion.equals("杭州")) 
			endpoint = "http://img-cn-hangzhou.aliyuncs.com";
		else if (mRegion.equals("青岛")) 
			endpoint = "http://img-cn-qingdao.aliyuncs.com";
		else if (mRegion.equals("北京")) 
			endpoint = "http://img-cn-beijing.aliyuncs.com";
		else if (mRegion.equals("深圳")) 
			endpoint = "http://img-cn-shenzhen.aliyuncs.com";
		else if (mRegion.equals("美国")) 
			endpoint = "http://img-us-west-1.aliyuncs.com";
		else if (mRegion.equals("上海")) 
			endpoint = "http://img-cn-shanghai.aliyuncs.com";
		else
			new AlertDialog.Builder(MainActivity.this)
		.setTitle("错误的区域")
		.setMessage(mRegion)
		.show();
		return endpoint;
	}
	
	private boolean flag_checkLostAudioFile;//是否需要重新更新重新下载失败的音频

	/** 把一个文件拷贝到Sdcard
	 */
	private void copyLocalFile(){
		String saveFolderPath = FILE_DIR;
		String name="wangwang.zip";
		String saveFilePath = saveFolderPath + name;

		try {
			File folderFile = new File(saveFolderPath);
			File file = new File(saveFilePath);
			if (!folderFile.exists()) {
				OSSLog.logDebug("MULTIPART_UPLOAD", "Create the path:"+ folderFile.getAbsolutePath());
				// mkdir creates only the last folder level, so the external storage root must
				// already exist.
				folderFile.mkdir();
			}
			
			// The asset is copied only when the target is absent. An existing file is kept as it
			// is.
			if (!file.exists()) {
				file.createNewFile();
				OSSLog.logDebug("MULTIPART_UPLOAD", "create : "+ file.getAbsolutePath());

				Context context = this.getBaseContext();
				InputStream in = context.getAssets().open(name) ;
				OSSLog.logDebug("input.available() : " + in.available());
				FileOutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[1024*500];
				int len;
				int totalReadByte = 0;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					totalReadByte += len;
				}
				OSSLog.logDebug("totalReadByte : " + totalReadByte);
				out.flush();

				in.close();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			new File(saveFilePath).delete();
		}
	}
	
	
	/** create the local file to upload test
	 */
	private void initLocalFiles() {
		// Sizes are multiples of 1024, so each file is written in whole 1024-byte zero blocks.
		// 10000 * 1024 gives 10000 blocks.
		int[] fileSize = new int[]{1 * 1024, 10 * 1024, 100 * 1024, 1000 * 1024, 10000 * 1024};
		String[] fileName = new String[]{"file1k", "file10k", "file100k", "file1m", "file10m"};
		String filePath;
		for (int i = 0; i < fileName.length; i++) {
			try {
				// create file
				filePath = FILE_DIR + fileName[i];
				OSSLog.logDebug("OSSTEST","filePath : " + filePath);
				File folderFile = new File(FILE_DIR);
				File file = new File(filePath);

				if (!folderFile.exists()) {
					OSSLog.logDebug("OSSTEST","Create the path:"+ folderFile.getAbsolutePath());
					folderFile.mkdir();
				}
				if (!file.exists()) {
					file.createNewFile();
					OSSLog.logDebug("OSSTEST","create : "+ file.getAbsolutePath());

					// write zero-filled data to file
					OSSLog.logDebug("OSSTEST","write file : " + filePath);

					InputStream in = new FileInputStream(file);
					FileOutputStream fos = new FileOutputStream(file);
					int buf_size = 1024;
					byte[] buffer;
					int part = fileSize[i] / buf_size;

					for(long j=0;j<part;j++) {
						buffer = new byte[1024];
						fos.write(buffer);
					}
					in.close();
					fos.close();
					
					OSSLog.logDebug("OSSTEST","file write" + fileName[i] +" ok");

				} else {
					// An existing file ends the loop, so later files are created only when every
					// earlier one was absent.
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}	
	
		
	
	/**
	 * 版本号变更时记录日志并保存新的版本号
	 */
	private void deleteOldVersionData(){
		String app_version = CommUtils.AppVersion;
		
		String old_app_version = SpUtils.getString("the_app_version");
		// Logs and stores the version only when it differs from the saved one, so the log entry
		// appears once per change.
		if(!old_app_version.equals(app_version)){
			recordWindowLog("版本变更:"+old_app_version+"→"+app_version);
			SpUtils.put("the_app_version",app_version);
		}
	}
	
	
	
	/**
	 * 获取手机的高和宽
	 * 获取手机的尺寸
	 */
	private void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenwidth = dm.widthPixels;
		int screenheight = dm.heightPixels;
		Utils.screen_Width = screenwidth;
		Utils.screen_Height = screenheight;
		int density = getResources().getDisplayMetrics().densityDpi;
		Utils.screenDensity = density;
		// Pixels divided by dpi gives inches per side. 1920x1080 at 160 dpi gives 12 and 6.75, so
		// the diagonal is sqrt(144 + 45.56), about 13.77.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);// 屏幕尺寸
		Utils.screen_inches=""+screenInches;
		 editor.putInt("screen_width", screenwidth).putInt("screen_density", density).putInt("screen_height", screenheight).putString("screen_inches", Utils.screen_inches).apply();
		 String msgStr="SCREEN INFO :"+screenwidth+"*"+screenheight+"\n\r 像素密度="+density+" | 英寸="+screenInches;
		recordWindowLog(msgStr);
	}
	
	
	/**
	 * 获取声音百分比 100 为100%
	 */
	private int getVolume(){
		int percentVolumn=0;
		if(currentVolume!=0){
			 percentVolumn=currentVolume;	
		}else{
			int streamVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int  maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Integer percent of the music stream. 7 of 15 gives 700/15 = 46. A stored nonzero
			// currentVolume takes priority over the device level.
			percentVolumn=streamVolume*100/maxVolume;
		}
		return percentVolumn;
	}
	
	private void toPauseBkVoice(){
	    // Marked as video-playing even when no music is paused, so the state is correct whatever
	    // the player's condition.
	    isPlayingVideo=true;	
		try {
			if(audioFileList!=null&&audioFileList.size()>0&&mediaPlayer!=null && mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**用于背景音乐队列的暂停或者继续
	 * 继续音乐
	 */
	private void toRestartBkVoice(){
		isPlayingVideo=false;
		try {
			// Music resumes only while the channel allows audio. A player released by
			// stopVideoOrAudio(2) is null and is not restarted here.
			if(audioFileList.size()>0&&isChannelPlayAudio&&mediaPlayer!=null){
				mediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	private void promptReboot(final String promptStr){
		showProgressDialog("设置成功,软件将在3秒后重启,如未启动请手动打开");//打开一个对话框 用于见面上的提示
		// The 3000 ms delay matches the three seconds promised in the dialog.
		update_tip.postDelayed(new Runnable() {
			public void run() {
				destroyAll(true, promptStr,0);
			}
		}, 3000);
	}
	
	/**
	 * 默认只停止视频
	 */
	private void stopVideoOrAudio(){
		stopVideoOrAudio(1);
	}
	/**
	 * 停止当前正在播放的视频或者FTP背景音乐
	 * 1 为只关闭视频 2为关闭音乐,0为同时关闭
	 * 停止播放视频
	 */
	private void stopVideoOrAudio(int whichType){
		try {
			if(whichType==1||whichType==0){
				if (plVideoView.isPlaying()) {//如果正在播放视频,
					plVideoView.customPause();
				}
				if (ll_videoview.getVisibility() == View.VISIBLE) { //判断是否可见, 如果可见隐藏视频
					ll_videoview.setVisibility(View.GONE);
				}
			}
			if(whichType==2||whichType==0){
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					// After release the player cannot be reused, so the field is set to null.
					// Later null checks then treat music as stopped.
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
				}	
				// The icon animation is cancelled through update_tip rather than directly, so the
				// view is touched on that handler's thread.
				update_tip.post(new Runnable() {
					public void run() {
						Animation  animation= iv_music_icon.getAnimation();
						if(animation!=null){
							animation.cancel();
							iv_music_icon.clearAnimation();	
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			recordWindowLog("stopVideoOrAudio ERROR",e);
		}
	}

	/**重新下载失败的音频数据集合
	 */
	private void checkLostAudioFile() {
		// The flag lets only one recovery task run at a time. It is set again in finally, or in
		// the else branch when the stored list is empty.
		if(flag_checkLostAudioFile){
			flag_checkLostAudioFile=false;
			cachedThreadPool.execute(new Runnable() {
				public void run() {
					String downloadFailAudioId = sharedPreferences.getString(
							"downloadFailAudioId", "");
					if (downloadFailAudioId.length() > 0) {
						recordWindowLog("lostAudioIds has the data="
								+ downloadFailAudioId);
						// downloadFailAudioId holds ids joined by ";". Each id's URL and title are
						// read from the keys "RTAud_"+id and "RTAudTit_"+id.
						String[] split = downloadFailAudioId.split(";");
						FTP ftp_uppdate = new FTP(2);// 创建FTP连接对象
						FTPClient ftpClient = ftp_uppdate.getFtpClientHandel();// 获取FTP连接
						try {
							ftp_uppdate.openConnect();// 创建FTP连接

							for (String mediaId : split) {
								String string_mediaUrlKey = "RTAud_" + mediaId;// 存储音频的键
								String string_titileKey = "RTAudTit_" + mediaId;// 存储音频的标题Key
								String mediaUrl = sharedPreferences.getString(
										string_mediaUrlKey, "");
								String title = sharedPreferences.getString(
										string_titileKey, "");
								recordWindowLog("lostAudio mediaUrl=" + mediaUrl);
								if (mediaUrl.contains("/upload")) {// FTP地址
									String saveFolderPath = CommUtils.saveAudioFilePath;
									String objectName = mediaUrl
											.substring(mediaUrl
													.indexOf("/upload") + 7);
									String name = parseNameByUrl(mediaUrl);
									FTPFile[] listFiles = ftpClient
											.listFiles(objectName);
									if (listFiles.length == 0) {
										recordWindowLog(objectName
												+ " checkLostAudioFile():该文件在FTP服务器上不存在");
										downloadFailAudioId = deleteIdFromIds(
												downloadFailAudioId, mediaId);
										continue;
									}
									File saveFolderFile = new File(saveFolderPath);
									if (!saveFolderFile.exists()) {
										saveFolderFile.mkdirs();
									}
									File saveFile = new File(saveFolderPath
											+ File.separator + name);
									long remoteLength = listFiles[0].getSize();// 记录远端文件大小
									long localLength = 0;
									// 判断本地文件的存在
									if (saveFile.exists()) {
										localLength = saveFile.length();
										if (localLength > remoteLength) {// 本地文件比远端文件下载大，应该是有问题，删除本地文件，重新下载
											saveFile.delete();
										}
									}
									// 开始断点下载
									OutputStream out = new FileOutputStream(
											saveFile, true);
									// The local file is opened in append mode and the server is
									// asked to resume at its current length, so a partial file
									// continues instead of starting over.
									ftpClient.setRestartOffset(localLength);// 从本次位置下载文件
									InputStream in = ftpClient
											.retrieveFileStream(objectName);
									byte[] buffer = new byte[1024];
									int len = 0;
									while ((len = in.read(buffer)) != -1) {
										out.write(buffer, 0, len);
									}
									out.close();
									in.close();
									recordWindowLog(objectName + ":下载成功");
									// The FTP client needs this once the data stream is read,
									// before the next command on the same connection is sent.
									ftpClient.completePendingCommand();

									update_tip.post(new Runnable() {
										@Override
										public void run() {
											List<ImgPagerAdapterModel> oldDownloadLeaveList = new ArrayList<ImgPagerAdapterModel>();// 保存原先的音频列表到临时变量
											if (audioFileList == null) {
												audioFileList = new ArrayList<ImgPagerAdapterModel>();
											}
											oldDownloadLeaveList.addAll(audioFileList);
											audioFileList.clear();
											// The recovered file goes to the front of audioFileList, ahead
											// of the entries it already held.
											audioFileList.add(new ImgPagerAdapterModel(
													saveFolderPath + File.separator
															+ name, mediaId, title));
											audioFileList.addAll(oldDownloadLeaveList);
										}
									});
									
								} else {
									recordWindowLog("re-download mediaUrl do not contain “/upload”");
								}
								// Each processed id is removed from the pending list, but the list
								// is saved only after the whole loop. An exception therefore
								// leaves every id stored for the next run.
								downloadFailAudioId = deleteIdFromIds(
										downloadFailAudioId, mediaId);
							}
							editor.putString("downloadFailAudioId",
									downloadFailAudioId).apply();

						} catch (Exception e) {
							recordWindowLog("re-download audio file error --", e);
							e.printStackTrace();
						}finally{
							try {
								ftp_uppdate.closeConnect();
							} catch (Exception ce) {
								ce.printStackTrace();
							}
							flag_checkLostAudioFile=true;
						}
					}else{
						flag_checkLostAudioFile=true;
					}
				}
			});
		}
	} 

	/**
	 * Shows one message in tv_marquee, and when it finishes scrolling hands the next one to
	 * tv_marquee1. Both views share leaveWordCurrentPosition, so the two marquees take turns
	 * stepping through one list. needFate forces a restart even while a listener is still
	 * attached.
	 */
	private void showMarqueeMsg(boolean needFate) {
		boolean isError_receive = receivePhotoMsgList == null || receivePhotoMsgList.size() <= 0;
		boolean isTurnOffChannel = !isChannelAllowTex;
		boolean isLeaveWordShow = rl_leave_word.getVisibility() == View.VISIBLE;
		boolean isXmlLoading =isExistTextArea;
		// --几种情况不显示底部滚动条

		if (isError_receive || isTurnOffChannel || isLeaveWordShow ||isXmlLoading) {// 如果列表数据为空,//如果是否开启文字打开
			tv_marquee.removeMarqueeCompleteListener();
			 tv_marquee.setVisibility(View.GONE);
		} else {
			if(needFate ==true || tv_marquee.getMarqueeCompleteListener()==null){
			final int textSettingnums = CommUtils.textSettingnums;
				// Only the newest textSettingnums messages take part. With 5 messages and
				// textSettingnums 2, begin is 3, so the position is raised to at least 3 and only
				// indexes 3 and 4 are shown.
				if (textSettingnums < receivePhotoMsgList.size()) {// 如果显示的需要显示两个，列表适配器中有3个
					int begin = receivePhotoMsgList.size() - textSettingnums;
					if (leaveWordCurrentPosition < begin) {
						leaveWordCurrentPosition = begin;
					}
				}
				
				// 1\判断留言是否已加载，留言id 与当前的留言id比较
				if (receivePhotoMsgList.get(
						leaveWordCurrentPosition).getMedia_id() <= initMarqueeTextPosition) {
					leaveWordCurrentPosition++;
					if (leaveWordCurrentPosition >= receivePhotoMsgList
							.size()) {
						leaveWordCurrentPosition = 0;
					} else {
						showMarqueeMsg1(true);
					}
				} else {
					
					// 2\显示当前留言
					String playSpaceBlank = "\t\t\t\t\t\t";
					String msgStr = receivePhotoMsgList.get(leaveWordCurrentPosition).getMedia_url();
					tv_marquee.setText(playSpaceBlank + msgStr);
					tv_marquee.setSelected(true);
					tv_marquee.setMarqueeVelocity(CommUtils.textSettinginterval);
					tv_marquee.setOnMarqueeCompleteListener(new MarqueeTextView.OnMarqueeCompleteListener() {
						public void onMarqueeComplete(int whatType) {
							if (receivePhotoMsgList == null
									|| receivePhotoMsgList.size() < 1) {
								tv_marquee1.removeMarqueeCompleteListener();
								tv_marquee1.setVisibility(View.GONE);
								tv_marquee.removeMarqueeCompleteListener();
								tv_marquee.setVisibility(View.GONE);
							}else{
								// whatType 1 ends the chain: the listener is removed and the view
								// hidden, so no further message is queued.
								if (whatType == 1) {// 重新加载数据后跳出
									tv_marquee.removeMarqueeCompleteListener();
									tv_marquee.setVisibility(View.GONE);
								}else{
									leaveWordCurrentPosition++;
									if (leaveWordCurrentPosition >= receivePhotoMsgList
											.size()) {
										leaveWordCurrentPosition = 0;
									}
									isMarqueeMsg1 = !isMarqueeMsg1 ? true	: false;
									showMarqueeMsg1(true);
								}	
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Mirror of showMarqueeMsg for tv_marquee1, handing back to tv_marquee. Changes to the skip,
	 * window or wrap rules must be made in both methods.
	 */
	private void showMarqueeMsg1(boolean needFate) {
		boolean isError_receive = receivePhotoMsgList == null|| receivePhotoMsgList.size() <= 0;
		boolean isTurnOffChannel = !isChannelAllowTex;
		boolean isLeaveWordShow = rl_leave_word.getVisibility() == View.VISIBLE;
		boolean isXmlLoading = isExistTextArea;
		// --几种情况不显示底部滚动条
		if (isError_receive || isTurnOffChannel || isLeaveWordShow || isXmlLoading) {// 如果列表数据为空,//如果是否开启文字打开
			tv_marquee1.removeMarqueeCompleteListener();
			tv_marquee1.setVisibility(View.GONE);
		} else {
			if(needFate ==true || tv_marquee1.getMarqueeCompleteListener()==null){
			final int textSettingnums = CommUtils.textSettingnums;
				if (textSettingnums < receivePhotoMsgList.size()) {// 如果显示的需要显示两个，列表适配器中有3个
					int begin = receivePhotoMsgList.size() - textSettingnums;
					if (leaveWordCurrentPosition < begin) {
						leaveWordCurrentPosition = begin;
					}
				}
				
				// 1\判断留言是否已加载，留言id 与当前的留言id比较
				if (receivePhotoMsgList.get(
						leaveWordCurrentPosition).getMedia_id() <= initMarqueeTextPosition) {
					leaveWordCurrentPosition++;
					if (leaveWordCurrentPosition >= receivePhotoMsgList
							.size()) {
						leaveWordCurrentPosition = 0;
					} else {
						showMarqueeMsg(true);
					}
				} else {

					// 2\显示当前留言

					String playSpaceBlank = "\t\t\t\t\t\t";
					String msgStr = receivePhotoMsgList.get(
							leaveWordCurrentPosition).getMedia_url();
					tv_marquee1.setText(playSpaceBlank + msgStr);
					tv_marquee1.setSelected(true);
					tv_marquee1
							.setMarqueeVelocity(CommUtils.textSettinginterval);
					tv_marquee1
							.setOnMarqueeCompleteListener(new MarqueeTextView.OnMarqueeCompleteListener() {
								public void onMarqueeComplete(int whatType) {
									if (whatType == 1) {// 重新加载数据后跳出
										tv_marquee1
												.removeMarqueeCompleteListener();
										tv_marquee1.setVisibility(View.GONE);
									} else {
										if (receivePhotoMsgList == null
												|| receivePhotoMsgList.size() < 1) {
											tv_marquee1
													.removeMarqueeCompleteListener();
											tv_marquee1
													.setVisibility(View.GONE);
											tv_marquee.removeMarqueeCompleteListener();
											tv_marquee.setVisibility(View.GONE);
										} else {
											leaveWordCurrentPosition++;
											if (leaveWordCurrentPosition >= receivePhotoMsgList
													.size()) {
												leaveWordCurrentPosition = 0;
											}
											isMarqueeMsg1 = !isMarqueeMsg1 ? true
													: false;
											showMarqueeMsg(true);
										}
									}
								}
							});
				}
			}
		}
	}

	private int leaveWordCurrentPosition = 0; // 当前正在播放的留言索引
	private int textBodyChangeEffect;// 用于留言内容的特效
	private int textTitleChangeEffect;// 用于留言标题的特效

	private TextView tv_leave_word_title; // 留言标题
	private ATextView tv_leave_word_body; // 留言内容
	private ImageView iv_show_pic; // 图片显示
	private View rl_leave_word; // 留言区域

	private boolean isCutText = false; // 是否只显示留言内容的末尾部分
	private boolean isSetBkImage = false; // 是否设置了留言显示背景图片

	private boolean debugOver = false; // 为true时把日志发给界面显示

	private Logger logger = null;

	/**
	 * 滚动播放文字信息
	 *
	 * @param isCycle true：继续循环播放留言；false：从最后一条留言开始播放
	 */
	private void leaveWordsChange(boolean isCycle) {
		final long playTime_ms = 8 * 1000;

		boolean isAllowable = judgeWordsAllowable(); // 是否允许播放留言

		if (isAllowable) {
			if (isSetBkImage) {
				rl_leave_word.setBackgroundColor(Color.TRANSPARENT); // 设置透明背景
			}

			rl_leave_word.setVisibility(isFullScreenMode ? View.GONE : View.VISIBLE);
			rl_leave_word.bringToFront();

			// The list is non-empty here because judgeWordsAllowable passed. An index past the
			// end, or a non-cycling call, restarts from the newest message at size - 1.
			if (leaveWordCurrentPosition >= receivePhotoMsgList.size() || !isCycle) {
				// 超出列表范围或非循环播放时，从最后一条开始
				leaveWordCurrentPosition = receivePhotoMsgList.size() - 1;
			}

			// theNextTextPlay may have stepped the index down to -1, so this keeps get() in range.
			if (leaveWordCurrentPosition < 0) { // 如果是-1
				leaveWordCurrentPosition = 0;
			}

			/**
			 * 滚动播放
			 */
			String text_title;
			String text_body;
			text_title = receivePhotoMsgList.get(leaveWordCurrentPosition).getTitle();
			text_body = receivePhotoMsgList.get(leaveWordCurrentPosition).getMedia_url();
			tv_leave_word_title.setText(text_title);


			if (isCutText) {
				// 只显示留言内容末尾 resize 个字符
				String s = text_body;
				int length = tv_leave_word_body.resize;
				tv_leave_word_body.setText(s.substring(s.length()-length));
			}else{
				tv_leave_word_body.setText(text_body);
			}

			TranslateAnimation mAnimation_title = null;
			TranslateAnimation mAnimation_body = null;
			// Offsets are fractions of the parent size, ending at 0 (the laid-out position). A
			// from-value of 1f starts one full parent height or width away.
			switch (textBodyChangeEffect) {
				case 1:
					// 下 to 上
					mAnimation_body = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
					break;
				case 2:
					// 上 to 下
					mAnimation_body = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f);
					break;
				case 3:
					// 右 to 左
					mAnimation_body = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
							Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
					break;
				case 4:
					// 左 to 右
					mAnimation_body = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
							Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
					break;
				default: // 不滚动
					break;
			}

			switch (textTitleChangeEffect) {
				case 1:
					// 下 to 上
					mAnimation_title = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
					break;
				case 2:
					// 上 to 下
					mAnimation_title = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
							Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f);
					break;
				case 3:
					// 右 to 左
					mAnimation_title = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
							Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
					break;
				case 4:
					// 左 to 右
					mAnimation_title = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
							Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
					break;
				default: // 不滚动
					break;
			}

			if (mAnimation_body != null) { // 如果动画不为空，则启动平移动画
				mAnimation_body.setDuration(1000 * 2);
				tv_leave_word_body.startAnimation(mAnimation_body);
			}

			if (mAnimation_title != null) { // 如果动画不为空，则启动平移动画
				mAnimation_title.setDuration(1000 * 2);
				tv_leave_word_title.startAnimation(mAnimation_title);
			}

			// Only one listener reschedules the next switch: the body animation if there is one,
			// otherwise the title. Both animations run 2 s, so whichever ends first stands for
			// both.
			if (mAnimation_body != null) { // 监听动画事件
				mAnimation_body.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Removing first keeps at most one textSwitchRunnable pending, however
						// often this method runs.
						update_tip.removeCallbacks(textSwitchRunnable);
						// This waits 8 s + 4 s = 12 s after the 2 s slide ends, so each message
						// shows about 14 s from its start.
						update_tip.postDelayed(textSwitchRunnable, playTime_ms + 4 * 1000);
					}
				});
			} else if (mAnimation_title != null) { // 监听动画事件
				mAnimation_title.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						update_tip.removeCallbacks(textSwitchRunnable);
						update_tip.postDelayed(textSwitchRunnable, playTime_ms + 4 * 1000);
					}
				});
			} else {
				update_tip.removeCallbacks(textSwitchRunnable);
				// With no animation (effect codes other than 1 to 4), the next switch comes a
				// plain 8 s after this call.
				update_tip.postDelayed(textSwitchRunnable, playTime_ms);
			}
		} else {
			rl_leave_word.setVisibility(View.GONE); // 在留言模块不可播放情况下，不显示留言图层
			showMarqueeMsg(false);
		}
	}

	/**
	 * 回调接口：播放接下来的播放留言列表
	 *
	 * @return 允许播放的最小留言索引
	 */
	private int theNextTextPlay() {
		int maxAllowNum = 0;
		try {
			if (receivePhotoMsgList == null) {
				maxAllowNum = 0;
				return maxAllowNum;
			}

			// With resize >= 1 the body is cut to its tail and the index is not moved, so the same
			// message stays on screen. Otherwise the index steps back by one, playing from newest
			// to oldest.
			if (tv_leave_word_body.resize >=1) {
				isCutText = true;
			} else {
				isCutText = false;
				leaveWordCurrentPosition--;
			}

			// 通道3可播放全部留言，其他通道只播放最后 textSettingnums 条
			if (mCurrentPlayChannel == 3) {
				maxAllowNum = 0;
			} else {
				// For example, 10 messages with textSettingnums 3 give a floor of 7, so positions
				// 9, 8 and 7 play before wrapping back to 9. Channel 3 keeps the floor at 0 and
				// cycles the whole list.
				maxAllowNum = receivePhotoMsgList.size() - CommUtils.textSettingnums;
				if (maxAllowNum < 0) {
					maxAllowNum = 0;
				}
			}

			if (leaveWordCurrentPosition < maxAllowNum) {
				leaveWordCurrentPosition = receivePhotoMsgList.size() - 1;
			}

			leaveWordsChange(true);
		} catch (Exception e) {
			e.printStackTrace();
			maxAllowNum = 0;
		}
		// An exception, or a null list, returns 0 and schedules no further switch.
		return maxAllowNum;
	}
	/**
	 * 判断是否显示html网页
	 *
	 * @return true 显示html播放；false 禁止html播放
	 */
	private boolean judgeHtmlAllowable() {
		boolean isAllowable = false;
		if (htmlUrlList != null && htmlUrlList.size() > 0
				&& mCurrentPlayChannel == 0
				&& isChannelAllowHtml) {
			isAllowable = true;
		}
		return isAllowable;
	}

	/**
	 * 判断是否显示office文件
	 *
	 * @return true 显示office播放；false 禁止office播放
	 */
	private boolean judgeOfficeAllowable() {
		boolean isAllowable = false;
		String officeNames = sharedPreferences.getString("rtOfficeNames", "");
		if (officeNames.length() > 0 && mCurrentPlayChannel == 0
				&& isChannelAllowOffice) {
			isAllowable = true;
		}
		return isAllowable;
	}

	/**
	 * 判断是否允许播放图片
	 *
	 * @return true 允许播放图片；false 禁止播放图片
	 */
	private boolean judgePicturesAllowable() {
		boolean isAllowable = false;
		if (mCurrentPlayChannel != 0) { // 非0通道始终允许播放图片
			isAllowable = true;
		} else { // 0通道：由本通道配置决定
			if (isChannelAllowImg) {
				isAllowable = true;
			} else {
				isAllowable = false;
			}
		}
		return isAllowable;
	}

	/**
	 * 判断是否允许播放留言
	 *
	 * @return true 允许播放留言；false 禁止播放留言
	 */
	private boolean judgeWordsAllowable() {
		boolean isAllowable = false;
		if (receivePhotoMsgList != null && receivePhotoMsgList.size() > 0
				&& mCurrentPlayChannel == 0
				&& isChannelAllowWord) {
			isAllowable = true;
		}

		return isAllowable;
	}

	/**
	 * 判断是否允许播放语音
	 *
	 * @return true 允许播放语音；false 禁止播放语音
	 */
	private boolean judgeAudioAllowable() {
		boolean isAllowable = false;
		if (audioFileList != null && audioFileList.size() > 0
				&& mCurrentPlayChannel == 0
				&& isChannelPlayAudio) {
			isAllowable = true;
		}

		return isAllowable;
	}

	/**
	 * 播放声音（或暂停）
	 */
	private void playTheVoiceLogic() {
		// Audio and video share the output, so the video is muted while audio plays.
		if (plVideoView != null)// 音频播放，视频设置为无声
			plVideoView.setVideoVolume(0f);

		// 开始旋转动画
		Animation mAnimation = new RotateAnimation(0, 359, // 绕自身中心顺时针旋转359度
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(12 * 1000);
		mAnimation.setRepeatCount(-1); // 無限次數
		mAnimation.setFillAfter(true); // 動畫終止時停留在最後一幀
		iv_music_icon.startAnimation(mAnimation); // 開始動畫

		// Every call restarts the audio list from its first file. It also restarts the spinning
		// icon.
		audioIndex = 0;
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();// 实例化MediaPlayer
			} else {
				mediaPlayer.reset();// 重置播放器
			}

			mediaPlayer.setDataSource(audioFileList.get(audioIndex).getImgPath());// 设置播放数据源
			mediaPlayer.prepare();
			mediaPlayer.start();

			// The player is still prepared and started, so it sits paused on the current file
			// ready to resume.
			if (isPlayingVideo || isIntoHtmlActivity) {
				// 视频播放中或已进入网页时暂停音频
				mediaPlayer.pause();
			}

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					theNextVoicePlay();

					int maxAllowNum = 0;
					if (CommUtils.voiceSettingnums > audioFileList.size()) {
						maxAllowNum = audioFileList.size();
					} else {
						maxAllowNum = CommUtils.voiceSettingnums;
					}

					// 通道4可播放全部音频
					if (mCurrentPlayChannel == 4) {
						maxAllowNum = audioFileList.size();
					}

					if (audioIndex >= maxAllowNum) {
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回调接口：播放接下来的语音
	 *
	 * @return 允许播放的语音条数
	 */
	private int theNextVoicePlay() {
		int maxAllowNum = 0;
		if (mediaPlayer != null) {
			mediaPlayer.reset();// 重置播放器
		}

		audioIndex++;
		// The allowed count is min(voiceSettingnums, list size). For example, 5 files with a
		// setting of 3 allow indices 0 to 2. Reaching 3 restarts the list through
		// playTheVoiceLogic.
		if (CommUtils.voiceSettingnums > audioFileList.size()) {
			maxAllowNum = audioFileList.size();
		} else {
			maxAllowNum = CommUtils.voiceSettingnums;
		}

		if (audioIndex >= maxAllowNum) {
			playTheVoiceLogic();
		} else {
			try {
				mediaPlayer.setDataSource(audioFileList.get(audioIndex).getImgPath());
				mediaPlayer.prepare();
				mediaPlayer.start();// 开始播放
			} catch (Exception e) {
				recordWindowLog("Method theNextVoicePlay() ERROR!!!", e);
				e.printStackTrace();
			}
		}
		return maxAllowNum;
	}

	/**
	 * 回调接口：播放上一个语音
	 *
	 * @return 允许播放的语音条数，出错时为-1
	 */
	private int theLastVoicePlay() {
		// -1 is returned only when an exception is thrown before the allowed count is computed.
		int maxAllowNum = -1;
		try {
			if (mediaPlayer != null) {
				mediaPlayer.reset();// 重置播放器
			}

			audioIndex--;

			if (CommUtils.voiceSettingnums > audioFileList.size()) {
				maxAllowNum = audioFileList.size();
			} else {
				maxAllowNum = CommUtils.voiceSettingnums;
			}

			// Stepping back from the first file sends message 702 and moves the index to the last
			// allowed file, but starts no playback here.
			if (audioIndex < 0) {
				messageSend(HANDLER_IMAGE_START, 0, "");
				audioIndex = maxAllowNum - 1;
			} else {
				mediaPlayer.setDataSource(audioFileList.get(audioIndex).getImgPath());
				mediaPlayer.prepare();
				mediaPlayer.start();// 开始播放
			}
		} catch (Exception e) {
			recordWindowLog("Method theLastVoicePlay() ERROR!!!", e);
			e.printStackTrace();
		}

		return maxAllowNum;
	}

	/**
	 * 判断是否允许播放视频
	 *
	 * @return TRUE：NEXT；FALSE：BREAK FOR CYCLE
	 */
	private boolean judgeVideosAllowable() {
		boolean isAllowable = false;

		// plVideoView must already be set; unlike playTheVoiceLogic, this method does not check it
		// for null.
		int videoListSize = plVideoView.getLocalVideoList().size();
		if (videoListSize > 0) {
			if (mCurrentPlayChannel == 0) {// 0通道由配置决定是否播放视频
				if (isChannelAllowVid) {
					isAllowable = true;
					// On channel 0 an allowed video stops the channel advert first, so the two
					// never play together.
					stopChanelPlay(); // 允许播放视频，则停止通道广告；
				} else {
					isAllowable = false;
				}
			} else { // 其他通道可播放视频
				isAllowable = true;
			}
		} else {
			stopChanelPlay(); // 不满足视频播放条件，则停止通道播放；
			isAllowable = false;
		}

		return isAllowable;
	}

	/**
	 * 停止通道广告播放
	 */
	private void stopChanelPlay() {
		recordWindowLog(TAG + " :stopChanelPlay");
		// This only acts while a channel media is current. Setting the start time to -1 after
		// recording it means the same start time is marked stopped only once.
		if (CommUtils.nowchannelMediaIds.length() > 0 && CommUtils.nowchannelMediaId != -1) {
			CommUtils.nowchannelMediaId = -1;
			if (CommUtils.nowchannelMediaStartTime > 0) {
				urlPlayStartTime.put(CommUtils.nowchannelMediaStartTime, true);// 停止播放
				CommUtils.nowchannelMediaStartTime = -1;
			}
		}
	}

	/**
	 * 判断是否需要播放单独通道广告：
	 * 0通道在开启循环播放时播放；
	 * 5通道始终播放
	 *
	 * @return TRUE：继续；FALSE：break主循环
	 */
	private boolean judgeChanelPlayAllowable() {
		boolean isAllowable = false;

		if (CommUtils.nowchannelMediaIds.length() > 0) {
			if (mCurrentPlayChannel == 0) {
				// The id is set to -1 right before the < 0 check, so channel 0 depends only on
				// nowchannelMediaCyclePlayTag. Channel 5 returns true whenever nowchannelMediaIds
				// is non-empty.
				CommUtils.nowchannelMediaId = -1;
				if (CommUtils.nowchannelMediaCyclePlayTag) {
					recordWindowLog(getLineNumber() + ":CommUtils.nowchannelMediaId:" + CommUtils.nowchannelMediaId);
					if (CommUtils.nowchannelMediaId < 0) {
						// 表示没有视频可播放
						isAllowable = true;
					}
				}
			} else if (mCurrentPlayChannel == 5) {
				CommUtils.nowchannelMediaId = -1;
				recordWindowLog(getLineNumber() + ":CommUtils.nowchannelMediaId:" + CommUtils.nowchannelMediaId);
				if (CommUtils.nowchannelMediaId < 0) {
					// 表示没有视频可播放
					isAllowable = true;
				}
			}
		}

		return isAllowable;
	}

	/**
	 * 读取指定通道指定位置的媒体ID
	 *
	 * @return 媒体ID值
	 */
	private int readCHMediaId(String channelType, int currentPlayedSize) {
		// channelType is a ';'-separated list of ids, indexed by how many have played. For
		// example, "4;-1;7" gives 4 at 0, -1 at 1 and 7 at 2. Negative entries and sizes past the
		// end yield -1. A non-numeric entry at the requested position throws
		// NumberFormatException.
		int mCurrentPlayNo = -1;
		String[] tmp = channelType.split(";");
		for (int i = 0; i < tmp.length; i++) {
			if (currentPlayedSize == i) {
				int allowPlayNo = Integer.valueOf(tmp[i]);
				if (allowPlayNo > -1) {// 表示需要播放本通道指定媒体内容
					mCurrentPlayNo = allowPlayNo;
				}
				break; // 找到需要播放的媒体ID,直接终止此次查找
			}
		}
		return mCurrentPlayNo;
	}

	/**
	 * 设置数据为空，显示二维码
	 */
	private void photoFrameNoData() {
		ll_videoview.setVisibility(View.GONE);
		rl_leave_word.setVisibility(View.GONE);
		iv_show_pic.setVisibility(View.VISIBLE);
		intoInitQrActivity();
	}

	// 日志及控制台日志输出

	private void recordWindowLog(String text) {
		recordWindowLog(text, false, null);
	}

	private void recordWindowLog(String text, boolean isError) {
		recordWindowLog(text, isError, null);
	}

	private void recordWindowLog(String text, Throwable e) {
		recordWindowLog(text, false, e);
	}

	/**
	 * @param text    日志内容
	 * @param isError true 按error级别记录；false 按debug级别记录
	 * @param e       异常，可为空
	 */
	private void recordWindowLog(final String text, boolean isError, Throwable e) {

		String timeS = CommUtils.getCurrentTime(); // 获取当前系统时间

		if (debugOver) { // 调试模式下把日志发给界面显示
			Message msg1 = Message.obtain();
			// What 601 carries the timestamped text to update_tip for on-screen display.
			msg1.what = HANDLER_SCREEN_LOG;
			if (e == null) {
				msg1.obj = timeS + "--" + text;
			} else {
				msg1.obj = timeS + "--" + text + "**" + e.getMessage();
			}
			update_tip.sendMessage(msg1);
		}

		// Without a log4j logger, output goes to logcat, and any Throwable passed in is not
		// written there.
		if (logger != null) {
			if (isError) {
				if (e != null) {
					logger.error(text, e);
				} else {
					logger.error(text);
				}

			} else {
				if (e != null) {
					logger.debug(text, e);
				} else {
					logger.debug(text);
				}
			}
		} else {
			if (isError) {
				Log.e(TAG, text);
			} else {
				Log.i(TAG, text);
			}
		}
	}

	private int getLineNumber() {
		/**
		 * java.lang.Throwable.getStackTrace()返回一个表示该 Throwable 上的堆栈跟踪元素的数组
		 */
		final StackTraceElement[] ste = new Throwable().getStackTrace();
		// Index 0 is this method itself, so index 1 is the method that called it.
		return ste[1].getLineNumber();// 调用者的代码行
	}

	private String getMethodName() {
		final StackTraceElement[] ste = new Throwable().getStackTrace();
		return ste[1].getMethodName();// 调用者的函数
	}

	private String getFileName() {
		final StackTraceElement[] ste = new Throwable().getStackTrace();
		return ste[1].getFileName();// 调用者的文件
	}

	private String getClassName() {
		final StackTraceElement[] ste = new Throwable().getStackTrace();
		return ste[1].getClassName();// 调用者的类
	}

    private void initView()
	{
        // All screen values default to 0 when never stored, and a 0 app_width makes the half-width
        // layouts 0 wide. With app_width 1920 each half is 960; an odd width such as 1365
        // truncates to 682.
        Utils.screenDensity = sharedPreferences.getInt("screen_density", 0);
        Utils.screen_Width = sharedPreferences.getInt("screen_width", 0);
        Utils.screen_Height = sharedPreferences.getInt("screen_height", 0);
        Utils.screen_inches = sharedPreferences.getString("screen_inches", null);
        Utils.app_width = sharedPreferences.getInt("app_width", 0);
        Utils.app_height = sharedPreferences.getInt("app_height", 0);

        isPlayerHardCode = SpUtils.getBoolean("isPlayerHardCode", false);
		iv_pause = (ImageView) findViewById(R.id.iv_pause);
		iv_office_type = (ImageView) findViewById(R.id.iv_office_type);
		iv_background = (ImageView) findViewById(R.id.iv_background);
		iv_show_pic = (ImageView) findViewById(R.id.iv_show_pic);
		iv_show_pic1 = (ImageView) findViewById(R.id.iv_show_pic1);
		pb_main = (ProgressBar) findViewById(R.id.pb_main);
		iv_music_icon = (ImageView) findViewById(R.id.iv_music_icon);
		tv_is_networking = (TextView) findViewById(R.id.tv_is_networking);
		tv_leave_word_body = (ATextView) findViewById(R.id.tv_leave_word_body);
		tv_leave_word_title = (TextView) findViewById(R.id.tv_leave_word_title);
		tv_marquee = (MarqueeTextView) findViewById(R.id.tv_marquee);
		tv_marquee1 = (MarqueeTextView) findViewById(R.id.tv_marquee1);
		rl_marquee = (RelativeLayout) findViewById(R.id.rl_marquee);
        ll_main_image = (RelativeLayout) findViewById(R.id.ll_main_image);
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		rl_leave_word = findViewById(R.id.rl_leave_word);
		ll_videoview = (LinearLayout) findViewById(R.id.ll_videoview);
		ll_office = (LinearLayout) findViewById(R.id.ll_office);
        bt_office = (Button) findViewById(R.id.bt_office);
        // This is a 120x120 box centred on the right edge, 18 px in. The download mark fills it
        // and stays hidden until shown.
        RelativeLayout rl1 = new RelativeLayout(this);
        rl_root.addView(rl1);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(120, 120);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.rightMargin = 18;
        rl1.setLayoutParams(p);
		llaabb = new LinearLayout(this);
		rl1.addView(llaabb);
        downloadImgMarkView = new ImageView(this);
        downloadImgMarkView.setBackgroundResource(R.drawable.downloading);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        downloadImgMarkView.setLayoutParams(p2);
        rl1.addView(downloadImgMarkView);
        downloadImgMarkView.setVisibility(View.GONE);

		plVideoView = (PLVideoView1) findViewById(R.id.plVideoView);
		// 二维码
		qrCodeView = new ImageView(this);
		qrCodeView.setScaleType(ImageView.ScaleType.FIT_XY);
		qrCodeLocationRule = SpUtils.getInt("qrCodeLocationRule", 4);// 默认位置：右下
        area_show_model_id = SpUtils.getInt("area_show_model_id", 231) ;
        isAlongSetBg = SpUtils.getBoolean("isAlongSetBg", false);
        // Only 231 to 234 are laid out here, and 232 sets isFullScreen before falling into the 231
        // layout. Each branch stores the picture area in viewpagerT/L/W/H and calls
        // setViewSizeAndXY(int), which also stores textAreaTop as -1000, the marker tested below.
        switch (area_show_model_id){//默认值填直播制式
            case 232://232：图片控件全屏
                isFullScreen = true;
            case 231://231：全屏
                SpUtils.put("viewpagerT", 1);
                SpUtils.put("viewpagerL", 0);
                SpUtils.put("viewpagerW", LinearLayout.LayoutParams.MATCH_PARENT);
                SpUtils.put("viewpagerH", LinearLayout.LayoutParams.MATCH_PARENT);
                setViewSizeAndXY(2);
                break;
            case 233://233：左右占
                SpUtils.put("viewpagerT", -2);
                SpUtils.put("viewpagerL", 0);
                SpUtils.put("viewpagerW", (int)(Utils.app_width*0.5));
                SpUtils.put("viewpagerH", LinearLayout.LayoutParams.MATCH_PARENT);
                setViewSizeAndXY(1);
                break;
            case 234:
                SpUtils.put("viewpagerT", 1);
                SpUtils.put("viewpagerL", (int)(Utils.app_width*0.5));
                SpUtils.put("viewpagerW", (int)(Utils.app_width*0.5));
                SpUtils.put("viewpagerH", LinearLayout.LayoutParams.MATCH_PARENT);
                setViewSizeAndXY(3);
                // setViewSizeAndXY(3) has already set isExistPicArea, so the video container is
                // shown here.
                if (isExistPicArea) {
                    ll_videoview.setVisibility(View.VISIBLE);
                }
                break;
        }

		// -1000 is the marker for no text area. A missing key reads as 0, so it counts as a text
		// area.
		if (SpUtils.getInt("textAreaTop",0)!=-1000) {//-1000为没有设置文字区域!
            // This is set before the type-4 call below, so that call switches the model to 240.
            isExistTextArea = true;
            rl_leave_word.setVisibility(View.VISIBLE);
            int t1 = SpUtils.getInt("textAreaTop", 0);
            int l1 = SpUtils.getInt("textAreaLeft", 0);
            int w1 = SpUtils.getInt("textAreaWidth", 100);
            int h1 = SpUtils.getInt("textAreaHeight", 100);
            setViewSizeAndXY(4, l1, t1, w1, h1);
		}
        // -10 is the marker for no picture area. For models 231 to 234 the value was just written
        // above. With 233 it is -2, which keeps the current top margin.
        int viewpagerT = SpUtils.getInt("viewpagerT", -10);
        isExistPicArea = !(viewpagerT == -10);
        recordWindowLog("viewpagerT="+viewpagerT+" isExistPicArea="+isExistPicArea);
		if (isExistPicArea) {
			int marginLeft = SpUtils.getInt("viewpagerL",0);
			int width = SpUtils.getInt("viewpagerW",0);
			int height = SpUtils.getInt("viewpagerH",0);
			setViewSizeAndXY(1, marginLeft, viewpagerT, width, height);
		}
		int w = SpUtils.getInt("qrCodeViewW", 200);
		int h = SpUtils.getInt("qrCodeViewH", 200);
		// Type 2 ignores left and top. Position comes only from qrCodeLocationRule, and size
		// defaults to 200x200.
		setViewSizeAndXY(2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, w, h);

        tv_file_title = new TextView(this);
        tv_file_title.setBackgroundColor(Color.parseColor("#99000000"));
        tv_file_title.setTextSize(20);
        tv_file_title.setTextColor(Color.WHITE);
        tv_file_title.setGravity(Gravity.CENTER);
        tv_file_title.setPadding(20, 12, 20, 12);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.bottomMargin = 24;
        tv_file_title.setLayoutParams(params1);
        rl_root.addView(tv_file_title);
        tv_file_title.setVisibility(View.INVISIBLE);
        tipToastUtil = new TipToastUtil(this);
	}


    /**
     * 按制式设置控件大小和位置
     *
     * @param singleType 制式类型
     */
    private void setViewSizeAndXY(int singleType) {
        // Every model layout forces the QR code to bottom-right (rule 4), stores that rule and
        // hides the message box, whatever rule was stored before.
        isExistPicArea = true;
        qrCodeLocationRule = 4;
        SpUtils.put("qrCodeLocationRule", 4);
        SpUtils.put("textAreaTop", -1000);//-1000表示不显示文字区域
        rl_leave_word.setVisibility(View.GONE);
        switch (singleType) {
            case 1:       //左右占（233）
                setViewSizeAndXY(1, 0, -2, (int)(Utils.app_width*0.5), LinearLayout.LayoutParams.MATCH_PARENT);//图片占左半边，-2表示不改上边距
                setViewSizeAndXY(2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 200, 200);//二维码右下角 200*200px
                int t1 = SpUtils.getInt("textAreaTop", 0);
                int l1 = SpUtils.getInt("textAreaLeft", 0);
                int w1 = SpUtils.getInt("textAreaWidth", 100);
                int h1 = SpUtils.getInt("textAreaHeight", 100);
                setViewSizeAndXY(4, l1, t1, w1, h1);
                break;
            case 2://直播制式(231)
                setViewSizeAndXY(1, 0, 0, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                setViewSizeAndXY(2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 200, 200);
                t1 = SpUtils.getInt("textAreaTop", 0);
                l1 = SpUtils.getInt("textAreaLeft", 0);
                w1 = SpUtils.getInt("textAreaWidth", 100);
                h1 = SpUtils.getInt("textAreaHeight", 100);
                setViewSizeAndXY(4, l1, t1, w1, h1);
                break;
            case 3://图片占右半边(234)
                setViewSizeAndXY(1, (int)(Utils.app_width*0.5), 0, (int)(Utils.app_width*0.5), LinearLayout.LayoutParams.MATCH_PARENT);//图片占满一边
                setViewSizeAndXY(2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 200, 200);
                t1 = SpUtils.getInt("textAreaTop", 0);
                l1 = SpUtils.getInt("textAreaLeft", 0);
                w1 = SpUtils.getInt("textAreaWidth", 100);
                h1 = SpUtils.getInt("textAreaHeight", 100);
                setViewSizeAndXY(4, l1, t1, w1, h1);
                break;
        }
    }


    /**
     * 设置控件大小和位置
     *
     * @param viewType 1:视频视图 2:二维码视图 3:跑马灯 4:留言框
	 */

	private void setViewSizeAndXY(int viewType, int left, int top, int width, int height) {
		if (viewType == 1) {
			RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) ll_main_image.getLayoutParams();
			// -2 is LayoutParams.WRAP_CONTENT, used here to mean leave this margin unchanged.
			// Width and height are always applied.
			if (left != LinearLayout.LayoutParams.WRAP_CONTENT) {// -2
				p1.leftMargin = left;
			}
			if (top != LinearLayout.LayoutParams.WRAP_CONTENT) {// -2
				p1.topMargin = top;
			}
			p1.width = width;
			p1.height = height;
			ll_main_image.setLayoutParams(p1);
			// Both containers get the same params instance, so they share margins and size.
			ll_videoview.setLayoutParams(p1);
            boolean b = false;
            // A failing player check is only logged, so the resize still completes.
            try {
                if (plVideoView.isPlaying()) {
                    b = true;
                }
                if (b) {
                        update_tip.sendEmptyMessage(HANDLER_VIDEO_START);
                }
            } catch (Exception e) {
                recordWindowLog(getMethodName() + e.getMessage());
            }
			isFullScreenMode = false;
			// update_tip must exist before initView runs. This send is outside the try, so a null
			// handler throws out of the layout call.
			update_tip.sendEmptyMessage(HANDLER_TEXTS_START);
		}
//		 二维码视图
		else if (viewType == 2) {
			// A new params object is built on each call, so alignment rules from an earlier
			// placement do not pile up.
			RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(width, height);
			switch (qrCodeLocationRule) {
			case 1:
                p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                p2.leftMargin = 10;
                p2.leftMargin = 10;
				break;
			case 2:
                p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                p2.leftMargin = 10;
                p2.bottomMargin = 10;
                break;
			case 3:
                p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                p2.topMargin = 10;
                p2.rightMargin = 10;
				break;
			default:
                p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                p2.bottomMargin = 10;
                p2.rightMargin = 10;
			}
			qrCodeView.setLayoutParams(p2);
		}
//		跑马灯
		else if (viewType == 3) {
			RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) rl_marquee.getLayoutParams();
			// Type 3 uses only top; left, width and height are ignored.
			p3.topMargin = top;
			rl_marquee.setLayoutParams(p3);
		} else if (viewType == 4) {
			// Only a visible message box is resized, so callers must show it first.
			if (rl_leave_word.getVisibility() == View.VISIBLE) {
                showMarqueeMsg(false);
                RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) rl_leave_word.getLayoutParams();
                p4.width = width;
                p4.height = height;
                p4.topMargin = top;
                p4.leftMargin = left;
                rl_leave_word.setLayoutParams(p4);
                // Size is in sp, with a default of 20. Line spacing adds an extra amount (default
                // 16) to each line, with a multiplier of 1.
                tv_leave_word_body.setTextSize(TypedValue.COMPLEX_UNIT_SP, SpUtils.getFloat("textAreaSize", 20));
                tv_leave_word_body.setTextColor(SpUtils.getInt("textBodyColor", Color.BLACK));
                tv_leave_word_body.setLineSpacing(SpUtils.getFloat("textAreaLineSpace", 16), 1.0f);

                // When a text area exists, the model is switched to 240 and words are allowed.
                // Both values are also stored.
                if (isExistTextArea) {
                    SpUtils.put("area_show_model_id", 240);
                    area_show_model_id = 240;
                    SpUtils.put("isChannelAllowWord", true);
                    isChannelAllowWord = true;
                    isFullScreenMode = false;
                    update_tip.sendEmptyMessage(HANDLER_TEXTS_START);
                }
            }
        }
    }

    private void addVideoFileToDb(String fileName) {
        // Each name is followed by ";", for example "a.mp4;b.mp4;".
        String localVideoFileNames = sharedPreferences.getString("VDName", "");//存储所有的文件名，分号为分割符
        long currentTime = System.currentTimeMillis();
        String latelyUseTime = currentTime + "";   // 当前时间作为最近使用时间
        String videoDbName = "VDN" + fileName;
        recordWindowLog(getLineNumber() + ":Add video file to localVideoFileNames:"
                + localVideoFileNames + "\n\r:videoDbName--" + videoDbName + "\n\r:latelyUseTime--" + latelyUseTime);
        // The key is "VDN" plus the file name, and the value is the time in milliseconds as text.
        // delVideoFile picks the smallest of these.
        editor.putString(videoDbName, latelyUseTime).apply();//以VDN为开头，后面接上文件名来存储最近播放的时间
        // contains() is a substring test on the whole list string, not an exact name match.
        if (!localVideoFileNames.contains(fileName)) {
            localVideoFileNames = localVideoFileNames + fileName + ";";
            editor.putString("VDName", localVideoFileNames).apply();
            recordWindowLog(getLineNumber() + ":localVideoFileNames--" + localVideoFileNames);
        }
    }

    private void delVideoFileFromDb(String fileName) {
        try {
            String videoDbName = "VDN" + fileName;
            String localVideoFileNames = sharedPreferences.getString("VDName", "");//存储所有的文件名，分号为分割符
            recordWindowLog(getLineNumber() + ":localVideoFileNames--" + localVideoFileNames + "\n\r:fileName--" + fileName);
            if (localVideoFileNames.contains(fileName)) {//判断有就去掉
                // Removing "name;" keeps the list in its trailing-separator form.
                String fileNamesAfterDeal = localVideoFileNames.replace(fileName+";", "");
                editor.putString("VDName", fileNamesAfterDeal).apply();
                recordWindowLog(getLineNumber() + ":fileNamesAfterDeal--" + fileNamesAfterDeal);
            }
            // The time key is removed even when the name was not in the list.
            editor.remove(videoDbName).apply();
            // apply() updates the in-memory values at once, so this read sees the new list.
            String vf1 = sharedPreferences.getString("VDName", "");
            recordWindowLog(getLineNumber() + ":delVideoFileFromDb vf1:" + vf1);
        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog(getLineNumber() + ":ERROR!!! Delete video file from db --", e);
        }
    }


    /**
     * 判断某fileName是否在待播放列表中
     */
    private boolean checkIsPlaying(String fileName) {
        recordWindowLog(getLineNumber() + ":The checked fileName:" + fileName);
        // A null or empty play list means no name is in it, so every check returns false.
        if (CommUtils.downloadaddr != null && CommUtils.downloadaddr.length > 0) {
            recordWindowLog(getLineNumber() + ":Need to play videoNames:" + Arrays.toString(CommUtils.downloadaddr));
            for (String videoUrl : CommUtils.downloadaddr) {
                String tmpFileName = parseNameByUrl(videoUrl);
                if (tmpFileName.equals(fileName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 删除本地实时文件
     */
    private String delRTVideoFile() {
        recordWindowLog("自动删除实时视频文件");
        String ret = "";
        try {
            recordWindowLog(getLineNumber() + ":delRTVideoFile-- ");
            String rds = sharedPreferences.getString("addrtInfoVideoId_yj", "");
            if (rds.length() > 0) {
                // split drops trailing empty strings, so "11;12;" gives "12" as the last id. A
                // list of only ";" gives an empty array, and nothing is sent.
                String[] cronIdArr = rds.split(";");
                if (cronIdArr.length > 0) {
                    // The last id is sent with message 705 and returned. An empty string means
                    // there was no id or an exception occurred.
                    messageSend(HANDLER_DEL_MEDIA, 0, (cronIdArr[cronIdArr.length - 1]));
                    ret = cronIdArr[cronIdArr.length - 1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog(getLineNumber() + ": ERROR!!! Delete video file from rt  ", e);
            return "";
        }
        return ret;
    }

    /**
     * 删除本地实时图片文件
     */
    private String delRTImageFile() {
        recordWindowLog(getLineNumber() + "自动删除实时图片文件");
        String ret = "";
        try {
            recordWindowLog(getLineNumber() + ":delRTVideoFile-- ");
            String rds = sharedPreferences.getString("addrtInfoImageId_yj", "");
            if (rds.length() > 0) {
                String[] cronIdArr = rds.split(";");
                if (cronIdArr.length > 0) {
                    // The last id is taken, so "7;8;9" gives "9".
                    ret = (cronIdArr[cronIdArr.length - 1]);
                    String mediaId = ret;

                    String imgIdKey = "RTImg_" + mediaId;
                    String s = "RTImgTit_" + mediaId;
                    String mediaUrl = sharedPreferences.getString(imgIdKey, "");//获取url
                    parseNameByUrl(mediaUrl);

                    rds = deleteIdFromIds(rds, mediaId);

                    imgIdKey = "RTImg_" + mediaId;
                    String imgTitleKey = "RTImgTit_" + mediaId;
                    String imgChannelId = "RTImgCi_" + mediaId;

                    // The three per-image keys and the shortened id list are written in one edit.
                    editor.remove(imgIdKey)
                            .remove(imgTitleKey)
                            .remove(imgChannelId)
                            .putString("addrtInfoImageId_yj", rds)
                            .apply();//存储图片id
                }
            }
        } catch (Exception e) {
            recordWindowLog(getLineNumber() + ": ERROR!!! Delete video file from rt  ", e);
            return "";
        }
        return ret;
    }


    /**
     * 自动删除视频文件（最近没播放的）
     */
    private String delVideoFile() {
        recordWindowLog(getLineNumber() + "自动删除视频文件");
        String retFileName = "";
        try {
            String localVideoFileNames = sharedPreferences.getString("VDName", "");
            recordWindowLog(getLineNumber() + ":localVideoFileNames-- " + localVideoFileNames);
            // -1 means no time has been found yet. Stored times are positive milliseconds, so they
            // never equal it.
            long rfTime = -1;
            if (!localVideoFileNames.isEmpty()) {
                String[] videoNames = localVideoFileNames.split(";");
                rfTime = -1;
                retFileName = "";
                for (String videoName : videoNames) {
                    String vdn = "VDN" + videoName;
                    String latelyUseTime = sharedPreferences.getString(vdn, "");
                    recordWindowLog(getLineNumber() + ":vdn:" + vdn + "\n\r:latelyUseTime--" + latelyUseTime);
                    if (!latelyUseTime.isEmpty()) {
                        // A non-numeric time throws, and the catch then returns "".
                        long time = Long.valueOf(latelyUseTime);
                        if (rfTime == -1) {//取第一个时间为基准值
                            rfTime = time;
                            retFileName = videoName;
                        } else {
                            if (rfTime > time) {//比较最小值时间，就记录下最小的时间的文件名和时间
                                rfTime = time;
                                retFileName = videoName;
                            }
                        }
                    } else {
                        // Entries with no stored time are dropped from the list, and empty names
                        // are skipped. videoNames was split from the string read earlier, so these
                        // removals do not change the loop.
                        if (videoName.length() != 0) delVideoFileFromDb(videoName);//删除最近使用时间记录为空的记录
                    }
                }
            }
            // 删除最近没使用的文件
            if (rfTime != -1) {//找到了最久未使用的文件
                // The oldest file is kept if it is still in the play list, but its name is still
                // returned.
                if (!checkIsPlaying(retFileName)) {
                    delVideoFileFromDb(retFileName);
                    // appworkpath is joined without a separator, so it must end with one.
                    File file = new File(CommUtils.appworkpath + retFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    recordWindowLog(getLineNumber() + ":delete " + retFileName);
                }
            }
            // Besides the oldest file, every file in the work directory with a dot in its name
            // that is not in the play list is deleted.
            File dirFile = new File(CommUtils.appworkpath);
            // listFiles() returns null if the directory is missing. The loop then throws, and the
            // method returns "".
            File[] listFiles = dirFile.listFiles();
            for (File f : listFiles) {
                String local = f.getCanonicalPath();
                String remoteFileName = f.getName();
                recordWindowLog(getLineNumber() + ":local:" + local + ":remote:" + remoteFileName + "!!!");
                if (remoteFileName.contains(".")) {
                    if (!checkIsPlaying(remoteFileName)) {//文件不在播放列表中
                        File file = new File(local);
                        if (file.exists()) {
                            file.delete();
                        }
                        recordWindowLog(getLineNumber() + ":delete " + local);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog(getLineNumber() + ": ERROR!!! Delete video file from db  ", e);
            return "";
        }
        return retFileName;
    }

    private void reportError(String str, int subType) {
        UploadListModel model = new UploadListModel();
        model.setDevicesn(CommUtils.PlayerDeviceSn);
        model.setType("warning");
        model.setSub_type(subType);
        // A null message is sent as the text "null". gson must be set before this is called.
        model.setMessage(str == null ? "null" : str);

        String jsonStr2 = gson.toJson(model);
                sendDataToServer(jsonStr2);
    }

    /**
     * @param videoIds 实时视频列表
     */
    private void downloadRTVideoLogic(final String[] videoIds) {
        // The single-thread executor runs downloads one at a time, in submission order. The array
        // is captured, not copied, so the caller must not change it afterwards.
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                downloadVideoByOss(videoIds);
            }
        });

    }

    // 使用OSS下载视频
    private void downloadVideoByOss(String[] videos) {
        if (isIntoInitQrActivity) {
            // When the QR init screen was entered, MainActivity is brought back with CLEAR_TOP,
            // dropping the activities above it; the same happens after each completed download.
            startActivity(new Intent(mainActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // 如果没有媒体文件夹则创建
        File folder = new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        int j = 0;
        for (int i = 0; i < videos.length; i++) {
            final String videoIndex = videos[i];
            String mp4SrcUrl = AppFileDao.getInstance(getApplicationContext())
                    .querySingleDataById(Integer.parseInt(videoIndex))
                    .getMedia_url();
            // Drops everything before the first occurrence of rtFtpPathHead plus its first
            // character. If the marker is absent, indexOf gives -1, so the whole URL is used as
            // the object key.
            String videoFtpPath = mp4SrcUrl.substring(mp4SrcUrl.indexOf(CommUtils.rtFtpPathHead) + 1);
            final String mp4Name = parseNameByUrl(mp4SrcUrl);
            recordWindowLog("Video path:" + videoFtpPath + " name:" + mp4Name);
            final String loadedFile = CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + mp4Name;
            // The body is written to "<name>.tmp" and renamed only after the write completes, so
            // the final name never holds a partial file and the existence check on later runs
            // stays meaningful.
            final String loadFile = loadedFile + ".tmp";
            File loadedFileF = new File(loadedFile);
            File loadFileF = new File(loadFile);
            // Names that resolve outside the media folder, for example through "..", are logged
            // and skipped, so nothing is ever written outside it; the loop moves on to the next
            // id.
            if (!isInsideFolder(folder, loadedFileF) || !isInsideFolder(folder, loadFileF)) {
                recordWindowLog("Invalid video name:" + mp4Name);
                continue;
            }
            boolean loadedFileFExist = false;
            // A zero-length file at the final name counts as not stored and is downloaded again.
            if (loadedFileF.exists() && loadedFileF.length() > 0) {
                loadedFileFExist = true;
                SpUtils.put(mp4Name, true);
                recordWindowLog(mp4Name + "本地已存储！");
            }
            if (loadedFileFExist) {
                SpUtils.put(videoIndex, true);
                j = downloadVideoFinished(videoIndex, mp4Name, j, true);
            } else { // 开始下载视频
                showDownloadViewIcon();
                isVideoDonwloading = true;
                String info = "视频正常下载";
                OSSLog.logDebug("create GetObjectRequest");
                GetObjectRequest get = new GetObjectRequest(CommUtils.BUCKET_NAME, videoFtpPath);
                get.setCRC64(OSSRequest.CRC64Config.YES);
                get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                    @Override
                    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                        Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                        // Percent of bytes received, e.g. 512 of 2048 gives 25.
                        int progress = (int) (100 * currentSize / totalSize);

                        OSSLog.logDebug("下载进度: " + String.valueOf(progress) + "%");
                        // Scaled so the download bar tops out at 90; 50% gives 45.
                        int w = progress * 90 / 100;
                        changeDownloadViewProgress(w, 2);
                    }
                });
                OSSLog.logDebug("asyncGetObject");
                try {
                    GetObjectResult result = mOss.getObject(get);

                    // Only a 200 response writes the file, marks the index and updates the
                    // playlist; any other status leaves nothing on disk and nothing marked.
                    if (result.getStatusCode() == 200) {
                        long length = result.getContentLength();
                        InputStream inputStream = result.getObjectContent();
                        // The object is copied to the file in chunks until the stream ends.
                        byte[] buffer = new byte[8192];
                        long count = 0;

                        FileOutputStream fout = null;
                        try {
                            fout = new FileOutputStream(loadFile);
                            int n;
                            while ((n = inputStream.read(buffer)) != -1) {
                                fout.write(buffer, 0, n);
                                count += n;
                            }
                            if (length >= 0 && count < length) {
                                throw new IOException("stream ended before content length: " + count + "/" + length);
                            }
                        } finally {
                            try {
                                if (fout != null) {
                                    fout.close();
                                }
                            } finally {
                                inputStream.close();
                            }
                        }
                        SpUtils.put(videoIndex, true);
                        loadFileF.renameTo(loadedFileF);
                        if (isIntoInitQrActivity) {
                            startActivity(new Intent(mainActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                        // In sync-play mode the in-memory file list is not reloaded after a
                        // download.
                        if (!is_sync_play)
                            allFileList = AppFileDao.getInstance(getApplication()).queryAllByIndex();
                        j = downloadVideoFinished(videoIndex, mp4Name, j, false);
                    }
                } catch (ClientException e) {
                    info = e.toString();
                } catch (ServiceException e) {
                    info = e.toString();
                } catch (IOException e) {
                    info = e.getMessage();
                } finally {
                    isVideoDonwloading = false;
                    hideDownloadViewIcon();
                    recordWindowLog("下载执行结束 info：" + info);
                }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     * An IOException counts as outside, so a path that cannot be resolved is rejected.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            // A separator is appended so a sibling folder sharing the prefix does not match: base
            // "/w/vid" gives prefix "/w/vid/", which "/w/vid/a.mp4" starts with and
            // "/w/video/a.mp4" does not.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shared end step for a stored or freshly downloaded video; only a fresh download sends
     * message 807.
     */
    private int downloadVideoFinished(String videoIndex, String mp4Name, int j, boolean alreadyDownloaded) {
        if (alreadyDownloaded) {
            recordWindowLog(mp4Name + "本地已下载成功");
        } else {
            messageSend(HANDLER_PROGRESS_FINISH, 0, null);
            recordWindowLog(mp4Name + "下载完成!");
        }
        updateInitRtVidData(2);
        // Only ids listed under addrtInfoVideoId_yj are added to the player's playlist, with the
        // count looked up by getTheVideoCi(mp4Name) and "0" when none is stored.
        if (checkVideoIdExist(videoIndex)) {
            plVideoView.addToPlaylist(CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + mp4Name,
                    sharedPreferences.getString(getTheVideoCi(mp4Name), "0"));
        }
        // Message 813 with the full local path is sent only when j is 0. The returned value is 1
        // in that case and j unchanged otherwise.
        if (j == 0) {
            j++;
            messageSend(HANDLER_PLAY_VIDEO_LOGIC, 0, CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + mp4Name);
        }
        return j;
    }

    /**
     * Whole-id test on the stored ';'-joined text. An empty or missing entry gives false.
     */
    private boolean checkVideoIdExist(String videoIndex) {
        String str = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        if (JHStringUtils.isEmpty(str)) {
            return false;
        } else return Arrays.asList(str.split(";")).contains(videoIndex);
    }

    /**
     * Always 10000.
     */
    private int getDeviceMode() {
        int modeType = 10000;
        return modeType;
    }

    /*
     * @param createTime
     * @param startTime 例如 16:13:45
     * @return 参数：long,今天的该时刻
     */
    private long timeWithTodayNew(long createTime, String startTime) {
        // Builds today's date with colons, e.g. "yyyy:MM:dd", then joins startTime with "-" so the
        // string matches the pattern below.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = sDateFormat.format(new Date()).replaceAll("-", ":");
        String todayLimitTime = date + "-" + startTime;
        long startTimeLong = createTime;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd-HH:mm:ss", Locale.getDefault());
            Date startTimeTmp = sdf.parse(todayLimitTime);
            startTimeLong = startTimeTmp.getTime();
        } catch (Exception e) {
            recordWindowLog("ERROR timeWithTodayNew", e);
        }
        return startTimeLong;
    }

    /*
     *
     * 把日期换成今天
     *
     */
    private long timeWithToday(long createTime) {
        // Keeps the time of day from createTime and replaces year, month and day with today's, all
        // in the default time zone through the local-time Date setters.
        Date createDate = new Date(createTime);
        Date today = new Date();
        createDate.setYear(today.getYear());
        createDate.setMonth(today.getMonth());
        createDate.setDate(today.getDate());
        return createDate.getTime();
    }

    /**
     * Handles PlanActivityEvent posts; the name follows the EventBus convention for delivery on a
     * background thread.
     */
    public void onEventBackgroundThread(PlanActivityEvent event) {
        if (event == null) {
            return;
        }
        String flag = event.getFlag();
        String url = event.getUrl();
        String len = event.getLength();
        String video = event.getVideoUrl();
        String size = event.getVideoSize();

        String urlType = event.getUrlType();

        String urlId = event.getUrlId();
        event.getStartTime();
        event.getEndTIme();
        event.getListString();
        if (flag.equals(CommUtils.Socket_Flag_MediaUpdatePlan) || flag.equals(CommUtils.Socket_Flag_NewPlan)) {
        } else if (flag.equals(CommUtils.Socket_Flag_Plan)) {
            recordWindowLog("control plan come:" + url + "-" + len);
            // len must be numeric; Integer.parseInt throws here, and this branch does not catch
            // it.
            PollingUtils.startPollingServiceNoRepeat(mainActivity, CommUtils.getRandomInt(), Integer.parseInt(len), url, video, size);
        } else if (flag.equals(CommUtils.Socket_Flag_NewControl)) {
            recordWindowLog("plan times come id:cmd:value:" + urlId + "-" + urlType + "-" + url);
            try {
                // Power types 1 and 2 have their url replaced so controlCommand records the
                // command as plan-sourced.
                if (urlType.equals("1") || urlType.equals("2")) {
                    url = "planPowerCMD";
                }
                // Handed to update_tip as message 410, so the command runs on that handler's
                // thread, not on this background thread.
                loadControlPlanUrl(urlType, url);
            } catch (Exception e) {
                recordWindowLog("ERROR!!!onEvent(PlanActivityEvent event)", e);
                e.printStackTrace();
            }
        } else if (flag.equals(CommUtils.Socket_Flag_Reboot) && url.equals("reboot")) {
        }
    }

    /**
     * Sends through the bound AIDL service when the connection is held by the service, otherwise
     * directly on this activity's channel.
     */
    public void sendDataToServer(String string) {
        if (isNettyConnectByService) {
            try {
                iMyAidlInterface.activitySendToServer(-1, string);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            CommUtils.sendNettyData(channel, string, true);
        }
    }

    // 在新线程中模拟按键
    private void sendKeyCode(final int keyCode) {
        // sendKeyDownUpSync blocks until the event is handled and cannot run on the main thread,
        // hence the separate thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                    recordWindowLog(getLineNumber() + ":sendKeyCode ok!!keyCode=" + keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    recordWindowLog(getLineNumber() + ":ERROR!!! sendKeyCode --", e);
                }
            }
        };
        t.start();
    }

    private void loadControlPlanUrl(String urlType, String url) {
        PlanModel m = new PlanModel();
        m.setUrlType(urlType);
        m.setUrl(url);
        Message msg = Message.obtain();
        msg.what = HANDLER_PLAN_CONTROL;
        msg.obj = m;
        update_tip.sendMessage(msg);
    }

    // control command
    public int controlCommand(int commandID, String url) throws IOException, InterruptedException {
        // Returns 0 when a command succeeds; -1 when it is refused or not handled, and always for
        // 7, 20, 21, 22, 23, 31, 51 and unknown ids, even when they act.
        int commandResult = -1;
        // While the status is 80 (shut down), only 2, 20 and 21 get past this check; everything
        // else returns -1 at once.
        if (mCurrentStatus == 80 && commandID != 2) {
            recordWindowLog("mCurrentStatus==80" + " cmd==" + commandID);
            if (commandID != 20 && commandID != 21) {
                return commandResult;
            }
        }
        // Command 4 is not logged.
        if (commandID != 4) {
            recordWindowLog("cmd:" + commandID);
        }
        switch (commandID) {
            case 1: {
                if (gags_tag) {
                    sendKeyCode(3);
                    commandResult = 0;
                } else {
                    // Only these two sources are stored; any other url leaves the previous stored
                    // value.
                    if (url.equals("netPowerCMD")) {
                        editor.putString("poweroffcmd_type_yj", url).apply();
                    } else if (url.equals("planPowerCMD")) {
                        editor.putString("poweroffcmd_type_yj", url).apply();
                    }
                    if (mCurrentStatus != 80) {
                        iv_show_pic.setVisibility(View.GONE);
                        plVideoView.customStop();
                        ll_videoview.setVisibility(View.GONE);
                        mCurrentStatus = 80;
                        commandResult = 0;
                        sendFastHeartEvent();
                        showProgressDialog("正在关机...");
                        // The screen goes off 4000 ms later, so the "shutting down" dialog is
                        // visible first.
                        update_tip.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cancelProgressDialog();
                                equipmentToOffScreen();
                            }
                        }, 4000);
                    } else {
                        recordWindowLog("The state is already shutdown.");
                    }
                }
                break;
            }
            case 2: {
                if (gags_tag) {
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                    }
                    commandResult = 0;
                } else {
                    if (url.equals("netPowerCMD")) {
                        editor.putString("poweroncmd_type_yj", url).apply();
                    } else if (url.equals("planPowerCMD")) {
                        editor.putString("poweroncmd_type_yj", url).apply();
                    }
                    // Power-on ends in a reboot, not in equipmentToOpenScreen.
                    if (mCurrentStatus == 80) {
                        iv_show_pic.setVisibility(isExistPicArea ? View.VISIBLE : View.INVISIBLE);
                        if (isExistPicArea)
                            ll_videoview.setVisibility(View.VISIBLE);
                        mCurrentStatus = 1;
                        commandResult = 0;
                        powerOnStatus = true;
                        editor.putBoolean("powerstatus_yj", true).apply();

                        // Registration is sent before the reboot, and only when the network is up.
                        if (isNetworkingNormal) {
                            String normalBootString = CommUtils.getRegistToServer(appName, gjno, mCurrentStatus, getVolume(),
                                    currentUrl, mCurrentUrlType, deviceSn, videoUrl, CommUtils.Server_RegistCode0, CommUtils.AppVersion,
                                    getEquipmentInfo.getIMEI(), getEquipmentInfo.getIMSI(), getEquipmentInfo.getBoard(), getEquipmentInfo.getBootLoader(),
                                    getEquipmentInfo.getCpu(), getEquipmentInfo.getCpu2(), getEquipmentInfo.getBrand(), getEquipmentInfo.getDevice(),
                                    getEquipmentInfo.getDisplay(), getEquipmentInfo.getModel(), getEquipmentInfo.getMacAddress(), getEquipmentInfo.getHardWare(), getEquipmentInfo.getSerial(), getEquipmentInfo.getSDK(),
                                    getEquipmentInfo.getTotalMemory(), getEquipmentInfo.getRelease(), getEquipmentInfo.getManufacturer(),
                                    getEquipmentInfo.getSDTotalSize(), getEquipmentInfo.getSDAvailableSize(), getEquipmentInfo.getRomTotalSize(), getEquipmentInfo.getRomAvailableSize(),
                                    getDefaultMediaId(), getDefaultMediaUpdateTime(), isHasOwner, CommUtils.AppChannel, is_snapshot, 1010, mVideoAngle);
                            if (isNettyConnectByService) {
                                try {
                                    iMyAidlInterface.activitySendToServer(0, normalBootString);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CommUtils.sendNettyData(channel, normalBootString, true);
                            }
                            recordWindowLog("Send server the register info for normal boot command.");
                        }
                        equipmentToReboot();
                    } else {
                        recordWindowLog("The state is already boot.");
                    }
                }
                break;
            }
            case 3: {
                // 设置音量
                int vol = Integer.parseInt(url.trim());
                currentVolume = vol;
                // url is a percent of the stream maximum with integer truncation: max 15, url "50"
                // gives 7. Values are not clamped to 0..100.
                int currentVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * vol / 100;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_SHOW_UI);
                commandResult = 0;
                sendFastHeartEvent();
                break;
            }
            case 5: {
                gjno = Integer.parseInt(url.trim());
                editor.putInt("playerGJNO_yj", gjno).apply();
                commandResult = 0;
                break;
            }
            case 6: {
                appName = url;
                CommUtils.PlayerName = appName;
                editor.putString("playerName_yj", appName).apply();
                commandResult = 0;
                break;
            }
            case 7: {
                destroyAll(false, null, 0);
                break;
            }
            case 9: {
                equipmentToReboot();
                commandResult = 0;
                break;
            }
            case 20: {
                // 重设FTP服务器IP地址，用户密码
                if (cmd20runTag) {
                    return commandResult;
                }
                cmd20runTag = true;
                update_tip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cmd20runTag) {
                            cmd20runTag = false;
                        }
                    }
                }, runTagDelaySeconds * 1000);
                // Exactly three fields are required; split drops trailing empty strings, so "a;b;"
                // gives two and the command is ignored.
                String[] ftpPram = url.split(";");
                int ftpParamCount = ftpPram.length;
                if (ftpParamCount == 3) {
                    try {
                        // If any field is empty nothing is stored, but checkIfUpdateApp still
                        // runs.
                        if (ftpPram[0].length() > 0 && ftpPram[1].length() > 0 && ftpPram[2].length() > 0) {
                            if (!CommUtils.currentFtpServer.equals(ftpPram[0])) {
                                CommUtils.currentFtpServer = ftpPram[0];
                                editor.putString("ftpserveraddr", ftpPram[0]).apply();
                                configUpdate = true;
                            }
                            if (!CommUtils.ftpUserName.equals(ftpPram[1])) {
                                CommUtils.ftpUserName = ftpPram[1];
                                editor.putString("ftpserveruser", ftpPram[1]).apply();
                                configUpdate = true;
                            }
                            if (!CommUtils.ftpPasswd.equals(ftpPram[2])) {
                                CommUtils.ftpPasswd = ftpPram[2];
                                editor.putString("ftpserverpasswd", ftpPram[2]).apply();
                                configUpdate = true;
                            }
                            if (configUpdate) {
                                recordWindowLog("配置FTP");
                            }
                        }
                        checkIfUpdateApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                        recordWindowLog(getLineNumber() + ":ERROR!!! 设置ftp密码", e);
                    }
                }
                break;
            }
            case 21: {
                // Same repeat guard as command 20.
                if (cmd21runTag) {
                    return commandResult;
                }
                cmd21runTag = true;
                update_tip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cmd21runTag) {
                            cmd21runTag = false;
                        }
                    }
                }, runTagDelaySeconds * 1000);
                int isSet = Integer.parseInt(url.trim());
                recordWindowLog("cmd--21  value--" + isSet);
                if (isSet != 0) {
                    sendFastHeartEvent();
                }
                break;
            }
            case 22: {
                // 重设服务器IP地址
                if (!url.trim().isEmpty()) {
                    // Reconnects only when the trimmed address differs from the current one.
                    if (!CommUtils.currentNettyServer.equals(url.trim())) {
                        CommUtils.currentNettyServer = url.trim();
                        editor.putString("serviceIp", CommUtils.currentNettyServer).apply();
                        connectServerOnline();
                    }
                }
                break;
            }
            case 23: {
                recordWindowLog("23命令: value=" + url);
                int hasOwner = Integer.parseInt(url.trim());
                // The scan flag is stored before the activity is restarted, so later 23s while
                // resumed do nothing.
                if (hasOwner == 1 && (isActivityOnPause || !SpUtils.getBoolean("isHasScanQrCode", false))) {
                    SpUtils.put("isHasScanQrCode", true);
                    if (!isIntoInitQrActivity)
                        startActivity(new Intent(mainActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
            }
            case 31: {
                uploadLocalHtmlSource();
                break;
            }
            case 51: {
                // The angle is only stored; the prompt states it takes effect after a restart.
                SpUtils.put("videoPlayAngle", Integer.parseInt(url.trim()));
                String promptStr = "设置视频旋转" + url + "度成功，重启后启用";
                promptReboot(promptStr);
                break;
            }
            default: {
                break;
            }
        }
        return commandResult;
    }
    

    // the screen off for normal
    private void equipmentToOffScreen() {
        // The off state is persisted before the screen actually goes off.
        powerOnStatus = false;
        editor.putBoolean("powerstatus_yj", false).apply();
        recordWindowLog("设备关屏");

        // Chip 2 suspends through su by writing "mem" to /sys/power/state; other chips press the
        // power key. The sleep broadcast goes out on both.
        if (mApplyChip != 2) {
            sendKeyCode(KeyEvent.KEYCODE_POWER);
        }
        Intent i = new Intent("android.action.adtv.sleep");
        sendBroadcast(i);

        if (mApplyChip == 2) {
            Process process;
            try {
                process = Runtime.getRuntime().exec("su");
                DataOutputStream out = new DataOutputStream(process.getOutputStream());
                out.writeBytes("echo mem > /sys/power/state \n");
                out.writeBytes("exit\n");
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void equipmentToOpenScreen() {
        if (mApplyChip != 2) {
            sendKeyCode(KeyEvent.KEYCODE_POWER);
        }

        Intent i = new Intent("android.action.adtv.wakeup");
        sendBroadcast(i);

        // Only the chip 2 path sets powerOnStatus back to true, persists it and disables the
        // keyguard.
        if (mApplyChip == 2) {
            Process process;
            try {
                powerOnStatus = true;
                editor.putBoolean("powerstatus_yj", true).apply();
                process = Runtime.getRuntime().exec("su");
                DataOutputStream out = new DataOutputStream(process.getOutputStream());
                out.writeBytes("echo on > /sys/power/state \n");
                out.writeBytes("exit\n");
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            final KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
            kl.disableKeyguard();
        }
    }

	private String equipmentModel;// 设备型号

	/**
	 * 设备重启
	 */
	private void equipmentToReboot() {
		try {
			Process proc = Runtime.getRuntime().exec(
					new String[] { "su", "-c", "reboot " });
			proc.waitFor();
		} catch (Exception e) {
			recordWindowLog("The error for exec su to reboot", e);
		}
		try {
			((PowerManager) getSystemService(Context.POWER_SERVICE))
					.reboot("");
		} catch (Exception e) {
			recordWindowLog("The error for power_manager to reboot", e);
		}
		Intent intent = new Intent().setAction("android.intent.action.reboot");
		sendBroadcast(intent);
	}


	/**
	 * 上传html5文件目录
	 */
	private void uploadLocalHtmlSource() {
		// 获取本地html5页面信息并上传
		String filepath = CommUtils.saveHtmlPath + File.separator + "Public";
		File root = new File(filepath);
		if (root.exists()) {
			List<UploadListModel> list = FileDealUtil.getAllFilesFromFolder(
					root, null);
			int size = list.size();
			UploadLocalListModel listParam = new UploadLocalListModel();
			listParam.setType("filelist2");
			listParam.setDevicesn(CommUtils.PlayerDeviceSn);
			listParam.setList(list);
			String data = new Gson().toJson(listParam);
			sendDataToServer(data);
		}
	}

	/**
	 * Dispatches one server message by its "type" field. Any exception, such as a missing key or
	 * bad JSON, is logged and ends handling, so an acknowledgement already sent for that message
	 * stays sent.
	 */
	private void parseDataFromNetty(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String action = jsonObject.getString("type");
			// servercmd is not logged here; its own branch logs it unless cmd is 4.
			if (!action.equals("servercmd")) {
				recordWindowLog("Receive message by netty  " + data);
			}
			switch (action) {
			case "add_media":
				// 新增多媒体信息,包含同步
				if (CommUtils.isHasSavePermissions) {
					// Any incoming media update ends the QR-init state.
					if (isIntoInitQrActivity) {
						isIntoInitQrActivity = false;
					}
					rtMediaUpdate(jsonObject, data);
				}
				break;
			case "del_media":
				// 删除多媒体信息
				rtMediaDelete(jsonObject);
				break;
			case "clear_media":
				// Acknowledged before clearing.
				String RMingID = jsonObject.getString("web_id");
				feedbackOrder(RMingID, action);
				rtMediaClearDelete(true);
				break;
			case "qrcode":
				// 软件二维码模式
				qrCodeUpdate(jsonObject);
				break;
			// 二维码刷新
			case "qrcodereload":
				String url = jsonObject.getString("qrcode");
				// An empty url is neither stored nor acknowledged, but the refresh event is still
				// posted, carrying the empty string.
				if (url.length() > 0) {
					CommUtils.QRCodeString = url;
					recordWindowLog("二维码刷新:" + url);
					editor.putString("qrcodeUrl_yj", url).apply();
					SpUtils.put("qrcode_url_time",
							System.currentTimeMillis());
					feedbackOrder("0", action);
				}
				EventBus.getDefault().post(new RefreshQrCodeEvent(url));
				break;
			case "set_media":
				// 软件参数设置
				mediaSettingUpdate(jsonObject);

				String tempid = jsonObject.getString("media_id");
				feedbackOrder(tempid, action);
				break;
			case "alertplan":
				String msgid = jsonObject.getString("alert_id");
				feedbackOrder(msgid, action);
				break;
			case "playlist":
				int tid = jsonObject.getInt("id");
				feedbackOrder(tid + "", action);
				recordWindowLog("接收到播放计划");
				break;
			case "controlplan":
				playerControlPlan(jsonObject,data);
				recordWindowLog("接收到控制计划--定时开关机");
				break;
			case "servercmd":
				String urlss = jsonObject.getString("value");
				int cmd = jsonObject.getInt("cmd");
				// cmd 4 is neither logged nor acknowledged. cmd 24 is logged but not acknowledged.
				// Every other cmd is acknowledged with "0".
				if (cmd != 4) {
					recordWindowLog("Receive servercmd by netty " + data);
					if (cmd != 24) {
						feedbackOrder("0", action);
					}
				}
				// 远程控制
				if(cmd==1||cmd==2){
					urlss = "netPowerCMD";
				}
				loadControlPlanUrl(cmd + "", urlss);
				break;
			case "play_content":
				try {
					// A missing media_id only skips the acknowledgement; the content is still
					// applied.
					String id = jsonObject.getString("media_id");
					feedbackOrder(id, action);
				} catch (Exception e) {
					e.printStackTrace();
				}
				rtSetPlayContent(jsonObject, data);

				break;
			case "add_channelmedia":// 新增频道，频道媒体
				String id = jsonObject.getString("id");
				feedbackOrder(id, action);
				add_channel_media(jsonObject, data);
				break;
			// Brings this activity to the top with CLEAR_TOP before deleting. This type sends no
			// acknowledgement.
			case "del_channelmedia":// 删除频道媒体
				// 切换频道媒体
				startActivity(new Intent(this, MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

				del_channel_media(jsonObject);
				break;
			case "add_channel":
				String cid = jsonObject.getString("id");
				add_channel(jsonObject);
				feedbackOrder(cid, action);
				break;
			case "del_channel":
				String vc_id = jsonObject.getString("id");
				del_channel(vc_id);
				feedbackOrder(vc_id, action);
				break;
			case "upd_channel":
				id = jsonObject.getString("id");
				feedbackOrder(id, action);
				upd_channel(jsonObject, data);
				break;
			case "add_effects":
				String mid = jsonObject.getString("media_id");
				// On models containing "letv", the message is acknowledged and a notice is shown,
				// but no effect runs. equipmentModel must be set before this point.
				if(equipmentModel.contains("letv")){
					messageSend(HANDLER_TIP_TOAST, 1, "此设备不支持氛围功能");
					feedbackOrder(mid, action);
					break;
				}
				final String title = jsonObject.getString("title");

				// Title keywords map to built-in effect ids 2, 1, 3 and 4, stored under "tx_" +
				// media_id. Any other title is custom effect 5, built from "list". Built-in
				// effects start through update_tip's handler.
				if (title.contains("花瓣")) {
					SpUtils.put("tx_"+mid,2);
					SpUtils.put("tx_fh", true);
					update_tip.post(new Runnable() {
						@Override
						public void run() {
							startParticleEffects(2);
						}
					});

				} else if (title.contains("红包")) {
					SpUtils.put("tx_"+mid,1);
					SpUtils.put("tx_hby", true);
					update_tip.post(new Runnable() {
						@Override
						public void run() {
							startParticleEffects(1);
						}
					});
				} else if (title.contains("雪花")) {
					SpUtils.put("tx_"+mid,3);
					SpUtils.put("tx_ly", true);
					update_tip.post(new Runnable() {
						@Override
						public void run() {
							startParticleEffects(3);
						}
					});
				} else if (title.contains("财源")) {
					SpUtils.put("tx_"+mid,4);
					SpUtils.put("tx_bz", true);
					update_tip.post(new Runnable() {
						@Override
						public void run() {
							startParticleEffects(4);
						}
					});
				} else {
					SpUtils.put("tx_"+mid,5);
					SpUtils.put("tx_zdy", true);
					dealInfoEffects(title, jsonObject.getJSONArray("list"));
				}
				feedbackOrder(mid, action);
				break;
			case "order_media":
				toOrderMedia(jsonObject.getJSONArray("list"));
				break;
			case "add_media_qrcode":
				toAddMediaQrCode(jsonObject.getJSONArray("list"));
				break;
			case "sync_files":
			case "yjsp":
				String urla = "http://" + CommUtils.currentNettyServer
						+ "/home.php?g=Home&c=User&a=tongbu_files";
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("type", "sync_files");
				params2.put("sync_type", "del_1");
				params2.put("gjno", deviceSn);
				String str = "[";
				for (AppFileBean app : allFileList) {
					// media_index above 10000 is reset to 0 in the in-memory beans before
					// serialising.
					if (app.getMedia_index() > 10000l) {
						app.setMedia_index(0L);
					}
					str += app.toString1() + ",";
				}
				// Drops the trailing comma, for example "a,b," gives "[a,b]".
				str = str.substring(0, str.length() - 1);
				str += "]";
				if (logger != null)
					logger.debug("####" + str);
				params2.put("list", str);

				// Synchronous POST on the calling thread; the reply is only logged.
				String returnString = HttpClientUtil.sendHttpClientPost(urla,
						params2, "utf-8");
				if (logger != null)
					logger.debug("send data ret=" + returnString);

				break;
			case "get_lan_devices":
				// 上报局域网内发现的设备
				String urls = "http://" + CommUtils.currentNettyServer
						+ "/home.php?g=Home&c=User&a=dpld_device";
				Map<String, String> params3 = new HashMap<String, String>();
				String list = "";

				// Two devices give [{"gjno":"u1"},{"gjno":"u2"}]. With no devices, list is sent as
				// "", not "[]". A new search starts after the report.
				if (deviceList.size() > 0) {
					for (Device device : deviceList) {
						list += "{\"gjno\":\"" + device.getUuid()
								+ "\"},";
					}
					list = list.substring(0, list.length() - 1);
					list = "[" + list + "]";
				} else {
					list = "";
				}
				Log.e("*****","list1="+list);
				messageSend(HANDLER_NORMAL_TOAST, 0, "now devices number: " + deviceList.size());

				params3.put("gjno", deviceSn);
				params3.put("list", list);

				String returnStringA = HttpClientUtil.sendHttpClientPost(urls,
						params3, "utf-8");
				if (logger != null)
					logger.debug("send data dpld_device ret=" + returnStringA);

				startSearch(true);
				break;
			case "add_sync_event":
				addSyncDeviceEvents(jsonObject.getString("sync_host_gjno"),
						jsonObject.getJSONArray("sync_events"));
				break;
			case "del_sync_event":
				delSyncDeviceEvents(jsonObject.getString("sync_host_gjno"),
						jsonObject.getString("sync_event_id"));
				break;
			default:
				recordWindowLog("未定义的协议类型");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			recordWindowLog("ERROR 接收指令解析时错误", e);
		}
	}

	/**
	 * 根据文件获取位图
	 *
	 * @param videoPath
	 *            文件全路径
	 * @return 位图
	 */
	private Bitmap fileToBitmap(final String videoPath) {
		Bitmap videoImg = null;
		// Returns null when the file is missing or cannot be decoded.
		try {
			// A sample size of 3 shrinks each side. The decoder may round it down to a power of
			// two, giving 2.
			videoImg = BitmapFactory.decodeFile(videoPath, getBitmapOption(3));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoImg;
	}

	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}

	private void dealInfoEffects(String title, JSONArray obj)
			throws JSONException {
		// Checks the exact name written later, title + ".txt", so the file stays directly inside
		// rt/effects.
		if (!isPlainFileName(title + ".txt")) {
			recordWindowLog("氛围名称无效:" + title);
			return;
		}
		if (obj != null && obj.length() >= 1) {
			String particleIcon = "";
			for (int i = 0; i < obj.length(); i++) {
				// Counts icons still pending. downloadParticleIcon decrements it when the name is
				// already listed or a download succeeds, and the effect starts only when it
				// reaches 0.
				particleIconNum = particleIconNum + 1;
				JSONObject jsonObject = obj.getJSONObject(i);
				String particle_icon = jsonObject.getString("particle_icon");
				String max_particles = jsonObject.getString("max_particles");
				String time_to_live = jsonObject.getString("time_to_live");
				String speed_min = jsonObject.getString("speed_min");
				String speed_max = jsonObject.getString("speed_max");
				String min_angle = jsonObject.getString("min_angle");
				String max_angle = jsonObject.getString("max_angle");
				String rotation_speed = jsonObject.getString("rotation_speed");
				String acceleration = jsonObject.getString("acceleration");
				String acceleration_angle = jsonObject
						.getString("acceleration_angle");
				String emitter_x = jsonObject.getString("emitter_x");
				String emitter_y = jsonObject.getString("emitter_y");
				String particles_per_second = jsonObject
						.getString("particles_per_second");
				String emiting_time = jsonObject.getString("emiting_time");
				// Fourteen comma-separated fields in this fixed order form one entry; entries are
				// joined with ";". This order is the effects file format.
				String effectString = particle_icon + "," + max_particles + ","
						+ time_to_live + "," + speed_min + "," + speed_max
						+ "," + min_angle + "," + max_angle + ","
						+ rotation_speed + "," + acceleration + ","
						+ acceleration_angle + "," + emitter_x + ","
						+ emitter_y + "," + particles_per_second + ","
						+ emiting_time;

				if (particleIcon.length() < 1) {
					particleIcon = effectString;
				} else {
					particleIcon = particleIcon + ";" + effectString;
				}
				Log.e("",

				"max_particles=" + max_particles + "\n\rparticle_icon="
						+ particle_icon + "\n\rtime_to_live=" + time_to_live
						+ "\n\rspeed_min=" + speed_min + "\n\rspeed_max="
						+ speed_max + "\n\rmin_angle=" + min_angle
						+ "\n\rmax_angle=" + max_angle + "\n\rrotation_speed="
						+ rotation_speed + "\n\racceleration=" + acceleration
						+ "\n\racceleration_angle=" + acceleration_angle
						+ "\n\remitter_x=" + emitter_x + "\n\remitter_y="
						+ emitter_y + "\n\rparticles_per_second="
						+ particles_per_second + "\n\remiting_time="
						+ emiting_time);
				downloadParticleIcon(title, particle_icon);
			}
			FileDealUtil.saveStringFile(particleIcon, title + ".txt", "rt/effects");
		}else {
			recordWindowLog("氛围参数为空");
		}
	}

	/**
	 * True only for a non-empty name with no directory part. For example, "snow.txt" passes and
	 * "a/snow.txt" fails, because getName returns only "snow.txt".
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& new File(name).getName().equals(name);
	}

	private void downloadParticleIcon(final String title , final String mediaUrl) {
		String fileName = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
		// particleIconNames holds comma-terminated names, newest first.
		if (particleIconNames.contains(fileName + ",")) {
			particleIconNum = particleIconNum - 1;
		} else {
			particleIconNames = fileName + "," + particleIconNames;
			DownloadUtil.get(false).download(mediaUrl,
					CommUtils.saveFileRootPath + File.separator + "rt/rarticle",
					fileName, new DownloadUtil.OnDownloadListener() {
						@Override
						public void onDownloadSuccess() {
							particleIconNum = particleIconNum - 1;
							// Cleared after every finished download, so the duplicate check only
							// sees names added since then.
							particleIconNames = "";
							if (particleIconNum == 0) {
								SpUtils.put("effects_t",title);
								startParticleEffects(title);
							}
						}

						@Override
						public void onDownloading(int progress) {
						
						}

						@Override
						public void onDownloadFailed(Exception e) {
							particleIconNames = "";
							recordWindowLog("下载失败:" + mediaUrl + "||"
									+ e.getMessage());
						}
					});

		}
	}
	/**
	 * 根据允许播放的视频数量，设置视频url
	 */
	private void updateInitRtVidData(int name) {
		String allVideoIds = sharedPreferences.getString("addrtInfoVideoId_yj",
				"");
		String rds = "";
		CommUtils.addrtInfoVideoId = allVideoIds;
		if (allVideoIds.length() >= 1) {
			String[] texts = allVideoIds.split(";");
			int currCount = 0;
			for (String text : texts) {
				String rtvid = "RTVid_" + text;
				String vidUrl = sharedPreferences.getString(rtvid, "");
				if (vidUrl.length() > 0) {
					if (rds.length() > 0) {
						rds += ";" + vidUrl;
					} else {
						rds = vidUrl;
					}
				}
				// Counts ids, not URLs found. For ids "a;b;c" with limit 2 and no URL for b,
				// channel 0 gets only a's URL.
				currCount++;
				if (mCurrentPlayChannel == 0
						&& currCount >= CommUtils.videoSettingnums) {
					// 当为默认的播放频道时，控制可以播放的视频数量

					break;
				}
			}
			CommUtils.addrtInfoVideoUrl = rds;

		} else {
			CommUtils.addrtInfoVideoUrl = "";
		}
		String ff = null;
		switch (name) {
		case 1:
			ff = "视频最大展出数改变";
			plVideoView.setMaxVideoNum(CommUtils.videoSettingnums);

			break;
		case 2:
			ff = "新下载完成视频";
			break;
		case 3:
			ff = "循环频道播放到视频";
			break;
		case 4:
			ff = "切换到视频频道";
			break;

		}
		recordWindowLog(ff + "，允许播放的视频的列表\n\r" + CommUtils.addrtInfoVideoUrl);

	}

	/**
	 * 初始化实时数据
	 */
	private void updateInitRtData() {
		// 初始化图片数据
		if (CommUtils.addrtInfoImageId.length() > 0) {
			String[] imageIds = CommUtils.addrtInfoImageId.split(";");
			String rds = "";
			for (String imageid : imageIds) {
				String rtimgid = "RTImg_" + imageid;
				String imgurl = sharedPreferences.getString(rtimgid, "");
				if (imgurl.length() >= 1) {
					// Images are referenced by relative path, built from the file name taken from
					// the stored URL.
					String tempPath = "./../rt/img/"
							+ parseNameByUrl(imgurl);
					if (rds.length() > 0) {
						rds += ";" + tempPath;
					} else {
						rds = tempPath;
					}
				}
			}
			CommUtils.addrtInfoImageUrl = rds;

		} else {
			CommUtils.addrtInfoImageUrl = "";
		}
		recordWindowLog(getLineNumber() + ":addrtInfoImageUrl:"
				+ CommUtils.addrtInfoImageUrl);
		// 初始化视频数据

		if (CommUtils.addrtInfoVideoId.length() > 0) {
			String[] texts = CommUtils.addrtInfoVideoId.split(";");
			String rds = "";
			int currCount = 0;
			for (String text : texts) {
				String rtvid = "RTVid_" + text;
				String vidUrl = sharedPreferences.getString(rtvid, "");
				if (vidUrl.length() > 0) {
					if (rds.length() > 0) {
						rds += ";" + vidUrl;
					} else {
						rds = vidUrl;
					}
				}
				currCount++;
				if (mCurrentPlayChannel == 0
						&& currCount >= CommUtils.videoSettingnums) {
					// 当为默认的播放频道时，控制可以播放的视频数量

					break;
				}
			}
			CommUtils.addrtInfoVideoUrl = rds;

		} else {
			CommUtils.addrtInfoVideoUrl = "";
		}
		recordWindowLog(getLineNumber() + ":addrtInfoVideoUrl:"
				+ CommUtils.addrtInfoVideoUrl);
		// 初始化文字数据

		if (CommUtils.addrtInfoTextId.length() > 0) {
			String[] texts = CommUtils.addrtInfoTextId.split(";");
			String rds = "";
			String rds1 = "";
			for (String text : texts) {
				String rttxt = "RTTxt_" + text;
				String rttxtT = "RTTxtTit_" + text;
				String imgurl = sharedPreferences.getString(rttxt, "");
				String TxtTit = sharedPreferences.getString(rttxtT, "");
				if (imgurl.length() > 0) {
					if (rds.length() > 0) {
						rds += ";" + imgurl;
					} else {
						rds = imgurl;
					}
					if (rds1.length() > 0) {
						rds1 += ";" + TxtTit;
					} else {
						rds1 = TxtTit;
					}
				}
			}
			CommUtils.addrtInfoTextUrl = rds;

		} else {
			CommUtils.addrtInfoTextUrl = "";
		}
		recordWindowLog(getLineNumber() + ":addrtInfoTextUrl:"
				+ CommUtils.addrtInfoTextUrl);
	}

    /**
     * 核对sp中未完成下载的视频，并重新下载
     */
    private boolean checkVideoFileExist() {
        boolean isHaveNotFinishVideo = false;

        // Skipped while a video download runs. The method then returns false.
        if (!isVideoDonwloading) {
            String tmpVideoIds = sharedPreferences.getString("addrtInfoVideoId_yj", "");
            if (!(tmpVideoIds.length() < 1)) {
                String[] videoIdList = tmpVideoIds.split(";");
                String notFinishList = "";
                for (String videoId: videoIdList) {
                    boolean isRTVideoCopyFinish = SpUtils.getBoolean(videoId, false);
                    if (!isRTVideoCopyFinish) {
                        isHaveNotFinishVideo = true;
                        if (notFinishList.length() < 1) {
                            notFinishList = videoId;
                        } else {
                            if (!(";" + notFinishList + ";").contains(";" + videoId + ";")) {
                                notFinishList += ";" + videoId;
                            }
                        }
                    }
                }

                // Returns true whenever unfinished ids are found, and those ids are downloaded
                // again.
                if (isHaveNotFinishVideo) {
                    recordWindowLog("检测到未完成视频id" + notFinishList);
                    String[] notFinishIdList = notFinishList.split(";");
                    downloadRTVideoLogic(notFinishIdList);
                }
            }
        }
        return isHaveNotFinishVideo;
    }

    /**
     * 核对sp中rtOfficeIds记录的Office文件是否已下载完成，未完成的通过FTP补下。
     */
    private void checkOfficeFileExist() {
        if (!isOfficeReDownloading) {
            String tmpOfficeIds = sharedPreferences.getString("rtOfficeIds", "");
            if (tmpOfficeIds.length() < 1) {
                return;
            }

            String[] officeIdList = tmpOfficeIds.split(";");
            List<String> filedIdList = new ArrayList<>();
            for (String officeId: officeIdList) {
                // 核对是否已经修改为下载完成.
                boolean isRTOfficeCopyFinish = SpUtils.getBoolean(officeId, false);
                // 仍未下载完成的文件，将其保存出来.
                if (!isRTOfficeCopyFinish && !filedIdList.contains(officeId)) {
                    // Each unfinished id is kept once. Ids whose done flag is already true are not
                    // downloaded again.
                    filedIdList.add(officeId);
                }
            }

            if (filedIdList.size() < 1) {
                return;
            }

            final List<String> finalFailIdList = filedIdList;
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    isOfficeReDownloading = true;
                    FTP ftp = new FTP(2);

                    FTPClient ftpClient = ftp.getFtpClientHandel();
                    try {
                        ftp.openConnect();
                        for (String officeId: finalFailIdList) {

                            String officeUrlKey = "RTOffice_" + officeId;
                            String officeUrl = sharedPreferences.
                                    getString(officeUrlKey, "");

                            if (officeUrl.contains("/upload")) {
                                String localFilePath = CommUtils.saveOfficeFilePath;
                                String tmpFileHead = officeUrl.substring(officeUrl.indexOf("/upload") + 7);
                                String tmpFileName = parseNameByUrl(officeUrl);

                                FTPFile[] files = ftpClient.listFiles(tmpFileHead);
                                // An empty listing means the server has no such file. The id's
                                // done flag stays false, so a later check tries it again.
                                if (files.length == 0) {
                                    recordWindowLog(tmpFileHead + " rtMediaUpdate():该文件在FTP服务器上不存在");
                                    continue;
                                }

                                File localFile = new File(localFilePath + File.separator + tmpFileName);
                                if (!isInsideDir(localFilePath, localFile)) {
                                    recordWindowLog(tmpFileHead + " rtMediaUpdate():文件名无效");
                                    continue;
                                }

                                File dstFile = new File(localFilePath);
                                if (!dstFile.exists()) {
                                    dstFile.mkdirs();
                                }

                                long localSize = 0;
                                // 获取ftp上的文件大小
                                long ftpFileSize = files[0].getSize();

                                if (localFile.exists()) {
                                    localSize = localFile.length();
                                    if (localSize > ftpFileSize) {
                                        localFile.delete();
                                    }
                                }

                                // 从本地已有大小处续传
                                OutputStream out = new FileOutputStream(localFile, true);
                                InputStream in = null;
                                try {
                                    // This resumes a partial download. The stream above appends to the
                                    // local file, and the server is told to start at the local length.
                                    // For example, with 4096 of 10000 bytes on disk, the server sends
                                    // the remaining 5904 bytes, which land after the existing ones.
                                    ftpClient.setRestartOffset(localSize);
                                    in = ftpClient.retrieveFileStream(tmpFileHead);
                                    byte[] bytes = new byte[1024];
                                    int s;
                                    while ((s = in.read(bytes)) != -1) {
                                        out.write(bytes, 0, s);
                                    }
                                } finally {
                                    if (in != null) {
                                        in.close();
                                    }
                                    out.close();
                                }

                                // Commons Net needs this call after the stream from
                                // retrieveFileStream is drained. It reads the server's
                                // transfer-complete reply before the next command on the same
                                // connection.
                                ftpClient.completePendingCommand();
                                recordWindowLog("Office文件补下成功:" + tmpFileHead);

                                //修改重新下载完成的文件标识
                                SpUtils.put(officeId, true);
                            } else {
                                recordWindowLog("officeUrl do not contain “/upload”");
                            }
                        }

                    } catch (Exception e) {
                        recordWindowLog("download office file error --", e);
                    } finally {
                        try {
                            ftp.closeConnect();
                        } catch (Exception e) {
                            recordWindowLog("download office file error --", e);
                        }
                        // Cleared even when an exception ends the pass, so later checks are not
                        // blocked for good.
                        isOfficeReDownloading = false;
                    }
                }
            });
        }
    }

    /**
     * 保存下发图片信息至sp，并下载图片
     */
    private void updateRTImage(boolean isHaibao, String id, String file_location, String title, String channelId) {
        try {
            String tmpId = sharedPreferences.getString("addrtInfoImageId_yj", "");
            if (tmpId.length() > 0) {
                if ((";" + tmpId + ";").contains(";" + id + ";")) {
                    isImageIdRepeat = true;
                    recordWindowLog("接收到相同id的图片资源");
                    // A repeated id is still acknowledged, so the sender gets a reply.
                    feedbackOrder(id, "add_media");
                    return;
                } else {
                    // New ids are prepended, so the list stays newest first.
                    tmpId = id + ";" + tmpId;
                    isImageIdRepeat = false;
                }
            } else {
                tmpId = id;
            }

            // 把文件名，名称和id保存在本地sp
            String picUrl = "RTImg_" + id;
            String picTitle = "RTImgTit_" + id;
            String pic_channel_id = "RTImgCi_" + id;
            editor.putString(picUrl, file_location)
                    .putString(picTitle, title)
                    .putString(pic_channel_id, channelId)
                    .putString("addrtInfoImageId_yj", tmpId)
                    .putInt(file_location, sharedPreferences.getInt(file_location, 0)+1);
            if (isHaibao) {
                // Poster images store the URL with a trailing "#". This replaces the plain URL put
                // above for the same key before apply.
                editor.putString(picUrl, file_location + "#");
            }
            editor.apply();
            recordWindowLog("Image has save sp mediaId = " + id);
            feedbackOrder(id, "add_media");

            // "0" is the default channel. Any other channel id is passed on with message 1016.
            if (!"0".equals(channelId)) {
                messageSend(1016, 0, channelId);
            }

            // 下载图片
            File dstFile = new File(CommUtils.saveImgFilePath);
            if (!dstFile.exists()) {
                dstFile.mkdirs();
            }
            downloadImageByOss(file_location, id, isHaibao);

        } catch (Exception e) {
            recordWindowLog("图片下发消息接收失败", e);
        }
    }

    /**
     * 处理下发的文字消息<p>
     * 从数据库读取文字列表，刷新滚动文字显示，并反馈
     *
     * @param def MQTT消息中的file_url字段
     * @param id MQTT消息中的mediaId字段
     */
    private void updateRTText(String id, String def) {
        try {
            // The text shown is rebuilt from the database, not taken from the message. def only
            // has to be non-empty.
            if (def.length() > 0) {
                // 接收到的文字消息
                ArrayList<AppFileBean> text_data_list = AppFileDao.getInstance(getApplicationContext())
                        .queryTextByIndex();
                receivePhotoMsgList = new ArrayList<ReceivePhotoMsgModel>();
                for (int i = 0; i < text_data_list.size(); i++) {
                    AppFileBean fileBean = text_data_list.get(i);
                    ReceivePhotoMsgModel model = new ReceivePhotoMsgModel();
                    model.setMedia_url(fileBean.getMedia_url());
                    model.setTitle(fileBean.getTitle());
                    model.setMedia_id(fileBean.getMedia_id());
                    receivePhotoMsgList.add(model);
                }
                if (tv_marquee.getVisibility() != View.VISIBLE) {
                    tv_marquee.removeMarqueeCompleteListener();
                }

                // Message 1013 is sent before 1002.
                update_tip.sendEmptyMessage(HANDLER_GUNDONGZIMU);
                update_tip.sendEmptyMessage(HANDLER_TEXTS_START);

                feedbackOrder(id, "add_media");
            } else {
                Toast.makeText(mainActivity, "mediaUrl为空", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            recordWindowLog("文字下发信息接收失败", e);
        }
    }

    /**
     * 处理服务器下推过来的视频。更新视屏列表
     *
     * @param tempId 视频序号
     * @param tempUrl 视频下载地址
     * @param tempTitle 视频标题
     * @param id 频道id，"0"为默认频道
     *
     */
    private void updateRTVideo(String tempId, String tempUrl,
                               String tempTitle, String id) {
        try {
            String tmpId = sharedPreferences.getString("addrtInfoVideoId_yj", "");
            if (JHStringUtils.isEmpty(tmpId)) {
                tmpId = tempId;
            } else {
                // A repeated id is still acknowledged, but it is not stored or downloaded again.
                if ((";" + tmpId + ";").contains(";" + tempId + ";")) {
                    recordWindowLog("此视频已经接收 mediaId=" + tempId);
                    feedbackOrder(tempId, "add_media");
                    return;
                }
                tmpId = tempId + ";" + tmpId;
            }

            String tempVideoUrl = "RTVid_" + tempId;
            String tempVideoTitle = "RTVidTit_" + tempId;
            String temVideoChannelId = "RTVidCi_" + tempId;
            // Maps the file name to its channel id, so the channel can be found from the local
            // file name alone.
            String tempVideoNameToCi = "Ci_" + parseNameByUrl(tempUrl);
            editor.putString(tempVideoUrl, tempUrl).putString(tempVideoTitle, tempTitle)
                    .putString(temVideoChannelId, id)
                    .putString(tempVideoNameToCi, id)
                    .putString("addrtInfoVideoId_yj", tmpId)
                    .putInt(tempUrl, sharedPreferences.getInt(tempUrl, 0)+1)
                    .apply();
            feedbackOrder(tempId, "add_media");
            recordWindowLog("视频记录本地化. mediaUrl=" + tempUrl);
            if (!"0".equals(id)) {
                messageSend(1016, 0, id);
            }

            // 更新全局视频显示内容
            String videoUrl = "";

            if (tmpId.length() >= 1) {
                int setNums = 0;
                // Ids are stored newest first, so the newest videos come first in the joined URL
                // list.
                String[] idArr = tmpId.split(";");

                for (String indexId: idArr) {
                    String indexVideoKey = "RTVid_" + indexId;
                    String indexVideoUrl = sharedPreferences.getString(indexVideoKey, "");
                    if (indexVideoUrl.length() > 0) {
                        if (videoUrl.length() > 0) {
                            videoUrl += ";" + indexVideoUrl;
                        } else {
                            videoUrl = indexVideoUrl;
                        }
                    }
                    setNums++;
                    // In channel 0 the list stops after CommUtils.videoSettingnums ids. Ids
                    // without a stored URL still count toward the limit. For example, with a limit
                    // of 3 and ids "9;8;7;6", only 9, 8 and 7 are read. Other channels take every
                    // id.
                    if (mCurrentPlayChannel == 0 && setNums >= CommUtils.videoSettingnums) {
                        break;
                    }
                }
                CommUtils.addrtInfoVideoUrl = videoUrl;
            } else {
                CommUtils.addrtInfoVideoUrl = "";
            }

            recordWindowLog("下载新视频" + tempUrl);
            downloadRTVideoLogic(new String[]{tempId});
        } catch (Exception e) {
            recordWindowLog("视频下发信息接收失败", e);
        }
    }

    // 音频下发服务器请求
    private void updateRTVoice(String audioId, String audioUrl, String audioTitle) {
        // Set before the duplicate check, so even a repeated id updates the current audio URL.
        CommUtils.addrtInfoAudioUrl = audioUrl;
        String tmpId = sharedPreferences.getString("addrtInfoAudioId_yj", "");
        if (tmpId.length() > 0) {
            if ((";" + tmpId + ";").contains(";" + audioId + ";")) {
                feedbackOrder(audioId, "add_media");
                recordWindowLog("接收到音频ID重复");
                return;
            } else {
                tmpId = audioId + ";" + tmpId;
            }
        } else {
            tmpId = audioId;
        }

        // 把文件名，名称和id保存在本地sp
        String audioNameUrl = "RTAud_" + audioId;
        String audioNameTitle = "RTAudTit_" + audioId;
        editor.putString(audioNameUrl, audioUrl)
                .putString(audioNameTitle, audioTitle)
                .putString("addrtInfoAudioId_yj", tmpId).apply();
        feedbackOrder(audioId, "add_media");

        // 启动线程，下载音频
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor, off the calling thread.
                downloadAudioByOss(audioUrl, audioId, audioTitle);
            }
        });
    }

    /**
     * 以oss方式下载音频，并将音频放入播放队列
     *
     * @param file_location 下载地址
     * @param id 音频id
     * @param title 音频标题
     */
    private void downloadAudioByOss(final String file_location, final String id, final String title) {
        // CLEAR_TOP brings the existing MainActivity forward and closes activities above it.
        if (isIntoInitQrActivity) {
            startActivity(new Intent(mainActivity, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

        // 新建音频文件存储路径
        File dstFile = new File(CommUtils.saveAudioFilePath);
        if (!dstFile.exists()) {
            dstFile.mkdirs();
        }

        String filePath ;
        // A "_999_" marker and everything after its last occurrence are cut off the object key.
        // The key starts after the "/" before "upload". For example, ".../upload/a/b.mp3_999_2"
        // gives "upload/a/b.mp3", and ".../upload/a/b.mp3" gives the same key.
        if (!file_location.contains("_999_")) {
            filePath = file_location.substring(
                    file_location.indexOf("/upload") + 1);
        } else {
            filePath = file_location.substring(
                    file_location.indexOf("/upload") + 1,
                    file_location.lastIndexOf("_999_"));
        }

        long time = System.currentTimeMillis();
        OSSLog.logDebug("get start");

        // 创建GetObjectRequest对象
        OSSLog.logDebug("create GetObjectRequest");
        GetObjectRequest get = new GetObjectRequest(CommUtils.BUCKET_NAME, filePath);
        // Asks the OSS SDK to check the downloaded data against its CRC64.
        get.setCRC64(OSSRequest.CRC64Config.YES);

        // 设置下载进度回调
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Percent of bytes received. For example, 512 of 2048 gives 25.
                int progress = (int) ((100L * currentSize) / totalSize);
                OSSLog.logDebug("下载进度: " + String.valueOf(progress) + "%");

                // The progress bar is scaled to 90 at most. For example, 25% becomes 22.
                int actualDownloadedWidth = progress * 90 / 100;
                changeDownloadViewProgress(actualDownloadedWidth, 3);
            }
        });
        OSSLog.logDebug("asyncGetObject");
        showDownloadViewIcon();

        String info = "";
        try {
            GetObjectResult result = mOss.getObject(get);

            if (result.getStatusCode() == 200) {
                long inputStreamLength = result.getContentLength();
                InputStream inputStream = result.getObjectContent();
                // The whole object is held in memory, sized by the reported content length.
                byte[] buffer = new byte[(int) inputStreamLength];
                int count = 0;
                // read may return fewer bytes than asked, so it is repeated until the buffer is
                // full.
                try {
                    while (count < inputStreamLength) {
                        int n = inputStream.read(buffer, count, (int) inputStreamLength - count);
                        if (n < 0) throw new IOException("stream ended before content length");
                        count += n;
                    }
                } finally {
                    inputStream.close();
                }

                // 保存声音文件
                String tmpFileName = parseNameByUrl(file_location);
                File audioFile = new File(CommUtils.saveAudioFilePath
                        + File.separator + tmpFileName);
                if (!isInsideDir(CommUtils.saveAudioFilePath, audioFile)) {
                    throw new IOException("invalid audio file name: " + tmpFileName);
                }
                FileOutputStream fout = new FileOutputStream(audioFile);
                try {
                    fout.write(buffer);
                } finally {
                    fout.close();
                }
                recordWindowLog("音频下载成功--" + tmpFileName);

                // 将音频文件列表 置于旧队列之前
                List<ImgPagerAdapterModel> audio_list_now = new ArrayList<ImgPagerAdapterModel>();
                if (audioFileList == null) {
                    audioFileList = new ArrayList<ImgPagerAdapterModel>();
                }
                // 将当前音频列表现有音频分离出来
                audio_list_now.addAll(audioFileList);
                // 清空原有音频列表
                audioFileList.clear();
                // The new audio goes first, and the earlier entries follow in their old order.
                audioFileList.add(0, new ImgPagerAdapterModel(
                        CommUtils.saveAudioFilePath + File.separator + tmpFileName, id, title));
                audioFileList.addAll(audio_list_now);
                recordWindowLog("音频文件添加至播放列表");
                // 允许播放音频时才通知刷新
                if (judgeAudioAllowable()) {
                    // Reset before message 1003 is sent, and only when audio playback is allowed.
                    playUrlTag = false;
                    update_tip.sendEmptyMessage(HANDLER_VOICES_START);
                }
            }
        } catch (Exception e) {
            info = e.toString();
            // The failed id is prepended to the ";"-separated downloadFailAudioId list.
            String failAudioIds = sharedPreferences.
                    getString("downloadFailAudioId", "");
            if (failAudioIds.length() > 0) {
                failAudioIds = id + ";" + failAudioIds;
            } else {
                failAudioIds = id;
            }
            editor.
                    putString("downloadFailAudioId", failAudioIds).
                    apply();
            recordWindowLog("download audio file error --", e);
            e.printStackTrace();
        } finally {
            OSSLog.logDebug(info);
            // Runs on success and failure alike, so the download icon shown above is always
            // hidden.
            hideDownloadViewIcon();
        }
    }

    /**
     * 删除指定id的图片记录，反馈图片id，重建轮播列表；
     * 没有其它记录引用该图片时删除本地文件
     *
     * @param id 图片序号
     *
     */
    private void deleteSingleImage(String id) {
        String tmpId = sharedPreferences.getString("addrtInfoImageId_yj", "");
        String tmpFailId = sharedPreferences.getString("picDownloadFailRecord", "");
        if (tmpId.length() < 1) {
            recordWindowLog("DELETE IMAGE: null");
        } else {
            String pictureUrl = "RTImg_" + id;
            String path = sharedPreferences.getString(pictureUrl, "");
            String tmpFileName = parseNameByUrl(path);
            recordWindowLog("DELETE IMAGE: name = " + tmpFileName);
            boolean isThereAnotherTheirs = false;
            int cLen = sharedPreferences.getInt(path,0);
            // A count of 1 or less means this record was the last one using the file. Despite its
            // name, isThereAnotherTheirs is then true, and it means the file may be deleted below.
            if (cLen <= 1) {
                isThereAnotherTheirs = true;
                editor.remove(path);
            } else {
                editor.putInt(path, cLen-1);
            }
            editor.apply();

            // The id is removed from both the image list and the failed-download list.
            tmpId = deleteIdFromIds(tmpId, id);
            tmpFailId = deleteIdFromIds(tmpFailId, id);

            pictureUrl = "RTImg_" + id;
            String pictureTitle = "RTImgTit_" + id;
            String pictureCId = "RTImgCi_" + id;
            editor.remove(pictureUrl)
                    .remove(pictureTitle)
                    .remove(pictureCId)
                    .putString("addrtInfoImageId_yj", tmpId)
                    .putString("picDownloadFailRecord", tmpFailId)
                    .apply();
            feedbackOrder(id, "del_media");
            int setNums = 0;

            // The carousel is rebuilt from the remaining ids in stored order, newest first.
            picAdapterList = new ArrayList<ImgPagerAdapterModel>();
            String[] idArr = tmpId.split(";");

            for (String indexId: idArr) {
                // Splitting an empty id list gives one empty string. This check keeps it out of
                // the carousel.
                if (indexId.length() > 0) {
                    if (mCurrentPlayChannel == 0) {
                        setNums++;
                    }
                    pictureUrl = "RTImg_" + indexId;
                    path = sharedPreferences.getString(pictureUrl, "");
                    String fileName = parseNameByUrl(path);
                    String imgPath = CommUtils.saveImgFilePath + File.separator + fileName;

                    View newPageView = selectViewPagerView();

                    picAdapterList.add(new ImgPagerAdapterModel(imgPath, newPageView, indexId));
                }
            }

            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    // The index is reset to -1 before the rebuilt picAdapterList is played from
                    // the handler's thread.
                    newAllFileIndex = -1;
                    newFilePlayLogic(true);
                }
            });

            // Effectively-final copy so the anonymous Runnable can capture it.
            boolean isThereAnotherTheirsCopy = isThereAnotherTheirs;
            update_tip.post(new Runnable() {
                @Override
                public void run() {

                    // The toast tells whether only the record was removed or the file was deleted
                    // too.
                    if (!isThereAnotherTheirsCopy) {
                        showTextToast("删除图片记录");
                    } else {
                        showTextToast("删除指定图片成功");
                    }
                }
            });


            // 没有其它记录引用该图片时，删掉实体文件
            if (isThereAnotherTheirs) {
                File dstFile = new File(CommUtils.saveImgFilePath + File.separator + tmpFileName);
                // The file is deleted only if its name resolves inside the image directory.
                if (!isInsideDir(CommUtils.saveImgFilePath, dstFile)) {
                    recordWindowLog("DELETE IMAGE: invalid file name.id=" + id);
                } else if (dstFile.exists()) {
                    if (dstFile.delete()) {
                        recordWindowLog("DELETE IMAGE: local image delete success.id=" + id);
                    } else {
                        recordWindowLog("DELETE IMAGE: local image delete failed.id=" + id);
                    }
                } else {
                    recordWindowLog("DELETE IMAGE: local image not exist.id=" + id);
                }
            }
        }
    }

    /**
     * 判断文件是否位于指定目录之下
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            // The base always ends with a separator, so a sibling directory that shares the prefix
            // does not pass. For example, base "/data/img" becomes "/data/img/", and
            // "/data/img2/a.jpg" is rejected. Canonical paths also resolve ".." and links first,
            // so a name like "../x" that leaves the directory is rejected.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If either path cannot be resolved, the file counts as outside, and every caller then
            // skips or fails that file.
            return false;
        }
    }

    private ImageView iv_background;  //背景图

    private boolean isAlongSetBg;//是否单独设置背景显示

    /**
     * 图文删除处理
     *
     * @param mediaId 图文id
     */
    private void deleteSingleText(String mediaId) {

        // The list may shrink, so a kept position could point past its end.
        leaveWordCurrentPosition = 0;
        if (receivePhotoMsgList == null) {
            String leaveWordRecord = FileDealUtil.readStringFormFile(CommUtils.saveTextFilePath);
            // A record of length 0 or 1 is not parsed. A saved empty list "[]" has length 2, so it
            // parses to an empty list.
            if (leaveWordRecord != null && leaveWordRecord.length() > 1) {
                Type type = new TypeToken<List<ReceivePhotoMsgModel>>() {
                }.getType();

                receivePhotoMsgList = gson.fromJson(leaveWordRecord, type);
            }
        }

        if (receivePhotoMsgList != null) {

            List<ReceivePhotoMsgModel> l = new ArrayList<>();
            for (ReceivePhotoMsgModel model : receivePhotoMsgList) {

                // Ids are compared as strings. "" + getMedia_id() turns the model's id into text
                // to match mediaId.
                if (!mediaId.equals("" + model.getMedia_id())) {
                    l.add(model);
                }
            }

            // A fresh list holds only the entries that remain. With nothing left, "[]" is written.
            receivePhotoMsgList = new ArrayList<>();
            receivePhotoMsgList.addAll(l);

            FileDealUtil.saveStringFile(gson.toJson(receivePhotoMsgList), "word.txt", "rt/word");
        } else {
            // 清空保存的数据
            FileDealUtil.saveStringFile("", "word.txt", "rt/word");
        }
        update_tip.post(new Runnable() {
            public void run() {
                showTextToast("删除指定文字成功");
            }
        });

        recordWindowLog("文本消息数量:" + (receivePhotoMsgList == null ? 0 : receivePhotoMsgList.size()));

        update_tip.sendEmptyMessage(HANDLER_TEXTS_START);

    }

    /**
     * 扫码导入页面跳转
     */
    private void intoInitQrActivity() {

        //条件判断：无可播的内容且尚未进入过扫码界面时才显示
        if (!isExistContent() && !isIntoInitQrActivity) {
            if (!isIntoHtmlActivity) {
                //扫码界面
                startActivity(new Intent(this, PhotoQrCodeActivity.class)
                        .putExtra("QRCodeStr", CommUtils.QRCodeString)
                        .putExtra("input_type", 0)
                );
            }

            // The flag is set even when an HTML page blocked the start, so the QR screen opens at
            // most once.
            isIntoInitQrActivity = true;
        }
    }

    /**
     * 是否存在可播放的图片/视频/Office
     *
     * @return true:存在可播内容 false:不存在可播内容；
     */
    private boolean isExistContent() {
        // The non-short-circuit | evaluates all three flags. The result is true only if the file
        // list is non-empty and at least one kind is allowed. A null or empty list gives false.
        return allFileList != null && allFileList.size() > 0
                ? isChannelAllowImg | isChannelAllowVid | isChannelAllowOffice : false;
    }

    /**
     * 删除一条音频记录
     */
    private void deleteSingleVoice(String mediaId) {

        try {
            if (mediaPlayer != null) {
                // Playback is stopped before the audio file may be deleted below.
                mediaPlayer.reset();
            }

            if (mediaId.length() > 0) {
                String audioIds = sharedPreferences.getString("addrtInfoAudioId_yj", "");
                String failAudioIds = sharedPreferences.getString("downloadFailAudioId", "");

                // Nothing is changed unless some audio id is stored.
                if (audioIds.length() > 0) {

                    String audId = "RTAud_" + mediaId,
                            audTitle = "RTAudTit_" + mediaId;
                    String mediaUrl = sharedPreferences.getString(audId, "");

                    audioIds = deleteIdFromIds(audioIds, mediaId);
                    if (failAudioIds.length() > 0) {
                        failAudioIds = deleteIdFromIds(failAudioIds, mediaId);
                    }

                    editor.remove(audId).remove(audTitle)
                            .putString("downloadFailAudioId", failAudioIds)
                            .putString("addrtInfoAudioId_yj", audioIds)
                            .apply();

                    if (mediaUrl.length() > 0) {

                        String tmpFileName = parseNameByUrl(mediaUrl);
                        String path = CommUtils.saveAudioFilePath + File.separator + tmpFileName;
                        File audFile = new File(path);
                        // The file is removed only if it resolves inside the audio folder.
                        if (isInsideFolder(CommUtils.saveAudioFilePath, audFile) && audFile.exists()) {
                            audFile.delete();
                        }
                    }

                    // The old list is copied and then filtered into a new object, so the previous
                    // list object is never modified.
                    List<ImgPagerAdapterModel> audioList = new ArrayList<>();
                    if (audioFileList != null) {
                        audioList.addAll(audioFileList);
                    }
                    audioFileList = new ArrayList<>();

                    if (audioList.size() > 0) {

                        for (ImgPagerAdapterModel model : audioList) {
                            if (!mediaId.equals(model.getMediaId())) {
                                audioFileList.add(model);
                            }
                        }
                    }

                    // Index restarts at 0 because the list may now be shorter.
                    audioIndex = 0;

                    recordWindowLog("deleteSingleVoice : send HANDLER_VOICES_START");
                    if (judgeAudioAllowable()) {
                        update_tip.sendEmptyMessage(HANDLER_VOICES_START);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged. Preference edits already applied above stay in place.
            recordWindowLog(getLineNumber() + ":deleteSingleVoice fail!!", e);
        }
    }

    /**
     * 根据MediaID从数据库中查出数据，更新对应的数据。
     * 从数据库中删除数据
     *
     * @param mediaId 媒体ID
     */
    private AppFileBean dbToDeleteSingleData(String mediaId) {

        // The row is read before it is deleted so it can still be returned. The list is refreshed
        // only after both tables are updated.
        AppFileDao dao = AppFileDao.getInstance(getApplicationContext());

        AppFileBean appFileBean = dao.querySingleDataById(Integer.parseInt(mediaId));

        dao.delete(mediaId);

        SyncAppFileDao.getInstance(getApplicationContext()).delete(mediaId);

        updateAllFileList(dao);

        return appFileBean;

    }

    /**
     * 删除指定素材
     *
     * @param jsonObject 传递进来的json数据
     */
    private void rtMediaDelete(JSONObject jsonObject) throws Exception {

        String mediaId = jsonObject.getString("media_id");
        String mediaUrl = jsonObject.getString("media_url");
        String mediaType = jsonObject.getString("media_type");
        int num;

        // 数据库中删除该数据，并更新当前正在播放的内容
        AppFileBean appFileBean = dbToDeleteSingleData(mediaId);

        recordWindowLog("资源删除 mediaType=" + mediaType + " | mediaUrl=" + mediaUrl);

        if (mediaId.length() >= 1) {

            switch (mediaType) {
                case "muban":

                    defaultMuBanLogic("231", defaultMuBanUrl);

                    feedbackOrder(mediaId, "del_media");

                    break;
                case "video":

                    feedbackOrder(mediaId, "del_media");

                    String videoIdKey = "RTVid_" + mediaId;
                    String videoUrl = sharedPreferences.getString(videoIdKey, "");//获取视频URL
                    String tmpFileName = parseNameByUrl(videoUrl);

                    recordWindowLog("DELETE VIDEO: id=" + mediaId + "  name=" + tmpFileName);

                    //是否删除
                    boolean isDelFile;

                    // Play count is keyed by the video URL, not the id, so several media ids can
                    // share one downloaded file. A missing key reads as 0.
                    num = sharedPreferences.getInt(videoUrl, 0);

                    // A count of 0 or 1 means this was the last reference, so the key is removed
                    // and the file deleted. A count of 3 is stored back as 2 and the file is kept.
                    isDelFile = (num <= 1);

                    //更新数量
                    if (isDelFile) {
                        this.editor.remove(videoUrl);
                    } else {
                        this.editor.putInt(videoUrl, num - 1);
                    }

                    this.editor.apply();


                    deleteSingleVideo(mediaId, tmpFileName, isDelFile);

                    //删除指定ID的视频文件
                    String delVideoName = parseNameByUrl(appFileBean.getMedia_url());
                    File fileVideoFile = new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator +
                            delVideoName);
                    if (isInsideFolder(CommUtils.appworkpath + CommUtils.rtLocalFolderVid, fileVideoFile)
                            && fileVideoFile.exists()) {
                        boolean b = fileVideoFile.delete();
                        if (logger != null) {
                            logger.info(delVideoName + " 已删除 result=" + b);
                        }
                    } else {
                        if (logger != null) {
                            logger.info(delVideoName + " NOT EXISTS!");
                        }
                    }

                    // The play restart is posted to update_tip, so it runs after the preference
                    // and file changes above.
                    update_tip.post(new Runnable() {
                        public void run() {
                            newAllFileIndex = -1;
                            newFilePlayLogic(true);

                        }
                    });

                    break;

                case "image":

                    deleteSingleImage(mediaId);

                    break;

                case "texiao":

                    // A missing key gives 0, which matches no case below. No effect is cancelled,
                    // but the delete is still acknowledged.
                    int type = SpUtils.getInt("tx_" + mediaId, 0);

                    update_tip.post(new Runnable() {
                        public void run() {

                            switch (type) {

                                case 1:

                                    SpUtils.remove("tx_hby");

                                    cancelParticleEffects(1);

                                    break;

                                case 2:

                                    SpUtils.remove("tx_fh");

                                    cancelParticleEffects(2);

                                    break;
                                case 3:

                                    SpUtils.remove("tx_ly");

                                    cancelParticleEffects(3);

                                    break;
                                case 4:

                                    SpUtils.remove("tx_bz");

                                    cancelParticleEffects(4);

                                    break;

                                case 5:

                                    SpUtils.remove("effects_t");
                                    SpUtils.remove("tx_zdy");

                                    cancelParticleEffects(5);

                                    break;
                            }
                        }
                    });

                    feedbackOrder(mediaId, "del_media");

                    break;

                case "url":

                    String htmlUrlKey = "RTHtml_" + mediaId;
                    String htmlTitleKey = "RTHtmlTit_" + mediaId;
                    String htmlChannelId = "RTHtmlCi_" + mediaId;
                    // The URL is read and passed on before its key is removed in the next
                    // statement. Reversing the order would pass "".
                    updateHtmlList(false, sharedPreferences.getString(htmlUrlKey, ""), htmlTitleKey);
                    // The whole rtHtmlIds and rtHtmlUrls entries are dropped, not just this id.
                    editor.remove(htmlUrlKey).remove(htmlTitleKey).remove(htmlChannelId)
                            .remove("rtHtmlIds")
                            .remove("rtHtmlUrls")
                            .apply();

                    boolean isDeleteSuc = false;
                    File htmlFile = new File(CommUtils.saveUrlPath + File.separator + mediaId);
                    if (isInsideFolder(CommUtils.saveUrlPath, htmlFile) && htmlFile.exists()) {
                        isDeleteSuc = htmlFile.delete();
                        if (!isDeleteSuc) {
                            if (logger != null) {
                                logger.debug("HTML Delete fail!!!");
                            }
                        }
                    } else {
                        // A missing file, or one outside saveUrlPath, counts as deleted, so the
                        // delete is still acknowledged. A failed delete sends no feedback.
                        isDeleteSuc = true;
                    }

                    if (isDeleteSuc) {

                        if (logger != null) {
                            logger.debug("HTML Delete success");
                        }

                        feedbackOrder(mediaId, "del_media");

                        update_tip.post(new Runnable() {
                            public void run() {
                                showTextToast("已删除网页");
                            }
                        });
                    }

                    break;
                case "office":
                    String officeIds = sharedPreferences.getString("rtOfficeIds", "");
                    String officeFileNames = sharedPreferences.getString("rtOfficeNames", "");
                    final String officeFileName = parseNameByUrl(mediaUrl);
                    // Ids are ";"-separated and the patterns are tried in order. "id;" removes any
                    // entry followed by another, ";id" removes the last entry, and a bare match
                    // means it was the only entry, so the list is cleared. Removing 12 from
                    // "5;12;7" gives "5;7", removing 7 gives "5;12", and removing 7 from "7" gives
                    // "".
                    if (officeIds.contains(mediaId + ";")) {
                        officeIds = officeIds.replaceAll(mediaId + ";", "");
                    } else if (officeIds.contains(";" + mediaId)) {
                        officeIds = officeIds.replaceAll(";" + mediaId, "");
                    } else if (officeIds.contains(mediaId)) {
                        officeIds = "";
                    }

                    // File names follow the same three-step removal as the ids.
                    if (officeFileNames.contains(officeFileName + ";")) {
                        officeFileNames = officeFileNames.replaceAll(officeFileName + ";", "");
                    } else if (officeFileNames.contains(";" + officeFileName)) {
                        officeFileNames = officeFileNames.replaceAll(";" + officeFileName, "");
                    } else if (officeFileNames.contains(officeFileName)) {
                        officeFileNames = "";
                    }

                    String officeUrlKey = "RTOffice_" + mediaId;
                    String officeTitleKey = "RTOfficeTit_" + mediaId;
                    editor.remove(officeUrlKey).remove(officeTitleKey).putString("rtOfficeIds", officeIds)
                            .putString("rtOfficeNames", officeFileNames).apply();

                    feedbackOrder(mediaId, "del_media");
                    File officeFile = new File(CommUtils.saveOfficeFilePath + File.separator + officeFileName);
                    if (isInsideFolder(CommUtils.saveOfficeFilePath, officeFile) && officeFile.exists()) {
                        officeFile.delete();
                    }

                    update_tip.post(new Runnable() {
                        public void run() {
                            newAllFileIndex = -1;
                            newFilePlayLogic(true);

                        }
                    });

                    break;
                case "text":
                    // Pending text rotation is cancelled before the list is rewritten.
                    update_tip.removeCallbacks(textSwitchRunnable);

                    deleteSingleText(mediaId);

                    feedbackOrder(mediaId, "del_media");

                    intoInitQrActivity();

                    break;
                case "voice":

                    // The DB row was already deleted, so the rebuilt list no longer contains this
                    // id. deleteSingleVoice then filters it again.
                    ArrayList<AppFileBean> audioList = AppFileDao.getInstance(getApplicationContext()).queryAudioByIndex();

                    audioFileList = new ArrayList<>();

                    for (int i = 0; i < audioList.size(); i++) {

                        AppFileBean bean = audioList.get(i);

                        String audioUrl = bean.getMedia_url();
                        String audName = parseNameByUrl(audioUrl);
                        String audLocalFilePath = CommUtils.saveAudioFilePath + File.separator
                                + audName;

                        ImgPagerAdapterModel model = new ImgPagerAdapterModel(audLocalFilePath, "" + bean.getMedia_id(), bean.getTitle());

                        audioFileList.add(model);
                    }

                    feedbackOrder(mediaId, "del_media");

                    deleteSingleVoice(mediaId);

                    intoInitQrActivity();

                    break;
                case "bkimage":
                    // The separator before "/rt" doubles up, but java.io.File collapses repeated
                    // separators. Both image variants are removed.
                    File file = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/back_img.jpg");

                    File file1 = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/back_img1.jpg");

                    if (file.exists()) {
                        file.delete();
                    }
                    if (file1.exists()) {
                        file1.delete();
                    }

                    // The stored URL is cleared, and the view is reset to black on update_tip.
                    editor.putString("bkImgUrlKey", "").apply();

                    feedbackOrder(mediaId, "del_media");

                    update_tip.post(new Runnable() {
                        public void run() {
                            iv_background.setImageDrawable(null);
                            iv_background.setBackgroundColor(Color.BLACK);
                        }
                    });

                    break;
                case "qrcode":
                    File cFile = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/code_img.jpg");

                    File cFile1 = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/code_img1.jpg");

                    if (cFile.exists()) {
                        cFile.delete();
                    }

                    if (cFile1.exists()) {
                        cFile1.delete();
                    }

                    feedbackOrder(mediaId, "del_media");

                    update_tip.post(new Runnable() {
                        public void run() {
                            qrCodeView.setImageURI(null);
                            qrCodeView.setVisibility(View.GONE);
                        }
                    });

                    break;

                default:

                    feedbackOrder(mediaId, "del_media");

                    break;
            }
        }
    }

    /**
     * 更新/添加 素材
     *
     * @param jsonObject json对象
     */
    private void rtMediaUpdate(JSONObject jsonObject, final String text) throws JSONException, ParseException {
        String mediaUrl = jsonObject.getString("media_url");
        final String mediaId = jsonObject.getString("media_id");
        final String mediaType = jsonObject.getString("media_type");
        final String channelId = jsonObject.getString("channel_id");
        final String mediaTitle = jsonObject.getString("title");

        if (logger != null) {
            logger.debug("新素材资源 mediaType =" + mediaType + " | channelId =" + channelId
                    + " | mediaUrl=" + mediaUrl);
        }

        // Both id and URL must be non-empty. Otherwise nothing is inserted and only an error is
        // logged.
        if (!JHStringUtils.isEmpty(mediaId) && !JHStringUtils.isEmpty(mediaUrl)) {

            AppFileDao appFileDao = AppFileDao.getInstance(getApplicationContext());

            AppFileBean bean = new AppFileBean();
            // A non-numeric mediaId throws NumberFormatException, which is unchecked and not
            // declared.
            bean.setMedia_id(Integer.parseInt(mediaId));
            bean.setMedia_type(mediaType);
            bean.setTitle(mediaTitle);
            bean.setMedia_url(mediaUrl);
            // Index is the negated insert time, so a later insert always gets a smaller value. For
            // example, inserts at t=1000 and t=2000 get -1000 and -2000.
            bean.setMedia_index(-System.currentTimeMillis());

            appFileDao.insert(bean);

            switch (mediaType) {

                case "video":
                    // The template is reloaded only the first time a picture or video area is
                    // needed.
                    if (!isExistPicArea) {
                        isExistPicArea = true;
                        defaultMuBanLogic("231", defaultMuBanUrl);
                    }

                    update_tip.post(new Runnable() {
                        public void run() {
                            showTextToast("视频开始下载", 4000);
                        }
                    });
                    updateRTVideo(mediaId, mediaUrl, mediaTitle, channelId);
                    break;
                case "image":
                    update_tip.post(new Runnable() {
                        public void run() {
                            showTextToast("图片开始下载", 4000);
                        }
                    });
                    isFullScreenMode = false;

                    if (!isExistPicArea) {
                        isExistPicArea = true;
                        defaultMuBanLogic("231", defaultMuBanUrl);
                    }
                    updateRTImage(false, mediaId, mediaUrl, mediaTitle, channelId);
                    break;

                case "haibao":
                    // The title is appended to the URL, so "a.jpg" with title "T" becomes
                    // "a.jpg_999_T".
                    updateRTImage(true, mediaId, mediaUrl + "_999_" + mediaTitle, mediaTitle, channelId);
                    break;

                case "text":
                    updateRTText(mediaId, mediaUrl);
                    break;

                case "voice":
                    update_tip.post(new Runnable() {
                        public void run() {
                            showTextToast("音乐开始下载", 4000);
                        }
                    });
                    updateRTVoice(mediaId, mediaUrl, mediaTitle);
                    break;

                case "url":
                    addHtmlFile(mediaId, mediaTitle, mediaUrl, channelId);
                    break;

                case "office":
                    update_tip.post(new Runnable() {
                        public void run() {
                            showTextToast("文档开始下载", 4000);
                        }
                    });
                    dealOfficeFile(mediaId, mediaTitle, mediaUrl, channelId);
                    break;
                case "texiao":
                    update_tip.post(new Runnable() {
                        public void run() {


                            // A title not listed here stores and starts nothing, but add_media
                            // feedback is still sent.
                            switch (mediaTitle) {
                                case "红包雨":

                                    SpUtils.put("tx_" + mediaId, 1);

                                    SpUtils.put("tx_hby", true);

                                    startParticleEffects(1);

                                    break;
                                case "花瓣飞舞":

                                    SpUtils.put("tx_" + mediaId, 2);

                                    SpUtils.put("tx_fh", true);

                                    startParticleEffects(2);

                                    break;
                                case "雪花飘飘":

                                    SpUtils.put("tx_" + mediaId, 3);

                                    SpUtils.put("tx_ly", true);

                                    startParticleEffects(3);

                                    break;

                                case "财源滚滚":

                                    SpUtils.put("tx_" + mediaId, 4);

                                    SpUtils.put("tx_bz", true);

                                    startParticleEffects(4);

                                    break;
                            }

                        }
                    });

                    feedbackOrder(mediaId, "add_media");

                    break;

                case "bkimage": // 背景
                    update_tip.post(new Runnable() {
                        public void run() {
                            showTextToast("背景图开始下载", 4000);
                        }
                    });

                    // The flag is kept both in memory and in SpUtils.
                    isAlongSetBg = true;
                    SpUtils.put("isAlongSetBg", true);
                    downloadPicShow(mediaUrl, mediaId, 0);
                    break;

                case "qrcode": // 右下角二维码
                    update_tip.post(new Runnable() {
                        public void run() {
                            showTextToast("悬浮区图片开始下载", 4000);
                        }
                    });
                    downloadPicShow(mediaUrl, mediaId, 1);
                    break;

                default:
                    feedbackOrder(mediaId, "add_media");
                    break;
            }
        } else {
            if (logger != null) {
                logger.error("数据为空");
            }
        }

    }

    /**
     * 判断文件是否位于指定目录之下
     */
    private static boolean isInsideFolder(String folder, File file) {
        // The file counts as inside only if its canonical path starts with the folder's canonical
        // path plus a separator. Canonical paths resolve "..", so "vid/../x" is judged by where it
        // really lands. The added separator keeps sibling folders out: for base "/sd/rt/vid", the
        // path "/sd/rt/vid2/a.mp4" fails the prefix "/sd/rt/vid/". The folder itself also fails,
        // so it is never deleted here.
        try {
            String base = new File(folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // If a path cannot be resolved, the answer is false, so callers skip the delete rather
            // than risk it.
            return false;
        }
    }

	/**
	 * 更新媒体的二维码并重新下载二维码图片
	 */
	private void toAddMediaQrCode(JSONArray array) throws JSONException {
		AppFileDao dao = AppFileDao.getInstance(getApplicationContext());
		SyncAppFileDao syncDao = SyncAppFileDao.getInstance(getApplicationContext());
		DownloadFileByHttp downloadFileByHttp = new DownloadFileByHttp();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			String mId = obj.getString("id");
			String mUrl = obj.getString("media_url");
			// 更新数据库缓存数据中的对应文件的二维码内容
			dao.update3("media_id", mId, "qr_code_url", mUrl);
			syncDao.update3("media_id", mId, "qr_code_url", mUrl);
			// 删除旧的文件重新下载
			File file = new File(CommUtils.saveImgFilePath + File.separator + mId);
			// mId comes from the server, so a value with ".." or separators could resolve outside
			// saveImgFilePath. Such entries are skipped for deletion and re-download, but the
			// database rows above were already updated.
			if (!isInsideFolder(new File(CommUtils.saveImgFilePath), file)) {
				continue;
			}
			if (file.exists()) {
				File[] files = file.listFiles();
				for (File f : files) {
					if (f.exists()) {
						f.delete();
					}
				}
			}
			// The same mId folder is passed as the download target, so it must stay identical to
			// the path checked above.
			downloadFileByHttp.downloadFile(mUrl, CommUtils.saveImgFilePath + File.separator + mId, true);
		}
		// 播放列表中保存的对应的资源的二维码内容
		updateAllFileList(dao);
	}

	/**
	 * 主机设置 添加媒体排序
	 */
	private void toOrderMedia(JSONArray array) throws JSONException {
		AppFileDao dao = AppFileDao.getInstance(getApplicationContext());
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			String mId = obj.getString("id");
			String mIndex = obj.getString("media_index");
			// 更新数据排序
			dao.update3("media_id", mId, "media_index", mIndex);
		}
		// Only outside linkage is the live list replaced. During linkage the new order is still
		// saved, so it takes effect once all linkage events are removed.
		if (!is_sync_play) {//在非联动事件中排序 直接修改下次当前的数据
			// 查询播放列表
			allFileList = dao.queryAllByIndex();
		}
		update_tip.post(new Runnable() {
			@Override
			public void run() {
				if (is_sync_play) {
					showTextToast("联动事件存在,排序无效");
				} else {
					showProgressDialog("正在重新排序");
				}
			}
		});
		// Runs 3000 ms later, after the toast or dialog has shown, and restarts playback from
		// index -1 whether or not linkage is active.
		update_tip.postDelayed(new Runnable() {
			@Override
			public void run() {
				cancelProgressDialog();
				AppFileBean bean = allFileList.get(0);
				newAllFileIndex = -1;
				newFilePlayLogic(true);
			}
		}, 3000);
	}

	/**
	 * 添加联动设置
	 */
	private void addSyncDeviceEvents(String gjno, JSONArray array) throws JSONException {
		// The host id is stored and linkage switched on before the events are read. isTheHost is
		// only ever set true here, never cleared.
		SpUtils.put("the_host_gjno", gjno);//保存主机的设备id
		theHostDeviceGjno = gjno;//如果是主机  主机id 和设备id一致
		is_sync_play = true;
		if (gjno.equals(deviceSn)) {
			SpUtils.put("is_the_host", true);//是否是主机
			isTheHost = true;
		}
		SyncAppFileDao dao = SyncAppFileDao.getInstance(getApplicationContext());
		AppFileDao oldDao = AppFileDao.getInstance(getApplicationContext());
		// With an empty array, events_data keeps its previous value and the play list is rebuilt
		// from whatever the sync table already holds.
		if (array.length() > 0) {
			Map<String, String> eventMap = new HashMap<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String sync_event_id = obj.getString("sync_event_id");
				String sync_event_index = obj.getString("sync_event_index");
				JSONArray syncIdArray = obj.getJSONArray("list1");
				if (syncIdArray.length() > 0) {
					for (int j = 0; j < syncIdArray.length(); j++) {
						JSONObject syncIdObj = syncIdArray.getJSONObject(j);
						String gjno1 = syncIdObj.getString("gjno");
						// Only entries addressed to this device are copied. media_id must be a
						// numeric string or parseInt throws.
						if (gjno1.equals(deviceSn)) {
							int media_id = Integer.parseInt(syncIdObj.getString("media_id"));
							if (logger != null) {
								logger.debug("同步文件顺序" + sync_event_index + "  media_id=" + media_id);
							}
							AppFileBean appFileBean = oldDao.querySingleDataById(media_id);
							if (logger != null) {
								logger.debug("主数据库 bean" + appFileBean.toString());
							}
							SyncAppFileBean bean = new SyncAppFileBean();
							// The copy takes the event's index, not the media's own index, so the
							// sync table plays in event order.
							bean.setMedia_index(Integer.parseInt(sync_event_index));//联动事件中当前mediaId的index
							bean.setMedia_id(appFileBean.getMedia_id());
							bean.setMedia_type(appFileBean.getMedia_type());
							bean.setMedia_url(appFileBean.getMedia_url());
							bean.setTitle(appFileBean.getTitle());
							bean.setQr_code_url(appFileBean.getQr_code_url());
							bean.setRotation(appFileBean.getRotation());
							bean.setChannel_id(appFileBean.getChannel_id());
							bean.setIs_from_usb(appFileBean.is_from_usb());
							bean.setIs_haibao(appFileBean.is_haibao());
							dao.insert(bean);
							// One media id per event id: if an event lists this device twice, the
							// later entry overwrites the earlier one.
							eventMap.put(sync_event_id, media_id + "");//一个syncId中的一个mediaId
						}
					}
				}
			}
			Log.e("11111", "::" + StringCommonUtil.MapToString(eventMap));
			// Replaces the stored map wholesale with this batch's events rather than merging.
			SpUtils.put("events_data", StringCommonUtil.MapToString(eventMap));//key为联动事件id   value为媒体id
		}
		// The play list is rebuilt from the whole sync table, not just the rows inserted in this
		// call.
		ArrayList<SyncAppFileBean> list = dao.queryAllByIndex();
		ArrayList<AppFileBean> list1 = new ArrayList<>();
		for (SyncAppFileBean b : list) {
			if (logger != null) {
				logger.debug("同步数据库 bean" + b.toString());
			}
			AppFileBean bean = new AppFileBean();
			bean.setMedia_id(b.getMedia_id());
			bean.setMedia_type(b.getMedia_type());
			bean.setMedia_url(b.getMedia_url());
			bean.setMedia_index(b.getMedia_index());
			bean.setTitle(b.getTitle());
			bean.setQr_code_url(b.getQr_code_url());
			bean.setRotation(b.getRotation());
			bean.setChannel_id(b.getChannel_id());
			bean.setIs_from_usb(b.is_from_usb());
			bean.setIs_haibao(b.is_haibao());
			list1.add(bean);
		}
		allFileList = list1;
		update_tip.post(new Runnable() {
			@Override
			public void run() {
				newAllFileIndex = -1;
				newFilePlayLogic(true);
			}
		});
	}

	/**
	 * 移除联动关系
	 */
	private void delSyncDeviceEvents(String gjno, String array) throws JSONException {
		String events_map = SpUtils.getString("events_data");
		Log.e("111111", ""+events_map);
		if (!JHStringUtils.isEmpty(events_map)) {
			Map<String, Object> map = StringCommonUtil.StringToMap(events_map);
			final int eventNum = map.size();
			update_tip.post(new Runnable() {
				@Override
				public void run() {
					if (eventNum < 1) {
						showTextToast("删除的联动事件ID不存在");
					} else {
						showTextToast("删除联动事件成功");
					}
				}
			});
			// Nothing is stored for this case, so only the in-memory flag is reset.
			if (eventNum < 1) {// 联动事件不存在直接返回
				is_sync_play = false;
			} else {
				SyncAppFileDao dao = SyncAppFileDao.getInstance(getApplicationContext());
				dao.delete((String) map.get(array));//按该联动事件对应的媒体id删除同步表中的数据
				map.remove(array);//去掉已处理的数据
				// Removing the last event turns linkage off and deletes the stored key, so a later
				// add starts from an empty map.
				if (map.size() < 1) {//若果已经没有数据  直接清除同步标识
					is_sync_play = false;
					SpUtils.remove("events_data");
				} else {
					SpUtils.put("events_data", StringCommonUtil.MapToString(map));//保存剩余的联动事件
				}
				// 重新获取同步数据获取当前播放的数据
				updateAllFileList(AppFileDao.getInstance(getApplicationContext()));
				update_tip.post(new Runnable() {
					@Override
					public void run() {
						newAllFileIndex = -1;
						newFilePlayLogic(true);
					}
				});
			}
		}
	}

	/**
	 * type 1 to 4 picks an effect, and any other value does nothing. Each system is cancelled
	 * before being replaced so repeated calls do not stack emitters. emit runs for 86400000 ms,
	 * which is 24 hours.
	 */
	private void startParticleEffects(int type) {
		switch (type) {
		case 1:
			if (psHb1 != null) {
				psHb1.cancel();
			}
			// Leonids arguments are max particles 50 and a particle lifetime of 12000 ms.
			psHb1 = new ParticleSystem(this, 50, R.mipmap.hb2, 12000);
			psHb1.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
			// Order matters: at density 320 or above both checks pass and the second setting wins.
			if (Utils.screenDensity >= 240) {
				psHb1.setSpeedModuleAndAngleRange(1.0f, 1.0f, 0, 360);
			}
			if (Utils.screenDensity >= 320) {
				psHb1.setSpeedModuleAndAngleRange(0.5f, 0.70f, 0, 360);
			}
			psHb1.setRotationSpeed(15f);
			// An acceleration angle of 90 degrees points down on screen, so particles fall.
			psHb1.setAcceleration(0.00004f, 90);
			// Emitters sit at y = -60, above the top edge, so particles enter from off-screen. The
			// x positions spread across the width; at 1080 px they are 180, 360, 540, 720, 900 and
			// 1070.
			psHb1.emit(Utils.screen_Width / 6, -60, 2, 86400000);

			if (psHb2 != null) {
				psHb2.cancel();
			}
			psHb2 = new ParticleSystem(this, 50, R.mipmap.hb4, 12000);
			psHb2.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
			if (Utils.screenDensity >= 240) {
				psHb2.setSpeedModuleAndAngleRange(1.0f, 1.0f, 0, 360);
			}
			if (Utils.screenDensity >= 320) {
				psHb2.setSpeedModuleAndAngleRange(0.5f, 0.70f, 0, 360);
			}
			psHb2.setRotationSpeed(15f);
			psHb2.setAcceleration(0.00004f, 90);
			psHb2.emit(Utils.screen_Width / 3, -60, 2, 86400000);

			if (psHb3 != null) {
				psHb3.cancel();
			}
			psHb3 = new ParticleSystem(this, 50, R.mipmap.hb1, 12000);
			psHb3.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
			if (Utils.screenDensity >= 240) {
				psHb3.setSpeedModuleAndAngleRange(1.0f, 1.0f, 0, 360);
			}
			if (Utils.screenDensity >= 320) {
				psHb3.setSpeedModuleAndAngleRange(0.5f, 0.70f, 0, 360);
			}
			psHb3.setRotationSpeed(15f);
			psHb3.setAcceleration(0.00004f, 90);
			psHb3.emit(Utils.screen_Width / 2, -60, 2, 86400000);

			if (psHb4 != null) {
				psHb4.cancel();
			}
			psHb4 = new ParticleSystem(this, 50, R.mipmap.hb2, 12000);
			psHb4.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
			if (Utils.screenDensity >= 240) {
				psHb4.setSpeedModuleAndAngleRange(1.0f, 1.0f, 0, 360);
			}
			if (Utils.screenDensity >= 320) {
				psHb4.setSpeedModuleAndAngleRange(0.5f, 0.70f, 0, 360);
			}
			psHb4.setRotationSpeed(15f);
			psHb4.setAcceleration(0.00004f, 90);
			// Integer division happens first: at 1000 px this gives 1000/3*2 = 666.
			psHb4.emit(Utils.screen_Width / 3 * 2, -60, 2, 86400000);

			if (psHb5 != null) {
				psHb5.cancel();
			}
			psHb5 = new ParticleSystem(this, 50, R.mipmap.hb4, 12000);
			psHb5.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
			if (Utils.screenDensity >= 240) {
				psHb5.setSpeedModuleAndAngleRange(1.0f, 1.0f, 0, 360);
			}
			if (Utils.screenDensity >= 320) {
				psHb5.setSpeedModuleAndAngleRange(0.5f, 0.70f, 0, 360);
			}
			psHb5.setRotationSpeed(15f);
			psHb5.setAcceleration(0.00004f, 90);
			psHb5.emit(Utils.screen_Width / 6 * 5, -60, 2, 86400000);

			if (psHb6 != null) {
				psHb6.cancel();
			}
			psHb6 = new ParticleSystem(this, 50, R.mipmap.hb1, 12000);
			psHb6.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
			if (Utils.screenDensity >= 240) {
				psHb6.setSpeedModuleAndAngleRange(1.0f, 1.0f, 0, 360);
			}
			if (Utils.screenDensity >= 320) {
				psHb6.setSpeedModuleAndAngleRange(0.5f, 0.70f, 0, 360);
			}
			psHb6.setRotationSpeed(15f);
			psHb6.setAcceleration(0.00004f, 90);
			psHb6.emit(Utils.screen_Width - 10, -60, 2, 86400000);

			break;
		case 2:
			if (psFh1 != null) {
				psFh1.cancel();
			}
			psFh1 = new ParticleSystem(this, 1000, R.mipmap.fh1, 18000);
			psFh1.setSpeedModuleAndAngleRange(0.0025f, 0.1f, 270, 0);
			psFh1.setRotationSpeed(60f);
			psFh1.setAcceleration(0.000005f, 90);
			if (Utils.screenDensity >= 240) {
				psFh1.setSpeedModuleAndAngleRange(0.02f, 0.4f, 270, 0);
				psFh1.setAcceleration(0.000006f, 90);
			}
			psFh1.emit(0, -50, 16, 86400000);

			if (psFh2 != null) {
				psFh2.cancel();
			}
			psFh2 = new ParticleSystem(this, 1000, R.mipmap.fh2, 18000);
			psFh2.setSpeedModuleAndAngleRange(0.0025f, 0.1f, 180, 270);
			psFh2.setRotationSpeed(60f);
			psFh2.setAcceleration(0.000005f, 90);
			if (Utils.screenDensity >= 240) {
				psFh2.setSpeedModuleAndAngleRange(0.02f, 0.4f, 180, 270);
				psFh2.setAcceleration(0.000006f, 90);
			}
			psFh2.emit(Utils.screen_Width - 20, -50, 16, 86400000);
			break;
		case 3:// 下雪
			if (psXh1 != null) {
				psXh1.cancel();
			}
			// Snow and treasure choose particle count, emit rate and start height by density,
			// rather than overriding speeds after creation.
			if (Utils.screenDensity >= 240) {
				psXh1 = new ParticleSystem(this, 88, R.mipmap.snowflake83, 15000);
				psXh1.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
				psXh1.setRotationSpeed(20f);
				psXh1.setAcceleration(0.000008f, 90);
				psXh1.emit(200, -100, 6, 86400000);
			} else {
				psXh1 = new ParticleSystem(this, 50, R.mipmap.snowflake83, 15000);
				psXh1.setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 110);
				psXh1.setRotationSpeed(18f);
				psXh1.setAcceleration(0.000008f, 82);
				psXh1.emit(200, -50, 3, 86400000);
			}

			if (psXh2 != null) {
				psXh2.cancel();
			}
			if (Utils.screenDensity >= 240) {
				psXh2 = new ParticleSystem(this, 88, R.mipmap.snowflake43, 15000);
				psXh2.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
				psXh2.setRotationSpeed(18f);
				psXh2.setAcceleration(0.000008f, 90);
				psXh2.emit(Utils.screen_Width / 2, -100, 6, 86400000);
			} else {
				psXh2 = new ParticleSystem(this, 50, R.mipmap.snowflake43, 15000);
				psXh2.setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 180);
				psXh2.setRotationSpeed(18f);
				psXh2.setAcceleration(0.000008f, 90);
				psXh2.emit(Utils.screen_Width / 2, -60, 6, 86400000);
			}

			if (psXh3 != null) {
				psXh3.cancel();
			}
			if (Utils.screenDensity >= 240) {
				psXh3 = new ParticleSystem(this, 88, R.mipmap.snowflake83, 15000);
				psXh3.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
				psXh3.setRotationSpeed(20f);
				psXh3.setAcceleration(0.000008f, 90);
				psXh3.emit(Utils.screen_Width - 200, -100, 6, 86400000);
			} else {
				psXh3 = new ParticleSystem(this, 50, R.mipmap.snowflake83, 15000);
				psXh3.setSpeedModuleAndAngleRange(0.05f, 0.3f, 45, 140);
				psXh3.setRotationSpeed(18f);
				psXh3.setAcceleration(0.000008f, 95);
				psXh3.emit(Utils.screen_Width - 260, -50, 3, 86400000);
			}

			break;
		case 4:// 财宝
			if (psBz1 != null) {
				psBz1.cancel();
			}
			if (Utils.screenDensity >= 240) {
				psBz1 = new ParticleSystem(this, 88, R.mipmap.gold_ingot, 15000);
				psBz1.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
				psBz1.setRotationSpeed(2f);
				psBz1.setAcceleration(0.00001f, 90);
				psBz1.emit(200, -100, 6, 86400000);
			} else {
				psBz1 = new ParticleSystem(this, 50, R.mipmap.gold_ingot, 15000);
				psBz1.setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 110);
				psBz1.setRotationSpeed(2f);
				psBz1.setAcceleration(0.00001f, 82);
				psBz1.emit(200, -50, 3, 86400000);
			}

			if (psBz2 != null) {
				psBz2.cancel();
			}
			if (Utils.screenDensity >= 240) {
				psBz2 = new ParticleSystem(this, 88, R.mipmap.gold_ingot, 15000);
				psBz2.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
				psBz2.setRotationSpeed(2f);
				psBz2.setAcceleration(0.00001f, 90);
				psBz2.emit(Utils.screen_Width - 200, -100, 6, 86400000);
			} else {
				psBz2 = new ParticleSystem(this, 50, R.mipmap.gold_ingot, 15000);
				psBz2.setSpeedModuleAndAngleRange(0.05f, 0.3f, 45, 140);
				psBz2.setRotationSpeed(2f);
				psBz2.setAcceleration(0.00001f, 95);
				psBz2.emit(Utils.screen_Width - 260, -50, 3, 86400000);
			}

			if (psBz3 != null) {
				psBz3.cancel();
			}
			if (Utils.screenDensity >= 240) {
				psBz3 = new ParticleSystem(this, 88, R.mipmap.gold_coin1, 15000);
				psBz3.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
				psBz3.setRotationSpeed(2f);
				psBz3.setAcceleration(0.00001f, 90);
				psBz3.emit(Utils.screen_Width / 2, -100, 6, 86400000);
			} else {
				psBz3 = new ParticleSystem(this, 50, R.mipmap.gold_coin1, 15000);
				psBz3.setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 180);
				psBz3.setRotationSpeed(2f);
				psBz3.setAcceleration(0.00001f, 90);
				psBz3.emit(Utils.screen_Width / 2, -60, 6, 86400000);
			}

			break;
		}
	}

    /**
     * Reads rt/effects/<fileName>.txt. Each ";"-separated record needs at least 14 ","-separated
     * fields in the order commented below. A short record or a non-numeric field is caught and
     * only that record is skipped. A missing or empty file does nothing. Only
     * records 0 to 9 get a particle system; any further records are parsed and then ignored by the
     * switch.
     */
    private void startParticleEffects(String fileName) {
        String SpecialEffectContentOld = CommUtils.saveFileRootPath + File.separator + "rt/effects/" + fileName + ".txt";
        String SpecialEffectContent = FileDealUtil.readStringFormFile(SpecialEffectContentOld);
        if (!JHStringUtils.isEmpty(SpecialEffectContent)) {
            String[] all = SpecialEffectContent.split(";");
            for (int i = 0; i < all.length; i++) {
                try {
                String[] details = all[i].split(",");
                String particle_icon = details[0];
                //数量
                final int max_particles = Integer.valueOf(details[1]);
                //飞行时间
                final long time_to_live = Long.valueOf(details[2]);
                //速度
                float speed_min = Float.valueOf(details[3]);
                float speed_max = Float.valueOf(details[4]);
                //角度
                int min_angle = Integer.valueOf(details[5]);
                final int max_angle = Integer.valueOf(details[6]);
                //旋转角度
                final int rotation_speed = Integer.valueOf(details[7]);
                //加速度
                final float acceleration = Float.valueOf(details[8]);
                //加速度方向
                final int acceleration_angle = Integer.valueOf(details[9]);
                //源点
                int sourceX = Integer.valueOf(details[10]);
                int sourceY = Integer.valueOf(details[11]);
                // The source point is a percentage of the screen, e.g. sourceX 25 on a width of
                // 1920 gives 480. The y coordinate is scaled by the height.
                final int emitter_x = Utils.screen_Width * sourceX / 100;
                final int emitter_y = Utils.screen_Height * sourceY / 100;
                //发射节奏
                final int particles_per_second = Integer.valueOf(details[12]);
                final int emiting_time = Integer.valueOf(details[13]);

                //处理路径
                final String iconPath = CommUtils.saveFileRootPath + "/rt/rarticle/" + particle_icon.substring(particle_icon.lastIndexOf("/") + 1);
                final int index = i;
                // Stops whichever custom (Zdy) systems exist at this moment before the new one is
                // scheduled. This runs once per record.
                cancelParticleEffects(5);
                // The system is built and started inside the post to update_tip. The record index
                // picks the field, so a later call replaces the reference held in the same slot.
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (index) {
                            case 0:
                                psZdy1 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy1.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy1.setRotationSpeed(rotation_speed);
                                psZdy1.setAcceleration(acceleration, acceleration_angle);
                                psZdy1.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 1:
                                psZdy2 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy2.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy2.setRotationSpeed(rotation_speed);
                                psZdy2.setAcceleration(acceleration, acceleration_angle);
                                psZdy2.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 2:
                                psZdy3 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy3.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy3.setRotationSpeed(rotation_speed);
                                psZdy3.setAcceleration(acceleration, acceleration_angle);
                                psZdy3.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 3:
                                psZdy4 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy4.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy4.setRotationSpeed(rotation_speed);
                                psZdy4.setAcceleration(acceleration, acceleration_angle);
                                psZdy4.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 4:
                                psZdy5 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy5.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy5.setRotationSpeed(rotation_speed);
                                psZdy5.setAcceleration(acceleration, acceleration_angle);
                                psZdy5.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 5:
                                psZdy6 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy6.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy6.setRotationSpeed(rotation_speed);
                                psZdy6.setAcceleration(acceleration, acceleration_angle);
                                psZdy6.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 6:
                                psZdy7 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy7.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy7.setRotationSpeed(rotation_speed);
                                psZdy7.setAcceleration(acceleration, acceleration_angle);
                                psZdy7.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 7:
                                psZdy8 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy8.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy8.setRotationSpeed(rotation_speed);
                                psZdy8.setAcceleration(acceleration, acceleration_angle);
                                psZdy8.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 8:
                                psZdy9 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy9.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy9.setRotationSpeed(rotation_speed);
                                psZdy9.setAcceleration(acceleration, acceleration_angle);
                                psZdy9.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 9:
                                psZdy10 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy10.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy10.setRotationSpeed(rotation_speed);
                                psZdy10.setAcceleration(acceleration, acceleration_angle);
                                psZdy10.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                        }
                    }
                });
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                }
            }
        }
    }

    /**
     * type 1 to 5 selects the Hb, Fh, Xh, Bz or Zdy group; any other value does nothing. The null
     * checks are needed because a group's systems exist only once they have been started. Systems
     * only stop emitting, and their references are kept.
     */
    private void cancelParticleEffects(int type) {
        switch (type) {
            case 1:
                if (psHb1 != null) {
                    psHb1.stopEmitting();
                }
                if (psHb2 != null) {
                    psHb2.stopEmitting();
                }
                if (psHb3 != null) {
                    psHb3.stopEmitting();
                }
                if (psHb4 != null) {
                    psHb4.stopEmitting();
                }
                if (psHb5 != null) {
                    psHb5.stopEmitting();
                }
                if (psHb6 != null) {
                    psHb6.stopEmitting();
                }
                break;
            case 2:
                if (psFh1 != null) {
                    psFh1.stopEmitting();
                }
                if (psFh2 != null) {
                    psFh2.stopEmitting();
                }
                break;
            case 3:
                if (psXh1 != null) {
                    psXh1.stopEmitting();
                }
                if (psXh2 != null) {
                    psXh2.stopEmitting();
                }
                if (psXh3 != null) {
                    psXh3.stopEmitting();
                }
                break;
            case 4:
                if (psBz1 != null) {
                    psBz1.stopEmitting();
                }
                if (psBz2 != null) {
                    psBz2.stopEmitting();
                }
                if (psBz3 != null) {
                    psBz3.stopEmitting();
                }
                break;
            case 5:
                if (psZdy1 != null) {
                    psZdy1.stopEmitting();
                }
                if (psZdy2 != null) {
                    psZdy2.stopEmitting();
                }
                if (psZdy3 != null) {
                    psZdy3.stopEmitting();
                }
                if (psZdy4 != null) {
                    psZdy4.stopEmitting();
                }
                if (psZdy5 != null) {
                    psZdy5.stopEmitting();
                }
                if (psZdy6 != null) {
                    psZdy6.stopEmitting();
                }
                if (psZdy7 != null) {
                    psZdy7.stopEmitting();
                }
                if (psZdy8 != null) {
                    psZdy8.stopEmitting();
                }
                if (psZdy9 != null) {
                    psZdy9.stopEmitting();
                }
                if (psZdy10 != null) {
                    psZdy10.stopEmitting();
                }
                break;
        }
    }

    private void dealOfficeFile(final String officeId, final String officeTitle, final String officeUrl, final String channelId) {
        String officeIds = sharedPreferences.getString("rtOfficeIds", "");
        String officeFileNames = sharedPreferences.getString("rtOfficeNames", "");
        String officeFileName = parseNameByUrl(officeUrl);
        // An empty stored list is written as the bare id, since splitting "" would give one empty
        // element.
        if (officeIds.length() > 0) {
            // For a duplicate id the receipt is still sent, but nothing is stored or downloaded
            // again.
            if (Arrays.asList(officeIds.split(";")).contains(officeId)) {
                feedbackOrder(officeId, "add_media");
                recordWindowLog("接收到的文档ID重复");
                return;
            }
            // Newest first. Ids and file names are prepended together so the two lists keep the
            // same order.
            officeIds = officeId + ";" + officeIds;
            officeFileNames = officeFileName + ";" + officeFileNames;
        } else {
            officeIds = officeId;
            officeFileNames = officeFileName;
        }
        String officeUrlKey = "RTOffice_" + officeId;
        String officeTitleKey = "RTOfficeTit_" + officeId;
        editor.putString(officeUrlKey, officeUrl).
                putString(officeTitleKey, officeTitle).
                putString("rtOfficeIds", officeIds).
                putString("rtOfficeNames", officeFileNames).
                apply();
        // The receipt goes out before the download, so it confirms the command, not the file. The
        // single-thread executor runs downloads one at a time in arrival order.
        feedbackOrder(officeId, "add_media");
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadOfficeByOss(officeUrl, officeId);
            }
        });
    }

    //更新html播放列表
    private void updateHtmlList(boolean isAdd, String url, String title) {
        // Lists are created on first use. Adding inserts at index 0. Removing drops only the first
        // entry equal to the given value, and url and title are matched separately.
        if (htmlUrlList == null) htmlUrlList = new ArrayList<>();
        if (isAdd) {
            htmlUrlList.add(0, url);
        } else {
            htmlUrlList.remove(url);
        }
        if (htmlTitleList == null) htmlTitleList = new ArrayList<>();
        if (isAdd) {
            htmlTitleList.add(0, title);
        } else htmlTitleList.remove(title);
    }

    /**
     * The receipt is sent before the id is parsed, so a non-numeric htmlId throws
     * NumberFormatException after the receipt is already out.
     */
    private void addHtmlFile(String htmlId, String htmlTitle, String htmlUrl, String channelId) {
        //直接发送回执
        feedbackOrder(htmlId, "add_media");
        //记录播放历史数据
        int id = Integer.parseInt(htmlId);
        currentHtmlId = id;
        // The first play stores {1, now in ms}. A repeat stores {count + 1, seconds since the
        // stored value}, e.g. stored 1,000,000 and now 1,060,000 gives 60. After a repeat, the
        // second slot holds seconds rather than a timestamp.
        if (htmlPlayLogMap.get(id) == null) {
            htmlPlayLogMap.put(id, new long[]{1, System.currentTimeMillis()});
        } else {
            long num = htmlPlayLogMap.get(id)[0];
            long time = htmlPlayLogMap.get(id)[1];
            htmlPlayLogMap.put(id, new long[]{num + 1, (System.currentTimeMillis() - time) / 1000});
        }
        // Only one HTML activity is opened. While the flag is set, further calls only update the
        // play log and currentHtmlId.
        if (!isIntoHtmlActivity) {
            Intent intent;
            // mWebkitType 2 opens X5HtmlActivity; any other value opens HtmlActivity. The result
            // comes back with request code 1000.
            if (mWebkitType == 2) {
                intent = new Intent(this, X5HtmlActivity.class);
            } else {
                intent = new Intent(this, HtmlActivity.class);
            }
            intent.putExtra("all_html_urls", htmlUrl);
            intent.putExtra("htmlId", htmlId);
            startActivityForResult(intent, 1000);
            isChannelAllowHtml = false;
            isIntoHtmlActivity = true;
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    isPausePlayAllContent(true, false);
                }
            });
        }
    }


    //下载图片并显示 type（0：背景图 back_img,其他：二维码 code_img）
    private void downloadPicShow(final String mediaUrl, final String mediaId, final int type) {
        // Only the background URL is persisted; QR image URLs are not.
        if (type == 0) {
            editor.putString("bkImgUrlKey", mediaUrl).apply();
        }
        //处于绑定二维码页面时，返回主页面
        if (isIntoInitQrActivity) {
            // CLEAR_TOP returns to the existing MainActivity and closes the activities above it,
            // including the QR binding screen.
            startActivity(new Intent(mainActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Every download is written to the "1" file name. The callback below decides which of the
        // two names gets displayed.
        DownloadUtil.get(false).download(mediaUrl, CommUtils.saveFileRootPath + File.separator + "rt/bk_img",
                (type == 0 ? "back_img1.jpg" : "code_img1.jpg"), new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        if (mediaId != null)
                            feedbackOrder(mediaId, "add_media");
                        recordWindowLog("下载完成:" + mediaUrl);
                        // The image views are only touched inside this post to update_tip.
                        update_tip.post(new Runnable() {
                            @Override
                            public void run() {
                                String localMediaUrl = CommUtils.saveFileRootPath + File.separator + "/rt/bk_img" + "/";
                                String localMediaUrl1, localMediaUrl2;
                                if (type == 0) {
                                    localMediaUrl1 = localMediaUrl + "back_img1.jpg";
                                    localMediaUrl2 = localMediaUrl + "back_img.jpg";
                                } else {
                                    localMediaUrl1 = localMediaUrl + "code_img1.jpg";
                                    localMediaUrl2 = localMediaUrl + "code_img.jpg";
                                }
                                File bkImgFile = new File(localMediaUrl2);
                                File bkImgFile1 = new File(localMediaUrl1);
                                // Each name comes back every other download, so its old
                                // picture leaves the image loader's memory cache first.
                                com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + localMediaUrl1, imageLoader.getMemoryCache());
                                com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + localMediaUrl2, imageLoader.getMemoryCache());
                                // The displayed name alternates between downloads. If the plain
                                // file exists, it is deleted and the fresh "1" file is shown.
                                // Otherwise the "1" file is renamed to the plain name and that is
                                // shown. If neither exists, the "1" path is shown as is.
                                if (bkImgFile.exists()) {
                                    bkImgFile.delete();
                                    if (type == 0) {
                                        imageLoader.displayImage("file://" + localMediaUrl1, iv_background);
                                    } else {
                                        qrCodeView.setVisibility(View.VISIBLE);
                                        qrCodeView.setImageURI(Uri.fromFile(bkImgFile1));
                                    }
                                } else if (bkImgFile1.exists()) {
                                    bkImgFile1.renameTo(bkImgFile);
                                    if (type == 0) {
                                        imageLoader.displayImage("file://" + localMediaUrl2, iv_background);
                                    } else {
                                        qrCodeView.setVisibility(View.VISIBLE);
                                        qrCodeView.setImageURI(Uri.fromFile(bkImgFile));
                                    }
                                } else {
                                    if (type == 0) {
                                        imageLoader.displayImage("file://" + localMediaUrl1, iv_background);
                                    } else {
                                        qrCodeView.setVisibility(View.VISIBLE);
                                        qrCodeView.setImageURI(Uri.fromFile(bkImgFile1));
                                    }
                                }
                                // A null mediaId sends no receipt. In that case, area template 232
                                // also prompts a reboot once the image is set.
                                if (mediaId == null) {
                                    if (area_show_model_id == 232) {
                                        update_tip.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                promptReboot("展示区模板规则改变");
                                            }
                                        });
                                    }

                                }
                            }
                        });

                    }

                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        // A failure is only logged. No receipt is sent and the displayed image
                        // stays as it was.
                        recordWindowLog("下载失败:" + mediaUrl + "||" + e.getMessage());

                    }
                });


    }

    //回执后台
    private void feedbackOrder(String id, String cmd) {
        // Every receipt has type "over" and carries the device serial, the command id and the
        // command name.
        UploadListModel uploadListModel = new UploadListModel();
        uploadListModel.setDevicesn(CommUtils.PlayerDeviceSn);
        uploadListModel.setType("over");
        uploadListModel.setId(id);
        uploadListModel.setCmd(cmd);
        String jsonStr = gson.toJson(uploadListModel);
        // The path depends on isNettyConnectByService. A RemoteException is only printed, so that
        // receipt is dropped and not retried.
        if (!isNettyConnectByService) {
            CommUtils.sendNettyData(channel, jsonStr, true);
        } else {
            try {
                iMyAidlInterface.activitySendToServer(-1, jsonStr);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    //从以；分隔的id串中删除指定id
    private String deleteIdFromIds(String allIds, String delId) {
        // Removes every occurrence, e.g. "3;5;7" minus "5" gives "3;7". Removing the only id gives
        // "".
        String[] strIds = allIds.split(";");
        String resultIds = "";
        for (String id : strIds) {
            if (!id.equals(delId)) {
                if (resultIds.length() == 0) {
                    resultIds = id;
                } else
                    resultIds = resultIds + ";" + id;
            }
        }
        return resultIds;
    }

    private void add_channel(JSONObject jsonInfo) throws JSONException, ParseException {
        String channelId = jsonInfo.getString("id");
        String channelNamesStr = jsonInfo.getString("name");
        String channelTypesStr = jsonInfo.getString("channel_type");
        recordWindowLog("New channel,channelName =" + channelNamesStr + ", channelId =" + channelId + ", channelType =" + channelTypesStr);

        // This is a substring check, so any type string containing "auto" anywhere gets no
        // id-to-name entry.
        if (!channelTypesStr.contains("auto")) {
            //配置 ChannelId 与ChannelName数据结构键值对
            CommUtils.channelIdToName.put(channelId, channelNamesStr);
        }
        //获取本地存储的频道类型数组
        String[] localChannelTypes = CommUtils.channelAllExtraAdd.split(";");
        //解析多个类型，以,分割
        String[] channelTypes = channelTypesStr.split(",");
        //使用set集合纳入数据
        HashSet<String> channelTypesSet = new HashSet<>();
        // Stored types (split on ";") and incoming types (split on ",") are merged through a set.
        // Duplicates and empty strings drop out, and the order is not kept. For example, stored
        // "a;b" plus incoming "b,c" gives a, b and c joined by ";" in any order.
        Collections.addAll(channelTypesSet, localChannelTypes);
        Collections.addAll(channelTypesSet, channelTypes);
        String newChannelTypesStr = "";
        for (String str : channelTypesSet) {
            if (str.length() != 0) {
                if (newChannelTypesStr.length() == 0) {
                    newChannelTypesStr = str;
                } else {
                    newChannelTypesStr = newChannelTypesStr + ";" + str;
                }
            }
        }
        CommUtils.channelAllExtraAdd = newChannelTypesStr;
        recordWindowLog("channelAllExtraAdd=" + CommUtils.channelAllExtraAdd + "\n\r" + "channelIdToName=" + CommUtils.channelIdToName.toString());
        // Each incoming type gets its own key; the raw incoming type string, commas included, e.g.
        // "channelInfoId_a,b", is also kept as a key. A later channel with the same type overwrites
        // the stored id.
        String channelInfoId = "channelInfoId_" + channelTypesStr;
        for (String type : channelTypes) {
            editor.putString("channelInfoId_" + type, channelId);
        }
        editor.putString(channelInfoId, channelId)
                .putString("channelAllExtraAdd_key", newChannelTypesStr)
                .putString("channelIdToNameMap", gson.toJson(CommUtils.channelIdToName)).apply();
    }

	/**
	 * 删除频道
	 */
	private void del_channel(String channelId) {
		if(CommUtils.channelIdToName != null){
			CommUtils.channelIdToName.remove(channelId);
		}

		// The whole index map is cleared, not just this channel's entry.
		if(null != channelIndexToId){
			channelIndexToId.clear();
		}
		// This and the removals below are written by the single editor.apply() at the end.
		editor.putString("channelIdToNameMap", gson.toJson(CommUtils.channelIdToName));

		recordWindowLog("频道删除 channelId="+channelId);

		String allImgIds = sharedPreferences.getString("addrtInfoImageId_yj","");
		if(allImgIds.length()>0){
			String[] imageIds = allImgIds.split(";");

			for (String imageId : imageIds) {
				if(imageId.length()>0){
					if(null != channelId) {
						String imgCiKey = "RTImgCi_" + imageId;
						String imgChannelId = sharedPreferences.getString(imgCiKey, "");
						if (channelId.equals(imgChannelId)) {
							deleteSingleImage(imageId);
						}
					}
				}
			}
		}else{

			recordWindowLog("该频道下无图片");
		}

		String videoIdsStr = sharedPreferences.getString("addrtInfoVideoId_yj","");

		if(videoIdsStr.length() <1){
			recordWindowLog("该频道下无视频");
		}else{
			String[] videoIds = videoIdsStr.split(";");
			for (String videoId : videoIds) {
				String videoCiKey = "RTVidCi_"+videoId;
				String videoIdKey = "RTVid_"+videoId;
				String videoUrl = sharedPreferences.getString(videoIdKey,"");
				String videoChannelId = sharedPreferences.getString(videoCiKey,"");

				if(channelId.equals(videoChannelId) ) {
					if(videoUrl.length()<1){
						feedbackOrder(videoId,"del_media");
						recordWindowLog("视频id对应文件地址不存在");
						// Only this video is skipped; later videos and the channel name
						// entries are still processed.
						continue;
					}
					String tmpFileName = parseNameByUrl(videoUrl);

					recordWindowLog("删除视频 videoId="+videoId + "  url="+videoUrl);
					deleteSingleVideo(videoId,tmpFileName,true);
				}
			}
		}

		//删除频道名称
		String[] ab = CommUtils.channelAllExtraAdd.split(";");
		String newChannelTypes = "";
		for (String channelInfoType : ab) {
			if(channelInfoType.length() >= 1){
				String channelInfoId = "channelInfoId_"+channelInfoType;
				String channelInfoName = "channelInfoName_"+channelInfoType;
				String readChannelInfoId = sharedPreferences.getString(channelInfoId,"");
				if(readChannelInfoId.equals(channelId)){
					editor.remove(channelInfoName);
					editor.remove(channelInfoId);
				}else{

					if(newChannelTypes.length() == 0){
						newChannelTypes = channelInfoType;
					}else{
						newChannelTypes = newChannelTypes + ";" + channelInfoType;
					}
				}
			}
		}
		CommUtils.channelAllExtraAdd = newChannelTypes;
		editor.putString("channelAllExtraAdd_key",CommUtils.channelAllExtraAdd);
		editor.apply();

		recordWindowLog("删除频道 channelAllExtraAdd = " + CommUtils.channelAllExtraAdd);
	}

	/**
	 * 编辑频道
	 */
	private void upd_channel(JSONObject old, String text) throws JSONException, ParseException {
		// Only logs the parsed fields; nothing is stored or changed.
		JSONObject jsonObject  = old;
		String chanelName     	= jsonObject.getString("name");
		String chanelType     	= jsonObject.getString("channel_type"); //频道类型
		String chanelId       	= jsonObject.getString("id");  //频道Id

		recordWindowLog(getLineNumber()+":Parse data from passed object chanelName=="+chanelName+"\n\r" +
				":Parse data from passed object chanelType=="+chanelType+"\n\r" +
				":Parse data from passed object chanelId=="+chanelId);

	}

	/**
	 * 新增频道媒体
	 */
	private void add_channel_media(JSONObject old,String text) throws JSONException, ParseException {
		JSONObject jsonObject  	=	old;
		String mediaId         	= 	jsonObject.getString("id");
		String mediaUrl     	= 	jsonObject.getString("url");
		// The value is unused, but getString still throws if "channel_id" is missing, so the key
		// is required.
		jsonObject.getString("channel_id");

		String play_length 		=  	jsonObject.getString("play_length");
		String media_type      	=   jsonObject.getString("media_type");

		recordWindowLog("add_channel_media text = " + text);

		// auto02 and auto03 are accepted without any action; only unknown types raise the toast.
		if("auto02".equals(media_type) || "auto03".equals(media_type)) {
			// auto02 / auto03 不在此处理
		} else if("auto04".equals(media_type)) {

			String channelAllowFileTypes = sharedPreferences.getString("channelAllowFileTypes","");
			// The stored file-type list overrides isChannelAllowHtml only when it is non-empty;
			// otherwise the previous value stays.
			if(channelAllowFileTypes.length() > 0) {
				if(channelAllowFileTypes.contains("url")) {
					isChannelAllowHtml = true;
				} else {
					isChannelAllowHtml = false;
				}
			}

			// A play_length mentioning "文字" always disables HTML, whatever the file-type list
			// says.
			if (!JHStringUtils.isEmpty(play_length) && play_length.contains("文字")) isChannelAllowHtml=false;
			defaultMuBanLogic(mediaId, mediaUrl);
		} else {
			update_tip.post(new Runnable() {
				@Override
				public void run() {
					showTextToast("未定义协议类型");
				}
			});
		}
	}

	private void defaultMuBanLogic(final String mediaId, final String mediaUrl) {

		isExistTextArea = false;
		isExistPicArea = true;

		// Only media id "235" leaves the word permission as it was; every other id turns it off
		// and persists that.
		if(!mediaId.equals("235")){
			SpUtils.put("isChannelAllowWord",false);
			isChannelAllowWord = false;
		}

		final String modelUrl1 = "web_id/webbp1usrt97jipeci/showType";
		final String modelUrl2 = "web_id/webn7am79zcutr0/showType";
		final String modelUrl3 = "web_id/webjovb5ogyr/showType";
		final String modelUrl4 = "web_id/webl42tjsbt7ib2fwt/showType";
		final String modelUrl5 = "web_id/webzgx/showType";

		int modelType = 0;

		// The first matching path wins; any URL matching none of the five is treated as a custom
		// template (type 6) and parsed from its HTML.
		if (mediaUrl.contains(modelUrl1)) {
			modelType = 1;
		} else if (mediaUrl.contains(modelUrl2)) {
			modelType = 2;
		} else if (mediaUrl.contains(modelUrl3)) {
			modelType = 3;
		} else if (mediaUrl.contains(modelUrl4)) {
			modelType = 4;
		} else if (mediaUrl.contains(modelUrl5)) {
			modelType = 5;
		} else {
			modelType = 6;
		}
		// Stored layout is cleared before choosing a template so a custom template's parsed values
		// never leak into a built-in one; parseHtmlSource writes them again later on its network
		// callback.
		SpUtils.remove("viewpagerT");
		SpUtils.remove("viewpagerL");
		SpUtils.remove("viewpagerW");
		SpUtils.remove("viewpagerH");

		SpUtils.remove("qrCodeLocationRule");
		SpUtils.remove("qrCodeViewW");
		SpUtils.remove("qrCodeViewH");
		SpUtils.remove("marqueenMarginTop");

		isFullScreen = false;

		switch (modelType) {

			case 1:
				SpUtils.put("area_show_model_id", 231);
				area_show_model_id = 231;

				update_tip.post(new Runnable() {
					@Override
					public void run() {
						setViewSizeAndXY(2);
					}
				});
				break;

			case 2:
				SpUtils.put("area_show_model_id", 232);
				area_show_model_id = 232;

				isFullScreen = true;
				break;

			case 3:
				SpUtils.put("area_show_model_id", 233);
				area_show_model_id = 233;

				update_tip.post(new Runnable() {
					@Override
					public void run() {
						setViewSizeAndXY(1);
					}
				});
				break;

			case 4:
				SpUtils.put("area_show_model_id", 234);
				area_show_model_id = 234;

				update_tip.post(new Runnable() {
					@Override
					public void run() {
						setViewSizeAndXY(3);
					}
				});
				break;
			default:
				SpUtils.put("area_show_model_id", 240);
				area_show_model_id = 240;

				parseHtmlSource(mediaUrl, true);
				break;
		}
		// Built-in templates get a plain black background; custom ones keep the background that
		// parseHtmlSource downloads.
		if (modelType != 6) {
			update_tip.post(new Runnable() {
				@Override
				public void run() {
					iv_background.setImageDrawable(null);
					iv_background.setBackgroundColor(Color.BLACK);
					showTextToast("基础模板类型");
				}
			});

		} else {

			update_tip.post(new Runnable() {
				@Override
				public void run() {
					showTextToast("自定义模板类型");
				}
			});
		}
	}

	private void parseHtmlSource(String mediaUrl, final boolean isNeedAreaInfo) {

		isExistTextArea = false;
		isExistPicArea = true;

		// Forces the last path segment to "2", so ".../showType/5" is requested as
		// ".../showType/2"; a URL already ending in "/2" is used unchanged.
		String s = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
		if (!"2".equals(s)) {
			mediaUrl = mediaUrl.substring(0, mediaUrl.lastIndexOf("/")) + "/" + "2";
		}

		final String finalMediaUrl = mediaUrl;
		update_tip.post(new Runnable() {
			@Override
			public void run() {
				showProgressDialog("正在解析模板...");
			}
		});

		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(finalMediaUrl).get().build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {

				update_tip.post(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						tipToastUtil.showTipsError("解析失败");
					}
				});

				recordWindowLog("ERROR: 模板地址请求失败" + e.getMessage());
			}

			@Override
			public void onResponse(okhttp3.Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					update_tip.post(new Runnable() {
						@Override
						public void run() {
							cancelProgressDialog();
							tipToastUtil.showTipsError("解析失败");
						}
					});
					recordWindowLog("ERROR: 模板地址请求失败" + response.code());
					response.close();
					return;
				}

				// The success tip is posted before the body is parsed, so it appears even if the
				// page has no usable areas.
				update_tip.post(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						tipToastUtil.showTipsSuccess("解析成功");
					}
				});

				Document document = Jsoup.parse(response.body().string());
				Elements elementsImg = document.getElementsByTag("img");
				String bgPath=null;
				for (Element element : elementsImg) {
					// If several images carry this class, the last one wins.
					if (element.attr("class").equals("img bgEdit")) {
						bgPath = element.attr("data-original");
					}
				}

				if (bgPath != null) {

					isAlongSetBg = false;
					SpUtils.put("isAlongSetBg", false);

					downloadPicShow("http://203.0.113.10" + bgPath, null,0);

				}

				// Without area info only the background is applied and the picture area is assumed
				// present.
				if(!isNeedAreaInfo) {
					isExistPicArea = true;
					return;
				}

				Elements elements = document.getElementsByTag("div");

				isExistPicArea = false;

				boolean isExistQrArea=false;

				for (Element element : elements) {
					if (element.attr("class").equals("imgEdit commEdit sync")) {

						isExistPicArea = true;

						float[] f = getElementInfo(element,1);
						Log.e("主图片区", "" + Arrays.toString(f));
						float marginTop = f[0];
						float marginLeft = f[1];
						float width = f[2];
						float height = f[3];

						// Template positions are percentages of the screen, so 25% top on an
						// app_height of 1080 gives 270 px; the cast truncates any fraction.
						int viewpagerT = (int) (marginTop * Utils.app_height / 100);
						int viewpagerL = (int) (marginLeft * Utils.app_width / 100);
						int viewpagerW = (int) (width * Utils.app_width / 100);
						int viewpagerH = (int) (height * Utils.app_height / 100);

						SpUtils.put("viewpagerT",viewpagerT);
						SpUtils.put("viewpagerL",viewpagerL);
						SpUtils.put("viewpagerW",viewpagerW);
						SpUtils.put("viewpagerH",viewpagerH);
					}


					if (element.attr("class").equals("imgEdit commEdit imgLink sync")) {

						isExistQrArea = true;
						float[] f = getElementInfo(element, 1);
						Log.e("小图片区", "" + Arrays.toString(f));
						//1上左 2下左 3上右 4下右

						float marginTop = f[0];
						float marginLeft = f[1];

						// The 50% line splits the screen into quadrants: top 60, left 10 gives
						// rule 2 (lower left), and top 10, left 70 gives rule 3 (upper right).
						if(marginTop < 50 && marginLeft < 50) {
							qrCodeLocationRule = 1;
						} else if(marginTop>=50 && marginLeft<50) {
							qrCodeLocationRule = 2;
						} else if(marginTop<50 && marginLeft>=50) {
							qrCodeLocationRule = 3;
						} else if(marginTop>=50 && marginLeft>=50) {
							qrCodeLocationRule = 4;
						}

						SpUtils.put("qrCodeLocationRule", qrCodeLocationRule);

						float width = f[2];
						float height = f[3];

						int qrCodeViewW = (int) (width * Utils.app_width / 100);
						int qrCodeViewH = (int) (height * Utils.app_height / 100);

						SpUtils.put("qrCodeViewW", qrCodeViewW);
						SpUtils.put("qrCodeViewH", qrCodeViewH);
					}

					if (element.attr("class").equals("editText")) {
						String style = element.attr("style").replaceAll(" ","");
						recordWindowLog("文字颜色:" + style);
						String[] infos = style.split(";");
						List<Integer> textBodyColor = new ArrayList<>();
						for (String info : infos) {

							if(info.contains("color") && info.contains("(")) {
								// Expects a value like "rgb(10,20,30)"; three numbers go to
								// Color.rgb, four go to Color.argb with the first number as alpha,
								// and any other count leaves black.
								String rgb = info.substring(info.indexOf("(") + 1,info.indexOf(")"));
								String[] rgbs = rgb.split(",");
								Log.e("RGB=", "" + rgbs);
								for (int i = 0; i < rgbs.length; i++) {
									textBodyColor.add(Integer.valueOf(rgbs[i]));
								}
							}
						}

						int color_16 = Color.BLACK;
						if(textBodyColor.size()==3) {
							color_16 = Color.rgb(textBodyColor.get(0), textBodyColor.get(1), textBodyColor.get(2));
						} else if(textBodyColor.size()==4) {
							color_16 = Color.argb(textBodyColor.get(0), textBodyColor.get(1), textBodyColor.get(2), textBodyColor.get(3));
						}

						SpUtils.put("textBodyColor", color_16);
					}

					if (element.attr("class").contains("editor commEdit")) {
						isExistTextArea = true;

						float[] f = getElementInfo(element, 1);
						Log.e("弹幕区", "" + Arrays.toString(f));

						int marginTop = (int) (f[0] * Utils.app_height / 100);
						int marginLeft = (int) (f[1] * Utils.app_width / 100);
						int width = (int) (f[2] * Utils.app_width / 100);
						int height = (int) (f[3] * Utils.app_height / 100);

						SpUtils.put("marqueenMarginTop", marginTop);

						SpUtils.put("textAreaTop", marginTop);
						SpUtils.put("textAreaLeft", marginLeft);
						SpUtils.put("textAreaWidth", width);
						SpUtils.put("textAreaHeight", height);

						float[] fontSize = getElementInfo(element, 2);
						SpUtils.put("textAreaSize",fontSize[0]);
					}
				}

				// Without a main picture area the pager gets zero size and a top of -10 so no
				// stale layout from an earlier template survives.
				if(!isExistPicArea) {
					SpUtils.put("viewpagerT", -10);
					SpUtils.put("viewpagerL", 0);
					SpUtils.put("viewpagerW", 0);
					SpUtils.put("viewpagerH", 0);
				}

				if(!isExistQrArea) {
					SpUtils.put("qrCodeLocationRule", 4);
					SpUtils.put("qrCodeViewW", 0);
					SpUtils.put("qrCodeViewH", 0);
				}

				if(!isExistTextArea) {
					// 隐藏弹幕区
					SpUtils.put("marqueenMarginTop",Utils.app_height + 100);
				}

				update_tip.post(new Runnable(){
					@Override
					public void run() {
						if(isExistPicArea){
							int marginTop = SpUtils.getInt("viewpagerT",0);
							int marginLeft = SpUtils.getInt("viewpagerL",0);
							int width = SpUtils.getInt("viewpagerW",0);
							int height = SpUtils.getInt("viewpagerH",0);

							setViewSizeAndXY(1, marginLeft, marginTop, width, height);
						}

						int w = SpUtils.getInt("qrCodeViewW", 200);
						int h = SpUtils.getInt("qrCodeViewH", 200);
						setViewSizeAndXY(2, -2, -2, w, h);

						//留言框
						if(isExistTextArea) {
							rl_leave_word.setVisibility(View.VISIBLE);
							int t1 = SpUtils.getInt("textAreaTop",0);
							int l1 = SpUtils.getInt("textAreaLeft",0);
							int w1 = SpUtils.getInt("textAreaWidth", 100);
							int h1 = SpUtils.getInt("textAreaHeight", 100);
							setViewSizeAndXY(4, l1, t1, w1, h1);
						} else {
							// A top of -1000 marks the text area as absent for later readers of
							// this key.
							SpUtils.put("textAreaTop",-1000);
							rl_leave_word.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}

	/**
	 * Type 1 returns [top, left, width, height] as percentages, leaving 0 for any property not
	 * found; type 2 returns only the font size in f[0], defaulting to 20.
	 */
	private float[] getElementInfo(Element element,int mType) {
		String  style = element.attr("style").replaceAll(" ", "");
		String[] infos = style.split(";");
		float[] f = new float[4];

		if(mType ==1){
			for (String info : infos) {
				if (info.contains("top:") && info.contains("%")) {
					String top = info.substring(info.indexOf(":") + 1, info.indexOf("%"));
					float marginTop = Float.parseFloat(top);
					f[0] = marginTop;
				}

				if (info.contains("left:") && info.contains("%")) {
					String left = info.substring(info.indexOf(":") + 1, info.indexOf("%"));
					float marginLeft = Float.parseFloat(left);
					f[1] = marginLeft;
				}

				if (info.contains("width:") && info.contains("%")) {
					String width_temp = info.substring(info.indexOf(":") + 1, info.indexOf("%"));
					float width = Float.parseFloat(width_temp);
					f[2] = width;
				}

				// Height is read only when given in percent; other height values leave f[3] at 0.
				if (info.contains("height:") && info.contains("%")) {
					String height_temp = info.substring(info.indexOf(":") + 1, info.indexOf("%"));
					float height = Float.parseFloat(height_temp);
					f[3] = height;
				}
			}
		}else if(mType == 2){

			f[0] = 20;
			for (String info : infos) {
				if(info.contains("font-size") && info.contains("p")) {
					// Reads up to the first "p", so "font-size:16px" gives 16.
					String fontSize = info.substring(info.indexOf(":") + 1,info.indexOf("p"));
					f[0] = Float.parseFloat(fontSize);
				}
			}
		}

		return f;
	}

    /**
     * Returns "0" when no default media id is stored, so callers always get a non-empty id.
     */
    private String getDefaultMediaId() {
        String ret = sharedPreferences.getString("default_url_id", "");
        if (ret.isEmpty()) {
            ret = "0";
        }
        return ret;
    }

    /**
     * Removes the stored URL and play length of every media id listed under each channel type in
     * CommUtils.channelAllExtraAdd.
     */
    private void clearOnlineVideo() {
        String[] ab = CommUtils.channelAllExtraAdd.split(";");
        for (String channelInfoType : ab) {
            if (channelInfoType.length() < 1) {
                continue;
            }
            String channelInfoId = "channelInfoMedia_" + channelInfoType;
            // This empty value is only queued in the editor. The read below still returns the
            // stored list, because pending edits are not visible until apply() at the end, so the
            // ids can still be walked.
            this.editor.putString(channelInfoId, "");
            String readChannelInfoId = sharedPreferences.getString(channelInfoId, "");
            if (readChannelInfoId.length() < 1) {
                continue;
            }

            String[] channelIds = readChannelInfoId.split(";");
            for (String channelMediaId : channelIds) {
                if (channelMediaId.length() <= 0) {
                    continue;
                }
                String channelMediaUrl = "channelMediaUrl_" + channelMediaId;
                String channelMediaPlayLength = "channelMediaPlaylength_" + channelMediaId;
                this.editor.remove(channelMediaUrl).remove(channelMediaPlayLength);
            }
        }

        // One apply() writes the emptied lists and all the key removals together.
        this.editor.apply();
    }

    /**
     * Wipes downloaded files, both preference stores and the file table, then writes back the
     * player's identity and limits from the CommUtils statics.
     */
    private void rtMediaClearDelete(boolean isChangeActivity) {
        File htmlFiles = new File(CommUtils.saveUrlPath);
        if (htmlFiles.exists()) {
            FileDealUtil.deleteFolder(htmlFiles);
        }
        File fileHtml = new File(CommUtils.saveHtmlPath);
        if (fileHtml.exists()) {
            FileDealUtil.deleteFolder(fileHtml);
        }
        File fileRt = new File(CommUtils.saveFileRootPath + File.separator + "rt");
        if (fileRt.exists()) {
            FileDealUtil.deleteFolder(fileRt);
        }
        File qrCodeJpg = new File(CommUtils.saveRootPath + File.separator + "QRCodeString.jpg");
        if (qrCodeJpg.exists()) {
            qrCodeJpg.delete();
        }

        SpUtils.clear();
        // Must come before the write-back below, or the restored settings would be wiped too.
        this.editor.clear().apply();

        int deletedCount = AppFileDao.getInstance(this.getApplicationContext()).deleteAll();
        if (logger != null) {
            logger.info("远程指令清空 数量=" + deletedCount);
        }

        this.allFileList.clear();
        this.htmlUrlList = new ArrayList<String>();
        this.htmlTitleList = new ArrayList<String>();

        // Runs later on update_tip's thread, so the effects may still show after this method
        // returns.
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                SpUtils.remove("tx_hby");
                cancelParticleEffects(1);
                SpUtils.remove("tx_fh");
                cancelParticleEffects(2);
                SpUtils.remove("tx_ly");
                cancelParticleEffects(3);
                SpUtils.remove("tx_bz");
                cancelParticleEffects(4);
                SpUtils.remove("effects_t");
                SpUtils.remove("tx_zdy");
                cancelParticleEffects(5);
            }
        });

        clearOnlineVideo();

        CommUtils.addrtInfoImageId = "";
        CommUtils.addrtInfoVideoId = "";
        CommUtils.addrtInfoTextId = "";
        CommUtils.addrtInfoAudioId = "";

        // Re-persists the current in-memory settings so that name, QR URL, channel list and
        // display limits survive the clear above.
        this.editor.putString("playerName_yj", CommUtils.PlayerName)
                .putString("qrcodeUrl_yj", CommUtils.QRCodeString)
                .putString("channelAllExtraAdd_key", CommUtils.channelAllExtraAdd)
                .putInt("playerGJNO_yj", gjno)
                .putInt("videoSettingnums_yj", CommUtils.videoSettingnums)
                .putInt("voiceSettingnums_yj", CommUtils.voiceSettingnums)
                .putInt("imageSettingnums_yj", CommUtils.imageSettingnums)
                .putInt("textSettingnums_yj", CommUtils.textSettingnums)
                .putInt("htmlNumMax", CommUtils.htmlMaxNums)
                .putInt("officeNumMax", CommUtils.officeMaxNums)
                .putInt("htmlShowTime", CommUtils.htmlSettingInterval)
                .putInt("officeShowTime", CommUtils.officeSettingInterval)
                .putInt("imageSettinginterval_yj", CommUtils.imageSettinginterval)
                .putInt("textSettinginterval_yj", CommUtils.textSettinginterval)
                .apply();

        // Set after SpUtils.clear() so it is not erased. qrCodeUpdate reads it to decide
        // isHasOwner.
        SpUtils.put("isHasScanQrCode", true);

        updateInitRtData();

        defaultMuBanLogic("231", defaultMuBanUrl);

        if (isChangeActivity) {
            update_tip.sendEmptyMessage(HANDLER_ALL_TYPE_DATA_NULL);
        }
    }

    /**
     * A missing "id" or "channel_id" throws out of this method. A missing "media_type" is only
     * caught and logged, and the channel removal below still runs.
     */
    private void del_channel_media(JSONObject jsonObject) throws JSONException, ParseException {
        String mediaId = jsonObject.getString("id");
        String chanelId = jsonObject.getString("channel_id");
        try {
            String media_type = jsonObject.getString("media_type");
            // The URL reset and channel switch run later on update_tip's thread, and may run after
            // the preference edits below.
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    if ("auto02".equals(media_type)) {
                        MainActivity.this.H5ChannelUrl = "";
                        MainActivity.this.editor.putString("H5ChannelUrl", "").apply();
                        MainActivity.this.mCurrentPlayChannel = 5;
                    } else if ("auto03".equals(media_type)) {
                        MainActivity.this.StreamChannelUrl = "";
                        MainActivity.this.editor.putString("StreamChannelUrl", "").apply();
                        MainActivity.this.mCurrentPlayChannel = 6;
                    } else if ("auto04".equals(media_type)) {
                        MainActivity.this.AnimationChannelUrl = "";
                        MainActivity.this.editor.putString("AnimationChannelUrl", "").apply();
                        MainActivity.this.mCurrentPlayChannel = 5;
                    }

                    showChannelNum();
                    changeChannelLogic(false);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        recordWindowLog(getLineNumber() + ":Parse data from passed object mediaId==" + mediaId + "\n\r" + ":Parse data from passed object chanelId==" + chanelId);

        String[] channelTypes = CommUtils.channelAllExtraAdd.split(";");
        boolean existThisChannel = false;
        String chanelIdType = "";
        for (String channelInfoType : channelTypes) {
            if (channelInfoType.length() > 0) {
                String channelInfoId = "channelInfoId_" + channelInfoType;
                String readChannelInfoId = sharedPreferences.getString(channelInfoId, "");

                // Finds the channel type whose stored channel id equals the one in the command.
                // Only the first match is used.
                if (readChannelInfoId.equals(chanelId)) {
                    existThisChannel = true;
                    chanelIdType = channelInfoType;
                    break;
                }
            }
        }

        if (existThisChannel) {
            String channelMediaUrl = "channelMediaUrl_" + mediaId;
            String channelMediaPlayLength = "channelMediaPlaylength_" + mediaId;

            // Rebuilds the ';' list without mediaId. For example "3;7;9" with mediaId "7" becomes
            // "3;9".
            String[] mediaIds = CommUtils.nowchannelMediaIds.split(";");
            String newchmedia = "";
            existThisChannel = false;

            for (String channelMediaId : mediaIds) {
                if (channelMediaId.equals(mediaId)) {
                    existThisChannel = true;
                    break;
                }
            }
            if (existThisChannel) {
                for (String channelMediaId : mediaIds) {
                    if (!channelMediaId.equals(mediaId)) {
                        if (newchmedia.length() == 0) {
                            newchmedia = channelMediaId;
                        } else {
                            newchmedia += (";" + channelMediaId);
                        }
                    }
                }

                String channelInfoMedias = "channelInfoMedia_" + chanelIdType;

                CommUtils.nowchannelMediaIds = newchmedia;

                this.editor.remove(channelMediaUrl).remove(channelMediaPlayLength).putString(channelInfoMedias, newchmedia).apply();
                recordWindowLog(getLineNumber() + ":newchmedia==" + newchmedia);

                // && binds tighter than ||, so this is (channel 0 with cycle play on) or channel
                // 5.
                if (mCurrentPlayChannel == 0 && CommUtils.nowchannelMediaCyclePlayTag || mCurrentPlayChannel == 5) {
                    messageSend(HANDLER_ADD_MEDIA, 2, null);
                }
            }
        }
        // Sent even when the channel or media id was not found.
        feedbackOrder(mediaId, "del_channelmedia");
    }

    /**
     * Whole-id test on the stored ";"-separated id string.
     */
    private boolean ifImageIdExistForSp(String mediaId) {
        String allImgIds = this.sharedPreferences.getString("addrtInfoImageId_yj", "");
        return allImgIds.length() > 0 && (";" + allImgIds + ";").contains(";" + mediaId + ";");
    }

    /**
     * Only ever sets flags to true, so the caller must reset them first. "text", "voice" and "url"
     * are accepted with no flag. Unknown types are only logged.
     */
    private void contentTypeString2int(String contentType) {
        switch (contentType) {
            case "image"://image
                isChannelAllowImg = true;
                break;
            case "text":
            case "voice":
            case "url":
                break;
            case "video"://video
                isChannelAllowVid = true;
                break;
            case "movetext"://movetext
                isChannelAllowTex = true;
                break;
            case "haibao"://haibao
                isChannelAllowHai = true;
                break;
            case "bkvoice":
                this.isChannelPlayAudio = true;
                plVideoView.isPlayingAudio = true;
                update_tip.sendEmptyMessage(HANDLER_VOICES_START);
                break;
            case "office":
                this.isChannelAllowOffice = true;
                break;
            default:
                recordWindowLog("未定义播放类型 : " + contentType);
        }
    }

    /**
     * "media_type" is a comma-separated list, for example "image,video". Each entry enables one
     * content flag for the current channel.
     */
    private void rtSetPlayContent(JSONObject jsonObject, String channelId) throws Exception {
        String mediaTypesStr = jsonObject.getString("media_type");

        String[] mediaTypes = mediaTypesStr.split(",");

        {
            // Clears every flag so that only the types in this command stay enabled.
            this.isChannelAllowImg = false;
            this.isChannelAllowVid = false;
            this.isChannelAllowTex = false;
            this.isChannelAllowHai = false;
            this.isChannelPlayAudio = false;
            this.isChannelAllowHtml = false;
            this.isChannelAllowOffice = false;
            plVideoView.isPlayingAudio = false;
        }

        recordWindowLog("CommUtils.nowchannelInfoType==" + CommUtils.nowchannelInfoType);

        boolean ifExistTuiJian = false;

        for (String mediaType : mediaTypes) {
            // Cycle play turns on only when the current channel type is non-empty and appears in
            // the list.
            if (CommUtils.nowchannelInfoType.length() > 0 && mediaType.equals(CommUtils.nowchannelInfoType)) {
                ifExistTuiJian = true;
            }
            contentTypeString2int(mediaType);
        }

        // Background audio is stopped whenever "bkvoice" is not among the types.
        if (!this.isChannelPlayAudio) {
            stopVideoOrAudio(2);
        }
        CommUtils.nowchannelMediaCyclePlayTag = ifExistTuiJian;

        recordWindowLog("参与循环的素材类型:" + mediaTypesStr);

        recordWindowLog("CommUtils.nowchannelMediaCyclePlayTag==" + CommUtils.nowchannelMediaCyclePlayTag);

        String channelInfoMediaCyclePlayTag = "channelInfoMediaCyclePlayTag_" + CommUtils.nowchannelInfoType;
        this.editor.putBoolean(channelInfoMediaCyclePlayTag, ifExistTuiJian);
        this.editor.putString("channelAllowFileTypes", mediaTypesStr);
        this.editor.apply();

        if (mCurrentPlayChannel == 0) {
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    newAllFileIndex = -1;
                    newFilePlayLogic(true);
                }
            });
        }
    }

    /**
     * Debounced. The first call sets updateQRCrunTag, and every later call is ignored until
     * runTagDelaySeconds * 1000 ms have passed (5 gives 5000 ms), even if it carries a new code.
     */
    private void qrCodeUpdate(JSONObject jsonObject) throws JSONException, ParseException {
        if (!updateQRCrunTag) {
            updateQRCrunTag = true;
            // Posted before parsing so the gate still reopens if getString below throws.
            update_tip.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (updateQRCrunTag) {
                                updateQRCrunTag = false;
                            }
                        }
                    },
                    runTagDelaySeconds * 1000);

            String qrCodeUrl = jsonObject.getString("qrcode");

            if (SpUtils.getBoolean("isHasScanQrCode", false)) {
                isHasOwner = 1;
            } else {
                isHasOwner = 0;
            }

            recordWindowLog("qrCodeUpdate : isHasOwner==" + isHasOwner);

            if (isHasOwner == 0) {
            }

            recordWindowLog("qrCodeUpdate : qrCodeUrl==" + qrCodeUrl);
            // An empty "qrcode" changes nothing and sends no feedback.
            if (qrCodeUrl.length() > 0) {
                CommUtils.QRCodeString = qrCodeUrl;
                recordWindowLog("qrCodeUpdate :CommUtils.QRCodeString:" + CommUtils.QRCodeString);

                this.editor.putString("qrcodeUrl_yj", qrCodeUrl).apply();
                // Time in milliseconds of the last stored QR URL.
                SpUtils.put("qrcode_url_time", System.currentTimeMillis());
                feedbackOrder("0", "qrcode");
            }
        }
    }

    /**
     * Ignores an empty type or a count of zero or less. The channel list is reloaded from
     * preferences first, and only the first matching type is updated.
     */
    private void channelMediaSettingUpdate(String mediaType, int mediaNums) {
        if (mediaType.length() > 0 && mediaNums > 0) {
            CommUtils.channelAllExtraAdd = sharedPreferences.getString("channelAllExtraAdd_key", CommUtils.channelAllExtraAdd);
            String[] ab = CommUtils.channelAllExtraAdd.split(";");
            recordWindowLog(getLineNumber() + ":mediaType:" + mediaType + ":mediaNums:" + mediaNums);
            for (String channelInfoType : ab) {
                String channelInfoMediaCyclePlayNums = "channelInfoMediaCyclePlayNums_" + channelInfoType;
                if (channelInfoType.equals(mediaType)) {
                    this.editor.putInt(channelInfoMediaCyclePlayNums, mediaNums).apply();
                    messageSend(HANDLER_PLAN_PLAY_SET_MEDIA_PRO, 0, null);
                    break;
                }
            }
        }
    }

    /**
     * "nums" is parsed before the switch, so a non-numeric value throws for every type, including
     * those that do nothing. "interval" is parsed only by the cases that use it.
     */
    private void mediaSettingUpdate(JSONObject jsonObject) throws JSONException, ParseException {
        String mediaType = jsonObject.getString("media_type");
        String mediaNum = jsonObject.getString("nums");
        String mediaInterval = jsonObject.getString("interval");

        recordWindowLog("设置显示属性 mediaType==" + mediaType + ":mediaNum==" + mediaNum + ":mediaInterval==" + mediaInterval);

        int maxMediaNum = Integer.valueOf(mediaNum);
        switch (mediaType) {
            case "image"://图片
                // Stays 1 when "show_type" is missing or not a number.
                int showType = 1;
                try {
                    showType = Integer.valueOf(jsonObject.getString("show_type"));
                } catch (Exception e) {
                    recordWindowLog("show_type", e);
                }
                CommUtils.imageSettingnums = maxMediaNum;
                CommUtils.imageSettinginterval = Integer.valueOf(mediaInterval);
                this.editor.putInt("imageSettingnums_yj", maxMediaNum)
                        .putInt("imageSettinginterval_yj", CommUtils.imageSettinginterval)
                        .putInt("imageSettingShowType", showType)
                        .apply();
                resetViewPagerTime(false, false, 0);

                imageSettingShowType = showType;
                break;
            case "voice"://音频
                CommUtils.voiceSettingnums = maxMediaNum;
                this.editor.putInt("voiceSettingnums_yj", maxMediaNum)
                        .apply();
                break;
            case "text":
            case "haibao":
            case "url":
                break;
            case "movetext"://移动文字
                int moveSpeed = Integer.parseInt(mediaInterval);
                CommUtils.textSettingnums = maxMediaNum;
                CommUtils.textSettinginterval = moveSpeed;

                this.editor.putInt("textSettingnums_yj", maxMediaNum)
                        .putInt("textSettinginterval_yj", moveSpeed)
                        .apply();
                if (tv_marquee != null) {
                    tv_marquee.setMarqueeVelocity(moveSpeed);
                }
                break;
            case "bkvoice"://背景音频
                CommUtils.voiceSettingnums = maxMediaNum;
                this.editor.putInt("voiceSettingnums_yj", maxMediaNum)
                        .apply();
                break;
            case "video"://视频
                boolean change = false;
                // Video data is reloaded only when the count really changes and channel 0 is
                // playing.
                if (maxMediaNum != CommUtils.videoSettingnums) {
                    change = true;
                }
                CommUtils.videoSettingnums = maxMediaNum;
                this.editor.putInt("videoSettingnums_yj", maxMediaNum)
                        .apply();
                if (change && mCurrentPlayChannel == 0) {
                    updateInitRtVidData(1);
                    playUrlTag = false;
                    messageSend(HANDLER_VIDEO_START, 0, null);
                }
                break;

            case "office"://office
                update_tip.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                showTextToast("设置office最大数" + maxMediaNum + ",间隔" + mediaInterval + "秒");
                            }
                        });

                CommUtils.officeMaxNums = maxMediaNum;
                CommUtils.officeSettingInterval = Integer.parseInt(mediaInterval);
                this.editor.putInt("officeNumMax", maxMediaNum)
                        .putInt("officeShowTime", CommUtils.officeSettingInterval)
                        .apply();
                break;
            case "image_show":
                // Here "nums" selects the mode: 1 means not full screen with aspect ratio 1, and 2
                // means full screen with aspect ratio 2.
                if (maxMediaNum == 1) {
                    SpUtils.put("isFullScreen", false);
                    isFullScreen = false;
                    plVideoView.setDisplayAspectRatio(1);
                } else if (maxMediaNum == 2) {
                    SpUtils.put("isFullScreen", true);
                    isFullScreen = true;
                    plVideoView.setDisplayAspectRatio(2);
                } else {
                    recordWindowLog("当前未支持的图片显示模式");
                }
                // The restart prompt is posted for any value, including unsupported ones.
                update_tip.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                promptReboot("图片、视频显示模式改变");
                            }
                        });
                break;
            default:
                // Any other type is treated as a channel type name.
                channelMediaSettingUpdate(mediaType, Integer.valueOf(mediaNum));
                break;
        }
    }

    /**
     * The stored JSON array is wrapped as an object so Gson can map it onto OrderPlayModel. The
     * first entry's update_time is returned, or "0" when nothing is stored or the time is not
     * positive.
     */
    private String getDefaultMediaUpdateTime() {
        String default_listStr = sharedPreferences.getString("default_list", "");
        long updateTime = 0;
        if (!default_listStr.isEmpty()) {
            OrderPlayModel model = gson.fromJson("{list:" + default_listStr + "}", OrderPlayModel.class);
            if (model.getList() != null) {
                // A stored empty array makes get(0) throw.
                updateTime = ((OrderPlayListModel) model.getList().get(0)).getUpdate_time();
            }
        }
        return updateTime > 0 ? String.valueOf(updateTime) : "0";
    }

    /**
     * Reads each control plan stored under "CPName:" plus its id, and keeps the first power-off
     * (cmd 1) and first power-on (cmd 2) start time in list order, not the earliest time.
     */
    private void updateAutoPowerOnPowerOffStatus(String controls) {
        String[] cronIdArr = controls.split(";");
        try {
            String firstPowerOffCmd = "";
            String firstPowerOnCmd = "";
            for (String cronIdSig : cronIdArr) {
                String controlCronIdSig = "CPName:" + cronIdSig;
                String jsonText = sharedPreferences.getString(controlCronIdSig, "");
                recordWindowLog("controlCronIdSig:" + controlCronIdSig);
                if (jsonText.length() == 0) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject(jsonText);
                if (!jsonObject.getString("type").equals("controlplan")) {
                    continue;
                }

                // The result is not used. A missing or non-numeric id throws and ends the whole
                // update before anything is saved.
                jsonObject.getInt("id");
                int cmd = jsonObject.getInt("cmd");
                if (cmd == 1) {
                    if (firstPowerOffCmd.length() == 0) {
                        firstPowerOffCmd = jsonObject.getString("starttime");
                    }
                } else if (cmd == 2) {
                    if (firstPowerOnCmd.length() == 0) {
                        firstPowerOnCmd = jsonObject.getString("starttime");
                    }
                }
            }

            recordWindowLog(getLineNumber() + ":firstPowerOffCmd:" + firstPowerOffCmd + ":firstPowerOnCmd:" + firstPowerOnCmd);

            // An empty string is saved when no plan of that kind is found, which replaces any
            // earlier value.
            editor.putString("autopoweroffstarttime_pj", firstPowerOffCmd).apply();
            editor.putString("autopoweronstarttime_pj", firstPowerOnCmd).apply();
        } catch (Exception e) {
            if (logger != null) {
                logger.error("ERROR!!! Method updateAutoPowerOnPowerOffStatus", e);
            }
        }
    }

    private void playerControlPlan(JSONObject jsonObject, String strText) throws JSONException, ParseException {
        SimpleDateFormat sdf;
        int controlPlanId = jsonObject.getInt("id");
        //反馈回去
        if (!CommUtils.AppChannel.equals("ROOT")) {
            // Every control plan is acknowledged, but only the ROOT channel goes on to apply it.
            feedbackOrder(controlPlanId + "", "controlplan");
        } else {
            feedbackOrder(controlPlanId + "", "controlplan");
            int cmd = jsonObject.getInt("cmd");
            String controlPlanOP = jsonObject.getString("op");
            if (controlPlanOP.equals("del")) {

                recordWindowLog("controlPlanId:" + controlPlanId + ",cmd:" + cmd);
                String urlIdStr = "@" + String.valueOf(controlPlanId) + "@";
                String localControl = sharedPreferences.getString("control_plan_id_buffer", "");
                String jobName = CommUtils.get32MD5(urlIdStr + String.valueOf(cmd));
                if (localControl.length() > 0) {
                    String cronIdSig = String.valueOf(controlPlanId) + ";";

                    recordWindowLog("controlPlanId0000:" + localControl);

                    localControl.replace(cronIdSig, "");

                    recordWindowLog("controlPlanId1111:" + localControl);

                    localControl = deleteIdFromIds(localControl, String.valueOf(controlPlanId));

                    recordWindowLog("controlPlanId2222:" + localControl);

                    String controlPlanName = "CPName:" + controlPlanId;
                    editor.putString("control_plan_id_buffer", localControl).remove(controlPlanName).apply();

                    recordWindowLog("jobName:" + jobName);
                    QuartzManager.removeJob(jobName);

                    //删除后更新开关机计划数据
                    updateAutoPowerOnPowerOffStatus(localControl);
                }
            } else if (controlPlanOP.equals("add")) {

                String value = jsonObject.getString("value");
                recordWindowLog("controlPlanId=" + controlPlanId + ",cmd=" + cmd + ",value=" + value);

                String cron = jsonObject.getString("plancron");
                String startDate0 = jsonObject.getString("startdate");
                String endDate0 = "";
                // The key here is camelCase "endDate". When it is missing, the JSONException is
                // caught and the date falls back to the default below.
                try {
                    endDate0 = jsonObject.getString("endDate");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String startTime = jsonObject.getString("starttime");

                if (startDate0.isEmpty()) {
                    sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    startDate0 = sdf.format(new java.util.Date());
                }
                if (endDate0.isEmpty()) {
                    endDate0 = "2100:01:01";
                }

                // Dashes become colons so the joined string matches the "yyyy:MM:dd-HH:mm:ss"
                // pattern used for parsing.
                String startDate = startDate0.replaceAll("-", ":");
                String endDate = endDate0.replaceAll("-", ":");
                final String startDateTime = startDate + "-" + startTime;
                final String endDateTime = endDate + "-23:59:59";

                recordWindowLog("before startdatetime:" + startDateTime);
                recordWindowLog("before enddatetime:" + endDateTime);

                sdf = new SimpleDateFormat("yyyy:MM:dd-HH:mm:ss", Locale.getDefault());

                long startDateTimeWhen = sdf.parse(startDateTime).getTime();
                long endDateTimeWhen = sdf.parse(endDateTime).getTime();
                startDateTimeWhen = timeWithTodayNew(startDateTimeWhen, startTime);

                // The end time always becomes start plus ten days: 24*60*60*1000 = 86,400,000 fits
                // in an int, and the trailing 10l makes the product a long, 864,000,000 ms. The
                // end date parsed above is overwritten, but a malformed one still throws
                // ParseException first.
                endDateTimeWhen = startDateTimeWhen + 24 * 60 * 60 * 1000 * 10l;
                final String startdatetime = String.valueOf(startDateTimeWhen);
                final String enddatetime = String.valueOf(endDateTimeWhen);

                long current_time = System.currentTimeMillis();
                String startdatetime2 = startdatetime;
                String enddatetime2 = enddatetime;

                // A start already in the past moves one day (86,400,000 ms) later, and the end is
                // recomputed from the moved start so the ten-day span is kept.
                if (startDateTimeWhen < current_time) {
                    startDateTimeWhen += 24 * 60 * 60 * 1000;
                    startdatetime2 = String.valueOf(startDateTimeWhen);
                    enddatetime2 = String.valueOf(startDateTimeWhen + 24 * 60 * 60 * 1000 * 10l);
                }
                recordWindowLog("after startdatetime:" + startdatetime2 + "----after enddatetime:" + enddatetime2);

                final Map<String, String> param = new HashMap<>();
                param.put("value", value);
                param.put("id", String.valueOf(controlPlanId));
                param.put("cmd", String.valueOf(cmd));
                param.put("startTime", startdatetime2);
                param.put("endTime", enddatetime2);


                String urlIdStr = "@" + String.valueOf(controlPlanId) + "@";
                // The job name is the MD5 of "@id@" plus cmd. The delete branch derives it the
                // same way, so removeJob can only find the job if id and cmd match what was added.
                final String jobName = CommUtils.get32MD5(urlIdStr + String.valueOf(cmd));
                recordWindowLog("jobName:" + jobName);

                //更新数据缓存
                String IdBuffer = sharedPreferences.getString("control_plan_id_buffer", "");
                // Ids are appended with a leading ";", so an empty buffer becomes ";id". Adding
                // the same id twice stores it twice.
                String NewIdBuffer = IdBuffer + ";" + String.valueOf(controlPlanId);

                String controlPlanName = "CPName:" + controlPlanId;
                editor.putString(controlPlanName, strText).putString("control_plan_id_buffer", NewIdBuffer).apply();

                this.update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        tipToastUtil.showTipsSuccess("开关机计划设置成功");
                        // The job is scheduled on the update_tip handler thread, after the
                        // preferences write above has been queued.
                        QuartzManager.addJob(jobName, "com.zr.webview.util.ControlCronJob", cron, param);
                    }
                });
                updateAutoPowerOnPowerOffStatus(NewIdBuffer);

            }else {
                recordWindowLog("?????playerControlPlan() undefine controlPlanOP");

            }
        }

    }

    /*
     * 更新操作和解析    闹钟定时
     * */
    private void playerMediaUpdatePlan(JSONObject jsonObject, String strText) throws Exception {
        SimpleDateFormat sdf;
        int controlPlanId = jsonObject.getInt("alert_id");
        String controlPlanOP = jsonObject.getString("op");

        if (controlPlanOP.equals("del")) {

            recordWindowLog("alert_id:" + controlPlanId);
            String urlIdStr = "@" + controlPlanId + "@";
            String localControl = sharedPreferences.getString("control_plan_id_buffer", "");
            // Media plans are keyed with the literal "alert_id" in place of cmd, so their job
            // names never equal a control plan's for the same id.
            String jobName = CommUtils.get32MD5(urlIdStr + "alert_id");

            // Deletion only runs when the id buffer is non-empty. The remaining buffer then drives
            // the power schedule update.
            if (localControl.length() > 0) {
                String cronIdSig = String.valueOf(controlPlanId) + ";";
                recordWindowLog("controlPlanId0000:" + localControl);

                localControl.replace(cronIdSig, "");
                recordWindowLog("controlPlanId1111:" + localControl);

                localControl = deleteIdFromIds(localControl, String.valueOf(controlPlanId));
                recordWindowLog("controlPlanId2222:" + localControl);

                String controlPlanName = "CPName:" + controlPlanId;
                editor.putString("control_plan_id_buffer", localControl).remove(controlPlanName).apply();

                recordWindowLog("jobName:" + jobName);
                QuartzManager.removeJob(jobName);

                //删除了有可能需要更新开机开关机计划数据
                updateAutoPowerOnPowerOffStatus(localControl);
            }
        } else if (controlPlanOP.equals("add")) {
            // Only positive ids are kept. The whole accumulated list is rewritten to planmsg.txt
            // on each add.
            if (controlPlanId > 0) {
                ReceivePlanMsgModel modelRecv = gson.fromJson(strText, ReceivePlanMsgModel.class);
                if (receivePlanMsgList == null) {
                    receivePlanMsgList = new ArrayList<>();
                }
                receivePlanMsgList.add(modelRecv);
                String resultStr = gson.toJson(receivePlanMsgList);
                FileDealUtil.saveStringFile(resultStr, "planmsg.txt", "rt/planmsg");
            }

            recordWindowLog("alert_id=" + controlPlanId);
            // Throws JSONException when "plancron" is absent, so nothing is saved for a message
            // without it.
            jsonObject.getString("plancron");
            String startDate0 = jsonObject.getString("startdate");
            String startTime = jsonObject.getString("starttime");

            if (startDate0.isEmpty()) {
                sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                startDate0 = sdf.format(new java.util.Date());
            }

            String startDate = startDate0.replaceAll("-", ":");
            String startDateTime = startDate + "-" + startTime;
            String endDateTime = "2100:01:01-23:59:59";

            recordWindowLog("before startdatetime:" + startDateTime);
            recordWindowLog("before enddatetime:" + endDateTime);

            sdf = new SimpleDateFormat("yyyy:MM:dd-HH:mm:ss", Locale.getDefault());

            long startDateTimeWhen = sdf.parse(startDateTime).getTime();
            startDateTimeWhen = timeWithToday(startDateTimeWhen);
            long endDateTimeWhen = startDateTimeWhen + 500654080L;
            String startdatetime = String.valueOf(startDateTimeWhen);
            String enddatetime = String.valueOf(endDateTimeWhen);

            long current_time = System.currentTimeMillis();
            String startdatetime2 = startdatetime;
            String enddatetime2 = enddatetime;

            if (startDateTimeWhen < current_time) {
                startDateTimeWhen += 24 * 60 * 60 * 1000;
                startdatetime2 = String.valueOf(startDateTimeWhen);
                enddatetime2 = String.valueOf(startDateTimeWhen + 500654080L);
            }
            recordWindowLog("after startdatetime:" + startdatetime2 + "----after enddatetime:" + enddatetime2);

            new HashMap<>();

            //更新数据缓存
            String IdBuffer = sharedPreferences.getString("control_plan_id_buffer", "");
            String NewIdBuffer = IdBuffer + ";" + String.valueOf(controlPlanId);

            String controlPlanName = "CPName:" + controlPlanId;
            editor.putString(controlPlanName, strText).putString("control_plan_id_buffer", NewIdBuffer).apply();

            updateAutoPowerOnPowerOffStatus(NewIdBuffer);

        } else {
            recordWindowLog("?????playerControlPlan() undefine controlPlanOP");

        }

    }

    /**
     * Sends what, arg (as arg1) and obj to update_tip, to be handled on that handler's thread.
     */
    private void messageSend(int what, int arg, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg;
        msg.obj = obj;
        this.update_tip.sendMessage(msg);
    }

    /*
     * 删除单个视频及记录
     * */
    private void deleteSingleVideo(final String mediaId, String fileName, boolean deleteFile) {

        final String vidIdKey = "RTVid_" + mediaId;
        String vidTitleKey = "RTVidTit_" + mediaId;
        String vidChannelIdKey = "RTVidCi_" + mediaId;

        String vidSpKeys = sharedPreferences.getString("addrtInfoVideoId_yj", "");

        // Nothing happens, not even feedback, when the stored id list is empty.
        if (!JHStringUtils.isEmpty(vidSpKeys)) {
            String vidSpKeysNew = deleteIdFromIds(vidSpKeys, mediaId);

            // The title is read before the editor removes its key, because the local file name
            // below needs it.
            String videoTitle = sharedPreferences.getString(vidTitleKey, "");

            editor.remove(vidIdKey).remove(vidTitleKey).remove(vidChannelIdKey).putString("addrtInfoVideoId_yj", vidSpKeysNew).apply();

            feedbackOrder(mediaId, "del_media");
            recordWindowLog("DELETE VIDEO: server success");
            CommUtils.addrtInfoVideoId = vidSpKeysNew;

            /*清空队列，添加最新数据*/
            plVideoView.clearPlaylist();
            // The playlist is rebuilt from the remaining ids. Ids without a stored URL are
            // skipped, and only ids flagged true in SpUtils are queued.
            String[] vidKeys = vidSpKeysNew.split(";");
            String numsId = "";
            int indexVid = 0;
            for (String vidKey : vidKeys) {

                String vidIdKeySp = "RTVid_" + vidKey;
                String vidValue = sharedPreferences.getString(vidIdKeySp, "");
                if (vidValue.length() < 1) continue;
                boolean sortChannel0 = SpUtils.getBoolean(vidKey, false);

                if (numsId.length() > 0) {
                    numsId = numsId + ";" + vidValue;
                } else {
                    numsId = vidValue;
                }
                String vidTitle = sharedPreferences.getString("RTVidTit_" + vidKey, "");
                // The file name is the last URL segment plus "_999_" plus the title, with every
                // ":" turned into a space.
                String videoFileName1 = vidValue.substring(vidValue.lastIndexOf("/") + 1) + "_999_" + vidTitle;
                String videoFileName = videoFileName1.replaceAll(":", " ");

                if (sortChannel0) {
                    //默认分区 0 分区
                    plVideoView.addToPlaylist(CommUtils.saveVideoFilePath + File.separator + videoFileName, sharedPreferences.getString(getTheVideoCi(videoFileName), "0"));
                }

                // On channel 0 the loop stops after videoSettingnums ids with a URL. Ids that were
                // skipped by the flag still count.
                if (mCurrentPlayChannel == 0) {
                    indexVid++;
                    if (indexVid >= CommUtils.videoSettingnums) {
                        break;
                    }
                }
            }
            CommUtils.addrtInfoVideoUrl = numsId;

            // Without deleteFile only the records are removed and the file stays on disk.
            if (!deleteFile) {
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        showTextToast("删除视频记录成功");
                    }
                });
                return;
            }

            //删除本地文件
            final String filePath = CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + fileName + "_999_" + videoTitle;

            final File guanggaofile = new File(filePath);
            // Canonical paths are compared, so a file or title containing ../ that resolves
            // outside the video folder is refused before any delete.
            if (!isInsideFolder(new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid), guanggaofile)) {
                recordWindowLog("DELETE VIDEO: invalid file path //" + filePath);
                return;
            }
            if (guanggaofile.exists()) {
                if (guanggaofile.delete()) {
                    recordWindowLog("DELETE VIDEO: local file delete success.");
                    update_tip.post(new Runnable() {
                        @Override
                        public void run() {
                            showTextToast("已删除指定视频");
                        }
                    });
                } else {
                    recordWindowLog("DELETE VIDEO: local file delete failed.");
                    update_tip.post(new Runnable() {
                        @Override
                        public void run() {
                            showTextToast("删除视频失败");
                        }
                    });
                }
            } else {
                recordWindowLog("DELETE VIDEO: local file not exist //" + filePath);
            }
        }

    }

    /*
     * 删除单个本地文件(文件夹，图片，视频，网页)
     * */
    private void deleteFileSource(String fileName, int type) {

        // Type 5 deletes from the video folder and requeues every file left there except names
        // containing ".tmp". Type 3 deletes from the picture folder only. Other types do nothing.
        if (type == 5) {
            String filePath = CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + fileName;
            File htmlFile = new File(filePath);
            if (isInsideFolder(new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid), htmlFile) && htmlFile.exists()) {
                htmlFile.delete();
            }
            plVideoView.clearPlaylist();
            File file = new File(CommUtils.saveVideoFilePath);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files.length > 0) {
                    for (File f : files) {
                        String s = f.getPath();
                        if (s.contains(".tmp")) {
                            continue;
                        }
                        this.plVideoView.addToPlaylist(s, sharedPreferences.getString(getTheVideoCi(f.getName()), "0"));
                    }
                }
            }
        }



        if (type == 3) {
            String filePath = CommUtils.appworkpath + CommUtils.rtLocalFolderPic + File.separator + fileName;
            File htmlFile = new File(filePath);
            if (isInsideFolder(new File(CommUtils.appworkpath + CommUtils.rtLocalFolderPic), htmlFile) && htmlFile.exists()) {
                htmlFile.delete();
            }
        }
    }

    public void onEventBackgroundThread(DataActivityEvent event) {
        if (event != null) {
            isReceivedFastly = false;
            String type = event.getFlag();
            String text = event.getText();

            // A missing flag is treated as an inactive socket, which triggers a reconnect.
            if (type == null) type = CommUtils.Socket_Flag_Inactive;

            if (text == null && type.equals(CommUtils.Socket_Flag_Data)) {
                recordWindowLog("netty event the text is null");
            }
            if (type.equals(CommUtils.Socket_Flag_Data)) {
                // Text that is null is still passed on to the parser after being logged.
                parseDataFromNetty(text);
            } else if (type.equals(CommUtils.Socket_Flag_Inactive)) {
                recordWindowLog(getLineNumber() + "----socket inactive:bootstrap=null");
                bootstrap = null;
                reConnectServer();
            }
        }
    }

    private void reConnectServer() {
        if (reconnectNettyRunnable == null) {
            reconnectNettyRunnable = new Runnable() {
                @Override
                public void run() {
                    createNettyLogic();
                }
            };
        }
        update_tip.removeCallbacks(reconnectNettyRunnable);
        // The single runnable is removed before it is reposted, so a burst of inactive events
        // results in one reconnect 15 s after the last one.
        update_tip.postDelayed(reconnectNettyRunnable, 15 * 1000l);
    }

    //发送心跳
    private String sendFastHeartEvent() {
        // The model carries the previous send time, which is 0 on the first heartbeat. The field
        // is updated only after this.
        HeartInfoModel heartInfoModel = new HeartInfoModel(appName, gjno, mCurrentStatus, getVolume(), currentUrl, mCurrentUrlType, deviceSn, videoUrl, CommUtils.Server_RegistCode, CommUtils.AppVersion,getEquipmentInfo.getAvailMemory(),lastSendHeartMsgTime);
        heartInfoModel.setMedia_id(currentFileId);
        lastSendHeartMsgTime = System.currentTimeMillis();
        String str = gson.toJson(heartInfoModel);
        // When the service owns the connection the heartbeat goes through AIDL with code 0.
        // Otherwise it is written to the local channel.
        if (isNettyConnectByService) {
            try {
                iMyAidlInterface.activitySendToServer(0, str);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            CommUtils.sendNettyData(channel, str,true);
        }
        //给守护进程发送心跳
        sendMsgToGuardServer();
        return str;
    }

    private void randomUploadPlayLog() {
        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Uploads happen only in the minute matching both randomHourUploadPlayLog and
        // rebootRandomMinute. Every heartbeat falling in that minute uploads all files again.
        if (nowHour == randomHourUploadPlayLog) {
            int nowMin = calendar.get(Calendar.MINUTE);
            if (nowMin == rebootRandomMinute) {
                String playLogPath = CommUtils.saveFileRootPath + "/rt/play_log";
                File[] files = new File(playLogPath).listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        //上传oss
                        uploadByOss(getApplicationContext(),"media_log/"+file.getName(),file.getPath());
                    }
                }
            }
        }

    }

    public void onEventBackgroundThread(HeartActivityEvent event) {
        if (event != null) {
            heartForConnectLogic();
            //随机时间上传播放日志
            randomUploadPlayLog();
            if (isNetworkingNormal) {
                // The file checks run only when heartbeatCount is a multiple of 3, and only while
                // the network is marked normal.
                if (heartbeatCount % 3 == 0) {
                    //检查背景图片
                    checkBkImageExist();

                    //检查视频文件
                    checkVideoFileExist();

                    //检查办公文件
                    checkOfficeFileExist();

                    //检查背景音乐文件
                    checkLostAudioFile();

                    //重新检查一次图片
                    checkReDownloadPic();
                }

                // configUpdate is cleared only once a data event has set isReceivedFastly after
                // the last reset.
                if (configUpdate && isReceivedFastly) {
                    configUpdate = false;
                }

                logCheckLogic(60);
            }
        }
    }

    public void onEventBackgroundThread(ScreenLogEvent event) {
        if (event.getText() == null) {
            // Type 0 marks a video change. The previous video is logged from its start to now,
            // then the current one becomes the new start. The first event only records.
            if (event.getType() == 0) {
                long current_time = System.currentTimeMillis();
                if (lastPlayVideoPath != null) {
                    PlayLogModel model = new PlayLogModel(lastPlayVideoPath,CommUtils.PlayerDeviceSn,"video",""+ lastPlayVideoTime,""+current_time,"0",0,0,0);
                    String playLogStr = gson.toJson(model,PlayLogModel.class);
                    if (isNettyConnectByService) {
                        try {
                            if (iMyAidlInterface != null){
                                iMyAidlInterface.activitySendToServer(-1,playLogStr);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }else {
                        CommUtils.sendNettyData(channel, playLogStr, true);
                    }
                }
                lastPlayVideoPath = plVideoView.getCurrentVideoFilePath();
                lastPlayVideoTime = System.currentTimeMillis();
            } else {
                // Other types restart background audio and reload playback on the handler thread.
                toRestartBkVoice();

                this.update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        newFilePlayLogic(true);
                    }
                });
            }
        } else if (event.getException() != null) {
            recordWindowLog(event.getText(), event.getException());
        } else {
            recordWindowLog(event.getText());
        }
    }

    //OSS客户端
    private OSS mOss;

    public void onEventMainThread(MainPageDealEvent event) {
        int code = event.getCode();
        // Codes 7, 8, 11 and 12 are handled without bringing the main screen back. Every other
        // code, including unknown ones, relaunches MainActivity first.
        if (code != 7 && code != 8 && code != 11 && code != 12) {
            //回到主界面
            Intent intent = new Intent(mainActivity, MainActivity.class);
            // CLEAR_TOP finishes any activities stacked above an existing MainActivity, so the
            // main screen comes back to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        switch (code) {
            case 0:
                showProgressDialog("正在进行设备还原...");
                // Device reset order: scheduled Quartz jobs are shut down, then media is cleared,
                // then local folders and the QR image are deleted, then settings are wiped. The
                // restart comes last, after 5 seconds.
                QuartzManager.shutdownJobs();
                recordWindowLog("Equipment recovery!!!");
                rtMediaClearDelete(false);
                //删除本地文件
                File htmlFiles = new File(CommUtils.saveUrlPath);
                if (htmlFiles.exists()) {
                    FileDealUtil.deleteFolder(htmlFiles);
                }
                File fileHtml = new File(CommUtils.saveHtmlPath);
                if (fileHtml.exists()) {
                    FileDealUtil.deleteFolder(fileHtml);
                }
                File fileRt = new File(CommUtils.saveFileRootPath + File.separator + "rt");
                if (fileRt.exists()) {
                    FileDealUtil.deleteFolder(fileRt);
                }
                File qrCodeJpg = new File(CommUtils.saveRootPath + File.separator + "QRCodeString.jpg");
                if (qrCodeJpg.exists()) {
                    qrCodeJpg.delete();
                }
                //清除配置
                SpUtils.clear();
                // The activity's own preferences are cleared as well as the SpUtils store.
                editor.clear().apply();
                update_tip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        destroyAll(true, " 设备还原指令，软件重启! ", MAINACTIVITY_ERROR_DEVICETODEFAULT_REBOOT);
                    }
                }, 5 * 1000);
                break;
            case 1:
                cachedThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            beginApkUpdateForFtp("/yjsp_debug_apk/debug.apk");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 2:
                recordWindowLog("Manual check and update apk!!!");
                Message msg = Message.obtain();
                msg.what = HANDLER_APK_UPDATE;
                update_tip.sendMessage(msg);
                break;
            case 3:
                dealDamagedPics(event.getObj());
                break;
            case 4:
                showProgressDialog("正在清空相框内容...");
                update_tip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        try {
                            rtMediaClearDelete(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 3 * 1000);
                break;
            case 5:
                // Concatenating with "" turns a null object into the text "null". That path then
                // fails the exists() check and nothing is loaded.
                String path = "" + event.getObj();
                String usbName = SpUtils.getString("usbRootPath");
                // Only the first USB root path seen is stored. Later mounts don't overwrite it.
                if (JHStringUtils.isEmpty(usbName)) {
                    SpUtils.put("usbRootPath", path);
                }
                cachedThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (!JHStringUtils.isEmpty(path)) {
                            File usb = new File(path);
                            if (usb.exists()) {
                                File targetFile = FileDealUtil.searchFolderFromRootFile(usb, "qmSmartScreen", 0);
                                if (targetFile != null) {
                                    //加载U盘图片
                                    File usbPicFolder = new File(targetFile.getAbsolutePath() + "/picture");
                                    if (usbPicFolder.exists()) {
                                        getUsbPicsAndShow(usbPicFolder);
                                    } else {
                                        // A missing picture folder is only created. Nothing is
                                        // loaded from it this time.
                                        usbPicFolder.mkdirs();
                                    }
                                    //加载U盘视频
                                    File usbVideoFolder = new File(targetFile.getAbsolutePath() + "/video");
                                    if (usbVideoFolder.exists()) {
                                        getUsbVideosAndShow(usbVideoFolder);
                                    } else {
                                        usbVideoFolder.mkdirs();
                                    }
                                    //开始播放
                                    if (judgePicturesAllowable()) {
                                        playUrlTag = false;
                                    }
                                    // 701 is sent whenever the qmSmartScreen folder is found,
                                    // whether or not pictures are allowed.
                                    messageSend(HANDLER_HIDE_VIDEO, 0, null);
                                }
                            }
                        }
                    }
                });
                break;
            case 6:
                if (usbVideo || usbVideo) {
                    showTextToast("正在播放U盘设备，移除后请重新进入APP！");
                    CrashApplication.getInstance().finishActivity();
                    // The process is killed after the activities finish, so the app must be
                    // started again by hand.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    showTextToast("U盘设备已移除");
                }
                break;
            case 7:
                String newQrcodeTag = "" + event.getObj();
                updateQCR(newQrcodeTag);
                break;
            case 9:
                messageSend(HANDLER_IMAGE_START, 0, null);
                break;
            case 10:
                // When videos are allowed, 1007 is sent with arg 1. Otherwise the same 702 as code
                // 9 is sent.
                if (judgeVideosAllowable()) {
                    messageSend(HANDLER_VIDEO_START, 1, null);
                } else {
                    messageSend(HANDLER_IMAGE_START, 0, null);
                }
                break;
            case 11:
                refreshQrCode();
                break;
            case 12:
                connectServerOnline();
                break;
            default:
                break;
        }
    }

    /**
     * Drops the damaged entry, rebuilds the adapter and downloads the image again by its mediaId.
     */
    private void dealDamagedPics(Object object) {
        if (picAdapterList != null) {
            picAdapterList.remove(object);
        }
        // The adapter gets a copy, so later edits to picAdapterList don't reach it until it is
        // rebuilt.
        List<ImgPagerAdapterModel> resultList = new ArrayList<>();
        resultList.addAll(picAdapterList);
        imgPagerAdapter = new ImgPagerAdapter(resultList, mainActivity, isFullScreen);
        // Positions above 2 step back by two, for example 5 becomes 3. Positions 0 to 2 stay as
        // they are.
        if (viewPagerCurrentPosition > 2) {
            viewPagerCurrentPosition -= 2;
        }
        String mediaId = ((ImgPagerAdapterModel) object).getMediaId();
        recordWindowLog("图片损坏");
        //重新下载损坏的图片
        String imgUrl = sharedPreferences.getString("RTImg_" + mediaId, "");
        downloadImageByOss(imgUrl, mediaId, false);
    }


    //图片(海报)下载完成后的处理
    private void imgDownloadFinishLogic(String mediaUrl, boolean isHaiBao, String mediaId) {
        // The file list is reloaded from the database in index order only when not in sync play.
        // In sync play the current list is kept.
        if (!is_sync_play) {
            allFileList = AppFileDao.getInstance(getApplication()).queryAllByIndex();
        }
        recordWindowLog("下载完成：" + mediaUrl);
        String mediaUrlFinal = mediaUrl;
        if (isHaiBao) {
            // Poster URLs get a trailing "#" before the name is parsed and the 701 path is built.
            mediaUrlFinal = mediaUrl + "#";
        }

        // The image joins the pager only if its id is still recorded in preferences. Its fail
        // record is cleared either way.
        if (ifImageIdExistForSp(mediaId)) {
            if (mediaUrlFinal.length() < 1) {
                return;
            }
            String picName = parseNameByUrl(mediaUrlFinal);
            String localImagePath = "./../rt/img/" + picName;

            View view = selectViewPagerView();
            if (picAdapterList == null) {
                picAdapterList = new ArrayList<>();
            }
            // With repeated ids, older entries for the same mediaId are removed before the new one
            // is added.
            if (isImageIdRepeat) {
                for (int i = 0; i < picAdapterList.size(); i++) {
                    if (picAdapterList.get(i).getMediaId().equals(mediaId)) {
                        picAdapterList.remove(i);
                        i--;
                    }
                }
            }
            // New images go to the front of the list, so the newest is shown first.
            picAdapterList.add(0, new ImgPagerAdapterModel(CommUtils.saveImgFilePath + File.separator + picName, view, mediaId));
            //发一个指令：加载图片到视图容器;
            if (judgePicturesAllowable()) {
                playUrlTag = false;
                if (isImageIdRepeat) {
                    // arg -1 marks a replaced image and arg 0 a new one. Both carry the relative
                    // path.
                    messageSend(HANDLER_HIDE_VIDEO, -1, localImagePath);
                } else {
                    messageSend(HANDLER_HIDE_VIDEO, 0, localImagePath);
                }
            } else {
                // Pictures are not allowed, so 1007 is sent instead of 701.
                update_tip.sendEmptyMessage(HANDLER_VIDEO_START);
            }
            update_tip.sendEmptyMessage(HANDLER_TEXTS_START);
        } else {
            recordWindowLog("此imageId已在sp中删除记录 " + mediaId);
        }
        clearSingleErrImg(mediaId);
    }

    //工具API：OSS下载图片
    private void downloadImageByOss(final String imgUrl, final String mediaId, final boolean isHaiBao) {
        // If the QR setup screen was entered, MainActivity is brought back before the download is
        // queued.
        if (isIntoInitQrActivity) {
            Intent intent = new Intent(mainActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // The single-thread executor runs image downloads one at a time, in the order they are
        // submitted.
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (imgUrl != null && !imgUrl.equals("")) {
                    String object;
                    // The object key starts at "upload", after the "/". Anything from the last
                    // "_999_" on is cut off, for example ".../upload/a/p.jpg_999_1" gives
                    // "upload/a/p.jpg". Without "/upload", indexOf gives -1 and the whole URL is
                    // used.
                    if (!imgUrl.contains("_999_")) {
                        object = imgUrl.substring(imgUrl.indexOf("/upload") + 1);
                    } else {
                        object = imgUrl.substring(imgUrl.indexOf("/upload") + 1, imgUrl.lastIndexOf("_999_"));
                    }
                    System.currentTimeMillis();
                    OSSLog.logDebug("get start");
                    OSSLog.logDebug("create GetObjectRequest");

                    // This stays false while a download runs. The finally block sets it back to
                    // true on every outcome.
                    isReDownloadPicFinish = false;
                    showDownloadViewIcon();
                    // 构造下载文件请求
                    GetObjectRequest get = new GetObjectRequest(CommUtils.BUCKET_NAME, object);
                    // With CRC64 on, the SDK checks the received bytes against the server
                    // checksum.
                    get.setCRC64(OSSRequest.CRC64Config.YES);
                    get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                        @Override
                        public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                            Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                            // Example: 512 of 1024 bytes is 50%, and 50 * 90 / 100 gives a bar 45
                            // pixels high, so the bar tops out at 90.
                            int progress = (int) (100 * currentSize / totalSize);
                            OSSLog.logDebug("下载进度: " + String.valueOf(progress) + "%");
                            int h = progress * 90 / 100;
                            changeDownloadViewProgress(h, 1);
                        }
                    });
                    OSSLog.logDebug("asyncGetObject");
                    String info = "";
                    try {
                        GetObjectResult result = mOss.getObject(get);
                        if (result.getStatusCode() == 200) {
                            long length = result.getContentLength();
                            InputStream inputStream = result.getObjectContent();
                            // The whole object is held in memory, sized by the declared content
                            // length cast to int.
                            byte[] buffer = new byte[(int) length];
                            int readCount = 0;
                            // A single read may return fewer bytes than asked for, so reading
                            // repeats until the length is reached.
                            try {
                                while (readCount < length) {
                                    int n = inputStream.read(buffer, readCount, (int) length - readCount);
                                    if (n < 0) throw new IOException("stream ended before content length");
                                    readCount += n;
                                }
                            } finally {
                                inputStream.close();
                            }
                            // The local file name comes from the full URL, not from the trimmed
                            // object key.
                            String tmpFileName = parseNameByUrl(imgUrl);
                            FileOutputStream fout = new FileOutputStream(CommUtils.saveImgFilePath + File.separator + tmpFileName);
                            try {
                                fout.write(buffer);
                            } finally {
                                fout.close();
                            }

                            if (isIntoInitQrActivity) {
                                Intent intent = new Intent(mainActivity, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            imgDownloadFinishLogic(imgUrl, isHaiBao, mediaId);
                        }
                    } catch (ClientException clientExcepion) {
                        // 客户端异常，例如网络异常等
                        info = clientExcepion.toString();
                    } catch (ServiceException serviceException) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                        info = serviceException.toString();
                        String errCode = serviceException.getErrorCode();
                        // NoSuchKey means the object is gone from the bucket. The local image is
                        // deleted and its id is taken out of the fail record.
                        if (errCode.equals("NoSuchKey")) {
                            deleteSingleImage(mediaId);
                            clearSingleErrImg(mediaId);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        recordWindowLog("FileNotFound异常：" + e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        recordWindowLog("IO异常：" + e.getMessage());
                    } finally {
                        OSSLog.logDebug(info);
                        isReDownloadPicFinish = true;
                        hideDownloadViewIcon();
                    }
                } else {
                    recordWindowLog("图片地址空");
                }
            }
        });
    }

    //下载Office文档
    private void downloadOfficeByOss(final String officeUrl, final String officeId) {
        if (isIntoInitQrActivity) {
            Intent intent = new Intent(mainActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        File file = new File(CommUtils.saveOfficeFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // This stays true for the whole download and is reset in finally.
        isOfficeReDownloading = true;
        String object;
        if (!officeUrl.contains("_999_")) {
            object = officeUrl.substring(officeUrl.indexOf("/upload") + 1);
        } else {
            object = officeUrl.substring(officeUrl.indexOf("/upload") + 1, officeUrl.lastIndexOf("_999_"));
        }
        System.currentTimeMillis();
        OSSLog.logDebug("get start");
        OSSLog.logDebug("create GetObjectRequest");
        showDownloadViewIcon();
        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(CommUtils.BUCKET_NAME, object);
        get.setCRC64(OSSRequest.CRC64Config.YES);
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                int progress = (int) (100 * currentSize / totalSize);
                OSSLog.logDebug("下载进度: " + String.valueOf(progress) + "%");
                int h = progress * 90 / 100;
                changeDownloadViewProgress(h, 4);
            }
        });
        OSSLog.logDebug("asyncGetObject");
        String info = "";
        try {
            GetObjectResult result = mOss.getObject(get);
            if (result.getStatusCode() == 200) {
                long length = result.getContentLength();
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[(int) length];
                int readCount = 0;
                try {
                    while (readCount < length) {
                        int n = inputStream.read(buffer, readCount, (int) length - readCount);
                        if (n < 0) throw new IOException("stream ended before content length");
                        readCount += n;
                    }
                } finally {
                    inputStream.close();
                }
                String tmpFileName = parseNameByUrl(officeUrl);
                FileOutputStream fout = new FileOutputStream(CommUtils.saveOfficeFilePath + File.separator + tmpFileName);
                try {
                    fout.write(buffer);
                } finally {
                    fout.close();
                }
                recordWindowLog("Office文件下载成功--");
                // The document id is marked downloaded under its own key.
                SpUtils.put(officeId, true);
                // The document index goes back to 0 before 704 is sent.
                currentOfficeIndex = 0;
                if (!is_sync_play) {
                    allFileList = AppFileDao.getInstance(getApplication()).queryAllByIndex();
                }
                update_tip.sendEmptyMessage(HANDLER_OFFICE_START);
            }
        } catch (ClientException clientExcepion) {
            // 客户端异常，例如网络异常等
            info = clientExcepion.toString();
        } catch (ServiceException serviceException) {
            // 服务异常
            Log.e("ErrorCode", serviceException.getErrorCode());
            Log.e("RequestId", serviceException.getRequestId());
            Log.e("HostId", serviceException.getHostId());
            Log.e("RawMessage", serviceException.getRawMessage());
            info = serviceException.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            recordWindowLog("FileNotFound异常：" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            recordWindowLog("IO异常：" + e.getMessage());
        } finally {
            OSSLog.logDebug(info);
            isOfficeReDownloading = false;
            hideDownloadViewIcon();
        }
    }

    //移除下载失败图片的ID
    private void clearSingleErrImg(String mediaId) {
        // The id is removed from the stored list of failed image downloads, and the shortened list
        // is written back.
        String failRecord = sharedPreferences.getString("picDownloadFailRecord", "");
        failRecord = deleteIdFromIds(failRecord, mediaId);
        editor.putString("picDownloadFailRecord", failRecord).apply();
    }

    /**
     * Views are changed inside a runnable posted to update_tip, so the download thread never
     * touches them directly.
     */
    private void showDownloadViewIcon() {
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                // This cast requires the marker's background to be an AnimationDrawable.
                AnimationDrawable animationDrawable = (AnimationDrawable) downloadImgMarkView.getBackground();
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                downloadImgMarkView.setVisibility(View.VISIBLE);
                // The bar stays transparent until the first progress update sets its colour.
                llaabb.setBackgroundColor(Color.TRANSPARENT);
                llaabb.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * type:
     * 1:图片下载   4:office下载
     *
     * @param viewWidth 进度视图的高度
     * @param type      下载类型
     */
    private void changeDownloadViewProgress(final int viewWidth, final int type) {
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                // viewWidth is used as the bar's height in pixels, 0 to 90 from the progress
                // callbacks.
                RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewWidth);
                p1.leftMargin = 8;
                p1.rightMargin = 5;
                p1.bottomMargin = 16;
                p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                switch (type) {
                    case 2:
                        llaabb.setBackgroundColor(Color.parseColor("#1DA4E4"));
                        break;
                    case 3:
                        llaabb.setBackgroundColor(Color.parseColor("#FFAA00"));
                        break;
                    case 4:
                        llaabb.setBackgroundColor(Color.parseColor("#FF6EB4"));
                        break;
                    // Type 1, image download, falls through to green here.
                    default:
                        llaabb.setBackgroundColor(Color.parseColor("#75B523"));
                }
                llaabb.setLayoutParams(p1);
            }
        });
    }

    private void hideDownloadViewIcon() {
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animationDrawable = (AnimationDrawable) downloadImgMarkView.getBackground();
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                downloadImgMarkView.setVisibility(View.GONE);
                llaabb.setVisibility(View.GONE);
            }
        });
    }

    private View selectViewPagerView() {
        // Each call inflates a fresh view with no parent, so every pager entry has its own view.
        return getLayoutInflater().inflate(R.layout.item_vp_pic, null);
    }

    // 网络连接器件
    private Bootstrap bootstrap;

    // 网络问题计数，控制输出log
    private int connectServerCount;

    // 心跳计数
    private int heartbeatCount = 0;

    // 断开连接后，进阶重连的方法
    private Runnable reconnectNettyRunnable;

    // 设备当前心跳时间
    private long lastSendHeartMsgTime;

    // USB 插入播放状态
    private boolean usbJpeg;

    // 下载二维码
    private void updateQCR(String qrCodeUrl)
    {
        recordWindowLog("updateQCR is downloading****");

        DownloadUtil.get(false).download(qrCodeUrl, CommUtils.saveRootPath,
                "QRCodeString.jpg.tmp", new DownloadUtil.OnDownloadListener()
                {
                    @Override
                    public void onDownloadSuccess()
                    {
                        recordWindowLog("二维码 download success****");
                        String source = CommUtils.saveRootPath + File.separator
                                + "QRCodeString.jpg.tmp";
                        File sourcef = new File(source);
                        String dest = CommUtils.saveRootPath + File.separator + "QRCodeString.jpg";
                        File destf = new File(dest);
                        // The download is saved under a .tmp name and renamed only on success. A
                        // reader of QRCodeString.jpg never sees a half-written image, and a failed
                        // download keeps the previous one.
                        sourcef.renameTo(destf);
                    }

                    @Override
                    public void onDownloading(int progress)
                    {
                    }

                    @Override
                    public void onDownloadFailed(Exception e)
                    {
                        recordWindowLog("二维码 download fail****" + e.getMessage());
                    }

                });
    }


    // 获取u盘的图片，并显示出来
    private void getUsbPicsAndShow(File file)
    {
        File[] files = file.listFiles();
        if (files == null || files.length < 1)
        {
            return;
        }

        if(picAdapterList == null)
        {
            picAdapterList = new ArrayList<>();
        }

        for (File f : files)
        {
            if (!usbJpeg)
            {
                // This is set once any file is found in the folder and is never cleared here.
                // Every file is added as a page, whatever its type.
                usbJpeg = true;
            }
            View view = selectViewPagerView();
            ImgPagerAdapterModel model = new ImgPagerAdapterModel(f.getAbsolutePath(), view, "-1");
            picAdapterList.add(model);
        }
    }

    // 读取u盘视频信息
    private void readUpanToList(String filePath)
    {
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(filePath);

            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);

            String str = "";

            // Each line is parsed as one JSON object and appended. The list is never cleared here;
            // getUsbVideosAndShow clears it before reading. A missing file or a bad line
            // ends the read quietly and keeps what was read before it.
            while ((str = br.readLine()) != null)
            {
                recordWindowLog("readUpanToList read str:" + str);
                UPanFileInfoModel model = gson.fromJson(str, UPanFileInfoModel.class);

                if (uPanFileInfoList == null)
                {
                    uPanFileInfoList = new ArrayList<>();
                }
                uPanFileInfoList.add(model);

            }
        } catch (Exception e)
        {

        } finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                } catch (IOException e)
                {
                }
            }
        }

    }

    // 判断视频是否不在列表中，不在则返回true
    private boolean readUpanToList(String filename, long filesize)
    {
        boolean ret = true;
        try
        {
            if (uPanFileInfoList != null && uPanFileInfoList.size() > 0)
            {
                for (int j = 0; j < uPanFileInfoList.size(); j++)
                {
                    // Returns false only when both name and size match one entry. The same name
                    // with a different size counts as a new video.
                    if (filename.equals(uPanFileInfoList.get(j).getFilename()))
                    {
                        // The stored size is a string parsed as an int. A size that does not fit
                        // in an int, such as "3000000000", throws, and the file is reported as not
                        // listed. It is then appended again on every scan.
                        if (Integer.valueOf(uPanFileInfoList.get(j).getFilesize()).intValue() == filesize)
                        {
                            ret = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e)
        {

        }
        return ret;
    }

    // 获取u盘的视频，写一个list播放列表文件，便于刷新列表，并显示出来
    private void getUsbVideosAndShow(File file)
    {
        File[] files = file.listFiles();
        if (files == null || files.length < 1)
        {
            return;
        }

        // 读取旧的U盘视频，由于每次插入U盘都会扫描。因此每次都要把U盘信息读取出来，然后添加，然后回写
        if (uPanFileInfoList != null) uPanFileInfoList.clear();
        readUpanToList(CommUtils.uPanVidListPathAll);

        for (File f : files)
        {
            // Every file is added to the playlist on each scan. Only the info list is
            // de-duplicated.
            plVideoView.addToPlaylist(f.getAbsolutePath(), "0");

            // 添加的应该是一条未有的视频信息
            String result = "{\"filename\":\"" + f.getName() + "\",\"filesize\":\"" + String.valueOf(
                    f.length()) + "\"}";

            if (readUpanToList(f.getName(), f.length()))
            {
                UPanFileInfoModel model = gson.fromJson(result, UPanFileInfoModel.class);
                if (uPanFileInfoList == null)
                {
                    uPanFileInfoList = new ArrayList<>();
                }
                uPanFileInfoList.add(model);
            }

            // 把地址信息放到addrtInfo里面
            CommUtils.addrtInfoVideoUrl = CommUtils.addrtInfoVideoUrl + f.getAbsolutePath();

        }

        // 如果视频列表中，有视频,就回写文件信息
        String resultStr = "";
        if (uPanFileInfoList != null && uPanFileInfoList.size() > 0)
        {
            for (int j = 0; j < uPanFileInfoList.size(); j++)
            {
                String tmpStr = gson.toJson(uPanFileInfoList.get(j));
                recordWindowLog("j:" + j + ":tmpStr:" + tmpStr);
                resultStr = resultStr + tmpStr + "\r\n";
            }

            // The file is rewritten only when the list has entries, so an empty list leaves the
            // earlier file as it was.
            FileDealUtil.saveStringFile(resultStr, CommUtils.uPanVidListName, CommUtils.uPanVidListPath);
        }
    }

    private void sendMsgToGuardServer()
    {
        cachedThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    boolean isNet = CrashApplication.getInstance().isNetworkAvailable();
                    messageSend(HANDLER_SHOW_NETWORKING, isNet ? 1 : 0, "无网络连接");

                    // 45s 内没有刷新，则进行无响应统计
                    if (System.currentTimeMillis() - mLastSendToGuardTime >= 45000)
                    {
                        mainThreadNoResponseNum++;

                        // 发现大于2次，记录无响应
                        if (mainThreadNoResponseNum > 2)
                        {
                            recordWindowLog("ERROR!!! find the case no response");
                        }

                        mLastSendToGuardTime = System.currentTimeMillis();

                    }


                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    // 定时检查重启的逻辑
    private void heartForReboot()
    {
        if (timesSyncStatus)
        {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY); // 获得小时
            if (hour == 4)// 每天凌晨4点重启
            {
                int min = c.get(Calendar.MINUTE); // 获得分钟

                // The 60 s check stops a second reboot in the same minute. After a reboot at
                // 04:07, the first call only stamps bootTimes, and for the rest of minute 07 less
                // than 60 s has passed.
                if (min == rebootRandomMinute &&
                        (System.currentTimeMillis() - bootTimes) > 60 * 1000)
                {
                    if (logger != null)
                    {
                        logger.info("Start to app auto reboot.");
                    }
                    destroyAll(true, " 4点重启! ", MAINACTIVITY_ERROR_ONEDAYREBOOT);
                }
            }
        } else
        {
            //  没有同步时间，就认为是初始时间
            bootTimes = System.currentTimeMillis();
            timesSyncStatus = true;
        }
    }

    // 定时检查背景图片的逻辑
    private void checkBkImageExist()
    {
        String bkImgUrl = sharedPreferences.getString("bkImgUrlKey", "");
        File bkImg = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/back_img.jpg");
        File bkImg1 = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/back_img1.jpg");

        // A download is started only when neither background file exists and a URL has been
        // stored. Java's File collapses the doubled separator in these paths.
        if (!bkImg.exists() && !bkImg1.exists() && !bkImgUrl.equals(""))
        {
            downloadPicShow(bkImgUrl, null, 0);
        }
    }

    // 定时检查再下载图片的逻辑
    private void checkReDownloadPic()
    {
        boolean result = false;

        // 重下载功能开启后才检查
        if (isReDownloadPicFinish)
        {
            long nowTime = System.currentTimeMillis();
            // While failure records exist, message 707 is sent at most once per 60 s. The
            // timestamp moves only when a send happens.
            if (nowTime - heartEventUploadPicLastTime > 60 * 1000)
            {
                // 判断记录下载失败的记录中是否有图片没下载成功
                String picFailed = sharedPreferences.getString("picDownloadFailRecord", "");

                boolean flag = picFailed.length() > 0;

                if (flag)
                {
                    heartEventUploadPicLastTime = nowTime;
                    result = true;
                }

            }
        }

        if (result)
        {
            recordWindowLog("fail-download pic begin downloading!!!!");
            messageSend(HANDLER_REDOWNLOAD_MEDIA, 0, null);
        }
    }

    // 心跳逻辑
    private void heartForConnectLogic()
    {
        try
        {
            // The counter is raised before any work, so an exception later in the body does not
            // stop later ticks. The checks run every 2, 5, 10, 29, 61 and 1400 ticks. At tick 1400
            // the 2, 5 and 10 tasks run too.
            heartbeatCount++;
            String heartToSend = sendFastHeartEvent();

            if (heartbeatCount % 2 == 0)
            {
                if (logger != null)
                {
                    logger.info("Heart logic to keep alive.");
                }
                editor.putLong("lastSendHeartMsgTime", lastSendHeartMsgTime).apply();

            }

            // 每5次心跳写一次播放日志
            if (heartbeatCount % 5 == 0)
            {
                writePlayLog();
            }

            // 打印log信息，方便优化
            if (heartbeatCount % 10 == 0)
            {
                recordWindowLog("Heart msg :" + heartToSend);
            }

            if (heartbeatCount % 29 == 0)
            {
                checkIfUploadLog();
            }

            if (heartbeatCount % 61 == 0)
            {
                checkIfUpdateApp();
            }

            if (heartbeatCount % 1400 == 0)
            {
                boolean needEffect = (SpUtils.getBoolean("tx_hby",false) || SpUtils.getBoolean("tx_fh",false) || SpUtils.getBoolean("tx_ly",false) || SpUtils.getBoolean("tx_bz",false));
                if(needEffect)
                {
                    // The particle effect is started through update_tip, not on the calling
                    // thread, and only if at least one of the four effect flags is set.
                    update_tip.post(new Runnable()
                    {
                        public void run()
                        {

                            showParticleEffects();
                        }
                    });
                }

            }

        } catch (Exception e)
        {
            if (logger != null)
            {
                logger.error("Method heartForConnectLogic()!!", e);
            }
        }
    }

    private void writePlayLog()
    {
        List<PlayInfoLogModel> playInfoList = new ArrayList<>();

        for (AppFileBean bean : allFileList)
        {
            PlayInfoLogModel playInfoLogModel = new PlayInfoLogModel();
            playInfoLogModel.setMedia_id(bean.getMedia_id());

            // Only media with a play count are logged. Image and office time is count × the
            // configured interval, for example 3 plays × 10 = 30. Other types use count × the
            // entry in videoTimeMap, which must exist for that id, or unboxing null throws.
            if (playLogMap.get(bean.getMedia_id()) != null)
            {
                playInfoLogModel.setPlayback_num(playLogMap.get(bean.getMedia_id()));
                if (bean.getMedia_type().equals("image"))
                {
                    playInfoLogModel.setPlayback_time(
                            playLogMap.get(bean.getMedia_id()) * CommUtils.imageSettinginterval);
                } else if (bean.getMedia_type().equals("office"))
                {
                    playInfoLogModel.setPlayback_time(
                            playLogMap.get(bean.getMedia_id()) * CommUtils.officeSettingInterval);
                } else
                {
                    playInfoLogModel.setPlayback_time(
                            (int) (playLogMap.get(bean.getMedia_id()) *  videoTimeMap.get(bean.getMedia_id())));
                }

                playInfoList.add(playInfoLogModel);
            }
        }

        if (htmlPlayLogMap != null && htmlPlayLogMap.size() > 0)
        {
            Iterator<Map.Entry<Integer, long[]>> it = htmlPlayLogMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = it.next();
                int mediaId = (Integer) entry.getKey();
                long[] playbackValues = (long[]) entry.getValue();

                PlayInfoLogModel playInfoLogModel = new PlayInfoLogModel();
                playInfoLogModel.setMedia_id(mediaId);
                // Counts and times held as long are cut to int here.
                playInfoLogModel.setPlayback_num((int) playbackValues[0]);
                playInfoLogModel.setPlayback_time((int) playbackValues[1]);
                playInfoList.add(playInfoLogModel);
            }
        }

        RebootLogModel rebootLogModel = new RebootLogModel();
        rebootLogModel.setPowerOn(playInfoList);

        long time1 = SpUtils.getLong("reboot_millis", 0);
        long time2 = SpUtils.getLong("shutdown_millis", 0);

        rebootLogModel.setPower_time(time1);

        // A stored shutdown time is used only if it is later than the last boot. Otherwise the
        // device has been running since that boot, and the current time is used.
        if (time1 < time2)
        {
            rebootLogModel.setShutdown_time(time2);
        } else
        {
            rebootLogModel.setShutdown_time(System.currentTimeMillis());
        }

        List<RebootLogModel> rebootList = new ArrayList<>();
        rebootList.add(rebootLogModel);

        DayLogModel dayLogModel = new DayLogModel();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String todayDate = sdf.format(new Date());

        dayLogModel.setDate(todayDate);

        dayLogModel.setDatetime(System.currentTimeMillis());
        dayLogModel.setDayDevicesInfo(rebootList);

        List<DayLogModel> dayList = new ArrayList<>();
        dayList.add(dayLogModel);

        DeviceLogModel model = new DeviceLogModel();
        model.setGjno(deviceSn);
        model.setDevicesInfo(dayList);

        String resultStr = gson.toJson(model);

        Log.e("&&&&", "" + resultStr);

        // The file name is the yyyy-MM-dd date followed by the serial, so each write on the same
        // day replaces that day's file with the latest snapshot.
        FileDealUtil.saveStringFile(resultStr,
                new StringBuilder().append(todayDate).append(deviceSn).append(".txt").toString(), "rt/play_log");
    }

    private void logCheckLogic(final int times)
    {
        try
        {
            if (heartbeatCount2 % times == 0)
            {
            }

            heartbeatCount2++;

        } catch (Exception e)
        {
            recordWindowLog("ERROR!!! LogCheckLogic--", e);
        }
    }

    private void createNettyLogic()
    {
        cachedThreadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // With no network, no connect is tried. The same inactive event used for connect
                // failures is posted instead.
                if (CrashApplication.getInstance().isNetworkAvailable())
                {
                    if (logger != null)
                    {
                        logger.info("Net connect,create netty.");
                    }
                    createNettyChannel();
                } else
                {
                    if (logger != null)
                    {
                        logger.error("Net not connect,plan to reconnect netty!");
                    }
                    EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                }
            }
        });
    }

    // 创建网络连接通道
    private void createNettyChannel()
    {
        if (channel != null)
        {
            try
            {
                // The old channel is closed and its group shut down. Both fields are then cleared
                // so a new group and bootstrap are built below.
                channel.close();
                group.shutdownGracefully();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            channel = null;
            bootstrap = null;
        }

        try
        {
            if (bootstrap == null)
            {
                // A new event loop group is created for every rebuilt bootstrap. Connect attempts
                // give up after 20 s.
                if (group != null)
                {
                    group.shutdownGracefully();
                }
                group = new NioEventLoopGroup();
                bootstrap = new Bootstrap();
                bootstrap.channel(NioSocketChannel.class);
                MyClientInitializer myClientInitializer = new MyClientInitializer();
                bootstrap.handler(myClientInitializer);
                bootstrap.group(group);
                bootstrap.option(ChannelOption.SO_KEEPALIVE, true);

                bootstrap.option(ChannelOption.TCP_NODELAY, true);
                bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 20000);

                bootstrap.remoteAddress(CommUtils.currentNettyServer, 15525);

                if (logger != null)
                {
                    logger.debug("bootstrapInit !!");
                }
            }

            // The address is passed to connect() on every call, so a changed
            // CommUtils.currentNettyServer takes effect even when the existing bootstrap is
            // reused.
            SocketAddress remoteAddress = new InetSocketAddress(CommUtils.currentNettyServer, 15525);

            ChannelFuture channelFuture = bootstrap.connect(remoteAddress);

            if (channelFutureListener != null)
            {
                channelFuture.removeListener(channelFutureListener);
            }

            channelFutureListener = new ChannelFutureListener()
            {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception
                {
                    if (future.isSuccess())
                    {
                        if (logger != null)
                        {
                            logger.info("Netty connect to server success.");
                        }

                        if (reconnectNettyRunnable != null)
                        {
                            // A pending delayed reconnect is cancelled once a connection succeeds.
                            update_tip.removeCallbacks(reconnectNettyRunnable);
                        }
                        connectServerCount = 0;

                        // The channel field is assigned only here, on a successful connect.
                        channel = future.channel();

                        if (channel != null && channel.isOpen())
                        {
                            // Only the first successful connect registers the device; later
                            // reconnects keep it online with a heartbeat.
                            if (isFirstSendRegister)
                            {
                                if (logger != null)
                                {
                                    logger.info("Netty keep device online by register.");
                                }
                                isFirstSendRegister = false;
                                connectServerOnline();
                            } else
                            {
                                if (logger != null)
                                {
                                    logger.info("Netty keep device online by heart.");
                                }
                                sendFastHeartEvent();
                            }
                        } else
                        {
                            if (logger != null)
                            {
                                logger.error("Netty channel is disconnect!");
                            }
                            EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                        }
                    } else
                    {
                        if (logger != null)
                        {
                            logger.error("Netty connect to server fail!");
                        }

                        EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                    }
                }
            };

            channelFuture.addListener(channelFutureListener);

        } catch (Exception e)
        {
            // Post-increment means the failures counted as 0, 5, 10 and so on are logged: the 1st,
            // 6th and 11th in a row. A successful connect resets the count to 0. The inactive
            // event is posted on every failure.
            if (connectServerCount++ % 5 == 0)
            {
                if (logger != null)
                {
                    logger.error("Netty channel can't connect!!", e);
                }
            }

            EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
        }
    }

	/**
	 * 本活动退出标记
	 */
	private long mExitTime;

	@Override
	protected void onPause() {
		super.onPause();
		recordWindowLog(getLineNumber()+":protected void onPause()!!!");
	}

	@Override
	protected void onStop() {
		// Marks the activity as paused before the video view is told to hold playback.
		isActivityOnPause = true;
		plVideoView.setPauseState(true);
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		recordWindowLog("**************onLowMemory()*********************");
		super.onLowMemory();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new ContextWrapper(newBase) {
			// the audio service is taken from the application context instead of the Activity context
			@Override
			public Object getSystemService(String name) {
				if (Context.AUDIO_SERVICE.equals(name)) {
					return getApplicationContext().getSystemService(name);
				} else {
					return super.getSystemService(name);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recordWindowLog("-------onDestroy()------");
		EventBus.getDefault().unregister(this);
		if (timerHeart != null) timerHeart.cancel();
		if (channel != null) channel.close();
		if (group != null) group.shutdownGracefully();
		// reset then release, and then null, so later null checks skip the released player.
		if(mediaPlayer!=null){
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
		}
		plVideoView.stopPlayback();
		cachedThreadPool.shutdown();
		singleThreadExecutor.shutdown();
		if (scheduledExecutorService != null) scheduledExecutorService.shutdown();
	}

    private void destroyAll(boolean isNeedRebootApk,String exception,int errCode) {
        // commit() writes synchronously, so the flag is stored before killProcess below ends the
        // process.
        editor.putBoolean("isNormalExit", true).commit();
        if(isNeedRebootApk){
        	Intent intent = new Intent();
            intent.setAction("com.zr.webview.rebootReceiver");
            intent.putExtra("abc", System.currentTimeMillis());
            mainActivity.sendBroadcast(intent);
        }else {
            // The shutdown time is stored only when no reboot broadcast is sent.
            SpUtils.put("shutdown_millis",System.currentTimeMillis());
        }
		// Only a non-empty exception text is reported.
		if(exception!=null&&exception.length()>0){
			reportError(exception,errCode);
		}
        recordWindowLog("begin to exit,isNeedRebootApk="+exception);
        QuartzManager.shutdownJobs();
        if(mediaPlayer!=null){
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
		}
        try {
        	if(plVideoView!=null){
				plVideoView.stopPlayback();
			}
        	cachedThreadPool.shutdown();
        	singleThreadExecutor.shutdown();
		}catch (Exception e){
			recordWindowLog("destroyAll",e);
		}
        EventBus.getDefault().unregister(this);
		CrashApplication.getInstance().finishActivity();
        // Ends the process. Nothing after this line runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

	// 监控/拦截/屏蔽系统按键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_UP is handled here. ACTION_DOWN and unmatched keys go to the default
		// dispatch.
		if(event.getAction() == KeyEvent.ACTION_UP){
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            	// While HTML is paused, up/down pages through files only when isUpOrDown is set.
            	// The key is consumed either way.
            	if(isHtmlPause){
            		if(isUpOrDown){
						upAndDonwThreadExecutor.submit(showTopFileRunnable);
					}
					return true;
            	}
            	if(event.getRepeatCount() == 0){
                    isNeedShowChannelNum = true;
					// The first press after the popup is gone only shows the current channel
					// number. The channel is not changed.
					if(channelNumPopup==null){
						showChannelNum();
						return true;
					}
                	if(!isCutChannel){
						// Without channel cutting the channels run 0 to 5, and 5 wraps to 0.
						// Reaching 5 clears playUrlTag.
						if(mCurrentPlayChannel >= 5){
							mCurrentPlayChannel = 0;
						}else{
							mCurrentPlayChannel++;
							if(mCurrentPlayChannel==5){
								playUrlTag = false;
							}
						}
					}else{
						// With channel cutting the range is 0 to channelTotalNum-1. With 4
						// channels, pressing up at 3 goes to 0 and clears playUrlTag.
						if(mCurrentPlayChannel >= channelTotalNum-1){
							mCurrentPlayChannel = 0;
							playUrlTag = false;
						}else{
							mCurrentPlayChannel++;
							if(mCurrentPlayChannel==channelTotalNum-1){
								playUrlTag = false;
							}
						}
					}
					plVideoView.setChannelNum(mCurrentPlayChannel);
                	showChannelNum();
                    // One runnable is reused. A later press removes the queued copy before
                    // reposting it, so at most one delayed switch is ever pending.
                    if(pressKeyRunnable==null){
						pressKeyRunnable = new Runnable() {
							@Override
							public void run() {
								changeChannelLogic(false);
								pressKeyRunnable = null;
							}
						};
					}else{
						update_tip.removeCallbacks(pressKeyRunnable);
					}
                    // Debounce for channel switching. If the previous key was more than 300 ms
                    // ago, the channel switches at once. Otherwise the switch is postponed by 500
                    // ms, and each quicker press cancels the pending one, so a burst of presses
                    // switches only once. Example: presses at 0, 200 and 400 ms switch at 0 ms,
                    // then once more at 900 ms.
                    if(System.currentTimeMillis()-mLastPressKeyTime>300){
						changeChannelLogic(false);
					}else {
						update_tip.postDelayed(pressKeyRunnable,500);
					}
                    mLastPressKeyTime = System.currentTimeMillis();
				}
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            	if(isHtmlPause){
            		if(isUpOrDown){
						upAndDonwThreadExecutor.submit(showBottomFileRunnable);
					}
					return true;
            	}
                if(event.getRepeatCount() == 0){
                	isNeedShowChannelNum = true;
                	if(channelNumPopup==null){
						showChannelNum();
						return true;
					}
                	if(!isCutChannel){
						// Down from 0 wraps to the top channel, which is 5 or channelTotalNum-1.
						if(mCurrentPlayChannel <= 0){
							mCurrentPlayChannel = 5;//循环频道
							playUrlTag = false;
						}else{
							mCurrentPlayChannel--;
						}
					}else{
						if(mCurrentPlayChannel <= 0){
							mCurrentPlayChannel = channelTotalNum-1;
							playUrlTag = false;
						}else{
							mCurrentPlayChannel--;
							if(mCurrentPlayChannel==0){
								playUrlTag = false;
							}
						}
					}
					plVideoView.setChannelNum(mCurrentPlayChannel);
					showChannelNum();
                    if(pressKeyRunnable==null){
						pressKeyRunnable = new Runnable() {
							@Override
							public void run() {
								changeChannelLogic(false);
								pressKeyRunnable = null;
							}
						};
					}else {
						update_tip.removeCallbacks(pressKeyRunnable);
					}
                    if(System.currentTimeMillis()-mLastPressKeyTime>300){
						changeChannelLogic(false);
					}else {
						update_tip.postDelayed(pressKeyRunnable,500);
					}
                    mLastPressKeyTime = System.currentTimeMillis();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            		// Left and right share pressKeyRunnable1 and mLastPressKeyTime with each other
            		// and with up/down. A right press inside the window cancels a pending left
            		// move, and the reverse.
            		if(pressKeyRunnable1!=null){
                    	update_tip.removeCallbacks(pressKeyRunnable1);
                    }
                    pressKeyRunnable1 = new Runnable() {
    						@Override
    						public void run() {
								pressLeftKeyLogic();
    							pressKeyRunnable1 = null;
    						}
    					};
                    if(System.currentTimeMillis()-mLastPressKeyTime>300){
                    	pressLeftKeyLogic();
    				}else {
    					update_tip.postDelayed(pressKeyRunnable1,500);
    				}
                mLastPressKeyTime = System.currentTimeMillis();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
	            	if(pressKeyRunnable1!=null){
	                	update_tip.removeCallbacks(pressKeyRunnable1);
	                }
	                pressKeyRunnable1 = new Runnable() {
							@Override
							public void run() {
								pressRightKeyLogic();
								pressKeyRunnable1 = null;
							}
						};
	                if(System.currentTimeMillis()-mLastPressKeyTime>300){
	                	pressRightKeyLogic();
					}else {
						update_tip.postDelayed(pressKeyRunnable1,500);
					}
                mLastPressKeyTime = System.currentTimeMillis();
                break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Enter/center is ignored for 3000 ms after mExitTime and then falls through to
				// the default dispatch.
				if (System.currentTimeMillis() - mExitTime >= 3000) {
				    if(iv_show_pic.getVisibility() == View.VISIBLE){
						Intent intent = new Intent(this,DisplayImageActivity.class);
						intent.putExtra("imgPath",currentImgPath);
						// A negative index is clamped to 0, so the first file's media id is sent.
						intent.putExtra("imageId",allFileList.get(newAllFileIndex<0?0:newAllFileIndex).getMedia_id()+"");
						startActivityForResult(intent,2000);
						// Pauses playback without the pause icon while the full-screen image
						// activity is open.
						isPausePlayAllContent(true,false);
						return true;
					}
					return isPausePlayAllContent(!isChannelPlayPause,true);
				}
				break;
			default:
				break;
        }
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 暂停或恢复当前播放的内容
	 * @return
	 */
	private boolean isPausePlayAllContent(boolean isPause,boolean isShowPauseIcon) {
		// The flag is set first. The office branch returns early and never reaches the later
		// assignments.
		isChannelPlayPause = isPause;
        if(isPause){
        	try{
        		if(audioFileList.size()>0&&isChannelPlayAudio){
        			if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
        				mediaPlayer.pause();
        			}
        		}
        	}catch (Exception e){
        		e.printStackTrace();
        	}
        	isChannelPlayPause = true;
        	if(isShowPauseIcon)
        		iv_pause.setVisibility(View.VISIBLE);
        	// Stops the timed advance to the next file while paused.
        	update_tip.removeCallbacks(nextPlayRunnable);
        	if(iv_show_pic.getVisibility() == View.VISIBLE){
        		if(isShowPauseIcon){
        			// Removing before posting keeps a single hide timer. The icon hides 3 s after
        			// the last pause.
        			update_tip.removeCallbacks(pauseButtonRunnable);
        			update_tip.postDelayed(pauseButtonRunnable,3000);
        		}
				showTextToast("图片播放已暂停");
			}else if(ll_videoview.getVisibility() == View.VISIBLE){
				if(isShowPauseIcon){
        			update_tip.removeCallbacks(pauseButtonRunnable);
        			update_tip.postDelayed(pauseButtonRunnable,3000);
        		}
				showTextToast("视频播放已暂停");
				plVideoView.pause();
			}else if(ll_office.getVisibility() == View.VISIBLE){
				// For documents, the pause key opens the document viewer instead of pausing. Its
				// result becomes the return value.
				return clickIntoOfficePageLogic(isShowPauseIcon);
			}else{
				showTextToast("没有可执行项");
			}
		}else{
			// Background audio resumes only when no video is playing.
			if(!isPlayingVideo){
				try{
					if(audioFileList.size()>0&&isChannelPlayAudio){
						if(mediaPlayer!=null){
							mediaPlayer.start();
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			if(isShowPauseIcon)
				iv_pause.setVisibility(View.GONE);
			isChannelPlayPause = false;
			if(iv_show_pic.getVisibility() == View.VISIBLE){
				showTextToast("图片播放已恢复");
				// The interval is in seconds. A setting of 10 posts the next file after 10000 ms.
				update_tip.postDelayed(nextPlayRunnable,CommUtils.imageSettinginterval*1000);
				if(isShowPauseIcon){
        			// shutdownNow cancels running tasks, and the executor then rejects any new
        			// submission.
        			scheduledExecutorService.shutdownNow();
					update_tip.removeCallbacks(picTimeRunnable);
					update_tip.postDelayed(picTimeRunnable,1000);
				}
			}else if(ll_videoview.getVisibility() == View.VISIBLE){
				showTextToast("视频播放已恢复");
				try{
					if(plVideoView!=null){
						plVideoView.start();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}else if(ll_office.getVisibility() == View.VISIBLE){
				showTextToast("文档播放已恢复");
				update_tip.postDelayed(nextPlayRunnable,CommUtils.officeSettingInterval*1000);
			}else{
				showTextToast("没有可执行项");
			}
		}
		return true;
	}

	private boolean clickIntoOfficePageLogic(boolean isShowPauseIcon) {
		iv_pause.setVisibility(View.GONE);
		// Until the X5 core is loaded, only a warning is shown. The text differs on first install.
		if(!isLoadFinishX5){
			if(SpUtils.getBoolean("isFirstInstall", true)){
				tipToastUtil.showTipsWarn("请等待X5内核加载完毕");
			}else{
				tipToastUtil.showTipsWarn("请手动重启以加载此功能所需X5内核");
			}
			return true;
		}
		if(isShowPauseIcon){
			String file_id = currentFileId+"";
			// Download completion is stored under the file id as a string key. It defaults to
			// false.
			boolean isDownloadOfficeFinish = SpUtils.getBoolean(file_id, false);
			if(!isDownloadOfficeFinish){
				tipToastUtil.showTipsWarn("文档尚未下载完毕");
			}else{
				Intent intentOffice = new Intent(mainActivity,OfficeFileShowActivity.class);
				intentOffice.putExtra("office_file_name",currentImgPath);
				intentOffice.putExtra("office_id",file_id);
				intentOffice.putExtra("office_time",30);
				startActivity(intentOffice);
			}
		}else{
			showTextToast("文档播放已暂停");
		}
		return true;
	}

	/**
	 * 显示文件标题
	 */
	private void showFileTitle(String fileTitle) {
		if(fileTitle!=null){
			if(fileTitle.contains("/")){
				// The text after the last "_999_" marker wins over the last path segment.
				// "/a/12_999_intro.mp4" shows "intro.mp4".
				if(fileTitle.contains("_999_")){
					tv_file_title.setText(fileTitle.substring(fileTitle.lastIndexOf("_999_")+5));
				}else{
					tv_file_title.setText(fileTitle.substring(fileTitle.lastIndexOf("/")+1));
				}
				if(!isFileTitleShow){
					tv_file_title.setVisibility(View.VISIBLE);
				}
				isFileTitleShow = true;
				// Reposting restarts the 3 s hide timer, so the title hides 3 s after the latest
				// call. A null title changes nothing.
				rl_root.removeCallbacks(showTitleView);
				rl_root.postDelayed(showTitleView,3000);
			}else{
				tv_file_title.setText(fileTitle);
				if(!isFileTitleShow){
					tv_file_title.setVisibility(View.VISIBLE);
				}
				isFileTitleShow = true;
				rl_root.removeCallbacks(showTitleView);
				rl_root.postDelayed(showTitleView,3000);
			}
		}
	}

	/**
	 * 按遥控器左键逻辑
	 */
	private boolean pressLeftKeyLogic(){
		// File navigation is ignored while the progress bar is visible. Left and right differ only
		// in the first argument.
		if(pb_main.getVisibility() != View.VISIBLE){
			newFilePlayLogic(false,true);
		}else{
			showTextToast("请稍等...");
		}
		return true;
	}
	
	/**
	 * 按遥控器右键逻辑
	 */
	private boolean pressRightKeyLogic(){
		if(pb_main.getVisibility() != View.VISIBLE){
			newFilePlayLogic(true,true);
		}else{
			showTextToast("请稍等...");
		}
		return true;
	}

	private void connectServerOnline() {
		//连接服务器
		String registTosend = "";
		int register_flag = 1010;
		try{
			// Runs once per activity instance. Server settings are reset to the defaults and
			// persisted before the first registration.
			if(!InitialiseState){//再次请求时不再重复修改配置
				InitialiseState = true;
				CommUtils.Server_RegistCode = CommUtils.Server_RegistCode1;
				CommUtils.currentNettyServer = CommUtils.defaultNettyServer;
				CommUtils.currentFtpServer = CommUtils.defaultFtpServer;
				editor.putString("serverRegistCode_yj",CommUtils.Server_RegistCode)
						.putString("serviceIp",CommUtils.currentNettyServer)
						.putString("ftpserveraddr",CommUtils.currentFtpServer)
						.putBoolean("playerInitState",InitialiseState).apply();

				recordWindowLog(getLineNumber()+":InitialiseState！！！！！！!!!\n\r"+getLineNumber()+":Ftpserver:"+CommUtils.currentFtpServer+":currentNettyServer:"+CommUtils.currentNettyServer+":Server_RegistCode:"+CommUtils.Server_RegistCode);
			}
			sharedPreferences.getBoolean("isNormalExit", true);
			// If collecting device info throws, a payload with blank and fixed placeholder values
			// is sent instead.
			try{
				registTosend = CommUtils.getRegistToServer(appName,gjno, mCurrentStatus,
						getVolume() ,currentUrl, mCurrentUrlType, deviceSn,
						videoUrl,
						CommUtils.Server_RegistCode,CommUtils.AppVersion,getEquipmentInfo.getIMEI(), getEquipmentInfo.getIMSI(), getEquipmentInfo.getBoard(),
						getEquipmentInfo.getBootLoader(), getEquipmentInfo.getCpu(), getEquipmentInfo.getCpu2(), getEquipmentInfo.getBrand(), getEquipmentInfo.getDevice(),
						getEquipmentInfo.getDisplay(), getEquipmentInfo.getModel(),getEquipmentInfo.getMacAddress(), getEquipmentInfo.getHardWare(), getEquipmentInfo.getSerial(),
						getEquipmentInfo.getSDK(), getEquipmentInfo.getTotalMemory(), getEquipmentInfo.getRelease(), getEquipmentInfo.getManufacturer(), getEquipmentInfo.getSDTotalSize(),
						getEquipmentInfo.getSDAvailableSize(), getEquipmentInfo.getRomTotalSize(), getEquipmentInfo.getRomAvailableSize(),getDefaultMediaId(),getDefaultMediaUpdateTime(),isHasOwner,CommUtils.AppChannel,is_snapshot,register_flag,mVideoAngle);
			}catch (Exception e){
				recordWindowLog("注册信息获取错误",e);
				registTosend = CommUtils.getRegistToServer( ""+ appName,gjno, mCurrentStatus,
						0,""+currentUrl, mCurrentUrlType, ""+deviceSn,
						""+videoUrl,
						""+CommUtils.Server_RegistCode,""+CommUtils.AppVersion, "","", "","", "","", "","", "","", "","","", 18,512L,
						"","","0 GB", "0 GB","","","","",isHasOwner,""+CommUtils.AppChannel,is_snapshot,register_flag,mVideoAngle);
			}
			recordWindowLog("registTosend:"+registTosend);
			// Sends through the bound service when the connection is service-owned, otherwise on
			// the local channel. With no binder yet, nothing is sent.
			if(isNettyConnectByService){
				if(iMyAidlInterface!=null){
					iMyAidlInterface.activitySendToServer(2,registTosend);
				}
			}else {
				CommUtils.sendNettyData(channel,registTosend,true);
			}
		}catch (Exception e){
			recordWindowLog("connectServerOnline() threadPool ERROR",e);
			EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive,null));
			startActivity(new Intent(this, PhotoQrCodeActivity.class)
					.putExtra("QRCodeStr", "null").putExtra("errorCode", e.getMessage()));
			isIntoInitQrActivity = true;
		}finally {
			cachedThreadPool.submit(new Runnable(){
				@Override
				public void run() {
					adFileSave();
					checkIfUploadLog();
				}
			});
		}
	}

    private String appName;// 应用名称

    public IMyAidlInterface iMyAidlInterface;// 绑定service

    /**
     * Restarts the picture timer and, for key presses, shows the picture position or leaves the
     * pictures at the left edge.
     */
    private void resetViewPagerTime(boolean isPressKey, boolean leftKey, int delaySec) {
        isChangePicByKey = true;
        try {
            // Runs at most once per 2 s; delaySec is in seconds, e.g. 5 posts the timer 5000 ms
            // out.
            if (System.currentTimeMillis() - mExitTime > 2000 && scheduledExecutorService != null) {
                mExitTime = System.currentTimeMillis();
                scheduledExecutorService.shutdownNow();
                update_tip.removeCallbacks(picTimeRunnable);
                update_tip.postDelayed(picTimeRunnable, delaySec * 1000);
            }
            if (isPressKey && picAdapterList != null && picAdapterList.size() >= 1 && iv_show_pic.getVisibility() == View.VISIBLE) {
                // && binds before ||: this is (several pictures and imageSettingnums != 1) or any
                // other content allowed.
                if (picAdapterList.size() != 1 && CommUtils.imageSettingnums != 1 || judgeVideosAllowable()
                        || judgeHtmlAllowable() || judgeOfficeAllowable()) {
                    // On channel 0 the count shown is capped at imageSettingnums; e.g. 10 pictures
                    // with a setting of 6 shows "/6".
                    if (picAdapterList.size() > CommUtils.imageSettingnums && mCurrentPlayChannel == 0) {
                        theBigNumForShowPic = CommUtils.imageSettingnums;
                    } else {
                        theBigNumForShowPic = picAdapterList.size();
                    }
                    if (leftKey) {
                        isViewPagerBorderRight = false;
                        // At position 0 the first left press only shows the index and arms the
                        // border flag; the next one leaves the pictures.
                        if (viewPagerCurrentPosition <= 0) {
                            if (!isViewPagerBorderLeft && picAdapterList.size() != 1) {
                                showImgIndex();
                                isViewPagerBorderLeft = true;
                            } else {
                                // 已到左边界，切换到文档或视频
                                isViewPagerBorderLeft = false;
                                if (judgeOfficeAllowable()) {
                                    // Office content always restarts from the first document.
                                    currentOfficeIndex = 0;
                                    update_tip.sendEmptyMessage(HANDLER_OFFICE_START);
                                } else if (judgeVideosAllowable()) {
                                    playUrlTag = true;
                                    messageSend(HANDLER_VIDEO_START, 1, null);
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
                    String imgPath = picAdapterList.get(0).getImgPath();
                    showFileTitle(imgPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImgIndex() {// 显示当前图片序号
        int showPicNum = viewPagerCurrentPosition + 1;
        // Keeps the shown number within 1..theBigNumForShowPic; e.g. position 7 with a cap of 6
        // shows 6/6.
        if (showPicNum <= 0) {
            showPicNum = 1;
        } else if (showPicNum > theBigNumForShowPic) {
            showPicNum = theBigNumForShowPic;
        }
        showTextToast("图片：" + showPicNum + "/" + theBigNumForShowPic, 1000, 83);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {// 回传值

            // No break here: after deleting the image, case 2022 falls through into 202's reset,
            // so the HTML play log, the activity flags and the QR screen are handled on that path
            // too.
            case 2022:
                // A negative pager position is clamped to 0, so this still reads the first entry;
                // it assumes the list is not empty.
                deleteSingleImage(picAdapterList.get(viewPagerCurrentPosition >= 0 ? viewPagerCurrentPosition : 0).getMediaId());
            case 202:
                if (currentHtmlId != 0) {
                    if (htmlPlayLogMap.get(currentHtmlId) != null) {
                        long playNum = htmlPlayLogMap.get(currentHtmlId)[0];
                        long startTimeOfOne = htmlPlayLogMap.get(currentHtmlId)[1];
                        // The entry becomes {count + 1, seconds since the stored value}; e.g. {3,
                        // a time 10 000 ms ago} becomes {4, 10}.
                        htmlPlayLogMap.put(currentHtmlId, new long[]{++playNum, (System.currentTimeMillis() - startTimeOfOne) / 1000});
                    }
                    currentHtmlId = 0;
                }
                isIntoInitQrActivity = false;
                isIntoHtmlActivity = false;
                isPausePlayAllContent(false, false);
                intoInitQrActivity();
                break;

            // Next channel wraps from the last index (the carousel) to 0; playUrlTag is cleared on
            // the wrap and on reaching the last index.
            case 1000:
                isNeedShowChannelNum = true;
                if (mCurrentPlayChannel >= channelTotalNum - 1) {
                    mCurrentPlayChannel = 0;
                    playUrlTag = false;
                } else {
                    mCurrentPlayChannel++;
                    if (mCurrentPlayChannel == channelTotalNum - 1) {
                        playUrlTag = false;
                    }
                }
                plVideoView.setChannelNum(mCurrentPlayChannel);
                showChannelNum();
                // A single shared runnable debounces the key: one created earlier is only
                // unposted, not replaced.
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
                // A press more than 300 ms after the previous one switches at once; faster presses
                // only switch 500 ms after the last one.
                if (System.currentTimeMillis() - mLastPressKeyTime > 300) {// 延迟切换频道
                    changeChannelLogic(false);
                } else {
                    update_tip.postDelayed(pressKeyRunnable, 500);
                }
                mLastPressKeyTime = System.currentTimeMillis();
                break;
            // Mirror of 1000: previous channel, wrapping from 0 to the last index.
            case 1001:
                isNeedShowChannelNum = true;
                if (mCurrentPlayChannel <= 0) {
                    mCurrentPlayChannel = channelTotalNum - 1;
                    playUrlTag = false;
                } else {
                    mCurrentPlayChannel--;
                    if (mCurrentPlayChannel == 0) {
                        playUrlTag = false;
                    }
                }
                plVideoView.setChannelNum(mCurrentPlayChannel);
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
                if (System.currentTimeMillis() - mLastPressKeyTime > 300) {// 延迟切换频道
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

    private Runnable pressKeyRunnable;// 当按频道按键的延迟切换频道

    /**
     * Switches content to channel number num; isAutoChange is not read here.
     */
    private void doChange(int num, boolean isAutoChange) {
        stopVideoOrAudio();
        // The view is reset to "0" before any lookup, so an early return below still leaves it on
        // that id.
        plVideoView.changeVideosByChannelId("0");
        if (channelIndexToId == null) {
            return;
        }
        // A number past the channel count has no channel, so video is stopped and the picture area
        // restored on the handler thread.
        if (num > CommUtils.channelIdToName.size()) {
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    stopVideoOrAudio();
                    isFullScreenMode = false;
                    ll_videoview.setVisibility(View.GONE);
                    iv_show_pic.setVisibility(isExistPicArea ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            // Channel numbers count back from the map size: with 3 channels, num 1 reads index 2
            // and num 3 reads index 0, while num 0 asks for index 3, which showChannelNum does not
            // fill for that size, so currentId is null.
            String currentId = channelIndexToId.get(CommUtils.channelIdToName.size() - num);
            // An id of "0" is treated the same as no channel id.
            if (currentId != null && currentId.equals("0")) {
                currentId = null;
            }
            getImgInfoBySp(currentId);
            plVideoView.changeVideosByChannelId(currentId);
            // A channel with no pictures falls back to messages 1002 and 1007.
            if (picAdapterList == null || picAdapterList.size() <= 0) {
                update_tip.sendEmptyMessage(HANDLER_TEXTS_START);
                update_tip.sendEmptyMessage(HANDLER_VIDEO_START);
            }
        }
    }

    private void changeChannelLogic(boolean isAutoInto) {
        doChange(mCurrentPlayChannel, isAutoInto);
        // The limit is size, not size - 1, so the carousel entry (index == size) is saved as well.
        if (CommUtils.channelIdToName != null && CommUtils.channelIdToName.size() >= mCurrentPlayChannel) {
            SpUtils.put("mCurrentPlayChannel", mCurrentPlayChannel);// 保存当前频道号
        }
        recordWindowLog("切换频道--mCurrentPlayChannel=" + mCurrentPlayChannel);
        try { // 切换频道后关闭视频、留言和文档界面
            isFullScreenMode = false;
            ll_videoview.setVisibility(View.GONE);
            rl_leave_word.setVisibility(View.GONE);
            ll_office.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only the first back event counts; an open channel list absorbs it and nothing else
        // happens.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {// 退出应用
            if (channelNumPopup != null && channelNumPopup.isShowing()) {
                channelNumPopup.dismiss();
                channelNumPopup = null;
                return flag;
            }
            // For this channel, back opens the QR screen instead of the exit dialog.
            if (CommUtils.AppChannel.equals("华为")) {
                Intent intent = new Intent(mainActivity, PhotoQrCodeActivity.class);
                intent.putExtra("QRCodeStr", CommUtils.QRCodeString);
                intent.putExtra("input_type", 2);
                startActivity(intent);
            } else {
                new CommomDialog(this, R.style.dialog, "确定要退出一键上屏吗？", new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            destroyAll(false, null, MAINACTIVITY_ERROR_KEYEXIT);
                        }
                    }
                }).setTitle("退出应用").show();
            }
            return flag;
        }
        // Content is paused before the menu opens, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {// 菜单键
            isPausePlayAllContent(true, false);
            showMenuList();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void refreshQrCode() {// 刷新二维码
        String data = CommUtils.getRegistToServer1(appName, gjno, mCurrentStatus, getVolume(), currentUrl, mCurrentUrlType, deviceSn, videoUrl, CommUtils.Server_RegistCode, CommUtils.AppVersion,
                getEquipmentInfo.getIMEI(), getEquipmentInfo.getIMSI(), getEquipmentInfo.getBoard(), getEquipmentInfo.getBootLoader(), getEquipmentInfo.getCpu(), getEquipmentInfo.getCpu2(), getEquipmentInfo.getBrand()
                , getEquipmentInfo.getDevice(), getEquipmentInfo.getDisplay(), getEquipmentInfo.getModel(), getEquipmentInfo.getMacAddress(), getEquipmentInfo.getHardWare(), getEquipmentInfo.getSerial(), getEquipmentInfo.getSDK(), getEquipmentInfo.getTotalMemory()
                , getEquipmentInfo.getRelease(), getEquipmentInfo.getManufacturer(), getEquipmentInfo.getSDTotalSize(), getEquipmentInfo.getSDAvailableSize(), getEquipmentInfo.getRomTotalSize(), getEquipmentInfo.getRomAvailableSize(), getDefaultMediaId(), getDefaultMediaUpdateTime(), isHasOwner, CommUtils.AppChannel, is_snapshot, com.tencent.smtt.sdk.a.a, mVideoAngle);
        recordWindowLog("重新刷新二维码");
        // When the service owns the netty link, data goes through the bound interface; if it is
        // not bound yet, this refresh is dropped.
        if (isNettyConnectByService) {
            try {
                if (iMyAidlInterface != null) {
                    iMyAidlInterface.activitySendToServer(-1, data);// 发送数据到netty
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (logger != null) logger.debug("refresh_qrcode - " + data);
            CommUtils.sendNettyData(channel, data, true);
        }
    }

    private void showChannelNum() {// 显示频道列表
        // One-shot: only the channel keys set this flag, so other callers do not pop the list up.
        if (!isNeedShowChannelNum) return;
        isNeedShowChannelNum = false;

        if (channelIndexToId == null) {
            channelIndexToId = new HashMap<>();
        }

        // The popup is built and shown once; later calls only refresh its list. Width is 16% of
        // the screen, e.g. 1920 px gives 307.
        if (channelNumPopup == null) {
            View view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_channel_num, null);
            lv_pop_channel = (ListView) view.findViewById(R.id.lv_pop_channel);
            channelNumPopup = new PopupWindow(view, (int) (Utils.screen_Width * 0.16), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not focusable, so key presses keep reaching this activity while the list is open.
            channelNumPopup.setFocusable(false);
            channelNumPopup.setOutsideTouchable(false);
            channelNumPopup.setBackgroundDrawable(new BitmapDrawable());
            channelNumPopup.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
        }

        List<String> channelList = new ArrayList<>();
        if (CommUtils.channelIdToName.size() > 0) {
            int index = 0;
            for (Map.Entry<String, String> chanelMap : CommUtils.channelIdToName.entrySet()) {
                Log.e("----", "channelId= " + chanelMap.getKey() + ", channelName = " + chanelMap.getValue());
                channelList.add(chanelMap.getValue());
                // Indexes follow the map's iteration order, which doSwitch relies on through
                // channelIndexToId.
                channelIndexToId.put(index, chanelMap.getKey());
                index++;
            }
        }

        // The carousel entry is always last, so channelTotalNum is map size + 1; e.g. 3 channels
        // give 4, with the carousel at index 3.
        channelList.add("轮播频道");
        channelTotalNum = channelList.size();
        lv_pop_channel.setAdapter(new PopupChannelListAdapter(getApplicationContext(), channelList, mCurrentPlayChannel));

        if (channelListShowRunnable == null) {
            channelListShowRunnable = new Runnable() {
                @Override
                public void run() {
                    if (channelNumPopup != null && channelNumPopup.isShowing()) {
                        channelNumPopup.dismiss();
                        channelNumPopup = null;
                    }
                    channelListShowRunnable = null;
                }
            };
        }
        // Removing first restarts the timer, so the list closes 7 s after the last channel change.
        update_tip.removeCallbacks(channelListShowRunnable);
        update_tip.postDelayed(channelListShowRunnable, 7 * 1000);
    }

	private PopupWindow menuListPopup;//菜单弹窗
    private ListView lv_pop_menu;//菜单列表

	@SuppressLint("InflateParams")
	private void showMenuList(){
		if (menuListPopup == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			//根据指定的布局文件生成View
			View vHandler = mLayoutInflater.inflate(R.layout.pop_channel_num, null);
			//在该View中找到ListView
			lv_pop_menu = (ListView) vHandler.findViewById(R.id.lv_pop_channel);
			//创建PopupWindow对象，指定宽度和高度
			menuListPopup = new PopupWindow(vHandler, (int)(Utils.screen_Width*0.16), ViewGroup.LayoutParams.WRAP_CONTENT);
			//设置可以获取焦点
			menuListPopup.setFocusable(true);
			//设置不可以触摸弹出框以外的区域
			menuListPopup.setOutsideTouchable(false);
			menuListPopup.setBackgroundDrawable(new BitmapDrawable());

			ViewGroup rootview = (ViewGroup) findViewById(android.R.id.content);
			View showview = rootview.getChildAt(0);// 在屏幕右侧居中显示该布局
			menuListPopup.showAtLocation(showview, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
		}

		List<String> myStringArray = new ArrayList<String>();
		myStringArray.add("屏幕码");
		myStringArray.add("菜   单");
		myStringArray.add("删   除");
		final boolean isOfficePart = ll_office.getVisibility() == View.VISIBLE;
		if(!isOfficePart) {
			myStringArray.add("横竖屏");
			myStringArray.add(isFullScreen?"标   准":"全   屏");
		}

		PopupMenuListAdapter adapter = new PopupMenuListAdapter(getApplicationContext(), myStringArray,0);
		// 设置适配器
		lv_pop_menu.setAdapter(adapter);
		//ListView键盘选择监听
		lv_pop_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setMenuListExistTime(5);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		lv_pop_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						startActivity(new Intent(mainActivity, PhotoQrCodeActivity.class)
								.putExtra("QRCodeStr", CommUtils.QRCodeString)
								.putExtra("input_type",1));
						break;
					case 1:
						startActivity(new Intent(mainActivity, HingeActivity.class));
						break;
					case 2:
						update_tip.removeCallbacks(menuListShowRunnable);
						//对话框
						new AlertDialog.Builder(MainActivity.this).setTitle("操 作 提 示")
								.setMessage("是否执行删除?")
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface arg0) {
										setMenuListExistTime(0);
									}
								})
								.setPositiveButton("确定", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick (DialogInterface dialog, int which){
										showProgressDialog("删除中...");
										update_tip.postDelayed(new Runnable() {
											@Override
											public void run() {
												dbToDeleteSingleData(currentFileId+"");
												newAllFileIndex=-1;//重新播放
												newFilePlayLogic(true);
												cancelProgressDialog();
												//隐藏drop-down menu
												menuListPopup.dismiss();
												menuListPopup = null;
											}
										}, 1000);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								dialog.cancel();
							}
						}).show();
						break;
					case 3:
						if(isOfficePart){
							startActivity(new Intent(mainActivity, HingeActivity.class));
							break;
						}
						imgRotation += 90;
						if (imgRotation >= 360) {
							imgRotation = 0;
						}
						SpUtils.put("common_rotation", imgRotation);

						if(iv_show_pic.getVisibility()==View.VISIBLE) {
							iv_show_pic.setRotation(imgRotation);
							iv_show_pic1.setRotation(imgRotation);

							singleThreadExecutor.submit(new Runnable() {
								@Override
								public void run() {
									AppFileDao mainDao = AppFileDao.getInstance(getApplicationContext());
									SyncAppFileDao syncDao = SyncAppFileDao.getInstance(getApplicationContext());
									mainDao.update3("media_id", currentFileId + "", "rotation", imgRotation + "");
									syncDao.update3("media_id", currentFileId + "", "rotation", imgRotation + "");

									updateAllFileList(mainDao);
								}
							});
						}
						if(ll_videoview.getVisibility()==View.VISIBLE) {
							if (imgRotation == 90) {
								plVideoView.setDisplayOrientation(270);
							} else if (imgRotation == 270) {
								plVideoView.setDisplayOrientation(90);
							} else {
								plVideoView.setDisplayOrientation(imgRotation);
							}

							singleThreadExecutor.submit(new Runnable() {
								@Override
								public void run() {
									AppFileDao mainDao = AppFileDao.getInstance(getApplicationContext());
									SyncAppFileDao syncDao = SyncAppFileDao.getInstance(getApplicationContext());
									mainDao.update3("media_id", currentFileId + "", "rotation", imgRotation + "");
									syncDao.update3("media_id", currentFileId + "", "rotation", imgRotation + "");

									updateAllFileList(mainDao);
								}
							});
						}

						setMenuListExistTime(5);
						break;
					case 4:
						//全屏显示
						if(!isFullScreen) {
							SpUtils.put("isFullScreen",true);
							isFullScreen=true;
						}else{
							SpUtils.put("isFullScreen",false);
							isFullScreen=false;
						}
						//隐藏drop-down menu
						if(menuListPopup!=null&&menuListPopup.isShowing()){
							menuListPopup.dismiss();
							menuListPopup=null;
						}
						promptReboot("图片、视频全屏");
						break;
				}
			}
		});
		menuListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				menuListPopup=null;
				if(!isActivityOnPause)
					isPausePlayAllContent(false,false);
			}
		});

		//设置自动隐藏
		setMenuListExistTime(5);
	}
	
	private void setMenuListExistTime(int time) {
		if(menuListShowRunnable==null){
			menuListShowRunnable = new Runnable() {
				@Override
				public void run() {
					if(menuListPopup!=null&&menuListPopup.isShowing()){
						//隐藏popup menu
						menuListPopup.dismiss();
						menuListPopup=null;
					}
					
					menuListShowRunnable=null;
				}
			};
		}
		update_tip.removeCallbacks(menuListShowRunnable);
		update_tip.postDelayed(menuListShowRunnable, time*1000);
	}

	private void beginApkUpdateForFtp(String reqFilePath)throws Exception{
		String updateApkName="99viewupdate.apk";

		File oldFile = new File(CommUtils.appworkpath + updateApkName);
		if (oldFile.exists()) {
			oldFile.delete();
		}

		String updateApkFileServerPath = CommUtils.updatexml;
		int index = updateApkFileServerPath.indexOf("/");
		updateApkFileServerPath = updateApkFileServerPath.substring(index);
		FTP ftp = new FTP(1);
		FTPClient client=ftp.getFtpClientHandel();
		ftp.openConnect();
		if(reqFilePath!=null)updateApkFileServerPath=reqFilePath;
		FTPFile[] apkPackFile = client.listFiles(updateApkFileServerPath);
		recordWindowLog("UPDATE APK: apk升级包服务器路径 = "+ updateApkFileServerPath);

		if (apkPackFile.length != 0) {
			File dir = new File(CommUtils.appworkpath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
            String appPackageLocalPath=CommUtils.appworkpath + updateApkName;
            long pkgServerSize=apkPackFile[0].getSize();

            File apkLocalPackage=new File(appPackageLocalPath);
			long localApkSize=0;
            recordWindowLog("更新包开始下载!!!");
			update_tip.post(new Runnable() {
				@Override
				public void run() {
					showProgressDialog("内测版下载中...");
				}
			});
			long progress=0;
			long step = pkgServerSize / 100;

            long pkgCurrentReadSize=0;

			OutputStream outputStream = null;
			InputStream input = null;
			try {
			outputStream = new FileOutputStream(apkLocalPackage, true);

			client.setRestartOffset(localApkSize);
			input = client.retrieveFileStream(updateApkFileServerPath);
			byte[] b = new byte[1024];
            int j = 0;
            isApkUpdating=true;
            while ((j = input.read(b)) != -1) {
            	outputStream.write(b, 0, j);
				pkgCurrentReadSize+=j;
				if((pkgCurrentReadSize / step)!=progress){
					progress=(pkgCurrentReadSize / step);
				}
            }

            outputStream.flush();
            outputStream.close();
            input.close();
            if (client.completePendingCommand()){
                recordWindowLog("更新包下载完成");

				ftp.closeConnect();

                Thread.sleep(1000);
				long playerUpdateTime=System.currentTimeMillis();
                recordWindowLog(getLineNumber()+":下载完毕，开始安装!!!"+"\n\r:playerUpdateTime:"+playerUpdateTime);
				editor.putLong("playerUpdateTime",playerUpdateTime).commit();
				messageSend(HANDLER_AUTO_UPDATE_PROMPT,0,null);
                Thread.sleep(4000);

				installApk(apkLocalPackage);
            }else{
                recordWindowLog("更新包下载完成，但错误结束");
				ftp.closeConnect();
            }
			update_tip.post(new Runnable() {
				@Override
				public void run() {
					cancelProgressDialog();
				}
			});
			} catch (Exception e) {
				isApkUpdating=false;
				update_tip.post(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
					}
				});
				if (client.isConnected())
					ftp.closeConnect();
				throw e;
			} finally {
				if (outputStream != null)
					outputStream.close();
				if (input != null)
					input.close();
			}
		} else {
            isApkUpdating=false;
			update_tip.post(new Runnable() {
				@Override
				public void run() {
					showTextToast("未检测到内测版！");
				}
			});
            recordWindowLog("UPDATE APK: apk升级包不存在");
			ftp.closeConnect();
		}
	}

	protected void installApk(File file) {
		int oldVersion = VersionUtil.getVersionCode(MainActivity.this);
		int newVersion = VersionUtil.getApkVersionCode(MainActivity.this,file.getAbsolutePath());
		recordWindowLog("程序升级!! oldVersion="+oldVersion+"||newVersion="+newVersion);
		if (newVersion>=oldVersion){
			recordWindowLog("开始安装！！！");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
			messageSend(HANDLER_AUTO_UPDATE_PROMPT,2,null);
		}else{
			messageSend(HANDLER_AUTO_UPDATE_PROMPT,1,null);
			recordWindowLog("安装包版本过低！！！");
		}
	}
	
	private void checkIfUpdateApp() {
		cachedThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				String methodLogTag = "CHECK UPDATE APK TAG: ";
				String path1 = CommUtils.saveRootPath + File.separator + "QRCodeString.jpg";
				File file = new File(path1);
				if (!file.exists()) {
					recordWindowLog(methodLogTag+"二维码图片未本地化，不下载APK更新包！");
					return;
				}
				if(!botinit) {
					botinit=true;
					updateUsbInfo();
				}
				String updateFilePath = CommUtils.currentFtpServer + CommUtils.updatexml + CommUtils.updatexmlrightnowtag;
				try {
					int index = updateFilePath.indexOf("/");
					updateFilePath = updateFilePath.substring(index);
					recordWindowLog(methodLogTag+"server tag file path = "+ updateFilePath);
					FTP ftp = new FTP(1);
					FTPClient client = ftp.getFtpClientHandel();
					ftp.openConnect();
					try {
					FTPFile[] apkTagFiles = client.listFiles(updateFilePath);
					if (apkTagFiles.length == 0) {
						recordWindowLog(methodLogTag+"tag file not exist");
						return;
					}

					long serverSize = apkTagFiles[0].getSize();
					recordWindowLog(methodLogTag+"tag file size="+ serverSize );
					if (serverSize > 0) {
						File apkTagFileLocal = new File(CommUtils.appworkpath + updateApkVersionName);
						if (apkTagFileLocal.exists()) {
							apkTagFileLocal.delete();
						}
						int result=ftp.downloadSingleFile2(updateFilePath, CommUtils.appworkpath, updateApkVersionName);
						if(result>=0) {
							File apkLocalTagFile = new File(CommUtils.appworkpath + updateApkVersionName);
							FileInputStream in = new FileInputStream(apkLocalTagFile);
							byte[] bs = new byte[Integer.valueOf(String.valueOf(serverSize))];
							in.read(bs);
							String serverUpdateSign = new String(bs);
							in.close();

							recordWindowLog(methodLogTag+"server apk version = "+serverUpdateSign);

							int currentVersion = VersionUtil.getVersionNum(CommUtils.AppVersion);
							int serverVersion = VersionUtil.getVersionNum(serverUpdateSign);
							recordWindowLog(methodLogTag+"设备版本值="+ currentVersion +"\t云端版本值=" + serverVersion);
							if (currentVersion < serverVersion) {
								update_tip.sendEmptyMessage(HANDLER_APK_UPDATE);
							}
						}else{
							recordWindowLog(methodLogTag+"tag file download fail");
						}
						ftp.closeConnect();
					}
					} finally {
						if (client.isConnected())
							ftp.closeConnect();
					}
				} catch (Exception e) {
					recordWindowLog(methodLogTag+"ERROR!!",e);
				}
			}
		});
	}
	/**
	 * 广告文件保存
	 */
	private void adFileSave() {
		String methodLogTag = "DOWNLOAD AD: ";
		try {
			String updateFilePath = CommUtils.currentFtpServer+"/ad_file";
			int index = updateFilePath.indexOf("/");
			updateFilePath = updateFilePath.substring(index,updateFilePath.trim().length());
			recordWindowLog(methodLogTag+"server ad file path = "+ updateFilePath);
			FTP ftp = new FTP(1);
			FTPClient client = ftp.getFtpClientHandel();
			ftp.openConnect();

			FTPFile[] adFile = client.listFiles(updateFilePath);

            File adFileDir=new File(CommUtils.saveAdFilePath);

			recordWindowLog(methodLogTag+"server ad num="+ adFile.length);
			if(adFile.length>0) {
				List<String> adFileList=new ArrayList<String>();
				if(adFileDir.exists()){
					File[] files=adFileDir.listFiles();
					for(File tempfile:files)
						adFileList.add(tempfile.getName());
				}
				for(FTPFile pollFile:adFile){
				    String fileServerName=pollFile.getName();
                    int result;
                    if (!adFileList.contains(fileServerName)) {
						result = ftp.downloadSingleFile2(updateFilePath+"/"+ fileServerName, CommUtils.saveAdFilePath + "/",  fileServerName);
						if(result==0)
							recordWindowLog(methodLogTag+"Ad file download success name="+ fileServerName);
					}
				}
			}else{
				if(adFileDir.exists()){
					File[] files=adFileDir.listFiles();
					for(File tempfile:files)
						tempfile.delete();
				}
			}
			ftp.closeConnect();
		} catch (Exception e) {
			recordWindowLog(methodLogTag+"ERROR!!",e);
		}
	}
	/**
	 * 检查服务器是否要求上传日志
	 */
	private void checkIfUploadLog() {
		String methodLogTag = "CHECK UPLOAD LOG TAG: ";
		try {
			String updateFilePath = CommUtils.currentFtpServer + CommUtils.isUpdateLogTagFile;
			int index = updateFilePath.indexOf("/");
			updateFilePath = updateFilePath.substring(index);
			recordWindowLog(methodLogTag+"server tag file path="+updateFilePath);
			FTP ftp = new FTP(1);
			FTPClient client = ftp.getFtpClientHandel();
			ftp.openConnect();
			FTPFile[] matterFile;
			try {
				matterFile = client.listFiles(updateFilePath);
			} finally {
				ftp.closeConnect();
			}

            if (matterFile.length == 0) {
				recordWindowLog(methodLogTag+"server tag file not exist");
                return;
            }
            long serverSize = matterFile[0].getSize();
			recordWindowLog(methodLogTag +"server tag file size = "+ serverSize);

            if (serverSize > 0) {
				updateSystemLogDoNotDEL();
            }
		} catch (Exception e) {
			recordWindowLog(methodLogTag+"ERROR!!",e);
		}
	}

    private int theBigNumForShowPic;                                 //轮播显示的图片数量上限

    private void updateSystemLogDoNotDEL() {
        String ip = CommUtils.serverIpForLog;

        recordWindowLog(getMethodName() + ":本地日志上传");
        try {
            FTP ftp = new FTP(ip, "admin", "FTP_LOG_PASSWORD");
            File folder = new File(CommUtils.saveLogPath + File.separator);
            File[] files = folder.listFiles();

            //上传
            for (File file : files) {
                String localPath = file.getCanonicalPath();
                String remoteFileName = file.getName();
                recordWindowLog("localPath = " + localPath + " remoteFileName = " + remoteFileName);
                if (!JHStringUtils.isEmpty(localPath) && !JHStringUtils.isEmpty(remoteFileName)) {
                    String fileName = null;
                    String appurlfolder = null;
                    // Names containing ".log." get the current time in "yyyy.MM.dd.HH.mm.ss" form
                    // appended directly, with no separator, so each upload gets a distinct remote
                    // name. Other files keep their own name.
                    if (remoteFileName.contains(".log.")) {
                        //将log文件重命名
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.getDefault());
                        String date = sDateFormat.format(new Date());
                        fileName = remoteFileName + date;
                        //文件夹名称
                        appurlfolder = CommUtils.logFileHead + CommUtils.AppVersion + "_" + CommUtils.PlayerName;
                        ftp.uploadSingleFile1(fileName, localPath, CommUtils.syslogserverdir + appurlfolder + "_" + CommUtils.PlayerDeviceSn + "/");
                    } else {
                        //文件夹名称
                        appurlfolder = CommUtils.logFileHead + CommUtils.AppVersion + "_" + CommUtils.PlayerName;
                        ftp.uploadSingleFile1(remoteFileName, localPath, CommUtils.syslogserverdir + appurlfolder + "_" + CommUtils.PlayerDeviceSn + "/");
                    }
                }
            }

            //删除上传好的日志
            for (File file : files) {
                String fname = file.getName();
                if (!JHStringUtils.isEmpty(fname)) {
                    if (fname.contains("log.")) {
                        boolean isDeleted = file.delete();
                        recordWindowLog("日志" + fname + (isDeleted ? "删除成功" : "删除失败"));
                    }
                }
            }

        } catch (Exception e) {
            recordWindowLog(getLineNumber() + ":ERROR!!! updateSystemLogDoNotDEL system log --", e);
        }

    }
    private void updateUsbInfo() {
        String upStr = "";
        recordWindowLog("**updateUsbInfo**");
        try {

            File fileOld = new File(CommUtils.uPanVidListPathAll);
            if (!fileOld.exists()) {
                recordWindowLog("fileOld 不存在!!:" + CommUtils.uPanVidListPathAll);
            } else {
                upStr = FileDealUtil.readStringFormFile(CommUtils.uPanVidListPathAll);
                // The copy is written as uPanVidListName + ".cp.txt" under uPanVidListPath, but it
                // is read back as uPanVidListPathAll + ".cp.txt". Both must name the same file.
                FileDealUtil.saveStringFile(upStr, CommUtils.uPanVidListName + ".cp.txt", CommUtils.uPanVidListPath);
                recordWindowLog(":upStr:" + upStr);


                FTP ftpPro = new FTP(CommUtils.currentFtpServer, CommUtils.ftpUserName + "add", CommUtils.ftpPasswd);
                // The remote file is named after the device serial and placed in "/gjno/". The
                // local copy is removed afterwards.
                ftpPro.uploadSingleFile1(CommUtils.PlayerDeviceSn +  ".txt",CommUtils.uPanVidListPathAll + ".cp.txt", "/gjno/");
                File fileCopy = new File(CommUtils.uPanVidListPathAll + ".cp.txt");
                fileCopy.delete();

            }
        } catch (Exception e) {
            recordWindowLog(":ERROR!!! updateUsbInfo system log --", e);

        }
    }

    /**
     * 动态检测磁盘剩余空间
     * 当磁盘剩余空间或剩余空间占比低于 CommUtils.diskTopSize 时，删除rt中视频图片以及视频
     */
    private void checkDiskSpaceAndDelete() {
        try {
            String path = CommUtils.saveRootPath;
            long blockSize = 0;
            long blockCount = 0;
            long availableCount = 0;
            //磁盘根目录
            StatFs mImsStatFs = new StatFs(path);
            // The long getters exist from API 18 on. The older int getters are kept for earlier
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableCount = mImsStatFs.getAvailableBlocksLong();
                blockSize = mImsStatFs.getBlockSizeLong();
                blockCount = mImsStatFs.getBlockCountLong();
            } else {//API18以下
                availableCount = mImsStatFs.getAvailableBlocks();
                blockSize = mImsStatFs.getBlockSize();
                blockCount = mImsStatFs.getBlockCount();
            }
            //磁盘剩余可用空间大小
            long availableRomSize = (availableCount * blockSize / 1024 / 1024);
            double diskFullSize = availableCount/blockCount;
            if (availableRomSize < CommUtils.diskTopSize || diskFullSize <  CommUtils.diskTopSize) {
                recordWindowLog("ROM可用空间大小:" + availableRomSize);//MB
                recordWindowLog("ROM可用空间占比:" + diskFullSize);
                // Cleanup order is RT videos, then RT images, then videos.
                delRTVideoFile();
                delRTImageFile();
                delVideoFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog(getLineNumber() + ":ERROR!!! Update system log --",  e);
        }
    }

    private void downloadImageByFtp(String imgUrl, final String imgId, final boolean isHaibao) {
        if (JHStringUtils.isEmpty(imgUrl) || JHStringUtils.isEmpty(imgId)) {
            recordWindowLog("值为空: imgUrl=" + imgUrl + "  imgId=" + imgId);
            return;
        }
        singleThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The flag is cleared here and set again in finally, so it is true after every
                    // exit, including the early returns.
                    isReDownloadPicFinish = false;
                    showDownloadViewIcon();
                    FTP ftp = new FTP(2);
                    FTPClient ftpClient = ftp.getFtpClientHandel();

                    /* 由图片地址得到FTP服务器上的相对路径 */
                    String retrieveurl = "";
                    if (!imgUrl.contains("_999_")) {
                        retrieveurl = imgUrl.substring(imgUrl.indexOf("/upload") + 7);
                    } else {
                        retrieveurl = imgUrl.substring(imgUrl.indexOf("/upload") + 7, imgUrl.lastIndexOf("_999_"));
                    }

                    recordWindowLog("图片在FTP服务器上路径:" + retrieveurl);


                    ftp.openConnect();//连接
                    // 如果连接不可用
                    if (!ftpClient.isConnected()) {
                        return;
                    }
                    //得到的本地要保存的文件名
                    String tmpFileName = parseNameByUrl(imgUrl);
                    recordWindowLog("tmpFileName="+tmpFileName);

                    /* 查询服务器文件 */
                    FTPFile[] ftpFiles = ftpClient.listFiles(retrieveurl);

                    if (ftpFiles.length == 0) {
                        recordWindowLog("图片加载错误ftp重下载:该文件在FTP服务器上不存在");
                        return;
                    }

                    File mkFile = new File(CommUtils.saveImgFilePath);
                    if (!mkFile.exists()) {
                        mkFile.mkdirs();
                    }

                    if (!RomSpaceUtil.isSpaceEnough(100, 0L)) {
                        // This runs on the executor thread, so the low-space notice is posted to
                        // update_tip's thread.
                        update_tip.post(new Runnable() {

                            @Override
                            public void run() {
                                romSizeNotEnough(100);
                            }

                        });
                        return;
                    }

                    long serverFileSize;//服务器文件大小
                    long localSize = 0L;

                    // Only the first listing entry's size is used for the resume comparison.
                    serverFileSize = ftpFiles[0].getSize();

                    recordWindowLog(getLineNumber()+":CommUtils.appworkpath:" + CommUtils.appworkpath);

                    //检查本地相同名称的图片文件是否存在
                    File localFile = new File(CommUtils.saveImgFilePath + File.separator + tmpFileName);
                    // The local name comes from the URL, so a name that resolves outside
                    // saveImgFilePath (for example one holding "../") is refused before anything
                    // is written.
                    if (!isInsideFolder(mkFile, localFile)) {
                        recordWindowLog("图片文件名无效:" + tmpFileName);
                        return;
                    }

                    // Resume rule: a local file larger than the server copy is deleted and
                    // downloaded from 0. An equal size counts as already complete. A smaller file
                    // is continued from its current length.
                    boolean localFileExists = false;
                    if (localFile.exists()) {
                        localSize = localFile.length();
                        if (localSize > serverFileSize) {
                            localFile.delete();
                            localSize = 0L;
                        } else if (localSize == serverFileSize) {
                            localFileExists = true;
                        }
                        recordWindowLog("bad picture re-download : localSize=" + localSize);
                    }

                    if (!localFileExists) {//开始下载数据
                        // currentSize / step gives a percentage. For a 50,000-byte file, step is
                        // 500, so 25,000 bytes read gives 50.
                        long step = serverFileSize / 100;
                        boolean isShowDownloadIcon = false;
                        if (serverFileSize >= 1024) {
                        	isShowDownloadIcon = true;
                        }

                        // Append mode has to match setRestartOffset(localSize), so the resumed
                        // bytes land after the ones already on disk.
                        OutputStream out = new FileOutputStream(localFile, true);// 已经下载的文件

                        // The restart offset must be set before retrieveFileStream, because it is
                        // sent with that retrieve command.
                        ftpClient.setRestartOffset(localSize);//断点续传数据开始位置
                        InputStream input = ftpClient.retrieveFileStream(retrieveurl);
                        byte[] b = new byte[1024];
                        downloadVideoTimeCounts = 0;

                        currentSize = localSize;
                        int c;
                        while ((c = input.read(b)) != -1) {
                            out.write(b, 0, c);
                            currentSize += c;
                            if (currentSize / step != downloadVideoProgress) {
                                downloadVideoProgress = currentSize / step;
                            }
                            if (isShowDownloadIcon && downloadVideoProgress % 10 == 0) {
                                // Maps 0..100 percent onto 0..90, so 50 becomes 45. Updates are
                                // sent only on multiples of 10, and only for files of at least
                                // 1024 bytes.
                                int h = (int) (90 * downloadVideoProgress / 100);
                                changeDownloadViewProgress(h, 1);
                            }
                        }
                        // Both streams are closed before completePendingCommand, which reads the
                        // server's final reply for the transfer. Skipping it leaves that reply
                        // unread for the next command on this client.
                        out.flush();
                        out.close();
                        input.close();

                        // 确认传输已完成
                        if (ftpClient.completePendingCommand()) {
                            imgDownloadFinishLogic(imgUrl, isHaibao, imgId);
                        } else {
                            recordWindowLog("FTP 下载图片结束错误");
                        }
                    } else {
                        recordWindowLog("下载完成："+imgUrl);

                        String mediaUrlFinal = imgUrl;
                        if (isHaibao) {
                        	mediaUrlFinal = imgUrl+"#";
                        }
                        
                        // The image is only added to the pager while its id is still recorded in
                        // sp. clearSingleErrImg runs in both cases.
                        if (ifImageIdExistForSp(imgId)) {
                            if (mediaUrlFinal.length() < 1) {
                                return;
                            }
                            String picName = parseNameByUrl(mediaUrlFinal);
                            String localImagePath = "./../rt/img/" + picName;
                            View view = selectViewPagerView();
                            if (picAdapterList == null) {
                                picAdapterList = new ArrayList<>();
                            }
                            // For a repeated id, older entries with that id are dropped before the
                            // new one is put at the front.
                            if (isImageIdRepeat) {
                                for (int i = 0; i < picAdapterList.size(); i++) {
                                    if (picAdapterList.get(i).getMediaId().equals(imgId)) {
                                        picAdapterList.remove(i);
                                    }
                                }
                            }
                            picAdapterList.add(0, new ImgPagerAdapterModel(CommUtils.saveImgFilePath + File.separator + picName, view, imgId));
                            if (judgePicturesAllowable()) {
                            	playUrlTag = false;
                                // The second message argument is -1 for a repeated id and 0
                                // otherwise.
                                if (isImageIdRepeat) {
                                    messageSend(HANDLER_HIDE_VIDEO, -1, localImagePath);
                                } else {
                                    messageSend(HANDLER_HIDE_VIDEO, 0, localImagePath);
                                }
                            } else {
                                update_tip.sendEmptyMessage(HANDLER_TEXTS_START);
                                update_tip.sendEmptyMessage(HANDLER_VIDEO_START);
                            }
                        } else {
                            recordWindowLog("此imageId已在sp中删除记录 " + imgId);
                        }

                        clearSingleErrImg(imgId);
                    }
                    ftp.closeConnect();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isReDownloadPicFinish = true;
                    hideDownloadViewIcon();
                }

            }
        });

    }

    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            // The position only advances while powered on and not paused. It advances even when
            // the picture view is hidden.
            if(powerOnStatus && !isChannelPlayPause) { 
                viewPagerCurrentPosition++;//播放位置  
                try {
                    if (iv_show_pic.getVisibility() == View.VISIBLE) {
                        if (picAdapterList != null && picAdapterList.size() >= 1) {
                            // The count shown is capped at imageSettingnums, except on channel 1,
                            // where every loaded image is shown.
                            if (picAdapterList.size() > CommUtils.imageSettingnums) {
                            	theBigNumForShowPic = CommUtils.imageSettingnums;					//如果本地图片数量大于配置的数量 则等于配置的数量
                            } else {
                            	theBigNumForShowPic = picAdapterList.size();
                            }
                            if (mCurrentPlayChannel == 1) {
                            	theBigNumForShowPic = picAdapterList.size();
                            }
                            // Valid positions run from 0 to count-1. With 5 images and a setting
                            // of 3, positions 0 to 2 are shown, and position 3 sends 1002 then
                            // 1007, the same as an empty list.
                            if (viewPagerCurrentPosition <= theBigNumForShowPic-1) {
                                messageSend(1001, viewPagerCurrentPosition, null);
                            } else {
                                update_tip.sendEmptyMessage(HANDLER_TEXTS_START);
                                update_tip.sendEmptyMessage(HANDLER_VIDEO_START);
                            }
                        } else {
                            update_tip.sendEmptyMessage(HANDLER_TEXTS_START);
                            update_tip.sendEmptyMessage(HANDLER_VIDEO_START);
                        }
                    }
                } catch (Exception e) {
                	recordWindowLog("ERROR!! ViewPagerTask -- ", e);
                    e.printStackTrace();
                }
            }
        }
    }

}
