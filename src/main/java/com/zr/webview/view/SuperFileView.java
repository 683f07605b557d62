/*
 * Frame layout that hosts a TbsReaderView to show a document file. A host sets an
 * OnGetFilePathListener and calls show; the listener then calls displayFile with the file. If the
 * reader cannot be created, the view stays empty and displayFile only logs. onStopDisplay passes
 * stop to the reader when one exists.
 */
package com.zr.webview.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * 用腾讯TBS的TbsReaderView显示office文件(doc/xls/ppt/pdf/txt)
 */
public class SuperFileView extends FrameLayout implements TbsReaderView.ReaderCallback {
	private static final String TAG = "SuperFileView";
	/**
	 * Stays null when construction failed; displayFile and onStopDisplay check it before use.
	 */
	private TbsReaderView mTbsReaderView;
	private OnGetFilePathListener mOnGetFilePathListener;

	public SuperFileView(Context context) {
		this(context, null);
	}

	public SuperFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// This view is the reader's callback, and onCallBackAction ignores every action.
			mTbsReaderView = new TbsReaderView(context, this);
			addView(mTbsReaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} catch (RuntimeException | IllegalAccessError e) {
			// 当前TBS SDK或内核不提供阅读器时，本视图留空，文件不显示
			Log.e(TAG, "TbsReaderView unavailable: " + e);
		}
	}

	public void setOnGetFilePathListener(OnGetFilePathListener listener) {
		mOnGetFilePathListener = listener;
	}

	/**
	 * 向监听者要文件，监听者再调用displayFile
	 */
	public void show() {
		// With no listener set, show does nothing.
		if (mOnGetFilePathListener != null) {
			mOnGetFilePathListener.onGetFilePath(this);
		}
	}

	public void displayFile(File file) {
		if (mTbsReaderView == null) {
			Log.e(TAG, "no reader, not shown: " + file);
			return;
		}
		// 阅读器打开文件时需要的临时目录
		File tempDir = new File(getContext().getCacheDir(), "TbsReaderTemp");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		// openFile reads the file path and the temp directory path from this bundle.
		Bundle bundle = new Bundle();
		bundle.putString(TbsReaderView.KEY_FILE_PATH, file.getPath());
		bundle.putString(TbsReaderView.KEY_TEMP_PATH, tempDir.getPath());
		// 阅读器插件不支持该类型或尚未就绪时preOpen返回false，不打开
		if (mTbsReaderView.preOpen(getFileType(file.getName()), false)) {
			mTbsReaderView.openFile(bundle);
		} else {
			Log.e(TAG, "preOpen failed: " + file);
		}
	}

	/**
	 * Takes the extension after the last dot, in lower case: "Report.PDF" gives "pdf", "a.tar.gz"
	 * gives "gz", and a name with no dot gives "", which is still passed to preOpen.
	 */
	private String getFileType(String name) {
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1).toLowerCase();
	}

	public void onStopDisplay() {
		if (mTbsReaderView != null) {
			mTbsReaderView.onStop();
		}
	}

	/**
	 * Reader callback actions are received and ignored.
	 */
	@Override
	public void onCallBackAction(Integer actionType, Object args, Object result) {
	}

	public interface OnGetFilePathListener {
		/**
		 * Called by show, with this view passed in so the listener can call displayFile on it.
		 */
		void onGetFilePath(SuperFileView mSuperFileView);
	}
}
