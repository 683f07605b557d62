/*
 * Text view that, after each draw, stores in resize how many trailing characters lie below the
 * last fully visible line. The visible height is the view height minus the top and bottom padding.
 */
package com.zr.webview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 留言内容：resize为放不下、未显示出来的末尾字符数，全部放得下时为0
 */
public class ATextView extends TextView {
	public int resize;

	public ATextView(Context context) {
		super(context);
	}

	public ATextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		resize = 0;
		Layout layout = getLayout();
		if (layout == null) {
			return;
		}
		// 最后一行完整显示的行
		int height = getHeight() - getTotalPaddingTop() - getTotalPaddingBottom();
		// The line at that height may be only partly visible, so it is dropped when its bottom is
		// lower than the height. If even the first line is cut, line becomes -1 and resize stays
		// 0.
		int line = layout.getLineForVertical(height);
		if (layout.getLineBottom(line) > height) {
			line--;
		}
		if (line >= 0) {
			resize = getText().length() - layout.getLineEnd(line);
		}
	}
}
