/*
 * Downloads audio from the OSS bucket into local storage and deletes image, text or voice items by
 * media id. Each path updates the SharedPreferences records (semicolon-separated id lists plus
 * per-id keys such as "RTImg_" + id), the local file and an in-memory list, then signals the
 * update_tip handler. Message 1003 (audio) and 1002 (text) are sent, and image deletion posts
 * runnables that rebuild playback. The playlist and message lists live in fields shared between
 * these paths and whatever the handler runs.
 */
package com.zr.webview.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainActivity1 extends BaseActivity {

    /**
     * Only checked here for emptiness, together with the channel flags, to decide whether anything
     * is playable.
     */
    ArrayList<AppFileBean> allFileList;

    private Gson gson;

    private OSS mOss;

    private Activity mainActivity;

    private MediaPlayer mediaPlayer;

    private List<ImgPagerAdapterModel> picAdapterList;

    private List<ReceivePhotoMsgModel> receivePhotoMsgList;

    /**
     * Cleared before message 1003 whenever a freshly downloaded file heads the playlist.
     */
    private boolean playUrlTag;

    /**
     * Local audio playlist, newest download first; items are matched by media id on deletion.
     */
    private List<ImgPagerAdapterModel> audioFileList;

    private int mCurrentPlayChannel;

    private long currentSize;

    private int leaveWordCurrentPosition;

    private int audioIndex;

    private boolean isChannelAllowImg;

    private boolean isChannelAllowVid;

    private boolean isChannelAllowOffice;

    /**
     * Reset to -1 before newFilePlayLogic(true) after an image is removed.
     */
    private int newAllFileIndex;

    Handler update_tip;

    private boolean isIntoHtmlActivity;

    /**
     * Set once the QR page has been launched, so intoInitQrActivity launches it at most once; a
     * later audio download restarts this activity with CLEAR_TOP.
     */
    private boolean isIntoInitQrActivity;

    private void downloadAudioByOss(final String url, final String id, final String title){
        if (isIntoInitQrActivity){
            startActivity(new Intent(mainActivity,MainActivity1.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        //检查目录，构建文件路径
        File file = new File(CommUtils.saveAudioFilePath);
        if(!file.exists()){
            file.mkdirs();
        }

        String objectKey = "";
        if(!url.contains("_999_")){
            objectKey = url.substring(url.indexOf("/upload")+1);
        }else{
            int start = url.indexOf("/upload");
            int last = url.lastIndexOf("_999_");
            objectKey = url.substring(start+1,last);
        }

        System.currentTimeMillis();
        OSSLog.logDebug("get start");
        OSSLog.logDebug("create GetObjectRequest");

        showDownloadViewIcon();
        GetObjectRequest get = new GetObjectRequest(CommUtils.BUCKET_NAME, objectKey);
        get.setCRC64(OSSRequest.CRC64Config.YES);
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Example: 50 of 200 bytes gives 25%, scaled to 22 of the 90-point bar by integer
                // division.
                int progress = (int) (100 * currentSize / totalSize);
                OSSLog.logDebug("下载进度: " + String.valueOf(progress) + "%");

                int proUse = 90*progress/100;
                changeDownloadViewProgress(proUse, 3);
            }
        });
        OSSLog.logDebug("asyncGetObject");
        String info = "";
        try {
            // getObject is the blocking call, so this method does not return until the object has
            // arrived or failed.
            GetObjectResult result = mOss.getObject(get);
            // Any other status skips saving and also leaves downloadFailAudioId untouched, because
            // no exception is raised.
            if (result.getStatusCode() == 200){
                long length = result.getContentLength();
                InputStream inputStream = result.getObjectContent();
                // The whole object is held in one array sized from the content length, and the
                // loop repeats reads until that many bytes are filled.
                byte[] buffer = new byte[(int) length];
                int readCount = 0;
                try {
                    while (readCount < length) {
                        readCount += inputStream.read(buffer, readCount, (int) length - readCount);
                    }
                } finally {
                    inputStream.close();
                }

                String tmpFileName = parseNameByUrl(url);
                // The name comes from the URL, so a value with a directory part would write
                // outside the audio folder; throwing here routes it into the failure record below.
                if (!isPlainFileName(tmpFileName)){
                    throw new IOException("invalid audio file name: " + tmpFileName);
                }

                FileOutputStream fout = new FileOutputStream(CommUtils.saveAudioFilePath + File.separator + tmpFileName);
                try {
                    fout.write(buffer);
                } finally {
                    fout.close();
                }

                recordWindowLog("音频下载成功--" + tmpFileName);

                //=====保存加载本地============
                List<ImgPagerAdapterModel> listTemp = new ArrayList<>();
                if (audioFileList == null){
                    audioFileList = new ArrayList<>();
                }
                listTemp.addAll(audioFileList);
                audioFileList.clear();

                // Rebuilt as new item first, then the old entries in their old order.
                audioFileList.add(0,new ImgPagerAdapterModel(CommUtils.saveAudioFilePath + File.separator + tmpFileName, id, title));
                audioFileList.addAll(listTemp);

                recordWindowLog("音频文件添加至播放列表");
                if (judgeAudioAllowable()){
                    playUrlTag = false;
                    update_tip.sendEmptyMessage(1003);
                }
            }
        } catch (Exception e) {
            info = e.toString();

            // The failed id is prepended: existing "7;3" and id "9" become "9;7;3".
            String downloadFailAudioId = sharedPreferences.getString("downloadFailAudioId","");
            if (downloadFailAudioId.length() > 0){
                downloadFailAudioId = id + ";" + downloadFailAudioId;
            }else{
                downloadFailAudioId = id;
            }
            editor.putString("downloadFailAudioId", downloadFailAudioId).apply();

            recordWindowLog("download audio file error --", e);
            e.printStackTrace();
        } finally {
            OSSLog.logDebug(info);
            // Runs on success, failure and non-200 alike, so the icon shown before the request is
            // always hidden.
            hideDownloadViewIcon();
        }
    }


    //删除指定ID的单张图片
    private void deleteSingleImage(final String mediaId) {
        //原始图片id的添加记录 需随之修改
        String picIdList = sharedPreferences.getString("addrtInfoImageId_yj","");
        String picFailIdList = sharedPreferences.getString("picDownloadFailRecord","");

        //当前无任何图片，不用处理删除指定图片
        if (picIdList.length() < 1){
            recordWindowLog("DELETE IMAGE: null");
            //无指定图片，或者某中情况下已删除完毕
        }else{
            //获取指定图片的下载地址
            String url = "RTImg_" + mediaId;
            // The stored download URL doubles as a reference-count key, since several media ids
            // may share one image file.
            String downLoadUrl = sharedPreferences.getString(url,"");
            String tmpFileName = parseNameByUrl(downLoadUrl);
            recordWindowLog("DELETE IMAGE: name = " + tmpFileName);
            //引用计数减一，计数归零时删除本地文件
            int value = sharedPreferences.getInt(downLoadUrl,0);
            // A count of 3 becomes 2 and the file stays; a count of 1, or a missing key (0),
            // removes the key and allows the file to be deleted below.
            final boolean deleteFlag = value <= 1;
            if (deleteFlag){
                editor.remove(downLoadUrl);
            }else{
                editor.putInt(downLoadUrl,value-1);
            }
            editor.apply();
            picIdList = deleteIdFromIds(picIdList, mediaId);
            picFailIdList = deleteIdFromIds(picFailIdList, mediaId);

            //=======================删除指定图片的配置相关记录=====================
            url = "RTImg_" + mediaId;
            String title = "RTImgTit_" + mediaId;
            String channelIds = "RTImgCi_" + mediaId;
            // Removes all three per-id keys and writes both cleaned id lists in one apply.
            editor.remove(url).remove(title).remove(channelIds).
                    putString("addrtInfoImageId_yj",picIdList).
                    putString("picDownloadFailRecord",picFailIdList).apply();

            feedbackOrder(mediaId, "del_media");

            int i = 0;
            picAdapterList = new ArrayList<>();
            // Empty fragments from leading, trailing or doubled ";" are skipped, so only real ids
            // become adapter pages.
            for (String id : picIdList.split(";")){
                if (id.length() > 0){

                    if (mCurrentPlayChannel == 0){
                        i = i + 1;
                    }
                    url = "RTImg_" + id;
                    String imgUrl = sharedPreferences.getString(url,"");
                    String picName = parseNameByUrl(imgUrl);

                    String imagePath = CommUtils.saveImgFilePath + File.separator + picName;

                    View view = selectViewPagerView();

                    picAdapterList.add(new ImgPagerAdapterModel(imagePath, view, id));
                }
            }

            // Posted runnables run in posting order, so playback restarts from the rebuilt
            // picAdapterList before the toast appears.
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    newAllFileIndex = -1;
                    newFilePlayLogic(true);
                }
            });

            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    // The toast tells whether only this id's record went or the file itself was
                    // deleted.
                    if (!deleteFlag){
                        showTextToast("删除图片记录");
                    }else{
                        showTextToast("删除指定图片成功");
                    }
                }
            });


            //==========================图片实际删除===========================
            if (deleteFlag && isPlainFileName(tmpFileName)){
                File file = new File(CommUtils.saveImgFilePath + File.separator + tmpFileName);
                if (file.exists()){
                    if (file.delete()){
                        recordWindowLog("DELETE IMAGE: local image delete success.id=" + mediaId);
                    }else{
                        recordWindowLog("DELETE IMAGE: local image delete failed.id=" + mediaId);
                    }
                }else{
                    recordWindowLog("DELETE IMAGE: local image not exist.id=" + mediaId);
                }
            }
        }
    }




    //删除指定ID的文字消息
    private void deleteSingleText(final String mediaId) {
        leaveWordCurrentPosition = 0;
        // When nothing is cached yet, messages are loaded from the text file as a JSON list;
        // content of one character or less is treated as no messages.
        if (receivePhotoMsgList == null){
            String allTextMsg = FileDealUtil.readStringFormFile(CommUtils.saveTextFilePath);
            if (allTextMsg != null && allTextMsg.length() > 1){
                Type type = new TypeToken<List<ReceivePhotoMsgModel>>() {}.getType();
                receivePhotoMsgList = gson.fromJson(allTextMsg, type);
            }
        }
        if (receivePhotoMsgList != null){
            List<ReceivePhotoMsgModel> l = new ArrayList<>();
            for (ReceivePhotoMsgModel model: receivePhotoMsgList){
                // media_id is compared as text via string concatenation, so every entry whose id
                // prints as mediaId is dropped.
                if (!mediaId.equals(""+model.getMedia_id())){
                    l.add(model);
                }
            }

            receivePhotoMsgList = new ArrayList<>();
            receivePhotoMsgList.addAll(l);
            FileDealUtil.saveStringFile(gson.toJson(receivePhotoMsgList),"word.txt","rt/word");
        }else{
            // With no messages loaded at all, the file is overwritten with an empty string.
            FileDealUtil.saveStringFile("","word.txt","rt/word");
        }

        update_tip.post(new Runnable() {
            @Override
            public void run() {
                showTextToast("删除指定文字成功");
            }
        });
        recordWindowLog("文本消息数量:" + (receivePhotoMsgList == null ? 0 : receivePhotoMsgList.size()));

        // Sent after the file is saved, so the handler sees the filtered list.
        update_tip.sendEmptyMessage(1002);
    }


    //无可播放内容时进入二维码页面
    private void intoInitQrActivity() {
        // Launches nothing when content exists or the QR page was already entered.
        if (isExistContent() || isIntoInitQrActivity){

        }else{

            // While in the HTML page the launch is skipped, yet the flag below is still set, so no
            // later call launches it either.
            if (!isIntoHtmlActivity){
                startActivity(new Intent(MainActivity1.this, PhotoQrCodeActivity.class).putExtra("QRCodeStr",CommUtils.QRCodeString));
            }

            isIntoInitQrActivity = true;
        }
    }

    private boolean isExistContent(){
        // Needs a non-empty file list and at least one allowed channel type; the non-short-circuit
        // "|" gives the same result as "||" on these booleans.
        if (allFileList != null && allFileList.size() > 0 && (isChannelAllowImg | isChannelAllowVid | isChannelAllowOffice)){
            return true;
        }
        return false;
    }

    //文件名不得包含目录部分
    private static boolean isPlainFileName(String name){
        // getName returns the last path component, so only names without separators match: "a.mp3"
        // passes, "../a.mp3" and "x/a.mp3" do not; null, "." and ".." are rejected.
        return name != null && name.equals(new File(name).getName())
                && !name.equals(".") && !name.equals("..");
    }


    //删除语音处理
    private void deleteSingleVoice(final String mediaId){
        try{
            // Resetting first stops any current playback before its file may be deleted.
            if (mediaPlayer != null){
                mediaPlayer.reset();
            }
            if(mediaId.length() > 0){
                String audioIdList = sharedPreferences.getString("addrtInfoAudioId_yj","");
                String failAudioIds = sharedPreferences.getString("downloadFailAudioId","");
                // Nothing is changed when the audio id list is empty, even if other records for
                // this id exist.
                if (audioIdList.length() > 0){
                    String id = "RTAud_" + mediaId;
                    String title = "RTAudTit_" + mediaId;
                    String downLoadUrl = sharedPreferences.getString(id,"");

                    audioIdList = deleteIdFromIds(audioIdList, mediaId);

                    // The failure list is cleaned only when non-empty, then both lists and the
                    // removed keys are written together.
                    if (failAudioIds.length() > 0){
                        failAudioIds = deleteIdFromIds(failAudioIds, mediaId);
                    }
                    editor.remove(id).remove(title).putString("downloadFailAudioId",failAudioIds).putString("addrtInfoAudioId_yj",audioIdList).apply();
                    if(downLoadUrl.length() > 0){
                        String tmpFileName = parseNameByUrl(downLoadUrl);
                        String path = CommUtils.saveAudioFilePath + File.separator + tmpFileName;
                        File audFile = new File(path);
                        // The name must be a bare file name, so the path cannot point outside the
                        // audio folder.
                        if (isPlainFileName(tmpFileName) && audFile.exists()){
                            audFile.delete();
                        }
                    }

                    List<ImgPagerAdapterModel> voiceTemp = new ArrayList<>();
                    if (audioFileList != null){
                        voiceTemp.addAll(audioFileList);
                    }
                    audioFileList = new ArrayList<>();

                    if (voiceTemp.size() > 0) {
                        // All playlist entries with this media id are dropped; the others keep
                        // their order.
                        for (ImgPagerAdapterModel model : voiceTemp) {
                            if (!mediaId.equals(model.getMediaId())) {
                                audioFileList.add(model);
                            }
                        }
                    }

                    // Playback restarts from the first remaining item instead of an index that may
                    // now be out of range.
                    audioIndex = 0;
                    recordWindowLog("deleteSingleVoice : send HANDLER_VOICES_START");
                    if (judgeAudioAllowable()){
                        update_tip.sendEmptyMessage(1003);
                    }
                }
            }

        }catch(Exception e){
            // Any exception in the steps above is only logged, so records already applied stay
            // applied.
            recordWindowLog(getLineNumber() + ":deleteSingleVoice fail!!", e);
        }
    }




}
