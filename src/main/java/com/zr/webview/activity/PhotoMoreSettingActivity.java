/*
 * Builds a settings screen whose rows open the system settings, the Wi-Fi list, a browser-kernel
 * switch, an online update check, and confirm dialogs for clearing local content and restoring the
 * device. Most actions do not do the work here: once the user confirms, they post a
 * MainPageDealEvent code on the default EventBus (0 restore, 1 HTTP update, 4 clear, 2 FTP update)
 * for a subscriber to handle. Network checks run off the main thread and hand back to it before
 * any dialog is shown. The FTP check in checkAppVersion runs inside CheckAppVersionAsyncTask and
 * reports through its return value plus the shared checkVersionError flag.
 */
package com.zr.webview.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zr.webview.CrashApplication;
import com.zr.webview.FTP;
import com.zr.webview.R;
import com.zr.webview.model.eventbus.MainPageDealEvent;
import com.zr.webview.model.eventbus.ScreenLogEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class PhotoMoreSettingActivity extends BaseActivity {
    private ImageView iv_browser_type,iv_title_icon;
    private TextView tv_title_content,tv_sd_size,tv_rom_size;
    private LinearLayout ll_more_app_update,ll_browser_setting,ll_more_clear_content,ll_more_recovery,ll_more_about_photo_frame,ll_wifi_setting;
    /**
     * Kernel choice loaded from preferences in onCreate; 2 selects the second kernel icon and any
     * other value the first, and the switch dialog reads it to choose the message and the new
     * value.
     */
    private int webkitType = 0;
    /**
     * Written by checkAppVersion on the background thread and read in onPostExecute, which runs
     * after doInBackground returns, so the dialog sees the value from the same run.
     */
    private boolean checkVersionError;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_more_setting1);
        CrashApplication.getInstance().addActivity(this);
        // Read before initView only to pick the icon below; the field is not reloaded later, so
        // the dialog uses this startup value.
        webkitType = SpUtils.getInt("webkit_type",0);
        initView();
        if (webkitType == 2){
            iv_browser_type.setImageResource(R.drawable.sign_browser_2);
        }else {
            iv_browser_type.setImageResource(R.drawable.sign_browser_1);
        }
    }

    /**
     * Must run before any handler fires, because every click branch and async callback uses the
     * views found here.
     */
    private void initView(){
        iv_title_icon = (ImageView) findViewById(R.id.iv_title_icon);
        iv_browser_type = (ImageView) findViewById(R.id.iv_browser_type);

        ll_more_app_update = (LinearLayout) findViewById(R.id.ll_more_app_update);
        ll_more_clear_content = (LinearLayout) findViewById(R.id.ll_more_clear_content);
        ll_more_recovery = (LinearLayout) findViewById(R.id.ll_more_recovery);
        ll_more_about_photo_frame = (LinearLayout) findViewById(R.id.ll_more_about_photo_frame);
        ll_browser_setting = (LinearLayout) findViewById(R.id.ll_browser_setting);
        ll_wifi_setting = (LinearLayout) findViewById(R.id.ll_wifi_setting);

        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_sd_size = (TextView) findViewById(R.id.tv_sd_size);
        tv_rom_size = (TextView) findViewById(R.id.tv_rom_size);



        iv_title_icon.setImageResource(R.drawable.title_sign_more);
        tv_title_content.setText("更多设置");

        ll_more_app_update.setOnClickListener(onClickListener);
        ll_more_clear_content.setOnClickListener(onClickListener);
        ll_more_recovery.setOnClickListener(onClickListener);
        ll_more_about_photo_frame.setOnClickListener(onClickListener);
        ll_wifi_setting.setOnClickListener(onClickListener);
        ll_browser_setting.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves all six rows and dispatches on the clicked view id; unknown ids fall to
     * default and do nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_more_about_photo_frame:
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    break;
                case R.id.ll_browser_setting:
                    // Message trace: webkitType 0 names the X5 kernel, any other value names the
                    // default one.
                    new AlertDialog.Builder(PhotoMoreSettingActivity.this)
                            .setTitle("切换浏览器内核")
                            .setMessage("是否切换浏览器为"+(webkitType == 0 ? "X5" : "默认")+"内核并重启生效")
                            .setCancelable(true)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Toggles between 0 and 2: stored 2 becomes 0, and 0 (or any
                                    // other value) becomes 2.
                                    SpUtils.put("webkit_type", webkitType == 2 ? 0 : 2);
                                    // The inherited editor commits the normal-exit flag before the
                                    // process is killed, so the next start can tell this exit was
                                    // deliberate.
                                    editor.putBoolean("isNormalExit", true).commit();
                                    CrashApplication.getInstance().finishActivity();
                                    // The kernel choice is only read at startup, so the process is
                                    // killed and the change applies on the next launch.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show();
                    break;
                case R.id.ll_more_app_update:
                    // The progress dialog stays up until one of the callbacks below cancels it on
                    // the UI thread.
                    showProgressDialog("正在检测更新");

                    String info_url = "http://update.example/upload/app_kefu_info/is_update_apk.txt";
                    OkHttpClient okHttpClient = new OkHttpClient();
                    final Request request = new Request.Builder()
                            .url(info_url)
                            .get()//默认就是GET请求，可以不写
                            .build();
                    Call call = okHttpClient.newCall(request);
                    // enqueue runs the request on an OkHttp worker thread, so neither callback may
                    // touch views directly.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Posting through a view moves the dialog work onto the UI thread.
                            ll_more_app_update.post(new Runnable() {
                                @Override
                                public void run() {
                                    cancelProgressDialog();
                                    new AlertDialog.Builder(PhotoMoreSettingActivity.this)
                                            .setTitle("程序升级")
                                            .setMessage("检测升级出现错误")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                }
                                            }).show();
                                }
                            });
                        }
                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            // Non-2xx replies are closed and routed to onFailure, so an HTTP error
                            // shows the same error dialog as a network failure.
                            if (!response.isSuccessful()) {
                                response.close();
                                onFailure(call, new IOException("HTTP " + response.code()));
                                return;
                            }
                            // The body is trimmed so "1" followed by a newline still counts as an
                            // update; any other text, such as "0", means already up to date.
                            final String xmlStr = response.body().string().trim();

                            Log.e("xmlStr",""+xmlStr);

                            ll_more_app_update.post(new Runnable() {
                                @Override
                                public void run() {
                                    cancelProgressDialog();
                                    new AlertDialog.Builder(PhotoMoreSettingActivity.this)
                                            .setTitle("程序升级")
                                            .setMessage(xmlStr.equals("1") ? "检测到有新的版本，是否升级？" : "当前已经是最新版本")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Only the update case posts event 1 and closes this
                                                    // screen; otherwise the button just dismisses the
                                                    // dialog.
                                                    if (xmlStr.equals("1")){
                                                        EventBus.getDefault().post(new MainPageDealEvent(1));
                                                        PhotoMoreSettingActivity.this.finish();
                                                    }else{
                                                        dialog.dismiss();
                                                        dialog.cancel();
                                                    }
                                                }
                                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                }
                                            })
                                            .show();
                                }
                            });
                        }
                    });
                    break;
                case R.id.ll_wifi_setting:
                    startActivity(new Intent(PhotoMoreSettingActivity.this,WifiListActivity.class));
                    break;
                case R.id.ll_more_clear_content:
                    new AlertDialog.Builder(PhotoMoreSettingActivity.this)
                            .setTitle("清除内容")
                            .setMessage("是否清除屏幕所有本地内容")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing is requested only if the rt folder under the save
                                    // root exists; if it is absent, confirming does nothing beyond
                                    // closing the dialog.
                                    File file = new File(CommUtils.saveFileRootPath + File.separator + "rt");
                                    if (file.exists()){
                                        EventBus.getDefault().post(new MainPageDealEvent(4));
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            }).show();
                    break;
                case R.id.ll_more_recovery:
                    new AlertDialog.Builder(PhotoMoreSettingActivity.this)
                            .setTitle("设备还原")
                            .setMessage("是否还原到屏幕初始状态")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Restore posts code 0 without any local check; the subscriber
                                    // does the actual reset.
                                    EventBus.getDefault().post(new MainPageDealEvent(0));
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            }).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 手动升级检查
     */
    private boolean checkAppVersion() {
        // Reset on each call so a previous failure does not mark this run as an error.
        checkVersionError = false;
        try {
            String allPath = CommUtils.currentFtpServer+CommUtils.updatexml+CommUtils.updatexmlrightnowtag;
            // Keeps the text from the first slash onward. For example "host:21/dir/ver.txt" yields
            // "/dir/ver.txt"; with no slash, indexOf returns -1 and substring throws, which the
            // outer catch records as an error.
            int end = allPath.indexOf("/");
            String updateFtpPath = allPath.substring(end);
            EventBus.getDefault().post(new ScreenLogEvent("手动升级 --   updateFtpPath="+updateFtpPath));
            // The connection is opened through the FTP wrapper, and its client handle is then used
            // directly for the listing.
            FTP ftp = new FTP(1);
            FTPClient ftpClient = ftp.getFtpClientHandel();
            ftp.openConnect();

            //判断服务端文件是否存在
            FTPFile[] ftpFiles = ftpClient.listFiles(updateFtpPath);
            // An empty listing means the remote file is missing: not an error, just "no update".
            if (ftpFiles.length==0) {
                EventBus.getDefault().post(new ScreenLogEvent("！！文件不存在"+updateFtpPath));
                ftp.closeConnect();
                return false;
            }
            String loaclFileName = "99viewupdateversion.txt";
            // The remote size from the listing sets the read buffer below; a size of 0 skips the
            // download and falls through to false.
            long FileSize = ftpFiles[0].getSize();
            EventBus.getDefault().post(new ScreenLogEvent("文件长度="+FileSize));
            if (FileSize>0){
                // Any old local copy is removed first so a failed download cannot leave stale
                // content to be read.
                File fileTmp = new File(""+CommUtils.appworkpath+loaclFileName);
                if (fileTmp.exists()) {
                    fileTmp.delete();
                }
                //从ftp服务器下载到本地
                int down1Stat = ftp.downloadSingleFile2(updateFtpPath, CommUtils.appworkpath, loaclFileName);
                EventBus.getDefault().post(new ScreenLogEvent("文件下载结果="+down1Stat));
                // Negative status means the download failed; that also ends in false without
                // setting the error flag.
                if (down1Stat>=0) {
                    //读取文件
                    File file = new File(""+CommUtils.appworkpath+loaclFileName);
                    FileInputStream fis = new FileInputStream(file);
                    String newAppVersion;
                    try {
                        // The long size goes through a String to an int; a size beyond int range
                        // throws NumberFormatException, which the outer catch records as an error.
                        int readBytes = Integer.valueOf(String.valueOf(FileSize));
                        byte[] buf = new byte[readBytes];
                        fis.read(buf);
                        newAppVersion = new String(buf);
                        EventBus.getDefault().post(new ScreenLogEvent("读取文件中版本号="+newAppVersion));
                    } catch (IOException e) {
                        ftp.closeConnect();
                        throw e;
                    } finally {
                        fis.close();
                    }
                    // Version text containing "test" never triggers an update; it closes the
                    // connection and reaches the final return false. Otherwise the text is
                    // compared exactly, without trimming, with CommUtils.AppVersion, and any
                    // difference returns true.
                    if (newAppVersion.contains("test")) {
                        //不升级版本
                        ftp.closeConnect();
                    }else if(!newAppVersion.equals(CommUtils.AppVersion)){
                        ftp.closeConnect();
                        return true;
                    }else{
                        ftp.closeConnect();
                        return false;
                    }
                }
            }

        } catch (Exception e) {

            // Any exception in the sequence lands here, is logged through a ScreenLogEvent, and
            // yields false with the error flag set.
            checkVersionError = true;
            EventBus.getDefault().post(new ScreenLogEvent("!!!手动升级Error", e));
        }
        return false;
    }

    /**
     * Runs the blocking FTP check in doInBackground, off the UI thread, and shows the result
     * dialog in onPostExecute on the UI thread.
     */
    class CheckAppVersionAsyncTask extends AsyncTask<Object, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            return checkAppVersion();
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            cancelProgressDialog();
            // The error flag takes priority over the result, so a failed check always reads as an
            // error even though it also returns false.
            new AlertDialog.Builder(PhotoMoreSettingActivity.this)
                    .setTitle("程序升级")
                    .setMessage(checkVersionError ? "检测升级出现错误" : (aBoolean ? "检测到有新的版本，是否升级？" : "当前已经是最新版本"))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only a confirmed newer version posts event 2 and closes this screen;
                            // in the other cases the button just dismisses the dialog.
                            if (aBoolean){
                                EventBus.getDefault().post(new MainPageDealEvent(2));
                                PhotoMoreSettingActivity.this.finish();
                            }else{
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    }).show();
        }
    }
}
