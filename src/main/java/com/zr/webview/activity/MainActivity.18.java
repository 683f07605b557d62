package com.zr.webview.activity;

import aidl.IMyAidlInterface;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import com.google.gson.Gson;
import com.zr.webview.model.HeartInfoModel;
import com.zr.webview.model.PlayLogModel;
import com.zr.webview.model.ReceivePlanMsgModel;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.model.eventbus.HeartActivityEvent;
import com.zr.webview.model.eventbus.ScreenLogEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.QuartzManager;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.TipToastUtil;
import com.zr.webview.view.PLVideoView1;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives plans and media commands from the server, keeps their state in shared preferences, and
 * sends heartbeats and play logs over netty or through the AIDL service.
 */
public class MainActivity extends BaseActivity {

    private PLVideoView1 plVideoView;
    private String appName;

    private int gjno = 12345;
    private int mCurrentUrlType = 1;
    private int mCurrentStatus = 1;
    private int heartbeatCount = 0;

    private List<ReceivePlanMsgModel> receivePlanMsgList;
    private Gson gson;

    private TipToastUtil tipToastUtil;
    private boolean isNetworkingNormal;

    Handler update_tip;

    private int mCurrentPlayChannel;
    private void playerControlPlan(JSONObject jsonObject, String strText) throws JSONException, ParseException {
        SimpleDateFormat sdf;
        int controlPlanId = jsonObject.getInt("id");
        //反馈回去
        if (!CommUtils.AppChannel.equals("ROOT")) {
            // Every control plan is acknowledged, but only the ROOT channel goes on to apply it.
            feedbackOrder(controlPlanId + "", "controlplan");
        } else {
            feedbackOrder(controlPlanId + "", "controlplan");
            int cmd = jsonObject.getInt("cmd");
            String controlPlanOP = jsonObject.getString("op");
            if (controlPlanOP.equals("del")) {

                recordWindowLog("controlPlanId:" + controlPlanId + ",cmd:" + cmd);
                String urlIdStr = "@" + String.valueOf(controlPlanId) + "@";
                String localControl = sharedPreferences.getString("control_plan_id_buffer", "");
                String jobName = CommUtils.get32MD5(urlIdStr + String.valueOf(cmd));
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

                    //删除后更新开关机计划数据
                    updateAutoPowerOnPowerOffStatus(localControl);
                }
            } else if (controlPlanOP.equals("add")) {

                String value = jsonObject.getString("value");
                recordWindowLog("controlPlanId=" + controlPlanId + ",cmd=" + cmd + ",value=" + value);

                String cron = jsonObject.getString("plancron");
                String startDate0 = jsonObject.getString("startdate");
                String endDate0 = "";
                // The key here is camelCase "endDate". When it is missing, the JSONException is
                // caught and the date falls back to the default below.
                try {
                    endDate0 = jsonObject.getString("endDate");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String startTime = jsonObject.getString("starttime");

                if (startDate0.isEmpty()) {
                    sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    startDate0 = sdf.format(new java.util.Date());
                }
                if (endDate0.isEmpty()) {
                    endDate0 = "2100:01:01";
                }

                // Dashes become colons so the joined string matches the "yyyy:MM:dd-HH:mm:ss"
                // pattern used for parsing.
                String startDate = startDate0.replaceAll("-", ":");
                String endDate = endDate0.replaceAll("-", ":");
                final String startDateTime = startDate + "-" + startTime;
                final String endDateTime = endDate + "-23:59:59";

                recordWindowLog("before startdatetime:" + startDateTime);
                recordWindowLog("before enddatetime:" + endDateTime);

                sdf = new SimpleDateFormat("yyyy:MM:dd-HH:mm:ss", Locale.getDefault());

                long startDateTimeWhen = sdf.parse(startDateTime).getTime();
                long endDateTimeWhen = sdf.parse(endDateTime).getTime();
                startDateTimeWhen = timeWithTodayNew(startDateTimeWhen, startTime);

                // The end time always becomes start plus ten days: 24*60*60*1000 = 86,400,000 fits
                // in an int, and the trailing 10l makes the product a long, 864,000,000 ms. The
                // end date parsed above is overwritten, but a malformed one still throws
                // ParseException first.
                endDateTimeWhen = startDateTimeWhen + 24 * 60 * 60 * 1000 * 10l;
                final String startdatetime = String.valueOf(startDateTimeWhen);
                final String enddatetime = String.valueOf(endDateTimeWhen);

                long current_time = System.currentTimeMillis();
                String startdatetime2 = startdatetime;
                String enddatetime2 = enddatetime;

                // A start already in the past moves one day (86,400,000 ms) later, and the end is
                // recomputed from the moved start so the ten-day span is kept.
                if (startDateTimeWhen < current_time) {
                    startDateTimeWhen += 24 * 60 * 60 * 1000;
                    startdatetime2 = String.valueOf(startDateTimeWhen);
                    enddatetime2 = String.valueOf(startDateTimeWhen + 24 * 60 * 60 * 1000 * 10l);
                }
                recordWindowLog("after startdatetime:" + startdatetime2 + "----after enddatetime:" + enddatetime2);

                final Map<String, String> param = new HashMap<>();
                param.put("value", value);
                param.put("id", String.valueOf(controlPlanId));
                param.put("cmd", String.valueOf(cmd));
                param.put("startTime", startdatetime2);
                param.put("endTime", enddatetime2);


                String urlIdStr = "@" + String.valueOf(controlPlanId) + "@";
                // The job name is the MD5 of "@id@" plus cmd. The delete branch derives it the
                // same way, so removeJob can only find the job if id and cmd match what was added.
                final String jobName = CommUtils.get32MD5(urlIdStr + String.valueOf(cmd));
                recordWindowLog("jobName:" + jobName);

                //更新数据缓存
                String IdBuffer = sharedPreferences.getString("control_plan_id_buffer", "");
                // Ids are appended with a leading ";", so an empty buffer becomes ";id". Adding
                // the same id twice stores it twice.
                String NewIdBuffer = IdBuffer + ";" + String.valueOf(controlPlanId);

                String controlPlanName = "CPName:" + controlPlanId;
                editor.putString(controlPlanName, strText).putString("control_plan_id_buffer", NewIdBuffer).apply();

                this.update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        tipToastUtil.showTipsSuccess("开关机计划设置成功");
                        // The job is scheduled on the update_tip handler thread, after the
                        // preferences write above has been queued.
                        QuartzManager.addJob(jobName, "com.zr.webview.util.ControlCronJob", cron, param);
                    }
                });
                updateAutoPowerOnPowerOffStatus(NewIdBuffer);

            }else {
                recordWindowLog("?????playerControlPlan() undefine controlPlanOP");

            }
        }

    }

    private int rebootRandomMinute;

    /*
     * 更新操作和解析    闹钟定时
     * */
    private void playerMediaUpdatePlan(JSONObject jsonObject, String strText) throws Exception {
        SimpleDateFormat sdf;
        int controlPlanId = jsonObject.getInt("alert_id");
        String controlPlanOP = jsonObject.getString("op");

        if (controlPlanOP.equals("del")) {

            recordWindowLog("alert_id:" + controlPlanId);
            String urlIdStr = "@" + controlPlanId + "@";
            String localControl = sharedPreferences.getString("control_plan_id_buffer", "");
            // Media plans are keyed with the literal "alert_id" in place of cmd, so their job
            // names never equal a control plan's for the same id.
            String jobName = CommUtils.get32MD5(urlIdStr + "alert_id");

            // Deletion only runs when the id buffer is non-empty. The remaining buffer then drives
            // the power schedule update.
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

                //删除了有可能需要更新开机开关机计划数据
                updateAutoPowerOnPowerOffStatus(localControl);
            }
        } else if (controlPlanOP.equals("add")) {
            // Only positive ids are kept. The whole accumulated list is rewritten to planmsg.txt
            // on each add.
            if (controlPlanId > 0) {
                ReceivePlanMsgModel modelRecv = gson.fromJson(strText, ReceivePlanMsgModel.class);
                if (receivePlanMsgList == null) {
                    receivePlanMsgList = new ArrayList<>();
                }
                receivePlanMsgList.add(modelRecv);
                String resultStr = gson.toJson(receivePlanMsgList);
                FileDealUtil.saveStringFile(resultStr, "planmsg.txt", "rt/planmsg");
            }

            recordWindowLog("alert_id=" + controlPlanId);
            // Throws JSONException when "plancron" is absent, so nothing is saved for a message
            // without it.
            jsonObject.getString("plancron");
            String startDate0 = jsonObject.getString("startdate");
            String startTime = jsonObject.getString("starttime");

            if (startDate0.isEmpty()) {
                sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                startDate0 = sdf.format(new java.util.Date());
            }

            String startDate = startDate0.replaceAll("-", ":");
            String startDateTime = startDate + "-" + startTime;
            String endDateTime = "2100:01:01-23:59:59";

            recordWindowLog("before startdatetime:" + startDateTime);
            recordWindowLog("before enddatetime:" + endDateTime);

            sdf = new SimpleDateFormat("yyyy:MM:dd-HH:mm:ss", Locale.getDefault());

            long startDateTimeWhen = sdf.parse(startDateTime).getTime();
            startDateTimeWhen = timeWithToday(startDateTimeWhen);
            long endDateTimeWhen = startDateTimeWhen + 500654080L;
            String startdatetime = String.valueOf(startDateTimeWhen);
            String enddatetime = String.valueOf(endDateTimeWhen);

            long current_time = System.currentTimeMillis();
            String startdatetime2 = startdatetime;
            String enddatetime2 = enddatetime;

            if (startDateTimeWhen < current_time) {
                startDateTimeWhen += 24 * 60 * 60 * 1000;
                startdatetime2 = String.valueOf(startDateTimeWhen);
                enddatetime2 = String.valueOf(startDateTimeWhen + 500654080L);
            }
            recordWindowLog("after startdatetime:" + startdatetime2 + "----after enddatetime:" + enddatetime2);

            new HashMap<>();

            //更新数据缓存
            String IdBuffer = sharedPreferences.getString("control_plan_id_buffer", "");
            String NewIdBuffer = IdBuffer + ";" + String.valueOf(controlPlanId);

            String controlPlanName = "CPName:" + controlPlanId;
            editor.putString(controlPlanName, strText).putString("control_plan_id_buffer", NewIdBuffer).apply();

            updateAutoPowerOnPowerOffStatus(NewIdBuffer);

        } else {
            recordWindowLog("?????playerControlPlan() undefine controlPlanOP");

        }

    }

    /**
     * Sends what, arg (as arg1) and obj to update_tip, to be handled on that handler's thread.
     */
    private void messageSend(int what, int arg, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg;
        msg.obj = obj;
        this.update_tip.sendMessage(msg);
    }

    private int randomHourUploadPlayLog;

    public IMyAidlInterface iMyAidlInterface;
    private boolean isNettyConnectByService;
    private String deviceSn;
    private String currentUrl;
    private String videoUrl;
    private int currentFileId;
    private String lastPlayVideoPath;
    private long lastPlayVideoTime;
    private Channel channel;
    private boolean configUpdate;

    /*
     * 删除单个视频及记录
     * */
    private void deleteSingleVideo(final String mediaId, String fileName, boolean deleteFile) {

        final String vidIdKey = "RTVid_" + mediaId;
        String vidTitleKey = "RTVidTit_" + mediaId;
        String vidChannelIdKey = "RTVidCi_" + mediaId;

        String vidSpKeys = sharedPreferences.getString("addrtInfoVideoId_yj", "");

        // Nothing happens, not even feedback, when the stored id list is empty.
        if (!JHStringUtils.isEmpty(vidSpKeys)) {
            String vidSpKeysNew = deleteIdFromIds(vidSpKeys, mediaId);

            // The title is read before the editor removes its key, because the local file name
            // below needs it.
            String videoTitle = sharedPreferences.getString(vidTitleKey, "");

            editor.remove(vidIdKey).remove(vidTitleKey).remove(vidChannelIdKey).putString("addrtInfoVideoId_yj", vidSpKeysNew).apply();

            feedbackOrder(mediaId, "del_media");
            recordWindowLog("DELETE VIDEO: server success");
            CommUtils.addrtInfoVideoId = vidSpKeysNew;

            /*清空队列，添加最新数据*/
            plVideoView.clearPlaylist();
            // The playlist is rebuilt from the remaining ids. Ids without a stored URL are
            // skipped, and only ids flagged true in SpUtils are queued.
            String[] vidKeys = vidSpKeysNew.split(";");
            String numsId = "";
            int indexVid = 0;
            for (String vidKey : vidKeys) {

                String vidIdKeySp = "RTVid_" + vidKey;
                String vidValue = sharedPreferences.getString(vidIdKeySp, "");
                if (vidValue.length() < 1) continue;
                boolean sortChannel0 = SpUtils.getBoolean(vidKey, false);

                if (numsId.length() > 0) {
                    numsId = numsId + ";" + vidValue;
                } else {
                    numsId = vidValue;
                }
                String vidTitle = sharedPreferences.getString("RTVidTit_" + vidKey, "");
                // The file name is the last URL segment plus "_999_" plus the title, with every
                // ":" turned into a space.
                String videoFileName1 = vidValue.substring(vidValue.lastIndexOf("/") + 1) + "_999_" + vidTitle;
                String videoFileName = videoFileName1.replaceAll(":", " ");

                if (sortChannel0) {
                    //默认分区 0 分区
                    plVideoView.addToPlaylist(CommUtils.saveVideoFilePath + File.separator + videoFileName, sharedPreferences.getString(getTheVideoCi(videoFileName), "0"));
                }

                // On channel 0 the loop stops after videoSettingnums ids with a URL. Ids that were
                // skipped by the flag still count.
                if (mCurrentPlayChannel == 0) {
                    indexVid++;
                    if (indexVid >= CommUtils.videoSettingnums) {
                        break;
                    }
                }
            }
            CommUtils.addrtInfoVideoUrl = numsId;

            // Without deleteFile only the records are removed and the file stays on disk.
            if (!deleteFile) {
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        showTextToast("删除视频记录成功");
                    }
                });
                return;
            }

            //删除本地文件
            final String filePath = CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + fileName + "_999_" + videoTitle;

            final File guanggaofile = new File(filePath);
            // Canonical paths are compared, so a file or title containing ../ that resolves
            // outside the video folder is refused before any delete.
            if (!isInsideFolder(new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid), guanggaofile)) {
                recordWindowLog("DELETE VIDEO: invalid file path //" + filePath);
                return;
            }
            if (guanggaofile.exists()) {
                if (guanggaofile.delete()) {
                    recordWindowLog("DELETE VIDEO: local file delete success.");
                    update_tip.post(new Runnable() {
                        @Override
                        public void run() {
                            showTextToast("已删除指定视频");
                        }
                    });
                } else {
                    recordWindowLog("DELETE VIDEO: local file delete failed.");
                    update_tip.post(new Runnable() {
                        @Override
                        public void run() {
                            showTextToast("删除视频失败");
                        }
                    });
                }
            } else {
                recordWindowLog("DELETE VIDEO: local file not exist //" + filePath);
            }
        }

    }

    /*
     * 删除单个本地文件(文件夹，图片，视频，网页)
     * */
    private void deleteFileSource(String fileName, int type) {

        // Type 5 deletes from the video folder and requeues every file left there except names
        // containing ".tmp". Type 3 deletes from the picture folder only. Other types do nothing.
        if (type == 5) {
            String filePath = CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + fileName;
            File htmlFile = new File(filePath);
            if (isInsideFolder(new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid), htmlFile) && htmlFile.exists()) {
                htmlFile.delete();
            }
            plVideoView.clearPlaylist();
            File file = new File(CommUtils.saveVideoFilePath);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files.length > 0) {
                    for (File f : files) {
                        String s = f.getPath();
                        if (s.contains(".tmp")) {
                            continue;
                        }
                        this.plVideoView.addToPlaylist(s, sharedPreferences.getString(getTheVideoCi(f.getName()), "0"));
                    }
                }
            }
        }



        if (type == 3) {
            String filePath = CommUtils.appworkpath + CommUtils.rtLocalFolderPic + File.separator + fileName;
            File htmlFile = new File(filePath);
            if (isInsideFolder(new File(CommUtils.appworkpath + CommUtils.rtLocalFolderPic), htmlFile) && htmlFile.exists()) {
                htmlFile.delete();
            }
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so that a sibling such as .../vid2 is not taken as inside
            // .../vid. The folder itself is also rejected, and an IOException counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void onEventBackgroundThread(DataActivityEvent event) {
        if (event != null) {
            isReceivedFastly = false;
            String type = event.getFlag();
            String text = event.getText();

            // A missing flag is treated as an inactive socket, which triggers a reconnect.
            if (type == null) type = CommUtils.Socket_Flag_Inactive;

            if (text == null && type.equals(CommUtils.Socket_Flag_Data)) {
                recordWindowLog("netty event the text is null");
            }
            if (type.equals(CommUtils.Socket_Flag_Data)) {
                // Text that is null is still passed on to the parser after being logged.
                parseDataFromNetty(text);
            } else if (type.equals(CommUtils.Socket_Flag_Inactive)) {
                recordWindowLog(getLineNumber() + "----socket inactive:bootstrap=null");
                bootstrap = null;
                reConnectServer();
            }
        }
    }

    private Bootstrap bootstrap;
    private Runnable reconnectNettyRunnable;

    private void reConnectServer() {
        if (reconnectNettyRunnable == null) {
            reconnectNettyRunnable = new Runnable() {
                @Override
                public void run() {
                    createNettyLogic();
                }
            };
        }
        update_tip.removeCallbacks(reconnectNettyRunnable);
        // The single runnable is removed before it is reposted, so a burst of inactive events
        // results in one reconnect 15 s after the last one.
        update_tip.postDelayed(reconnectNettyRunnable, 15 * 1000l);
    }



    private long lastSendHeartMsgTime;
    private boolean isReceivedFastly;
    //发送心跳
    private String sendFastHeartEvent() {
        // The model carries the previous send time, which is 0 on the first heartbeat. The field
        // is updated only after this.
        HeartInfoModel heartInfoModel = new HeartInfoModel(appName, gjno, mCurrentStatus, getVolume(), currentUrl, mCurrentUrlType, deviceSn, videoUrl, CommUtils.Server_RegistCode, CommUtils.AppVersion,getEquipmentInfo.getAvailMemory(),lastSendHeartMsgTime);
        heartInfoModel.setMedia_id(currentFileId);
        lastSendHeartMsgTime = System.currentTimeMillis();
        String str = gson.toJson(heartInfoModel);
        // When the service owns the connection the heartbeat goes through AIDL with code 0.
        // Otherwise it is written to the local channel.
        if (isNettyConnectByService) {
            try {
                iMyAidlInterface.activitySendToServer(0, str);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            CommUtils.sendNettyData(channel, str,true);
        }
        //给守护进程发送心跳
        sendMsgToGuardServer();
        return str;
    }

    private void randomUploadPlayLog() {
        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Uploads happen only in the minute matching both randomHourUploadPlayLog and
        // rebootRandomMinute. Every heartbeat falling in that minute uploads all files again.
        if (nowHour == randomHourUploadPlayLog) {
            int nowMin = calendar.get(Calendar.MINUTE);
            if (nowMin == rebootRandomMinute) {
                String playLogPath = CommUtils.saveFileRootPath + "/rt/play_log";
                File[] files = new File(playLogPath).listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        //上传oss
                        uploadByOss(getApplicationContext(),"media_log/"+file.getName(),file.getPath());
                    }
                }
            }
        }

    }

    public void onEventBackgroundThread(HeartActivityEvent event) {
        if (event != null) {
            heartForConnectLogic();
            //随机时间上传播放日志
            randomUploadPlayLog();
            if (isNetworkingNormal) {
                // The file checks run only when heartbeatCount is a multiple of 3, and only while
                // the network is marked normal.
                if (heartbeatCount % 3 == 0) {
                    //检查背景图片
                    checkBkImageExist();

                    //检查视频文件
                    checkVideoFileExist();

                    //检查办公文件
                    checkOfficeFileExist();

                    //检查背景音乐文件
                    checkLostAudioFile();

                    //重新检查一次图片
                    checkReDownloadPic();
                }

                // configUpdate is cleared only once a data event has set isReceivedFastly after
                // the last reset.
                if (configUpdate && isReceivedFastly) {
                    configUpdate = false;
                }

                logCheckLogic(60);
            }
        }
    }

    public void onEventBackgroundThread(ScreenLogEvent event) {
        if (event.getText() == null) {
            // Type 0 marks a video change. The previous video is logged from its start to now,
            // then the current one becomes the new start. The first event only records.
            if (event.getType() == 0) {
                long current_time = System.currentTimeMillis();
                if (lastPlayVideoPath != null) {
                    PlayLogModel model = new PlayLogModel(lastPlayVideoPath,CommUtils.PlayerDeviceSn,"video",""+ lastPlayVideoTime,""+current_time,"0",0,0,0);
                    String playLogStr = gson.toJson(model,PlayLogModel.class);
                    if (isNettyConnectByService) {
                        try {
                            if (iMyAidlInterface != null){
                                iMyAidlInterface.activitySendToServer(-1,playLogStr);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }else {
                        CommUtils.sendNettyData(channel, playLogStr, true);
                    }
                }
                lastPlayVideoPath = plVideoView.getCurrentVideoFilePath();
                lastPlayVideoTime = System.currentTimeMillis();
            } else {
                // Other types restart background audio and reload playback on the handler thread.
                toRestartBkVoice();

                this.update_tip.post(new Runnable() {
                    @Override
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

}
