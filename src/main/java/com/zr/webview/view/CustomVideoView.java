/*
 * Plays a list of file paths one after another in a RelativeLayout that stacks a CustomSurfaceView
 * under a centred ProgressBar, all through one lazily created MediaPlayer. startPlay resets the
 * player, shows the spinner and prepares asynchronously; onPrepared attaches the surface, starts
 * playback, sets isPrepared and hides the spinner one second later. onCompletion advances
 * videoListIndex and plays the next entry, but at the end of the list it wraps to 0, posts a
 * ScreenLogEvent and only resets the player. onError clears isPrepared and, for codes other than
 * 1, schedules a restart from entry 0 after three seconds.
 */
package com.zr.webview.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zr.webview.model.eventbus.ScreenLogEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.SpUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 自定义的VideoView
 * 
 * 基于MediaPlayer和SurfaceView循环播放视频列表，支持加载本地视频以及Usb中的视频
 * 
 */
@SuppressWarnings("deprecation")
public class CustomVideoView extends RelativeLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnErrorListener,SurfaceHolder.Callback {

	/**
	 * Counts the restarts scheduled by onError; a restart runs only while the count is 0 to 3, so
	 * at most four happen in a row. onCompletion sets it back to 0, which restores the full budget
	 * after any clip that plays to its end.
	 */
	private int errorRetryNum = 0;
	/**
	 * Set through setChannelNum. Value 0 makes customPlayNext(String) and customPlayPre(String)
	 * report the end of the list instead of wrapping around.
	 */
	private int mCurrentChannelNum = 0;

	/**SurfaceView*/
	private CustomSurfaceView surfaceView;
	/**
	 * Created and given its four listeners in startPlay only when null; release and stopPlayback
	 * null it, so the next startPlay builds a fresh player.
	 */
	private android.media.MediaPlayer mediaPlayer;
	/**
	 * Obtained once, on the first startPlay, which is also when this view registers for the
	 * surface callbacks.
	 */
	private SurfaceHolder surfaceHolder;

	/**videoView的放置路径的指针*/
	private int videoListIndex;
	/**当前视频的路径*/
	private String videoFilePathTmp;
	/**上一次视频的路径*/
	private String lastPlayVideoName = "";
	/**Log的日志对象*/
	private org.apache.log4j.Logger logger;
	/**视频播放文件列表*/
	private List<String> videoFilePathList;
	/**上下文对象*/
	private Context mContext;


	/**
	 * Loading的外观
	 */
	private ProgressBar progressBar;
	/**
	 * 是否是系统中的Call类指令停止视频
	 */
	private boolean isVideoCallStop = false;

	/*---------------- 以下参数用于在线视频播放---------------------------*/
	private String playurlqqstring = "https://v.qq.com/iframe/player.html";
	private String playonlinevidstring = "http://vod.example/";


	public CustomVideoView(Context context) {
		super(context);
		init(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	/**
	 * The surface is added before the progress bar; RelativeLayout draws later children on top, so
	 * the spinner stays visible over the video.
	 */
	private void init(Context context) {
		mContext = context;
		surfaceView = new CustomSurfaceView(context);
		progressBar = new ProgressBar(context);

		RelativeLayout.LayoutParams progressLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressLp.addRule(RelativeLayout.CENTER_IN_PARENT);

		LayoutParams surfaceLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(surfaceView, surfaceLp);

		addView(progressBar, progressLp);
		
		videoFilePathList = new ArrayList<String>();
		logger = Logger.getLogger(CustomVideoView.class);
		logger.debug("videoView private void configLog()");

	}

	/**
	 *
	 * @param channelNum 输入服务器中的通道号
	 */
	public void setChannelNum(int channelNum){
		mCurrentChannelNum = channelNum;
	}


	/**
	 * 是否正在播放
	 * 
	 * @returns 是否正在播放
	 * 
	 */
	public boolean isPlaying() {
		// Reports false between a startPlay or an error and the next onPrepared, even while a
		// player object exists.
		if(!isPrepared){
			return false;
		}else{
			if(mediaPlayer!=null){
				return mediaPlayer.isPlaying();
			}else{
				return false;
			}
		}
	}

	/**
	 * Releases and drops the player; the next startPlay creates a new one with the listeners
	 * registered again.
	 */
	public void stopPlayback() {
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 执行播放（播放功能的入口方法）
	 * 
	 * @param pathOrUrl
	 *            资源路径或URL
	 * @throws IOException
	 * 
	 */
	public void startPlay(String pathOrUrl) throws IOException {
		// An empty path returns before any player state changes, so whatever is playing continues.
		if (JHStringUtils.isEmpty(pathOrUrl)) {
			return;
		}

		if(surfaceHolder==null){
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setKeepScreenOn(true);
			// This setting is deprecated, hence the SuppressWarnings annotation on the class;
			// newer Android versions choose the buffer type themselves.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.addCallback(this);
		}
		if(mediaPlayer==null){
			mediaPlayer=new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);
		}
		// isPrepared is cleared before the reset so that isPlaying, getMediaPlayer, customStop,
		// customPause and getVideoTime stay inactive until this source is prepared.
		isPrepared = false;
		isVideoCallStop = false;
		// reset puts the player back in the idle state, which setDataSource requires whether the
		// player is new or was already playing.
		mediaPlayer.reset();
		mediaPlayer.setDataSource(pathOrUrl);
		progressBar.setVisibility(VISIBLE);
		// Returns at once; playback begins in onPrepared, and a failed preparation is reported
		// through onError.
		mediaPlayer.prepareAsync();//异步

	}

	public void release(){
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Returns null until the current source has been prepared.
	 */
	public MediaPlayer getMediaPlayer(){
		if(!isPrepared){
			return null;
		}
		return mediaPlayer;
	}

    /**将输入目录中的视频文件补充到videoFilePathList*/
    private void getUsbVideosAndShow(File usbRootFile){
        // listFiles returns null when the path is not a directory or cannot be read, which the
        // null check covers.
        File[] files = usbRootFile.listFiles();
        if(files!=null&&files.length>=1){
        	for(File f:files){
        		addToPlaylist(f.getAbsolutePath());
				CommUtils.addrtInfoVideoUrl +=f.getAbsolutePath();
        	}
        }
    }

    /**
     * Starts true, so the USB scan is skipped until clearPlaylist sets it false; the next
     * playVideosFromIndex0 with a non-empty list then scans once and sets it back to true.
     */
    private boolean isAddUsbVideo = true;
    /**
     * 从第一条视频开始播放
     * 
     */
    public void playVideosFromIndex0() {
		logger.debug("playVideosFromIndex0() videoFilePathList.size==" + videoFilePathList.size());
		// With an empty list nothing plays, and the USB folder is not scanned either, since the
		// scan sits inside the else branch.
		if (videoFilePathList.size() == 0) {
			logger.debug("视频播放列表为空");
		} else {
			if (!isAddUsbVideo) {
				isAddUsbVideo = true;
				String rootPath = SpUtils.getString("usbRootPath");
				if (!JHStringUtils.isEmpty(rootPath)) {
					File file = new File(rootPath);
					if (file.exists()) {
						int depth = 0;
						// Searches from the stored USB root for a folder named qmSmartScreen; when
						// one is found, its video subfolder supplies the extra entries.
						File targetFile = FileDealUtil.searchFolderFromRootFile(file, "qmSmartScreen", depth);//找到根目录
						if (targetFile != null) {
							File videoFileDir = new File(targetFile.getAbsolutePath() + "/video");
							if (videoFileDir.exists()) {
								getUsbVideosAndShow(videoFileDir);//将发现的Usb中的视频添加到videoFilePathList
							} else {
								// A missing video folder is created, so this pass adds nothing
								// from USB.
								videoFileDir.mkdirs();
							}
						}

					}
				}
			}
			// Always restarts from the first entry, whatever was playing before.
			videoListIndex = 0;
			videoFilePathTmp = videoFilePathList.get(videoListIndex);
			lastPlayVideoName = videoFilePathTmp;
			logger.debug("videoView to setVideoURI path=" + videoFilePathTmp);
			try {
				startPlay(videoFilePathTmp);
			} catch (IOException e) {
				e.printStackTrace();
			}
			logger.debug("videoView videoFilePathTmp=" + videoFilePathTmp + "\tvideoListIndex==" + videoListIndex);
		}

	}

	/**
     * 停止播放
     * 
     */
    public void customStop() {
		// isVideoCallStop ensures stop is called only once after each startPlay; startPlay clears
		// the flag again.
		if(!isPrepared){
			return;
		}
        if (!isVideoCallStop) {
            logger.debug("videoView----customStop 视频停止并释放");
            if(mediaPlayer!=null){
            	mediaPlayer.stop();
            }
        }
        isVideoCallStop = true;
    }

	/**
	 * 播放前一个视频
	 * 
	 */
	public void customPlayPre() {
		// Steps back one entry, wrapping from the first to the last; for example index 0 in a list
		// of 3 becomes 2.
		int maxAllowNum = videoFilePathList.size();
		if (videoListIndex <= 0) {
			videoListIndex = maxAllowNum - 1;
		} else {
			videoListIndex = videoListIndex - 1;
		}
		videoFilePathTmp = videoFilePathList.get(videoListIndex);
		try {
			startPlay(videoFilePathTmp);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放下一个视频（播放到最后一个跳转到第一页)
	 * 
	 */
	public boolean customPlayNext(String state) {
		// Returns true without playing when the last entry is current and the channel is 0;
		// otherwise it advances and wraps. Example with 3 entries at index 2: channel 5 wraps to
		// index 0 and plays it, channel 0 returns true. An empty list returns false and plays
		// nothing.
		boolean isSingel = false;
		int maxAllowNum = videoFilePathList.size();
		if (maxAllowNum >= 1) {
			if ((videoListIndex == maxAllowNum - 1)&&(mCurrentChannelNum == 0)) {
				isSingel = true;
			} else {
				videoListIndex = videoListIndex + 1;
				if (videoListIndex >= maxAllowNum) {
					videoListIndex = 0;
					videoFilePathTmp = videoFilePathList.get(videoListIndex);
					try {
						startPlay(videoFilePathTmp);
					} catch (IOException e) {
						e.printStackTrace();
						logger.error("",e);
					}
				} else {
					videoFilePathTmp = videoFilePathList.get(videoListIndex);
					lastPlayVideoName = videoFilePathTmp;
					try {
						startPlay(videoFilePathTmp);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return isSingel;
	}

	/**
	 * 播放上一个视频
	 * 
	 */
	public boolean customPlayPre(String state) {
		// At index 0 on channel 0 the index stays put, so the first entry is started again and
		// true is returned; on other channels the index wraps to the last entry.
		boolean isSingel = false;
		int maxAllowNum = videoFilePathList.size();
			if (videoListIndex <= 0) {
				if(mCurrentChannelNum == 0){
					isSingel = true;
				}
				else{
					videoListIndex = maxAllowNum - 1;
				}
			} else {
				videoListIndex = videoListIndex - 1;
			}
			videoFilePathTmp = videoFilePathList.get(videoListIndex);
			try {
				startPlay(videoFilePathTmp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		return isSingel;
	}

	/**
	 * 暂停播放
	 * 
	 */
	public void customPause() {
		// Pauses only a prepared player that is actually playing; before onPrepared the call does
		// nothing.
		if(!isPrepared){
			return;
		}
		logger.debug("videoView----customPause 视频暂停");
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}
		
	}

	/**
	 * 将视频加入循环播放列表
	 * 
	 * @param path
	 *            视频存储路径
	 */
	public void addToPlaylist(String path) {
		// Paths are compared by string equality, so each path appears once and keeps its first
		// position in the list.
		if (!videoFilePathList.contains(path)) {
			videoFilePathList.add(path);
		}
	}

	/**
	 * 清空播放列表
	 * 
	 */
	public void clearPlaylist() {
		// Besides emptying the list, it arms the one-time USB scan in playVideosFromIndex0.
		isAddUsbVideo = false;
		videoFilePathList.clear();
	}

	/**
	 * 获取当前VideoView播放到的时间
	 * 
	 */
	public int getVideoTime() {
		// Returns 0 before the source is prepared, -1 if the player has been released, and
		// otherwise the playback position in milliseconds.
		int position =0;
		if(!isPrepared){
			return position;
		}
		if(mediaPlayer==null){
			position = -1;
		}else{
			position = mediaPlayer.getCurrentPosition();
		}
		logger.debug("videoView----the current time of the video is " + position);
		return position;
	}

	/**
	 * 获取当前播放的视频的存储路径
	 * 
	 */
	public String getCurrentVideoFilePath() {
		return videoFilePathTmp;
	}

	/**
	 * 获取当前的视频播放列表
	 * 
	 */
	public List<String> getLocalVideoList(){
		return videoFilePathList;
	}

	public String getCurrentVideoIndexOfAll(){
		// Uses a 1-based position; index 1 in a list of 3 gives "2/3".
		return (videoListIndex + 1)+"/"+videoFilePathList.size();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
			// Reattaches the player whenever the surface is created or resized, so playback that
			// began before the surface existed gets a display.
			mediaPlayer.setDisplay(holder);
			Log.e("-----", "surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mediaPlayer.setDisplay(holder);
		Log.e("-----", "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("-----", "surfaceDestroyed");
	}

	/**
	 * Set true only in onPrepared; cleared by startPlay and onError.
	 */
	private boolean isPrepared = false;

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			// Attaches the surface held so far; a failure here is caught, so playback still
			// starts.
			mp.setDisplay(surfaceHolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The hide runnable is built once and reused; startPlay shows the spinner and each prepare
		// hides it 1000 ms later.
		if(pbShowAndHideRunnable==null){
			pbShowAndHideRunnable = new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(GONE);
				}
			};			
		}
		postDelayed(pbShowAndHideRunnable, 1000);
		mp.start();
		isPrepared = true;
		logger.debug("videoView public void onPrepared()");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		errorRetryNum = 0;
		logger.debug("videoView onCompletion() videoListIndex==" + videoListIndex);
		videoListIndex = videoListIndex + 1;
		int maxAllowNum = videoFilePathList.size();
		// Example with 2 entries: finishing index 1 moves to 2, which wraps to 0; the player is
		// only reset, not started, so looping stops here until something such as
		// playVideosFromIndex0 starts it again.
		if (videoListIndex >= maxAllowNum) {
			videoListIndex = 0;
			EventBus.getDefault().post(new ScreenLogEvent(null));
			videoFilePathTmp = videoFilePathList.get(videoListIndex);
			lastPlayVideoName = videoFilePathTmp;
			if(mediaPlayer!=null){
				mediaPlayer.reset();
			}
		} else {
			videoFilePathTmp = videoFilePathList.get(videoListIndex);
			lastPlayVideoName = videoFilePathTmp;
			try {
				startPlay(videoFilePathTmp);
			} catch (IOException e) {
				e.printStackTrace();
				// A path that fails setDataSource is skipped by recursing into the next entry; the
				// recursion ends at the latest when the wrap branch is reached, since that branch
				// does not recurse.
				onCompletion(mp);
			}
		}
	}
	
	private Runnable pbShowAndHideRunnable;

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Uses the player's reported size. A taller-than-wide video such as 720x1280 gets a
		// surface 720 pixels wide, full height and centred; any other shape fills the whole
		// layout.
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();
		Log.e("videoWidth==" + videoWidth, "videoHeight==" + videoHeight);
		LayoutParams layoutParams = null;
		if (videoWidth < videoHeight) {
			layoutParams = new LayoutParams(videoWidth, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		surfaceView.setLayoutParams(layoutParams);
	}

	/**
	 * 视频播放异常时根据具体情况尝试一定次数的重试机制
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		isPrepared = false;
		logger.debug("ERROR!!! videoView public public boolean onError() what=" + what);
		// what 1 is MEDIA_ERROR_UNKNOWN and 100 is MEDIA_ERROR_SERVER_DIED. Only errors other than
		// 1 hide the view and schedule a restart from the first entry after 3 s, which shows the
		// view again.
		if (what != 1) {
			setVisibility(GONE);
		}
		EventBus.getDefault().post(new ScreenLogEvent(String.format("ERROR!!! videoView :what %d,extra %d", what, extra)));

		if (what == 100) {
			logger.debug("MediaPlayer 媒体服务器异常");
		}

		if (what != 1) {
			// The retry restarts the whole list from entry 0, not the entry that failed, and shows
			// the view again before doing so.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					logger.debug("public boolean onError() videoListIndex=" + videoListIndex);
					if (errorRetryNum > 3) {
						logger.debug("playVideosFromTheBeginning() errorRetryNum=" + errorRetryNum);
					} else {
						setVisibility(VISIBLE);
						playVideosFromIndex0();
						++errorRetryNum;
					}
				}

			}, 3000);

		}
		logger.debug("public boolean onError() videoListIndex=" + videoListIndex);
		int maxAllowNum = videoFilePathList.size();
		logger.debug("videoFilePathList.size=" + maxAllowNum);
		// The bounds check keeps the index from overrunning a list that shrank while playback was
		// running.
		if (videoListIndex < maxAllowNum) {
			videoFilePathTmp = videoFilePathList.get(videoListIndex);
		}
		logger.debug("videoFilePathTmp=" + videoFilePathTmp);
		return true;
	}

}
