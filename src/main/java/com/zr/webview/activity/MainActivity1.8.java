/*
 * Downloads real-time videos from OSS object storage into a local folder, queues them on one of
 * two players and removes stored media to free space. Downloads run one batch at a time on a
 * single-thread executor. Each file is written to a ".tmp" path and renamed when complete, and
 * then a finish step sends handler messages and adds it to the playlist. Several parts of the code
 * share SharedPreferences entries that hold ';'-joined ids, the CommUtils.downloadaddr play list
 * and the downloading flag. Plan events become polling services or Handler messages (what 410),
 * and outgoing JSON goes either through the AIDL service or straight over the Netty channel.
 */
package com.zr.webview.activity;

import aidl.IMyAidlInterface;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.google.gson.Gson;
import com.zr.webview.model.PlanModel;
import com.zr.webview.model.UploadListModel;
import com.zr.webview.model.eventbus.PlanActivityEvent;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.PollingUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;
import io.netty.channel.Channel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class MainActivity1 extends BaseActivity  {

    /**
     * Used as the Context for the intents that bring this activity back to the front and for
     * starting polling services.
     */
    private Activity mainActivity;
    private String videoUrl;


    /**
     * Chooses the player that receives downloaded files: videoView when true, ijkVideoView
     * otherwise.
     */
    private boolean isPlayerHardCode;
    private VideoView videoView;
    private IjkVideoView ijkVideoView;
    public IMyAidlInterface iMyAidlInterface;
    private OSS mOss;
    /**
     * Runs each download batch off the caller's thread, and because it has one thread, batches
     * finish in the order they were submitted.
     */
    private ExecutorService singleThreadExecutor;
    private long currentSize;
    /**
     * Set to true just before a download starts and cleared in the finally block, whether the
     * download succeeds or fails.
     */
    private boolean isVideoDonwloading;
    //netty
    private Channel channel;
    /**
     * Receives the what=410 control messages built by loadControlPlanUrl, so it must be assigned
     * before any control command arrives.
     */
    Handler update_tip;
    private Gson gson;
    private boolean isIntoInitQrActivity;
    /**
     * When true, outgoing data goes through iMyAidlInterface; when false it is written to channel.
     */
    private boolean isNettyConnectByService;

    /**
     * Returns true when the file name parsed from some URL in CommUtils.downloadaddr equals
     * fileName exactly. A null or empty array means nothing is playing, so the method returns
     * false.
     */
    private boolean checkIsPlaying(String fileName) {
        recordWindowLog(getLineNumber()+":The checked fileName:" + fileName);
        if (CommUtils.downloadaddr == null || CommUtils.downloadaddr.length <= 0)
            return false;
        recordWindowLog(getLineNumber()+":Need to play videoNames:" + Arrays.toString(CommUtils.downloadaddr));
        for (String videoUrl : CommUtils.downloadaddr) {
            String tmpFileName = parseNameByUrl(videoUrl);
            if (tmpFileName.equals(fileName))
                return true;
        }
        return false;
    }

    /**
     *删除实时插播的视频
     */
    private String delRTVideoFile() {
        // Only the last id in the ';'-joined "addrtInfoVideoId_yj" string is handled: for "12;34"
        // it sends message 705 with "34" and returns "34". An empty string returns "" and sends
        // nothing, and any exception also returns "".
        recordWindowLog("自动删除实时视频文件");
        String ret = "";
        try {
            recordWindowLog(getLineNumber()+":delRTVideoFile-- ");
            String rds = sharedPreferences.getString("addrtInfoVideoId_yj", "");
            if (rds.length() > 0) {

                String[] cronIdArr = rds.split(";");
                if (cronIdArr.length > 0) {
                    messageSend(705, 0, cronIdArr[cronIdArr.length - 1]);
                    ret = cronIdArr[cronIdArr.length - 1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog( getLineNumber()+": ERROR!!! Delete video file from rt  " , e);
            ret = "";

        }
        return ret;
    }

    /**
     * 删除实时的图片
     */
    private String delRTImageFile() {
        recordWindowLog(getLineNumber()+"自动删除实时图片文件");
        String ret = "";
        try {
            recordWindowLog(getLineNumber()+":delRTVideoFile-- ");
            // Reads the same kind of ';'-joined id list, but for real-time images.
            String rds = sharedPreferences.getString("addrtInfoImageId_yj", "");
            if (rds.length() > 0) {
                String[] cronIdArr = rds.split(";");
               if (cronIdArr.length > 0) {
                    // As with videos, the last id is the one removed; for "5;9" the id is "9".
                    ret = cronIdArr[cronIdArr.length - 1];
                    String mediaId = ret;
                    String imgIdKey = "RTImg_" + mediaId;
                    String s = "RTImgTit_" + mediaId; //媒体名称
                    String mediaUrl = sharedPreferences.getString(imgIdKey, ""); //媒体地址
                    parseNameByUrl(mediaUrl);
                    // The id is dropped from the list here. The editor chain that follows removes
                    // its RTImg_, RTImgTit_ and RTImgCi_ keys and stores the shortened list, all
                    // in a single apply.
                    rds = deleteIdFromIds(rds, mediaId);

                    imgIdKey = "RTImg_" + mediaId;
                    String imgTitleKey = "RTImgTit_" + mediaId; //媒体名称
                    String imgChannelId = "RTImgCi_" + mediaId; //媒体频道id
                    //删除全部媒体相关的数据
                    editor.remove(imgIdKey).remove(imgTitleKey).remove(imgChannelId).putString("addrtInfoImageId_yj", rds).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog( getLineNumber()+": ERROR!!! Delete video file from rt  " , e);
            ret = "";

        }
        return ret;
    }


    /**
     * Finds the least recently used video among the ';'-joined names in "VDName", using the
     * timestamp kept under "VDN" plus the name. For example, a:100 and b:50 select b. Entries with
     * no timestamp are deleted from the database as leftovers. The method then also deletes every
     * file in the work folder that the play list does not need.
     */
    private String delVideoFile() {
        recordWindowLog(getLineNumber()+"自动删除视频文件");
        String retFileName = "";
        try {
            String localVideoFileNames = sharedPreferences.getString("VDName", "");
            recordWindowLog(getLineNumber()+":localVideoFileNames-- " + localVideoFileNames);

            // -1 marks "no candidate yet". A strict greater-than comparison means that on equal
            // timestamps the earlier name in the list is kept.
            long rfTime = -1;
            if (!localVideoFileNames.isEmpty()) {
                String[] vdns = localVideoFileNames.split(";");

                for (String videoName : vdns) {
                    String vdn = "VDN" + videoName;
                    String latelyUseTime = sharedPreferences.getString(vdn, "");
                    recordWindowLog(getLineNumber()+":vdn:" + vdn + "\n\r:latelyUseTime--" + latelyUseTime);
                    if (!latelyUseTime.isEmpty()) {
                        // A timestamp that is not a number throws NumberFormatException. The outer
                        // catch handles it and the method returns "".
                        long time = Long.valueOf(latelyUseTime);
                        if (rfTime == -1) {
                            rfTime = time;
                            retFileName = videoName;
                        } else if (rfTime > time) {
                            rfTime = time;
                            retFileName = videoName;
                        }
                    } else {
                        //删除历史版本多余的文件数据.
                        if (videoName.length() != 0) {
                            delVideoFileFromDb(videoName);
                        }
                    }

                }
            }

            // The chosen file is deleted only if it is not in the current play list, so a video
            // that is playing is never removed here.
            if (rfTime != -1 && !checkIsPlaying(retFileName)) {
                //删除最久未使用的视频
                    delVideoFileFromDb(retFileName);

                File file = new File(CommUtils.appworkpath + retFileName);
                if (file.exists())
                    file.delete();

                recordWindowLog(getLineNumber()+":delete " + retFileName);
            }

            //删除目录中不在播放列表里的文件
            File dirFile = new File(CommUtils.appworkpath);
            File[] listFiles = dirFile.listFiles();
            for (File f : listFiles) {
                String local = f.getCanonicalPath();
                String remoteFileName = f.getName();
                recordWindowLog(getLineNumber()+":local:" + local + ":remote:" + remoteFileName + "!!!");
                // Entries whose name contains no '.' are skipped and kept.
                if (!remoteFileName.contains("."))
                    continue;

                if (checkIsPlaying(remoteFileName))
                    continue;

                File file = new File(local);
                if (file.exists())
                    file.delete();
                recordWindowLog(getLineNumber()+":delete " + local);
            }

        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog( getLineNumber()+": ERROR!!! Delete video file from db  " , e);
            retFileName = "";
        }

        return retFileName;
    }

    /**
     * Sends a "warning" report with the device serial and subType. A null message is sent as the
     * text "null".
     */
    private void reportError( String str, int subType){
        UploadListModel model = new UploadListModel();
        model.setDevicesn(CommUtils.PlayerDeviceSn);
        model.setType("warning");
        model.setSub_type(subType);
        model.setMessage(str == null ? "null" : str);
        String jsonStr2 = gson.toJson(model);
        sendDataToServer(jsonStr2);


    }

    /*实时播放线程*/
    private void downloadRTVideoLogic(final String[] videoIds) {
        // Hands the batch to the single-thread executor, so the blocking OSS calls never run on
        // the caller's thread.
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                downloadVideoByOss(videoIds);
            }
        });
    }

    /**
     * 通过OSS添加到播放队列
     */
    private void downloadVideoByOss(final String[] videoIds) {
        //先把启播页关闭了

        if (isIntoInitQrActivity) {
            // FLAG_ACTIVITY_CLEAR_TOP with this class as the target closes any activities stacked
            // above this one, such as the start page, and brings this activity back to the front.
            startActivity(new Intent(mainActivity, MainActivity1.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        File file = new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Stays 0 until the first file of the batch is finished and becomes 1 after that, so
        // message 813 is sent only for the first video in the batch.
        int videosIndex = 0;
        for (String videoId : videoIds) {
            // Each id must be numeric: Integer.parseInt throws on anything else, and nothing in
            // this method catches that, so the rest of the batch is not processed.
            String fileUrl = AppFileDao.getInstance(getApplicationContext()).querySingleDataById(Integer.parseInt(videoId)).getMedia_url();
            // Keeps the URL from one character past the first occurrence of
            // CommUtils.rtFtpPathHead. If the head is not found, indexOf returns -1 and the whole
            // URL is used as the object key.
            String tmpFileFtpPath = fileUrl.substring(fileUrl.indexOf(CommUtils.rtFtpPathHead)+1);
            String tmpFileName = parseNameByUrl(fileUrl);
            recordWindowLog("Video path:" + tmpFileFtpPath + " name:" + tmpFileName);

            String localPathFinal = CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + tmpFileName;
            String localPathTmp = localPathFinal + ".tmp";

            File localFileFinal = new File(localPathFinal);
            File localFileTmp = new File(localPathTmp);
            // Compares canonical paths, so a name such as "../x.mp4" that resolves outside the
            // folder is logged and skipped.
            if (!isInsideFolder(file, localFileFinal) || !isInsideFolder(file, localFileTmp)) {
                recordWindowLog("Video name not in folder, skipped:" + tmpFileName);
                continue;
            }
            boolean isFinished = false;
            // A non-empty file at the final path is treated as a finished download. Partial data
            // never has that name, because it is written to ".tmp" first.
            if (localFileFinal.exists() && localFileFinal.length() > 0) {
                isFinished = true;
                SpUtils.put(tmpFileName, true);
                recordWindowLog(tmpFileName + "本地已存储！");
            }

            if (isFinished) {
                SpUtils.put(videoId, true);
                videosIndex = downloadVideoFinished(videoId, tmpFileName, videosIndex, true);
            } else {
                showDownloadViewIcon();
                isVideoDonwloading = true;
                GetObjectRequest get;
                // 创建并设置OSS Request 请求体
                OSSLog.logDebug("create GetObjectRequest");
                get = new GetObjectRequest(CommUtils.BUCKET_NAME, tmpFileFtpPath);
                // 设置下载进度监听
                get.setCRC64(OSSRequest.CRC64Config.YES);
                get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                    @Override
                    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                        Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                        // Scales the progress into the range 0–90 for the download view. For
                        // example, 50 of 200 bytes gives 25%, and 25*90/100 gives 22.
                        int progress = (int) (100 * currentSize / totalSize);
                        OSSLog.logDebug("下载进度: " + String.valueOf(progress) + "%");
                        int h = progress * 90 / 100;
                        
                        
                        changeDownloadViewProgress(h, 2);

                    }
                });
                OSSLog.logDebug("asyncGetObject");
                String info = "视频正常下载";
                try {
                    // A synchronous call that blocks this executor thread until the response
                    // arrives.
                    GetObjectResult result = mOss.getObject(get);
                    byte[] buffer = null;
                    // Any status other than 200 writes nothing and does not call the finish step.
                    // The finally block still clears the downloading state.
                    if (result.getStatusCode() == 200) {
                        long length = result.getContentLength();
                        InputStream inputStream = result.getObjectContent();
                        // The object is copied to the file in chunks until the stream ends.
                        buffer = new byte[8192];
                        long readCount = 0;
                        FileOutputStream fout = null;
                        try {
                            fout = new FileOutputStream(localPathTmp);
                            int n;
                            while ((n = inputStream.read(buffer)) != -1) {
                                fout.write(buffer, 0, n);
                                readCount += n;
                            }
                            // A content length of -1 means the length is unknown, and the check is
                            // skipped. A stream that ends short throws, so the temp file is never
                            // renamed.
                            if (length >= 0 && readCount < length) {
                                throw new IOException("stream ended before content length: " + readCount + "/" + length);
                            }
                        } finally {
                            // The nested finally closes the input stream even if closing the file
                            // stream throws.
                            try {
                                if (fout != null) {
                                    fout.close();
                                }
                            } finally {
                                inputStream.close();
                            }
                        }

                        SpUtils.put(videoId, true);
                        // Moves the completed temp file to its final name, where the existence
                        // check at the start of the loop will find it next time.
                        localFileTmp.renameTo(localFileFinal);

                        if (isIntoInitQrActivity) {
                            startActivity(new Intent(mainActivity, MainActivity1.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }

                        videosIndex = downloadVideoFinished(videoId, tmpFileName, videosIndex, false);

                    }
                } catch (ClientException e) {
                    e.printStackTrace();
                    info = e.toString();
                } catch (ServiceException e) {
                    // 服务异常
                    info = e.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                    info = e.getMessage();
                } finally {
                    isVideoDonwloading = false;
                    hideDownloadViewIcon();
                    recordWindowLog("下载执行结束 info："+ info);
                }
            }
        }
    }

    /**
     * Adds a trailing separator before the prefix test, so that a folder "/a/rt" does not match
     * "/a/rt2/x". If canonical path resolution fails, the method returns false.
     */
    private boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Message 807 is sent only for a file that was newly downloaded. The method returns the index
     * after processing: 0 becomes 1 once the first file's path has gone out with message 813, and
     * any other value is returned unchanged.
     */
    private int downloadVideoFinished(String id, String tmpFileName, int index, boolean isAlreadyDownload) {
        if (isAlreadyDownload) {
            recordWindowLog(tmpFileName + "本地已下载成功");
        } else {
            messageSend(807, 0 , null);
            recordWindowLog(tmpFileName + "下载完成!");
        }

        // Runs for both new and already stored files, before the playlist is checked.
        updateInitRtVidData(2);

            // The file is queued only if its id is still in the stored real-time id string. The
            // check compares whole ids split from the ';'-joined text.
            if (checkVideoIdExist(id)){
                // The file is queued with the channel id stored under the key from getTheVideoCi,
                // or "0" when no id is stored.
                if (isPlayerHardCode) {
                    videoView.addToPlaylist(CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + tmpFileName, sharedPreferences.getString(getTheVideoCi(tmpFileName), "0"));
                } else {
                    ijkVideoView.addToPlaylist(CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + tmpFileName, sharedPreferences.getString(getTheVideoCi(tmpFileName), "0"));
                }

            }

        if (index == 0) {
            index++;

            messageSend(813, 0, CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + tmpFileName);
        }
        return index;
    }

    private boolean checkVideoIdExist(String videoId) {
        // Returns false when JHStringUtils.isEmpty reports that the stored id string is empty.
        String videoIdsStr = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        if (JHStringUtils.isEmpty(videoIdsStr)){
            return false;
        }else {
            if (Arrays.asList(videoIdsStr.split(";")).contains(videoId)){
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * Returns the fixed value 10000 for every device.
     */
    private int getDeviceMode() {

        int devicemodeAdv=10000;
        return devicemodeAdv;
    }

    /**
     * Combines today's date, with its dashes replaced by colons, with startTime, which must be in
     * "HH:mm:ss" format, and parses the result in the default time zone. For "08:30:00" it returns
     * today at 08:30:00. If parsing fails, it returns time unchanged.
     */
    private long timeWithTodayNew(long time, String startTime) {

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String startDate = sDateFormat.format(new Date()).replaceAll("-", ":");

        String startDateTime = startDate + "-" + startTime;
        long startDateTimeWhen = time;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd-HH:mm:ss", Locale.getDefault());
            startDateTimeWhen = sdf.parse(startDateTime).getTime();

        } catch (Exception e) {
            recordWindowLog( "ERROR timeWithTodayNew", e);
        }

        return startDateTimeWhen;
    }


    /**
     * Keeps the time of day from time and replaces its year, month and day with today's, using the
     * default time zone.
     */
    private long timeWithToday(long time) {

        Date targetDate = new Date(time);
        Date nowDate = new Date();

        targetDate.setYear(nowDate.getYear());
        targetDate.setMonth(nowDate.getMonth());
        targetDate.setDate(nowDate.getDate());

        return targetDate.getTime();
    }

    /**
     * Takes a different action for each flag. A null flag throws before any branch is tested.
     */
    public void onEventBackgroundThread(PlanActivityEvent event) {
        if (event != null) {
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
                // A non-numeric length throws NumberFormatException here, and this branch has no
                // catch for it.
                PollingUtils.startPollingServiceNoRepeat(mainActivity, CommUtils.getRandomInt(),
                        Integer.parseInt(len), url, video, size);
            } else if (flag.equals(CommUtils.Socket_Flag_NewControl)) {
                recordWindowLog("plan times come id:cmd:value:" + urlId + "-" + urlType + "-" + url);
                try{
                    // 电源类指令统一交给planPowerCMD处理
                    if (urlType.equals("1") || urlType.equals("2")) {
                        url = "planPowerCMD";
                    }
                    // Any exception from a control command is logged and swallowed, so handling of
                    // later events carries on.
                    loadControlPlanUrl(urlType, url);
                }catch (Exception e){
                    recordWindowLog("ERROR!!!onEvent(PlanActivityEvent event)",e);
                    e.printStackTrace();
                }
            } else if (flag.equals(CommUtils.Socket_Flag_Reboot)) {

                if (url.equals("reboot")) {
                }
            }

        }

    }

    /**
     * The AIDL path requires iMyAidlInterface to be bound whenever the flag is true. A
     * RemoteException is only printed, so that message is lost.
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
    
    private void sendKeyCode(final int keyCode) {
        // Instrumentation.sendKeyDownUpSync blocks until the key is handled and cannot be called
        // from the main thread, so it runs on a new thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                    recordWindowLog(getLineNumber()+":sendKeyCode ok!!keyCode="+keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    recordWindowLog(getLineNumber()+":ERROR!!! sendKeyCode --",e);
                }
            }
        }.start();
    }


    /**
     * 把播放控制指令交给update_tip处理
     */
    private void loadControlPlanUrl(String cmd, String value) {
        // Packs the command type and value into a PlanModel for update_tip to handle as message
        // 410. Message.obtain takes a message from the system pool instead of creating a new one.
        PlanModel model = new PlanModel();
        model.setUrlType(cmd);
        model.setUrl(value);
        Message msg = Message.obtain();
        msg.what = 410;
        // 拿到传递数据的model
        msg.obj = model;
        // 使用update_tip(Handler)发送消息
        update_tip.sendMessage(msg);
    }
}
