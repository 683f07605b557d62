/*
 * Android application object that prepares process-wide state at startup and keeps it for the rest
 * of the code. onCreate first computes storage paths into static CommUtils fields, then installs a
 * crash handler, configures the shared ImageLoader and opens the "setting" preferences, in that
 * order. Activities register through addActivity and removeActivity, so finishActivity can close
 * every tracked screen before it kills the process. Other classes reach this state through the
 * static singleton, which is null until onCreate runs.
 */
package com.zr.webview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.imageloader.AuthImageDownloader;

import java.io.File;
import java.util.ArrayList;

public class CrashApplication extends MultiDexApplication {
	/**
	 * Assigned in onCreate, so getInstance returns null if it is called before the application has
	 * been created.
	 */
	public static CrashApplication singleton;
	/**
	 * Filled by addActivity and never deduplicated; removeActivity drops only the first matching
	 * entry, and finishActivity walks whatever is left.
	 */
	private ArrayList<Activity> list = new ArrayList<Activity>();
	/**   应用全局的记录属性的文件 **/
	private SharedPreferences sharedPreferences;
	/**
	 * Created once in onCreate and shared by every caller of getEditor; edits take effect only
	 * after a caller commits or applies them.
	 */
	private SharedPreferences.Editor editor;
	public static CrashApplication getInstance(){
		return singleton; 
	}
    public void onCreate(){
    	super.onCreate();
    	singleton = this;
		// Runs first so the CommUtils path fields are set before the crash handler and image
		// loader start; the returned path is not used here.
		getFilePath("99view");
    	// Passing false selects the CrashHandler branch of init rather than installing
    	// UnCeHandler.
    	init(false);//初始化application
		initImageLoader();//初始化图片加载器
    	// Assigned last, so getSharedPreferences and getEditor return null until onCreate has
    	// finished.
    	sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
    	editor = sharedPreferences.edit();
    }
	/**
	 * <p>初始化图片加载器</p>
	 */
	private void initImageLoader() {
		// Five download threads below normal priority, with LIFO order so the most recently
		// requested image loads first; each image is kept in memory at only one size.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(1920, 1080)
				// default = device screen dimensions
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				// You can pass your own memory cache
				// implementation/你可以通过自己的内存缓存实现
				.memoryCacheSize(6 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(
						new AuthImageDownloader(getApplicationContext(), 60000,
								120000)).defaultDisplayImageOptions(
						getDisplayOptions())
				.build();
		// Must run before any ImageLoader display call, which is why it happens in onCreate.
		ImageLoader.getInstance().init(config);
	}
	/**
	 * 获取显示配置项
	 */
	private DisplayImageOptions getDisplayOptions() {
		// RGB_565 uses 2 bytes per pixel instead of 4; with disk caching off, an image evicted
		// from memory is downloaded again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		// 加载过程中显示的图片
		.showImageOnLoading(R.color.transparent)
		// 图像的URI为空或非法时显示的图片
				.showImageForEmptyUri(R.drawable.pic_empty_icon)
				// 请求的URI无法加载或加载过程中发生错误时显示的图片
				.showImageOnFail(R.drawable.pic_empty_icon)
				// 是否缓存图像到内存中，设置本参数至关重要
				.cacheInMemory(true)
				/**
				 * true: 缓存图像Uri (uri -> disk)
				 * 设置为true，图像将被缓存到disk-cache里。这样做减少了重复加载uri。
				 */
				.cacheOnDisk(false)
				// 在考虑精确的选择参数解码时，比如EXIF-tags从图像头转向。
				.considerExifParams(true)
				// 设置图片以如何缩放比例显示
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 设置解码
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 让imageView重置，并重新设置一张空的图片到视图。
				.resetViewBeforeLoading(true)
				// 图片渐变的时间
				.displayer(new FadeInBitmapDisplayer(100)).build();
		return options;
	}
    public String getFilePath(String dirName) {     // 设置文件存储路径
        CommUtils.isDebugVersion(false);
        CommUtils.changeUpdateApkName("沙发管家");
        // Example: with dirName "99view" the default is the internal files directory plus
        // "/99view", which is kept if external storage cannot be used.
        String saveFileRootPath = getFilesDir() + File.separator +dirName;//默认保存到应用内部存储目录
        CommUtils.saveRootPath = getFilesDir().getAbsolutePath();
        // External storage is tried only on KitKat or newer and only when it is mounted;
        // getExternalFilesDir can still return null, so the internal path stays as the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                //如果路径不对或者sdcard不存在，则该方法返回null
                File externalDir = getExternalFilesDir(dirName);
                if (externalDir != null) {
                    saveFileRootPath = externalDir.getAbsolutePath();
                    // saveRootPath differs by case: the bare internal files directory, or the
                    // external directory that already includes dirName.
                    CommUtils.saveRootPath = saveFileRootPath;
                }
            }
        }
        Log.e("----","saveFileRootPath="+saveFileRootPath);
        File file = new File(saveFileRootPath);
        if(!file.exists()){
            // Only the root directory is created and the mkdirs result is ignored; the rt and log
            // subfolders named below are not created here.
            file.mkdirs();
        }
        CommUtils.saveFileRootPath = saveFileRootPath;

        // Example: root R gives R/rt/img; the text entry ends in word.txt, so it names a file
        // rather than a folder.
        CommUtils.saveImgFilePath = saveFileRootPath + File.separator + "rt" + File.separator + "img";
        CommUtils.saveVideoFilePath = saveFileRootPath + File.separator + "rt" + File.separator + "video";
        CommUtils.saveTextFilePath = saveFileRootPath + File.separator + "rt" + File.separator + "word" + File.separator + "word.txt";
        CommUtils.saveAudioFilePath = saveFileRootPath + File.separator + "rt" + File.separator + "audio";
        CommUtils.saveOfficeFilePath = saveFileRootPath + File.separator + "rt" + File.separator + "office";
        CommUtils.saveAdFilePath = saveFileRootPath + File.separator + "rt" + File.separator + "ad";
        CommUtils.saveUrlPath = saveFileRootPath + File.separator + "rt" + File.separator + "html";
        CommUtils.saveLogPath = saveFileRootPath + File.separator + "log";
        CommUtils.saveHtmlPath = saveFileRootPath + File.separator + "99viewLocalHtml";
        return saveFileRootPath;
    }
    /**
     * 初始化application
     * isNeedReboot：true:需要重启
     * 		   false:不需要重启
     * @param isNeedReboot
     */
    public void init(boolean isNeedReboot) {//当应用程序启动的时候就来初始化crashHandler
    	// true installs UnCeHandler as the default uncaught-exception handler; false hands the
    	// application context to the CrashHandler singleton.
    	if(isNeedReboot) {
	    	UnCeHandler catchExcep = new UnCeHandler(this);
	    	Thread.setDefaultUncaughtExceptionHandler(catchExcep);
    	} else {
    		CrashHandler crashHandler = CrashHandler.getInstance();
    		crashHandler.init(getApplicationContext());
    	}
    }
    public void onLowMemory() {
        super.onLowMemory();
    }
    /**
     * 判断网络
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only if there is a connectivity service, an active network, that network is
        // connected, its state is CONNECTED and it is available; any missing step gives false.
        if (connectivity != null) {
 
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED
                        && info.isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 获取到全局的文件
     */
    public SharedPreferences getSharedPreferences() {
    	return sharedPreferences;
    }
    public SharedPreferences.Editor getEditor() {
    	return editor;
    }
    public void removeActivity(Activity activity) {
    	list.remove(activity);
    }
    public void addActivity(Activity activity) {
    	list.add(activity);
    }
    /**
     * 记录退出状态，关闭所有界面并结束进程
     */
    public void finishActivity() {
    	// The exit marker is saved before any screen closes, so it is written even though the
    	// process dies right after.
    	FileDealUtil.saveStringFile("1", "exit_state.txt","reboot");
		for (Activity activity : list) {
			if (null != activity) {
				activity.finish();
			}
		}
		// finish only requests each activity to close, and the kill follows at once, so no code
		// after this call runs.
		android.os.Process.killProcess(android.os.Process.myPid());
    }
}
