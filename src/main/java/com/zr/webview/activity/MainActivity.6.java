package com.zr.webview.activity;

import android.Manifest;
import android.app.Activity;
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
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.JHTimeUtil;
import com.zr.webview.util.MessageDigestUtils;
import com.zr.webview.util.PollingUtils;
import com.zr.webview.util.QuartzManager;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.StringCommonUtil;
import com.zr.webview.util.Utils;
import com.zr.webview.view.PLVideoView1;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.log4j.Logger;

public class MainActivity extends BaseActivity {


	private Activity mainActivity;
	private int x;
	private int y;

	private Logger logger;

	private long mExitTime;

	private ImageLoader imageLoader;
	private String appName;
	private Map<Integer, Integer> playLogMap;// 日志记录

	private boolean is_sync_play;// 是否同步
	private boolean isTheHost;// 是否母机
	private String theHostDeviceGjno;// 母机国集号
	private  boolean powerOnStatus;

	private Gson gson;
	private boolean isFullScreen = false; // 窗口方式
	private boolean InitialiseState = false;// 初始化状态
	private String deviceSn;

	private int gjno = 12345;

	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };// 读写权限类型

	private static int REQUEST_PERMISSION_CODE = 1;// 读写权限请求码

	private boolean isChannelAllowImg;
	private boolean isChannelAllowVid;
	private boolean isChannelAllowTex;
	private boolean isChannelAllowWord;
	private boolean isChannelAllowHai;
	private boolean isChannelPlayAudio;
	private boolean isChannelAllowHtml;
	private boolean isChannelAllowOffice;


	private ExecutorService cachedThreadPool;// 线程池
	private ExecutorService singleThreadExecutor;// 单线程池

	private ExecutorService upAndDonwThreadExecutor;// oss上传下载线程池

	private int mWebkitType;
	private int mCurrentPlayChannel;// 当前播放通道
	private AudioManager audioManager;// 音量管理

	private PLVideoView1 plVideoView;
	private String H5ChannelUrl;// h5网页播放资源url
	private String AnimationChannelUrl;
	private String StreamChannelUrl;
	private boolean isLoadFinishX5;

	private long lastSendHeartMsgTime;
	private int initMarqueeTextPosition;
	private HashMap<Long, Boolean> urlPlayStartTime;

	private OSS mOss;

	private String mRegion;
	private int mVideoAngle;
	private int imageSettingShowType;

	Handler update_tip;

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
		sharedPreferences.getString("serviceIp", "");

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
			update_tip.sendEmptyMessage(1003);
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
		CommUtils.channelIdToName = (HashMap<String,Object>)gson.fromJson(sharedPreferences.getString("channelIdToNameMap", ""), new TypeToken<HashMap<String,Object>>(){}.getType());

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
}
