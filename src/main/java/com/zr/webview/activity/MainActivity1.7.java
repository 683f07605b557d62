/*
 * Runs a display screen's playback: it lays out the media, QR-code, marquee and text areas from
 * stored preferences, plays a looping list of background audio files, decides whether channel
 * media or local video may play, and keeps a ';'-separated list of local video names with last-use
 * times in SharedPreferences. initView reads the layout mode and calls setViewSizeAndXY, which
 * posts 1002 and 1007 messages to update_tip. Audio moves through audioFileList with audioIndex,
 * and each track's completion leads to the next track. recordWindowLog goes to log4j or Logcat,
 * and also to update_tip as message 601 when debugOver is set.
 */
package com.zr.webview.activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zr.webview.R;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.TipToastUtil;
import com.zr.webview.util.Utils;
import com.zr.webview.view.ATextView;
import com.zr.webview.view.MarqueeTextView;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;
import java.util.HashMap;
import java.util.List;
import org.apache.log4j.Logger;


public class MainActivity1 extends BaseActivity  {
	private final String TAG = getClass().getSimpleName();
	private TextView tv_file_title;
	private TextView tv_is_networking;
	private MarqueeTextView tv_marquee;
	private ATextView tv_leave_word_body;

	private ImageView downloadImgMarkView;// 下载中图片标识

	private TextView tv_leave_word_title;
	private ImageView qrCodeView;
	private ImageView iv_background;
	private ImageView iv_pause;
	private View rl_leave_word;
	private ImageView iv_office_type;
	private ImageView iv_music_icon;

	private LinearLayout ll_main_image;
	private LinearLayout ll_marquee;
	private LinearLayout ll_office;
	private RelativeLayout rl_root;
	private Button bt_office;
	private ImageView iv_show_pic;
	private LinearLayout ll_videoview;
	private VideoView videoView;
	private IjkVideoView ijkVideoView;
	private LinearLayout llaabb;

	private Logger logger;
	private MediaPlayer mediaPlayer;
	/**
	 * Start times of channel media, keyed by CommUtils.nowchannelMediaStartTime; stopChanelPlay
	 * marks an entry true when it ends that channel item.
	 */
	private HashMap<Long, Boolean> urlPlayStartTime;
	private boolean debugOver;
	private boolean isChannelAllowVid;
	private boolean isChannelAllowWord;

	/**
	 * Play channel id; this code checks the values 0, 4 and 5.
	 */
	private int mCurrentPlayChannel;
	private boolean isFullScreen;//是否为全屏
	private boolean isIntoHtmlActivity;//是否进入内部浏览器

	private TipToastUtil tipToastUtil;

	/**
	 * Takes message 601 (debug log text), 1002 and 1007; it must be set before setViewSizeAndXY or
	 * a debug-mode log call runs.
	 */
	Handler update_tip;

	/**
	 * Restarts background audio at the first track and keeps it looping: each completion calls
	 * theNextVoicePlay, and that calls back here once the index passes the limit.
	 */
	private void playTheVoiceLogic(){
		// With software decoding the video is muted so it does not play over the background audio.
		if (!isPlayerHardCode && ijkVideoView != null){
			ijkVideoView.setVideoVolume(0);
		}
		// Spins the music icon about its centre once every 12 seconds, without end, for as long as
		// audio runs.
		Animation animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,  RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(12*1000);
		animation.setRepeatCount(-1);
		animation.setFillAfter(true);		iv_music_icon.startAnimation(animation);
		audioIndex = 0;
		try {
			if (mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
			}else{
				mediaPlayer.reset();
			}
			// An empty audioFileList makes get(0) throw IndexOutOfBoundsException, which the catch
			// below prints.
			mediaPlayer.setDataSource(audioFileList.get(audioIndex).getImgPath());
			mediaPlayer.prepare();
			mediaPlayer.start();

			// The track is prepared and started but paused at once while a video plays or the
			// in-app browser is open, so it can resume later from this position.
			if (isPlayingVideo || isIntoHtmlActivity){
				mediaPlayer.pause();
			}

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					int maxAllowNum = theNextVoicePlay();
					if (CommUtils.voiceSettingnums > audioFileList.size()) {
						maxAllowNum = audioFileList.size();
					} else {
						maxAllowNum = CommUtils.voiceSettingnums;
					}
					if (mCurrentPlayChannel == 4){
						maxAllowNum = audioFileList.size();
					}
					if (audioIndex >= maxAllowNum){//播放完成，无需处理
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advances to the next track and returns the limit, which is the smaller of
	 * CommUtils.voiceSettingnums and the list size. For example, a setting of 5 with 3 files gives
	 * a limit of 3, so when audioIndex reaches 3 playTheVoiceLogic starts over from track 0.
	 */
	private int theNextVoicePlay() {
		if (mediaPlayer != null){
			mediaPlayer.reset();
		}
		audioIndex++;
		int maxAllowNum;
		if (CommUtils.voiceSettingnums > audioFileList.size()) {
			maxAllowNum = audioFileList.size();
		} else {
			maxAllowNum = CommUtils.voiceSettingnums;
		}
		if (audioIndex >= maxAllowNum){
			playTheVoiceLogic();
		}else{
			try {
				mediaPlayer.setDataSource(audioFileList.get(audioIndex).getImgPath());
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				recordWindowLog("Method theNextVoicePlay() ERROR!!!", e);
				e.printStackTrace();
			}
		}
		return maxAllowNum;
	}

	/**
	 * Steps back one track. Below index 0 it posts message 702 and moves the index to the last
	 * allowed track without starting it here. The return value is the limit, or -1 if an exception
	 * is thrown before the limit is computed.
	 */
	private int theLastVoicePlay(){
		int maxAllowNum = -1;
		try {
			if (mediaPlayer != null){
				mediaPlayer.reset();
			}
			audioIndex--;
			if (CommUtils.voiceSettingnums > audioFileList.size()) {
				maxAllowNum = audioFileList.size();
			} else {
				maxAllowNum = CommUtils.voiceSettingnums;
			}
			if (audioIndex < 0 ){//回到最后一首
				messageSend(702,0,"");
				audioIndex = maxAllowNum - 1;
			}else{
				mediaPlayer.setDataSource(audioFileList.get(audioIndex).getImgPath());
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		}catch(Exception e){
			recordWindowLog("Method theLastVoicePlay() ERROR!!!", e);
			e.printStackTrace();
		}
		return maxAllowNum;
	}

	/**
	 * 判断视频区域是否有视频可播
	 * @return  false：没有可播的， true：列表中有可播或播放中
     */
	private boolean judgeVideosAllowable(){
		// The video list is read from whichever player isPlayerHardCode selects, because only that
		// one is added to the layout.
		boolean flag = true;
		int videoListSize;
		if (isPlayerHardCode){//使用VideoView
			videoListSize = videoView.getLocalVideoList().size();
		}else {
			videoListSize = ijkVideoView.getLocalVideoList().size();
		}
		if (videoListSize > 0) {
			// On channel 0 with videos present, local video wins only if channel video is allowed;
			// in that case channel playback is stopped first. Any other channel returns true.
			if (mCurrentPlayChannel == 0){
				if (isChannelAllowVid){//当前视频播放管道为直播管道
					stopChanelPlay();
				}else{
					flag = false;
				}
			}
		}else{//视频列表为空
			stopChanelPlay();
			flag = false;
		}
		return flag;
	}

	/**
	 * Ends the current channel item only when channel ids exist and an item is active, and records
	 * its start time so that start is marked as played.
	 */
	private void stopChanelPlay(){
		recordWindowLog(TAG +" :stopChanelPlay");
		if (CommUtils.nowchannelMediaIds.length() > 0 && CommUtils.nowchannelMediaId != -1) {
			CommUtils.nowchannelMediaId = -1;
			if (CommUtils.nowchannelMediaStartTime > 0) {
				urlPlayStartTime.put(CommUtils.nowchannelMediaStartTime, true);
				CommUtils.nowchannelMediaStartTime = -1;
			}
		}
	}

	/**
	 * Returns true when channel ids exist and either the channel is 0 with the cycle-play flag
	 * set, or the channel is 5; both branches first clear the current media id to -1.
	 */
	private boolean judgeChanelPlayAllowable() {
		boolean flag = false;
		if (CommUtils.nowchannelMediaIds.length() > 0) {
			if (mCurrentPlayChannel == 0){
				CommUtils.nowchannelMediaId  = -1;
				if (CommUtils.nowchannelMediaCyclePlayTag){
					recordWindowLog(getLineNumber() + ":CommUtils.nowchannelMediaId:" + CommUtils.nowchannelMediaId);
					if (CommUtils.nowchannelMediaId < 0){
						flag = true;
					}
				}
			}else if (mCurrentPlayChannel == 5){
				CommUtils.nowchannelMediaId  = -1;
				recordWindowLog(getLineNumber() + ":CommUtils.nowchannelMediaId:" + CommUtils.nowchannelMediaId);
				if (CommUtils.nowchannelMediaId < 0){
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Returns the num-th entry of a ';'-separated id list. For "12;7;-3", num 1 gives 7, num 2
	 * gives -1 because negative ids become -1, and num 5 gives -1. A non-numeric entry at that
	 * position throws NumberFormatException.
	 */
	private int readCHMediaId(String channelType, int num) {
		int resultId = -1;
		String channelMediaIds[] = channelType.split(";");
		for (int i = 0; i < channelMediaIds.length; i++) {
			if (num != i) continue;
			int tempMediaId = Integer.valueOf(channelMediaIds[i]);
			resultId = tempMediaId > -1 ? tempMediaId : -1;
			break;
		}
		return resultId;
	}

	/**
	 * With nothing to show, the video and text areas are hidden and only the still picture stays
	 * visible before the QR screen opens.
	 */
	private void photoFrameNoData(){
		ll_videoview.setVisibility(View.GONE);
		rl_leave_word.setVisibility(View.GONE);
		iv_show_pic.setVisibility(View.VISIBLE);
		intoInitQrActivity();
	}

	private void recordWindowLog(String msg){
		recordWindowLog(msg, false,null);
	}

	private void recordWindowLog(String msg, boolean isError){
		recordWindowLog(msg, isError,null);
	}

	private void recordWindowLog(String msg, Throwable e){
		recordWindowLog(msg, false,e);
	}

	/**
	 * The debug copy is sent as a Message to update_tip, so it is shown on the handler's thread;
	 * the throwable's message is added after "**".
	 */
	private void recordWindowLog(String msg, boolean isError, Throwable e){
		String timeS = CommUtils.getCurrentTime();
		if (debugOver){
			Message message = Message.obtain();
			message.what = 601;
			if (e == null){
				message.obj = timeS + "--" + msg;
			}else{
				message.obj = timeS + "--" + msg + "**" + e.getMessage();
			}
			update_tip.sendMessage(message);
		}
		if (logger != null) {
			if (isError){
				if (e != null){
					logger.error(msg,e);
				}else{
					logger.error(msg);
				}
			}else{
				if (e != null){
					logger.debug(msg,e);
				}else{
					logger.debug(msg);
				}
			}
		}else{
			if (isError){
				Log.e(TAG, msg);
			}else{
				Log.i(TAG, msg);
			}
		}
	}

	/**
	 * Index 1 of a new Throwable's stack trace is the caller's frame, so these helpers return the
	 * caller's line, method, file or class.
	 */
	private int getLineNumber() {
		return new Throwable().getStackTrace()[1].getLineNumber();
	}

	private String getMethodName(){
		return new Throwable().getStackTrace()[1].getMethodName();
	}

	private String getFileName(){
		return new Throwable().getStackTrace()[1].getFileName();
	}

	private String getClassName(){
		return new Throwable().getStackTrace()[1].getClassName();
	}

	private boolean isAlongSetBg;
	/**
	 * Any value other than 1 to 3 is placed bottom-right by setViewSizeAndXY.
	 */
	private int qrCodeLocationRule;//二维码显示位置:1 左上, 2 左下, 3 右上, 4 右下(默认)
	private int area_show_model_id;
	private boolean isPlayerHardCode;//是否为硬解
	boolean  isExistTextArea, isExistPicArea;
	private int audioIndex;
	private List<ImgPagerAdapterModel> audioFileList;
	private boolean isPlayingVideo;
	private void initView() {
		// Screen metrics default to 0 when never stored, so the half-width layouts below would
		// then get a width of 0.
		Utils.screenDensity = sharedPreferences.getInt("screen_density", 0);
		Utils.screen_Width = sharedPreferences.getInt("screen_width", 0);
		Utils.screen_Height = sharedPreferences.getInt("screen_height", 0);
		Utils.app_width = sharedPreferences.getInt("app_width", 0);
		Utils.app_height = sharedPreferences.getInt("app_height", 0);
		isPlayerHardCode = SpUtils.getBoolean("isPlayerHardCode", false);
		iv_pause = (ImageView) findViewById(R.id.iv_pause);
		iv_office_type = (ImageView) findViewById(R.id.iv_office_type);
		iv_background = (ImageView) findViewById(R.id.iv_background);
		iv_show_pic = (ImageView) findViewById(R.id.iv_show_pic);
		iv_music_icon = (ImageView) findViewById(R.id.iv_music_icon);
		tv_is_networking = (TextView) findViewById(R.id.tv_is_networking);
		tv_leave_word_body = (ATextView) findViewById(R.id.tv_leave_word_body);
		tv_leave_word_title = (TextView) findViewById(R.id.tv_leave_word_title);
		tv_marquee = (MarqueeTextView) findViewById(R.id.tv_marquee);
		ll_marquee = (LinearLayout) findViewById(R.id.ll_marquee);
		ll_main_image = (LinearLayout) findViewById(R.id.ll_main_image);
		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		rl_leave_word = findViewById(R.id.rl_leave_word);
		ll_videoview = (LinearLayout) findViewById(R.id.ll_videoview);
		ll_office = (LinearLayout) findViewById(R.id.ll_office);
		bt_office = (Button) findViewById(R.id.bt_office);

		//创建相对布局
		RelativeLayout rl = new RelativeLayout(this);
		rl_root.addView(rl);
		//创建布局参数
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams( 120, 120 );
		//垂直居中
		p.addRule( RelativeLayout.CENTER_VERTICAL );
		//11：居右
		p.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		p.rightMargin = 18;
		//布局参数作用到 小布局上
		rl.setLayoutParams( p );
		//创建一个实际显示区域的布局
		llaabb = new LinearLayout ( this );
		//关联     小布局里嵌套一个实际的布局
		rl.addView( llaabb );
		downloadImgMarkView = new ImageView(this);
		downloadImgMarkView.setBackgroundResource(R.drawable.downloading);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		downloadImgMarkView.setLayoutParams(p2);//大小和父布局一样
		rl.addView( downloadImgMarkView );
		downloadImgMarkView.setVisibility(View.GONE);//默认不显示

		// Both players are created, but only the one chosen by isPlayerHardCode is attached to
		// ll_videoview.
		videoView = new VideoView(this);
		ijkVideoView = new IjkVideoView(this);

		if (isPlayerHardCode){//使用VideoView
			ll_videoview.addView(videoView);
		}else{//使用ijkVideoView
			ll_videoview.addView(ijkVideoView);
		}
		qrCodeView = new ImageView(this);
		qrCodeView.setScaleType(ImageView.ScaleType.FIT_XY);
		qrCodeLocationRule = SpUtils.getInt("qrCodeLocationRule", 4);
		area_show_model_id = SpUtils.getInt("area_show_model_id", 231);//默认就是该模式
		isAlongSetBg = SpUtils.getBoolean("isAlongSetBg", false);
		switch (area_show_model_id){
			// Mode 232 falls through into 231, so full-screen mode uses the same full-size media
			// layout and differs only in isFullScreen.
			case 232:
				isFullScreen = true;
			case 231://默认的显示布局模式
				SpUtils.put("viewpagerT", 1);
				SpUtils.put("viewpagerL", 0);
				SpUtils.put("viewpagerW", ViewGroup.LayoutParams.FILL_PARENT);
				SpUtils.put("viewpagerH", ViewGroup.LayoutParams.FILL_PARENT);
				setViewSizeAndXY(2);
				break;
			// A top of -2 is kept by setViewSizeAndXY as "leave the current top margin"; with
			// app_width 1920 the media area is 960 wide.
			case 233:
				SpUtils.put("viewpagerT", -2);
				SpUtils.put("viewpagerL", 0);
				SpUtils.put("viewpagerW", (int)(Utils.app_width*0.5));
				SpUtils.put("viewpagerH", ViewGroup.LayoutParams.FILL_PARENT);
				setViewSizeAndXY(1);
				break;
			case 234:
				SpUtils.put("viewpagerT", 1);
				SpUtils.put("viewpagerL", (int)(Utils.app_width*0.5));
				SpUtils.put("viewpagerW", (int)(Utils.app_width*0.5));
				SpUtils.put("viewpagerH",  ViewGroup.LayoutParams.FILL_PARENT);
				setViewSizeAndXY(3);
				// setViewSizeAndXY(3) has just set isExistPicArea to true, so the video container
				// is made visible here.
				if (isExistPicArea){
					ll_videoview.setVisibility(View.VISIBLE);
				}
				break;
		}

		// -1000 marks "no text area". Modes 231 to 234 write it through setViewSizeAndXY(int), so
		// for those modes this block is skipped.
		if (SpUtils.getInt("textAreaTop", 0) != -1000){
			isExistTextArea = true;
			rl_leave_word.setVisibility(View.VISIBLE);
			int t = SpUtils.getInt("textAreaTop", 0);
			int l = SpUtils.getInt("textAreaLeft", 0);
			int w = SpUtils.getInt("textAreaWidth", 100);
			int h = SpUtils.getInt("textAreaHeight", 100);
			// With the text area visible and isExistTextArea set, this call also switches the
			// stored mode to 240 and allows channel words.
			setViewSizeAndXY(4, l, t, w, h);
		}

		// A missing viewpagerT, read as -10, means no media area; otherwise the stored geometry is
		// applied again after the mode's layout.
		int t1 = SpUtils.getInt("viewpagerT", -10);
		isExistPicArea = t1!=-10;
		recordWindowLog("viewpagerT="+t1 + " isExistPicArea=" + isExistPicArea);

		if (isExistPicArea){
			int l1 = SpUtils.getInt("viewpagerL", 0);
			int w1 = SpUtils.getInt("viewpagerW", 0);
			int h1 = SpUtils.getInt("viewpagerH", 0);
			setViewSizeAndXY(1, l1, t1, w1, h1);
		}
		int w = SpUtils.getInt("qrCodeViewW", 200);
		int h = SpUtils.getInt("qrCodeViewH", 200);
		// l and t are ignored for the QR view; only qrCodeLocationRule and the size decide where
		// it goes.
		setViewSizeAndXY(2, -2, -2, w,h);


		//初始化提示文件名布局
		tv_file_title = new TextView(this);
		tv_file_title.setBackgroundColor(Color.parseColor("#99000000"));
		tv_file_title.setTextSize(20);
		tv_file_title.setTextColor(Color.WHITE);

		tv_file_title.setGravity(Gravity.CENTER);
		tv_file_title.setPadding(20,12,20,12);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.bottomMargin = 24;
		tv_file_title.setLayoutParams(params1);
		rl_root.addView(tv_file_title);
		tv_file_title.setVisibility(View.INVISIBLE);

		tipToastUtil = new TipToastUtil(this);
	}


	private boolean isFullScreenMode;
	/**
	 * Sets a one-area preset: it forces the QR code to the bottom-right, turns off the text area
	 * in memory and in preferences, then lays out the media area (1 left half, 2 full screen, 3
	 * right half) and a 200x200 QR code.
	 */
	private void setViewSizeAndXY(int singleType){
		isExistPicArea = true;
		qrCodeLocationRule = 4;
		SpUtils.put("qrCodeLocationRule", 4);
		SpUtils.put("textAreaTop", -1000);
		rl_leave_word.setVisibility(View.GONE);
		switch (singleType){
			case 1:
				setViewSizeAndXY(1, 0, -2, (int)(Utils.app_width*0.5), ViewGroup.LayoutParams.FILL_PARENT);
				setViewSizeAndXY(2, -2, -2, 200,200);
				int t1 = SpUtils.getInt("textAreaTop", 0);
				int l1 = SpUtils.getInt("textAreaLeft", 0);
				int w1 = SpUtils.getInt("textAreaWidth", 100);
				int h1 = SpUtils.getInt("textAreaHeight", 100);
				// This type-4 call only takes effect when rl_leave_word is visible, and it was
				// hidden above.
				setViewSizeAndXY(4, l1, t1, w1 ,h1);
				break;
			case 2:
				setViewSizeAndXY(1, 0, 0, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				setViewSizeAndXY(2, -2, -2, 200,200);
				int t2 = SpUtils.getInt("textAreaTop", 0);
				int l2 = SpUtils.getInt("textAreaLeft", 0);
				int w2 = SpUtils.getInt("textAreaWidth", 100);
				int h2 = SpUtils.getInt("textAreaHeight", 100);
				setViewSizeAndXY(4, l2, t2, w2 ,h2);
				break;
			case 3:
				setViewSizeAndXY(1, (int)(Utils.app_width*0.5), 0, (int)(Utils.app_width*0.5), ViewGroup.LayoutParams.FILL_PARENT);
				setViewSizeAndXY(2, -2, -2, 200,200);
				int t3 = SpUtils.getInt("textAreaTop", 0);
				int l3 = SpUtils.getInt("textAreaLeft", 0);
				int w3 = SpUtils.getInt("textAreaWidth", 100);
				int h3 = SpUtils.getInt("textAreaHeight", 100);
				setViewSizeAndXY(4, l3, t3, w3 ,h3);
				break;
		}
	}

	/**
	 * viewType 1 is the media area, 2 the QR code, 3 the marquee (top margin only) and 4 the text
	 * area. For types 1 and 4, an l or t of -2 keeps that margin.
	 */
	private void setViewSizeAndXY(int viewType ,int l, int t, int w, int h){
		if (viewType == 1){//媒体显示区域
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ll_main_image.getLayoutParams();
			if (l != -2) p.leftMargin = l;
			if (t != -2) p.topMargin = t;
			p.width = w;
			p.height = h;
			ll_main_image.setLayoutParams(p);///设置媒体区域布局
			// The same LayoutParams object is given to both the image and video containers, so
			// they always share one geometry.
			ll_videoview.setLayoutParams(p);
			try{
				boolean isPlaying;
				if (isPlayerHardCode){
					isPlaying = videoView.isPlaying();
				}else{
					// The player query may throw, for example if the ijk player has no media
					// player yet; that is only logged, and the 1002 message below is still sent.
					isPlaying = ijkVideoView.getMediaPlayer().isPlaying();
				}
				if (isPlaying) {
					update_tip.sendEmptyMessage(1007);
				}
			}catch(Exception e){
				recordWindowLog(getMethodName() + e.getMessage());
			}
			isFullScreenMode = false;
			update_tip.sendEmptyMessage(1002);
		}else if (viewType == 2){//二维码显示区域
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
			switch (qrCodeLocationRule){
				case 1:
					p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					p.leftMargin = 10;
					p.topMargin = 10;
					break;
				case 2:
					p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					p.leftMargin = 10;
					p.bottomMargin = 10;
					break;
				case 3:
					p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					p.topMargin = 10;
					p.rightMargin = 10;
					break;
				case 4:
				default:
					p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					p.bottomMargin = 10;
					p.rightMargin = 10;
					break;
			}

			qrCodeView.setLayoutParams(p);
		}else if (viewType == 3){//跑马灯区域
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ll_marquee.getLayoutParams();
			p.topMargin = t;
			ll_marquee.setLayoutParams(p);
		}else if (viewType == 4){
			// Resizing happens only while the text area is visible; the marquee is hidden first,
			// and text size, colour and spacing come from preferences.
			if (rl_leave_word.getVisibility() == View.VISIBLE) {
				showMarqueeMsg(false);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rl_leave_word.getLayoutParams();///获取父布局控件对应的布局参数
				p.width = w;
				p.height = h;
				p.topMargin = t;
				p.leftMargin = l;
				rl_leave_word.setLayoutParams(p);///设置留言区布局
				tv_leave_word_body.setTextSize(TypedValue.COMPLEX_UNIT_SP, SpUtils.getFloat("textAreaSize", 20));
				tv_leave_word_body.setTextColor(SpUtils.getInt("textBodyColor", Color.BLACK));
				tv_leave_word_body.setLineSpacing(SpUtils.getFloat("textAreaLineSpace", 16), 1);
				// Having a text area moves the layout to mode 240 and saves it, so later starts
				// use the stored text-area geometry.
				if (isExistTextArea) {
					SpUtils.put("area_show_model_id", 240);
					area_show_model_id = 240;
					SpUtils.put("isChannelAllowWord",true);
					isChannelAllowWord = true;
					isFullScreenMode = false;
					update_tip.sendEmptyMessage(1002);
				}
			}
		}
	}

	/**
	 * Each video gets its own key, "VDN" plus the file name, holding the last-use time in
	 * milliseconds; "VDName" holds all names, each ending with ';'.
	 */
	private void addVideoFileToDb(String fileName){
		String localVideoFileNames = sharedPreferences.getString("VDName", "");
		long currentTime = System.currentTimeMillis();
		String latelyUseTime = currentTime+"";
		String videoDbName = "VDN" + fileName;
		recordWindowLog(getLineNumber() + ":Add video file to localVideoFileNames:" + localVideoFileNames+"\n\r:videoDbName--"+videoDbName+"\n\r:latelyUseTime--"+latelyUseTime);
		editor.putString(videoDbName, latelyUseTime).apply();
		// The name is appended only when it is not already listed as a whole ';'-terminated entry.
		if (!(";" + localVideoFileNames).contains(";" + fileName + ";")){
			localVideoFileNames += fileName + ";";
			editor.putString("VDName", localVideoFileNames).apply();
			recordWindowLog(getLineNumber() + ":localVideoFileNames--"+localVideoFileNames);
		}
	}

	/**
	 * Removes one name from "VDName" and its "VDN" time key. For "a.mp4;b.mp4;", removing "a.mp4"
	 * turns ";a.mp4;b.mp4;" into ";b.mp4;", and substring(1) gives "b.mp4;".
	 */
	private void delVideoFileFromDb(String fileName){
		try{
			String videoDbName = "VDN" + fileName;
			String localVideoFileNames = sharedPreferences.getString("VDName", "");
			recordWindowLog(getLineNumber() + ":localVideoFileNames--"+localVideoFileNames+"\n\r:fileName--"+fileName);
			// contains() also matches a name inside a longer one, such as "a.mp4" inside
			// "aa.mp4;"; the replace needs the whole entry, so the list then stays unchanged.
			if (localVideoFileNames.contains(fileName)){
				String fileNamesAfterDeal = (";" + localVideoFileNames).replace(";" + fileName + ";", ";").substring(1);
				editor.putString("VDName", fileNamesAfterDeal).apply();
				recordWindowLog(getLineNumber() + ":fileNamesAfterDeal--"+fileNamesAfterDeal);
			}
			// The time key is removed even when the name was not in the list.
			editor.remove(videoDbName).apply();
			String vf1 = sharedPreferences.getString("VDName", "");
			recordWindowLog(getLineNumber() + ":delVideoFileFromDb vf1:" + vf1);
		}catch(Exception e){
			e.printStackTrace();
			recordWindowLog(getLineNumber() + ":ERROR!!! Delete video file from db --", e);
		}
	}
}
