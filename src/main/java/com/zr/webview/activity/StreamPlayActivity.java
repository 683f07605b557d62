/*
 * Plays a live stream URL from the launching intent in a full-screen IjkVideoView and turns
 * up/down D-pad presses into result codes for the caller. Both onCreate and onNewIntent pass the
 * "stream_url" extra to isVideoUrlEmpty, which either hides the view or configures the single
 * MyMediaPlayer and starts playback. Once the window gains focus, showChannelNum lazily builds a
 * channel-list popup, and a Runnable posted on vv_stream dismisses it after seven seconds. onStop
 * finishes the activity with result 2000, and onDestroy tears down the popup, the pending callback
 * and the player in that order.
 */
package com.zr.webview.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.adapter.PopupChannelListAdapter;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.view.ijk.IjkVideoView;
import com.zr.webview.view.ijk.MyMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class StreamPlayActivity extends BaseActivity {
	private RelativeLayout rl_html;
	private IjkVideoView vv_stream;
	private MyMediaPlayer ijkMediaPlayer;
	private long mExitTime;
	private PopupWindow channelNumPopup;
	private ListView lv_pop_channel;
	private Runnable channelListShowRunnable;
	/**
	 * Set only in onWindowFocusChanged, so showChannelNum does nothing until the window has first
	 * gained focus.
	 */
	private boolean isCanShowPop = false;
	/**
	 * Starts true and is cleared on each show; only the up/down key handling sets it again, so
	 * later focus changes alone do not reopen the list.
	 */
	private boolean isNeedShowChannelNum = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		CrashApplication.getInstance().addActivity(this);

		rl_html = (RelativeLayout) findViewById(R.id.rl_html);

		// The view is built in code to fill rl_html; the rl_html background shows through whenever
		// the view is made invisible.
		vv_stream = new IjkVideoView(this);
		vv_stream.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rl_html.setBackgroundResource(R.drawable.empty_zhibo1);
		rl_html.addView(vv_stream);

		// A single player instance is reused by every onNewIntent call and is released only in
		// onDestroy.
		ijkMediaPlayer = new MyMediaPlayer();
		String stream_url = getIntent().getStringExtra("stream_url");
		isVideoUrlEmpty(stream_url);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String stream_url = intent.getStringExtra("stream_url");
		isVideoUrlEmpty(stream_url);
	}

	/**
	 * When JHStringUtils.isEmpty reports the URL empty, the video view is hidden and the progress
	 * dialog dropped; otherwise the options and listeners are set on the player and playback
	 * starts.
	 */
	private void isVideoUrlEmpty(String stream_url) {
		if (JHStringUtils.isEmpty(stream_url)) {
			vv_stream.setVisibility(View.INVISIBLE);
			cancelProgressDialog();
		} else {
			Log.e("1111", "stream_url=" + stream_url);

			vv_stream.setVisibility(View.VISIBLE);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1L);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp"); // 设置rtsp使用
																				// tcp连接方式
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1L);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0L);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0L);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max-buffer-size", 0L);// max
																						// buffer
																						// of
																						// queue
																						// (in
																						// bytes)

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2L);// 最小的帧数目
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 3L);

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1L);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200L);// 设置探测的缓存

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5L);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L);

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0L);

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5L);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);
			// Registered before startPlay, so the progress dialog is dismissed once preparation
			// finishes.
			ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(IMediaPlayer mp) {
					cancelProgressDialog();
				}
			});
			vv_stream.startPlay(ijkMediaPlayer, stream_url);
			// When the stream ends, the same URL is started again and the loading dialog is shown;
			// the prepared listener hides it once the restart is ready.
			ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(IMediaPlayer mp) {
					vv_stream.startPlay(ijkMediaPlayer, stream_url);
					showProgressDialog("Loading...");
				}
			});
			// Returning true reports the error as handled; the dialog is dropped and a toast is
			// shown instead.
			ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer mp, int what, int extra) {
					Log.e("视频流ERROR", "what=" + what + "   extra=" + extra);
					showTextToast("视频流ERROR", 3000);
					cancelProgressDialog();
					return true;
				}
			});
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each focus gain enables the popup, but it appears only while isNeedShowChannelNum is
		// still true.
		if (hasFocus) {
			// 频道切换
			isCanShowPop = true;
			showChannelNum(6);
		}
	}
	/**
	 * 频道列表显示
	 */
	private void showChannelNum(int channelNum) {
		// channelNum goes unchanged to the adapter, and every caller passes 6. The flag is cleared
		// first so that repeated calls do not rebuild the list.
		if (isCanShowPop && isNeedShowChannelNum) {
			isNeedShowChannelNum = false;
			// The popup is created and shown only when none exists; while one is up, later calls
			// just replace the list adapter.
			if (channelNumPopup == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.pop_channel_num, null);
				lv_pop_channel = (ListView) view.findViewById(R.id.lv_pop_channel);
				channelNumPopup = new PopupWindow(view, 180, LayoutParams.WRAP_CONTENT);
				channelNumPopup.setFocusable(false);
				channelNumPopup.setOutsideTouchable(false);
				// 设置背景
				channelNumPopup.setBackgroundDrawable(new BitmapDrawable());
				// 设置显示的位置
				channelNumPopup.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
						Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
			}
			// Names from CommUtils.channelIdToName come first in map iteration order, followed by
			// the seven fixed names; with an empty map the list holds only those seven.
			List<String> list = new ArrayList<String>();
			if (CommUtils.channelIdToName.size() > 0) {
				for (Map.Entry<String, String> entry : CommUtils.channelIdToName.entrySet()) {
					Log.e("----", "channelId= " + entry.getKey() + ", channelName = " + entry.getValue());
					list.add(entry.getValue());
				}
			}
			list.add("直播频道");
			list.add("网页频道");
			list.add("海报频道");
			list.add("文字频道");
			list.add("视频频道");
			list.add("照片频道");
			list.add("轮播频道");
			PopupChannelListAdapter adapter = new PopupChannelListAdapter(getApplicationContext(), list, channelNum);
			lv_pop_channel.setAdapter(adapter);
			// The Runnable is reused, and removeCallbacks before postDelayed restarts the 7000 ms
			// timer on every call. When it runs, it nulls both the popup and itself, so the next
			// call rebuilds both.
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
			vv_stream.removeCallbacks(channelListShowRunnable);
			vv_stream.postDelayed(channelListShowRunnable, 7 * 1000);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatchKeyEvent = true;
		// Only key-up events are handled here. A held key, with a nonzero repeat count, skips the
		// popup and goes straight to setResult and finish.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				// 频道上键
				if (event.getRepeatCount() == 0) {
					isNeedShowChannelNum = true;
					// Example: pressing up with no popup shows the list and consumes the event.
					// Pressing up again within seven seconds finds the popup, refreshes it, sets
					// result 1000 and finishes.
					if (channelNumPopup == null) {
						showChannelNum(6);
						return dispatchKeyEvent;
					}
					showChannelNum(6);
				}
				setResult(1000);
				finish();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// 频道下键
				if (event.getRepeatCount() == 0) {
					isNeedShowChannelNum = true;
					if (channelNumPopup == null) {
						showChannelNum(6);
						return dispatchKeyEvent;
					}
					showChannelNum(6);
				}
				setResult(1001);
				finish();
				break;
			default:
				break;
			}
		}
		// Also reached after finish through the break, so the key event still passes to the
		// superclass.
		dispatchKeyEvent = super.dispatchKeyEvent(event);
		return dispatchKeyEvent;
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = true;
		// A first back press more than 2000 ms after mExitTime opens a confirmation dialog.
		// Confirming calls CrashApplication's finishActivity and then kills the process.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& (System.currentTimeMillis() - mExitTime) > 2000) {
			new AlertDialog.Builder(this).setTitle("退出应用").setCancelable(true).setMessage("即将退出应用，是否继续")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CrashApplication.getInstance().finishActivity();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
						}
					}).show();
		} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Opening HingeActivity stops this activity, so onStop then finishes it with result
			// 2000.
			Intent intent = new Intent(this, HingeActivity.class);
			startActivity(intent);
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any stop, such as leaving the screen or starting another activity, finishes the activity
		// rather than keeping it in the background.
		setResult(2000);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending callback is removed before it is nulled, so it cannot fire later against the
		// cleared view. The player is reset and released before its reference is dropped.
		cancelProgressDialog();
		if (channelNumPopup != null && channelNumPopup.isShowing()) {
			channelNumPopup.dismiss();
			channelNumPopup = null;
		}
		vv_stream.removeCallbacks(channelListShowRunnable);
		channelListShowRunnable = null;
		vv_stream.stopPlayback();
		ijkMediaPlayer.reset();
		ijkMediaPlayer.release();
		vv_stream = null;
		ijkMediaPlayer = null;
		rl_html.removeAllViews();
	}
}
