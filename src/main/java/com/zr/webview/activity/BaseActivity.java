/*
 * Base class for the app's activities. It gives each subclass the shared preferences and editor
 * held by CrashApplication, a GetEquipmentInfo helper, toast and progress-dialog helpers, a
 * one-at-a-time low-storage dialog, and slide animations on every startActivity and finish. Each
 * instance registers a HomeWatcherReceiver in onCreate and unregisters it in onDestroy. When a
 * home-key press closes system dialogs, that receiver records a normal exit and ends the process.
 */
package com.zr.webview.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.GetEquipmentInfo;

public class BaseActivity extends Activity {
    /**
     * Obtained from the CrashApplication instance in onCreate and set to null in onDestroy, so
     * subclasses must not use them after destruction.
     */
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    /**
     * 获取设备信息
     */
    public GetEquipmentInfo getEquipmentInfo;

    /**
     * One toast per activity is reused, so rapid calls replace the shown text instead of queueing
     * several toasts.
     */
    private Toast mToast;


    private ProgressDialog progressDialog;


    private HomeWatcherReceiver mHomeWatcherReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = CrashApplication.getInstance().getSharedPreferences();
        editor = CrashApplication.getInstance().getEditor();
        if (getEquipmentInfo == null) {
            getEquipmentInfo = new GetEquipmentInfo(getApplicationContext());
        }
        // Every live BaseActivity registers its own receiver, so each one receives the broadcast.
        this.registerReceiver();

    }


    private void registerReceiver() {
        mHomeWatcherReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeWatcherReceiver, homeFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The value 1 matches ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; it is requested only when
        // it differs from the current request.
        if (CommUtils.isPortraitMode) {
            int screenParameter = 1;
            if (getRequestedOrientation() != screenParameter) {
                setRequestedOrientation(screenParameter);
            }
        }

    }


    /**
     * Lets only one low-storage dialog show at a time; it is reset only when that dialog is
     * cancelled.
     */
    private boolean isAllowDialog=true;
    @Override
    protected void onPause() {
        super.onPause();
    }

    public boolean checkGivenPermission(String permission) {
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Reads this package's version code; a lookup failure from PackageManager propagates to the
     * caller.
     */
    public int getVersionCode() throws Exception {
        int versionCode = 0;
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        versionCode = packInfo.versionCode;
        return versionCode;

    }

    public void showTextToast(String msg) {
        showTextToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示toast文字
     *
     * @param msg
     * @param length
     */
    public void showTextToast(String msg, int length) {
        // The length only applies when the toast is first created; later calls keep that first
        // duration.
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), msg, length);
        } else {
            mToast.setText(msg);
        }
        // Bottom centre, 24 px above the edge.
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 24);
        mToast.show();
    }

    /**
     * Same reuse as above, with the caller's gravity and fixed offsets of 16 px horizontally and
     * 24 px vertically.
     */
    public void showTextToast(String msg, int length, int gravity) {
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), msg, length);
        } else {
            mToast.setText(msg);
        }
        mToast.setGravity(gravity, 16, 24);
        mToast.show();
    }


    public void showProgressDialog(String string) {
        // Closes any earlier dialog first, so at most one spinner is on screen.
        cancelProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back can cancel it, but touching outside cannot; a null message leaves the dialog
        // without text.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        if (string != null) {
            progressDialog.setMessage(string);
        }
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }


    public void romSizeNotEnough(int romSize) {
        final String notEnoughStr;
        // Example: 150 gives the message stating 150 MB left, while 80 gives the generic clean-up
        // message.
        if (romSize > 100) {
            notEnoughStr = "剩余空间已不足" + romSize + "MB";
        } else {
            notEnoughStr = "剩余空间不足,请清理部分内容";
        }
        if(isAllowDialog){
            isAllowDialog=false;
            new AlertDialog.Builder(BaseActivity.this).setTitle("ROM存储").setCancelable(true)
                    .setMessage(notEnoughStr).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Calling cancel after dismiss still fires the cancel listener, which reopens
                    // isAllowDialog; back does the same.
                    dialog.cancel();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isAllowDialog=true;
                }
            }).show();
        }

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every subclass launch slides in from the bottom.
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_top);
    }

    @Override
    public void finish() {
        super.finish();
        // Every subclass close slides out toward the bottom.
        overridePendingTransition(R.anim.slide_from_top, R.anim.slide_to_bottom);
    }

    public class HomeWatcherReceiver extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        /**
         * 监听home键
         *
         * @param context
         * @param intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            Log.i("BaseActivity", "intentAction =" + intentAction);
            if (TextUtils.equals(intentAction, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                Log.i("BaseActivity", "reason =" + reason);
                // Only the reason "homekey" acts; other reasons for closing system dialogs are
                // only logged.
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {
                    //主动按了HOME键
                    editor.putBoolean("isNormalExit", true).commit();
                    FileDealUtil.saveStringFile("1", "exit_state.txt", "reboot");
                    CrashApplication.getInstance().finishActivity();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.gc();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        sharedPreferences = null;
        editor = null;
        getEquipmentInfo = null;
        mToast = null;
        progressDialog = null;
        // Matches the registration in onCreate; the receiver is unregistered before
        // super.onDestroy.
        if (mHomeWatcherReceiver != null) {
            unregisterReceiver(mHomeWatcherReceiver);
        }
        super.onDestroy();

    }

}
