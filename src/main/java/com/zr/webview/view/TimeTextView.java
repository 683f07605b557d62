/*
 * Shows the local time as HH:mm and refreshes it each minute. startShowTime posts an immediate
 * update and starts a Timer whose thread sends what-0 messages to a main-looper Handler, which is
 * the only place the text is set. onDetachedFromWindow stops both sources.
 */
package com.zr.webview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地时间展示组件
 *
 */
public class TimeTextView extends TextView {
	private Timer timer = null;
	private SimpleDateFormat format = null;
	
	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public TimeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context,attrs,defStyle);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops queued updates and cancels the timer so no tick reaches a detached view.
		if(handler != null){
			handler.removeMessages(0);
		}
		if(timer != null){
			timer.cancel();
		}
	}
	
	@SuppressLint("NewApi")
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// Both the immediate update and every timer tick use what 0.
			switch(msg.what){
				case 0:
					setViewNewTime();
					break;
			}
		}
	};
	
	/**
	 * The formatter is built on first use on the main thread; isTimeUp fires on any update that
	 * shows 00:00, normally the one tick just after midnight.
	 */
	private void setViewNewTime(){
		if(format == null)format = new SimpleDateFormat("HH:mm",Locale.CHINA);
		String time = format.format(new Date());
		setText(time);
		if(time.equals("00:00") && onTimeMonitorListener != null){
			onTimeMonitorListener.isTimeUp();
		}
	}
	
	public void startShowTime() {
		Calendar information = Calendar.getInstance();
		int second = information.get(Calendar.SECOND);
		// The time is shown at once; the first tick comes (62 − current second) s after the call,
		// just after the minute changes, e.g. second 20 gives 42 s, then one every 60000 ms.
		handler.sendEmptyMessage(0);
		int timeDif = 62 - second;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, timeDif * 1000L, 1000*60);
	}
	
	private OnTimeMonitorListener onTimeMonitorListener = null;
	
	public void setOnTimeMonitorListener(OnTimeMonitorListener onTimeMonitorListener) {
		this.onTimeMonitorListener = onTimeMonitorListener;
	}

	public interface OnTimeMonitorListener{
		public void isTimeUp();
	}
	
	public OnTimeMonitorListener getTimeMonitorListener() {
		return onTimeMonitorListener;
	}

}
