/*
 * Confirmation dialog that is given its content and listener at construction and an optional title
 * before it is shown. onCreate fills the layout and sends both buttons to onClick. onClick reports
 * true only for the submit button, and then dismisses.
 */
package com.zr.webview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zr.webview.R;

/**
 * 通用确认对话框：标题、提示内容、取消和确定，按键结果交给OnCloseListener
 */
public class CommomDialog extends Dialog implements View.OnClickListener {
	private String content;
	private String title;
	private OnCloseListener listener;

	public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
		super(context, themeResId);
		this.content = content;
		this.listener = listener;
	}

	/**
	 * Returns this so calls can be chained. It only takes effect before the dialog is first
	 * created, because the title is read once, in onCreate.
	 */
	public CommomDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_commom);
		// Touches outside the dialog do not close it, so a tap elsewhere on the screen cannot
		// dismiss it without an answer.
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.tv_dialog_content)).setText(content);
		if (title != null) {
			((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
		}
		findViewById(R.id.bt_dialog_cancel).setOnClickListener(this);
		View submit = findViewById(R.id.bt_dialog_submit);
		submit.setOnClickListener(this);
		// Key navigation starts on the confirm button.
		submit.requestFocus();
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than submit, here the cancel button, counts as false.
		boolean confirm = v.getId() == R.id.bt_dialog_submit;
		if (listener != null) {
			listener.onClick(this, confirm);
		}
		// The dialog is dismissed after the listener returns, and also when no listener is set.
		dismiss();
	}

	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm);
	}
}
