package com.zr.webview.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zr.webview.R;
import com.zr.webview.model.LanSyncModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SlideAnimationUtil;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.TipToastUtil;
import com.zr.webview.view.PLVideoView1;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.apache.log4j.Logger;

public class MainActivity extends BaseActivity {

    /**
     * 异地同屏脚本
     **/
    private String deviceSn;
    private boolean isTheHost;

    /**
     * 全局参数
     **/
    private TipToastUtil tipToastUtil;
    private boolean isFullScreenMode;//是否为全屏模式
    private boolean isFullScreen;
    private int imgRotation;
    private Gson gson;
    private Map<Integer, Integer> playLogMap;
    private Map<Integer, Long> videoTimeMap;
    private Logger logger;

    /**
     * 指示坐标下标
     **/
    private int newAllFileIndex;
    private int newAllImageIndex;
    private int newAllVideoIndex;
    private int newAllOfficeIndex;
    private int imageSettingShowType;


    /**
     * 数据相关
     **/
    ArrayList<AppFileBean> allFileList;

    /**
     * 全局UI组件申明定义
     */
    private ImageView iv_show_pic, iv_show_pic1, iv_office_type;
    private Button bt_office;
    private PLVideoView1 plVideoView;
    private ProgressBar pb_main;
    private LinearLayout ll_office, ll_videoview;
    private View rl_leave_word;
    private String currentImgPath;
    private int currentFileId;
    private String currentFileQrCode;
    private boolean isPlayingVideo;
    private ImageLoader imageLoader;
    private ImageView qrCodeView;
    private boolean hasShowedFile;
    private boolean isChannelAllowOffice, isChannelAllowVid, isChannelAllowImg;//频道是否允许多种文件

    /**
     * Moves to the next or previous entry of allFileList and shows it. Entries whose type the
     * channel disallows, or whose per-pass limit is reached, are skipped by calling again in the
     * same direction.
     */
    private void newFilePlayLogic(boolean isNext, final boolean isPressKey) {
        isFullScreenMode = false;
        if (playLogMap == null) {
            playLogMap = new HashMap<>();
        }
        if (videoTimeMap == null) {
            videoTimeMap = new HashMap<>();
        }
        if (allFileList.size() <= 0) {
            iv_show_pic.setVisibility(View.GONE);
            iv_show_pic1.setVisibility(View.GONE);
            ll_videoview.setVisibility(View.GONE);
            ll_office.setVisibility(View.GONE);
            tipToastUtil.showTipsWarn("屏幕当前已无播放内容");
            intoInitQrActivity();
        } else {
            // -1 means no position has been chosen yet. The increment below turns it into 0, so
            // playback starts at the first file.
            if (newAllFileIndex == -1) { //假如之前没有点击播放目录,则从头开始播放
                newAllOfficeIndex = 0;
                newAllVideoIndex = 0;
                newAllImageIndex = 0;

            }
            if (isNext) {
                newAllFileIndex++;
            } else {
                newAllFileIndex--;
            }
            // Reaching the end of the list starts a new pass, and all per-type counters are reset
            // with it. If nothing was shown during the pass just finished, the method stops with a
            // warning instead of looping again. For example, with three files all blocked by the
            // channel, indices 0, 1 and 2 are skipped, index 3 wraps to 0, and because
            // hasShowedFile is still false the method returns.
            if (allFileList.size() <= newAllFileIndex) {
                newAllOfficeIndex = 0;
                newAllVideoIndex = 0;
                newAllImageIndex = 0;
                newAllFileIndex = 0;
                if (!hasShowedFile) {
                    iv_show_pic.setVisibility(View.GONE);
                    iv_show_pic1.setVisibility(View.GONE);
                    ll_videoview.setVisibility(View.GONE);
                    ll_office.setVisibility(View.GONE);
                    tipToastUtil.showTipsWarn("屏幕当前已无播放内容");
                    return;
                }
                // Cleared at each wrap, so the next pass must show at least one file to be allowed
                // to wrap again.
                hasShowedFile = false;
            }
            // Stepping back from the first file wraps to the last one, with the same empty-pass
            // check as the forward wrap.
            if (newAllFileIndex < 0) {
                newAllFileIndex = allFileList.size() - 1;
                if (!hasShowedFile) {
                    iv_show_pic.setVisibility(View.GONE);
                    iv_show_pic1.setVisibility(View.GONE);
                    ll_videoview.setVisibility(View.GONE);
                    ll_office.setVisibility(View.GONE);
                    tipToastUtil.showTipsWarn("屏幕当前已无播放内容");
                    return;
                }
                hasShowedFile = false;
            }
            AppFileBean bean = allFileList.get(newAllFileIndex);
            String fileTitle = bean.getTitle();
            currentFileId = bean.getMedia_id();
            if (bean.getQr_code_url() != null) {
                currentFileQrCode = bean.getQr_code_url();
            } else {
                currentFileQrCode = null;
            }
            switch (bean.getMedia_type()) {
                case "image":
                    // The image counter caps how many images are shown in one pass. With
                    // imageSettingnums = 2, the third image of a pass is skipped until the
                    // counters reset at the next wrap.
                    if (isChannelAllowImg && CommUtils.imageSettingnums > newAllImageIndex) {
                        if (isNext) {
                            newAllImageIndex++;
                        } else {
                            newAllImageIndex--;
                        }
                        // Leaving a video for an image brings the background sound back.
                        if (isPlayingVideo) {
                            toRestartBkVoice();
                        }
                        String mediaUrl = bean.getMedia_url();
                        String picName = parseNameByUrl(mediaUrl);
                        String path = CommUtils.saveImgFilePath + File.separator + picName;
                        int rotation = bean.getRotation();
                        boolean isRedownload = newImageShowLogic(path, fileTitle, rotation, isNext, isPressKey);
                        // The show method returns false only when the file is not on disk. In that
                        // case the image is fetched again and nothing is displayed for this step.
                        if (!isRedownload) { //如果该图片不存在,重新下载
                            downloadImageByOss(mediaUrl, "" + currentFileId, false);
                        }
                        hasShowedFile = true;
                    } else {
                        if (isNext) {
                            newAllImageIndex++;
                        } else {
                            newAllImageIndex--;
                        }
                        newFilePlayLogic(isNext);
                    }
                    break;
                case "video":
                    if (isChannelAllowVid && CommUtils.videoSettingnums > newAllVideoIndex) {
                        if (isNext) {
                            newAllVideoIndex++;
                        } else {
                            newAllVideoIndex--;
                        }
                        String videoName = parseNameByUrl(bean.getMedia_url());
                        String videoPath = CommUtils.saveVideoFilePath + File.separator + videoName;
                        boolean isRedownload = newVideoShowLogic(videoPath, fileTitle, bean.getRotation(), isNext, isPressKey);
                        if (!isRedownload) { //如果该视频不存在,重新下载
                            downloadRTVideoLogic(new String[]{"" + currentFileId});
                        }
                        hasShowedFile = true;
                    } else {
                        newFilePlayLogic(isNext);
                        if (isNext) {
                            newAllVideoIndex++;
                        } else {
                            newAllVideoIndex--;
                        }
                    }

                    break;
                case "office":
                    if (isChannelAllowOffice && CommUtils.officeMaxNums > newAllOfficeIndex) {
                        if (isPlayingVideo) {
                            toRestartBkVoice();
                        }
                        if (isNext) {
                            newAllOfficeIndex++;
                        } else {
                            newAllOfficeIndex--;
                        }
                        newOfficeShowLogic(bean.getMedia_url(), bean.getTitle(), isNext);
                        hasShowedFile = true;
                    } else {
                        newFilePlayLogic(isNext);
                    }
                    break;
            }
        }
    }

    /**
     * Only writes a debug log line. Codes 0, 1 and 2 map to image, video and office, and any other
     * code logs "unknow".
     */
    private void postPlayingFileInfo(int fileType) {
        String str;
        if (fileType == 0) {
            str = "image";
        } else if (fileType == 1) {
            str = "video";
        } else if (fileType == 2) {
            str = "office";
        } else {
            str = "unknow";
        }
        if (logger != null) {
            logger.debug(str + " sync to php server");
        }
    }

    /**
     * A file with a QR code URL shows the first file in the folder named after its media id.
     * listFiles gives null when that folder is missing. Otherwise the shared code image is used.
     */
    private void showFileQrCode() {
        qrCodeView.setVisibility(View.VISIBLE);
        if (currentFileQrCode != null) {
            File[] qrCodeFiles = new File(CommUtils.saveImgFilePath + File.separator + currentFileId).listFiles();
            if (qrCodeFiles != null && qrCodeFiles.length > 0) {
                File mediaQrCode = qrCodeFiles[0];
                if (mediaQrCode.exists()) {
                    qrCodeView.setImageURI(Uri.fromFile(mediaQrCode));
                }
            }
        } else {
            File cFile = new File(CommUtils.saveFileRootPath + File.separator + "rt/bk_img/code_img.jpg");
            File cFile1 = new File(CommUtils.saveFileRootPath + File.separator + "rt/bk_img/code_img1.jpg");
            // code_img1.jpg replaces code_img.jpg. The old file is deleted before the rename so
            // only one copy remains under the shared name.
            if (cFile1.exists()) {
                if (cFile.exists()) {
                    cFile.delete();
                }
                cFile1.renameTo(cFile);
                qrCodeView.setImageURI(Uri.fromFile(cFile));
            } else if (cFile.exists()) {
                qrCodeView.setImageURI(Uri.fromFile(cFile));
            } else {
                // INVISIBLE keeps the view's layout space while hiding it.
                qrCodeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows a local image if the file exists and returns true. It returns false without touching
     * the UI otherwise. The file is looked for under saveImgFilePath by the name parsed from the
     * URL.
     */
    private boolean newImageShowLogic(String path, String title, int imgRotation, boolean isNext, final boolean isPressKey) {
        File imgFile = new File(path);
        if (imgFile.exists()) {
            if (isTheHost) {
                // Peers receive newAllFileIndex - 1, for example 4 while the file at index 4 is
                // shown after a forward step from 3.
                sendCommand(null, gson.toJson(new LanSyncModel(0, (newAllFileIndex - 1), "", deviceSn)));
            }
            // Counts how many times each media id has been displayed.
            if (playLogMap.get(currentFileId) == null) {
                playLogMap.put(currentFileId, 1);
            } else {
                playLogMap.put(currentFileId, playLogMap.get(currentFileId) + 1);
            }
            if (isPressKey) {
                showFileTitle(title);
            } else {
                if (pb_main.getVisibility() == View.VISIBLE) {
                    pb_main.setVisibility(View.GONE);
                }
            }
            stopVideoOrAudio();
            iv_show_pic.setVisibility(View.VISIBLE);
            iv_show_pic1.setVisibility(View.VISIBLE);
            ll_videoview.setVisibility(View.GONE);
            ll_office.setVisibility(View.GONE);
            if (rl_leave_word.getVisibility() != View.VISIBLE) {
                leaveWordsChange(false);
            }
            showFileQrCode();
            postPlayingFileInfo(0);
            currentImgPath = path;
            // Two views are used for the change. iv_show_pic1 still holds the previous image and
            // plays the exit animation. It receives the new image only when that animation ends,
            // while iv_show_pic slides the new image in.
            imageLoader.displayImage("file://" + path, iv_show_pic, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    if (isPressKey) {
                        pb_main.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (pb_main.getVisibility() == View.VISIBLE) {
                        pb_main.setVisibility(View.GONE);
                    }
                    // The name stands for every direction. Type 2 moves vertically, types 3 and 4
                    // use their own slide variants, and any other value slides horizontally.
                    Animation to_bottom;
                    if (isNext) {
                        if (imageSettingShowType == 2) {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_top);
                        } else if (imageSettingShowType == 3) {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_left3);
                        } else if (imageSettingShowType == 4) {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_left4);
                        } else {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_left);
                        }
                    } else {
                        if (imageSettingShowType == 2) {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_bottom);
                        } else if (imageSettingShowType == 3) {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right3);
                        } else if (imageSettingShowType == 4) {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right4);
                        } else {
                            to_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right);
                        }
                    }
                    iv_show_pic1.startAnimation(to_bottom);
                    to_bottom.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {//动画结束后显示
                            imageLoader.displayImage("file://" + path, iv_show_pic1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    if (isNext) {
                        if (imageSettingShowType == 2) {
                            SlideAnimationUtil.slideInFromBottom(getApplicationContext(), iv_show_pic);
                        } else if (imageSettingShowType == 3) {
                            SlideAnimationUtil.slideInFromRight3(getApplicationContext(), iv_show_pic);

                        } else if (imageSettingShowType == 4) {
                            SlideAnimationUtil.slideInFromRight4(getApplicationContext(), iv_show_pic);
                        } else {
                            SlideAnimationUtil.slideInFromRight(getApplicationContext(), iv_show_pic);
                        }
                    } else {
                        if (imageSettingShowType == 2) {
                            SlideAnimationUtil.slideInFromTop(getApplicationContext(), iv_show_pic);
                        } else if (imageSettingShowType == 3) {
                            SlideAnimationUtil.slideInFromLeft3(getApplicationContext(), iv_show_pic);
                        } else if (imageSettingShowType == 4) {
                            SlideAnimationUtil.slideInFromLeft4(getApplicationContext(), iv_show_pic);
                        } else {
                            SlideAnimationUtil.slideInFromLeft(getApplicationContext(), iv_show_pic);
                        }
                    }


                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            // The stored common rotation is applied to both views and defaults to 0.
            iv_show_pic.setRotation(SpUtils.getInt("common_rotation", 0));//以前有旋转的是否固定旋转角度
            iv_show_pic1.setRotation(SpUtils.getInt("common_rotation", 0));//以前有旋转的是否固定旋转角度

            // Full-screen crops to fill the view. Otherwise the whole image is fitted inside it.
            if (isFullScreen) {
                iv_show_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv_show_pic1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv_show_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv_show_pic1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // Any pending advance is removed first, so only one timer is ever queued. The interval
            // is in seconds, so 10 gives 10000 ms.
            update_tip.removeCallbacks(nextPlayRunnable);
            update_tip.postDelayed(nextPlayRunnable, CommUtils.imageSettinginterval * 1000);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Plays a local video if the file exists and returns true. It returns false without touching
     * the UI otherwise.
     */
    private boolean newVideoShowLogic(final String path, String title, int rotation, boolean isNext, boolean isPressKey) {
        File videoFile = new File(path);
        if (videoFile.exists()) {
            if (isTheHost) {
                sendCommand(null, gson.toJson(new LanSyncModel(0, (newAllFileIndex - 1), "", deviceSn)));
            }
            if (pb_main.getVisibility() == View.VISIBLE) {
                pb_main.setVisibility(View.GONE);
            }
            if (playLogMap.get(currentFileId) == null) {
                playLogMap.put(currentFileId, 1);
            } else {
                playLogMap.put(currentFileId, playLogMap.get(currentFileId) + 1);
            }
            currentImgPath = path;
            if (isPressKey) {
                showFileTitle(title);
            }
            iv_show_pic.setVisibility(View.GONE);
            iv_show_pic1.setVisibility(View.GONE);
            ll_videoview.setVisibility(View.VISIBLE);
            if (isNext) {
                SlideAnimationUtil.slideInFromRight(getApplicationContext(), ll_videoview);
            } else {
                SlideAnimationUtil.slideInFromLeft(getApplicationContext(), ll_videoview);
            }
            ll_office.setVisibility(View.GONE);
            if (rl_leave_word.getVisibility() != View.VISIBLE) {
                leaveWordsChange(false);
            }
            showFileQrCode();
            // No new timer is posted here, so the image and office interval does not cut the video
            // short.
            update_tip.removeCallbacks(nextPlayRunnable);
            postPlayingFileInfo(2);
            plVideoView.setVideoPath(path);
            imgRotation = SpUtils.getInt("common_rotation", 0);
            // The stored rotation is mirrored for the player: 90 becomes 270 and 270 becomes 90,
            // while 0 and 180 pass through unchanged.
            if (imgRotation == 90) {
                plVideoView.setDisplayOrientation(270);
            } else if (imgRotation == 270) {
                plVideoView.setDisplayOrientation(90);
            } else {
                plVideoView.setDisplayOrientation(imgRotation);
            }
            plVideoView.start();

            //获取视频播放判断的总时长,传入回调接口
            plVideoView.setName(new PLVideoView1.GetVideoTimeListener() {
                @Override
                public void Listener(long videoTotalTime) {
                    // The total length reported by the player is kept per media id.
                    videoTimeMap.put(currentFileId, videoTotalTime);
                    Log.e("s视频时长", videoTotalTime + "");
                }
            });
            // Background sound is paused once the video starts.
            toPauseBkVoice();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示office文件
     *
     * @param url
     * @param title
     * @param isNext
     */
    private void newOfficeShowLogic(String url, String title, boolean isNext) {
        if (isTheHost) {
            sendCommand(null, gson.toJson(new LanSyncModel(0, (newAllFileIndex - 1), "", deviceSn)));
        }
        if (pb_main.getVisibility() == View.VISIBLE) {
            pb_main.setVisibility(View.GONE);
        }
        postPlayingFileInfo(3);
        // Office mode is flagged full-screen, and the leave-word panel is hidden outright instead
        // of going through leaveWordsChange.
        isFullScreenMode = true;

        rl_leave_word.setVisibility(View.GONE);
        if (playLogMap.get(currentFileId) == null) {
            playLogMap.put(currentFileId, 1);
        } else {
            playLogMap.put(currentFileId, playLogMap.get(currentFileId) + 1);
        }
        stopVideoOrAudio();
        ll_office.setVisibility(View.VISIBLE);//显示office布局
        iv_show_pic.setVisibility(View.GONE);
        iv_show_pic1.setVisibility(View.GONE);
        ll_videoview.setVisibility(View.GONE);

        currentImgPath = parseNameByUrl(url);
        bt_office.setText(title);

        // The icon is chosen from the title text. A title matching none of the four keeps whatever
        // icon was set before.
        if (title.contains(".doc")) {
            iv_office_type.setImageResource(R.drawable.icon_word);
        } else if (title.contains(".xls")) {
            iv_office_type.setImageResource(R.drawable.icon_excel);
        } else if (title.contains(".ppt")) {
            iv_office_type.setImageResource(R.drawable.icon_ppt);
        } else if (title.contains(".pdf")) {
            iv_office_type.setImageResource(R.drawable.icon_pdf);
        }
        iv_office_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickIntoOfficePageLogic(true);
            }
        });
        if (isNext) {
            SlideAnimationUtil.slideInFromRight(getApplicationContext(), ll_office);
        } else {
            SlideAnimationUtil.slideInFromLeft(getApplicationContext(), ll_office);
        }
        update_tip.removeCallbacks(nextPlayRunnable);
        // The office display interval is also in seconds.
        update_tip.postDelayed(nextPlayRunnable, CommUtils.officeSettingInterval * 1000);
        showFileQrCode();

    }


    /**
     * 根据url解析文件名字
     *
     * @param url
     * @return
     */
    private String parseNameByUrl(String url) {
        // A null URL yields the fixed name "error".
        if (url == null) {
            return "error";
        }
        return url.substring(url.lastIndexOf("/") + 1).replaceAll(":", " ");
    }


    Runnable nextPlayRunnable;

    Handler update_tip;
}
