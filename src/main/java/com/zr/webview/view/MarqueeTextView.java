/*
 * Scrolls its text horizontally by posting itself as a Runnable that moves the content
 * mMarqueeVelocity pixels every MARQUEE_RESTART_DELAY ms. Selection or focus starts and stops the
 * scroll. startScroll sets the start position and, after MARQUEE_DELAY, makes the view visible and
 * takes the first step. The text width is measured on the first draw after each start. The
 * listener receives 0 once, 500 pixels before the end threshold, and 1 when the repeat limit is
 * used up, which ends the loop.
 */
package com.zr.webview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zr.webview.util.Utils;

/** 
 * 自定义跑马灯TextView，文字逐帧横向滚动，滚动完成后通过监听器回调
 */  
public class MarqueeTextView extends TextView implements Runnable{  
    /**
     * setText hides the view, so the text stays invisible for this delay after a start.
     */
    private final int MARQUEE_DELAY =600;//开始前的延时  
    /**
     * Starts at 14, but setMarqueeVelocity sets 17 for every level.
     */
    private int MARQUEE_RESTART_DELAY = 14;//每次滚动的间隔  
    private boolean isStop =false;//停止滚动  
    /**
     * startScroll clears it, so the next onDraw measures the text again.
     */
    private boolean isMeasure =false;//测量后再滚动，避免重复测量  
    /**
     * Negative values shift the content right, so the text enters from the right side.
     */
    private int currentScrollX;  
    private int mMarqueeVelocity =1;//滚动速率,1:2,2:4,3:6,4:8,5:10  
    /**
     * Decremented each time a pass reaches the end and never restored; starting at 1, every pass
     * therefore ends with state 1 and stops.
     */
    private int mMarqueeRepeatLimit =1;//循环的次数  
    /**
     * setSelected re-arms it, but a start through onFocusChanged or startFor0 does not.
     */
    private boolean isFirstComplete =true;//第一次重复滚动通知回调  
    private OnMarqueeCompleteListener marqueeCompleteListener;  
    /**
     * Stays 0 until measured; getTextWidth always adds 200, so any measured value is non-zero and
     * the != 0 checks in scroll mean "already measured".
     */
    private int textWidth;  
    private Runnable startRunnable;//延时开始的动作  
  
    public MarqueeTextView(Context context) {  
        this(context, null);  
    }  
  
    public MarqueeTextView(Context context, AttributeSet attrs) {  
        this(context, attrs, 0);  
    }  
  
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
      
  
    /** 
     * 自定义Text 
     * @param text 
     */  
    public void setText(String text) {
		// The span runs from index 6 to the end, so the text must have at least six characters;
		// the first six keep the plain style.
		setVisibility(INVISIBLE);
		SpannableString spannableString;
		spannableString = new SpannableString(text);

		spannableString.setSpan(new RoundBackgroundColorSpan(Color.parseColor("#AAFFFFFF"), Color.parseColor("#000000")), 6, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		super.setText(spannableString);

	}

    /** 
     * 获取滚动完成接口 
     * @return 
     */  
    public OnMarqueeCompleteListener getMarqueeCompleteListener() {  
        return marqueeCompleteListener;  
    }  
  
    /** 
     * 设置滚动完成接口，第一次重复滚动或循环结束后通知 
     * @param marqueeCompleteListener 
     */  
    public void setOnMarqueeCompleteListener(OnMarqueeCompleteListener marqueeCompleteListener) {  
        this.marqueeCompleteListener = marqueeCompleteListener;  
    }  
  
    /** 
     * 移除滚动完成接口和滚动动作 
     */  
    public void removeMarqueeCompleteListener() {  
        removeCallbacks(this);  
        marqueeCompleteListener =null;  
    }  
  
    /** 
     * 设置滚动速度 
     * @param velocity 
     * 
     */  
    public void setMarqueeVelocity(int velocity) {  
        // Level n moves 2n pixels per 17 ms step; level 3, for example, moves 6 pixels per step,
        // about 353 pixels per second. Any other value behaves like level 1.
        switch (velocity){  
            case 1://1:2  
                MARQUEE_RESTART_DELAY =17;  
                mMarqueeVelocity =2;  
                break;  
            case 2://2:4  
                MARQUEE_RESTART_DELAY =17;  
                mMarqueeVelocity =4;  
                break;  
            case 3://3:6  
                MARQUEE_RESTART_DELAY =17;  
                mMarqueeVelocity =6;  
                break;  
            case 4://4:8  
                MARQUEE_RESTART_DELAY =17;  
                mMarqueeVelocity =8;  
                break;  
            case 5://5:10  
                MARQUEE_RESTART_DELAY =17;  
                mMarqueeVelocity =10;  
                break;  
            default:  
                MARQUEE_RESTART_DELAY =17;  
                mMarqueeVelocity =2;  
                break;  
        }  
    }  
  
    // 选中时开始滚动，取消选中时停止  
    @Override
    public void setSelected(boolean isSelected) {  
        super.setSelected(isSelected);  
        // Each change of selection re-arms the state-0 notification before starting or stopping.
        isFirstComplete =true;  
        startOrStopMarquee(isSelected);  
    }  
  
    /** 
     * 获取焦点时可滚动 
     * @param focused 
     * @param direction 
     * @param previouslyFocusedRect 
     */  
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {  
        super.onFocusChanged(focused, direction, previouslyFocusedRect);  
        startOrStopMarquee(focused);  
    }  
  
    /** 
     * 开始和停止滚动 
     * @param running 
     */  
    private void startOrStopMarquee(boolean running){  
        if (running)  
            startScroll();  
        else  
            stopScroll();  
    }  
  
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        if (!isMeasure) {  
            //文字宽度  
            textWidth = getTextWidth();  
            isMeasure =true;  
        }  
    }  
  
    /** 
     * 获取文字宽度 
     * @return 
     */  
    private int getTextWidth() {  
        Paint paint = this.getPaint();  
        String str = this.getText().toString();  
        int textWidth = (int)paint.measureText(str);  
        // measureText gives 0 for empty text, and then the length fallback is 0 too, leaving only
        // the 200-pixel margin; for a 100-pixel text the result is 300.
        if(textWidth==0){
        	textWidth=this.getText().length() * 60;
        }
        textWidth +=200;
        return textWidth;  
    }  
  
    @Override
    public void run() {  
        scroll();  
    }  
  
    /** 
     * 滚动，核心 
     */  
    private void scroll(){  
        // A step that runs after stopScroll puts the text back at its start position and does not
        // post another step.
        if(isStop){  
        	currentScrollX=-Utils.screen_Width+180;
 		   scrollTo(currentScrollX, 0);
            return;  
        }  
        currentScrollX +=mMarqueeVelocity;// 滚动速度  
        scrollTo(currentScrollX,0);  
        //通知  
        if(isFirstComplete&& textWidth !=0){
        	// Example with textWidth 1200: state 0 fires once when scrollX reaches 700, and the
        	// end of the pass is reached at 1100.
        	if(getScrollX() >= textWidth -500){
        		if(marqueeCompleteListener !=null){
                    marqueeCompleteListener.onMarqueeComplete(0);  
                }
                isFirstComplete =false;
                
        	}
            
        }
        if(textWidth !=0&&getScrollX() >= textWidth -100){
        	mMarqueeRepeatLimit--;  
            if(mMarqueeRepeatLimit<=0){  
                //通知  
                if(marqueeCompleteListener !=null){
                    marqueeCompleteListener.onMarqueeComplete(1);  
                }  
                return;  
            }  
            //重新回到初始位置继续滚动  
            currentScrollX =-getWidth();  
        }  
        // Each step schedules the next one, which keeps the loop running until the end of a pass
        // or a stop.
        postDelayed(this, MARQUEE_RESTART_DELAY);  
    }  
  
    /** 
     * 开始滚动 
     */  
    private void startScroll(){  
        isMeasure =false;  
        isStop =false;  
        // Both pending runnables are removed, so starting again never leaves two scroll loops
        // running in parallel.
        removeCallbacks(this);  
        removeCallbacks(startRunnable);  
        invalidate();  
        //默认开始时从右边出现滚动  
        currentScrollX =-Utils.screen_Width+180;
		
        startRunnable = new Runnable() {  
            @Override
            public void run() {  
            	setVisibility(VISIBLE);
                scroll();  
            }  
        };  
        // The first step runs after the delay inside startRunnable, which also makes the view
        // visible.
        postDelayed(startRunnable, MARQUEE_DELAY);  
    }  
  
    /** 
     * 停止滚动 
     */  
    private void stopScroll(){  
        // Removes only pending steps; isStop sends the next step that still runs back to the start
        // position.
        removeCallbacks(this);  
        //设置停止，滚回到初始位置  
        isStop =true;  
    }  
  
    /**
     * 滚动完成监听器（第一次重复滚动或循环结束后通知）
     * 0：第一次重复滚动，需要加入下一条滚动
     * 1：循环结束，需要切换到下一页
     */
    public interface OnMarqueeCompleteListener{  
        void onMarqueeComplete(int state);  
    }

	/**
	 * Restarts scrolling from the initial position without a change in selection, so
	 * isFirstComplete keeps its current value.
	 */
	public void startFor0() {
		currentScrollX=-Utils.screen_Width+180;
		startScroll();

	}


}
