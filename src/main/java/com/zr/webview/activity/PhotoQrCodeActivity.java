/*
 * Shows a QR code image loaded from a URL string, together with the screen name, serial number and
 * version, and reacts to events by reloading the code or leaving the screen. The string comes from
 * the launching intent's "QRCodeStr" extra, or from CommUtils.QRCodeString when that extra is
 * absent. onEventMainThread can later replace it and reload through loadNetPic. A broadcast
 * receiver rewrites the status text, and two delayed runnables post a retry event if no code has
 * arrived after 30 and 60 seconds. The EventBus subscription and the receiver set up in onCreate
 * are released in onDestroy, together with the pending runnables.
 */
package com.zr.webview.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.model.eventbus.MainPageDealEvent;
import com.zr.webview.model.eventbus.RefreshQrCodeEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.TipToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

public class PhotoQrCodeActivity extends BaseActivity {
    private TextView tv_first_app_name,tv_menu_qrcode_code,tv_init_qrcode_version,tv_privacy;
    private ImageView iv_qr_code;
    private ProgressBar pb_qr_code;
    private ImageLoader imageLoader;
    /**
     * Read from the intent and 0 when the extra is missing. A value of 1 clears the image caches
     * on entry and makes Back simply finish; 0 and any other value lead to different Back handling
     * in onKeyDown.
     */
    private int input_type;
    private AbReceiver abReceiver;
    private File qrCodePicFile;
    private String qrCodeString;
    private TextView tv_qr_code_text,tv_img_text;
    private TextView tv_title_content;
    private ImageView iv_title_icon;
    /**
     * Keeps the activity from stacking a second dialog. While true, dispatchKeyEvent passes keys
     * straight through without recording them. Only the dialogs' cancel listeners set it back to
     * false.
     */
    private boolean isDialogShow = false;
    /**
     * Digits of the D-pad presses since the last UP key. UP restarts it at "1" and the other
     * arrows append, so UP, DOWN, LEFT, RIGHT builds "1234".
     */
    private String strPath = "";
    private TipToastUtil tipToastUtil;
    //申请存储权限
    private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * initView must run before the EventBus and receiver registrations, because the handlers they
     * enable write straight into the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_qr_code1);
        CrashApplication.getInstance().addActivity(this);
        imageLoader = ImageLoader.getInstance();
        String str = getIntent().getStringExtra("QRCodeStr");
        input_type = getIntent().getIntExtra("input_type",0);
        // A null extra falls back to the shared value, which may itself be empty; the empty case
        // is handled further down by showing a loading placeholder.
        qrCodeString = str == null ? CommUtils.QRCodeString : str;
        initView();
        EventBus.getDefault().register(this);
        abReceiver = new AbReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zr.webview.receiver.qrcmd");
        this.registerReceiver(abReceiver,filter);
        if (!JHStringUtils.isEmpty(qrCodeString)){
            // The literal text "null" is treated as an error marker rather than a URL. It shows a
            // dialog with the intent's "errorCode" extra instead of trying to load an image.
            if ("null".equals(qrCodeString)){
                new AlertDialog.Builder(PhotoQrCodeActivity.this)
                        .setTitle("ERROR!"+CommUtils.PlayerName)
                        .setMessage("获取设备基本信息出错,Error code = "+getIntent().getStringExtra("errorCode"))
                        .setNegativeButton("继续使用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                                // The flag is committed before killProcess because the process
                                // ends immediately after, and nothing later in this handler would
                                // get to write it.
                                editor.putBoolean("isNormalExit",true).commit();
                                CrashApplication.getInstance().finishActivity();
                                Process.killProcess(Process.myPid());
                            }
                        })
                        .show();
            }else {
                EventBus.getDefault().post(new MainPageDealEvent(8,1));
                qrCodePicFile = new File(CommUtils.saveRootPath,"QRCodeString.jpg");
                // With input_type 1 both caches are dropped, so an image at the same URL is
                // fetched again rather than served from cache.
                if (input_type == 1) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                }
                loadNetPic();
            }
        }
        // The network check runs even when a load was just started. Offline, the image is hidden
        // and a non-cancelable dialog appears whose only button exits the app.
        if (!CrashApplication.getInstance().isNetworkAvailable()){
            tv_qr_code_text.setText("网络未连接,请检查");
            tv_img_text.setVisibility(View.VISIBLE);
            iv_qr_code.setVisibility(View.GONE);
            new AlertDialog.Builder(PhotoQrCodeActivity.this)
                    .setTitle("提示")
                    .setMessage("初始化过程需要联网")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editor.putBoolean("isNormalExit",true).commit();
                            dialog.dismiss();
                            dialog.cancel();
                            CrashApplication.getInstance().finishActivity();
                            Process.killProcess(Process.myPid());
                        }
                    })
                    .setCancelable(false)
                    .show();
        }else {
            // With no code yet, a loading placeholder takes the image's place until
            // onEventMainThread delivers one or the timed runnables request it again.
            if (JHStringUtils.isEmpty(qrCodeString)){
                tv_img_text.setText("正在加载...");
                tv_img_text.setVisibility(View.VISIBLE);
                iv_qr_code.setVisibility(View.GONE);
            }
            tv_first_app_name.setText("屏幕名称 ： " + CommUtils.PlayerName);
            tv_menu_qrcode_code.setText("屏幕编号 ： " + CommUtils.PlayerDeviceSn);
            // substring(5) drops the first five characters of the version string, so a value such
            // as "abcde1.2" is shown as "1.2". The string needs at least five characters.
            tv_init_qrcode_version.setText("版本号 ： " + CommUtils.AppVersion.substring(5));
            if (input_type == 1) {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                // Besides clearing the caches, this also deletes the saved QRCodeString.jpg under
                // saveRootPath before posting event 11.
                File file1 = new File(CommUtils.saveRootPath,"QRCodeString.jpg");
                if (file1.exists()){
                    file1.delete();
                }
                EventBus.getDefault().post(new MainPageDealEvent(11));
            }
        }
    }

    //刷新二维码
    public void onEvent(RefreshQrCodeEvent event){
        // onEvent runs on the posting thread, so the display call is posted to the view to run on
        // the UI thread. This path neither updates qrCodeString nor uses the loading listener.
        if (event.getUrl() != null){
            Log.i("onEvent","加载新二维码");
            iv_qr_code.post(new Runnable() {
                @Override
                public void run() {
                    imageLoader.displayImage(event.getUrl(),iv_qr_code);
                }
            });
        }
    }

    //MainThread回调，接收主线程传递过来的事件。
    public void onEventMainThread(DataActivityEvent event){
        // Expects JSON text with a "type" field. A missing field, bad JSON or a non-numeric value
        // throws, and the catch below only prints the error, so the event is ignored.
        try{
            String text = event.getText();
            if(JHStringUtils.isEmpty(text)) {
                Log.e("***--***", "text值为空");
            } else {
                JSONObject jsonObject = new JSONObject(text);
                String type = jsonObject.getString("type");
                // Stores the new code so the timed runnables see it as present, swaps the
                // placeholder for the image view and reloads.
                if (type.equals("qrcode")){
                    String code = jsonObject.getString("qrcode");
                    tv_img_text.setVisibility(View.GONE);
                    iv_qr_code.setVisibility(View.VISIBLE);
                    qrCodeString = code;
                    loadNetPic();
                }else if(type.equals("servercmd")){
                    int cmd = jsonObject.getInt("cmd");
                    // Only cmd 23 is acted on. Its "value" is trimmed and parsed, so " 1 " shows
                    // the success toast and "0" does nothing.
                    if (cmd == 23){
                        String value = jsonObject.getString("value");
                        int isBind = Integer.parseInt(value.trim());
                        if (isBind == 1){
                            tipToastUtil.showTipsSuccess("屏幕绑定成功");
                        }
                    }
                }else if (type.contains("add_media")){
                    // Runtime permission is checked only above API 21. On API 21 or lower, or once
                    // write permission is held, the activity simply finishes.
                    if(Build.VERSION.SDK_INT > 21){
                        if (!checkGivenPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            if (!isDialogShow){
                                isDialogShow = true;
                                new AlertDialog.Builder(this)
                                        .setTitle("提示")
                                        .setMessage("内容上屏需要权限访问设备上的照片、媒体内容和文件")
                                        .setNegativeButton("授予权限", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                dialog.cancel();
                                                // Request code 1 is the one
                                                // onRequestPermissionsResult handles.
                                                ActivityCompat.requestPermissions(PhotoQrCodeActivity.this,PERMISSIONS_STORAGE,1);
                                            }
                                        })
                                        .setPositiveButton("不予理会", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                dialog.cancel();
                                                showTextToast("资源无法正常下载!");
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            // Clearing the flag here lets a later add_media event
                                            // show the dialog again and lets dispatchKeyEvent
                                            // resume recording keys.
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {
                                                isDialogShow = false;
                                            }
                                        })
                                        .show();
                            }
                        }else {
                            finish();
                        }
                    }else {
                        finish();
                    }
                }else if(type.contains("add_channelmedia")){
                    finish();
                }else if(type.contains("add_effects")){
                    finish();
                }
            }
        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. The local flag turns true if any permission was denied,
        // and the shared permission flag is set to its negation. For example, read granted and
        // write denied gives false and no toast. grantResults is indexed by the permissions index.
        switch (requestCode){
            case 1:
                boolean isPermissionSuucess = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                        isPermissionSuucess = true;
                    }
                    Log.i("MainActivity","申请的权限为："+ permissions[i]+",申请结果："+grantResults[i]);
                }
                CommUtils.isHasSavePermissions = !isPermissionSuucess;
                if (!isPermissionSuucess){
                    showTextToast("已获取存储权限可正常使用");
                }
                break;
        }
    }

    //加载远程图片
    private void loadNetPic() {
        // The progress bar shown here is hidden again in the failed and complete callbacks.
        pb_qr_code.setVisibility(View.VISIBLE);
        imageLoader.displayImage(qrCodeString, iv_qr_code, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                pb_qr_code.setVisibility(View.GONE);
                // The toast is posted through the view's message queue instead of being shown
                // directly from the callback.
                iv_qr_code.post(new Runnable() {
                    @Override
                    public void run() {
                        showTextToast("二维码图片加载失败");
                    }
                });
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                pb_qr_code.setVisibility(View.GONE);
                // Event 7 carries the URL that just finished loading.
                EventBus.getDefault().post(new MainPageDealEvent(7,qrCodeString));
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * After 5 seconds, starts a new instance of this activity with no extras. That instance falls
     * back to CommUtils.QRCodeString and treats input_type as 0.
     */
    private void picLoadFailed(){
        iv_qr_code.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(PhotoQrCodeActivity.this,PhotoQrCodeActivity.class));
            }
        },5000);
    }

    /**
     * Looks up every view and creates the toast helper that onEventMainThread uses. It also
     * schedules the two retry runnables at 30 and 60 seconds from creation.
     */
    private void initView() {
        tipToastUtil = new TipToastUtil(this);
        pb_qr_code = findViewById(R.id.pb_qr_code);
        iv_title_icon = findViewById(R.id.iv_title_icon);
        iv_qr_code = findViewById(R.id.iv_qr_code);
        tv_title_content = findViewById(R.id.tv_title_content);
        tv_qr_code_text = findViewById(R.id.tv_qr_code_text);
        tv_img_text = findViewById(R.id.tv_img_text);
        tv_first_app_name = findViewById(R.id.tv_first_app_name);
        tv_menu_qrcode_code = findViewById(R.id.tv_menu_qrcode_code);
        tv_init_qrcode_version = findViewById(R.id.tv_init_qrcode_version);
        tv_privacy = findViewById(R.id.tv_privacy);
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhotoQrCodeActivity.this,HtmlActivity.class);
                intent.putExtra("all_html_urls","http://app.example/privacy.html");
                intent.putExtra("htmlId","0");
                startActivity(intent);
            }
        });
        iv_title_icon.setImageResource(R.drawable.title_sign_qr);
        tv_title_content.setText("欢迎扫码使用");
        // Both runnables are posted on tv_title_content, so onDestroy removes them from that same
        // view.
        tv_title_content.postDelayed(runnable1, 30000);
        tv_title_content.postDelayed(runnable2, 60000);

    }

    /**
     * Records D-pad presses only on key-up and consumes them, returning true so they don't move
     * focus. Down events and all other keys go to the default handling. While a dialog is up,
     * every key passes through so the dialog stays usable.
     */
    @Override//记录方向键的按键序列，用于隐藏退出
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (isDialogShow){
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    strPath = "1";
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    strPath += 2;
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    strPath += 3;
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    strPath += 4;
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    //拦截的是否是单击返回键是否退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down is always consumed, whichever branch runs, so the default back
        // behaviour never applies here.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)){
            if (input_type == 1){//跳过初始化单击直接返回上一层
                finish();
            }else if (input_type == 0){//首次进入进行返回,如果通过首次测试
                // A recorded path of "1234" leaves quietly and bumps a persistent counter of such
                // exits. For example, a count of 2 becomes 3.
                int i = SpUtils.getInt("secret_exit", 0);
                String temp = "1234";
                if (strPath.equals(temp)){
                    i += 1;
                    SpUtils.put("secret_exit",i);
                    finish();
                }else {
                    // Otherwise the dialog lets the user keep scanning, which posts event (8,2).
                    // It also offers an exit, which posts (8,3), commits the exit flag and kills
                    // the process.
                    if (!isDialogShow){
                        isDialogShow = true;
                        new AlertDialog.Builder(PhotoQrCodeActivity.this)
                                .setTitle("提示")
                                .setMessage("如需继续使用，请扫屏幕二维码")
                                .setNegativeButton("继续使用", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                        EventBus.getDefault().post(new MainPageDealEvent(8,2));
                                    }
                                })
                                .setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EventBus.getDefault().post(new MainPageDealEvent(8,3));
                                        editor.putBoolean("isNormalExit",true).commit();
                                        dialog.dismiss();
                                        dialog.cancel();
                                        CrashApplication.getInstance().finishActivity();
                                        Process.killProcess(Process.myPid());
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        isDialogShow = false;
                                    }
                                })
                                .show();
                    }
                }
            }else {
                // Reached for any input_type other than 0 or 1. It asks for plain confirmation
                // before quitting, using the same events and exit steps as the branch above.
                if (!isDialogShow){
                    isDialogShow = true;
                    new AlertDialog.Builder(PhotoQrCodeActivity.this)
                            .setTitle("程序退出")
                            .setMessage("是否确定退出应用")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EventBus.getDefault().post(new MainPageDealEvent(8,3));
                                    editor.putBoolean("isNormalExit",true).commit();
                                    dialog.dismiss();
                                    dialog.cancel();
                                    CrashApplication.getInstance().finishActivity();
                                    Process.killProcess(Process.myPid());
                                }
                            })
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                    EventBus.getDefault().post(new MainPageDealEvent(8,2));
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    isDialogShow = false;
                                }
                            })
                            .show();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending runnables are removed so they can't run after destruction. The receiver and
        // EventBus registrations made in onCreate are released here.
        tv_title_content.removeCallbacks(runnable1);
        tv_title_content.removeCallbacks(runnable2);
        unregisterReceiver(abReceiver);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs 30 seconds after creation. It only toasts and posts event 12 when no code has arrived
     * by then; otherwise it does nothing.
     */
    Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            if (JHStringUtils.isEmpty(qrCodeString)){
                PhotoQrCodeActivity.this.showTextToast("重新获取二维码");
                EventBus.getDefault().post(new MainPageDealEvent(12));
            }
        }
    };

    /**
     * Identical to runnable1 but scheduled at 60 seconds, giving a second retry if the first one
     * produced nothing.
     */
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            if (JHStringUtils.isEmpty(qrCodeString)){
                PhotoQrCodeActivity.this.showTextToast("重新获取二维码");
                EventBus.getDefault().post(new MainPageDealEvent(12));
            }
        }
    };

    /**
     * Registered in onCreate for the action "com.zr.webview.receiver.qrcmd". A non-empty
     * "updateText" extra replaces the status text, while a null or empty one is ignored. As an
     * inner class it writes directly to the activity's view.
     */
    class AbReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String textDisp = intent.getStringExtra("updateText");
                if (textDisp != null && textDisp.length() > 0) {
                    PhotoQrCodeActivity.this.tv_img_text.setText(textDisp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
