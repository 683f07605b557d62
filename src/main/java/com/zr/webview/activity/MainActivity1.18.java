/*
 * Downloads images and office documents from an OSS bucket, saves them inside fixed local folders,
 * and feeds the results into the activity's picture list and its update_tip handler. It also loads
 * pictures and videos from a USB folder into the picture list and the video playlists. Image
 * downloads are queued on singleThreadExecutor; each reads the whole object into memory, writes it
 * through fileInsideFolder, then calls imgDownloadFinishLogic, which inserts the picture and posts
 * messages to update_tip. The three download-indicator methods post their view changes to
 * update_tip. SharedPreferences keep a record of failed image ids, and the id is removed after a
 * finished download or a missing-key error.
 */
package com.zr.webview.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.google.gson.Gson;
import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.adapter.ImgPagerAdapter;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.UPanFileInfoModel;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.DownloadUtil;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class MainActivity1 extends BaseActivity {

    /**
     * Context for the restart intents and for each new ImgPagerAdapter.
     */
    private Activity mainActivity;
    /**
     * Start of the current 45-second window in sendMsgToGuardServer; it starts at 0, so the first
     * call always opens a new window.
     */
    private long mLastSendToGuardTime;
    /**
     * Raised once per elapsed 45-second window; from the third window onward an error line is
     * logged.
     */
    private int mainThreadNoResponseNum = 0;
    /**
     * Downloaded images are inserted at index 0, and USB pictures are appended at the end.
     */
    private List<ImgPagerAdapterModel> picAdapterList;//图片集合
    private ImgPagerAdapter imgPagerAdapter;
    private OSS mOss;//oss对象
    /**
     * Its background is cast to AnimationDrawable when shown or hidden, so the layout must give it
     * an animation-list background.
     */
    private ImageView downloadImgMarkView;
    /**
     * Progress bar whose height and colour are set by changeDownloadViewProgress.
     */
    private LinearLayout llaabb;
    /**
     * Name and size records of USB videos, read from and written back to the JSON-lines list file.
     */
    private List<UPanFileInfoModel> uPanFileInfoList;
    /**
     * Image downloads from downloadImageByOss are submitted here, so they run off the caller's
     * thread.
     */
    private ExecutorService singleThreadExecutor;
    /**
     * When true, each download restarts this activity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private boolean isIntoInitQrActivity;
    private IjkVideoView ijkVideoView;
    private VideoView videoView;
    /**
     * Lowered by 2 in dealDamagedPics when it is above 2.
     */
    private int viewPagerCurrentPosition;

    private Gson gson;

    /**
     * The argument must be an ImgPagerAdapterModel, because it is cast to one to read its mediaId.
     * It is removed from the list, and the image is downloaded again using the URL stored under
     * "RTImg_" plus that id.
     */
    private void dealDamagedPics(Object object) {
        //将图片列表中的损坏照片剔除
        if(picAdapterList != null) picAdapterList.remove(object);
        // The new adapter gets its own copy, so later changes to picAdapterList do not reach it
        // until it is rebuilt.
        List<ImgPagerAdapterModel> resultList = new ArrayList<>();
        resultList.addAll(picAdapterList);
        imgPagerAdapter = new ImgPagerAdapter(resultList, mainActivity, isFullScreen);
        // For example, position 5 becomes 3, while positions 0 to 2 are left as they are.
        if(viewPagerCurrentPosition > 2) viewPagerCurrentPosition -= 2;
        String mediaId = ((ImgPagerAdapterModel) object).getMediaId();
        recordWindowLog("图片损坏");
        // If no URL was stored, the empty default makes downloadImageByOss log an empty address
        // and stop without downloading.
        String imgUrl = sharedPreferences.getString("RTImg_" + mediaId, "");
        downloadImageByOss(imgUrl, mediaId, false);
    }

    /**
     * Runs on the download thread after the file is saved. It shows the picture only if the id
     * still exists in SharedPreferences, and in the normal path it ends by clearing the id's
     * failure record.
     */
    private void imgDownloadFinishLogic(String mediaUrl, boolean haibao, String mediaId) {
        recordWindowLog("下载完成：" + mediaUrl);
        // The "#" marker becomes part of the URL given to parseNameByUrl for the display path, not
        // for the saved file name.
        if (haibao) mediaUrl += "#";
        //当返回mediaId 查询到需要下载的 mediaId存在的时候再展示图片列表
        if (ifImageIdExistForSp(mediaId)) {
            String rtUrlImgPath;
            // This check runs after the marker is added, so only an empty URL with haibao false
            // returns here; that early return also skips clearSingleErrImg.
            if (mediaUrl.length() < 1) return;
            String pingtaiMediaNameTmp = parseNameByUrl(mediaUrl);
            // The relative path is sent in the handler message, while the model below stores the
            // absolute path under saveImgFilePath.
            rtUrlImgPath = "./../rt/img/" + pingtaiMediaNameTmp;

            View view = selectViewPagerView();
            //往集合中添加图片  ViewPager 利用协调者
            if (picAdapterList == null) picAdapterList = new ArrayList<>();

            //如果imageId重复
            if (isImageIdRepeat) {
                // With repeated ids allowed, earlier entries for this mediaId are dropped so the
                // new copy replaces them.
                for (int i = 0; i < picAdapterList.size(); i++) {
                    if (picAdapterList.get(i).getMediaId().equals(mediaId)) {
                        picAdapterList.remove(i);
                    }
                }
            }
            // Inserting at index 0 puts the newest image first in the pager.
            picAdapterList.add(0, new ImgPagerAdapterModel(CommUtils.saveImgFilePath + File.separator + pingtaiMediaNameTmp, view, mediaId));

            // When pictures may be shown, playUrlTag is cleared and message 701 carries -1 for a
            // repeated id or 0 otherwise. If they may not be shown, message 1007 is sent instead.
            if (judgePicturesAllowable()) {
                //图片插播在视频前的处理
                playUrlTag = false;
                if (isImageIdRepeat) {
                    messageSend(701, -1, rtUrlImgPath);
                } else {
                    messageSend(701, 0, rtUrlImgPath);
                }

            } else {
                //更新提示
                update_tip.sendEmptyMessage(1007);
            }

            // Message 1002 is sent in both branches.
            update_tip.sendEmptyMessage(1002);
        } else {
            recordWindowLog("此imageId已在sp中删除记录 " + mediaId);
        }

        clearSingleErrImg(mediaId);
    }

    /**
     * Restarts the activity first if needed, then queues the download. A null or empty URL only
     * logs and never shows the indicator.
     */
    private void downloadImageByOss(final String imgUrl, final String mediaId, final boolean haibao) {
        //去初始化页面的处理
        if (isIntoInitQrActivity) {
            startActivity(new Intent(mainActivity, MainActivity1.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (imgUrl != null && !imgUrl.equals("")) {
                    String objectName;
                    if (!imgUrl.contains("_999_")) {//取 /upload 之后的路径作为对象名
                        objectName = imgUrl.substring(imgUrl.indexOf("/upload") + 1);
                    } else {
                        objectName = imgUrl.substring(imgUrl.indexOf("/upload") + 1, imgUrl.lastIndexOf("_999_"));
                    }
                    System.currentTimeMillis();
                    OSSLog.logDebug("get start");
                    // 创建GetObjectRequest对象
                    OSSLog.logDebug("create GetObjectRequest");
                    // This flag stays false until the finally block sets it again, whatever the
                    // outcome.
                    isReDownloadPicFinish = false;
                    showDownloadViewIcon();
                    GetObjectRequest get = new GetObjectRequest(CommUtils.BUCKET_NAME, objectName);
                    // 设置下载进度回调
                    get.setCRC64(OSSRequest.CRC64Config.YES);
                    get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                        @Override
                        public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                            Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                            // Percent done scaled to 0..90 for the bar height; for example, 50%
                            // gives 45. Type 1 falls to the green default colour.
                            int progress = (int) (100 * currentSize / totalSize);
                            OSSLog.logDebug("下载进度: " + String.valueOf(progress) + "%");
                            int totalWidth = progress * 90 / 100;
                            changeDownloadViewProgress(totalWidth, 1);
                        }
                    });
                    OSSLog.logDebug("asyncGetObject");
                    // Stays empty unless a client or service exception sets it, then it is logged
                    // in finally.
                    String info = "";
                    try {
                        // 同步执行下载请求，返回结果
                        GetObjectResult getResult = mOss.getObject(get);
                        // A status other than 200 ends without saving, and finally still hides the
                        // indicator.
                        if (getResult.getStatusCode() == 200) { // Get Object
                            long length = getResult.getContentLength();
                            InputStream inputStream = getResult.getObjectContent();
                            // The whole object is held in memory, in a buffer sized to the
                            // reported content length.
                            byte[] buffer = new byte[(int) length];
                            int readCount = 0;
                            try {
                                // read may return fewer bytes than requested, so it loops until
                                // the buffer is full. An early end of the stream throws, and that
                                // is caught below as an IO error.
                                while (readCount < length) {
                                    int n = inputStream.read(buffer, readCount, (int) length - readCount);
                                    if (n < 0) throw new IOException("stream ended before content length");
                                    readCount += n;
                                }
                            } finally {
                                inputStream.close();
                            }
                            String tmpFileName = parseNameByUrl(imgUrl);
                            // fileInsideFolder rejects names that resolve outside saveImgFilePath,
                            // and that rejection is logged as an IO error.
                            FileOutputStream fout = new FileOutputStream(fileInsideFolder(CommUtils.saveImgFilePath, tmpFileName));
                            try {
                                fout.write(buffer);
                            } finally {
                                fout.close();
                            }
                            if(isIntoInitQrActivity)startActivity(new Intent(mainActivity, MainActivity1.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));//oss下载完轮播图片或者视频启动默认页面
                            imgDownloadFinishLogic(imgUrl, haibao, mediaId);
                        }
                    } catch (ClientException e) {
                        // 本地异常，如网络异常等
                        info = e.toString();
                    } catch (ServiceException e) {
                        Log.e("ErrorCode", e.getErrorCode());
                        Log.e("RequestId", e.getRequestId());
                        Log.e("HostId", e.getHostId());
                        Log.e("RawMessage", e.getRawMessage());
                        info = e.toString();
                        // Only a missing object clears both the stored image and its failure
                        // record; other service errors leave the record in place.
                        if (e.getErrorCode().equals("NoSuchKey")) {
                            deleteSingleImage(mediaId);
                            clearSingleErrImg(mediaId);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        recordWindowLog("FileNotFound异常：" + e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        recordWindowLog("IO异常：" + e.getMessage());
                    } finally {
                        OSSLog.logDebug(info);
                        isReDownloadPicFinish = true;
                        hideDownloadViewIcon();
                    }
                } else {
                    recordWindowLog("图片地址空");
                }
            }
        });
    }

    /**
     * True for the whole time downloadOfficeByOss runs.
     */
    private boolean isOfficeReDownloading;

    /**
     * Unlike image downloads, this runs on the calling thread and blocks it until the download
     * ends. On success it marks the id true in SpUtils, resets currentOfficeIndex to 0 and sends
     * message 704.
     */
    private void downloadOfficeByOss(final String officeUrl, final String officeId) {
        //去初始化页面的处理
        if (isIntoInitQrActivity) {
            startActivity(new Intent(mainActivity, MainActivity1.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        File file = new File(CommUtils.saveOfficeFilePath);
        // Creates the office folder so that the file write below can succeed.
        if (!file.exists()) file.mkdirs();

        isOfficeReDownloading = true;
        String objectName;
        // Same object-name rule as for images, taking the path from "/upload" and cutting it at
        // the last "_999_".
        if (!officeUrl.contains("_999_")) {//取 /upload 之后的路径作为对象名
            objectName = officeUrl.substring(officeUrl.indexOf("/upload") + 1);
        } else {
            objectName = officeUrl.substring(officeUrl.indexOf("/upload") + 1, officeUrl.lastIndexOf("_999_"));
        }
        System.currentTimeMillis();
        OSSLog.logDebug("get start");
        // 创建GetObjectRequest对象
        OSSLog.logDebug("create GetObjectRequest");
        showDownloadViewIcon();
        GetObjectRequest get = new GetObjectRequest(CommUtils.BUCKET_NAME, objectName);
        // 设置下载进度回调
        get.setCRC64(OSSRequest.CRC64Config.YES);
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                int progress = (int) (100 * currentSize / totalSize);
                OSSLog.logDebug("下载进度: " + String.valueOf(progress) + "%");
                int totalWidth = progress * 90 / 100;
                // Type 4 gives the bar its pink colour.
                changeDownloadViewProgress(totalWidth, 4);
            }
        });
        OSSLog.logDebug("asyncGetObject");
        String info = "";
        try {
            // 同步执行下载请求，返回结果
            GetObjectResult getResult = mOss.getObject(get);
            if (getResult.getStatusCode() == 200) { // Get Object
                long length = getResult.getContentLength();
                InputStream inputStream = getResult.getObjectContent();
                byte[] buffer = new byte[(int) length];
                int readCount = 0;
                try {
                    while (readCount < length) {
                        int n = inputStream.read(buffer, readCount, (int) length - readCount);
                        if (n < 0) throw new IOException("stream ended before content length");
                        readCount += n;
                    }
                } finally {
                    inputStream.close();
                }
                String tmpFileName = parseNameByUrl(officeUrl);
                FileOutputStream fout = new FileOutputStream(fileInsideFolder(CommUtils.saveOfficeFilePath, tmpFileName));
                fout.write(buffer);
                fout.close();
                recordWindowLog("Office文件下载成功--");
                SpUtils.put(officeId, true);
                currentOfficeIndex = 0;
                update_tip.sendEmptyMessage(704);
            }
        } catch (ClientException e) {
            // 本地异常，如网络异常等
            info = e.toString();
        } catch (ServiceException e) {
            Log.e("ErrorCode", e.getErrorCode());
            Log.e("RequestId", e.getRequestId());
            Log.e("HostId", e.getHostId());
            Log.e("RawMessage", e.getRawMessage());
            // Service errors are only logged here, with no cleanup of stored records.
            info = e.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            recordWindowLog("FileNotFound异常：" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            recordWindowLog("IO异常：" + e.getMessage());
        } finally {
            OSSLog.logDebug(info);
            isOfficeReDownloading = false;
            hideDownloadViewIcon();
        }
    }

    /**
     * Both paths are made canonical, and the target must start with the base path plus a
     * separator. For example, folder "/sd/img" with name "../x.jpg" resolves to "/sd/x.jpg", which
     * does not start with "/sd/img/", so an IOException is thrown.
     */
    private static File fileInsideFolder(String folder, String name) throws IOException {
        File base = new File(folder).getCanonicalFile();
        File target = new File(folder + File.separator + name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("invalid file name: " + name);
        }
        return target;
    }

    /**
     * Removes one id from the failure-record string in SharedPreferences; apply writes it back in
     * the background.
     */
    private void clearSingleErrImg(String mediaId) {
        String picDownloadFailRecord = sharedPreferences.getString("picDownloadFailRecord", "");
        picDownloadFailRecord = deleteIdFromIds(picDownloadFailRecord, mediaId);
        editor.putString("picDownloadFailRecord", picDownloadFailRecord).apply();
    }

    /**
     * Starts the animation only if it is not already running. The bar is made transparent until
     * the first progress update gives it a colour.
     */
    private void showDownloadViewIcon() {
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable anim = (AnimationDrawable) downloadImgMarkView.getBackground();
                if (!anim.isRunning()) anim.start();
                downloadImgMarkView.setVisibility(View.VISIBLE);
                llaabb.setBackgroundColor(Color.TRANSPARENT);
                llaabb.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * totalWidth is passed as the height argument of the layout params, so the bar grows
     * vertically from the parent's bottom. Types 2, 3 and 4 each get their own colour, and any
     * other value uses green. The margins are in pixels.
     */
    private void changeDownloadViewProgress(final int totalWidth, final int type) {
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, totalWidth);
                p1.leftMargin = 8;
                p1.rightMargin = 5;
                p1.bottomMargin = 16;
                p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                switch (type) {
                    case 2:
                        llaabb.setBackgroundColor(Color.parseColor("#1DA4E4"));
                        break;
                    case 3:
                        llaabb.setBackgroundColor(Color.parseColor("#FFAA00"));
                        break;
                    case 4:
                        llaabb.setBackgroundColor(Color.parseColor("#FF6EB4"));
                        break;
                    default:
                        llaabb.setBackgroundColor(Color.parseColor("#75B523"));
                        break;
                }
                llaabb.setLayoutParams(p1);
            }
        });
    }

    /**
     * Stops the animation and hides both views, on every download outcome.
     */
    private void hideDownloadViewIcon() {
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable anim = (AnimationDrawable) downloadImgMarkView.getBackground();
                if (anim.isRunning()) anim.stop();
                downloadImgMarkView.setVisibility(View.GONE);
                llaabb.setVisibility(View.GONE);
            }
        });
    }

    private long currentSize;
    /**
     * False while an image download is running.
     */
    private boolean isReDownloadPicFinish;

    /**
     * Inflates a new view with no parent on each call, so each picture model gets its own view.
     */
    private View selectViewPagerView() {
        return getLayoutInflater().inflate(R.layout.item_vp_pic, null);
    }

    /**
     * Reset to 0 after each successful office download.
     */
    private int currentOfficeIndex;

    /**
     * Downloads to a ".tmp" file and renames it only on success, so the final file is replaced
     * only after a finished download. A failure is only logged.
     */
    private void updateQCR(String url) {
        recordWindowLog("updateQCR is downloading****");
        DownloadUtil.get(false).download(url, CommUtils.saveRootPath, "QRCodeString.jpg.tmp", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                recordWindowLog("二维码 download success****");
                String QRCodeStringFilePathTmp = CommUtils.saveRootPath + File.separator + "QRCodeString.jpg.tmp";
                File QRCodeStringTmp = new File(QRCodeStringFilePathTmp);
                String QRCodeStringFilePath = CommUtils.saveRootPath + File.separator + "QRCodeString.jpg";
                File QRCodeString = new File(QRCodeStringFilePath);
                QRCodeStringTmp.renameTo(QRCodeString);
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
                recordWindowLog("二维码 download fail****" + e.getMessage());
            }
        });
    }

    /**
     * Set to true once the USB picture folder holds at least one file.
     */
    private boolean usbJpeg;

    /**
     * Appends every file in the folder, with no type filter, using mediaId "-1". If listFiles
     * returns null or an empty array, it returns early and leaves the list and usbJpeg unchanged.
     */
    private void getUsbPicsAndShow(File usbPicFolderPath) {
        File[] files = usbPicFolderPath.listFiles();
        if (files == null || files.length < 1) return;
        if (picAdapterList == null) picAdapterList = new ArrayList<>();
        // 遍历目录下文件
        for (File actFile : files) {
            if (!usbJpeg) usbJpeg = true;
            View view = selectViewPagerView();
            picAdapterList.add(new ImgPagerAdapterModel(actFile.getAbsolutePath(), view, "-1"));
        }
    }

    /**
     * Each line is parsed as one JSON record and appended. Any exception, such as a missing file
     * or a bad line, is swallowed and keeps the records read so far.
     */
    private void readUpanToList(String upanJsonListFilePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(upanJsonListFilePath);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String tmp = "";
            while ((tmp = br.readLine()) != null) {
                recordWindowLog("readUpanToList read str:" + tmp);
                UPanFileInfoModel uPanFileInfoModel = gson.fromJson(tmp, UPanFileInfoModel.class);
                if (uPanFileInfoList == null) uPanFileInfoList = new ArrayList<>();
                uPanFileInfoList.add(uPanFileInfoModel);
            }
        } catch (Exception e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns true when no stored record has the same name and size. For example, a record
     * {"filename":"a.mp4","filesize":"1024"} and a 1024-byte a.mp4 give false. A parse exception
     * ends the check and returns the result reached so far.
     */
    private boolean readUpanToList(String filename, long filesize) {
        boolean isNew = true;
        if (uPanFileInfoList != null && uPanFileInfoList.size() > 0) {
            try {
                for (int j = 0; j < uPanFileInfoList.size(); j++) {
                    if (filename.equals(uPanFileInfoList.get(j).getFilename()) &&
                            Integer.valueOf(uPanFileInfoList.get(j).getFilesize()) == filesize) {
                        isNew = false;
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }
        return isNew;
    }

    /**
     * Reloads the stored records, adds each file to the hardware or ijk player depending on
     * isPlayerHardCode, and appends records for new name and size pairs. It then writes all
     * records back as JSON lines.
     */
    private void getUsbVideosAndShow(File usbVidFolderPath) {
        File[] vidFiles = usbVidFolderPath.listFiles();
        if (vidFiles == null || vidFiles.length < 1) return;
        // Clearing first stops records from an earlier call from being counted twice before the
        // file is read again.
        if (uPanFileInfoList != null) uPanFileInfoList.clear();
        readUpanToList(CommUtils.uPanVidListPathAll);
        // 遍历目录下文件
        for (File actFile : vidFiles) {
            if (isPlayerHardCode) {
                videoView.addToPlaylist(actFile.getAbsolutePath(), "0");
            } else {
                ijkVideoView.addToPlaylist(actFile.getAbsolutePath(), "0");
            }
            // Builds a JSON record by joining strings, with filesize as a string, so Gson produces
            // a model shaped like the stored lines.
            String fileInfo = "{\"filename\":\"" + actFile.getName() + "\",\"filesize\":\"" + String.valueOf(actFile.length()) + "\"}";
            if (readUpanToList(actFile.getName(), actFile.length())) {
                UPanFileInfoModel uPanFileInfoModel = gson.fromJson(fileInfo, UPanFileInfoModel.class);
                if (uPanFileInfoList == null) uPanFileInfoList = new ArrayList<>();
                uPanFileInfoList.add(uPanFileInfoModel);
            }
            // Paths are appended to the shared string with no separator between them.
            CommUtils.addrtInfoVideoUrl = CommUtils.addrtInfoVideoUrl + actFile.getAbsolutePath();
        }

        String writeContentString = "";
        if (uPanFileInfoList != null && uPanFileInfoList.size() > 0) {
            String tmpStr = "";

            for (int j = 0; j < uPanFileInfoList.size(); j++) {
                tmpStr = gson.toJson(uPanFileInfoList.get(j));
                recordWindowLog("j:" + j + ":tmpStr:" + tmpStr);
                // The "\r\n" endings keep one record per line for readUpanToList to read back.
                writeContentString += tmpStr + "\r\n";
            }

            FileDealUtil.saveStringFile(writeContentString, CommUtils.uPanVidListName, CommUtils.uPanVidListPath);
        }
    }

    /**
     * Runs on cachedThreadPool and sends message 103 with 1 or 0 for network availability. Once at
     * least 45 seconds have passed since the last window, it raises the counter and opens a new
     * window.
     */
    private void sendMsgToGuardServer() {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isNetworkAvailable = CrashApplication.getInstance().isNetworkAvailable();
                    messageSend(103, isNetworkAvailable ? 1 : 0, "无网络连接");

                    long currentTimeMillis = System.currentTimeMillis();
                    if ((currentTimeMillis - mLastSendToGuardTime) >= 45000) {
                        mainThreadNoResponseNum += 1;
                        // More than 2 means the third window or later.
                        if (mainThreadNoResponseNum > 2)
                            recordWindowLog("ERROR!!! find the case no response");
                        mLastSendToGuardTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private ExecutorService cachedThreadPool;
    /**
     * Cleared when a downloaded picture is allowed to show.
     */
    private boolean playUrlTag;

    /**
     * Chooses VideoView when true and IjkVideoView otherwise for USB playlists.
     */
    private boolean isPlayerHardCode;
    private boolean isFullScreen;
    /**
     * When true, older entries with the same id are replaced, and message 701 carries -1.
     */
    private boolean isImageIdRepeat;

    /*
    用于更新UI的handler
     */
    Handler update_tip;

}
