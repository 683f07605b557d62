package com.zr.webview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.zr.webview.FTP;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.MarqueeTextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * 显示页（主页）
 */
public class MainActivity extends BaseActivity {

    private OSS mOss;
    private Activity mainActivity;
    private List<ImgPagerAdapterModel> picAdapterList;
    private List<ReceivePhotoMsgModel> receivePhotoMsgList;
    private MarqueeTextView tv_marquee;
    private ExecutorService singleThreadExecutor;
    private boolean playUrlTag;
    /** 音频播放列表 */
    private List<ImgPagerAdapterModel> audioFileList;
    private int mCurrentPlayChannel;
    /** 文件下载中的大小 */
    private long currentSize;
    private boolean isVideoDonwloading;
    private boolean isOfficeReDownloading;
    private boolean isImageIdRepeat;
    private int newAllFileIndex;
    Handler update_tip;
    private boolean isIntoInitQrActivity;

    /**
     * 核对sp中未完成下载的视频，并重新下载
     */
    private boolean checkVideoFileExist() {
        boolean isHaveNotFinishVideo = false;

        // Skipped while a video download runs. The method then returns false.
        if (!isVideoDonwloading) {
            String tmpVideoIds = sharedPreferences.getString("addrtInfoVideoId_yj", "");
            if (!(tmpVideoIds.length() < 1)) {
                String[] videoIdList = tmpVideoIds.split(";");
                String notFinishList = "";
                for (String videoId: videoIdList) {
                    boolean isRTVideoCopyFinish = SpUtils.getBoolean(videoId, false);
                    if (!isRTVideoCopyFinish) {
                        isHaveNotFinishVideo = true;
                        if (notFinishList.length() < 1) {
                            notFinishList = videoId;
                        } else {
                            if (!(notFinishList.contains(videoId))) {
                                notFinishList += ";" + videoId;
                            }
                        }
                    }
                }

                // Returns true whenever unfinished ids are found, and those ids are downloaded
                // again.
                if (isHaveNotFinishVideo) {
                    recordWindowLog("检测到未完成视频id" + notFinishList);
                    String[] notFinishIdList = notFinishList.split(";");
                    downloadRTVideoLogic(notFinishIdList);
                }
            }
        }
        return isHaveNotFinishVideo;
    }

    /**
     * 核对sp中rtOfficeIds记录的Office文件是否已下载完成，未完成的通过FTP补下。
     */
    private void checkOfficeFileExist() {
        if (!isOfficeReDownloading) {
            String tmpOfficeIds = sharedPreferences.getString("rtOfficeIds", "");
            if (tmpOfficeIds.length() < 1) {
                return;
            }

            String[] officeIdList = tmpOfficeIds.split(";");
            List<String> filedIdList = new ArrayList<>();
            for (String officeId: officeIdList) {
                // 核对是否已经修改为下载完成.
                boolean isRTOfficeCopyFinish = SpUtils.getBoolean(officeId, false);
                // 仍未下载完成的文件，将其保存出来.
                if (!isRTOfficeCopyFinish && !filedIdList.contains(officeId)) {
                    // Each unfinished id is kept once. Ids whose done flag is already true are not
                    // downloaded again.
                    filedIdList.add(officeId);
                }
            }

            if (filedIdList.size() < 1) {
                return;
            }

            final List<String> finalFailIdList = filedIdList;
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    isOfficeReDownloading = true;
                    FTP ftp = new FTP(2);

                    FTPClient ftpClient = ftp.getFtpClientHandel();
                    try {
                        ftp.openConnect();
                        for (String officeId: finalFailIdList) {

                            String officeUrlKey = "RTOffice_" + officeId;
                            String officeUrl = sharedPreferences.
                                    getString(officeUrlKey, "");

                            if (officeUrl.contains("/upload")) {
                                String localFilePath = CommUtils.saveOfficeFilePath;
                                String tmpFileHead = officeUrl.substring(officeUrl.indexOf("/upload") + 7);
                                String tmpFileName = parseNameByUrl(officeUrl);

                                FTPFile[] files = ftpClient.listFiles(tmpFileHead);
                                // An empty listing means the server has no such file. The id's
                                // done flag stays false, so a later check tries it again.
                                if (files.length == 0) {
                                    recordWindowLog(tmpFileHead + " rtMediaUpdate():该文件在FTP服务器上不存在");
                                    continue;
                                }

                                File localFile = new File(localFilePath + File.separator + tmpFileName);
                                if (!isInsideDir(localFilePath, localFile)) {
                                    recordWindowLog(tmpFileHead + " rtMediaUpdate():文件名无效");
                                    continue;
                                }

                                File dstFile = new File(localFilePath);
                                if (!dstFile.exists()) {
                                    dstFile.mkdirs();
                                }

                                long localSize = 0;
                                // 获取ftp上的文件大小
                                long ftpFileSize = files[0].getSize();

                                if (localFile.exists()) {
                                    localSize = localFile.length();
                                    if (localSize > ftpFileSize) {
                                        localFile.delete();
                                    }
                                }

                                // 从本地已有大小处续传
                                OutputStream out = new FileOutputStream(localFile, true);
                                // This resumes a partial download. The stream above appends to the
                                // local file, and the server is told to start at the local length.
                                // For example, with 4096 of 10000 bytes on disk, the server sends
                                // the remaining 5904 bytes, which land after the existing ones.
                                ftpClient.setRestartOffset(localSize);
                                InputStream in = ftpClient.retrieveFileStream(tmpFileHead);
                                byte[] bytes = new byte[1024];
                                int s;
                                while ((s = in.read(bytes)) != -1) {
                                    out.write(bytes, 0, s);
                                }

                                // Commons Net needs this call after the stream from
                                // retrieveFileStream is drained. It reads the server's
                                // transfer-complete reply before the next command on the same
                                // connection.
                                ftpClient.completePendingCommand();
                                ftp.closeConnect();
                                recordWindowLog("Office文件补下成功:" + tmpFileHead);

                                //修改重新下载完成的文件标识
                                SpUtils.put(officeId, true);
                            } else {
                                recordWindowLog("officeUrl do not contain “/upload”");
                            }
                        }

                    } catch (Exception e) {
                        recordWindowLog("download office file error --", e);
                    } finally {
                        // Cleared even when an exception ends the pass, so later checks are not
                        // blocked for good.
                        isOfficeReDownloading = false;
                    }
                }
            });
        }
    }

    /**
     * 保存下发图片信息至sp，并下载图片
     */
    private void updateRTImage(boolean isHaibao, String id, String file_location, String title, String channelId) {
        try {
            String tmpId = sharedPreferences.getString("addrtInfoImageId_yj", "");
            if (tmpId.length() > 0) {
                if (tmpId.contains(id)) {
                    isImageIdRepeat = true;
                    recordWindowLog("接收到相同id的图片资源");
                    // A repeated id is still acknowledged, so the sender gets a reply.
                    feedbackOrder(id, "add_media");
                    return;
                } else {
                    // New ids are prepended, so the list stays newest first.
                    tmpId = id + ";" + tmpId;
                    isImageIdRepeat = false;
                }
            } else {
                tmpId = id;
            }

            // 把文件名，名称和id保存在本地sp
            String picUrl = "RTImg_" + id;
            String picTitle = "RTImgTit_" + id;
            String pic_channel_id = "RTImgCi_" + id;
            editor.putString(picUrl, file_location)
                    .putString(picTitle, title)
                    .putString(pic_channel_id, channelId)
                    .putString("addrtInfoImageId_yj", tmpId)
                    .putInt(file_location, sharedPreferences.getInt(file_location, 0)+1);
            if (isHaibao) {
                // Poster images store the URL with a trailing "#". This replaces the plain URL put
                // above for the same key before apply.
                editor.putString(picUrl, file_location + "#");
            }
            editor.apply();
            recordWindowLog("Image has save sp mediaId = " + id);
            feedbackOrder(id, "add_media");

            // "0" is the default channel. Any other channel id is passed on with message 1016.
            if (!"0".equals(channelId)) {
                messageSend(1016, 0, channelId);
            }

            // 下载图片
            File dstFile = new File(CommUtils.saveImgFilePath);
            if (!dstFile.exists()) {
                dstFile.mkdirs();
            }
            downloadImageByOss(file_location, id, isHaibao);

        } catch (Exception e) {
            recordWindowLog("图片下发消息接收失败", e);
        }
    }

    /**
     * 处理下发的文字消息<p>
     * 从数据库读取文字列表，刷新滚动文字显示，并反馈
     *
     * @param def MQTT消息中的file_url字段
     * @param id MQTT消息中的mediaId字段
     */
    private void updateRTText(String id, String def) {
        try {
            // The text shown is rebuilt from the database, not taken from the message. def only
            // has to be non-empty.
            if (def.length() > 0) {
                // 接收到的文字消息
                ArrayList<AppFileBean> text_data_list = AppFileDao.getInstance(getApplicationContext())
                        .queryTextByIndex();
                receivePhotoMsgList = new ArrayList<ReceivePhotoMsgModel>();
                for (int i = 0; i < text_data_list.size(); i++) {
                    AppFileBean fileBean = text_data_list.get(i);
                    ReceivePhotoMsgModel model = new ReceivePhotoMsgModel();
                    model.setMedia_url(fileBean.getMedia_url());
                    model.setTitle(fileBean.getTitle());
                    model.setMedia_id(fileBean.getMedia_id());
                    receivePhotoMsgList.add(model);
                }
                if (tv_marquee.getVisibility() != View.VISIBLE) {
                    tv_marquee.removeMarqueeCompleteListener();
                }

                // Message 1013 is sent before 1002.
                update_tip.sendEmptyMessage(1013);
                update_tip.sendEmptyMessage(1002);

                feedbackOrder(id, "add_media");
            } else {
                Toast.makeText(mainActivity, "mediaUrl为空", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            recordWindowLog("文字下发信息接收失败", e);
        }
    }

    /**
     * 处理服务器下推过来的视频。更新视屏列表
     *
     * @param tempId 视频序号
     * @param tempUrl 视频下载地址
     * @param tempTitle 视频标题
     * @param id 频道id，"0"为默认频道
     *
     */
    private void updateRTVideo(String tempId, String tempUrl,
                               String tempTitle, String id) {
        try {
            String tmpId = sharedPreferences.getString("addrtInfoVideoId_yj", "");
            if (JHStringUtils.isEmpty(tmpId)) {
                tmpId = tempId;
            } else {
                // A repeated id is still acknowledged, but it is not stored or downloaded again.
                if (tmpId.contains(tempId)) {
                    recordWindowLog("此视频已经接收 mediaId=" + tempId);
                    feedbackOrder(tempId, "add_media");
                    return;
                }
                tmpId = tempId + ";" + tmpId;
            }

            String tempVideoUrl = "RTVid_" + tempId;
            String tempVideoTitle = "RTVidTit_" + tempId;
            String temVideoChannelId = "RTVidCi_" + tempId;
            // Maps the file name to its channel id, so the channel can be found from the local
            // file name alone.
            String tempVideoNameToCi = "Ci_" + parseNameByUrl(tempUrl);
            editor.putString(tempVideoUrl, tempUrl).putString(tempVideoTitle, tempTitle)
                    .putString(temVideoChannelId, id)
                    .putString(tempVideoNameToCi, id)
                    .putString("addrtInfoVideoId_yj", tmpId)
                    .putInt(tempUrl, sharedPreferences.getInt(tempUrl, 0)+1)
                    .apply();
            feedbackOrder(tempId, "add_media");
            recordWindowLog("视频记录本地化. mediaUrl=" + tempUrl);
            if (!"0".equals(id)) {
                messageSend(1016, 0, id);
            }

            // 更新全局视频显示内容
            String videoUrl = "";

            if (tmpId.length() >= 1) {
                int setNums = 0;
                // Ids are stored newest first, so the newest videos come first in the joined URL
                // list.
                String[] idArr = tmpId.split(";");

                for (String indexId: idArr) {
                    String indexVideoKey = "RTVid_" + indexId;
                    String indexVideoUrl = sharedPreferences.getString(indexVideoKey, "");
                    if (indexVideoUrl.length() > 0) {
                        if (videoUrl.length() > 0) {
                            videoUrl += ";" + indexVideoUrl;
                        } else {
                            videoUrl = indexVideoUrl;
                        }
                    }
                    setNums++;
                    // In channel 0 the list stops after CommUtils.videoSettingnums ids. Ids
                    // without a stored URL still count toward the limit. For example, with a limit
                    // of 3 and ids "9;8;7;6", only 9, 8 and 7 are read. Other channels take every
                    // id.
                    if (mCurrentPlayChannel == 0 && setNums >= CommUtils.videoSettingnums) {
                        break;
                    }
                }
                CommUtils.addrtInfoVideoUrl = videoUrl;
            } else {
                CommUtils.addrtInfoVideoUrl = "";
            }

            recordWindowLog("下载新视频" + tempUrl);
            downloadRTVideoLogic(new String[]{tempId});
        } catch (Exception e) {
            recordWindowLog("视频下发信息接收失败", e);
        }
    }

    // 音频下发服务器请求
    private void updateRTVoice(String audioId, String audioUrl, String audioTitle) {
        // Set before the duplicate check, so even a repeated id updates the current audio URL.
        CommUtils.addrtInfoAudioUrl = audioUrl;
        String tmpId = sharedPreferences.getString("addrtInfoAudioId_yj", "");
        if (tmpId.length() > 0) {
            if (tmpId.contains(audioId)) {
                feedbackOrder(audioId, "add_media");
                recordWindowLog("接收到音频ID重复");
                return;
            } else {
                tmpId = audioId + ";" + tmpId;
            }
        } else {
            tmpId = audioId;
        }

        // 把文件名，名称和id保存在本地sp
        String audioNameUrl = "RTAud_" + audioId;
        String audioNameTitle = "RTAudTit_" + audioId;
        editor.putString(audioNameUrl, audioUrl)
                .putString(audioNameTitle, audioTitle)
                .putString("addrtInfoAudioId_yj", tmpId).apply();
        feedbackOrder(audioId, "add_media");

        // 启动线程，下载音频
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor, off the calling thread.
                downloadAudioByOss(audioUrl, audioId, audioTitle);
            }
        });
    }

    /**
     * 以oss方式下载音频，并将音频放入播放队列
     *
     * @param file_location 下载地址
     * @param id 音频id
     * @param title 音频标题
     */
    private void downloadAudioByOss(final String file_location, final String id, final String title) {
        // CLEAR_TOP brings the existing MainActivity forward and closes activities above it.
        if (isIntoInitQrActivity) {
            startActivity(new Intent(mainActivity, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

        // 新建音频文件存储路径
        File dstFile = new File(CommUtils.saveAudioFilePath);
        if (!dstFile.exists()) {
            dstFile.mkdirs();
        }

        String filePath ;
        // A "_999_" marker and everything after its last occurrence are cut off the object key.
        // The key starts after the "/" before "upload". For example, ".../upload/a/b.mp3_999_2"
        // gives "upload/a/b.mp3", and ".../upload/a/b.mp3" gives the same key.
        if (!file_location.contains("_999_")) {
            filePath = file_location.substring(
                    file_location.indexOf("/upload") + 1);
        } else {
            filePath = file_location.substring(
                    file_location.indexOf("/upload") + 1,
                    file_location.lastIndexOf("_999_"));
        }

        long time = System.currentTimeMillis();
        OSSLog.logDebug("get start");

        // 创建GetObjectRequest对象
        OSSLog.logDebug("create GetObjectRequest");
        GetObjectRequest get = new GetObjectRequest(CommUtils.BUCKET_NAME, filePath);
        // Asks the OSS SDK to check the downloaded data against its CRC64.
        get.setCRC64(OSSRequest.CRC64Config.YES);

        // 设置下载进度回调
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Percent of bytes received. For example, 512 of 2048 gives 25.
                int progress = (int) ((100L * currentSize) / totalSize);
                OSSLog.logDebug("下载进度: " + String.valueOf(progress) + "%");

                // The progress bar is scaled to 90 at most. For example, 25% becomes 22.
                int actualDownloadedWidth = progress * 90 / 100;
                changeDownloadViewProgress(actualDownloadedWidth, 3);
            }
        });
        OSSLog.logDebug("asyncGetObject");
        showDownloadViewIcon();

        String info = "";
        try {
            GetObjectResult result = mOss.getObject(get);

            if (result.getStatusCode() == 200) {
                long inputStreamLength = result.getContentLength();
                InputStream inputStream = result.getObjectContent();
                // The whole object is held in memory, sized by the reported content length.
                byte[] buffer = new byte[(int) inputStreamLength];
                int count = 0;
                // read may return fewer bytes than asked, so it is repeated until the buffer is
                // full.
                while (count < inputStreamLength) {
                    count += inputStream.read(buffer, count, (int) inputStreamLength - count);
                }

                // 保存声音文件
                String tmpFileName = parseNameByUrl(file_location);
                File audioFile = new File(CommUtils.saveAudioFilePath
                        + File.separator + tmpFileName);
                if (!isInsideDir(CommUtils.saveAudioFilePath, audioFile)) {
                    throw new IOException("invalid audio file name: " + tmpFileName);
                }
                FileOutputStream fout = new FileOutputStream(audioFile);
                fout.write(buffer);
                fout.close();
                recordWindowLog("音频下载成功--" + tmpFileName);

                // 将音频文件列表 置于旧队列之前
                List<ImgPagerAdapterModel> audio_list_now = new ArrayList<ImgPagerAdapterModel>();
                if (audioFileList == null) {
                    audioFileList = new ArrayList<ImgPagerAdapterModel>();
                }
                // 将当前音频列表现有音频分离出来
                audio_list_now.addAll(audioFileList);
                // 清空原有音频列表
                audioFileList.clear();
                // The new audio goes first, and the earlier entries follow in their old order.
                audioFileList.add(0, new ImgPagerAdapterModel(
                        CommUtils.saveAudioFilePath + File.separator + tmpFileName, id, title));
                audioFileList.addAll(audio_list_now);
                recordWindowLog("音频文件添加至播放列表");
                // 允许播放音频时才通知刷新
                if (judgeAudioAllowable()) {
                    // Reset before message 1003 is sent, and only when audio playback is allowed.
                    playUrlTag = false;
                    update_tip.sendEmptyMessage(1003);
                }
            }
        } catch (Exception e) {
            info = e.toString();
            // The failed id is prepended to the ";"-separated downloadFailAudioId list.
            String failAudioIds = sharedPreferences.
                    getString("downloadFailAudioId", "");
            if (failAudioIds.length() > 0) {
                failAudioIds = id + ";" + failAudioIds;
            } else {
                failAudioIds = id;
            }
            editor.
                    putString("downloadFailAudioId", failAudioIds).
                    apply();
            recordWindowLog("download audio file error --", e);
            e.printStackTrace();
        } finally {
            OSSLog.logDebug(info);
            // Runs on success and failure alike, so the download icon shown above is always
            // hidden.
            hideDownloadViewIcon();
        }
    }

    /**
     * 删除指定id的图片记录，反馈图片id，重建轮播列表；
     * 没有其它记录引用该图片时删除本地文件
     *
     * @param id 图片序号
     *
     */
    private void deleteSingleImage(String id) {
        String tmpId = sharedPreferences.getString("addrtInfoImageId_yj", "");
        String tmpFailId = sharedPreferences.getString("picDownloadFailRecord", "");
        if (tmpId.length() < 1) {
            recordWindowLog("DELETE IMAGE: null");
        } else {
            String pictureUrl = "RTImg_" + id;
            String path = sharedPreferences.getString(pictureUrl, "");
            String tmpFileName = parseNameByUrl(path);
            recordWindowLog("DELETE IMAGE: name = " + tmpFileName);
            boolean isThereAnotherTheirs = false;
            int cLen = sharedPreferences.getInt(path,0);
            // A count of 1 or less means this record was the last one using the file. Despite its
            // name, isThereAnotherTheirs is then true, and it means the file may be deleted below.
            if (cLen <= 1) {
                isThereAnotherTheirs = true;
                editor.remove(path);
            } else {
                editor.putInt(path, cLen-1);
            }
            editor.apply();

            // The id is removed from both the image list and the failed-download list.
            tmpId = deleteIdFromIds(tmpId, id);
            tmpFailId = deleteIdFromIds(tmpFailId, id);

            pictureUrl = "RTImg_" + id;
            String pictureTitle = "RTImgTit_" + id;
            String pictureCId = "RTImgCi_" + id;
            editor.remove(pictureUrl)
                    .remove(pictureTitle)
                    .remove(pictureCId)
                    .putString("addrtInfoImageId_yj", tmpId)
                    .putString("picDownloadFailRecord", tmpFailId)
                    .apply();
            feedbackOrder(id, "del_media");
            int setNums = 0;

            // The carousel is rebuilt from the remaining ids in stored order, newest first.
            picAdapterList = new ArrayList<ImgPagerAdapterModel>();
            String[] idArr = tmpId.split(";");

            for (String indexId: idArr) {
                // Splitting an empty id list gives one empty string. This check keeps it out of
                // the carousel.
                if (indexId.length() > 0) {
                    if (mCurrentPlayChannel == 0) {
                        setNums++;
                    }
                    pictureUrl = "RTImg_" + indexId;
                    path = sharedPreferences.getString(pictureUrl, "");
                    String fileName = parseNameByUrl(path);
                    String imgPath = CommUtils.saveImgFilePath + File.separator + fileName;

                    View newPageView = selectViewPagerView();

                    picAdapterList.add(new ImgPagerAdapterModel(imgPath, newPageView, indexId));
                }
            }

            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    // The index is reset to -1 before the rebuilt picAdapterList is played from
                    // the handler's thread.
                    newAllFileIndex = -1;
                    newFilePlayLogic(true);
                }
            });

            // Effectively-final copy so the anonymous Runnable can capture it.
            boolean isThereAnotherTheirsCopy = isThereAnotherTheirs;
            update_tip.post(new Runnable() {
                @Override
                public void run() {

                    // The toast tells whether only the record was removed or the file was deleted
                    // too.
                    if (!isThereAnotherTheirsCopy) {
                        showTextToast("删除图片记录");
                    } else {
                        showTextToast("删除指定图片成功");
                    }
                }
            });


            // 没有其它记录引用该图片时，删掉实体文件
            if (isThereAnotherTheirs) {
                File dstFile = new File(CommUtils.saveImgFilePath + File.separator + tmpFileName);
                // The file is deleted only if its name resolves inside the image directory.
                if (!isInsideDir(CommUtils.saveImgFilePath, dstFile)) {
                    recordWindowLog("DELETE IMAGE: invalid file name.id=" + id);
                } else if (dstFile.exists()) {
                    if (dstFile.delete()) {
                        recordWindowLog("DELETE IMAGE: local image delete success.id=" + id);
                    } else {
                        recordWindowLog("DELETE IMAGE: local image delete failed.id=" + id);
                    }
                } else {
                    recordWindowLog("DELETE IMAGE: local image not exist.id=" + id);
                }
            }
        }
    }

    /**
     * 判断文件是否位于指定目录之下
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            // The base always ends with a separator, so a sibling directory that shares the prefix
            // does not pass. For example, base "/data/img" becomes "/data/img/", and
            // "/data/img2/a.jpg" is rejected. Canonical paths also resolve ".." and links first,
            // so a name like "../x" that leaves the directory is rejected.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If either path cannot be resolved, the file counts as outside, and every caller then
            // skips or fails that file.
            return false;
        }
    }

}
