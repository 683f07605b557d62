/*
 * Sets up a media player activity: it builds the window, loggers, thread pools and the X5 web
 * engine, loads persisted settings into fields and into CommUtils static state, and pushes OSS
 * uploads of local files. init() creates gson and the executors that initSp() and uploadByOss()
 * later use, so init() has to run first. initSp() also needs update_tip assigned and, for the soft
 * player, ijkVideoView non-null. initOSS() stores its client in mOss, which uploadByOss()
 * dereferences. initRegion() sets mRegion, which getOssEndpoint() and getImgEndpoint() read.
 */
package com.zr.webview.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.QbSdk;
import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.oss.OssService;
import com.zr.webview.receiver.AlarmReceiver;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.ConfigureLog4J;
import com.zr.webview.util.HttpClientUtil;
import com.zr.webview.util.JHTimeUtil;
import com.zr.webview.util.MessageDigestUtils;
import com.zr.webview.util.PollingUtils;
import com.zr.webview.util.QuartzManager;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.Utils;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.log4j.Logger;

public class MainActivity1 extends BaseActivity {

    /**
     * Storage permissions asked for together in init() when WRITE_EXTERNAL_STORAGE is missing on
     * API levels above LOLLIPOP.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Request code sent with the storage permission request in init().
     */
    private static int REQUEST_PERMISSION_CODE = 1;

    /**
     * The two players are used one at a time: initSp() sets channel and angle on videoView when
     * isPlayerHardCode is true, and on ijkVideoView otherwise.
     */
    private IjkVideoView ijkVideoView;
    private VideoView videoView;

    /**
     * When true, the angle is forced to 0 and the persisted angle and full-screen flag are never
     * applied to a player.
     */
    private boolean  isPlayerHardCode;
    private boolean InitialiseState = false;// 初始化状态
    private ImageLoader imageLoader;

    /**
     * Read from the "lastCancelMarquee" preference, 0 when absent.
     */
    private int initMarqueeTextPosition;

    /**
     * Starts at 12345 and is replaced by the "playerGJNO_yj" preference, which has the same
     * default.
     */
    private int gjno = 12345;
    /**
     * A ten-character device identifier, kept across runs as the name of an empty file under the
     * deviceSn directory.
     */
    private String deviceSn;

    private Gson gson;


    /**
     * Restored from the "lastSendHeartMsgTime" preference, 0 when never saved.
     */
    private long lastSendHeartMsgTime;

    /**
     * Loaded from "imageSettingShowType", defaulting to 1.
     */
    private int imageSettingShowType ;

    /**
     * Set to the current time in init().
     */
    private long mExitTime;

    private AudioManager audioManager;

    private Logger logger;
    private String appName;
    /*** ( 使用 X5 引擎/系统内核 )  是否初始化完毕*/
    private boolean isLoadFinishX5;
    /**
     * Loaded from "powerstatus_yj"; its own current value serves as the default. When true on API
     * 11+, initSp() turns on hardware acceleration for the window.
     */
    private boolean powerOnStatus;
    /**
     * Cleared after each successful OSS upload, and null-checked there.
     */
    private Map<Integer,Integer> playLogMap;
    //播放器
    private int mCurrentPlayChannel;    //当前播放通道

    /**
     * Playback rotation: always 0 for the hard-decoded player, otherwise read from
     * "videoPlayAngle".
     */
    private int mVideoAngle;

    /**
     * Screen centre, set in init() from half of Utils.app_width and app_height; 1920x1080 gives
     * x=960, y=540.
     */
    private int x;
    private int y;

    /**
     * Per-type allow flags, set from the "channelAllowFileTypes" list in initSp(). An empty list
     * turns on every flag except isChannelAllowWord, which has its own preference.
     */
    private boolean isChannelAllowImg, isChannelAllowVid, isChannelAllowTex, isChannelAllowWord, isChannelAllowHai, isChannelPlayAudio;
    private boolean isChannelAllowHtml , isChannelAllowOffice;
    private boolean isFullScreen;



    /**
     * Created empty in init().
     */
    private HashMap<Long,Boolean> urlPlayStartTime;

    /**
     * Channel URLs read in initSp(); each stays null when its preference was never written.
     */
    private String H5ChannelUrl, AnimationChannelUrl, StreamChannelUrl;

    /**
     * Runs the HTTP notification after an OSS upload succeeds, so that work stays off the upload
     * callback.
     */
    private ExecutorService cachedThreadPool;
    private ExecutorService singleThreadExecutor;






    /**
     * Read from "webkit_type", defaulting to 0.
     */
    private int mWebkitType;

    private Activity mainActivity;

    /**
     * Single-thread executor created in init().
     */
    private ExecutorService upAndDonwThreadExecutor;


    //OSS对象存储
    // 阿里服务oss上传
    private OSS mOss;

    /**
     * Region name set by initRegion(). It stays null when the endpoint matches no known region,
     * and both endpoint getters call equals on it.
     */
    private String mRegion;

    /**
     * initSp() sends message 1003 here when no channel type list is stored, so this handler must
     * be assigned before initSp() runs.
     */
    Handler update_tip;



    /**
     * Copies persisted settings into fields and CommUtils statics, with each stored value
     * overriding the current default. It reads the inherited sharedPreferences and editor and
     * dereferences gson, which init() creates.
     */
    private void initSp() {
        SpUtils.init(this.getApplicationContext());

        if (isPlayerHardCode) {
            mVideoAngle= 0 ;
        }else {
            // The soft player's angle is written both to the field and to ijkVideoView in one
            // assignment.
            mVideoAngle = ijkVideoView.videoAngle = SpUtils.getInt("videoPlayAngle", 0);
        }
        CommUtils.isPortraitMode = SpUtils.getBoolean("isPortrait", false);
        mWebkitType = SpUtils.getInt("webkit_type", 0);

        // 设备唯一标识
        File deviceSn_dir = new File(CommUtils.saveFileRootPath+File.separator+"deviceSn");
        // A saved identifier is reused when the directory holds files. With several files the last
        // one returned by listFiles wins, and listFiles promises no order.
        if (deviceSn_dir.exists()&&deviceSn_dir.listFiles().length > 0){
            File[] fImageDirArr = deviceSn_dir.listFiles();
            for (File f : fImageDirArr) {
                deviceSn = f.getName();
            }
        }else{
            // A new identifier joins ANDROID_ID and Build.SERIAL. For one AppChannel value the
            // serial and the current milliseconds are appended again, so each fresh generation
            // differs and reuse depends on the saved file.
            deviceSn = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            deviceSn = deviceSn+Build.SERIAL;
            if(CommUtils.AppChannel.equals("国安广视")){
                deviceSn = deviceSn+Build.SERIAL+System.currentTimeMillis();
            }

            // Keeps the first ten characters of the MD5 string of the composed value.
            deviceSn = MessageDigestUtils.getStringMD5(deviceSn).substring(0, 10);

            // Saves the identifier as an empty file name for the next start. On IOException the
            // trace is printed and the new value is still used for this session.
            File file = new File(CommUtils.saveFileRootPath+File.separator+"deviceSn"+File.separator +deviceSn);
            File parent = new File(file.getParent());
            try {
                parent.mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        //播放通道，默认从0，第一个通道开始
        mCurrentPlayChannel = SpUtils.getInt("mCurrentPlayChannel", 0);

        if (isPlayerHardCode) {
            videoView.setChannelNum(mCurrentPlayChannel);
        } else {
            // Channel 0, the first channel, is used when none is stored.
            ijkVideoView.setChannelNum(mCurrentPlayChannel);
        }

        //通道是否允许播放文字
        isChannelAllowWord = SpUtils.getBoolean("isChannelAllowWord", false);

        CommUtils.PlayerDeviceSn = deviceSn;

        //服务器地址
        sharedPreferences.getString("serviceIp", "");
        // Server host, port and name. The port is stored as a string and parsed, so a non-numeric
        // value throws NumberFormatException here.
        CommUtils.currentNettyServer = sharedPreferences.getString("serviceIp", CommUtils.currentNettyServer);
        CommUtils.Server_Port = Integer.parseInt(sharedPreferences.getString("serverPort_yj", String.valueOf(CommUtils.Server_Port)));
        CommUtils.PlayerName = sharedPreferences.getString("playerName_yj", CommUtils.PlayerName);
        // An empty name is replaced by a fixed prefix plus the last five characters of deviceSn.
        // For "a1b2c3d4e5", substring(5) gives "3d4e5". Identifiers of five characters or fewer
        // get " X" instead.
        if (CommUtils.PlayerName.equals("")) {

            String playerName ;
            if (deviceSn!=null && deviceSn.length() > 5) {
                String tem = deviceSn.substring(deviceSn.length() - 5);
                playerName = "示例智能屏" + tem;
            } else {
                playerName = "示例智能屏" + " X";
            }
            // Only staged on the inherited editor; this method calls neither commit nor apply.
            this.editor.putString("playerName_yj",playerName);
            CommUtils.PlayerName = playerName;

        }

        //ftp服务
        CommUtils.ftpUserName = sharedPreferences.getString("ftpserveruser", CommUtils.ftpUserName);
        CommUtils.ftpPasswd = sharedPreferences.getString("ftpserverpasswd", CommUtils.ftpPasswd);
        CommUtils.currentFtpServer = sharedPreferences.getString("ftpserveraddr", CommUtils.currentFtpServer);
        gjno = sharedPreferences.getInt("playerGJNO_yj", 12345);
        //程序工作目录
        CommUtils.appworkpath = CommUtils.saveFileRootPath + File.separator;
        CommUtils.Server_RegistCode = sharedPreferences.getString("serverRegistCode_yj", CommUtils.Server_RegistCode);
        CommUtils.rtInfoVideoUrl = sharedPreferences.getString("rtInfoVideoUrl_yj", CommUtils.rtInfoVideoUrl);
        CommUtils.rtInfoTextUrl = sharedPreferences.getString("rtInfoTextUrl_yj", CommUtils.rtInfoTextUrl);
        CommUtils.rtInfoImageUrl = sharedPreferences.getString("rtInfoImageUrl_yj", CommUtils.rtInfoImageUrl);

        CommUtils.QRCodeString =sharedPreferences.getString("qrcodeUrl_yj", CommUtils.QRCodeString);
        CommUtils.addrtInfoImageId = sharedPreferences.getString("addrtInfoImageId_yj", CommUtils.addrtInfoImageId);
        CommUtils.addrtInfoVideoId = sharedPreferences.getString("addrtInfoVideoId_yj", CommUtils.addrtInfoVideoId);
        CommUtils.addrtInfoTextId = sharedPreferences.getString("addrtInfoTextId_yj", CommUtils.addrtInfoTextId);
        CommUtils.addrtInfoAudioId = sharedPreferences.getString("addrtInfoAudioId_yj", CommUtils.addrtInfoAudioId);

        powerOnStatus = sharedPreferences.getBoolean("powerstatus_yj", powerOnStatus);
        recordWindowLog("开机检测开关机状态:"+powerOnStatus);
        // FLAG_HARDWARE_ACCELERATED exists only from API 11, which is why the version is checked.
        if(powerOnStatus && Build.VERSION.SDK_INT >= 11){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED , WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        CommUtils.videoSettingnums = sharedPreferences.getInt("videoSettingnums_yj", CommUtils.videoSettingnums);
        CommUtils.voiceSettingnums = sharedPreferences.getInt("voiceSettingnums_yj", CommUtils.voiceSettingnums);
        CommUtils.imageSettingnums = sharedPreferences.getInt("imageSettingnums_yj", CommUtils.imageSettingnums);
        CommUtils.textSettingnums = sharedPreferences.getInt("textSettingnums_yj", CommUtils.textSettingnums);

        CommUtils.htmlMaxNums = sharedPreferences.getInt("htmlNumMax", CommUtils.htmlMaxNums);
        CommUtils.officeMaxNums = sharedPreferences.getInt("officeNumMax", CommUtils.officeMaxNums);

        CommUtils.imageSettinginterval = sharedPreferences.getInt("imageSettinginterval_yj", CommUtils.imageSettinginterval);
        CommUtils.textSettinginterval = sharedPreferences.getInt("textSettinginterval_yj", CommUtils.textSettinginterval);

        CommUtils.htmlSettingInterval = sharedPreferences.getInt("htmlShowTime", CommUtils.htmlSettingInterval);
        CommUtils.officeSettingInterval = sharedPreferences.getInt("officeShowTime", CommUtils.officeSettingInterval);

        initMarqueeTextPosition = sharedPreferences.getInt("lastCancelMarquee", 0);

        updateInitRtData();

        String channelAllowFileTypes = sharedPreferences.getString("channelAllowFileTypes", "");
        // Each comma-separated token goes to contentTypeString2int; a value like "a,b" makes two
        // calls.
        if (channelAllowFileTypes.length() > 0) {
            String[] a = channelAllowFileTypes.split(",");
            for (String s : a) {
                contentTypeString2int(s);
            }
        } else {
            // With no stored list, no type is restricted.
            isChannelAllowImg = isChannelAllowVid = isChannelAllowTex = isChannelAllowHai = isChannelAllowHtml=isChannelAllowOffice=isChannelPlayAudio = true;
            update_tip.sendEmptyMessage(1003);
        }

        isFullScreen = SpUtils.getBoolean("isFullScreen", false);
        // The full-screen preference is pushed only to the ijk player.
        if (!isPlayerHardCode) {
            ijkVideoView.isFullScreen = isFullScreen;
        }

        appName = CommUtils.PlayerName;
        appName = CommUtils.PlayerName;

        InitialiseState = sharedPreferences.getBoolean("playerInitState", false);
        // Full U-disk list path: root, separator, list directory, separator, list file name.
        CommUtils.uPanVidListPathAll = CommUtils.saveFileRootPath + File.separator + CommUtils.uPanVidListPath + File.separator + CommUtils.uPanVidListName;


        //H5  动画  流通道
        H5ChannelUrl = sharedPreferences.getString("H5ChannelUrl", null);
        AnimationChannelUrl = sharedPreferences.getString("AnimationChannelUrl", null);
        StreamChannelUrl = sharedPreferences.getString("StreamChannelUrl", null);


        lastSendHeartMsgTime = sharedPreferences.getLong("lastSendHeartMsgTime", 0);


        CommUtils.channelAllExtraAdd = sharedPreferences.getString("channelAllExtraAdd_key", "");
        // Gson returns null for the empty default string, so the check below falls back to an
        // empty map.
        CommUtils.channelIdToName = gson.fromJson(sharedPreferences.getString("channelIdToNameMap", ""), new TypeToken<HashMap<String, Object>>() {
        }.getType());
        if (CommUtils.channelIdToName == null) {
            CommUtils.channelIdToName = new HashMap<>();
        }
        //图片显示类型
        imageSettingShowType = sharedPreferences.getInt("imageSettingShowType",1);
    }

    /**
     * Schedules AlarmReceiver through PollingUtils. The first run comes after start, the gap in
     * seconds from now to 23:59:00 today (7140 at 22:00:00). After that it repeats every
     * 86,400,000 ms, one day.
     */
    private void updateLogFilePeriodically() {
        String nowTime = JHTimeUtil.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd");          //获取当前时间
        String now = JHTimeUtil.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");     //获取当前时间
        String end = nowTime + " 23:59:00";                                            //设置终止时间
        int start = JHTimeUtil.getTimeDifferenceSecond(now, end);
        PollingUtils.startPollingService(getApplicationContext(), start, 1000 * 24 * 60 * 60, AlarmReceiver.class);
    }



    /**
     * Builds the window and shared helpers, then starts X5, region setup and local file scanning.
     * requestWindowFeature must come before setContentView, or Android throws.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_main1);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        imageLoader = ImageLoader.getInstance();
        mainActivity = this;
        mExitTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (!checkGivenPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The permission request is asynchronous, so on a first run the check just below
                // usually still fails. logger then stays null, which is why the upload callbacks
                // null-check it.
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            }
        }
        if (checkGivenPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ConfigureLog4J.configure("all.log");
            logger = Logger.getLogger(MainActivity1.class);

        }
        x = Utils.app_width / 2;
        y = Utils.app_height / 2;

        //文件上传线程
        upAndDonwThreadExecutor = Executors.newSingleThreadExecutor();
        // gson is created here because initSp() deserialises the channel map with it.
        gson = new Gson();

        urlPlayStartTime = new HashMap<>();


        cachedThreadPool = Executors.newCachedThreadPool();
        singleThreadExecutor = Executors.newSingleThreadExecutor();

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        QuartzManager.shutdownJobs();


        // From here this activity receives EventBus posts through its subscriber methods.
        EventBus.getDefault().register(this);

        CrashApplication.getInstance().addActivity(this);

        // 使用私有类加载器
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The private class loader setting is passed before initX5Environment so it applies to
        // that initialisation.
        map.put("use_private_classloader", true);
        QbSdk.initTbsSettings(map);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.e("初始化X5", " onViewInitFinished is " + isX5);
                // Only an X5 load sets isLoadFinishX5 and updates the status views. With the
                // system kernel the flag stays false and the progress bar stays visible.
                if (isX5) {
                    isLoadFinishX5 = true;
                    ((TextView) findViewById(R.id.tv_x5_state)).setText("X5内核加载完毕");
                    findViewById(R.id.pb_x5_state).setVisibility(View.GONE);
                }
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("初始化X5", " onCoreInitFinished ");
            }
        };


        QbSdk.initX5Environment(this, cb);


        // Sets mRegion before anything calls the endpoint getters; then local files are copied and
        // afterwards scanned.
        initRegion();
        copyLocalFile();
        //扫描本地文件
        initLocalFiles();
    }

    /**
     * Builds the OSS client into mOss. Credentials come from CommUtils.STS_SERVER_URL, while the
     * argument serves as the endpoint. Requests use 15 s timeouts, up to 8 concurrent requests and
     * 2 retries. The method returns null, so callers reach the client through mOss, which must
     * exist before uploadByOss() runs.
     */
    public OssService initOSS(String STS_SERVER_URL) {
        OSSCredentialProvider credentialProvider;
        credentialProvider = new OSSAuthCredentialsProvider(CommUtils.STS_SERVER_URL);
        String endpoint = STS_SERVER_URL;
        String bucket = CommUtils.BUCKET_NAME;

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        mOss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
        OSSLog.enableLog();
        return null;
    }

    /**
     *
     * @param context 上下文
     * @param filename oss 远程上传路径  包含文件名
     * @param path 本地文件路径 包含文件名
     */
    public  void uploadByOss(Context context,final String filename, final String path){
        // An empty or null object key only shows a toast. An empty local path only logs, and
        // nothing is uploaded.
        if(filename != null && !filename.equals("")){
            // The object key in CommUtils.BUCKET_NAME is filename itself, so a repeated name lands
            // on the same key.
            PutObjectRequest put = new PutObjectRequest(CommUtils.BUCKET_NAME, filename, path);
            if(path !=null && !path.equals("")) {
                Log.d("oss_upload","正在上传中....");
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

                    }

                });

                // Upload is asynchronous and this method returns at once. The result arrives only
                // through the callbacks below.
                mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                        if (logger != null) {
                            logger.debug(filename + " 日志已上传OSS");
                        }
                        // The play log is cleared only once the upload has succeeded.
                        if(playLogMap != null) {
                            playLogMap.clear();
                        }
                        //通知php
                        cachedThreadPool.submit(new Runnable() {
                            @Override
                            public void run() {

                                File uploadFile = new File(path);

                                // The sync URL is built from currentNettyServer, which can carry
                                // "host:port", with the mediaLogSync action path appended.
                                String url = "http://" + CommUtils.currentNettyServer + "/home.php?g=home&c=User&a=mediaLogSync";
                                Map<String, String> m = new HashMap<>();
                                m.put("fileName", uploadFile.getName());
                                String ret = HttpClientUtil.sendHttpClientPost(url, m, "utf-8");
                                if (logger != null) {
                                    logger.debug("oss_upload php接口反馈=" + ret);
                                }

                                // The existence check stops a repeated callback from deleting a
                                // missing file. The delete result is logged.
                                if (uploadFile.exists()) {
                                    boolean result = uploadFile.delete();
                                    recordWindowLog("oss_upload 上传完删除 result="+result);
                                }
                            }
                        });


                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        Log.d("oss_upload","UploadFailure");
                        showTextToast("UploadFailure");
                        // 这里仅打印日志
                        if(clientExcepion!=null) {
                            // 本地异常，如网络异常等
                            Log.e("oss_upload", "UploadFailure："+"表示向OSS发送请求或解析来自OSS的响应时发生错误。\n" +
                                    "  *例如，当网络不可用时，这个异常将被抛出");
                            clientExcepion.printStackTrace();
                        }
                        if(serviceException!=null) {
                            // 服务异常
                            Log.e("oss_upload", "UploadFailure："+"表示在OSS服务端发生错误");
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                        }
                    }
                });

            }else {
                Log.d("oss_upload","请选择图片....");
            }
        }else {
            showTextToast("文件名不能为空");

        }
    }
    /**
     * Maps an endpoint host fragment to a region name by the first matching contains check. The
     * endpoint here is fixed, so the Shenzhen branch is the one taken. An unmatched endpoint shows
     * a toast and leaves mRegion unchanged.
     */
    protected void initRegion() {
        String endpoint = "http://oss-cn-shenzhen.aliyuncs.com";

        if (!TextUtils.isEmpty(endpoint)) {
            if (endpoint.contains("oss-cn-hangzhou")) {
                mRegion = "杭州";
            } else if (endpoint.contains("oss-cn-qingdao")) {
                mRegion = "青岛";
            } else if (endpoint.contains("oss-cn-beijing")) {
                mRegion = "北京";
            } else if (endpoint.contains("oss-cn-shenzhen")) {
                mRegion = "深圳";
            } else if (endpoint.contains("oss-us-west-1")) {
                mRegion = "美国";
            } else if (endpoint.contains("oss-cn-shanghai")) {
                mRegion = "上海";
            } else {
                Toast.makeText(this, "错误的区域", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Reverse of initRegion(): region name to OSS endpoint host. An unknown name shows a dialog
     * and returns the empty string. mRegion must already be set, since equals is called on it.
     */
    protected String getOssEndpoint() {
        String ossEndpoint = "";
        if (mRegion.equals("杭州")) {
            ossEndpoint = "http://oss-cn-hangzhou.aliyuncs.com";
        } else if (mRegion.equals("青岛")) {
            ossEndpoint = "http://oss-cn-qingdao.aliyuncs.com";
        } else if (mRegion.equals("北京")) {
            ossEndpoint = "http://oss-cn-beijing.aliyuncs.com";
        } else if (mRegion.equals("深圳")) {
            ossEndpoint = "http://oss-cn-shenzhen.aliyuncs.com";
        } else if (mRegion.equals("美国")) {
            ossEndpoint = "http://oss-us-west-1.aliyuncs.com";
        } else if (mRegion.equals("上海")) {
            ossEndpoint = "http://oss-cn-shanghai.aliyuncs.com";
        } else {
            new AlertDialog.Builder(this).setTitle("错误的区域").setMessage(mRegion).show();
        }
        return ossEndpoint;
    }

    /**
     * Same lookup as getOssEndpoint(), but for the image service hosts, with the same empty-string
     * result and dialog for an unknown region.
     */
    protected String getImgEndpoint() {
        String ossEndpoint = "";
        if (mRegion.equals("杭州")) {
            ossEndpoint = "http://img-cn-hangzhou.aliyuncs.com";
        } else if (mRegion.equals("青岛")) {
            ossEndpoint = "http://img-cn-qingdao.aliyuncs.com";
        } else if (mRegion.equals("北京")) {
            ossEndpoint = "http://img-cn-beijing.aliyuncs.com";
        } else if (mRegion.equals("深圳")) {
            ossEndpoint = "http://img-cn-shenzhen.aliyuncs.com";
        } else if (mRegion.equals("美国")) {
            ossEndpoint = "http://img-us-west-1.aliyuncs.com";
        } else if (mRegion.equals("上海")) {
            ossEndpoint = "http://img-cn-shanghai.aliyuncs.com";
        } else {
            new AlertDialog.Builder(this).setTitle("错误的区域").setMessage(mRegion).show();
        }
        return ossEndpoint;
    }




}
