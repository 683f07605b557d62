package com.zr.webview.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.util.CommUtils;
import com.zr.webview.view.ATextView;
import com.zr.webview.view.PLVideoView1;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.log4j.Logger;

public class MainActivity extends BaseActivity {
	private final String TAG = this.getClass().getSimpleName();

	private int leaveWordCurrentPosition = 0; // 当前正在播放的留言索引
	private int audioIndex;// 当前正在播放的音频索引
	private int mCurrentPlayChannel;
	private int textBodyChangeEffect;// 用于留言内容的特效
	private int textTitleChangeEffect;// 用于留言标题的特效

	private ArrayList<String> htmlUrlList;

	private List<ImgPagerAdapterModel> audioFileList; // 音频文件列表
	private List<ReceivePhotoMsgModel> receivePhotoMsgList; // 留言列表

	private TextView tv_leave_word_title; // 留言标题
	private ATextView tv_leave_word_body; // 留言内容
	private ImageView iv_music_icon; // 音乐旋转标
	private ImageView iv_show_pic; // 图片显示
	private LinearLayout ll_videoview; // 视频区域
	private View rl_leave_word; // 留言区域
	private PLVideoView1 plVideoView;

	private boolean isCutText = false; // 是否只显示留言内容的末尾部分
	private boolean isSetBkImage = false; // 是否设置了留言显示背景图片
	private boolean isFullScreenMode;// 全屏标志
	private boolean isPlayingVideo;// 是否正在播放视频
	private boolean isIntoHtmlActivity;

	private boolean isChannelAllowImg; // 本通道是否允许发布图片
	private boolean isChannelAllowVid; // 本通道是否允许发布视频
	private boolean isChannelAllowWord; // 本通道是否允许发布留言板
	private boolean isChannelAllowHtml; // 本通道是否允许发布网页
	private boolean isChannelAllowOffice; // 本通道是否允许发布文件
	private boolean isChannelPlayAudio; // 本通道是否允许发布音频

	private boolean debugOver = false; // 为true时把日志发给界面显示

	private MediaPlayer mediaPlayer;

	private Logger logger = null;

	// 用于判断媒体广告是否到时次数
	private HashMap<Long, Boolean> urlPlayStartTime;

	Handler update_tip;
	Runnable textSwitchRunnable;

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
				messageSend(702, 0, "");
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
			msg1.what = 601;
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
}
