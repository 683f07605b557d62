/*
 * Span that stands in for its text: it reserves the text width plus one text size, draws a rounded
 * rectangle in bgColor over the line's full height, then draws the text in textColor half a text
 * size in from the left.
 */
package com.zr.webview.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 圆角背景的文字样式：文字画在bgColor的圆角矩形上，颜色为textColor
 */
public class RoundBackgroundColorSpan extends ReplacementSpan {
	private int bgColor;
	private int textColor;

	public RoundBackgroundColorSpan(int bgColor, int textColor) {
		this.bgColor = bgColor;
		this.textColor = textColor;
	}

	/**
	 * fm is not changed here, so the span leaves the line height as it is.
	 */
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// 左右各留出半个字高的边距
		return (int) (paint.measureText(text, start, end) + paint.getTextSize());
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		int color = paint.getColor();
		float radius = paint.getTextSize() / 2;
		paint.setColor(bgColor);
		// The width comes from getSize, so the box fills exactly the reserved space. For example,
		// 40 px of text at text size 20 gives a 60 px box with a 10 px corner radius, and the text
		// starts 10 px in.
		canvas.drawRoundRect(new RectF(x, top, x + getSize(paint, text, start, end, null), bottom), radius, radius, paint);
		paint.setColor(textColor);
		canvas.drawText(text, start, end, x + radius, y, paint);
		// The paint is shared with the rest of the text, so its colour is put back.
		paint.setColor(color);
	}
}
