/*
 * Turns server commands and event-bus events into actions for a media player screen. It handles
 * control-plan add and delete commands, rebuilds the video playlist after media is deleted,
 * reports heartbeats and play logs, and carries out main-page commands such as device reset,
 * updates, USB media import and QR refresh. Plan ids and media ids are kept in preferences as
 * semicolon-separated id lists. isPlayerHardCode picks videoView or ijkVideoView for every
 * playlist call, and isNettyConnectByService picks the AIDL service or the netty channel for every
 * send. The onEventBackgroundThread handlers reach the UI only by posting to update_tip.
 */
package com.zr.webview.activity;

import aidl.IMyAidlInterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import com.google.gson.Gson;
import com.zr.webview.CrashApplication;
import com.zr.webview.model.HeartInfoModel;
import com.zr.webview.model.PlayLogModel;
import com.zr.webview.model.ReceivePlanMsgModel;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.model.eventbus.HeartActivityEvent;
import com.zr.webview.model.eventbus.MainPageDealEvent;
import com.zr.webview.model.eventbus.ScreenLogEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.QuartzManager;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import org.json.JSONObject;

public class MainActivity1 extends BaseActivity {

    private Activity mainActivity;
    private VideoView videoView;
    private IjkVideoView ijkVideoView;

    /**
     * Sent unchanged in every heartbeat built by sendFastHeartEvent.
     */
    private int gjno = 12345;
    private int mCurrentUrlType = 1;

    private int mCurrentStatus = 1;

    /**
     * Read modulo 3 by the heartbeat handler, so only the counts 0, 3, 6 and so on run the
     * file-existence checks.
     */
    private int heartbeatCount = 0;
    private int currentFileId;
    private boolean isNetworkingNormal;
    private boolean configUpdate;
    /**
     * Cleared by every DataActivityEvent; configUpdate is reset only while this flag is still
     * true.
     */
    private boolean isReceivedFastly;
    private String deviceSn;
    private String currentUrl;
    private String videoUrl;
    /**
     * True routes every playlist operation to videoView, false to ijkVideoView.
     */
    private boolean isPlayerHardCode;
    private ExecutorService cachedThreadPool;
    public IMyAidlInterface iMyAidlInterface;
    private boolean playUrlTag;
    /**
     * When this is 0, the playlist rebuilt in deleteSingleVideo stops after
     * CommUtils.videoSettingnums stored videos.
     */
    private int mCurrentPlayChannel;
    private boolean usbVideo;

    /**
     * Each heartbeat carries the previous value of this time, and the value is replaced only after
     * the model is built.
     */
    private long lastSendHeartMsgTime;
    private String appName;
    private Gson gson;
    /**
     * Collects every added plan; the whole list is written to planmsg.txt again after each add.
     */
    private List<ReceivePlanMsgModel> receivePlanMsgList;

    private Channel channel;
    private Bootstrap bootstrap;
    /**
     * Created once and reused, so that removeCallbacks in reConnectServer can find and cancel the
     * pending reconnect.
     */
    private Runnable reconnectNettyRunnable;

    private int randomHourUploadPlayLog;//上传playlog随机小时
    /**
     * Paired with randomHourUploadPlayLog: play logs are uploaded only in this minute of that
     * hour.
     */
    private int rebootRandomMinute;

    /**
     * Path and start time of the video that is now playing; both are reported when the next type-0
     * ScreenLogEvent arrives.
     */
    private String lastPlayVideoPath;
    private long lastPlayVideoTime;
    Handler update_tip;
    private boolean isNettyConnectByService;

    private void playerMediaUpdatePlan(JSONObject jsonObject, String text) throws Exception {
        int controlPlanId = jsonObject.getInt("alert_id");
        String controlPlanOP = jsonObject.getString("op");
        if (controlPlanOP.equals("del")) {
            recordWindowLog("alert_id:" + controlPlanId);
            String urlIdStr = "@" + String.valueOf(controlPlanId) + "@";
            String localControl = sharedPreferences.getString("control_plan_id_buffer", "");
            // The job name must be built exactly as it was for the job being removed, or
            // QuartzManager.removeJob will not find it.
            String jobName = CommUtils.get32MD5(urlIdStr + "alert_id");
            // With an empty buffer the whole removal is skipped, including the Quartz job.
            if (localControl.length() > 0) {
                String cronIdSig = String.valueOf(controlPlanId) + ";";
                recordWindowLog("controlPlanId0000:" + localControl);
                localControl.replace(cronIdSig, "");
                recordWindowLog("controlPlanId1111:" + localControl);
                localControl = deleteIdFromIds(localControl, String.valueOf(controlPlanId));
                recordWindowLog("controlPlanId2222:" + localControl);
                String controlPlanName = "CPName:" + controlPlanId;
                editor.putString("control_plan_id_buffer", localControl).remove(controlPlanName).apply();
                recordWindowLog("jobName:" + jobName);
                QuartzManager.removeJob(jobName);
                updateAutoPowerOnPowerOffStatus(localControl);
            }
        } else if (controlPlanOP.equals("add")) {
            // Only a positive id is added to planmsg.txt, but the id is still appended to the
            // preference buffer below.
            if (controlPlanId > 0) {
                ReceivePlanMsgModel model = gson.fromJson(text, ReceivePlanMsgModel.class);
                if (receivePlanMsgList == null) {
                    receivePlanMsgList = new ArrayList<>();
                }
                receivePlanMsgList.add(model);
                String resultStr = gson.toJson(receivePlanMsgList);
                FileDealUtil.saveStringFile(resultStr, "planmsg.txt", "rt/planmsg");
            }
            recordWindowLog("alert_id=" + controlPlanId);
            // org.json getString throws JSONException when plancron is absent, so the add stops
            // here, after planmsg.txt has already been written.
            jsonObject.getString("plancron");
            String startDate0 = jsonObject.getString("startdate");
            String startTime = jsonObject.getString("starttime");
            // A blank startdate falls back to today's date in yyyy-MM-dd.
            if (startDate0.isEmpty()) {
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                startDate0 = sDateFormat.format(new Date());
            }
            // Dashes are turned into colons so the date fits the parse pattern below; for example,
            // startdate "yyyy-MM-dd" with starttime "HH:mm:ss" gives "yyyy:MM:dd-HH:mm:ss".
            String startDate = startDate0.replaceAll("-", ":");
            String startDateTime = startDate + "-" + startTime;
            String endDateTime = "2100:01:01-23:59:59";
            recordWindowLog("before startdatetime:" + startDateTime);
            recordWindowLog("before enddatetime:" + endDateTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd-HH:mm:ss", Locale.getDefault());
            // A startdate or starttime in any other shape makes parse throw ParseException, which
            // leaves through the method's throws clause before the buffer is updated.
            long startDateTimeWhen = sdf.parse(startDateTime).getTime();
            long tmpStart = timeWithToday(startDateTimeWhen);
            long tmpEnd = tmpStart + 500654080L;
            startDateTime = String.valueOf(tmpStart);
            endDateTime = String.valueOf(tmpEnd);
            long currentTime = System.currentTimeMillis();
            // a start time already passed today moves to the next day
            if (tmpStart < currentTime) {
                tmpStart += 86400000L;
                startDateTime = String.valueOf(tmpStart);
                endDateTime = String.valueOf(tmpStart + 500654080L);
            }
            recordWindowLog("after startdatetime:" + startDateTime + "----after enddatetime:" + endDateTime);
            new HashMap<>();
            String IdBuffer = sharedPreferences.getString("control_plan_id_buffer", "");
            // Appends ";id" even when the buffer is empty or already holds the id, so an empty
            // buffer becomes ";id" and a repeated id shows up twice.
            String NewIdBuffer = IdBuffer + ";" + String.valueOf(controlPlanId);
            String controlPlanName = "CPName:" + controlPlanId;
            editor.putString(controlPlanName, text).putString("control_plan_id_buffer", NewIdBuffer).apply();
            updateAutoPowerOnPowerOffStatus(NewIdBuffer);
        } else {
            recordWindowLog("?????playerControlPlan() undefine controlPlanOP");
        }
    }

    /**
     * Packs the code, an int argument and an object into a Message for update_tip; what each code
     * does is decided by that handler.
     */
    private void messageSend(int message_id, int time, Object object) {
        Message message = new Message();
        message.what = message_id;
        message.arg1 = time;
        message.obj = object;
        update_tip.sendMessage(message);
    }

    /**
     * Removes the stored media id contentID, reports del_media to the server, and rebuilds the
     * playlist from the ids that remain. When flag is set, it also deletes the local file named
     * from ID and the stored title. If the id list is empty, it returns before any feedback is
     * sent.
     */
    private void deleteSingleVideo(String contentID, String ID, boolean flag) {
        String key = "RTVid_" + contentID, key_title = "RTVidTit_" + contentID, key_ci = "RTVidCi_" + contentID;
        String id = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        if (JHStringUtils.isEmpty(id)) {
            return;
        }
        id = deleteIdFromIds(id, contentID);
        // Read before the editor removes key_title, because the local file name below needs it.
        String title = sharedPreferences.getString(key_title, "");

        editor.remove(key).remove(key_title).remove(key_ci).putString("addrtInfoVideoId_yj", id).apply();
        feedbackOrder(contentID, "del_media");
        recordWindowLog("DELETE VIDEO: server success");
        int truncation = 0;
        // The shared CommUtils copies of the id list and URL list are updated so other code sees
        // the list after the removal.
        CommUtils.addrtInfoVideoId = id;
        if (isPlayerHardCode) {
            videoView.clearPlaylist();
        } else {
            ijkVideoView.clearPlaylist();
        }
        // Every id with a stored URL goes into urlSQ, but only ids flagged true in SpUtils are
        // added to the playlist.
        String[] rtInfoVideoId = id.split(";");
        String urlSQ = "";
        for (String Id : rtInfoVideoId) {
            key = "RTVid_" + Id;
            String value = sharedPreferences.getString(key, "");
            if (value.length() >= 1) {
                if (urlSQ.length() > 0) {
                    urlSQ = urlSQ + ";" + value;
                } else {
                    urlSQ = value;
                }
                key_title = "RTVidTit_" + Id;
                String valueTitle = sharedPreferences.getString(key_title, "");
                int position = value.lastIndexOf("/");
                // The file name is the last path part of the URL, then "_999_", then the title,
                // with colons turned into spaces; for example, ".../a.mp4" with title "t:1" gives
                // "a.mp4_999_t 1".
                String videoName = value.substring(position + 1) + "_999_" + valueTitle;
                videoName = videoName.replaceAll(":", " ");
                if (SpUtils.getBoolean(Id, false)) {
                    if (isPlayerHardCode) {
                        videoView.addToPlaylist(CommUtils.saveVideoFilePath + File.separator + videoName, sharedPreferences.getString(getTheVideoCi(videoName), "0"));
                    } else {
                        ijkVideoView.addToPlaylist(CommUtils.saveVideoFilePath + File.separator + videoName, sharedPreferences.getString(getTheVideoCi(videoName), "0"));
                    }
                }
                // Only ids that have a URL are counted; with videoSettingnums 3, the loop stops
                // after the third such id, which also cuts urlSQ short.
                if (mCurrentPlayChannel == 0) {
                    truncation++;
                    if (truncation >= CommUtils.videoSettingnums) {
                        break;
                    }
                }
            }
        }
        CommUtils.addrtInfoVideoUrl = urlSQ;
        // Without flag, only the records and the playlist change; the file on disk stays.
        if (!flag) {
            update_tip.post(new Runnable() {
                public void run() {
                    showTextToast("删除视频记录成功");
                }
            });
            return;
        }
        String videoName = CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + ID + "_999_" + title;
        File file = new File(videoName);
        if (file.exists()) {
            if (file.delete()) {
                recordWindowLog("DELETE VIDEO: local file delete success.");
                update_tip.post(new Runnable() {
                    public void run() {
                        showTextToast("已删除指定视频");
                    }
                });
            } else {
                recordWindowLog("DELETE VIDEO: local file delete failed.");
                update_tip.post(new Runnable() {
                    public void run() {
                        showTextToast("删除视频失败");
                    }
                });
            }
        } else {
            recordWindowLog("DELETE VIDEO: local file not exist //" + videoName);
        }
    }

    /**
     * Type 5 deletes a video file and rebuilds the playlist from the video folder; type 3 deletes
     * a picture file only. Any other type does nothing.
     */
    private void deleteFileSource(String fileName, int fileType) {
        if (fileType == 5) {
            String oldFilePositon = CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + fileName;
            File htmlFile = new File(oldFilePositon);
            if (htmlFile.exists()) {
                htmlFile.delete();
            }
            if (isPlayerHardCode) {
                videoView.clearPlaylist();
            } else {
                ijkVideoView.clearPlaylist();
            }

            File file = new File(CommUtils.saveVideoFilePath);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files.length > 0) {
                    for (File f : files) {
                        String s = f.getPath();
                        // Files whose path contains ".tmp" are skipped so unfinished downloads are
                        // not played.
                        if (!s.contains(".tmp")) {
                            if (isPlayerHardCode) {
                                videoView.addToPlaylist(s, sharedPreferences.getString(getTheVideoCi(f.getName()), "0"));
                            } else {
                                ijkVideoView.addToPlaylist(s, sharedPreferences.getString(getTheVideoCi(f.getName()), "0"));
                            }
                        }
                    }
                }
            }

        }
        if (fileType == 3) {
            String oldFilePositon = CommUtils.appworkpath + CommUtils.rtLocalFolderPic + File.separator + fileName;
            File htmlFile = new File(oldFilePositon);
            if (htmlFile.exists()) {
                htmlFile.delete();
            }
        }
    }

    /**
     * A null flag counts as an inactive socket and starts a reconnect. A data event is passed to
     * parseDataFromNetty even when its text is null, after logging. Any other flag is ignored.
     */
    public void onEventBackgroundThread(DataActivityEvent event) {
        if (event != null) {
            isReceivedFastly = false;
            String flag = event.getFlag();
            String text = event.getText();
            if (flag == null) {
                flag = CommUtils.Socket_Flag_Inactive;
            }
            if (text == null && flag.equals(CommUtils.Socket_Flag_Data)) {
                recordWindowLog("netty event the text is null");
            }
            if (flag.equals(CommUtils.Socket_Flag_Data)) {
                parseDataFromNetty(text);
            } else if (flag.equals(CommUtils.Socket_Flag_Inactive)) {
                recordWindowLog(getLineNumber() + "----socket inactive:bootstrap=null");
                // The bootstrap is cleared so that createNettyLogic, run later by the reconnect,
                // starts from no bootstrap.
                bootstrap = null;
                reConnectServer();
            }
        }
    }

    // schedules a single netty reconnect 15 seconds from now, replacing any pending one
    private void reConnectServer() {
        if (reconnectNettyRunnable == null) {
            reconnectNettyRunnable = new Runnable() {
                public void run() {
                    createNettyLogic();
                }
            };
        }
        // Removing the pending copy first means a burst of inactive events leaves one reconnect,
        // timed from the last event.
        update_tip.removeCallbacks(reconnectNettyRunnable);
        update_tip.postDelayed(reconnectNettyRunnable, 15000);
    }

    /**
     * Builds the heartbeat JSON from the current play state and sends it through the AIDL service
     * with code 0, or directly on the netty channel. It then notifies the guard server and returns
     * the JSON. A RemoteException is only printed, so the guard message still goes out.
     */
    private String sendFastHeartEvent() {
        HeartInfoModel heartInfoModel = new HeartInfoModel(appName, gjno,
                mCurrentStatus, getVolume(), currentUrl, mCurrentUrlType,
                deviceSn, videoUrl, CommUtils.Server_RegistCode,
                CommUtils.AppVersion, getEquipmentInfo.getAvailMemory(), lastSendHeartMsgTime);
        heartInfoModel.setMedia_id(currentFileId);
        lastSendHeartMsgTime = System.currentTimeMillis();
        String heartBeatStr = gson.toJson(heartInfoModel);
        if (isNettyConnectByService) {
            try {
                iMyAidlInterface.activitySendToServer(0, heartBeatStr);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            CommUtils.sendNettyData(channel, heartBeatStr, true);
        }
        sendMsgToGuardServer();
        return heartBeatStr;
    }

    /**
     * Uploads every file in rt/play_log under "media_log/<name>" only while the hour and minute
     * match the random pair. Because it runs on each heartbeat, every heartbeat within that minute
     * uploads the files again.
     */
    private void randomUploadPlayLog() {
        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        if (nowHour == randomHourUploadPlayLog) {
            int nowMin = calendar.get(Calendar.MINUTE);
            if (nowMin == rebootRandomMinute) {
                File[] files = new File(CommUtils.saveFileRootPath + "/rt/play_log").listFiles();
                // listFiles gives null when the folder does not exist, which the null check turns
                // into no upload.
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        uploadByOss(getApplicationContext(), "media_log/" + file.getName(), file.getPath());
                    }
                }
            }
        }
    }

    /**
     * The connection logic and the play-log upload run on every heartbeat. The file checks, the
     * configUpdate reset and logCheckLogic(60) run only while the network is normal.
     */
    public void onEventBackgroundThread(HeartActivityEvent event) {
        if (event != null) {
            heartForConnectLogic();
            randomUploadPlayLog();
            if (isNetworkingNormal) {
                if (heartbeatCount % 3 == 0) {
                    checkBkImageExist();
                    checkVideoFileExist();
                    checkOfficeFileExist();
                    checkLostAudioFile();
                    checkReDownloadPic();
                }
                if (configUpdate && isReceivedFastly) {
                    configUpdate = false;
                }
                logCheckLogic(60);
            }
        }
    }

    /**
     * A null text marks a player event. Type 0 means a video change: the log of the video that
     * just ended is sent, and the new one is recorded. Any other type restarts background audio
     * and reloads playback on the handler thread. A non-null text is written to the window log,
     * with its exception if one is set.
     */
    public void onEventBackgroundThread(ScreenLogEvent event) {
        if (event.getText() == null) {
            if (event.getType() == 0) {
                long time = System.currentTimeMillis();
                // report the play log of the video that just finished
                if (lastPlayVideoPath != null) {
                    PlayLogModel playLogModel = new PlayLogModel(lastPlayVideoPath, CommUtils.PlayerDeviceSn, "video",
                            "" + lastPlayVideoTime, "" + time, "0", 0, 0, 0);
                    String playLogStr = gson.toJson(playLogModel, PlayLogModel.class);
                    if (isNettyConnectByService) {
                        try {
                            if (iMyAidlInterface != null) {
                                // Play logs go to the service with code -1; the service is checked
                                // for null here, unlike in the heartbeat path.
                                iMyAidlInterface.activitySendToServer(-1, playLogStr);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommUtils.sendNettyData(channel, playLogStr, true);
                    }
                }
                // The very first type-0 event only records the current video, since there is no
                // earlier path to report.
                if (isPlayerHardCode) {
                    lastPlayVideoPath = videoView.getCurrentVideoFilePath();
                } else {
                    lastPlayVideoPath = ijkVideoView.getCurrentVideoFilePath();
                }
                lastPlayVideoTime = System.currentTimeMillis();
            } else {
                toRestartBkVoice();
                update_tip.post(new Runnable() {
                    public void run() {
                        newFilePlayLogic(true);
                    }
                });
            }
        } else if (event.getException() != null) {
            recordWindowLog(event.getText(), event.getException());
        } else {
            recordWindowLog(event.getText());
        }
    }

    /**
     * Runs a main-page command by code. Every code except 7, 8, 11 and 12 first brings this
     * activity to the front with CLEAR_TOP. Code 8 has no case, so it does nothing, and unlisted
     * codes only bring the activity forward.
     */
    public void onEventMainThread(MainPageDealEvent event) {
        int id = event.getCode();
        if (id != 7 && id != 8 && id != 11 && id != 12) {
            startActivity(new Intent(mainActivity, MainActivity1.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        switch (id) {
            // Device reset: stops all Quartz jobs, deletes the URL, HTML and rt folders and the QR
            // image, clears both preference stores, then restarts through destroyAll after 5
            // seconds.
            case 0:
                showProgressDialog("正在进行设备还原...");
                QuartzManager.shutdownJobs();
                recordWindowLog("Equipment recovery!!!");
                File htmlFiles = new File(CommUtils.saveUrlPath);
                if (htmlFiles.exists()) {
                    FileDealUtil.deleteFolder(htmlFiles);
                }
                File fileHtml = new File(CommUtils.saveHtmlPath);
                if (fileHtml.exists()) {
                    FileDealUtil.deleteFolder(fileHtml);
                }
                File fileRt = new File(CommUtils.saveFileRootPath + File.separator + "rt");
                if (fileRt.exists()) {
                    FileDealUtil.deleteFolder(fileRt);
                }
                File qrCodeJpg = new File(CommUtils.saveRootPath + File.separator + "QRCodeString.jpg");
                if (qrCodeJpg.exists()) {
                    qrCodeJpg.delete();
                }
                SpUtils.clear();
                editor.clear().apply();

                update_tip.postDelayed(new Runnable() {
                    public void run() {
                        cancelProgressDialog();
                        destroyAll(true, " 设备还原指令，软件重启! ", 1007);
                    }
                }, 5000);
                break;
            case 1:
                // The APK download runs on the thread pool, not on the main thread that delivers
                // this event.
                cachedThreadPool.submit(new Runnable() {
                    public void run() {
                        try {
                            beginApkUpdateForFtp("/yjsp_debug_apk/debug.apk");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 2:
                recordWindowLog("Manual check and update apk!!!");
                // Code 804 is passed to update_tip, whose handler decides what the manual update
                // check does.
                Message msg = Message.obtain();
                msg.what = 804;
                update_tip.sendMessage(msg);
                break;
            case 3:
                dealDamagedPics(event.getObj());
                break;
            case 4:
                showProgressDialog("正在清空相框内容...");
                // The clear runs after 3 seconds, once the progress dialog has been shown and then
                // dismissed.
                update_tip.postDelayed(new Runnable() {
                    public void run() {
                        cancelProgressDialog();
                        try {
                            rtMediaClearDelete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 3000);
                break;
            case 5:
                // The first USB path seen is saved as usbRootPath; later paths do not replace it.
                final String path = "" + event.getObj();
                String usbRootPath = SpUtils.getString("usbRootPath");
                if (JHStringUtils.isEmpty(usbRootPath)) {
                    SpUtils.put("usbRootPath", path);
                }
                cachedThreadPool.submit(new Runnable() {
                    public void run() {
                        if (!JHStringUtils.isEmpty(path)) {
                            File usb = new File(path);
                            if (usb.exists()) {
                                // The device must contain a qmSmartScreen folder; missing picture
                                // or video subfolders are created empty, and existing ones are
                                // loaded. Message 701 is sent only when the folder is found.
                                File targetFile = FileDealUtil.searchFolderFromRootFile(usb, "qmSmartScreen", 0);
                                if (targetFile != null) {
                                    File usbPicFolder = new File(targetFile.getAbsolutePath() + "/picture");
                                    if (usbPicFolder.exists()) {
                                        getUsbPicsAndShow(usbPicFolder);
                                    } else {
                                        usbPicFolder.mkdirs();
                                    }

                                    File usbVideoFolder = new File(targetFile.getAbsolutePath() + "/video");
                                    if (usbVideoFolder.exists()) {
                                        getUsbVideosAndShow(usbVideoFolder);
                                    } else {
                                        usbVideoFolder.mkdirs();
                                    }
                                    if (judgePicturesAllowable()) {
                                        playUrlTag = false;
                                    }
                                    messageSend(701, 0, null);
                                }
                            }
                        }
                    }
                });
                break;
            case 6:
                // While USB video is playing, removal closes the activity and kills the process;
                // otherwise it only shows a toast.
                if (usbVideo || usbVideo) {
                    showTextToast("正在播放U盘设备，移除后请重新进入APP！");
                    CrashApplication.getInstance().finishActivity();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    showTextToast("U盘设备已移除");
                }
                break;
            case 7:
                String content = "" + event.getObj();
                updateQCR(content);
                break;
            case 9:
                messageSend(702, 0, null);
                break;
            case 10:
                // Sends code 1007 with arg1 1 when videos may be played, and code 702 otherwise.
                if (judgeVideosAllowable()) {
                    messageSend(1007, 1, null);
                } else {
                    messageSend(702, 0, null);
                }
                break;
            case 11:
                refreshQrCode();
                break;
            case 12:
                connectServerOnline();
                break;
            default:
                break;
        }
    }
}
