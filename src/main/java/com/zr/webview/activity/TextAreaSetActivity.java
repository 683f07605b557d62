/*
 * Lets the user preview and tune the text size and line spacing of a text area, then store the
 * tuned values. onCreate places the preview box from the stored position and size and loads the
 * current values. dispatchKeyEvent changes those values with the left and right D-pad keys while
 * one of the two buttons has focus. The confirm button's dialog writes the values back through
 * SpUtils and then kills the app's own process, so no code runs after the save.
 */
package com.zr.webview.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.util.SpUtils;

public class TextAreaSetActivity extends BaseActivity {

    private TextView tv_show_content;
    private Button bt_set_size;
    private Button bt_set_line_space;
    /**
     * Current text size in sp, as passed to TextView.setTextSize(float). Loaded in onCreate with a
     * default of 20 and changed by one unit per key press.
     */
    private float textSize;
    /**
     * Read from settings when this screen opens, like the size; 16 when nothing is stored.
     */
    private float textLineSpace = 16;

    /**
     * The box's top margin, left margin, width and height default to 0, 0, 100 and 100 and are
     * applied as pixel values. A box that was never configured therefore shows as 100 by 100 px in
     * the top-left corner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_area_set);
        LinearLayout ll_outside = (LinearLayout) findViewById(R.id.ll_outside);
        tv_show_content = (TextView) findViewById(R.id.tv_show_content);
        bt_set_size = (Button) findViewById(R.id.bt_set_size);
        bt_set_line_space = (Button) findViewById(R.id.bt_set_line_space);
        Button bt_qd = (Button) findViewById(R.id.bt_qd);

        int top = SpUtils.getInt("textAreaTop",0);
        int left = SpUtils.getInt("textAreaLeft",0);
        int width = SpUtils.getInt("textAreaWidth",100);
        int height = SpUtils.getInt("textAreaHeight",100);
        // The cast requires ll_outside's parent in the layout to be a RelativeLayout; the margins
        // only take effect through these params.
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) ll_outside.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.topMargin = top;
        lp.leftMargin = left;
        ll_outside.setLayoutParams(lp);
        textSize = SpUtils.getFloat("textAreaSize",20);
        textLineSpace = SpUtils.getFloat("textAreaLineSpace",16);
        tv_show_content.setTextSize(textSize);
        tv_show_content.setTextColor(SpUtils.getInt("textBodyColor", Color.BLACK));
        // The button labels carry the current values, and because the fields are floats a stored
        // size of 20 shows as 20.0.
        bt_set_size.setText("      <     文字字号："+textSize+"     >      ");
        bt_set_line_space.setText("      <     行 间 距："+textLineSpace+"     >      ");
        // Only the positive button stores anything. textSize and textLineSpace are read when it is
        // clicked, so they include every key press made before that.
        bt_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(TextAreaSetActivity.this).setTitle("提示")
                        .setMessage("是否修改").setCancelable(false).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SpUtils.put("textAreaSize", textSize);
                                SpUtils.put("textAreaLineSpace", textLineSpace);
                                // Both values are put before the activity stack is finished and
                                // the process is killed. Nothing placed after killProcess in this
                                // listener would run.
                                CrashApplication.getInstance().finishActivity();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).show();
            }
        });

    }

    /**
     * Acts on ACTION_UP only, so one press changes a value by exactly one step rather than once on
     * down and again on up. Whichever of the two buttons holds focus decides which value changes.
     * The event still goes to super afterwards, except at a lower limit, where returning true
     * consumes it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (bt_set_size.isFocused()){
                        // Shrinking stops at 1. From 20 in steps of 1, the field never reaches 0.
                        if (textSize <= 1.0f){
                            showTextToast("不能再缩小了");
                            return true;
                        }
                        tv_show_content.setTextSize(--textSize);
                        bt_set_size.setText("      <     文字字号："+textSize+"     >      ");
                    }
                    if (bt_set_line_space.isFocused()){
                        // Line spacing can go down to 0: at 1 the check passes and the value drops
                        // to 0, and at 0 the check stops it. Example: from 16, sixteen left
                        // presses reach 0.
                        if (textLineSpace < 1.0f){
                            showTextToast("不能再缩小了");
                            return true;
                        }
                        // setLineSpacing adds this many pixels to the normal line height
                        // (multiplier 1), so 0 means default spacing.
                        tv_show_content.setLineSpacing(--textLineSpace, 1f);
                        bt_set_line_space.setText("      <     行 间 距："+textLineSpace+"     >      ");
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (bt_set_size.isFocused()){
                        // There is no upper bound here; each right press adds 1.
                        tv_show_content.setTextSize(++textSize);
                        bt_set_size.setText("      <     文字字号："+textSize+"     >      ");
                    }
                    if (bt_set_line_space.isFocused()){
                        tv_show_content.setLineSpacing(++textLineSpace,1f);
                        bt_set_line_space.setText("      <     行 间 距："+textLineSpace+"     >      ");
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
