/*
 * Sets up local files, screen metrics and version records, pauses and resumes background music
 * around video, and stops either player on request. A task on cachedThreadPool re-downloads audio
 * whose ids were saved as failed, over FTP with resume. It puts each recovered file at the front
 * of audioFileList through update_tip, then rewrites the failed-id list in preferences. Text
 * messages rotate through theNextTextPlay and leaveWordsChange, which share
 * leaveWordCurrentPosition and schedule textSwitchRunnable on update_tip. When the word panel is
 * not allowed, showMarqueeMsg scrolls the same messages as a marquee. The judge methods gate each
 * content type on mCurrentPlayChannel and the per-channel flags.
 */
package com.zr.webview.activity;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.zr.webview.FTP;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.Utils;
import com.zr.webview.view.ATextView;
import com.zr.webview.view.MarqueeTextView;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class MainActivity1 extends BaseActivity {
    /**
     * Both the word panel and the marquee read it by index. Each entry supplies a title, body text
     * through getMedia_url, and a media_id that the marquee compares against
     * initMarqueeTextPosition.
     */
    private List<ReceivePhotoMsgModel> receivePhotoMsgList; // 来自后台发布的文字消息对象
    // 预设一个用于比较的初始ID。
    private int initMarqueeTextPosition = 0;

    /**
     * 0 is the only channel on which HTML, office, word-panel and audio content pass their checks.
     * 3 makes theNextTextPlay rotate over the whole message list, and any nonzero value allows
     * pictures whatever isChannelAllowImg says.
     */
    private int mCurrentPlayChannel = 0;
    /**
     * Computed once when the class loads and ends with a slash, so file names are appended
     * directly, e.g. the storage root + "/oss/" + "file1k".
     */
    private static final String FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "oss/";

    /**
     * Shared cursor for the word panel and the marquee. Each path clamps or wraps it before
     * indexing, because the list can change size between calls.
     */
    private int leaveWordCurrentPosition;
    private MarqueeTextView tv_marquee;
    /**
     * Run guard for checkLostAudioFile: it is cleared when a re-download task starts and set back
     * to true when that task ends. As a field default it is false, so checkLostAudioFile does
     * nothing until it is first set true.
     */
    private boolean flag_checkLostAudioFile;
    private LinearLayout ll_videoview;

    /**
     * Background music playlist. A recovered file is inserted at index 0, and the pause, resume
     * and judgeAudioAllowable checks treat an empty list as no music.
     */
    private List<ImgPagerAdapterModel> audioFileList;

    private AudioManager audioManager;
    /**
     * Percentage volume that getVolume returns when nonzero; at 0 getVolume reads the system music
     * stream instead.
     */
    private int currentVolume;

    private View rl_leave_word;
    private TextView tv_leave_word_title;

    private ATextView tv_leave_word_body;

    /**
     * Title entry animation code in leaveWordsChange: 1 from below, 2 from above, 3 from the
     * right, 4 from the left, anything else none.
     */
    private int textTitleChangeEffect;

    /**
     * Same codes as textTitleChangeEffect, applied to the body view.
     */
    private int textBodyChangeEffect;

    /**
     * Runs the FTP re-download off the calling thread; its list update is posted back through
     * update_tip.
     */
    private ExecutorService cachedThreadPool;

    /**
     * When true, leaveWordsChange makes the word panel background transparent.
     */
    private boolean isSetBkImage;

    /**
     * When true, leaveWordsChange hides the word panel but still sets its text and schedules the
     * next switch.
     */
    private boolean isFullScreenMode;

    /**
     * Per-channel permissions read by the judge methods and showMarqueeMsg: Img gates pictures,
     * Tex the marquee, Word the word panel, PlayAudio background music, Html and Office their
     * content.
     */
    private boolean isChannelAllowImg;
    private boolean isChannelAllowTex;
    private boolean isChannelAllowWord;
    private boolean isChannelPlayAudio;
    private boolean isChannelAllowHtml;
    private boolean isChannelAllowOffice;

    /**
     * stopVideoOrAudio with type 2 or 0 releases this player and sets it to null, so each use
     * checks for null first.
     */
    private MediaPlayer mediaPlayer;

    private ImageView iv_music_icon;

    /**
     * judgeHtmlAllowable treats null or empty as no HTML content.
     */
    private ArrayList<String> htmlUrlList;

    /**
     * Set by toPauseBkVoice and cleared by toRestartBkVoice to mark that video playback has paused
     * the background music.
     */
    private boolean isPlayingVideo;
    /**
     * Set by theNextTextPlay from the body view's resize value; when true, leaveWordsChange shows
     * only the tail of the body text.
     */
    private boolean isCutText;

    private VideoView videoView;
    private IjkVideoView ijkVideoView;
    /**
     * Chooses which player stopVideoOrAudio pauses: videoView when true, ijkVideoView otherwise.
     */
    private boolean isPlayerHardCode;

    /**
     * Carries the delayed reboot, the UI updates posted from the download task, and the text
     * rotation timer.
     */
    Handler update_tip;

    /**
     * 拷贝本地文件
     */
    private void copyLocalFile() {
        // The copy happens only once. An existing target file is left untouched, and any failure
        // deletes the target, so an empty or partial file never blocks the next call's copy.
        String ossZipName = "wangwang.zip";//assets文件夹下的文件名
        String filePath = FILE_DIR + ossZipName;
        try {
            File path = new File(FILE_DIR);
            File file = new File(filePath);
            if (!path.exists()) {
                OSSLog.logDebug("MULTIPART_UPLOAD", "Create the path:" + path.getAbsolutePath());
                // mkdir creates only the last level, so the storage root above it must already
                // exist.
                path.mkdir();
            }
            if (!file.exists()) {
                file.createNewFile();
                OSSLog.logDebug("MULTIPART_UPLOAD", "create : " + file.getAbsolutePath());
//                写入一个文件
                InputStream is = getBaseContext().getAssets().open(ossZipName);
                OSSLog.logDebug("input.available() : " + is.available());
                FileOutputStream fos = new FileOutputStream(file);
                // 500 KB buffer. Each write uses the count its read returned, so the last short
                // read is not padded.
                byte[] buffer = new byte[1024 * 500];
                int count = 0; // 本次读取的字节数
                int totalReadByte = 0; // 总读取量
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count); // 写入SDCard中
                    totalReadByte += count;
                }
                // totalReadByte only feeds this log line; compare it with the available() value
                // logged above to check the copy.
                OSSLog.logDebug("totalReadByte : " + totalReadByte);
                fos.flush();
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(filePath).delete();
        }
    }

    /**
     * 用于创建本地的文件
     */
    private void initLocalFiles() {
        // Names and sizes pair up by index, and every size is a multiple of 1024.
        String[] files = {"file1k", "file10k", "file100k", "file1m", "file10m"};
        int[] sizes = {1024, 10240, 102400, 1024000, 10240000};
        for (int k = 0; k < files.length; k++) {
            String key = files[k];
            try {
                String filePath = FILE_DIR + key;
                OSSLog.logDebug("OSSTEST", "filePath : " + filePath);
                File path = new File(FILE_DIR);
                File file = new File(filePath);
                if (!path.exists()) {
                    OSSLog.logDebug("OSSTEST", "Create the path:" + path.getAbsolutePath());
                    path.mkdir();
                }
                if (!file.exists()) {
                    file.createNewFile();
                    OSSLog.logDebug("OSSTEST", "create : " + file.getAbsolutePath());
                    OSSLog.logDebug("OSSTEST", "write file : " + filePath);
                    InputStream is = new FileInputStream(file);
                    FileOutputStream fos = new FileOutputStream(file);
                    int bufferSize = 1024;
                    // Number of 1 KB blocks to write, e.g. file10k gives 10240 / 1024 = 10 blocks.
                    long len = sizes[k] / bufferSize;
                    for (long i = 0; i < len; i++) {
                        // A new byte array is all zeros, so each file is filled with zero bytes.
                        byte[] buffer = new byte[1024];
                        fos.write(buffer);
                    }
                    is.close();
                    fos.close();
                    OSSLog.logDebug("OSSTEST", "file write" + key + " ok");
                } else {
                    // The first file that already exists ends the whole loop, so later names are
                    // created only if every earlier one was missing.
                    break;
                }
            } catch (Exception e) {
                // A failure on one name is printed and the loop goes on to the next.
                e.printStackTrace();
            }
        }
    }

    /**
     * 从软件开启开始记录软件版本号，当升级时更新本地版本号
     */
    private void deleteOldVersionData() {
        // On any difference between the stored and current version, it logs the change once and
        // stores the new version, so the next start matches and logs nothing.
        String appVersion = SpUtils.getString("the_app_version");
        String newAppVersion = CommUtils.AppVersion;
        if (!appVersion.equals(newAppVersion)) {
            recordWindowLog("版本变更:" + appVersion + "→" + newAppVersion);
            SpUtils.put("the_app_version", newAppVersion);
        }
    }

    /**
     * Reads the display's pixel size and density into the Utils statics, saves them under
     * screen_width, screen_height and screen_density, and writes them to the window log.
     */
    private void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        Utils.screen_Width = screenWidth;
        Utils.screen_Height = screenHeight;

        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        Utils.screenDensity = screenDensity;

        String str = "屏幕宽高 screenWidth=" + screenWidth + " | screenHeight=" + screenHeight + " | screenDensity=" + screenDensity;
        editor.putInt("screen_width", Utils.screen_Width).putInt("screen_density", screenDensity).putInt("screen_height", Utils.screen_Height).apply();

        recordWindowLog(str);
    }


    /**
     * 获取当前音量
     */
    private int getVolume() {
        // When currentVolume is set it is returned as is. Otherwise the music stream is scaled to
        // 0–100 with integer division, e.g. level 7 of max 15 gives 700 / 15 = 46. A stored 0
        // cannot be told apart from unset, so it always falls back to the stream.
        return currentVolume != 0 ? currentVolume : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    //暂停背景音乐
    private void toPauseBkVoice() {
        // The flag is set before the try, so it stays true even if pausing throws. Music is paused
        // only when a playlist exists and the player is playing.
        isPlayingVideo = true;
        try {
            if (audioFileList != null && audioFileList.size() > 0 && mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void toRestartBkVoice() {
        isPlayingVideo = false;
        try {
            // Resumes only with a non-empty playlist, audio allowed on the channel and an existing
            // player. Any exception, including one from a null playlist, is printed and swallowed.
            if (audioFileList.size() > 0 && isChannelPlayAudio && mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 提示并在3秒后重启
     */
    private void promptReboot(final String promptStr) {
        // The dialog text is fixed; promptStr is only passed to destroyAll after 3000 ms on
        // update_tip.
        showProgressDialog("设置成功,软件将在3秒后重启,如未启动请手动打开");
        update_tip.postDelayed(new Runnable() {
            @Override
            public void run() {
                destroyAll(true, promptStr, 0);
            }
        }, 3000);
    }


    // 停止播放的东西
    private void stopVideoOrAudio() {
        // Type 1 stops video only.
        stopVideoOrAudio(1);
    }

    /**
     * mediaType 1 stops video, 2 stops background music, and 0 stops both; any other value does
     * nothing.
     */
    private void stopVideoOrAudio(int mediaType) {
        try {

            if (mediaType == 1 || mediaType == 0) {
                // Pauses whichever player is in use, then hides the container, since GONE also
                // removes it from the layout.
                if (isPlayerHardCode) {
                    if (videoView.isPlaying()) {
                        videoView.customPause();
                    }
                } else {
                    if (ijkVideoView.getMediaPlayer().isPlaying()) ijkVideoView.customPause();
                }
                if (ll_videoview.getVisibility() == View.VISIBLE) {
                    ll_videoview.setVisibility(View.GONE);
                }
            }
            // Because both branches share one try, an exception while stopping video skips the
            // music branch.
            if (mediaType == 2 || mediaType == 0) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                    // stop, reset and release run in this order to free the player. Setting the
                    // field to null makes the null checks elsewhere skip it.
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // The icon animation is cancelled inside a post to update_tip, so it runs on that
                // handler's thread rather than the caller's.
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        Animation myNewAnimation = iv_music_icon.getAnimation();
                        if (myNewAnimation != null) {
                            myNewAnimation.cancel();
                            iv_music_icon.clearAnimation();
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Errors go to the window log and are swallowed, so callers never see a failure.
            recordWindowLog("stopVideoOrAudio ERROR", e);
        }
    }

    /**
     * 检查下载失败的音频文件，并从FTP服务器重新下载
     */
    private void checkLostAudioFile() {
        // Returns at once unless the guard is set. Clearing it here stops a second call from
        // starting another task until this one re-arms the guard.
        if (flag_checkLostAudioFile) {
            flag_checkLostAudioFile = false;
        } else {
            return;
        }
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Failed ids are stored as one semicolon-separated string, e.g. "12;15"; an empty
                // string means there is nothing to recover.
                String lostAudioIds = sharedPreferences.getString("downloadFailAudioId", "");
                if(lostAudioIds.length() > 0){
                    recordWindowLog("lostAudioIds has the data="+lostAudioIds);
                    String[] lostAudioIdArray = lostAudioIds.split(";");
                    // One FTP session serves every id; the finally block closes it and re-arms the
                    // guard.
                    FTP ftp = new FTP(2);
                    FTPClient downFtpClient = ftp.getFtpClientHandel();
                    try {
                        ftp.openConnect();
                        long localSize = 0;
                        for (String id : lostAudioIdArray) {
                            localSize = 0;
                            // Each id keys its URL and title in preferences as RTAud_<id> and
                            // RTAudTit_<id>.
                            String audioUrlKey = "RTAud_" + id;
                            String audioTitleKey = "RTAudTit_" + id;
                            String mediaUrl = sharedPreferences.getString(audioUrlKey, "");
                            String mediaTitle = sharedPreferences.getString(audioTitleKey, "");
                            recordWindowLog("lostAudio mediaUrl=" + mediaUrl);
                            // Only URLs containing /upload map to an FTP path. Other ids are just
                            // logged, and they are still dropped from the failed list below.
                            boolean isMediaUrlOverSeaUse = mediaUrl.contains("/upload");
                            if (isMediaUrlOverSeaUse) {
                                OutputStream os = null;
                                String savePath = CommUtils.saveAudioFilePath;
                                int uploadIndex = mediaUrl.indexOf("/upload");
                                // 7 is the length of "/upload", so the remote path starts right
                                // after it, e.g. "…/upload/a/b.mp3" gives "/a/b.mp3".
                                String path = mediaUrl.substring(uploadIndex + 7); // 不含"/upload"
                                // 文件名
                                String fileName = parseNameByUrl(mediaUrl);
                                FTPFile[] listFiles = downFtpClient.listFiles(path);
                                // An empty listing means the server has no such file, so the id is
                                // dropped and the loop moves on.
                                if (listFiles.length == 0) {
                                    recordWindowLog(path + " checkLostAudioFile():该文件在FTP服务器上不存在");
                                    lostAudioIds = deleteIdFromIds(lostAudioIds, id);
                                    continue;
                                }
                                File dir = new File(savePath);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                // 本地保存的文件
                                File file = new File(savePath + File.separator + fileName);
                                // 检查文件是否已经局部存在
                                long serverSize = listFiles[0].getSize();
                                localSize = 0;
                                // A local file larger than the server copy is deleted and
                                // restarted from 0. Otherwise its length becomes the resume
                                // offset, e.g. 4000 of 10000 bytes resumes at byte 4000. The
                                // stream is opened in append mode so new bytes follow the existing
                                // ones.
                                if (file.exists()) {
                                    localSize = file.length();
                                    if (localSize > serverSize) {
                                        file.delete();
                                        localSize = 0;
                                    }
                                }
                                os = new FileOutputStream(file, true);
                                // The offset must be set before retrieveFileStream so the server
                                // sends data starting there.
                                downFtpClient.setRestartOffset(localSize);
                                InputStream in = downFtpClient.retrieveFileStream(path);
                                byte[] bs = new byte[1024];
                                int length = 0;
                                while ((length = in.read(bs)) != -1) {
                                    os.write(bs, 0, length);
                                }
                                os.close();
                                in.close();
                                recordWindowLog(path + ":下载成功");
                                // After the stream from retrieveFileStream is closed,
                                // completePendingCommand finishes that transfer before the next
                                // id's listFiles can run on the same connection.
                                downFtpClient.completePendingCommand();

                                final String newAudioPath = savePath + File.separator + fileName;
                                // The list is rebuilt on the handler thread, which puts the
                                // recovered file at index 0 ahead of the existing entries without
                                // the worker touching audioFileList.
                                update_tip.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<ImgPagerAdapterModel> sourceList = new ArrayList<>();
                                        if (audioFileList == null) {
                                            audioFileList = new ArrayList<>();
                                        }
                                        sourceList.addAll(audioFileList);
                                        audioFileList.clear();
                                        audioFileList.add(new ImgPagerAdapterModel(newAudioPath, id, mediaTitle));
                                        audioFileList.addAll(sourceList);
                                    }
                                });
                            } else {
                                recordWindowLog("re-download mediaUrl do not contain “/upload”");
                            }
                            // Reached for both downloaded and non-/upload ids. The shortened
                            // string is saved once after the loop, so an exception mid-loop leaves
                            // every id in preferences for a retry.
                            lostAudioIds = deleteIdFromIds(lostAudioIds, id);
                        }
                        editor.putString("downloadFailAudioId", lostAudioIds).apply();
                    } catch (Exception e) {
                        recordWindowLog("re-download audio file error --", e);
                        e.printStackTrace();
                    }finally {
                        try {
                            ftp.closeConnect();
                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }
                        // Runs whether the loop finished or threw, so a later call can try again.
                        flag_checkLostAudioFile = true;
                    }
                }else{
                    // With no failed ids, the guard is re-armed without contacting the FTP server.
                    flag_checkLostAudioFile = true;
                }
            }
        });
    }


    /**
     * 显示滚动字幕
     */
    private void showMarqueeMsg(boolean isShowOneOnly) {
        // The marquee runs only when the channel allows text and the word panel is hidden. In
        // every other case, and when there are no messages, it drops its completion listener and
        // hides.
        if (isChannelAllowTex && rl_leave_word.getVisibility() != View.VISIBLE) {
            if (receivePhotoMsgList != null && receivePhotoMsgList.size() > 0) {
                // A new cycle starts only when forced or when no completion listener is attached,
                // so calls from outside do not restart a running marquee.
                if (isShowOneOnly || tv_marquee.getMarqueeCompleteListener() == null) {

                    int allowTextSettingsnums = CommUtils.textSettingnums;
                    // Keeps the marquee on the newest textSettingnums messages, e.g. with 10
                    // messages and a limit of 3, any position below 7 jumps to 7.
                    if (allowTextSettingsnums < receivePhotoMsgList.size()) {
                        int theCurrentIndex = receivePhotoMsgList.size() - allowTextSettingsnums;
                        if (leaveWordCurrentPosition < theCurrentIndex) {
                            leaveWordCurrentPosition = theCurrentIndex;
                        }
                    }

                    // Messages whose media_id is not above initMarqueeTextPosition are skipped by
                    // recursing to the next index. Reaching the end resets to 0 and shows nothing
                    // until the next call.
                    if (receivePhotoMsgList.get(leaveWordCurrentPosition).getMedia_id() <= initMarqueeTextPosition) {
                        leaveWordCurrentPosition++;
                        if (leaveWordCurrentPosition >= receivePhotoMsgList.size()) {
                            leaveWordCurrentPosition = 0;
                        }else {
                            showMarqueeMsg(true);
                        }
                    } else {
                        // Six tab characters pad the start of the scrolling text.
                        String textTitle = "\t\t\t\t\t\t";
                        String textMsg = receivePhotoMsgList.get(leaveWordCurrentPosition).getMedia_url();
                        tv_marquee.setText(textTitle + textMsg);
                        tv_marquee.setVisibility(View.VISIBLE);
                        tv_marquee.setSelected(true);
                        // textSettinginterval is passed in as the scroll velocity.
                        tv_marquee.setMarqueeVelocity(CommUtils.textSettinginterval);
                        tv_marquee.setOnMarqueeCompleteListener(new MarqueeTextView.OnMarqueeCompleteListener() {
                            @Override
                            public void onMarqueeComplete() {
                                if (receivePhotoMsgList == null || receivePhotoMsgList.size() < 1) {
                                    tv_marquee.removeMarqueeCompleteListener();
                                    tv_marquee.setVisibility(View.GONE);
                                } else {
                                    // After each full pass the index advances and wraps to 0. The
                                    // recursive call passes true so the listener check does not
                                    // block it.
                                    leaveWordCurrentPosition++;
                                    if (leaveWordCurrentPosition >= receivePhotoMsgList.size()) {
                                        leaveWordCurrentPosition = 0;
                                    }
                                    showMarqueeMsg(true);
                                }
                            }
                        });
                    }
                }
            } else {
                tv_marquee.removeMarqueeCompleteListener();
                tv_marquee.setVisibility(View.GONE);
            }
        } else {
            tv_marquee.removeMarqueeCompleteListener();
            tv_marquee.setVisibility(View.GONE);
        }
    }


    /**
     * With isNeedReadSerial false it jumps to the newest message; with true it keeps the index
     * that theNextTextPlay prepared.
     */
    private void leaveWordsChange(boolean isNeedReadSerial) {
        if (judgeWordsAllowable()) {
            if (isSetBkImage) {//如果有设置背景图，就不显示背景
                rl_leave_word.setBackgroundColor(Color.TRANSPARENT);
            }
            // In full-screen mode the panel is hidden but the rotation keeps advancing.
            rl_leave_word.setVisibility(isFullScreenMode ? View.GONE : View.VISIBLE);
            rl_leave_word.bringToFront();
            long multiple = 8000;
            // judgeWordsAllowable has already ruled out an empty list, so the newest index is at
            // least 0 here.
            if (leaveWordCurrentPosition >= receivePhotoMsgList.size() || !isNeedReadSerial) {
                leaveWordCurrentPosition = receivePhotoMsgList.size() - 1;
            }
            if (leaveWordCurrentPosition < 0) {
                leaveWordCurrentPosition = 0;
            }
            tv_leave_word_title.setText(receivePhotoMsgList.get(leaveWordCurrentPosition).getTitle());
            String textBody = receivePhotoMsgList.get(leaveWordCurrentPosition).getMedia_url();
            if (isCutText) {
                int resizeIndext = tv_leave_word_body.resize;
                // Shows only the last resize characters, e.g. a 50-character body with resize 20
                // shows characters 30 to 49.
                tv_leave_word_body.setText(textBody.substring(textBody.length() - resizeIndext));
            } else {
                tv_leave_word_body.setText(textBody);
            }
            // Every effect uses parent-relative offsets: 1.0 or -1.0 starts one parent width or
            // height away, and each ends at offset 0.
            TranslateAnimation animation = null, animationTi = null;
            switch (textBodyChangeEffect) {
                case 1: // 从下方移入
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f
                    );
                    break;
                case 2: // 从上方移入
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, -1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f
                    );
                    break;
                case 3: // 从右侧移入
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f
                    );
                    break;
                case 4: // 从左侧移入
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, -1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f
                    );
                    break;
                default://无效果
                    break;
            }
            switch (textTitleChangeEffect) {
                case 1: // 从下方移入
                    animationTi = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f
                    );
                    break;
                case 2: // 从上方移入
                    animationTi = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, -1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f
                    );
                    break;
                case 3: // 从右侧移入
                    animationTi = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f
                    );
                    break;
                case 4: // 从左侧移入
                    animationTi = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, -1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f
                    );
                    break;
                default://无效果
                    break;
            }
            if (animation != null) {
                // Both animations run for 2000 ms.
                animation.setDuration(2000);
                tv_leave_word_body.startAnimation(animation);
            }

            if (animationTi != null) {
                animationTi.setDuration(2000);
                tv_leave_word_title.startAnimation(animationTi);
            }
            // The body animation's end schedules the next switch, or the title's when the body has
            // none, at 8000 + 4000 = 12000 ms after the animation ends. With no animation the
            // switch comes 8000 ms from now. Removing before posting keeps at most one switch
            // pending on update_tip.
            if (animation != null) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        update_tip.removeCallbacks(textSwitchRunnable);
                        update_tip.postDelayed(textSwitchRunnable, multiple + 4000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                if (animationTi != null) {
                    animationTi.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            update_tip.removeCallbacks(textSwitchRunnable);
                            update_tip.postDelayed(textSwitchRunnable, multiple + 4000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    update_tip.removeCallbacks(textSwitchRunnable);
                    update_tip.postDelayed(textSwitchRunnable, multiple);
                }
            }
        } else {
            // stopChanelPlay has already run inside judgeWordsAllowable by the time the panel is
            // hidden here.
            rl_leave_word.setVisibility(View.GONE);
            showMarqueeMsg(false);
        }
    }

    /**
     * removeCallbacks matches by identity, so replacing this object while a post is pending leaves
     * the old post scheduled.
     */
    Runnable textSwitchRunnable;

    /**
     * 用于文字滚播时判断是否需要进行滚播及滚播后的处理
     */
    private int theNextTextPlay() {
        // Returns the lowest allowed index, not the one shown: 0 when the list is null or anything
        // throws.
        int theMinIndexForTxt = 0;

        if (receivePhotoMsgList == null) return theMinIndexForTxt;

        try {
            int resizeValue = tv_leave_word_body.resize;
            // A resize below 1 steps the index back to the previous message. Otherwise the same
            // message is shown again, cut to its tail, on the following leaveWordsChange.
            if (resizeValue < 1) {
                isCutText = false;
                leaveWordCurrentPosition--;
            } else {
                isCutText = true;
            }

            // Channel 3 rotates over all messages; other channels keep the newest textSettingnums,
            // e.g. 10 messages with a limit of 4 give a minimum of 6.
            if (mCurrentPlayChannel == 3) {
                theMinIndexForTxt = 0;
            } else {
                theMinIndexForTxt = receivePhotoMsgList.size() - CommUtils.textSettingnums;
                if (theMinIndexForTxt < 0) theMinIndexForTxt = 0;
            }

            // Stepping below the minimum wraps to the newest message, so the rotation runs from
            // newest to oldest and repeats.
            if (leaveWordCurrentPosition < theMinIndexForTxt) {
                leaveWordCurrentPosition = receivePhotoMsgList.size() - 1;
            }
            leaveWordsChange(true);
        } catch (Exception e) {
            e.printStackTrace();
            theMinIndexForTxt = 0;
        }
        return theMinIndexForTxt;
    }


    private boolean judgeHtmlAllowable() {
        return htmlUrlList != null && htmlUrlList.size() > 0 && mCurrentPlayChannel == 0 && isChannelAllowHtml;
    }


    /**
     * Office content counts as present when the stored rtOfficeNames string is non-empty.
     */
    private boolean judgeOfficeAllowable() {
        String officeNames = sharedPreferences.getString("rtOfficeNames", "");
        return officeNames.length() > 0 && mCurrentPlayChannel == 0 && isChannelAllowOffice;
    }

    /**
     * Any nonzero channel allows pictures; on channel 0 the flag decides.
     */
    private boolean judgePicturesAllowable() {
        return mCurrentPlayChannel != 0 || isChannelAllowImg;
    }

    private boolean judgeWordsAllowable() {
        // Unlike the other judge methods this one has a side effect: every false result calls
        // stopChanelPlay first.
        if (receivePhotoMsgList == null || receivePhotoMsgList.size() <= 0 || mCurrentPlayChannel != 0 || !isChannelAllowWord) {
            stopChanelPlay();
            return false;
        }
        return true;
    }


    private boolean judgeAudioAllowable() {
        // Audio is allowed only on channel 0, with a non-empty playlist and the channel flag set.
        return audioFileList != null && audioFileList.size() > 0 && mCurrentPlayChannel == 0 && isChannelPlayAudio;
    }
}
