package com.zr.webview.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.adapter.ImgPagerAdapter;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.eventbus.MainPageDealEvent;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.QuartzManager;
import com.zr.webview.util.SpUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 主业务的处理界面
 */
public class MainActivity extends BaseActivity {
    private ExecutorService cachedThreadPool;
    private ExecutorService singleThreadExecutor;
    private Activity mainActivity;

    private boolean is_sync_play;
    private boolean isFullScreen;

    //office数据
    private boolean isOfficeReDownloading;

    //OSS客户端
    private OSS mOss;

    ArrayList<AppFileBean> allFileList;
    private int currentOfficeIndex;

    private ImageView downloadImgMarkView;
    private LinearLayout llaabb;
    private boolean isReDownloadPicFinish;
    private boolean isImageIdRepeat;

    private ImgPagerAdapter imgPagerAdapter;
    private List<ImgPagerAdapterModel> picAdapterList;
    private boolean playUrlTag;
    private int viewPagerCurrentPosition;
    private long currentSize;
    private boolean usbVideo;
    Handler update_tip;
    private boolean isIntoInitQrActivity;

    public void onEventMainThread(MainPageDealEvent event) {
        int code = event.getCode();
        // Codes 7, 8, 11 and 12 are handled without bringing the main screen back. Every other
        // code, including unknown ones, relaunches MainActivity first.
        if (code != 7 && code != 8 && code != 11 && code != 12) {
            //回到主界面
            Intent intent = new Intent(mainActivity, MainActivity.class);
            // CLEAR_TOP finishes any activities stacked above an existing MainActivity, so the
            // main screen comes back to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        switch (code) {
            case 0:
                showProgressDialog("正在进行设备还原...");
                // Device reset order: scheduled Quartz jobs are shut down, then media is cleared,
                // then local folders and the QR image are deleted, then settings are wiped. The
                // restart comes last, after 5 seconds.
                QuartzManager.shutdownJobs();
                recordWindowLog("Equipment recovery!!!");
                rtMediaClearDelete(false);
                //删除本地文件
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
                //清除配置
                SpUtils.clear();
                // The activity's own preferences are cleared as well as the SpUtils store.
                editor.clear().apply();
                update_tip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        destroyAll(true, " 设备还原指令，软件重启! ", 1007);
                    }
                }, 5 * 1000);
                break;
            case 1:
                cachedThreadPool.submit(new Runnable() {
                    @Override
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
                Message msg = Message.obtain();
                msg.what = 804;
                update_tip.sendMessage(msg);
                break;
            case 3:
                dealDamagedPics(event.getObj());
                break;
            case 4:
                showProgressDialog("正在清空相框内容...");
                update_tip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        try {
                            rtMediaClearDelete(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 3 * 1000);
                break;
            case 5:
                // Concatenating with "" turns a null object into the text "null". That path then
                // fails the exists() check and nothing is loaded.
                String path = "" + event.getObj();
                String usbName = SpUtils.getString("usbRootPath");
                // Only the first USB root path seen is stored. Later mounts don't overwrite it.
                if (JHStringUtils.isEmpty(usbName)) {
                    SpUtils.put("usbRootPath", path);
                }
                cachedThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (!JHStringUtils.isEmpty(path)) {
                            File usb = new File(path);
                            if (usb.exists()) {
                                File targetFile = FileDealUtil.searchFolderFromRootFile(usb, "qmSmartScreen", 0);
                                if (targetFile != null) {
                                    //加载U盘图片
                                    File usbPicFolder = new File(targetFile.getAbsolutePath() + "/picture");
                                    if (usbPicFolder.exists()) {
                                        getUsbPicsAndShow(usbPicFolder);
                                    } else {
                                        // A missing picture folder is only created. Nothing is
                                        // loaded from it this time.
                                        usbPicFolder.mkdirs();
                                    }
                                    //加载U盘视频
                                    File usbVideoFolder = new File(targetFile.getAbsolutePath() + "/video");
                                    if (usbVideoFolder.exists()) {
                                        getUsbVideosAndShow(usbVideoFolder);
                                    } else {
                                        usbVideoFolder.mkdirs();
                                    }
                                    //开始播放
                                    if (judgePicturesAllowable()) {
                                        playUrlTag = false;
                                    }
                                    // 701 is sent whenever the qmSmartScreen folder is found,
                                    // whether or not pictures are allowed.
                                    messageSend(701, 0, null);
                                }
                            }
                        }
                    }
                });
                break;
            case 6:
                if (usbVideo || usbVideo) {
                    showTextToast("正在播放U盘设备，移除后请重新进入APP！");
                    CrashApplication.getInstance().finishActivity();
                    // The process is killed after the activities finish, so the app must be
                    // started again by hand.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    showTextToast("U盘设备已移除");
                }
                break;
            case 7:
                String newQrcodeTag = "" + event.getObj();
                updateQCR(newQrcodeTag);
                break;
            case 9:
                messageSend(702, 0, null);
                break;
            case 10:
                // When videos are allowed, 1007 is sent with arg 1. Otherwise the same 702 as code
                // 9 is sent.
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

    /**
     * Drops the damaged entry, rebuilds the adapter and downloads the image again by its mediaId.
     */
    private void dealDamagedPics(Object object) {
        if (picAdapterList != null) {
            picAdapterList.remove(object);
        }
        // The adapter gets a copy, so later edits to picAdapterList don't reach it until it is
        // rebuilt.
        List<ImgPagerAdapterModel> resultList = new ArrayList<>();
        resultList.addAll(picAdapterList);
        imgPagerAdapter = new ImgPagerAdapter(resultList, mainActivity, isFullScreen);
        // Positions above 2 step back by two, for example 5 becomes 3. Positions 0 to 2 stay as
        // they are.
        if (viewPagerCurrentPosition > 2) {
            viewPagerCurrentPosition -= 2;
        }
        String mediaId = ((ImgPagerAdapterModel) object).getMediaId();
        recordWindowLog("图片损坏");
        //重新下载损坏的图片
        String imgUrl = sharedPreferences.getString("RTImg_" + mediaId, "");
        downloadImageByOss(imgUrl, mediaId, false);
    }


    //图片(海报)下载完成后的处理
    private void imgDownloadFinishLogic(String mediaUrl, boolean isHaiBao, String mediaId) {
        // The file list is reloaded from the database in index order only when not in sync play.
        // In sync play the current list is kept.
        if (!is_sync_play) {
            allFileList = AppFileDao.getInstance(getApplication()).queryAllByIndex();
        }
        recordWindowLog("下载完成：" + mediaUrl);
        String mediaUrlFinal = mediaUrl;
        if (isHaiBao) {
            // Poster URLs get a trailing "#" before the name is parsed and the 701 path is built.
            mediaUrlFinal = mediaUrl + "#";
        }

        // The image joins the pager only if its id is still recorded in preferences. Its fail
        // record is cleared either way.
        if (ifImageIdExistForSp(mediaId)) {
            if (mediaUrlFinal.length() < 1) {
                return;
            }
            String picName = parseNameByUrl(mediaUrlFinal);
            String localImagePath = "./../rt/img/" + picName;

            View view = selectViewPagerView();
            if (picAdapterList == null) {
                picAdapterList = new ArrayList<>();
            }
            // With repeated ids, older entries for the same mediaId are removed before the new one
            // is added.
            if (isImageIdRepeat) {
                for (int i = 0; i < picAdapterList.size(); i++) {
                    if (picAdapterList.get(i).getMediaId().equals(mediaId)) {
                        picAdapterList.remove(i);
                    }
                }
            }
            // New images go to the front of the list, so the newest is shown first.
            picAdapterList.add(0, new ImgPagerAdapterModel(CommUtils.saveImgFilePath + File.separator + picName, view, mediaId));
            //发一个指令：加载图片到视图容器;
            if (judgePicturesAllowable()) {
                playUrlTag = false;
                if (isImageIdRepeat) {
                    // arg -1 marks a replaced image and arg 0 a new one. Both carry the relative
                    // path.
                    messageSend(701, -1, localImagePath);
                } else {
                    messageSend(701, 0, localImagePath);
                }
            } else {
                // Pictures are not allowed, so 1007 is sent instead of 701.
                update_tip.sendEmptyMessage(1007);
            }
            update_tip.sendEmptyMessage(1002);
        } else {
            recordWindowLog("此imageId已在sp中删除记录 " + mediaId);
        }
        clearSingleErrImg(mediaId);
    }

    //工具API：OSS下载图片
    private void downloadImageByOss(final String imgUrl, final String mediaId, final boolean isHaiBao) {
        // If the QR setup screen was entered, MainActivity is brought back before the download is
        // queued.
        if (isIntoInitQrActivity) {
            Intent intent = new Intent(mainActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // The single-thread executor runs image downloads one at a time, in the order they are
        // submitted.
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (imgUrl != null && !imgUrl.equals("")) {
                    String object;
                    // The object key starts at "upload", after the "/". Anything from the last
                    // "_999_" on is cut off, for example ".../upload/a/p.jpg_999_1" gives
                    // "upload/a/p.jpg". Without "/upload", indexOf gives -1 and the whole URL is
                    // used.
                    if (!imgUrl.contains("_999_")) {
                        object = imgUrl.substring(imgUrl.indexOf("/upload") + 1);
                    } else {
                        object = imgUrl.substring(imgUrl.indexOf("/upload") + 1, imgUrl.lastIndexOf("_999_"));
                    }
                    System.currentTimeMillis();
                    OSSLog.logDebug("get start");
                    OSSLog.logDebug("create GetObjectRequest");

                    // This stays false while a download runs. The finally block sets it back to
                    // true on every outcome.
                    isReDownloadPicFinish = false;
                    showDownloadViewIcon();
                    // 构造下载文件请求
                    GetObjectRequest get = new GetObjectRequest(CommUtils.BUCKET_NAME, object);
                    // With CRC64 on, the SDK checks the received bytes against the server
                    // checksum.
                    get.setCRC64(OSSRequest.CRC64Config.YES);
                    get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                        @Override
                        public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                            Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                            // Example: 512 of 1024 bytes is 50%, and 50 * 90 / 100 gives a bar 45
                            // pixels high, so the bar tops out at 90.
                            int progress = (int) (100 * currentSize / totalSize);
                            OSSLog.logDebug("下载进度: " + String.valueOf(progress) + "%");
                            int h = progress * 90 / 100;
                            changeDownloadViewProgress(h, 1);
                        }
                    });
                    OSSLog.logDebug("asyncGetObject");
                    String info = "";
                    try {
                        GetObjectResult result = mOss.getObject(get);
                        if (result.getStatusCode() == 200) {
                            long length = result.getContentLength();
                            InputStream inputStream = result.getObjectContent();
                            // The whole object is held in memory, sized by the declared content
                            // length cast to int.
                            byte[] buffer = new byte[(int) length];
                            int readCount = 0;
                            // A single read may return fewer bytes than asked for, so reading
                            // repeats until the length is reached.
                            while (readCount < length) {
                                readCount += inputStream.read(buffer, readCount, (int) length - readCount);
                            }
                            // The local file name comes from the full URL, not from the trimmed
                            // object key.
                            String tmpFileName = parseNameByUrl(imgUrl);
                            FileOutputStream fout = new FileOutputStream(CommUtils.saveImgFilePath + File.separator + tmpFileName);
                            fout.write(buffer);
                            fout.close();

                            if (isIntoInitQrActivity) {
                                Intent intent = new Intent(mainActivity, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            imgDownloadFinishLogic(imgUrl, isHaiBao, mediaId);
                        }
                    } catch (ClientException clientExcepion) {
                        // 客户端异常，例如网络异常等
                        info = clientExcepion.toString();
                    } catch (ServiceException serviceException) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                        info = serviceException.toString();
                        String errCode = serviceException.getErrorCode();
                        // NoSuchKey means the object is gone from the bucket. The local image is
                        // deleted and its id is taken out of the fail record.
                        if (errCode.equals("NoSuchKey")) {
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

    //下载Office文档
    private void downloadOfficeByOss(final String officeUrl, final String officeId) {
        if (isIntoInitQrActivity) {
            Intent intent = new Intent(mainActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        File file = new File(CommUtils.saveOfficeFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // This stays true for the whole download and is reset in finally.
        isOfficeReDownloading = true;
        String object;
        if (!officeUrl.contains("_999_")) {
            object = officeUrl.substring(officeUrl.indexOf("/upload") + 1);
        } else {
            object = officeUrl.substring(officeUrl.indexOf("/upload") + 1, officeUrl.lastIndexOf("_999_"));
        }
        System.currentTimeMillis();
        OSSLog.logDebug("get start");
        OSSLog.logDebug("create GetObjectRequest");
        showDownloadViewIcon();
        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(CommUtils.BUCKET_NAME, object);
        get.setCRC64(OSSRequest.CRC64Config.YES);
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                int progress = (int) (100 * currentSize / totalSize);
                OSSLog.logDebug("下载进度: " + String.valueOf(progress) + "%");
                int h = progress * 90 / 100;
                changeDownloadViewProgress(h, 4);
            }
        });
        OSSLog.logDebug("asyncGetObject");
        String info = "";
        try {
            GetObjectResult result = mOss.getObject(get);
            if (result.getStatusCode() == 200) {
                long length = result.getContentLength();
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[(int) length];
                int readCount = 0;
                while (readCount < length) {
                    readCount += inputStream.read(buffer, readCount, (int) length - readCount);
                }
                String tmpFileName = parseNameByUrl(officeUrl);
                FileOutputStream fout = new FileOutputStream(CommUtils.saveOfficeFilePath + File.separator + tmpFileName);
                fout.write(buffer);
                fout.close();
                recordWindowLog("Office文件下载成功--");
                // The document id is marked downloaded under its own key.
                SpUtils.put(officeId, true);
                // The document index goes back to 0 before 704 is sent.
                currentOfficeIndex = 0;
                if (!is_sync_play) {
                    allFileList = AppFileDao.getInstance(getApplication()).queryAllByIndex();
                }
                update_tip.sendEmptyMessage(704);
            }
        } catch (ClientException clientExcepion) {
            // 客户端异常，例如网络异常等
            info = clientExcepion.toString();
        } catch (ServiceException serviceException) {
            // 服务异常
            Log.e("ErrorCode", serviceException.getErrorCode());
            Log.e("RequestId", serviceException.getRequestId());
            Log.e("HostId", serviceException.getHostId());
            Log.e("RawMessage", serviceException.getRawMessage());
            info = serviceException.toString();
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

    //移除下载失败图片的ID
    private void clearSingleErrImg(String mediaId) {
        // The id is removed from the stored list of failed image downloads, and the shortened list
        // is written back.
        String failRecord = sharedPreferences.getString("picDownloadFailRecord", "");
        failRecord = deleteIdFromIds(failRecord, mediaId);
        editor.putString("picDownloadFailRecord", failRecord).apply();
    }

    /**
     * Views are changed inside a runnable posted to update_tip, so the download thread never
     * touches them directly.
     */
    private void showDownloadViewIcon() {
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                // This cast requires the marker's background to be an AnimationDrawable.
                AnimationDrawable animationDrawable = (AnimationDrawable) downloadImgMarkView.getBackground();
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                downloadImgMarkView.setVisibility(View.VISIBLE);
                // The bar stays transparent until the first progress update sets its colour.
                llaabb.setBackgroundColor(Color.TRANSPARENT);
                llaabb.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * type:
     * 1:图片下载   4:office下载
     *
     * @param viewWidth 进度视图的高度
     * @param type      下载类型
     */
    private void changeDownloadViewProgress(final int viewWidth, final int type) {
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                // viewWidth is used as the bar's height in pixels, 0 to 90 from the progress
                // callbacks.
                RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewWidth);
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
                    // Type 1, image download, falls through to green here.
                    default:
                        llaabb.setBackgroundColor(Color.parseColor("#75B523"));
                }
                llaabb.setLayoutParams(p1);
            }
        });
    }

    private void hideDownloadViewIcon() {
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animationDrawable = (AnimationDrawable) downloadImgMarkView.getBackground();
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                downloadImgMarkView.setVisibility(View.GONE);
                llaabb.setVisibility(View.GONE);
            }
        });
    }

    private View selectViewPagerView() {
        // Each call inflates a fresh view with no parent, so every pager entry has its own view.
        return getLayoutInflater().inflate(R.layout.item_vp_pic, null);
    }

}
