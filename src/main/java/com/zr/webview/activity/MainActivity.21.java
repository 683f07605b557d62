package com.zr.webview.activity;

import aidl.IMyAidlInterface;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zr.webview.CrashApplication;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.QuartzManager;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.TipToastUtil;
import com.zr.webview.view.PLVideoView1;

import de.greenrobot.event.EventBus;
import io.netty.channel.Channel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class MainActivity extends BaseActivity {

	private boolean InitialiseState = false;
	private Activity mainActivity;
	private String appName;
	private TipToastUtil tipToastUtil;
	private int gjno = 12345;
	/**
	 * 本活动退出标记
	 */
	private long mExitTime;
	private int mCurrentUrlType = 1;
	private int mCurrentStatus = 1;
	private String deviceSn;
	private String currentUrl;
	private boolean is_snapshot;
	private String videoUrl;
	private boolean isActivityOnPause;

	private boolean isLoadFinishX5;
	private boolean playUrlTag;
	private TextView tv_file_title;
	private boolean isFileTitleShow;
	/**
	 * 音频文件列表
	 */
	private List<ImgPagerAdapterModel> audioFileList;
	/**
	 * 所有文件列表
	 */
	ArrayList<AppFileBean> allFileList;
	/**
	 * 当前图片路径
	 */
	private String currentImgPath;
	private ImageView iv_show_pic;
	private LinearLayout ll_videoview;
	private LinearLayout ll_office;
	private ProgressBar pb_main;
	private ImageView iv_pause;
	private long mLastPressKeyTime;
	private Runnable pressKeyRunnable;
	private Runnable pressKeyRunnable1;
	
	private boolean isChannelPlayPause;//频道播放是否暂停
	private boolean isChannelPlayAudio;//频道播放是否播放背景音乐
	/**
	 * 当前播放频道
	 */
	private int mCurrentPlayChannel;
	/**
	 * 频道对应所有的文件的总数量
	 */
	private int channelTotalNum;
	private int mVideoAngle;
	private boolean isNeedShowChannelNum;
	private boolean isHtmlPause;
	private boolean isUpOrDown;
	private boolean isCutChannel;
	private MediaPlayer mediaPlayer;
	private PLVideoView1 plVideoView;
	private int newAllFileIndex;
	private RelativeLayout rl_root;
	private PopupWindow channelNumPopup;
	Runnable nextPlayRunnable;
	Handler update_tip;
	private ExecutorService cachedThreadPool;
	private ExecutorService singleThreadExecutor;
	private ExecutorService upAndDonwThreadExecutor;
	private ScheduledExecutorService scheduledExecutorService;
	private boolean isIntoInitQrActivity;//是否进入了初始化二维码页面
	private int isHasOwner;
	Runnable showBottomFileRunnable;
	Runnable showTopFileRunnable;
	private boolean isPlayingVideo;
	private int currentFileId;
	Runnable pauseButtonRunnable;
	Runnable showTitleView;
	Runnable picTimeRunnable;
	private boolean isNettyConnectByService;
	public IMyAidlInterface iMyAidlInterface;
	private Channel channel;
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
		// reset then release, and then null, so later null checks skip the released player.
		if(mediaPlayer!=null){
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
		}
		plVideoView.stopPlayback();
		cachedThreadPool.shutdown();
		singleThreadExecutor.shutdown();
		scheduledExecutorService.shutdown();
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
            		if(pressKeyRunnable1==null){
                    	pressKeyRunnable1 = new Runnable() {
    						@Override
    						public void run() {
								pressLeftKeyLogic();
    							pressKeyRunnable1 = null;
    						}
    					};
                    }else {
                    	update_tip.removeCallbacks(pressKeyRunnable1);
                    }
                    if(System.currentTimeMillis()-mLastPressKeyTime>300){
                    	pressLeftKeyLogic();
    				}else {
    					update_tip.postDelayed(pressKeyRunnable1,500);
    				}
                mLastPressKeyTime = System.currentTimeMillis();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
	            	if(pressKeyRunnable1==null){
	                	pressKeyRunnable1 = new Runnable() {
							@Override
							public void run() {
								pressRightKeyLogic();
								pressKeyRunnable1 = null;
							}
						};
	                }else {
	                	update_tip.removeCallbacks(pressKeyRunnable1);
	                }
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
						""+CommUtils.Server_RegistCode,""+CommUtils.AppVersion, "","", "","", "","", "","", "","", "","","", "", 18,512L,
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

}
