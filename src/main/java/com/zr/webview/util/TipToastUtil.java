/*
 * Shows a short toast centred on the screen whose view is a padded TextView with white text on a
 * background colour. Each public method only passes its own colour to show.
 */
package com.zr.webview.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/** Short centred toasts, coloured by kind: success green, error red, warning orange. */
public class TipToastUtil {
    private final Context context;

    public TipToastUtil(Context context) {
        this.context = context;
    }

    public void showTipsSuccess(String msg) {
        show(msg, 0xFF2E7D32);
    }

    public void showTipsError(String msg) {
        show(msg, 0xFFC62828);
    }

    public void showTipsWarn(String msg) {
        show(msg, 0xFFEF6C00);
    }

    /**
     * A new TextView and Toast are built on each call, so tips shown in quick succession appear as
     * separate toasts. The padding values are raw pixels, not dp.
     */
    private void show(String msg, int color) {
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(color);
        tv.setPadding(40, 20, 40, 20);
        Toast toast = new Toast(context);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
