package com.zr.webview.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.zr.webview.FTP;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.Utils;
import com.zr.webview.view.MarqueeTextView;
import com.zr.webview.view.PLVideoView1;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class MainActivity extends BaseActivity {

	private LinearLayout ll_videoview;//播放视频的parentview
	private PLVideoView1 plVideoView;//播放视频
	private MarqueeTextView tv_marquee;//显示底部文字
	
	private ImageView iv_music_icon;
	private View rl_leave_word;
	
	
	//底部滚动文字
	Handler update_tip;
	private int initMarqueeTextPosition;//最后一个重播的加载框信息id号
	private List<ReceivePhotoMsgModel> receivePhotoMsgList;//存放底部滚动文字
	private int leaveWordCurrentPosition;//当前显示的滚动文字位置
	boolean isExistTextArea;
	
	//背景音乐
	private MediaPlayer mediaPlayer;
	private ExecutorService cachedThreadPool;
	private List<ImgPagerAdapterModel> audioFileList;
	
	private MarqueeTextView tv_marquee1;
	private AudioManager audioManager;

	private String mRegion ;
	private static final String FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"oss/" ;
	
	private boolean isChannelAllowTex ;
	private boolean isChannelPlayAudio;
	private int currentVolume;
	
	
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
	
	/**用于背景音乐队列的暂停或者继续
	 * 暂停背景音乐
	 */
	private boolean isPlayingVideo;//是否是正在播放视频的状态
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
									recordWindowLog(objectName + ":下载成功");
									// The FTP client needs this once the data stream is read,
									// before the next command on the same connection is sent.
									ftpClient.completePendingCommand();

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
									
								} else {
									recordWindowLog("re-download mediaUrl do not contain “/upload”");
								}
								// Each processed id is removed from the pending list, but the list
								// is saved only after the whole loop. An exception therefore
								// leaves every id stored for the next run.
								downloadFailAudioId = deleteIdFromIds(
										downloadFailAudioId, mediaId);
							}
							ftp_uppdate.closeConnect();
							editor.putString("downloadFailAudioId",
									downloadFailAudioId).apply();

						} catch (Exception e) {
							recordWindowLog("re-download audio file error --", e);
							e.printStackTrace();
						}finally{
							flag_checkLostAudioFile=true;
						}
					}else{
						flag_checkLostAudioFile=true;
					}
				}
			});
		}
	} 

	private boolean isMarqueeMsg1;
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
}
