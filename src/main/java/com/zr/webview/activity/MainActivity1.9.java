/*
 * Carries out remote control of a networked media screen: JSON messages arriving over netty go
 * through parseDataFromNetty, which acknowledges many of them with feedbackOrder and hands
 * "servercmd" entries to loadControlPlanUrl, while controlCommand executes numbered commands such
 * as power off/on, volume, player number and name, FTP credentials, server address, QR entry,
 * local upload and reboot. Both methods share the activity's playback fields, most of all
 * mCurrentStatus, where 80 marks the screen as switched off and 1 as running. Power, name and
 * server settings are persisted through the inherited editor or SpUtils and also copied into
 * static CommUtils fields, so they outlive the activity. The physical sleep, wake and reboot steps
 * use key events, broadcasts, a root shell and PowerManager in turn.
 */
package com.zr.webview.activity;

import aidl.IMyAidlInterface;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.gson.Gson;
import com.zr.webview.model.UploadListModel;
import com.zr.webview.model.UploadLocalListModel;
import com.zr.webview.model.eventbus.RefreshQrCodeEvent;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.HttpClientUtil;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;

import de.greenrobot.event.EventBus;
import io.netty.channel.Channel;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity1 extends BaseActivity {
    /**
     * When true, commands 1 and 2 only send HOME or bring this task to the front, and none of the
     * power state below is changed.
     */
    public static boolean gags_tag = false;
    private Logger logger;

    ArrayList<AppFileBean> allFileList;

    //安卓基本参数
    private String appName;
    /**
     * Default player number until command 5 replaces it and stores it under playerGJNO_yj; it is
     * included in the registration message sent on power on.
     */
    private int gjno = 12345;                           //设备柜机号
    public IMyAidlInterface iMyAidlInterface;
    private IjkVideoView ijkVideoView;
    private ImageView iv_show_pic;
    private LinearLayout ll_videoview;
    private Activity mainActivity;
    private VideoView videoView;
    private int mCurrentUrlType = 1;
    /**
     * 1 after a power on and 80 after a power off; controlCommand rejects most commands while it
     * is 80.
     */
    private int mCurrentStatus = 1;
    private boolean isNetworkingNormal;
    private boolean configUpdate;
    private boolean isActivityOnPause;
    private String deviceSn;
    private String currentUrl;
    private String videoUrl;
    private boolean isPlayerHardCode;
    private AudioManager audioManager;
    private int currentVolume;
    private int mApplyChip;
    /**
     * Kept in step with the persisted powerstatus_yj flag whenever the screen is turned on or off.
     */
    private boolean powerOnStatus;
    private int isHasOwner;
    /**
     * Length of the window in seconds during which repeated command 20 or 21 is dropped; for
     * example 30 becomes a 30000 ms delay before the matching run tag is cleared.
     */
    private int runTagDelaySeconds;
    /**
     * Set by the first command 20 and cleared by a delayed task, so a burst of identical commands
     * is handled only once per window.
     */
    private boolean cmd20runTag;
    private boolean cmd21runTag;
    private boolean is_snapshot;
    private int mVideoAngle;
    /**
     * Decides on power on whether the picture view is shown and whether the video container is
     * made visible again.
     */
    boolean isExistPicArea;
    private Channel channel;
    Handler update_tip;
    private String equipmentModel;
    private boolean isIntoInitQrActivity;
    /**
     * Chooses the route for outgoing data: the AIDL service when true, the netty channel field
     * directly when false.
     */
    private boolean isNettyConnectByService;

    /**
     * Returns 0 when a command is applied and -1 otherwise; commands 7, 20, 21, 22, 23, 31 and 51
     * act but still return -1. Commands 3, 5, 21, 23 and 51 parse value with Integer.parseInt, so
     * non-numeric text throws NumberFormatException out of this method.
     */
    public int controlCommand(int cmd, String value) throws IOException, InterruptedException {
        int ret = -1;
        // While switched off only command 2 passes freely; commands 20 and 21 are logged and still
        // run, and every other command is logged and refused with -1.
        if (mCurrentStatus == 80 && cmd != 2) {
            //表明设备此时处于关机状态，不能进行其它指令的处理
            recordWindowLog("mCurrentStatus==80 cmd==" + cmd);
            if (cmd != 20 && cmd != 21) {
                //如果不为FTP地址指令或播放状态指令，则直接返回非法状态
                return ret;
            }
        }

        // Command 4 is skipped here because it arrives with every heartbeat and would flood the
        // log.
        if (cmd != 4) {
            recordWindowLog("cmd:" + cmd);
        }

        switch (cmd) {
            case 1://关机 0x01
                if (gags_tag) {
                    sendKeyCode(KeyEvent.KEYCODE_HOME);
                    ret = 0;
                } else {
                    // The source of the power-off is stored only for the two known values; any
                    // other value leaves poweroffcmd_type_yj unchanged.
                    if (value.equals("netPowerCMD")) {
                        editor.putString("poweroffcmd_type_yj", value).apply();
                    } else if (value.equals("planPowerCMD")) {
                        editor.putString("poweroffcmd_type_yj", value).apply();
                    }
                    // A second power-off while already at 80 is only logged and returns -1.
                    if (mCurrentStatus == 80) {
                        recordWindowLog("The state is already shutdown.");
                    } else {
                        // Both the picture and whichever player isPlayerHardCode selected are
                        // stopped before the state changes, so nothing keeps playing behind the
                        // dark screen.
                        iv_show_pic.setVisibility(View.GONE);
                        //发送播放器置于空闲状态指令
                        if (isPlayerHardCode) {
                            videoView.customStop();
                        } else {
                            ijkVideoView.customStop();
                        }
                        ll_videoview.setVisibility(View.GONE);
                        // The status is switched to 80 before the heartbeat is requested, so
                        // anything reading mCurrentStatus from here on sees the off state.
                        mCurrentStatus = 80;
                        ret = 0;
                        //发送心跳数据
                        sendFastHeartEvent();
                        showProgressDialog("正在关机...");
                        // The progress dialog stays up for 4000 ms and only then does the screen
                        // actually go to sleep.
                        update_tip.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cancelProgressDialog();
                                equipmentToOffScreen();
                            }
                        }, 4000);
                    }
                }
                break;
            case 2: //开机  0x02
                if (gags_tag) {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // moveTaskToFront exists from API level 11, so older systems just report
                    // success without moving the task.
                    if (Build.VERSION.SDK_INT >= 11) {
                        am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                    }
                    ret = 0;
                } else {
                    if (value.equals("netPowerCMD")) {
                        editor.putString("poweroncmd_type_yj", value).apply();
                    } else if (value.equals("planPowerCMD")) {
                        editor.putString("poweroncmd_type_yj", value).apply();
                    }
                    // Power on only acts from state 80; the picture becomes visible or merely
                    // invisible (keeping its layout space) depending on isExistPicArea.
                    if (mCurrentStatus == 80) {
                        iv_show_pic.setVisibility(isExistPicArea ? View.VISIBLE : View.INVISIBLE);
                        if (isExistPicArea) {
                            ll_videoview.setVisibility(View.VISIBLE);
                        }
                        mCurrentStatus = 1;
                        ret = 0;
                        powerOnStatus = true;
                        editor.putBoolean("powerstatus_yj", true).apply();
                        // The full registration is re-sent so the server sees the device as
                        // running with status 1 again; it is skipped when the network is down.
                        if (isNetworkingNormal) {
                            String registToSend = CommUtils.getRegistToServer(appName, gjno, mCurrentStatus, getVolume(), currentUrl, mCurrentUrlType, deviceSn,
                                    videoUrl, CommUtils.Server_RegistCode0, CommUtils.AppVersion, getEquipmentInfo.getIMEI(), getEquipmentInfo.getIMSI(),
                                    getEquipmentInfo.getBoard(), getEquipmentInfo.getBootLoader(), getEquipmentInfo.getCpu(), getEquipmentInfo.getCpu2(),
                                    getEquipmentInfo.getBrand(), getEquipmentInfo.getDevice(), getEquipmentInfo.getDisplay(), getEquipmentInfo.getModel(),
                                    getEquipmentInfo.getMacAddress(), getEquipmentInfo.getHardWare(), getEquipmentInfo.getSerial(), getEquipmentInfo.getSDK(),
                                    getEquipmentInfo.getTotalMemory(), getEquipmentInfo.getRelease(), getEquipmentInfo.getManufacturer(),
                                    getEquipmentInfo.getSDTotalSize(), getEquipmentInfo.getSDAvailableSize(), getEquipmentInfo.getRomTotalSize(),
                                    getEquipmentInfo.getRomAvailableSize(), getDefaultMediaId(), getDefaultMediaUpdateTime(), isHasOwner,
                                    CommUtils.AppChannel, is_snapshot, 1010, mVideoAngle);
                            // A RemoteException from the service is only printed, so the
                            // registration can be lost without changing the return value.
                            if (isNettyConnectByService) {
                                try {
                                    iMyAidlInterface.activitySendToServer(0, registToSend);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CommUtils.sendNettyData(channel, registToSend, true);
                            }
                            recordWindowLog("Send server the register info for normal boot command.");
                        }
                        // Power on always ends in a reboot rather than just waking the screen.
                        equipmentToReboot();
                    } else {
                        recordWindowLog("The state is already boot.");
                    }
                }
                break;
            case 3: //音量调节 0x03
                // value is a percentage of the music stream's range; with value 50 and a maximum
                // of 15, 50*15/100 gives 7 through integer division, while currentVolume keeps 50.
                int volume = Integer.parseInt(value.trim());
                currentVolume = volume;
                volume = volume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                ret = 0;
                sendFastHeartEvent();
                break;
            case 5:  //0x05
                gjno = Integer.parseInt(value.trim());
                editor.putInt("playerGJNO_yj", gjno).apply();
                ret = 0;
                break;
            case 6: //0x06
                // The name is kept in three places: this field, the static CommUtils.PlayerName
                // and the playerName_yj preference.
                appName = value;
                CommUtils.PlayerName = appName;
                editor.putString("playerName_yj", appName).apply();
                ret = 0;
                break;
            case 7: //取消网络接管,退出应用
                // Exit of the application; ret stays -1.
                destroyAll(false, null, 0);
                break;
            case 9: //重启机器
                equipmentToReboot();
                ret = 0;
                break;
            case 20: // 获取FTP下载地址和登入密码 0x14
                // A repeated command 20 inside the window leaves the switch at once; with
                // runTagDelaySeconds of 0 the tag clears on the next handler turn.
                if (cmd20runTag) {
                    break;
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
                // Expected format is server;user;password. String.split drops trailing empty
                // strings, so "host;user;" yields two parts and the whole command is ignored.
                String[] ftpPram = value.split(";");
                int paramCount = ftpPram.length;
                if (paramCount == 3) {
                    try {
                        if (ftpPram[0].length() > 0 && ftpPram[1].length() > 0 && ftpPram[2].length() > 0) {
                            // Each part that differs from the current static value replaces it and
                            // is persisted under its own ftpserver* key; equal parts cause no
                            // write.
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

                        // The update check runs whenever there are three parts, even if one of
                        // them is empty and no credential was stored.
                        checkIfUpdateApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                        recordWindowLog(getLineNumber() + ":ERROR!!! 设置ftp密码", e);
                    }
                }
                break;
            case 21: //获取播放器当前播放状态(是否处于播放内容状态)   0x15
                if (cmd21runTag) {
                    break;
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
                // A non-zero value asks for an immediate heartbeat; 0 only logs.
                int isSet = Integer.parseInt(value.trim());
                recordWindowLog("cmd--21" + "  value--" + isSet);
                if (isSet != 0) {
                    sendFastHeartEvent();
                }
                break;
            case 22: //设置服务器地址   0x16
                // The trimmed address must be non-blank and different from the current server,
                // otherwise no reconnect happens; "  " or the same address is ignored.
                if (!value.trim().isEmpty() && !CommUtils.currentNettyServer.equals(value.trim())) {
                    CommUtils.currentNettyServer = value.trim();
                    editor.putString("serviceIp", CommUtils.currentNettyServer).apply();
                    connectServerOnline();
                }
                break;
            case 23:        //进入二维码扫码界面
                recordWindowLog("23命令: value=" + value);
                int hasOwner = Integer.parseInt(value.trim());
                // Opens the QR flow only when the server reports an owner and either the activity
                // is paused or no scan was recorded yet; the flag is stored first, so a later 23
                // while resumed does nothing.
                if (hasOwner == 1 && (isActivityOnPause || !SpUtils.getBoolean("isHasScanQrCode", false))) {
                    SpUtils.put("isHasScanQrCode", true);
                    if (!isIntoInitQrActivity)
                        startActivity(new Intent(mainActivity, MainActivity1.class).setFlags
                                (Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
            case 31:        //主动上传本地html素材    31
                uploadLocalHtmlSource();
                break;
            case 51:        //设置视频旋转角度
                // The angle is only stored; the prompt tells the user it takes effect after a
                // restart.
                SpUtils.put("videoPlayAngle", Integer.parseInt(value.trim()));
                promptReboot("设置视频旋转" + value + "度成功，重启后启用");
                break;
            default:
                break;
        } //end of switch(cmd)
        return ret;
    }

    /**
     * Devices on chip 2 are suspended by writing mem to /sys/power/state through a root shell;
     * other devices get a POWER key press, and every device receives the sleep broadcast.
     */
    private void equipmentToOffScreen() {
        powerOnStatus = false;
        editor.putBoolean("powerstatus_yj", false).apply();
        recordWindowLog("设备关屏");
        if (mApplyChip != 2) {
            sendKeyCode(KeyEvent.KEYCODE_POWER);
        }
        Intent i = new Intent("android.action.adtv.sleep");
        sendBroadcast(i);
        if (mApplyChip == 2) {
            try {
                Process su = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(
                        su.getOutputStream());
                os.writeBytes("echo mem > /sys/power/state \n");
                os.writeBytes("exit\n");
                os.flush();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of equipmentToOffScreen using on and the wakeup broadcast; only the chip 2 branch
     * sets powerOnStatus and disables the keyguard.
     */
    private void equipmentToOpenScreen() {
        if (mApplyChip != 2) {
            sendKeyCode(KeyEvent.KEYCODE_POWER);
        }
        Intent i = new Intent("android.action.adtv.wakeup");
        sendBroadcast(i);
        if (mApplyChip == 2) {
            try {
                powerOnStatus = true;
                editor.putBoolean("powerstatus_yj", true).apply();
                Process su = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(
                        su.getOutputStream());
                os.writeBytes("echo on > /sys/power/state \n");
                os.writeBytes("exit\n");
                os.flush();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock keyguardLock = keyguardManager
                    .newKeyguardLock("");
            keyguardLock.disableKeyguard();


        }
    }

    /**
     * Three reboot methods are tried in sequence: su reboot, then PowerManager.reboot, then a
     * reboot broadcast; each failure is logged and the next one still runs. waitFor blocks until
     * the su process exits.
     */
    private void equipmentToReboot() {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c",
                    "reboot "});
            process.waitFor();
        } catch (Exception ex) {
            recordWindowLog("The error for exec su to reboot", ex);
        }
        try {
            PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            pManager.reboot("");
        } catch (Exception ex) {
            recordWindowLog("The error for power_manager to reboot", ex);
        }
        Intent intentReboot = new Intent().setAction("android.intent.action.reboot");
        sendBroadcast(intentReboot);
    }

    /**
     * 主动上传本地html素材
     */
    private void uploadLocalHtmlSource() {
        // Only the Public subfolder of the saved HTML path is reported; when it does not exist
        // nothing is sent.
        String folderPath = CommUtils.saveHtmlPath + File.separator + "Public";
        File folder = new File(folderPath);
        if (folder.exists()) {
            List<UploadListModel> allFilesFromFolder = FileDealUtil.getAllFilesFromFolder(folder, null);
            int appCount = allFilesFromFolder.size();
            UploadLocalListModel uploadLocalListModel = new UploadLocalListModel();
            // The server tells this list apart from other uploads by the filelist2 type together
            // with the device serial.
            uploadLocalListModel.setType("filelist2");
            uploadLocalListModel.setDevicesn(CommUtils.PlayerDeviceSn);
            uploadLocalListModel.setList(allFilesFromFolder);
            //上传文件列表
            String jsonStr = new Gson().toJson(uploadLocalListModel);
            sendDataToServer(jsonStr);
        }
    }

    /**
     * desc: 解析服务器下发的数据
     *
     * @param data 服务器下发的JSON字符串
     */
    private void parseDataFromNetty(String data) {
        // A message without type, or any JSON field missing in a branch, throws into the outer
        // catch, which logs it and abandons the rest of that branch.
        try {
            JSONObject object = new JSONObject(data);
            String type = object.getString("type");
            // Server commands are logged further down, where heartbeats can be filtered out.
            if (!type.equals("servercmd")) {
                recordWindowLog("Receive message by netty " + " " + data);
            }
            switch (type) {
                case "playlist"://新增播放内容:解析播放列表
                    int playlistplan_id = object.getInt("id");
                    feedbackOrder(playlistplan_id + "", "playlist");
                    recordWindowLog("接收到播放计划");
                    break;
                case "controlplan"://解析控制指令
                    playerControlPlan(object, data);
                    recordWindowLog("接收到控制计划--定时开关机");
                    break;
                case "servercmd":
                    String value = object.getString("value");
                    int cmd = object.getInt("cmd");
                    //设备心跳不再记录
                    if (cmd != 4) {
                        recordWindowLog("Receive servercmd by netty " + data);
                        if (cmd != 24) {
                            feedbackOrder("0", "servercmd");
                        }
                    }
                    // Power commands from the network always carry netPowerCMD, matching the
                    // network-source branch of controlCommand's power cases whatever value the
                    // server sent.
                    if (cmd == 2 || cmd == 1) {
                        value = "netPowerCMD";
                    }
                    loadControlPlanUrl(cmd + "", value);
                    break;
                case "add_media":   //  新增播放素材
                    // New media from the server ends the initial QR state so the player no longer
                    // treats the device as waiting for setup.
                    if (isIntoInitQrActivity) {
                        isIntoInitQrActivity = false;
                    }
                    rtMediaUpdate(object, data);
                    break;
                case "del_media"://删除单个素材
                    rtMediaDelete(object);
                    break;
                case "clear_media"://清空素材(删除所有媒体)
                    String clear_media_web_id = object.getString("web_id");
                    feedbackOrder(clear_media_web_id, "clear_media");
                    rtMediaClearDelete();
                    break;
                case "play_content"://立即播放(播放指定素材)
                    // The acknowledgement has its own try so a message without media_id is still
                    // played.
                    try {
                        String media_id = object.getString("media_id");
                        feedbackOrder(media_id, "play_content");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    rtSetPlayContent(object, data);
                    break;
                case "qrcode"://设置单设备二维码
                    qrCodeUpdate(object);
                    break;
                case "qrcodereload"://刷新二维码
                    String qrCodeUrl = object.getString("qrcode");
                    // An empty qrcode is neither stored nor acknowledged, but the refresh event is
                    // still posted with the empty string.
                    if (qrCodeUrl.length() > 0) {
                        CommUtils.QRCodeString = qrCodeUrl;
                        recordWindowLog("二维码刷新:" + qrCodeUrl);
                        editor.putString("qrcodeUrl_yj", qrCodeUrl).apply();
                        SpUtils.put("qrcode_url_time", System.currentTimeMillis());
                        feedbackOrder("0", "qrcodereload");
                    }
                    EventBus.getDefault().post(new RefreshQrCodeEvent(qrCodeUrl));
                    break;
                case "set_media":// 长期播放或重播
                    // The media setting is applied first; the acknowledgement follows only if
                    // media_id is present.
                    mediaSettingUpdate(object);
                    String setId = object.getString("media_id");
                    feedbackOrder(setId, "set_media");
                    break;
                case "alertplan":// 告警计划任务
                    String alertId = object.getString("alert_id");
                    feedbackOrder(alertId, "alertplan");
                    break;
                case "add_channelmedia":// 新增频道素材
                    String s = object.getString("id");
                    feedbackOrder(s, "add_channelmedia");
                    add_channel_media(object, data);
                    break;
                case "del_channelmedia":// 删除频道素材
                    // The activity is brought back to the top before the channel media is removed;
                    // this type sends no acknowledgement.
                    Intent intent1 = new Intent(this, MainActivity1.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    del_channel_media(object);
                    break;
                case "add_channel"://新增频道
                    String chId = object.getString("id");
                    add_channel(object);
                    feedbackOrder(chId, "add_channel");
                    break;
                case "del_channel"://删除频道 ,拿id
                    String channelId = object.getString("id");
                    del_channel(channelId);
                    feedbackOrder(channelId, "del_channel");
                    break;
                case "upd_channel"://修改频道
                    String chId1 = object.getString("id");
                    feedbackOrder(chId1, "upd_channel");
                    upd_channel(object, data);
                    break;
                case "add_effects":// 添加氛围特效
                    String media_id = object.getString("media_id");
                    // Devices whose model contains letv get a notice and an acknowledgement, and
                    // the break leaves the case without storing any effect.
                    if (equipmentModel.contains("letv")) {
                        messageSend(102, 1, "此设备不支持氛围功能");
                        feedbackOrder(media_id, "add_effects");
                        break;
                    }
                    String title = object.getString("title");
                    // Title keywords map to effect numbers 1 to 4 and anything else to 5; for
                    // media_id 88 with a title containing 红包, tx_88 becomes 1 and tx_hby becomes
                    // true.
                    if (title.contains("花瓣")) {
                        SpUtils.put("tx_" + media_id, 2);
                        SpUtils.put("tx_fh", true);
                        // The effect is started through update_tip instead of directly inside the
                        // parsing call.
                        update_tip.post(new Runnable() {
                            @Override
                            public void run() {
                                startParticleEffects(2);
                            }
                        });
                    } else if (title.contains("红包")) {
                        SpUtils.put("tx_" + media_id, 1);
                        SpUtils.put("tx_hby", true);
                        update_tip.post(new Runnable() {
                            @Override
                            public void run() {
                                startParticleEffects(1);
                            }
                        });
                    } else if (title.contains("雪花")) {
                        SpUtils.put("tx_" + media_id, 3);
                        SpUtils.put("tx_ly", true);
                        update_tip.post(new Runnable() {
                            @Override
                            public void run() {
                                startParticleEffects(3);
                            }
                        });
                    } else if (title.contains("财源")) {
                        SpUtils.put("tx_" + media_id, 4);
                        SpUtils.put("tx_bz", true);
                        update_tip.post(new Runnable() {
                            @Override
                            public void run() {
                                startParticleEffects(4);
                            }
                        });
                    } else {
                        // Titles matching no keyword are custom effects built from the message's
                        // list array.
                        SpUtils.put("tx_" + media_id, 5);
                        SpUtils.put("tx_zdy", true);
                        dealInfoEffects(title, object.getJSONArray("list"));
                    }
                    feedbackOrder(media_id, "add_effects");
                    break;
                case "order_media"://排序素材
                    // Reordering is applied without any acknowledgement.
                    JSONArray list = object.getJSONArray("list");
                    toOrderMedia(list);
                    break;
                case "sync_files":// 同步素材到服务器端
                case "yjsp":// 同步素材到服务器端

                    // Both message types post the local file list to the current netty server over
                    // plain HTTP.
                    String url = "http://" + CommUtils.currentNettyServer + "/home.php?g=Home&c=User&a=tongbu_files";
                    Map<String, String> m = new HashMap<>();
                    String jsonString = "[";
                    m.put("type", "sync_files");
                    m.put("sync_type", "del_1");
                    m.put("gjno", deviceSn);
                    for (AppFileBean bean : allFileList) {
                        // Indexes above 10000 are reset to 0 on the beans in allFileList itself
                        // before sending: 10001 becomes 0, 10000 stays.
                        if (bean.getMedia_index() > 10000L) {
                            bean.setMedia_index(0L);
                        }
                        jsonString += bean.toString1() + ",";
                    }
                    // 去掉末尾多余的逗号
                    if (jsonString.endsWith(",")) {
                        jsonString = jsonString.substring(0, jsonString.length() - 1);
                    }
                    jsonString += "]";
                    if (logger != null)
                        logger.debug("####" + jsonString);
                    m.put("list", jsonString);
                    // The server's reply is only written to the debug log, and nothing is
                    // acknowledged.
                    String ret = HttpClientUtil.sendHttpClientPost(url, m, "utf-8");
                    if (logger != null)
                        logger.debug("send data ret=" + ret);
                    break;
                default:
                    // Unknown types are only logged and get no acknowledgement.
                    recordWindowLog("未定义的协议类型");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog("ERROR 接收指令解析时错误", e);
        }
    }

    /**
     * Returns null when the file cannot be decoded or decoding throws, so callers must check the
     * result.
     */
    private Bitmap fileToBitmap(String path) {
        Bitmap out = null;
        try {
            out = BitmapFactory.decodeFile(path, getBitmapOption(3));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * BitmapFactory rounds inSampleSize down to a power of two, so 3 acts as 2 and a 1920x1080
     * file decodes at about 960x540; System.gc is requested before the allocation, and inPurgeable
     * lets the pixel memory be reclaimed on systems that honour it.
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }
}
