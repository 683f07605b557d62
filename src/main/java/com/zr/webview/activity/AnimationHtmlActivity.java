/*
 * Shows the web page given in the "h5_url" intent extra full screen, or a text notice when that
 * extra is empty, and lays a short-lived channel list popup over the left edge. The popup opens
 * when the window gains focus and again on each up or down D-pad release. A second press while it
 * exists leaves with result 1000 (up) or 1001 (down), and stopping the activity leaves with 2000.
 * Two flags gate each showing, and a shared Runnable posted on the web view closes the popup after
 * 7 seconds. Back closes the popup first, then needs a second press within 2 seconds to end the
 * process.
 */
package com.zr.webview.activity;

import android.content.Context;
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
import android.widget.TextView;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.adapter.PopupChannelListAdapter;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.view.ProgressWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 加载外部URL页面
 */
public class AnimationHtmlActivity extends BaseActivity {
	private RelativeLayout rl_html;
	private ProgressWebView webView;
	private TextView tv_empty;
	private PopupWindow channelNumPopup;
	private ListView lv_pop_channel;
	/**
	 * Time in ms of the last back press that showed the exit hint; it starts at 0, so the first
	 * press always shows the hint.
	 */
	private long mExitTime;
	private Runnable channelListShowRunnable;
	/**
	 * Stays false until the window first gains focus, so no popup is shown before then.
	 */
	private boolean isCanShowPop=false;
	/**
	 * Each showing clears this and each D-pad press sets it again, so one trigger gives exactly
	 * one refresh of the popup.
	 */
	private boolean isNeedShowChannelNum=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		CrashApplication.getInstance().addActivity(this);
		rl_html=(RelativeLayout) findViewById(R.id.rl_html);
		webView=new ProgressWebView(getApplicationContext(),null);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		tv_empty=new TextView(getApplicationContext());
		tv_empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		tv_empty.setTextSize(36);
		tv_empty.setText("网页地址为空");
		// The text view is added after the web view, so it is drawn above it; isUrlEmpty keeps
		// only one of the two visible.
		rl_html.addView(webView);
		rl_html.addView(tv_empty);
		// The same extra is read again in onNewIntent, so a URL delivered to the running instance
		// reloads the page.
		String url = getIntent().getStringExtra("h5_url");
		isUrlEmpty(url);
	}

	/**
	 * A URL that JHStringUtils.isEmpty accepts as non-empty hides the notice and loads the page;
	 * otherwise the web view is hidden but keeps whatever it last loaded.
	 */
	private void isUrlEmpty(String url){
		if(!JHStringUtils.isEmpty(url)){
			tv_empty.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		}else {
			webView.setVisibility(View.INVISIBLE);
			tv_empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String url = intent.getStringExtra("h5_url");
		isUrlEmpty(url);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing focus leaves isCanShowPop true, so later D-pad presses can still show the popup.
		if(hasFocus){
			isCanShowPop=true;
			showChannelNum(5);
		}

	}
	/**
	 * 弹出框 显示频道号
	 */
	private void showChannelNum(int currentPager) {
		if(isCanShowPop&&isNeedShowChannelNum){
			isNeedShowChannelNum=false;
			// The popup is built and placed only when none exists; later calls just refill its
			// list and restart the timer.
			if(channelNumPopup==null){
				LayoutInflater inflater=(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.pop_channel_num, null);
				lv_pop_channel=(ListView) view.findViewById(R.id.lv_pop_channel);
				// Fixed width of 180 px, height sized to the list.
				channelNumPopup = new PopupWindow(view, 180,ViewGroup.LayoutParams.WRAP_CONTENT);
				channelNumPopup.setFocusable(false); // 设置使窗口永远不获取焦点
				channelNumPopup.setOutsideTouchable(false);  // 点击外部无法关闭dialog
				channelNumPopup.setBackgroundDrawable(new BitmapDrawable());
				channelNumPopup.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), Gravity.LEFT|Gravity.CENTER_VERTICAL,0,0);
			}
			// Mapped channel names come first in map iteration order, then eight fixed labels, so
			// the list always has channelIdToName.size() + 8 entries.
			List<String> list = new ArrayList<>();
			if(CommUtils.channelIdToName.size()>0){
				for(Map.Entry<String,String> entry:CommUtils.channelIdToName.entrySet()){
					Log.e("----","channelId= "+entry.getKey()+", channelName = "+entry.getValue());
					list.add(entry.getValue());
				}
			}
			list.add("直播频道");
			list.add("网页频道");
			list.add("动画频道");
			list.add("海报频道");
			list.add("文字频道");
			list.add("视频频道");
			list.add("照片频道");
			list.add("轮播频道");

			// A new adapter is set on every call, passing currentPager through unchanged.
			lv_pop_channel.setAdapter(new PopupChannelListAdapter(getApplicationContext(),list,currentPager));
			if(channelListShowRunnable==null){
				channelListShowRunnable=new Runnable() {
					@Override
					public void run() {
						// Nulling the popup after dismissal makes the next showChannelNum build
						// and place a fresh one.
						if(channelNumPopup!=null&&channelNumPopup.isShowing()){
							channelNumPopup.dismiss();
							channelNumPopup=null;
						}
						channelListShowRunnable=null;
					}
				};
			}
			// Removing before posting restarts the countdown, so each refresh keeps the popup up
			// for another 7000 ms.
			webView.removeCallbacks(channelListShowRunnable);
			webView.postDelayed(channelListShowRunnable,7000);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key releases are handled; other keys and actions go straight to the default
		// dispatch.
		if(event.getAction()==KeyEvent.ACTION_UP){
			switch(event.getKeyCode()){
				case KeyEvent.KEYCODE_DPAD_UP:
					// First release with no popup: it is created and the event is consumed. With a
					// popup present, its list is refreshed and the code falls through to leave the
					// activity.
					if(event.getRepeatCount()==0){
						isNeedShowChannelNum=true;
						if(channelNumPopup!=null){
							showChannelNum(5);
						}else {
							showChannelNum(5);
							return true;
						}
					}
				// Reached when the popup already existed or the release is a repeat; after finish
				// the event still goes on to super.
				setResult(1000);
				finish();
				break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if(event.getRepeatCount()==0){
						isNeedShowChannelNum=true;
						if(channelNumPopup!=null){
							showChannelNum(5);
						}else {
							showChannelNum(5);
							return true;
						}
					}
				setResult(1001);
				finish();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: first back press at t ms with nothing shown: t - 0 > 2000, so the hint shows
		// and mExitTime = t. A press at t + 1500 fails the check and reaches the process kill
		// below.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(channelNumPopup!=null&&channelNumPopup.isShowing()){
				channelNumPopup.dismiss();
				channelNumPopup=null;
				return true;
			}
			if (System.currentTimeMillis() - mExitTime > 2000) {
				showTextToast("再按一次退出\u201c一键上屏\u201d");
				mExitTime = System.currentTimeMillis();
				return true;
			}
		}
		// Repeated back events (repeat count above 0) skip the checks above and end the process at
		// once.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			CrashApplication.getInstance().finishActivity();
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Going to the background always ends this screen, with result 2000.
		setResult(2000);
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(channelNumPopup!=null&&channelNumPopup.isShowing()){
			channelNumPopup.dismiss();
			channelNumPopup=null;
		}
		// Cancels a pending auto-dismiss before the web view is detached and destroyed.
		webView.removeCallbacks(channelListShowRunnable);
		channelListShowRunnable=null;
		rl_html.removeAllViews();
		webView.destroy();

	}
}
