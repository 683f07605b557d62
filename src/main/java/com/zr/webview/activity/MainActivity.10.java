package com.zr.webview.activity;

import aidl.IMyAidlInterface;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.zr.webview.model.PlanModel;
import com.zr.webview.model.eventbus.PlanActivityEvent;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.PollingUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.PLVideoView1;
import io.netty.channel.Channel;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends BaseActivity {

    public static boolean               gags_tag                = false;
    ArrayList<AppFileBean>              allFileList;
    private String                      appName;
    public IMyAidlInterface             iMyAidlInterface;
    private boolean                     is_sync_play;
    private ImageView                   iv_show_pic;
    private LinearLayout                ll_videoview;
    private OSS                         mOss;
    private Activity                    mainActivity;
    private PLVideoView1                plVideoView;
    private int                         gjno                    = 12345;
    private int                         mCurrentUrlType         = 1;
    private int                         mCurrentStatus          = 1;
    private boolean                     isNetworkingNormal;
    private boolean                     configUpdate;
    private boolean                     isActivityOnPause;
    private String                      deviceSn;
    private String                      currentUrl;
    private String                      videoUrl;
    private AudioManager                audioManager;
    private int                         currentVolume;
    private int                         mApplyChip;
    private boolean                     powerOnStatus;
    private int                         isHasOwner;
    private int                         runTagDelaySeconds;
    private boolean                     cmd20runTag;
    private boolean                     cmd21runTag;
    private boolean                     is_snapshot;
    private long                        currentSize;
    private int                         mVideoAngle;
    boolean                             isExistPicArea;
    private boolean                     isVideoDonwloading;
    private Channel                     channel;
    Handler                             update_tip;
    private boolean                     isIntoInitQrActivity;
    private boolean                     isNettyConnectByService;


    // 使用OSS下载视频
    private void downloadVideoByOss(String[] videos) {
        if (isIntoInitQrActivity) {
            // When the QR init screen was entered, MainActivity is brought back with CLEAR_TOP,
            // dropping the activities above it; the same happens after each completed download.
            startActivity(new Intent(mainActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // 如果没有媒体文件夹则创建
        File folder = new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        int j = 0;
        for (int i = 0; i < videos.length; i++) {
            final String videoIndex = videos[i];
            String mp4SrcUrl = AppFileDao.getInstance(getApplicationContext())
                    .querySingleDataById(Integer.parseInt(videoIndex))
                    .getMedia_url();
            // Drops everything before the first occurrence of rtFtpPathHead plus its first
            // character. If the marker is absent, indexOf gives -1, so the whole URL is used as
            // the object key.
            String videoFtpPath = mp4SrcUrl.substring(mp4SrcUrl.indexOf(CommUtils.rtFtpPathHead) + 1);
            final String mp4Name = parseNameByUrl(mp4SrcUrl);
            recordWindowLog("Video path:" + videoFtpPath + " name:" + mp4Name);
            final String loadedFile = CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + mp4Name;
            // The body is written to "<name>.tmp" and renamed only after the write completes, so
            // the final name never holds a partial file and the existence check on later runs
            // stays meaningful.
            final String loadFile = loadedFile + ".tmp";
            File loadedFileF = new File(loadedFile);
            File loadFileF = new File(loadFile);
            // Names that resolve outside the media folder, for example through "..", are logged
            // and skipped, so nothing is ever written outside it; the loop moves on to the next
            // id.
            if (!isInsideFolder(folder, loadedFileF) || !isInsideFolder(folder, loadFileF)) {
                recordWindowLog("Invalid video name:" + mp4Name);
                continue;
            }
            boolean loadedFileFExist = false;
            // A zero-length file at the final name counts as not stored and is downloaded again.
            if (loadedFileF.exists() && loadedFileF.length() > 0) {
                loadedFileFExist = true;
                SpUtils.put(mp4Name, true);
                recordWindowLog(mp4Name + "本地已存储！");
            }
            if (loadedFileFExist) {
                SpUtils.put(videoIndex, true);
                downloadVideoFinished(videoIndex, mp4Name, j, true);
            } else { // 开始下载视频
                showDownloadViewIcon();
                isVideoDonwloading = true;
                String info = "视频正常下载";
                OSSLog.logDebug("create GetObjectRequest");
                GetObjectRequest get = new GetObjectRequest(CommUtils.BUCKET_NAME, videoFtpPath);
                get.setCRC64(OSSRequest.CRC64Config.YES);
                get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                    @Override
                    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                        Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                        // Percent of bytes received, e.g. 512 of 2048 gives 25.
                        int progress = (int) (100 * currentSize / totalSize);

                        OSSLog.logDebug("下载进度: " + String.valueOf(progress) + "%");
                        // Scaled so the download bar tops out at 90; 50% gives 45.
                        int w = progress * 90 / 100;
                        changeDownloadViewProgress(w, 2);
                    }
                });
                OSSLog.logDebug("asyncGetObject");
                try {
                    GetObjectResult result = mOss.getObject(get);

                    // Only a 200 response writes the file, marks the index and updates the
                    // playlist; any other status leaves nothing on disk and nothing marked.
                    if (result.getStatusCode() == 200) {
                        long length = result.getContentLength();
                        InputStream inputStream = result.getObjectContent();
                        // The whole object is held in memory, sized from the reported content
                        // length, before anything is written.
                        byte[] buffer = new byte[(int) length];
                        int count = 0;
                        while (count < length) {
                            count += inputStream.read(buffer, count, (int) length - count);
                        }

                        FileOutputStream fout = new FileOutputStream(loadFile);
                        fout.write(buffer);
                        fout.close();
                        SpUtils.put(videoIndex, true);
                        loadFileF.renameTo(loadedFileF);
                        if (isIntoInitQrActivity) {
                            startActivity(new Intent(mainActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                        // In sync-play mode the in-memory file list is not reloaded after a
                        // download.
                        if (!is_sync_play)
                            allFileList = AppFileDao.getInstance(getApplication()).queryAllByIndex();
                        downloadVideoFinished(videoIndex, mp4Name, j, false);
                    }
                } catch (ClientException e) {
                    info = e.toString();
                } catch (ServiceException e) {
                    info = e.toString();
                } catch (IOException e) {
                    info = e.getMessage();
                } finally {
                    isVideoDonwloading = false;
                    hideDownloadViewIcon();
                    recordWindowLog("下载执行结束 info：" + info);
                }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     * An IOException counts as outside, so a path that cannot be resolved is rejected.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            // A separator is appended so a sibling folder sharing the prefix does not match: base
            // "/w/vid" gives prefix "/w/vid/", which "/w/vid/a.mp4" starts with and
            // "/w/video/a.mp4" does not.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shared end step for a stored or freshly downloaded video; only a fresh download sends
     * message 807.
     */
    private int downloadVideoFinished(String videoIndex, String mp4Name, int j, boolean alreadyDownloaded) {
        if (alreadyDownloaded) {
            recordWindowLog(mp4Name + "本地已下载成功");
        } else {
            messageSend(807, 0, null);
            recordWindowLog(mp4Name + "下载完成!");
        }
        updateInitRtVidData(2);
        // Only ids listed under addrtInfoVideoId_yj are added to the player's playlist, with the
        // count looked up by getTheVideoCi(mp4Name) and "0" when none is stored.
        if (checkVideoIdExist(videoIndex)) {
            plVideoView.addToPlaylist(CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + mp4Name,
                    sharedPreferences.getString(getTheVideoCi(mp4Name), "0"));
        }
        // Message 813 with the full local path is sent only when j is 0. The returned value is 1
        // in that case and j unchanged otherwise.
        if (j == 0) {
            j++;
            messageSend(813, 0, CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + mp4Name);
        }
        return j;
    }

    /**
     * Plain substring test on the stored text. An empty or missing entry gives false.
     */
    private boolean checkVideoIdExist(String videoIndex) {
        String str = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        if (JHStringUtils.isEmpty(str)) {
            return false;
        } else return str.contains(videoIndex);
    }

    /**
     * Always 10000.
     */
    private int getDeviceMode() {
        int modeType = 10000;
        return modeType;
    }

    /*
     * @param createTime
     * @param startTime 例如 16:13:45
     * @return 参数：long,今天的该时刻
     */
    private long timeWithTodayNew(long createTime, String startTime) {
        // Builds today's date with colons, e.g. "yyyy:MM:dd", then joins startTime with "-" so the
        // string matches the pattern below.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = sDateFormat.format(new Date()).replaceAll("-", ":");
        String todayLimitTime = date + "-" + startTime;
        long startTimeLong = createTime;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd-HH:mm:ss", Locale.getDefault());
            Date startTimeTmp = sdf.parse(todayLimitTime);
            startTimeLong = startTimeTmp.getTime();
        } catch (Exception e) {
            recordWindowLog("ERROR timeWithTodayNew", e);
        }
        return startTimeLong;
    }

    /*
     *
     * 把日期换成今天
     *
     */
    private long timeWithToday(long createTime) {
        // Keeps the time of day from createTime and replaces year, month and day with today's, all
        // in the default time zone through the local-time Date setters.
        Date createDate = new Date(createTime);
        Date today = new Date();
        createDate.setYear(today.getYear());
        createDate.setMonth(today.getMonth());
        createDate.setDate(today.getDate());
        return createDate.getTime();
    }

    /**
     * Handles PlanActivityEvent posts; the name follows the EventBus convention for delivery on a
     * background thread.
     */
    public void onEventBackgroundThread(PlanActivityEvent event) {
        if (event == null) {
            return;
        }
        String flag = event.getFlag();
        String url = event.getUrl();
        String len = event.getLength();
        String video = event.getVideoUrl();
        String size = event.getVideoSize();

        String urlType = event.getUrlType();

        String urlId = event.getUrlId();
        event.getStartTime();
        event.getEndTIme();
        event.getListString();
        if (flag.equals(CommUtils.Socket_Flag_MediaUpdatePlan) || flag.equals(CommUtils.Socket_Flag_NewPlan)) {
        } else if (flag.equals(CommUtils.Socket_Flag_Plan)) {
            recordWindowLog("control plan come:" + url + "-" + len);
            // len must be numeric; Integer.parseInt throws here, and this branch does not catch
            // it.
            PollingUtils.startPollingServiceNoRepeat(mainActivity, CommUtils.getRandomInt(), Integer.parseInt(len), url, video, size);
        } else if (flag.equals(CommUtils.Socket_Flag_NewControl)) {
            recordWindowLog("plan times come id:cmd:value:" + urlId + "-" + urlType + "-" + url);
            try {
                // Power types 1 and 2 have their url replaced so controlCommand records the
                // command as plan-sourced.
                if (urlType.equals("1") || urlType.equals("2")) {
                    url = "planPowerCMD";
                }
                // Handed to update_tip as message 410, so the command runs on that handler's
                // thread, not on this background thread.
                loadControlPlanUrl(urlType, url);
            } catch (Exception e) {
                recordWindowLog("ERROR!!!onEvent(PlanActivityEvent event)", e);
                e.printStackTrace();
            }
        } else if (flag.equals(CommUtils.Socket_Flag_Reboot) && url.equals("reboot")) {
        }
    }

    /**
     * Sends through the bound AIDL service when the connection is held by the service, otherwise
     * directly on this activity's channel.
     */
    public void sendDataToServer(String string) {
        if (isNettyConnectByService) {
            try {
                iMyAidlInterface.activitySendToServer(-1, string);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            CommUtils.sendNettyData(channel, string, true);
        }
    }

    // 在新线程中模拟按键
    private void sendKeyCode(final int keyCode) {
        // sendKeyDownUpSync blocks until the event is handled and cannot run on the main thread,
        // hence the separate thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                    recordWindowLog(getLineNumber() + ":sendKeyCode ok!!keyCode=" + keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    recordWindowLog(getLineNumber() + ":ERROR!!! sendKeyCode --", e);
                }
            }
        };
        t.start();
    }

    private void loadControlPlanUrl(String urlType, String url) {
        PlanModel m = new PlanModel();
        m.setUrlType(urlType);
        m.setUrl(url);
        Message msg = Message.obtain();
        msg.what = 410;
        msg.obj = m;
        update_tip.sendMessage(msg);
    }

    // control command
    public int controlCommand(int commandID, String url) throws IOException, InterruptedException {
        // Returns 0 when a command succeeds; -1 when it is refused or not handled, and always for
        // 7, 20, 21, 22, 23, 31, 51 and unknown ids, even when they act.
        int commandResult = -1;
        // While the status is 80 (shut down), only 2, 20 and 21 get past this check; everything
        // else returns -1 at once.
        if (mCurrentStatus == 80 && commandID != 2) {
            recordWindowLog("mCurrentStatus==80" + " cmd==" + commandID);
            if (commandID != 20 && commandID != 21) {
                return commandResult;
            }
        }
        // Command 4 is not logged.
        if (commandID != 4) {
            recordWindowLog("cmd:" + commandID);
        }
        switch (commandID) {
            case 1: {
                if (gags_tag) {
                    sendKeyCode(3);
                    commandResult = 0;
                } else {
                    // Only these two sources are stored; any other url leaves the previous stored
                    // value.
                    if (url.equals("netPowerCMD")) {
                        editor.putString("poweroffcmd_type_yj", url).apply();
                    } else if (url.equals("planPowerCMD")) {
                        editor.putString("poweroffcmd_type_yj", url).apply();
                    }
                    if (mCurrentStatus != 80) {
                        iv_show_pic.setVisibility(View.GONE);
                        plVideoView.customStop();
                        ll_videoview.setVisibility(View.GONE);
                        mCurrentStatus = 80;
                        commandResult = 0;
                        sendFastHeartEvent();
                        showProgressDialog("正在关机...");
                        // The screen goes off 4000 ms later, so the "shutting down" dialog is
                        // visible first.
                        update_tip.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cancelProgressDialog();
                                equipmentToOffScreen();
                            }
                        }, 4000);
                    } else {
                        recordWindowLog("The state is already shutdown.");
                    }
                }
                break;
            }
            case 2: {
                if (gags_tag) {
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                    }
                    commandResult = 0;
                } else {
                    if (url.equals("netPowerCMD")) {
                        editor.putString("poweroncmd_type_yj", url).apply();
                    } else if (url.equals("planPowerCMD")) {
                        editor.putString("poweroncmd_type_yj", url).apply();
                    }
                    // Power-on ends in a reboot, not in equipmentToOpenScreen.
                    if (mCurrentStatus == 80) {
                        iv_show_pic.setVisibility(isExistPicArea ? View.VISIBLE : View.INVISIBLE);
                        if (isExistPicArea)
                            ll_videoview.setVisibility(View.VISIBLE);
                        mCurrentStatus = 1;
                        commandResult = 0;
                        powerOnStatus = true;
                        editor.putBoolean("powerstatus_yj", true).apply();

                        // Registration is sent before the reboot, and only when the network is up.
                        if (isNetworkingNormal) {
                            String normalBootString = CommUtils.getRegistToServer(appName, gjno, mCurrentStatus, getVolume(),
                                    currentUrl, mCurrentUrlType, deviceSn, videoUrl, CommUtils.Server_RegistCode0, CommUtils.AppVersion,
                                    getEquipmentInfo.getIMEI(), getEquipmentInfo.getIMSI(), getEquipmentInfo.getBoard(), getEquipmentInfo.getBootLoader(),
                                    getEquipmentInfo.getCpu(), getEquipmentInfo.getCpu2(), getEquipmentInfo.getBrand(), getEquipmentInfo.getDevice(),
                                    getEquipmentInfo.getDisplay(), getEquipmentInfo.getModel(), getEquipmentInfo.getMacAddress(), getEquipmentInfo.getHardWare(), getEquipmentInfo.getSerial(), getEquipmentInfo.getSDK(),
                                    getEquipmentInfo.getTotalMemory(), getEquipmentInfo.getRelease(), getEquipmentInfo.getManufacturer(),
                                    getEquipmentInfo.getSDTotalSize(), getEquipmentInfo.getSDAvailableSize(), getEquipmentInfo.getRomTotalSize(), getEquipmentInfo.getRomAvailableSize(),
                                    getDefaultMediaId(), getDefaultMediaUpdateTime(), isHasOwner, CommUtils.AppChannel, is_snapshot, 1010, mVideoAngle);
                            if (isNettyConnectByService) {
                                try {
                                    iMyAidlInterface.activitySendToServer(0, normalBootString);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CommUtils.sendNettyData(channel, normalBootString, true);
                            }
                            recordWindowLog("Send server the register info for normal boot command.");
                        }
                        equipmentToReboot();
                    } else {
                        recordWindowLog("The state is already boot.");
                    }
                }
                break;
            }
            case 3: {
                // 设置音量
                int vol = Integer.parseInt(url.trim());
                currentVolume = vol;
                // url is a percent of the stream maximum with integer truncation: max 15, url "50"
                // gives 7. Values are not clamped to 0..100.
                int currentVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * vol / 100;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_SHOW_UI);
                commandResult = 0;
                sendFastHeartEvent();
                break;
            }
            case 5: {
                gjno = Integer.parseInt(url.trim());
                editor.putInt("playerGJNO_yj", gjno).apply();
                commandResult = 0;
                break;
            }
            case 6: {
                appName = url;
                CommUtils.PlayerName = appName;
                editor.putString("playerName_yj", appName).apply();
                commandResult = 0;
                break;
            }
            case 7: {
                destroyAll(false, null, 0);
                break;
            }
            case 9: {
                equipmentToReboot();
                commandResult = 0;
                break;
            }
            case 20: {
                // 重设FTP服务器IP地址，用户密码
                if (cmd20runTag) {
                    return commandResult;
                }
                cmd20runTag = true;
                update_tip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cmd20runTag) {
                            cmd20runTag = false;
                        }
                    }
                }, runTagDelaySeconds * 1000);
                // Exactly three fields are required; split drops trailing empty strings, so "a;b;"
                // gives two and the command is ignored.
                String[] ftpPram = url.split(";");
                int ftpParamCount = ftpPram.length;
                if (ftpParamCount == 3) {
                    try {
                        // If any field is empty nothing is stored, but checkIfUpdateApp still
                        // runs.
                        if (ftpPram[0].length() > 0 && ftpPram[1].length() > 0 && ftpPram[2].length() > 0) {
                            if (!CommUtils.currentFtpServer.equals(ftpPram[0])) {
                                CommUtils.currentFtpServer = ftpPram[0];
                                editor.putString("ftpserveraddr", ftpPram[0]).apply();
                                configUpdate = true;
                            }
                            if (!CommUtils.ftpUserName.equals(ftpPram[1])) {
                                CommUtils.ftpUserName = ftpPram[1];
                                editor.putString("ftpserveruser", ftpPram[1]).apply();
                                configUpdate = true;
                            }
                            if (!CommUtils.ftpPasswd.equals(ftpPram[2])) {
                                CommUtils.ftpPasswd = ftpPram[2];
                                editor.putString("ftpserverpasswd", ftpPram[2]).apply();
                                configUpdate = true;
                            }
                            if (configUpdate) {
                                recordWindowLog("配置FTP");
                            }
                        }
                        checkIfUpdateApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                        recordWindowLog(getLineNumber() + ":ERROR!!! 设置ftp密码", e);
                    }
                }
                break;
            }
            case 21: {
                // Same repeat guard as command 20.
                if (cmd21runTag) {
                    return commandResult;
                }
                cmd21runTag = true;
                update_tip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cmd21runTag) {
                            cmd21runTag = false;
                        }
                    }
                }, runTagDelaySeconds * 1000);
                int isSet = Integer.parseInt(url.trim());
                recordWindowLog("cmd--21  value--" + isSet);
                if (isSet != 0) {
                    sendFastHeartEvent();
                }
                break;
            }
            case 22: {
                // 重设服务器IP地址
                if (!url.trim().isEmpty()) {
                    // Reconnects only when the trimmed address differs from the current one.
                    if (!CommUtils.currentNettyServer.equals(url.trim())) {
                        CommUtils.currentNettyServer = url.trim();
                        editor.putString("serviceIp", CommUtils.currentNettyServer).apply();
                        connectServerOnline();
                    }
                }
                break;
            }
            case 23: {
                recordWindowLog("23命令: value=" + url);
                int hasOwner = Integer.parseInt(url.trim());
                // The scan flag is stored before the activity is restarted, so later 23s while
                // resumed do nothing.
                if (hasOwner == 1 && (isActivityOnPause || !SpUtils.getBoolean("isHasScanQrCode", false))) {
                    SpUtils.put("isHasScanQrCode", true);
                    if (!isIntoInitQrActivity)
                        startActivity(new Intent(mainActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
            }
            case 31: {
                uploadLocalHtmlSource();
                break;
            }
            case 51: {
                // The angle is only stored; the prompt states it takes effect after a restart.
                SpUtils.put("videoPlayAngle", Integer.parseInt(url.trim()));
                String promptStr = "设置视频旋转" + url + "度成功，重启后启用";
                promptReboot(promptStr);
                break;
            }
            default: {
                break;
            }
        }
        return commandResult;
    }
    

    // the screen off for normal
    private void equipmentToOffScreen() {
        // The off state is persisted before the screen actually goes off.
        powerOnStatus = false;
        editor.putBoolean("powerstatus_yj", false).apply();
        recordWindowLog("设备关屏");

        // Chip 2 suspends through su by writing "mem" to /sys/power/state; other chips press the
        // power key. The sleep broadcast goes out on both.
        if (mApplyChip != 2) {
            sendKeyCode(KeyEvent.KEYCODE_POWER);
        }
        Intent i = new Intent("android.action.adtv.sleep");
        sendBroadcast(i);

        if (mApplyChip == 2) {
            Process process;
            try {
                process = Runtime.getRuntime().exec("su");
                DataOutputStream out = new DataOutputStream(process.getOutputStream());
                out.writeBytes("echo mem > /sys/power/state \n");
                out.writeBytes("exit\n");
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void equipmentToOpenScreen() {
        if (mApplyChip != 2) {
            sendKeyCode(KeyEvent.KEYCODE_POWER);
        }

        Intent i = new Intent("android.action.adtv.wakeup");
        sendBroadcast(i);

        // Only the chip 2 path sets powerOnStatus back to true, persists it and disables the
        // keyguard.
        if (mApplyChip == 2) {
            Process process;
            try {
                powerOnStatus = true;
                editor.putBoolean("powerstatus_yj", true).apply();
                process = Runtime.getRuntime().exec("su");
                DataOutputStream out = new DataOutputStream(process.getOutputStream());
                out.writeBytes("echo on > /sys/power/state \n");
                out.writeBytes("exit\n");
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            final KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
            kl.disableKeyguard();
        }
    }
}
