/*
 * Runs a photo-frame player screen. On creation it reads stored settings and opens the QR binding
 * screen when no owner has scanned yet. It also starts the reboot service, the connection logic
 * and a heartbeat timer, and uploads saved play logs on a pool thread. A worker thread loads media
 * rows from the local database into text, audio and full-file lists, then posts playback to the UI
 * thread through update_tip. newFilePlayLogic walks the full list forward or backward, skips types
 * the channel forbids or whose per-pass quota is used up, and hands each item to the image, video
 * or office display method; files that are not on disk are queued for download instead.
 */
package com.zr.webview.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.service.RebootService;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.HttpClientUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.RootUtil;
import com.zr.webview.util.SlideAnimationUtil;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.Utils;
import com.zr.webview.util.VersionUtil;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import org.apache.log4j.Logger;

public class MainActivity1 extends BaseActivity {

    private ImageView iv_show_pic;
    private ImageView qrCodeView;
    private RelativeLayout rl_root;
    private LinearLayout ll_videoview;
    private LinearLayout ll_office;
    private LinearLayout ll_main_image;
    private ImageView iv_music_icon;
    private ImageView iv_background;
    private VideoView videoView;
    /**
     * Chooses CENTER_CROP when true and FIT_CENTER when false each time an image is shown.
     */
    private boolean isFullScreen;
    private ImageLoader imageLoader;

    /**
     * Set to true whenever a background file from disk is displayed.
     */
    private boolean isSetBkImage;
    /**
     * When false, area models 231 to 234 show the bundled background instead of the files on disk.
     */
    private boolean isAlongSetBg;

    private String deviceSn;
    private Timer timerHeart;
    private TimerTask heartTask;
    /**
     * Carries UI work posted from pool threads, the delayed nextPlayRunnable and empty messages
     * sent at the end of loading.
     */
    Handler update_tip;
    /**
     * Posted after each image's display interval; it is removed before every new image or video,
     * so at most one advance is pending.
     */
    Runnable nextPlayRunnable;
    private Logger logger;
    private Activity mainActivity;
    private boolean isIntoInitQrActivity;

    private ExecutorService cachedThreadPool;
    private int area_show_model_id;
    private List<ImgPagerAdapterModel> audioFileList;
    private int isHasOwner;
    /**
     * Maps a media id to how many times it was handed to the image or video display method;
     * created lazily by newFilePlayLogic.
     */
    private Map<Integer, Integer> playLogMap;
    private boolean is_snapshot;
    private int rebootRandomMinute;
    private int randomHourUploadPlayLog;
    private boolean powerOnStatus;
    /**
     * Picks videoView when true and ijkVideoView when false, for both sizing and playback.
     */
    private boolean isPlayerHardCode;

    /**
     * Holds the local path of the last image or video passed to a display method.
     */
    private String currentImgPath;
    private boolean isChannelAllowImg;
    private boolean isChannelAllowVid;
    /**
     * When true, switching to an image or office item calls toRestartBkVoice first.
     */
    private boolean isPlayingVideo;

    /**
     * Media id of the current list item; it keys playLogMap and videoTimeMap and is sent by
     * postPlayingFileInfo.
     */
    private int currentFileId;
    private boolean isChannelAllowOffice;
    /**
     * Reset to 0 for each item; newImageShowLogic uses its own parameter of the same name, so this
     * field stays 0.
     */
    private int imgRotation;

    private String equipmentModel;
    /**
     * Total duration reported by the ijk player, keyed by media id.
     */
    private Map<Integer, Long> videoTimeMap;
    /**
     * Assigned on a pool thread and read on the UI thread only in work that is posted afterwards.
     */
    ArrayList<AppFileBean> allFileList;

    /**
     * A value of -1 means playback restarts from the top: the next forward step lands on 0 and the
     * per-type counts are cleared.
     */
    private int newAllFileIndex;// 全部文件的播放索引
    private int newAllImageIndex;// 图片播放计数
    private int newAllVideoIndex;// 视频播放计数
    private int newAllOfficeIndex;// office播放计数
    private IjkVideoView ijkVideoView;
    private List<ReceivePhotoMsgModel> receivePhotoMsgList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        initSp();
        Random random = new Random();
        // Drawn once per onCreate, so these values stay fixed until the activity is created again.
        int randomMinute = random.nextInt(59);
        randomHourUploadPlayLog = random.nextInt(12) + 8;// [8,19]
        rebootRandomMinute = randomMinute;// [0,58]
        recordWindowLog("App reboot ......");
        // 1 when the stored scan flag is true, otherwise 0.
        isHasOwner = (SpUtils.getBoolean("isHasScanQrCode", false) ? 1 : 0);
        if (isHasOwner == 0) {
            if (CrashApplication.getInstance().isNetworkAvailable()) {
                // With a network, the QR screen gets CommUtils.QRCodeString; without one it gets
                // an empty string.
                startActivity(new Intent(MainActivity1.this, PhotoQrCodeActivity.class).putExtra("QRCodeStr", CommUtils.QRCodeString));
            } else {
                startActivity(new Intent(mainActivity, PhotoQrCodeActivity.class).putExtra("QRCodeStr", ""));
            }
            isIntoInitQrActivity = true;
        }

        is_snapshot = RootUtil.getRootAhth();

        startService(new Intent(this, RebootService.class));
        createNettyLogic();
        checkIfUpdateApp();

        // 心跳定时任务：50秒后首次执行，之后每60秒一次
        timerHeart = new Timer();
        // Timer.schedule throws IllegalStateException for a task that was already scheduled or
        // cancelled, so heartTask must be a fresh task on each creation.
        timerHeart.schedule(heartTask, 50 * 1000, 60 * 1000);

        // 首次获取区域屏幕宽高
        if (powerOnStatus && Utils.app_height < 1) {
            rl_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Utils.app_height = rl_root.getHeight();
                    Utils.app_width = rl_root.getWidth();
                    Log.i("OnGlobalLayoutListener", "app_height=" + Utils.app_height + "||app_width=" + Utils.app_width);
                    // Removing the listener before saving stops later layout passes from
                    // overwriting the stored size.
                    rl_root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    editor.putInt("app_height", Utils.app_height).putInt("app_width", Utils.app_width).apply();
                }
            });
        }


        // Runs in the background: storage init, screen size, a config log, the reboot time, then
        // an upload of each file in rt/play_log under "media_log/" plus its name.
        cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                initOSS("http://oss-cn-shenzhen.aliyuncs.com");// Aliyun
                if (powerOnStatus && Utils.screenDensity < 1) {
                    getScreenSize();
                }
                recordWindowLog("CommUtils值 ：" + "appworkpath:" + CommUtils.appworkpath + "\n\r\tPlayerName:" + CommUtils.PlayerName + "\n\r\tAppVersion:"
                        + CommUtils.AppVersion + "\n\r\tcurrentNettyServer:" + CommUtils.currentNettyServer + "\n\r\tQRCodeString:" + CommUtils.QRCodeString);
                SpUtils.put("reboot_millis", System.currentTimeMillis());
                File[] play_logs = new File(CommUtils.saveFileRootPath + "/rt/play_log").listFiles();
                // listFiles returns null when the folder is missing, so the loop is guarded.
                if (play_logs != null && play_logs.length > 0) {
                    for (File finalLog : play_logs) {
                        uploadByOss(getApplicationContext(), "media_log/" + finalLog.getName(), finalLog.getPath());
                    }
                }
            }
        });
        // photoFrameByNative returns once its loader is queued, so the background below is drawn
        // on the UI thread without waiting for the media lists.
        photoFrameByNative();// 本机文件播放逻辑
        showBackgroundPic();

        // Below API 14 the screen only shows a notice; the rest of setup still runs.
        if (Build.VERSION.SDK_INT < 14) {
            showTextToast("当前系统不支持视频播放", 5000);
        }

        //显示特效
        showParticleEffects();

        //显示特效
        String title = SpUtils.getString("effects_t");
        if (!JHStringUtils.isEmpty(title)) {
            startParticleEffects(title);
        }

        // Traced: a stored true is written as false; a stored false is written false and then
        // true. Both writes use commit, so they finish before the next step.
        boolean isNormal = sharedPreferences.getBoolean("isNormalExit", true);
        editor.putBoolean("isNormalExit", false).commit();

        if (!isNormal) {
            editor.putBoolean("isNormalExit", true).commit();
        }

        // equipmentModel stays null when the model string is empty.
        if (!JHStringUtils.isEmpty(getEquipmentInfo.getModel())) {
            equipmentModel = getEquipmentInfo.getModel().toLowerCase();
        }
    }


    /**
     * 验证显示特效功能
     */
    private void showParticleEffects() {
        // The four flags are checked one by one, so any mix of effects 1 to 4 can start together.
        if (SpUtils.getBoolean("tx_hby", false)) {
            startParticleEffects(1);
        }
        if (SpUtils.getBoolean("tx_fh", false)) {
            startParticleEffects(2);
        }
        if (SpUtils.getBoolean("tx_ly", false)) {
            startParticleEffects(3);
        }
        if (SpUtils.getBoolean("tx_bz", false)) {
            startParticleEffects(4);
        }
    }

    private void showBackgroundPic() {
        /**背景**/
        File file = new File(CommUtils.saveFileRootPath + File.separator + "rt/bk_img/back_img.jpg");
        /**背景临时**/
        File filetem = new File(CommUtils.saveFileRootPath + File.separator + "rt/bk_img/back_img1.jpg");
        /**二维码**/
        File file_code = new File(CommUtils.saveFileRootPath + File.separator + "rt/bk_img/code_img.jpg");
        /**二维码临时**/
        File filetem_code = new File(CommUtils.saveFileRootPath + File.separator + "rt/bk_img/code_img1.jpg");
        recordWindowLog("背景图:" + file.exists() + "|" + filetem.exists());

        /** 显示背景 **/
        if ((area_show_model_id == 231 || area_show_model_id == 232 || area_show_model_id == 233 || area_show_model_id == 234)
                && !isAlongSetBg) {
            /** 显示背景基础图 **/
            iv_background.setImageResource(R.mipmap.bk_basic_pic);
        } else {
            /**
             * 1.临时背景图存在时，用它覆盖背景图
             * 2.显示背景图
             **/
            if (filetem.exists()) {
                if (file.exists()) {
                    file.delete();
                }
                // A pending temp image replaces the current one, so the next run finds only
                // back_img.jpg.
                filetem.renameTo(file);

                isSetBkImage = true;
                imageLoader.displayImage("file://" + file.getPath(), iv_background);
            } else if (file.exists()) {
                isSetBkImage = true;
                imageLoader.displayImage("file://" + file.getPath(), iv_background);
            }
        }

        /** 二维码图片，临时图优先 **/
        if (filetem_code.exists()) {
            if (file_code.exists()) {
                file_code.delete();
            }
            filetem_code.renameTo(file_code);

            // addView throws if the view already has a parent, so removing it from rl_root first
            // avoids that and puts it last, drawn above the other children.
            rl_root.removeView(qrCodeView);
            rl_root.addView(qrCodeView);
            qrCodeView.setImageURI(Uri.fromFile(file_code));
        } else {
            if (file_code.exists()) {
                rl_root.removeView(qrCodeView);
                rl_root.addView(qrCodeView);
                qrCodeView.setImageURI(Uri.fromFile(file_code));
            }
        }
    }

    /**
     * 把下载失败的图片ID记录到SP里
     *
     * @param id 图片ID
     */
    private void addFailImgIdToRecord(String id) {
        if (id != null && id.length() > 0) {
            String tmpImgId = sharedPreferences.getString("picDownloadFailRecord", "");
            // Wrapping both sides in ';' matches whole ids only: id "2" is not found in "12;3"
            // because ";12;3;" does not contain ";2;".
            if (!(";" + tmpImgId + ";").contains(";" + id + ";")) {
                if (tmpImgId.length() > 0) {
                    // The record is a ';'-joined list with the newest id first. For example,
                    // adding "7" to "5;3" gives "7;5;3". An id already in the list is not
                    // added again.
                    tmpImgId = id + ";" + tmpImgId;
                } else {
                    tmpImgId = id;
                }
                editor.putString("picDownloadFailRecord", tmpImgId).apply();
            }
        }
    }

    /**
     * 是否是下载失败的 ID
     *
     * @param id 图片ID
     * @return 已记录为下载失败时返回true
     */
    private boolean checkIfFailRecord(String id) {
        // An empty id is never a failed record. Example: with record "7;5;3", id "5" gives true
        // and id "53" gives false.
        if (id.length() <= 0) {
            return false;
        } else {
            String failImgIds = sharedPreferences.getString("picDownloadFailRecord", "");
            return (";" + failImgIds + ";").contains(";" + id + ";");
        }
    }

    /**
     * 电子相框本机播放逻辑
     */
    private void photoFrameByNative() {
        // The LayoutParams object of the active player is changed in place; the new size applies
        // on that view's next layout pass.
        ViewGroup.LayoutParams para = null;
        if (isPlayerHardCode) {
            para = videoView.getLayoutParams();
        } else {
            para = ijkVideoView.getLayoutParams();
        }
        para.width = ViewGroup.LayoutParams.MATCH_PARENT;
        para.height = ViewGroup.LayoutParams.MATCH_PARENT;

        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                FileDealUtil.saveStringFile("0", "exit_state.txt", "reboot");

                //比较上次保存的App版本
                String lastVersion = SpUtils.getString("the_app_version");
                String currentVersion = CommUtils.AppVersion;
                // Migration runs only on a real version change across 2380: a version number of
                // 2370 moving to 2380 migrates, 2380 moving to 2390 does not. When nothing is
                // stored yet, the current version is not saved here either.
                if (!JHStringUtils.isEmpty(lastVersion) && !lastVersion.equals(currentVersion)) {
                    int lastVersionNum = VersionUtil.getVersionNum(lastVersion);
                    int currentVersionNum = VersionUtil.getVersionNum(currentVersion);
                    recordWindowLog("版本变动:" + lastVersion + "→" + currentVersion);
                    if (currentVersionNum >= 2380 &&
                            lastVersionNum < 2380) {
                        recordWindowLog("低升高版本 >> 数据库迁移");

                        oldDataSaveToDb();
                    }
                    SpUtils.put("the_app_version", currentVersion);
                }

                //还原带 _999_ 标记的视频文件名
                File folder = new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid);
                if (folder.exists()) {
                    File[] files_garbage = folder.listFiles();
                    for (File f : files_garbage) {
                        if (f.exists() && f.getName().contains("_999_")) {
                            // The name is cut before the first marker, so "a.mp4_999_x" becomes
                            // "a.mp4".
                            f.renameTo(new File(f.getPath().substring(0, f.getPath().indexOf("_999_"))));
                        }
                    }
                }


                // The database queries run on this pool thread, away from the UI thread.
                AppFileDao dao = AppFileDao.getInstance(getApplicationContext());
                allFileList = dao.queryAllByIndex();

                //文本逻辑
                ArrayList<AppFileBean> textList = dao.queryTextByIndex();
                receivePhotoMsgList = new ArrayList<>();
                for (int i = 0; i < textList.size(); i++) {
                    AppFileBean item = textList.get(i);
                    ReceivePhotoMsgModel model = new ReceivePhotoMsgModel();
                    model.setMedia_url(item.getMedia_url());
                    model.setTitle(item.getTitle());
                    model.setMedia_id(item.getMedia_id());

                    receivePhotoMsgList.add(model);

                }
                recordWindowLog("文本消息数量:" + receivePhotoMsgList.size());

                //音频逻辑
                ArrayList<AppFileBean> audioList = dao.queryAudioByIndex();
                audioFileList = new ArrayList<>();
                // Each audio path is built from the name parsed out of its URL; the file is not
                // checked for existence here.
                for (int i = 0; i < audioList.size(); i++) {
                    AppFileBean item = audioList.get(i);
                    String audioUrl = item.getMedia_url();
                    String audName = parseNameByUrl(audioUrl);
                    String audLocalFilePath = CommUtils.saveAudioFilePath + File.separator + audName;
                    ImgPagerAdapterModel newAudioModel = new ImgPagerAdapterModel(audLocalFilePath, item.getMedia_id() + "", item.getTitle());
                    audioFileList.add(newAudioModel);
                }


                // Posted to update_tip so the view changes run on that handler's thread, not on
                // this worker.
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {

                        iv_music_icon.setVisibility(View.VISIBLE);
                        if (judgeAudioAllowable()) {
                            playTheVoiceLogic();
                        }
                    }
                });


                recordWindowLog("音频资源数量:" + audioFileList.size());
                update_tip.sendEmptyMessage(1013);

                update_tip.sendEmptyMessage(1002);


                // Playback starts only for a non-empty list. Setting the index to -1 makes the
                // first forward step land on item 0 with cleared type counts.
                if (allFileList != null && allFileList.size() > 0) {
                    update_tip.post(new Runnable() {
                        @Override
                        public void run() {
                            newAllFileIndex = -1;
                            newFilePlayLogic(true);
                        }
                    });
                }
                intoInitQrActivity();


            }
        });
    }

    /**
     * 按顺序播放全部文件
     *
     * @param isNext true：前进，false：后退
     */

    private void newFilePlayLogic(boolean isNext) {

        if (playLogMap == null) {
            playLogMap = new HashMap<>();
        }
        if (videoTimeMap == null) {
            videoTimeMap = new HashMap<>();
        }
        // With nothing playable, all three areas are hidden and no advance is scheduled, so
        // playback stays stopped until this method is called again.
        if (allFileList.size() <= 0 || !hasAllowedMedia()) {
            showTextToast("当前无播放内容");
            iv_show_pic.setVisibility(View.GONE);
            ll_videoview.setVisibility(View.GONE);
            ll_office.setVisibility(View.GONE);
        } else {
            /**
             * 分类型播放逻辑控制（（渠道权限模块））
             */

            if (newAllFileIndex == -1) {// 从头开始时重置各类型计数
                newAllOfficeIndex = 0;
                newAllVideoIndex = 0;
                newAllImageIndex = 0;
            }
            if (isNext) {
                newAllFileIndex++;
            } else {
                newAllFileIndex--;
            }
            // 超出列表时从头轮播
            if (allFileList.size() <= newAllFileIndex) {
                newAllOfficeIndex = 0;
                newAllVideoIndex = 0;
                newAllImageIndex = 0;
                newAllFileIndex = 0;
            }
            // Stepping back from item 0 on a 3-item list moves to index 2.
            if (newAllFileIndex < 0) {
                newAllFileIndex = allFileList.size() - 1;
            }
            AppFileBean item = allFileList.get(newAllFileIndex);
            currentFileId = item.getMedia_id();
            imgRotation = 0;
            // 0：图片，1：视频，2：office
            int media_type = -1;
            switch (item.getMedia_type()) {
                case "office":
                    media_type = 2;
                    break;

                case "image":
                    media_type = 0;
                    break;

                case "video":
                    media_type = 1;
                    break;
            }
            switch (media_type) {
                case 0:

                    // Example: with imageSettingnums 2, the third image in a pass is skipped by
                    // calling this method again in the same direction, moving to the next item.
                    if (!isChannelAllowImg || CommUtils.imageSettingnums <= newAllImageIndex) {
                        newFilePlayLogic(isNext);// 不允许或已达配置数量时跳到下一个
                    } else {
                        if (isPlayingVideo) {
                            toRestartBkVoice();
                        }
                        String mediaUrl = item.getMedia_url();
                        String picName = parseNameByUrl(mediaUrl);
                        String path = CommUtils.saveImgFilePath + File.separator + picName;

                        int rotation = item.getRotation();
                        // Stepping backward lowers the image count, so going back frees quota for
                        // the next forward pass.
                        if (isNext) {
                            newAllImageIndex++;
                        } else {
                            newAllImageIndex--;
                        }
                        // false means the file is missing; the download is requested, and the play
                        // count was already raised.
                        boolean isRedownload = newImageShowLogic(path, rotation, isNext);
                        if (!isRedownload) {
                            downloadImageByOss(mediaUrl, currentFileId + "", false);
                        }
                    }
                    break;
                case 1:

                    // Same quota rule as images, using videoSettingnums; the skip moves on in the
                    // same direction.
                    if (!isChannelAllowVid || CommUtils.videoSettingnums <= newAllVideoIndex) {
                        newFilePlayLogic(isNext);
                    } else {
                        String videoName = parseNameByUrl(item.getMedia_url());
                        String videoPath = CommUtils.saveVideoFilePath + File.separator + videoName;
                        if (isNext) {
                            newAllVideoIndex++;
                        } else {
                            newAllVideoIndex--;
                        }
                        boolean isRedownload = newVideoShowLogic(videoPath, item.getRotation(), isNext);
                        if (!isRedownload) {
                            downloadRTVideoLogic(new String[]{currentFileId + ""});
                        }
                    }
                    break;
                case 2:
                    // Office items use officeMaxNums as their per-pass cap and need no local file
                    // check here.
                    if (!isChannelAllowOffice || CommUtils.officeMaxNums <= newAllOfficeIndex) {
                        newFilePlayLogic(isNext);
                    } else {
                        if (isPlayingVideo) {
                            toRestartBkVoice();
                        }
                        if (isNext) {
                            newAllOfficeIndex++;
                        } else {
                            newAllOfficeIndex--;
                        }
                        newOfficeShowLogic(item.getTitle(), isNext);
                    }
                    break;

            }
        }
    }

    private boolean hasAllowedMedia() {
        for (AppFileBean bean : allFileList) {
            String type = bean.getMedia_type();
            // Any type other than image, video or office counts as allowed.
            if ("image".equals(type) ? isChannelAllowImg : "video".equals(type) ? isChannelAllowVid
                    : (!"office".equals(type) || isChannelAllowOffice)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 上报当前播放文件信息
     */
    private void postPlayingFileInfo() {
        // currentFileId is read when the pool task runs, not when it is queued.
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = "http://" + CommUtils.currentNettyServer + "/home.php?g=home&c=User&a=mediaPlay";
                Map<String, String> m = new HashMap<String, String>();
                m.put("gjno", deviceSn);
                m.put("media_id", currentFileId + "");
                String ret = HttpClientUtil.sendHttpClientPost(url, m, "utf-8");
                logger.debug("ret=" + ret);
            }
        });
    }

    /**
     * 图片显示逻辑
     *
     * @param path 本地图片路径
     * @param imgRotation 旋转角度
     * @return false：本地不存在，待下载
     */
    private boolean newImageShowLogic(String path, int imgRotation, boolean isNext) {
        // The count is raised before the file check, so missing images are counted too.
        if (playLogMap.get(currentFileId) == null) {
            playLogMap.put(currentFileId, 1);
        } else {
            playLogMap.put(currentFileId, playLogMap.get(currentFileId) + 1);
        }
        // Any video or audio playback is stopped before the image area is shown.
        stopVideoOrAudio();
        iv_show_pic.setVisibility(View.VISIBLE);
        ll_videoview.setVisibility(View.GONE);
        ll_office.setVisibility(View.GONE);
        File imgFile = new File(path);
        if (imgFile.exists()) {
            postPlayingFileInfo();
            currentImgPath = path;
            imageLoader.displayImage("file://" + path, iv_show_pic, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {


                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The slide animation starts only after the bitmap has loaded, and its
                    // direction follows isNext.
                    if (isNext) {
                        SlideAnimationUtil.slideInFromRight(getApplicationContext(), ll_main_image);

                    } else {
                        SlideAnimationUtil.slideInFromLeft(getApplicationContext(), ll_main_image);

                    }


                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            // Uses the parameter, which hides the field of the same name.
            iv_show_pic.setRotation(imgRotation);
            if (isFullScreen) {
                iv_show_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv_show_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // Removing first keeps a single pending advance; for example, an interval of 10 posts
            // it after 10000 ms.
            update_tip.removeCallbacks(nextPlayRunnable);
            update_tip.postDelayed(nextPlayRunnable, CommUtils.imageSettinginterval * 1000);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 视频显示逻辑
     *
     * @param path 本地视频路径
     * @param rotation 旋转角度
     * @return false：本地不存在，待下载
     */
    private boolean newVideoShowLogic(String path, int rotation, boolean isNext) {
        if (playLogMap.get(currentFileId) == null) {
            playLogMap.put(currentFileId, 1);
        } else {
            playLogMap.put(currentFileId, playLogMap.get(currentFileId) + 1);
        }
        currentImgPath = path;

        iv_show_pic.setVisibility(View.GONE);
        ll_videoview.setVisibility(View.VISIBLE);
        ll_office.setVisibility(View.GONE);
        File videoFile = new File(path);
        if (videoFile.exists()) {
            // Any pending image advance is cancelled and none is posted here.
            update_tip.removeCallbacks(nextPlayRunnable);
            postPlayingFileInfo();

            if (isNext) {
                SlideAnimationUtil.slideInFromRight(getApplicationContext(), ll_videoview);

            } else {
                SlideAnimationUtil.slideInFromLeft(getApplicationContext(), ll_videoview);
            }

            // The rotation is passed only to the ijk player; the hardware path plays the file
            // unrotated.
            if (isPlayerHardCode) {
                videoView.playVideoByPath(path);
            } else {
                ijkVideoView.setVideoAngle(rotation);
                ijkVideoView.playVideoByPath(path);
                ijkVideoView.setName(new IjkVideoView.GetVideoTimeListener() {
                    @Override
                    public void Listener(long videoTotalTime) {
                        // Stores the duration under whatever currentFileId holds when the callback
                        // fires.
                        videoTimeMap.put(currentFileId, videoTotalTime);
                        Log.e("s视频时长", videoTotalTime + "");
                    }
                });
            }
            // Called after playback starts for either player.
            toPauseBkVoice();

            return true;
        } else {
            return false;
        }
    }


}
