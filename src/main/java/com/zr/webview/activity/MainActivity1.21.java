/*
 * Handles remote-key input on the playback screen and the app's self-update. The back key closes
 * the channel popup or asks whether to quit. The menu key pauses content and opens a timed menu
 * whose items delete, rotate, toggle full screen or open HingeActivity. Popups close after a delay
 * through runnables posted to update_tip, and every close sets the popup field to null so the next
 * call builds it again. Update work runs off the main thread: checkIfUpdateApp compares a version
 * tag file fetched over FTP, and beginApkUpdateForFtp downloads a package and passes it to
 * installApk.
 */
package com.zr.webview.activity;

import aidl.IMyAidlInterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.tencent.smtt.sdk.a_2;
import com.zr.webview.FTP;
import com.zr.webview.R;
import com.zr.webview.adapter.PopupChannelListAdapter;
import com.zr.webview.adapter.PopupMenuListAdapter;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.VersionUtil;
import com.zr.webview.view.CommomDialog;
import com.zr.webview.view.ijk.IjkVideoView;
import io.netty.channel.Channel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Popup and runnable fields double as "exists" flags: each is nulled when its popup closes, and
 * the null checks below decide whether to create a new one.
 */
public class MainActivity1 extends BaseActivity {

    /**
     * Every popup timer and every UI step from a worker thread is posted here, so it must be
     * non-null before any of these methods run.
     */
    Handler update_tip;
    public IMyAidlInterface iMyAidlInterface;
    private boolean isNettyConnectByService; // netty连接方式，true-和service连接(短连接)，false-和中心服务器连接(长连接)
    ArrayList<AppFileBean> allFileList; // 全部文件对象集合
    private int gjno = 12345; // 盒子编号
    private int mCurrentUrlType = 1; // 初始url类型
    private int mCurrentStatus = 1; // 播放状态
    private IjkVideoView ijkVideoView; // 视频播放view
    private ImageView iv_show_pic; // 图片展示view
    private String currentUrl; // 图片、视频播放的路径
    private String deviceSn; // 设备序列号
    private String appName; // 用于socket数据包，netty解析
    private String videoUrl; // 视频投屏URL
    private LinearLayout ll_videoview; // 视频展示父布局
    private LinearLayout ll_office; // office文件展示父布局
    private boolean isFullScreen; // 全屏标识，false-标准、true-全屏
    /**
     * Stays within 0, 90, 180 and 270, because the rotate item adds 90 and wraps 360 back to 0.
     */
    private int imgRotation; // 图片旋转角度
    private boolean isApkUpdating; // 是否正在下载升级包
    private ExecutorService cachedThreadPool; // 存放任务线程池
    private String updateApkVersionName; // 更新包版本号
    /**
     * Set by the first update check that finds the QR image, so updateUsbInfo runs only on that
     * check.
     */
    boolean botinit; // 更新包任务标识
    private int isHasOwner = 0; // 是否绑定了特权账号
    private Channel channel; // 短链接
    private Activity mainActivity; // 当前类对象
    private Runnable channelListShowRunnable; // 多频道列表在一段时间后进行关闭的任务
    private Runnable menuListShowRunnable; // 菜单列表在一段时间后进行关闭的任务
    private PopupWindow channelNumPopup; // 多频道弹出popup
    private PopupWindow menuListPopup; // 菜单列表弹出popup
    private ListView lv_pop_channel; // 频道listView
    private ListView lv_pop_menu; // 菜单listView
    private boolean is_snapshot; // 盒子投屏状态
    private boolean isActivityOnPause; // 当前Activity是否在onPause状态，打开全屏菜单时用
    private boolean isNeedShowChannelNum; // 是否需要显示频道列表标识符
    private int channelTotalNum; // 频道总数
    /**
     * Maps a row position in the channel popup to a channel id key, filled in showChannelNum in
     * the iteration order of CommUtils.channelIdToName.
     */
    private HashMap<Integer, String> channelIndexToId; // 频道CODE映射
    private int mVideoAngle; // 使用定时器-定时关控p截屏的视频角度
    private long currentSize;
    /**
     * Set to -1 after a delete, just before newFilePlayLogic(true) chooses what to play next.
     */
    private int newAllFileIndex;
    private int mCurrentPlayChannel;
    private int currentFileId;

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back is handled only on its first press (repeat count 0); a repeated back event falls
        // through to the superclass like any other key.
        boolean isDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // An open channel popup takes priority: the first back press only closes it and
            // consumes the key, without offering to quit.
            if (channelNumPopup != null && channelNumPopup.isShowing()) {
                channelNumPopup.dismiss();
                channelNumPopup = null;
                return isDown;
            }
            // The key is consumed whatever the user chooses; destroyAll(false, null, 1010) runs
            // only on confirmation.
            new CommomDialog(this, R.style.dialog, "确定要退出一键上屏吗？", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        destroyAll(false, null, 1010);
                    }
                }
            }).setTitle("退出应用").show();
            return isDown;
        }
        // The pause here is undone by the menu popup's dismiss listener, unless the activity is
        // paused by then.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) { // 显示菜单列表
            isPausePlayAllContent(true, false);
            showMenuList();
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    /**
     * 更新二维码图片
     */
    private void refreshQrCode() {
        // 更新二维码图片
        String registMsg = CommUtils.getRegistToServer1(appName, gjno, mCurrentStatus, getVolume(), currentUrl,
                mCurrentUrlType, deviceSn, videoUrl, CommUtils.Server_RegistCode, CommUtils.AppVersion, getEquipmentInfo.getIMEI(),
                getEquipmentInfo.getIMSI(), getEquipmentInfo.getBoard(), getEquipmentInfo.getBootLoader(),
                getEquipmentInfo.getCpu(), getEquipmentInfo.getCpu2(), getEquipmentInfo.getBrand(),
                getEquipmentInfo.getDevice(), getEquipmentInfo.getDisplay(), getEquipmentInfo.getModel(),
                getEquipmentInfo.getMacAddress(), getEquipmentInfo.getHardWare(), getEquipmentInfo.getSerial(),
                getEquipmentInfo.getSDK(), getEquipmentInfo.getTotalMemory(), getEquipmentInfo.getRelease(),
                getEquipmentInfo.getManufacturer(), getEquipmentInfo.getSDTotalSize(), getEquipmentInfo.getSDAvailableSize(),
                getEquipmentInfo.getRomTotalSize(), getEquipmentInfo.getRomAvailableSize(), getDefaultMediaId(),
                getDefaultMediaUpdateTime(), isHasOwner, CommUtils.AppChannel, is_snapshot, a_2.a, mVideoAngle);
        // The registration message combines playback state, device details, default media data and
        // the snapshot and video-angle fields, and the refresh is logged before sending.
        recordWindowLog("点击刷新二维码");
        // On the service route the message goes through AIDL with first argument -1 and is skipped
        // while the interface is unbound; a RemoteException is only printed. Otherwise it is
        // written to the local channel with flag true.
        if (isNettyConnectByService) {
            // 通过aidl方式向服务器发送消息
            try {
                if (iMyAidlInterface != null)
                    iMyAidlInterface.activitySendToServer(-1, registMsg);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            // 使用本地netty短链接，向服务器发送登录信息
            CommUtils.sendNettyData(channel, registMsg, true);
        }
    }

    /**
     * @Title: showChannelNum
     * @Description: 频道列表弹出调用
     * @return: void
     */
    private void showChannelNum() {
        // One-shot guard: the flag is cleared at once, so it must be set true again before each
        // showing.
        if (!isNeedShowChannelNum)
            return;
        isNeedShowChannelNum = false;
        if (channelIndexToId == null)
            channelIndexToId = new HashMap<>();
        // The popup is built and shown only when none exists; an open one keeps its place and just
        // gets a new adapter. It is not focusable, so key presses keep going to the activity.
        if (channelNumPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pop_channel_num, null);
            lv_pop_channel = (ListView) view.findViewById(R.id.lv_pop_channel);
            channelNumPopup = new PopupWindow(view, 180, ViewGroup.LayoutParams.WRAP_CONTENT);
            channelNumPopup.setFocusable(false);
            channelNumPopup.setOutsideTouchable(false); // 点击外部不消失
            channelNumPopup.setBackgroundDrawable(new BitmapDrawable()); //要为popWindow设置一个背景才有效
            channelNumPopup.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), Gravity.LEFT | Gravity.CENTER, 0, 0);
        }
        // Row i matches key i of channelIndexToId. With two channels A and B, rows 0 and 1 map to
        // their ids, row 2 is the fixed carousel entry with no mapping, and channelTotalNum
        // becomes 3.
        List<String> list = new ArrayList<>();
        if (CommUtils.channelIdToName.size() > 0) {
            int i = 0;
            for (Map.Entry<String,String> entry: CommUtils.channelIdToName.entrySet()) {
                Log.e("----","channelId= "+entry.getKey()+", channelName = "+entry.getValue());
                list.add(entry.getValue());
                channelIndexToId.put(i++, entry.getKey());
            }
        }
        list.add("轮播频道");
        channelTotalNum = list.size();
        // The adapter also receives mCurrentPlayChannel, the index of the channel currently
        // playing.
        lv_pop_channel.setAdapter(new PopupChannelListAdapter(getApplicationContext(), list, mCurrentPlayChannel));
        // The close runnable is created once and reused; it nulls itself after running, so the
        // next call creates a new one.
        if (channelListShowRunnable == null) {
            channelListShowRunnable = new Runnable() {
                public void run() {
                    if (channelNumPopup != null && channelNumPopup.isShowing()) {
                        channelNumPopup.dismiss();
                        channelNumPopup = null;
                    }
                    channelListShowRunnable = null;
                }
            };
        }
        // Removing before posting restarts the 7-second countdown on each call instead of stacking
        // several timers.
        update_tip.removeCallbacks(channelListShowRunnable);
        update_tip.postDelayed(channelListShowRunnable, 7 * 1000);
    }

    /**
     * @Title: showMenuList
     * @Description: 设备的系统菜单列表，提供简单功能(删除当前项、图片旋转、全屏开关、菜单)，使用按键：menu、上、下、左、右、enter
     * @return: void
     */
    private void showMenuList() {
        // In office mode the rotate and full-screen items are left out, so positions shift: office
        // gives delete(0) and menu(1), and other content gives delete(0), rotate(1), full or
        // standard(2) and menu(3).
        boolean isOfficePart = ll_office.getVisibility() == View.VISIBLE;
        if (menuListPopup == null) {
            // 创建弹出popup
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pop_channel_num, null);
            lv_pop_menu = (ListView) view.findViewById(R.id.lv_pop_channel);
            menuListPopup = new PopupWindow(view, 180, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Unlike the channel popup, this one is focusable, so the list takes the arrow and
            // enter keys while it is open.
            menuListPopup.setFocusable(true);
            menuListPopup.setOutsideTouchable(false); // 点击外部不消失
            menuListPopup.setBackgroundDrawable(new BitmapDrawable()); //要为popWindow设置一个背景才有效
            menuListPopup.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), Gravity.RIGHT | Gravity.CENTER, 0, 0);
        }
        // 构造此内容展示所用数据源
        List<String> list = new ArrayList<>();
        list.add("删  除");
        if (!isOfficePart) {
            list.add("旋  转");
            list.add(isFullScreen ? "标  准" : "全  屏");
        }
        list.add("菜  单");
        lv_pop_menu.setAdapter(new PopupMenuListAdapter(getApplicationContext(), list, 0));
        // Moving the selection restarts the 5-second auto-close, which keeps the menu open while
        // the user navigates it.
        lv_pop_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setMenuListExistTime(5);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        lv_pop_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        // The auto-close is stopped while the confirmation dialog is open.
                        // Cancelling the dialog restarts it with 0 seconds, which closes the menu
                        // on the handler's next turn.
                        update_tip.removeCallbacks(menuListShowRunnable);
                        new AlertDialog.Builder(MainActivity1.this).setTitle("操 作 提 示").setMessage("是否执行删除?").setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                setMenuListExistTime(0);
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog("删除中...");
                                // Deletion runs one second after the progress dialog appears. It
                                // deletes the current file's row by id, reloads the list and
                                // resets the index, then plays the next item and closes the menu.
                                update_tip.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppFileDao defaultAppFileDao = AppFileDao.getInstance(getApplicationContext());
                                        defaultAppFileDao.delete(currentFileId + "");
                                        allFileList = defaultAppFileDao.queryAllByIndex();
                                        newAllFileIndex = -1;
                                        newFilePlayLogic(true);
                                        cancelProgressDialog();
                                        menuListPopup.dismiss();
                                        menuListPopup = null;
                                    }
                                }, 1000);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        }).show();
                        break;
                    case 1:
                        // In office mode position 1 is the menu item, so it opens HingeActivity
                        // just as case 3 does.
                        if (isOfficePart) { // 穿云箭
                            startActivity(new Intent(mainActivity, HingeActivity.class));
                        } else {
                            // The angle advances even if nothing is visible, but it is applied and
                            // saved under the current media_id only for the visible picture or
                            // video view. The list is reloaded after each write.
                            imgRotation += 90;
                            if (imgRotation >= 360)
                                imgRotation = 0;
                            AppFileDao appFileDao = AppFileDao.getInstance(getApplicationContext());
                            if (iv_show_pic.getVisibility() == View.VISIBLE) {
                                iv_show_pic.setRotation(imgRotation);
                                appFileDao.update3("media_id", "" + currentFileId, "rotation", "" + imgRotation);
                                allFileList = appFileDao.queryAllByIndex();
                            }
                            if (ll_videoview.getVisibility() == View.VISIBLE) {
                                ijkVideoView.setVideoAngle(imgRotation);
                                appFileDao.update3("media_id", "" + currentFileId, "rotation", "" + imgRotation);
                                allFileList = appFileDao.queryAllByIndex();
                            }
                            // Rotating keeps the menu open for another 5 seconds, so the user can
                            // press rotate again.
                            setMenuListExistTime(5);
                        }
                        break;
                    case 2:
                        // The toggled value is saved to SpUtils and the menu is closed before
                        // promptReboot is shown.
                        if (!isFullScreen) { // 开启沉浸式
                            SpUtils.put("isFullScreen", true);
                            isFullScreen = true;
                        } else {
                            SpUtils.put("isFullScreen", false);
                            isFullScreen = false;
                        }
                        if (menuListPopup != null && menuListPopup.isShowing()) {
                            menuListPopup.dismiss();
                            menuListPopup = null;
                        }
                        promptReboot("图片、视频全屏");
                        break;
                    case 3:
                        startActivity(new Intent(mainActivity, HingeActivity.class));
                        break;
                }
            }
        });
        // Set on every call, so the latest listener replaces the previous one. Any dismissal nulls
        // the field and resumes content unless the activity is in onPause, which balances the
        // pause made by the menu key.
        menuListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                menuListPopup = null;
                if (!isActivityOnPause) {
                    isPausePlayAllContent(false, false);
                }
            }
        });
        setMenuListExistTime(5);
    }

    /**
     * Keeps one pending close for the menu popup at most. Passing 5 closes it five seconds from
     * now, and 0 closes it on the next handler turn. A call made before the timer fires replaces
     * the pending close.
     */
    private void setMenuListExistTime(int second) {
        if (menuListShowRunnable == null) {
            menuListShowRunnable = new Runnable() {
                public void run() {
                    if (menuListPopup != null && menuListPopup.isShowing()) {
                        menuListPopup.dismiss();
                        menuListPopup = null;
                    }
                    menuListShowRunnable = null;
                }
            };
        }
        update_tip.removeCallbacks(menuListShowRunnable);
        update_tip.postDelayed(menuListShowRunnable, second * 1000);
    }

    /**
     * 从FTP服务器不同的路径下载内测版的apk包
     * @param path
     * @throws Exception
     */
    private void beginApkUpdateForFtp(String path) throws Exception {
        // 清空存储目录原有的apk更新包
        String updateApkName = "99viewupdate.apk";
        // The old package must be removed because the download below opens the file in append
        // mode; a leftover file would otherwise grow instead of being replaced.
        File file = new File(CommUtils.appworkpath + updateApkName);
        if (file.exists())
            file.delete();
        String ftpPath = CommUtils.updatexml;
        // By default the remote path is updatexml from its first slash on, so "host/dir/app.apk"
        // becomes "/dir/app.apk". A non-null path argument replaces it once the connection is
        // open.
        ftpPath = ftpPath.substring(ftpPath.indexOf("/"));
        FTP ftp = new FTP(1);
        FTPClient ftpClient = ftp.getFtpClientHandel();
        ftp.openConnect();
        FTPFile[] files;
        if (path != null)
            ftpPath = path;
        // An empty listing means no package exists: the else branch clears the flag, shows a toast
        // and closes the connection.
        files = ftpClient.listFiles(ftpPath);
        recordWindowLog("UPDATE APK: apk升级包服务器路径 = " + ftpPath);
        if (files.length != 0) {
            file = new File(CommUtils.appworkpath);
            if (!file.exists())
                file.mkdirs();
            String localFilePath = CommUtils.appworkpath + updateApkName;
            // Only the first listed entry's size is used.
            long serverSize = files[0].getSize(); //上传文件的大小
            File localFile = new File(localFilePath);
            long localSize = 0; //已经下载的文件大小
            recordWindowLog("更新包开始下载!!!");
            // This method sleeps and does network I/O, so it must run off the main thread; the
            // dialog calls are posted to update_tip for that reason.
            update_tip.post(new Runnable() {
                public void run() {
                    showProgressDialog("内测版下载中...");
                }
            });
            // step is one percent of the server size. For 2,048,000 bytes step is 20,480, and
            // after 409,600 bytes process is 20.
            long step = serverSize / 100;
            long process = 0;
            long currentSize = 0;
            OutputStream out = null;
            InputStream input = null;
            try {
                // Appending with restart offset localSize 0 means the transfer starts at byte 0
                // and writes into the file that was just deleted.
                out = new FileOutputStream(localFile, true);
                ftpClient.setRestartOffset(localSize);//断点续传
                input = ftpClient.retrieveFileStream(ftpPath);
                byte[] b = new byte[1024];
                int length = 0;
                isApkUpdating = true;
                while ((length = input.read(b)) != -1) {
                    out.write(b, 0, length);
                    currentSize = currentSize + length;
                    if (currentSize / step != process) {
                        process = currentSize / step;
                    }
                }
                out.flush();
                out.close();
                input.close();
                // The retrieve stream must be closed before completePendingCommand finishes the
                // transfer, and only a true result leads to installation.
                if (ftpClient.completePendingCommand()) {
                    recordWindowLog("更新包下载完成");
                    ftp.closeConnect();
                    // After short pauses, the update time is stored in preferences, message 1006
                    // is sent with argument 0, and then the file is handed to installApk.
                    Thread.sleep(1000);
                    /*安装应用*/
                    long currentTime = System.currentTimeMillis();
                    recordWindowLog(getLineNumber() + ":下载完毕，开始安装!!!\n\r:playerUpdateTime:" + currentTime);
                    editor.putLong("playerUpdateTime", currentTime).commit();
                    messageSend(1006, 0, null);
                    Thread.sleep(4000);
                    installApk(localFile);
                } else {
                    recordWindowLog("更新包下载完成，但错误结束");
                    ftp.closeConnect();
                }
                update_tip.post(new Runnable() {
                    public void run() {
                        cancelProgressDialog();
                    }
                });
            } catch (Exception e) {
                // On any failure the flag is cleared, the dialog is closed on the main thread, the
                // connection is closed if still open, and the exception is rethrown to the caller.
                isApkUpdating = false;
                update_tip.post(new Runnable() {
                    public void run() {
                        cancelProgressDialog();
                    }
                });
                if (ftpClient.isConnected())
                    ftp.closeConnect();
                throw e;
            } finally {
                if (out != null)
                    out.close();
                if (input != null)
                    input.close();
            }
        } else {
            isApkUpdating = false;
            update_tip.post(new Runnable() {
                public void run() {
                    showTextToast("未检测到内测版！");
                }
            });
            recordWindowLog("UPDATE APK: apk升级包不存在");
            ftp.closeConnect();
        }
    }

    /**
     * @param apkfile
     * @Title: installApk
     * @Description: 安装新的apk
     * @return: void
     */
    protected void installApk(File apkfile) {
        // Equal version codes also proceed. A newer or equal package opens the system package
        // viewer and reports message 1006 with argument 2; an older one reports argument 1 and
        // installs nothing.
        int oldVerison = VersionUtil.getVersionCode(this);
        int newVerison = VersionUtil.getApkVersionCode(this, apkfile.getAbsolutePath());
        recordWindowLog("程序升级!! oldVersion=" + oldVerison + "||newVersion=" + newVerison);
        if (newVerison >= oldVerison) {
            recordWindowLog("开始安装！！！");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            startActivity(intent);
            messageSend(1006, 2, null);
        } else {
            messageSend(1006, 1, null);
            recordWindowLog("安装包版本过低！！！");
        }
    }

    /**
     * 检测是否升级APK
     */
    private void checkIfUpdateApp() {
        // Runs on the thread pool, so the FTP work never blocks the UI.
        cachedThreadPool.submit(new Runnable() {
            public void run() {
                String pathString = CommUtils.saveRootPath + File.separator + "QRCodeString.jpg";
                File jpgFile = new File(pathString);
                // No update check happens until the QR code image exists under saveRootPath.
                if (!jpgFile.exists()) {
                    recordWindowLog("CHECK UPDATE APK TAG: 二维码图片未本地化，不下载APK更新包！");
                } else {
                    if (!botinit) {
                        botinit = true;
                        updateUsbInfo();
                    }
                    // The tag file path is server plus updatexml plus the tag suffix, cut from its
                    // first slash, the same rule beginApkUpdateForFtp uses.
                    String allPath = CommUtils.currentFtpServer + CommUtils.updatexml + CommUtils.updatexmlrightnowtag;
                    try {
                        int end = allPath.indexOf("/");
                        String ftpPath = allPath.substring(end);
                        recordWindowLog("CHECK UPDATE APK TAG: server tag file path = " + ftpPath);
                        FTP ftp = new FTP(1);
                        FTPClient ftpClient = ftp.getFtpClientHandel();
                        ftp.openConnect();
                        try {
                            FTPFile[] files = ftpClient.listFiles(ftpPath);
                            if (files.length == 0) {
                                recordWindowLog("CHECK UPDATE APK TAG: tag file not exist");
                            } else {
                                long serverSize = files[0].getSize();
                                recordWindowLog("CHECK UPDATE APK TAG: tag file size=" + serverSize);
                                if (serverSize > 0) {
                                    // Any old local tag file is deleted before the download, so a
                                    // failed download cannot leave a stale version to be read.
                                    File tagFile = new File(CommUtils.appworkpath + updateApkVersionName);
                                    if (tagFile.exists())
                                        tagFile.delete();
                                    // A negative result from downloadSingleFile2 is treated as a
                                    // failed download and only logged.
                                    int tag = ftp.downloadSingleFile2(ftpPath, CommUtils.appworkpath, updateApkVersionName);
                                    if(tag >= 0) {
                                        File newFile = new File(CommUtils.appworkpath + updateApkVersionName);
                                        FileInputStream fileInputStream = new FileInputStream(newFile);
                                        // The buffer is sized from the server's reported size. A
                                        // size above Integer.MAX_VALUE makes Integer.valueOf
                                        // throw, and the outer catch logs that.
                                        int serverFileLength = Integer.valueOf(String.valueOf(serverSize));
                                        byte[] bytes = new byte[serverFileLength];
                                        fileInputStream.read(bytes);
                                        String res = new String(bytes);
                                        fileInputStream.close();
                                        recordWindowLog("CHECK UPDATE APK TAG: server apk version = " + res);
                                        // Both version strings go through
                                        // VersionUtil.getVersionNum. Only a strictly higher server
                                        // value sends message 804 to update_tip.
                                        int currentVersion = VersionUtil.getVersionNum(CommUtils.AppVersion);
                                        int serverVersion = VersionUtil.getVersionNum(res);
                                        recordWindowLog("CHECK UPDATE APK TAG: 设备版本值=" + currentVersion + "\t云端版本值=" + serverVersion);
                                        if (currentVersion < serverVersion)
                                            update_tip.sendEmptyMessage(804);
                                    } else
                                        recordWindowLog("CHECK UPDATE APK TAG: tag file download fail");
                                    ftp.closeConnect();
                                }
                            }
                        } finally {
                            // The connection is closed here on every path that left it open,
                            // including an empty listing or a zero-size tag file.
                            if (ftpClient.isConnected())
                                ftp.closeConnect();
                        }
                    } catch (Exception e) {
                        // Every exception ends here as a log entry, so the pool task itself never
                        // throws.
                        recordWindowLog("CHECK UPDATE APK TAG: ERROR!!", e);
                    }
                }
            }
        });
    }
}
