/*
 * Shows one file from a semicolon-separated list of names and moves through the list by starting a
 * new instance of itself with another index, then finishing the current one. A move happens after
 * officeTime seconds through timeHoldRunnable, or at once on D-pad left or right. Stepping past
 * the last file posts MainPageDealEvent(9), stepping before the first posts MainPageDealEvent(10),
 * and both finish. The ll_control bar holds buttons for single drags, repeating drags on a Timer
 * and pausing auto-advance, and it hides itself 7 s after being shown. Drags are synthetic pointer
 * sequences sent from background threads.
 */
package com.zr.webview.activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.model.eventbus.MainPageDealEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.Utils;
import com.zr.webview.view.SuperFileView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 依次展示多个office文件，可通过控制区域按钮或方向键切换和滚动
 * @see OfficeFileShowActivity
 */

public class OfficeFileShowActivity1 extends BaseActivity {

    private SuperFileView superFileView;
    private PopupWindow channelNumPopup;
    /**
     * True while auto-advance is paused by bt_pause; each click flips it.
     */
    private boolean isTheStopToNext = false;
    /**
     * Created once by officeFileStay and reused, so removeCallbacks on ll_control can find and
     * cancel the pending advance.
     */
    private Runnable timeHoldRunnable;
    private Button bt_up;
    private Button bt_down;
    private Button bt_auto_up;
    private Button bt_auto_down;
    private Button bt_pause;
    private LinearLayout ll_control;
    /**
     * bt_up and bt_down each start a new thread, because Instrumentation.sendPointerSync must not
     * run on the main thread.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_up: {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showTopFile();
                        }
                    }).start();
                    break;
                }
                case R.id.bt_down: {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showBottomFile();
                        }
                    }).start();
                    break;
                }
                case R.id.bt_pause: {
                    // Pausing removes the pending advance. Resuming calls officeFileStay, which
                    // schedules a full officeTime delay from now rather than the time that was
                    // left.
                    isTheStopToNext = !isTheStopToNext;
                    if(isTheStopToNext) {
                        showTextToast("已暂停自动切换");
                        if(timeHoldRunnable != null) {
                            ll_control.removeCallbacks(timeHoldRunnable);
                        }
                    }else {
                        showTextToast("已恢复自动切换");
                        officeFileStay();
                    }
                    break;
                }
                case R.id.bt_auto_up: {
                    // Cancelling first keeps only one repeating scroll alive. The new Timer fires
                    // at once and then every 1000 ms on its own thread, until stopAutoPlay,
                    // another auto button or onDestroy cancels it.
                    if (timer != null) timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            showTopFile();
                        }
                    }, 0, 1000);
                    break;
                }
                case R.id.bt_auto_down: {
                    if (timer != null) timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            showBottomFile();
                        }
                    }, 0, 1000);
                    break;
                }
            }
        }
    };
    private int x;
    private int y;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_file);
        CrashApplication.getInstance().addActivity(this);
        initView();
        
        // Screen centre from Utils.app_width and Utils.app_height; every drag starts here.
        x = Utils.app_width / 2;
        y = Utils.app_height / 2;
        // The "office_file_names" extra must be present because split is called on it. fileIndex
        // defaults to 0 and has to fall within the split array.
        fileNamesStr = getIntent().getStringExtra("office_file_names");
        fileIndex = getIntent().getIntExtra("office_file_index", 0);
        officeTime = getIntent().getIntExtra("office_time", 30);
        String[] fileNames = fileNamesStr.split(";");
        // Caps the list at CommUtils.officeMaxNums. For example, 5 names with a cap of 3 give
        // maxFileNum 3, so index 2 is the last file shown, and advancing from it posts event 9.
        maxFileNum = fileNames.length > CommUtils.officeMaxNums ? CommUtils.officeMaxNums : fileNames.length;
        fileName = fileNames[fileIndex];

        // Reads the fileName field when the view calls back and builds the path under
        // CommUtils.saveOfficeFilePath.
        superFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView mSuperFileView) {
                mSuperFileView.displayFile(new File(CommUtils.saveOfficeFilePath + File.separator + fileName));
            }
        });
        superFileView.show();
        
        // Arms the auto-advance as soon as the file has been requested.
        officeFileStay();
    }

    private void initView() {
        ll_control = (LinearLayout) findViewById(R.id.ll_control);
        
        superFileView = (SuperFileView) findViewById(R.id.superFileView);
        bt_up = (Button) findViewById(R.id.bt_up);
        bt_down = (Button) findViewById(R.id.bt_down);
        bt_auto_up = (Button) findViewById(R.id.bt_auto_up);
        bt_auto_down = (Button) findViewById(R.id.bt_auto_down);
        bt_pause = (Button) findViewById(R.id.bt_pause);
        
        tv_is_auto = (TextView) findViewById(R.id.tv_is_auto);
        
        bt_pause.setOnClickListener(clickListener);
        bt_up.setOnClickListener(clickListener);
        bt_down.setOnClickListener(clickListener);
        bt_auto_up.setOnClickListener(clickListener);
        bt_auto_down.setOnClickListener(clickListener);
    }
    
    /**
     * Synthetic 250 px downward drag. It sends DOWN at the centre, then 51 MOVE events 5 px and 20
     * ms apart (i = 50 gives y + 250 at downTime + 1000), then UP at that same point. The
     * timestamps are only stamped, not waited for, so the events go out as fast as sendPointerSync
     * returns while describing a one-second drag.
     */
    private void showTopFile() {
        Instrumentation inst = new Instrumentation();
        long downTime = SystemClock.uptimeMillis();
        inst.sendPointerSync(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));//向下拖动，内容往下走
        for (int i = 0; i < 51; i++) {
            inst.sendPointerSync(MotionEvent.obtain(downTime, i * 20 + downTime, MotionEvent.ACTION_MOVE, x, y + (i * 5), 0));
        }
        inst.sendPointerSync(MotionEvent.obtain(downTime, 1000 + downTime, MotionEvent.ACTION_UP, x, y + 250, 0));
    }
    
    /**
     * Same sequence as showTopFile but 250 px upward, so the content scrolls up.
     */
    private void showBottomFile() {
        Instrumentation inst = new Instrumentation();
        long downTime = SystemClock.uptimeMillis();
        inst.sendPointerSync(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));//向上拖动，内容往上走
        for (int i = 0; i < 51; i++) {
            inst.sendPointerSync(MotionEvent.obtain(downTime, i * 20 + downTime, MotionEvent.ACTION_MOVE, x, y - (i * 5), 0));
        }
        inst.sendPointerSync(MotionEvent.obtain(downTime, 1000 + downTime, MotionEvent.ACTION_UP, x, y - 250, 0));
    }

    /**
     * Seconds a file stays on screen before auto-advance, from the "office_time" extra (default
     * 30).
     */
    int officeTime;
    /**
     * Posts timeHoldRunnable on ll_control after officeTime * 1000 ms; for example, 30 gives 30000
     * ms.
     */
    private void officeFileStay() {
        if (timeHoldRunnable == null) {
            timeHoldRunnable = new Runnable() {
                @Override
                public void run() {
                    if (fileIndex < maxFileNum - 1) {
                        if (superFileView != null) {
                            superFileView.onStopDisplay();
                        }
                        // Relaunches with the same list and the next index. The new instance is
                        // always given office_time 30, whatever this one used.
                        Intent intent = new Intent(OfficeFileShowActivity1.this, OfficeFileShowActivity1.class);
                        intent.putExtra("office_file_names", fileNamesStr);
                        intent.putExtra("office_file_index", fileIndex + 1);
                        intent.putExtra("office_time", 30);
                        startActivity(intent);
                        finish();
                    } else {
                        EventBus.getDefault().post(new MainPageDealEvent(9));
                        finish();
                    }
                }
            };
        }
        ll_control.postDelayed(timeHoldRunnable, officeTime * 1000);//officeTime秒后切换到下一个文件
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Shows the bar and restarts its 7000 ms hide timer. Removing the old callback first means
     * repeated calls push the hide time back instead of stacking hides.
     */
    private void showControlArea() {
        ll_control.setVisibility(View.VISIBLE);
            if(controlAreaShowRunnable == null) {
                controlAreaShowRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ll_control.setVisibility(View.INVISIBLE);
                    }
                };
            }
            ll_control.removeCallbacks(controlAreaShowRunnable);
            ll_control.postDelayed(controlAreaShowRunnable, 7000);
    }

    private Runnable controlAreaShowRunnable;

    /**
     * If a repeating Timer scroll is running, stops it, hides tv_is_auto and nulls timer, then
     * returns true; otherwise returns false. onKeyDown uses the result to decide whether to
     * consume BACK.
     */
    private boolean stopAutoPlay() {
        if (timer != null) {
            tv_is_auto.setVisibility(View.GONE);
            showTextToast("自动播放停止");
            timer.cancel();
            timer = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts on ACTION_UP and ignores auto-repeat, and every key still goes on to super afterwards.
     * Up and down only extend the bar's hide timer while the bar is visible.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getRepeatCount() == 0) {
                    if (ll_control.getVisibility() == View.VISIBLE) {
                        showControlArea();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getRepeatCount() == 0) {
                    if (ll_control.getVisibility() == View.VISIBLE) {
                        showControlArea();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (event.getRepeatCount() == 0) {
                    if (fileIndex > 0) {
                        if (superFileView != null) {
                            superFileView.onStopDisplay();
                        }
                        // The pending advance and hide callbacks are removed before relaunching,
                        // so this instance's timers cannot fire and start a second activity.
                        ll_control.removeCallbacks(timeHoldRunnable);
                        ll_control.removeCallbacks(controlAreaShowRunnable);
                        Intent intent = new Intent(
                                OfficeFileShowActivity1.this, OfficeFileShowActivity1.class);
                        intent.putExtra("office_file_names", fileNamesStr);
                        intent.putExtra("office_file_index", fileIndex - 1);
                        intent.putExtra("office_time", 30);
                        startActivity(intent);
                        finish();
                    } else {
                        // At index 0 there is no previous file, so this posts
                        // MainPageDealEvent(10) and finishes.
                        EventBus.getDefault().post(new MainPageDealEvent(10));
                        finish();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getRepeatCount() == 0) {
                    if (fileIndex < maxFileNum - 1) {
                        if (superFileView != null) {
                            superFileView.onStopDisplay();
                        }
                        ll_control.removeCallbacks(timeHoldRunnable);
                        ll_control.removeCallbacks(controlAreaShowRunnable);
                        Intent intent = new Intent(
                                OfficeFileShowActivity1.this, OfficeFileShowActivity1.class);
                        intent.putExtra("office_file_names", fileNamesStr);
                        intent.putExtra("office_file_index", fileIndex + 1);
                        intent.putExtra("office_time", 30);
                        startActivity(intent);
                        finish();
                    } else {
                        EventBus.getDefault().post(new MainPageDealEvent(9));
                        finish();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:// dpad_center:23
            case KeyEvent.KEYCODE_ENTER:// enter:66
                // Centre or Enter only reveals the bar; when the bar is already visible, the key
                // is left to the default dispatch.
                if (ll_control.getVisibility() != View.VISIBLE) {
                    showControlArea();
                }// 控制区域隐藏时显示出来
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Time of the last "press again to exit" toast; a second BACK within 2000 ms is not consumed
     * by the checks below.
     */
    private long mExitTime;
    private long mPressButtonTime;
    
    /**
     * BACK is handled in order: stop a repeating scroll, hide the bar, dismiss the popup, or show
     * the exit toast once per 2 s. Only when none of these applies does it reach the next branch,
     * which finishes activities through CrashApplication and kills the process. A repeated BACK
     * (repeat count above 0) goes straight to that branch.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(stopAutoPlay()) {
                return true;
            }
            if (ll_control.getVisibility() == View.VISIBLE) {
                ll_control.setVisibility(View.INVISIBLE);
                return true;
            } else if (channelNumPopup != null && channelNumPopup.isShowing()) {
                channelNumPopup.dismiss();
                channelNumPopup = null;
                return true;
            } else if (System.currentTimeMillis() - mExitTime > 2000) {
                showTextToast("再按一次退出“一键上屏”");
                mExitTime = System.currentTimeMillis();
                return true;
            }
        }
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            CrashApplication.getInstance().finishActivity();
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            startActivity(new Intent(this, HingeActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private TextView tv_is_auto;
    /**
     * Non-null while a repeating scroll started by an auto button is active; stopAutoPlay resets
     * it to null.
     */
    private Timer timer;
    private boolean isNeedShowChannelNum = true;
    private int maxFileNum;
    private int fileIndex;
    private String fileNamesStr;
    private String fileName;
    private ListView lv_pop_channel;

    private boolean isCanShowPop = false;
    
    /**
     * Cancels the Timer, stops the viewer, dismisses the popup, and removes the pending advance
     * and hide callbacks, so none of them act after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (superFileView != null) {
            superFileView.onStopDisplay();
        }
        if (channelNumPopup != null && channelNumPopup.isShowing()) {
            channelNumPopup.dismiss();
            channelNumPopup = null;
        }
        channelListShowRunnable = null;
        ll_control.removeCallbacks(timeHoldRunnable);
        ll_control.removeCallbacks(controlAreaShowRunnable);
    }

    private Runnable channelListShowRunnable;
}
