/*
 * Broadcast receiver with two paths. The periodic alarm action uploads every file in the log
 * folder over FTP on a background thread and deletes rolled-over logs after sending them. Then, if
 * free space under the storage root is below a threshold, it prunes video files. Any other intent
 * is forwarded on the default EventBus as a SecondActivityEvent built from four string extras.
 * Video bookkeeping lives in the "setting" preferences as a semicolon-joined VDName list plus one
 * VDN<name> timestamp key per file.
 */
package com.zr.webview.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.util.Log;

import com.zr.webview.FTP;
import com.zr.webview.model.SecondActivityEvent;
import com.zr.webview.util.CommUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {
    private final String TAG = "AlarmReceiver";
    /**
     * Assigned on each cycle broadcast before the worker thread starts. delVideoFile and
     * delVideoFileFromDb read them, so those methods rely on onReceive having run first.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this action triggers upload and cleanup. Every other intent is treated as carrying
        // idx, val, vid and size extras.
        if("android.alarm.99view.cycle".equals(intent.getAction())){
            Log.e(TAG, "定期上传日志");
            sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            updateLogFile();
        }else{
            // Any extra that is absent arrives in the event as null.
            EventBus.getDefault().post(new SecondActivityEvent(intent.getStringExtra("idx"),
                    intent.getStringExtra("val"),intent.getStringExtra("vid"),intent.getStringExtra("size")));
        }
    }

    private void updateLogFile() {
        // The FTP and disk work runs off the receiver's thread. Any exception ends the whole pass,
        // including the disk check that follows the upload loop.
        new Thread(){
            @Override
            public void run() {
                try {

                    FTP ftp = new FTP( CommUtils.serverIpForLog,"admin", "admin" );
                    File f = new File(CommUtils.saveLogPath+File.separator);
                    // If the folder is missing, listFiles returns null, so the loop throws into
                    // the catch below and the disk cleanup is skipped for this pass.
                    File[] listFiles = f.listFiles();
                    for(File fileItem:listFiles){
                        String remote = fileItem.getCanonicalPath();
                        String remoteFileName = fileItem.getName();
                        if(remoteFileName.length() !=0 && remote.length() !=0){
                            // A name containing ".log." counts as a rolled-over log. The current
                            // time, formatted as yyyy.MM.dd.HH.mm.ss, is appended directly with no
                            // separator, so each upload gets a distinct remote name.
                            if(remoteFileName.indexOf(".log.") !=-1) {
                                //已滚动的日志：加时间后缀上传后删除
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.getDefault());
                                String ends = simpleDateFormat.format(new Date());
                                remoteFileName = remoteFileName + ends;
                                String addFolderName = CommUtils.logFileHead+CommUtils.AppVersion+"_"+CommUtils.PlayerName;
                                // The remote folder is syslogserverdir + logFileHead + AppVersion
                                // + "_" + PlayerName + "_" + PlayerDeviceSn + "/".
                                ftp.uploadSingleFile1(remoteFileName,remote, CommUtils.syslogserverdir+addFolderName+"_"+CommUtils.PlayerDeviceSn+"/");
                                // The rolled-over file is removed locally once the upload call
                                // returns, so it is sent only once.
                                fileItem.delete();
                            }else {
                                //其他日志：仅上传
                                String addFolderName = CommUtils.logFileHead+CommUtils.AppVersion+"_"+CommUtils.PlayerName;
                                // Other files are uploaded under their own names and kept, so they
                                // are sent again on every cycle.
                                ftp.uploadSingleFile1(remoteFileName,remote, CommUtils.syslogserverdir+addFolderName+"_"+CommUtils.PlayerDeviceSn+"/");
                            }
                        }
                    }
                    //清理视频文件
                    String diskinfo = CommUtils.saveRootPath;
                    StatFs diskstat = new StatFs(diskinfo);
                    //取得可用Block 的数量
                    long CreentBlockCount = diskstat.getAvailableBlocksLong();
                    //取得单个 Block 的空间
                    long BlockSize = diskstat.getBlockSizeLong();
                    // Free space in MiB. For example, 25,600 free blocks of 4096 bytes is
                    // 104,857,600 bytes, which is 100 MiB.
                    long DiskCapacity = (CreentBlockCount * BlockSize) / 1024 / 1024;
                    if(DiskCapacity < CommUtils.diskTopSize){
                        // Runs one cleanup pass. It deletes at most one recorded video by age,
                        // plus every dotted file in appworkpath that is not currently playing.
                        delVideoFile("");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }   }.start();
    }

    /**
     * Finds the recorded video with the smallest VDN timestamp and removes its list entry and file
     * unless it is playing. It then deletes every dotted file in appworkpath that is not playing.
     * Returns the oldest name it chose, even if that file was kept because it was playing, or an
     * empty string when nothing is recorded or an exception occurs.
     */
    private String delVideoFile(String filename) {
        String delfilename = "";
        try {

            String vdnameold = sharedPreferences.getString("VDName", "");
            String[] allna;
            String fina = "";
            // -1 means no timestamped candidate has been found yet.
            long fdate = -1;

            if (!vdnameold.isEmpty()) {
                allna = vdnameold.split(";");
                if(!vdnameold.isEmpty())
                {
                    for (String msItem : allna) {
                        String oldname = "VDN" + msItem;
                        String ms = sharedPreferences.getString(oldname, "");
                        // A name with no stored timestamp is dropped from the list rather than
                        // considered for deletion.
                        if (ms.isEmpty()) {
                            if(msItem.length() !=0) delVideoFileFromDb(msItem);
                            continue;
                        }
                        // A timestamp that is not numeric makes Long.valueOf throw. That aborts
                        // the whole method and it returns an empty string.
                        long currentdate = Long.valueOf(ms);
                        if (fdate == -1) {
                            fdate = currentdate;
                            fina = msItem;
                        } else {
                            // Keeps the smallest timestamp, and on a tie the first listed name
                            // stays. For example, a:300, b:100, c:100 selects b.
                            if (fdate > currentdate) {
                                fina = msItem;
                                fdate = currentdate;
                            }
                        }
                    }
                }
            }
            delfilename = fina;
            if (fdate != -1 ) {
                if(!checkIfPlaying(fina)){
                    delVideoFileFromDb(fina);
                    // The name is appended straight onto appworkpath, so this relies on
                    // appworkpath ending with a separator.
                    File ff = new File(CommUtils.appworkpath + fina);
                    ff.delete();
                }
            }
            File f = new File(CommUtils.appworkpath);
            File[] listFiles = f.listFiles();
            for(File fileItem:listFiles){
                String remote = fileItem.getCanonicalPath();
                String remoteFileName = fileItem.getName();
                // Names without a dot are left alone. Any other file not in the playing list is
                // deleted, however old it is.
                if(remoteFileName.indexOf(".") ==-1) {
                } else {
                    if(checkIfPlaying(remoteFileName)==false) {
                        File ff = new File(remote);
                        ff.delete();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            delfilename = "";
        }
        return delfilename;
    }

    /**
     * Reports whether filename equals the last path segment of any entry in
     * CommUtils.downloadaddr. For example, "x/y/a.mp4" matches "a.mp4". A null or empty array
     * means nothing counts as playing.
     */
    private boolean checkIfPlaying(String filename) {
        boolean ret = false;
        if(CommUtils.downloadaddr!=null && CommUtils.downloadaddr.length>0){
            for(String item:CommUtils.downloadaddr){
                // For an entry without "/", lastIndexOf gives -1, so the whole string is compared.
                String tmpFileName =item.substring(item.lastIndexOf("/") + 1, item.length());
                if(tmpFileName.equals(filename)){
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Removes filename from the semicolon-joined VDName list and deletes its VDN<name> timestamp
     * key. Each change is committed synchronously.
     */
    private void delVideoFileFromDb(String filename) {
        try {
            String vdnameold = sharedPreferences.getString("VDName", "");
            // This is only a substring test. The actual removal is the replace below, which
            // matches whole ";name;" tokens only.
            if(vdnameold.indexOf(filename)>=0){
                // The leading ";" lets the first token match too. For example, "a;b;c;" with b
                // becomes ";a;c;" and then "a;c;".
                String vdnamenew = (";"+vdnameold).replace(";"+filename+";",";").substring(1);
                editor.putString("VDName", vdnamenew).commit();
                String timekey ="VDN"+filename;
                editor.remove(timekey).commit();
            } else {
                // The timestamp key is removed in this branch as well, so a VDN entry is cleared
                // even when its name is not in the list.
                String timekey ="VDN"+filename;
                editor.remove(timekey).commit();
            }
            sharedPreferences.getString("VDName", "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
