/*
 * Shows one document file from CommUtils.saveOfficeFilePath in a SuperFileView and scrolls it by
 * turning D-pad up and down presses into synthetic drag gestures. dispatchKeyEvent picks a speed
 * level from the time since the previous press, then submits one of two drag runnables to a
 * single-thread executor, because Instrumentation.sendPointerSync must not be called on the main
 * thread. The volatile isUpOrDown flag lets only one drag be queued or running at a time. EventBus
 * messages arrive on the main thread and mostly become toasts. onDestroy stops the display, shuts
 * down the executor and unregisters from EventBus.
 */
package com.zr.webview.activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.Utils;
import com.zr.webview.view.SuperFileView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 展示单个office文件，上下键模拟拖动来滚动内容
 */

public class OfficeFileShowActivity extends BaseActivity {

    private SuperFileView superFileView;
    private TextView tv_is_auto;
   
    /**
     * Seconds from the "office_time" extra, 30 when the extra is absent.
     */
    private int officeTime;

    /**
     * Runs the drag runnables one at a time on a worker thread, in submission order.
     */
    private ExecutorService singleThreadExecutor;
    /**
     * Screen centre taken from Utils.app_width and Utils.app_height in onCreate; every synthetic
     * drag starts at this point.
     */
    private int x;
    private int y;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_file);
        CrashApplication.getInstance().addActivity(this);
        initView();
        // Registered before the early return below, so the unregister in onDestroy applies on both
        // paths through onCreate.
        EventBus.getDefault().register(this);
        
        x = Utils.app_width / 2;
        y = Utils.app_height / 2;
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        
        //传过来的值分别是当前文件的名称、预显示时间
        String fileNameStr = getIntent().getStringExtra("office_file_name");
        officeTime = getIntent().getIntExtra("office_time", 30);
        final String office_id = getIntent().getStringExtra("office_id");
        
        File officeFile = new File(CommUtils.saveOfficeFilePath + File.separator + fileNameStr);
        // A missing or zero-byte file takes this branch: false is stored under the office id in
        // SpUtils, a message is shown and the activity closes itself.
        if(officeFile.length() < 1 || !officeFile.exists()) {
            SpUtils.put(office_id, false);
            showProgressDialog("当前文件源有问题，3秒后退出");
            // Posted through the view so finish() runs on the main thread after 3000 ms; the
            // return then skips setting up the viewer.
            superFileView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
            return;
        }

        // officeFile is effectively final, so the anonymous listener can capture it; the view
        // passes itself back and the file is displayed through it.
        superFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView mSuperFileView) {
                mSuperFileView.displayFile(officeFile);
            }
        });
        superFileView.show();
    }

    private void initView() {
        superFileView = (SuperFileView) findViewById(R.id.superFileView);
        
        tv_is_auto = (TextView) findViewById(R.id.tv_is_auto);
    }
    
    private void showTopFile() {
    }
    
    /**
     * Drags downward from the centre, so the content moves down. It sends one ACTION_DOWN, then 51
     * ACTION_MOVE events at i * step pixels below y, then ACTION_UP. The step per speedLevel is
     * 2.5, 4, 6 or 10 px, so the i = 50 offset is 125, 200, 300 or 500 px; for example, level 3
     * releases 300 px below y. Move timestamps come from the real clock, so the gesture lasts as
     * long as the 51 synchronous injections take. isUpOrDown only turns true at the end, which
     * re-enables the keys.
     */
    Runnable showTopFileRunnable = new Runnable() {
        @Override
        public void run() {
            isUpOrDown = false;
            Instrumentation inst = new Instrumentation();
            long downTime = SystemClock.uptimeMillis();
            inst.sendPointerSync(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));//向下拖动，内容往下走
            int allY = 0;
            for (int i = 0; i < 51; i++) {
                if(speedLevel == 1) {
                    inst.sendPointerSync(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (i * 2.5f), 0));
                    allY = (int) (i * 2.5f);
                }else if(speedLevel == 2) {
                    inst.sendPointerSync(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (i * 4f), 0));
                    allY = (int) (i * 4f);
                }else if(speedLevel == 3) {
                    inst.sendPointerSync(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (i * 6f), 0));
                    allY = (int) (i * 6f);
                }else if(speedLevel == 4) {
                    inst.sendPointerSync(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (i * 10f), 0));
                    allY = (int) (i * 10f);
                }
                
            }
            // The release lands at y + allY, the position of the final move.
            inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + allY, 0));
            isUpOrDown = true;
        }
    };
    
    /**
     * Mirror of showTopFileRunnable with the same 51 steps and step sizes, but subtracting from y.
     * The finger moves up and the content scrolls up; for example, level 4 releases 500 px above
     * the centre.
     */
    Runnable showBottomFileRunnable = new Runnable() {
        @Override
        public void run() {
            isUpOrDown = false;
            Instrumentation inst = new Instrumentation();
            long downTime = SystemClock.uptimeMillis();
            inst.sendPointerSync(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));//向上拖动，内容往上走
            int allY = 0;
            for (int i = 0; i < 51; i++) {
                if(speedLevel == 1) {
                    inst.sendPointerSync(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - (i * 2.5f), 0));
                    allY = (int) (i * 2.5f);
                }else if(speedLevel == 2) {
                    inst.sendPointerSync(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - (i * 4f), 0));
                    allY = (int) (i * 4f);
                }else if(speedLevel == 3) {
                    inst.sendPointerSync(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - (i * 6f), 0));
                    allY = (int) (i * 6f);
                }else if(speedLevel == 4) {
                    inst.sendPointerSync(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - (i * 10f), 0));
                    allY = (int) (i * 10f);
                }
                
            }
            inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - allY, 0));
            isUpOrDown = true;
        }
    };

    /**
     * Wall-clock time of the previous first press (repeat count 0) of up or down. It starts at 0,
     * so the first press sees a huge gap and gets speed level 1.
     */
    private long lastTime = 0;
    /**
     * Step selector from 1 to 4, written by dispatchKeyEvent and read by the drag runnables on the
     * worker thread.
     */
    private int speedLevel = 1;
    /**
     * True when no drag is queued or running; it is cleared when a drag is submitted and the drag
     * runnables set it at their end.
     */
    private volatile boolean isUpOrDown = true;
    
    /**
     * Handles keys on ACTION_UP only and ignores auto-repeat. Up and down share one lastTime, so
     * alternating directions quickly also raises the speed. A gap of 1200 ms or more gives level
     * 1, over 800 ms gives 2, over 400 ms gives 3, and 400 ms or less gives 4; for example,
     * presses 600 ms apart give level 3, a 300 px drag.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP://上键：模拟向下拖动，按键间隔越短拖动越快
                if (event.getRepeatCount() == 0) {
                    long diff = System.currentTimeMillis() - lastTime;
                    if(diff < 1200 && diff > 800) {
                        speedLevel = 2;
                    }else if(diff <= 800 && diff > 400) {
                        speedLevel = 3;
                    }else if(diff <= 400) {
                        speedLevel = 4;
                    }else {
                        speedLevel = 1;
                    }
                    // Updated even when the press is rejected below, so pressing while a drag is
                    // busy still shortens the next measured gap.
                    lastTime = System.currentTimeMillis();
                    
                    // While a drag is queued or running, the press is consumed and never reaches
                    // super. The flag is cleared before submit so a second press cannot queue
                    // another drag before the worker starts the first.
                    if(isUpOrDown) {
                        isUpOrDown = false;
                        singleThreadExecutor.submit(showTopFileRunnable);
                    }else {
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN://下键：模拟向上拖动，按键间隔越短拖动越快
                if (event.getRepeatCount() == 0) {
                    long diff = System.currentTimeMillis() - lastTime;
                    if(diff < 1200 && diff > 800) {
                        speedLevel = 2;
                    }else if(diff <= 800 && diff > 400) {
                        speedLevel = 3;
                    }else if(diff <= 400) {
                        speedLevel = 4;
                    }else {
                        speedLevel = 1;
                    }
                    lastTime = System.currentTimeMillis();
                    
                    if(isUpOrDown) {
                        isUpOrDown = false;
                        singleThreadExecutor.submit(showBottomFileRunnable);
                    }else {
                        return true;
                    }
                }
                break;
            // Left and right get no special handling and go on to the default dispatch.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * eventbus 主线程执行
     */
    public void onEventMainThread(DataActivityEvent event) {
        try {
            String str = event.getText();
            JSONObject jsonObject = new JSONObject(str);
            String typeStr = jsonObject.getString("type");
            if ("add_media".equals(typeStr)) {
                String media_type = jsonObject.getString("media_type");
                if ("url".equals(media_type)) {//收到url类型的消息时直接退出
                    finish();
                    return;
                } else if ("image".equals(media_type)) {
                    showTextToast("收到新的图片");
                } else if ("video".equals(media_type)) {
                    showTextToast("收到新的视频");
                } else if ("voice".equals(media_type)) {
                    showTextToast("收到新的背景音乐");
                } else if ("text".equals(media_type)) {
                    showTextToast("收到新的文字");
                } else if ("haibao".equals(media_type)) {
                    showTextToast("收到新的海报");
                } else if ("office".equals(media_type)) {
                    showTextToast("收到新的文档");
                } else if ("texiao".equals(media_type)) {
                    showTextToast("收到新的氛围");
                }
            } else if ("del_media".equals(typeStr)) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MENU opens HingeActivity on top of this one and consumes the key; every other key goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction()== KeyEvent.ACTION_DOWN) {
            startActivity(new Intent(this, HingeActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * shutdownNow interrupts a running drag and drops any queued one, so no injected events follow
     * the teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (superFileView != null) {
            superFileView.onStopDisplay();
        }
        if (singleThreadExecutor != null) {
            singleThreadExecutor.shutdownNow();
        }
        EventBus.getDefault().unregister(this);
    }
}
