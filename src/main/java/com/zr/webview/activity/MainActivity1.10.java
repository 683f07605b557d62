/*
 * Stores real-time media pushed to the screen (images, videos, text, audio and particle effects)
 * and prepares it for playback. Each id is kept in SharedPreferences under prefixed keys such as
 * "RTVid_" + id, and ';'-joined id lists are kept with the newest id first. Play lists are rebuilt
 * from those keys into the static CommUtils fields, and a per-id SpUtils flag records whether the
 * download finished. Downloads run through DownloadUtil, the OSS helpers, or FTP jobs on a
 * single-thread executor, with busy flags that stop a check from starting while the same kind of
 * job is running. Particle effects start only after all their icons have downloaded, counted
 * through particleIconNum.
 */
package com.zr.webview.activity;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.zr.webview.FTP;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.DownloadUtil;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.MarqueeTextView;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on sharedPreferences, editor, recordWindowLog, feedbackOrder, messageSend and the
 * download helpers it inherits, and keeps its own state in the fields below.
 */
public class MainActivity1 extends BaseActivity {

    private Activity mainActivity;

    private IjkVideoView ijkVideoView;

    private VideoView videoView;

    private MarqueeTextView tv_marquee;

    /**
     * Receives message codes 1013 and 1002 from updateRTText, in that order, after the marquee
     * text list is rebuilt.
     */
    Handler update_tip;

    /**
     * Rebuilt from scratch from the database on every text update; it is never appended to.
     */
    private List<ReceivePhotoMsgModel> receivePhotoMsgList;

    private String videoUrl;

    /**
     * When 0, every video play-list build stops after CommUtils.videoSettingnums ids. Any other
     * value builds the list from every stored id.
     */
    private int mCurrentPlayChannel;
    /**
     * While true, checkVideoFileExist returns false at once without scanning.
     */
    private boolean isVideoDonwloading; // 视频是否在下载中
    /**
     * Set inside the FTP task and cleared in its finally block, so checkOfficeFileExist skips its
     * checks while a re-download is running.
     */
    private boolean isOfficeReDownloading; // Office文件是否在补下中
    /**
     * Set to true for a repeated image id and false when a new id joins a non-empty list. It is
     * left unchanged when the list was empty.
     */
    private boolean isImageIdRepeat;
    /**
     * Chooses which player gets the new maximum video count: videoView when true, ijkVideoView
     * when false.
     */
    private boolean isPlayerHardCode; // 是否采用硬解码

    /**
     * Runs the Office re-downloads and the audio downloads one at a time, so an audio download
     * waits behind any queued FTP job.
     */
    private ExecutorService singleThreadExecutor; // 单线程池

    /**
     * Comma-terminated names of icons already requested, newest first, e.g. "b.png,a.png,". It is
     * cleared by every download callback.
     */
    private String particleIconNames;
    /**
     * Icons still pending for the current effect. Each array entry adds one, and each skipped or
     * successful icon removes one.
     */
    private int particleIconNum;

    /**
     * Builds one line per array entry from 14 fields, joined by ',' in fixed order, joins the
     * lines with ';' and saves them as title + ".txt" under "rt/effects". A missing key makes
     * getString throw JSONException, so the file is not written, although icons of earlier entries
     * are already downloading.
     */
    private void dealInfoEffects(final String title, JSONArray jsonArr) throws JSONException {
        // The title becomes a file name, so it is checked with the ".txt" suffix it will carry.
        if (!isPlainFileName(title + ".txt")) {
            recordWindowLog("氛围名称无效:" + title);
            return;
        }
        String particleInfo;
        if (jsonArr != null && jsonArr.length() >= 1) {
            String particleParInfo = "";
            for (int i = 0; i < jsonArr.length(); i++) {
                // Incremented before downloadParticleIcon, which lowers it again for a skipped or
                // repeated icon.
                particleIconNum++;

                JSONObject item = jsonArr.getJSONObject(i);
                String particle_icon = item.getString("particle_icon");
                String max_particles = item.getString("max_particles");
                String time_to_live = item.getString("time_to_live");
                String speed_min = item.getString("speed_min");
                String speed_max = item.getString("speed_max");
                String min_angle = item.getString("min_angle");
                String max_angle = item.getString("max_angle");
                String rotation_speed = item.getString("rotation_speed");
                String acceleration = item.getString("acceleration");
                String acceleration_angle = item.getString("acceleration_angle");
                String emitter_x = item.getString("emitter_x");
                String emitter_y = item.getString("emitter_y");
                String particles_per_second = item.getString("particles_per_second");
                String emiting_time = item.getString("emiting_time");

                particleInfo = particle_icon + "," + max_particles + "," + time_to_live + "," + speed_min + "," + speed_max + ","
                        + min_angle + "," + max_angle + "," + rotation_speed + "," + acceleration + "," + acceleration_angle + ","
                        + emitter_x + "," + emitter_y + "," + particles_per_second + "," + emiting_time;

                // The first entry stands alone and later ones are joined with ';'. For two entries
                // this gives "a.png,…,5;b.png,…,3".
                if (particleParInfo.length() < 1) {
                    particleParInfo = particleInfo;
                } else {
                    particleParInfo = particleParInfo + ";" + particleInfo;
                }

                Log.e("", "max_particles=" + max_particles + "\n\r"
                        + "particle_icon=" + particle_icon + "\n\r"
                        + "time_to_live=" + time_to_live + "\n\r"
                        + "speed_min=" + speed_min + "\n\r"
                        + "speed_max=" + speed_max + "\n\r"
                        + "min_angle=" + min_angle + "\n\r"
                        + "max_angle=" + max_angle + "\n\r"
                        + "rotation_speed=" + rotation_speed + "\n\r"
                        + "acceleration=" + acceleration + "\n\r"
                        + "acceleration_angle=" + acceleration_angle + "\n\r"
                        + "emitter_x=" + emitter_x + "\n\r"
                        + "emitter_y=" + emitter_y + "\n\r"
                        + "particles_per_second=" + particles_per_second + "\n\r"
                        + "emiting_time=" + emiting_time
                );

                // The icon download starts inside the loop, before the parameter file is saved
                // below.
                downloadParticleIcon(title, particle_icon);
            }
            // Reached only after every entry has parsed.
            FileDealUtil.saveStringFile(particleParInfo, title + ".txt", "rt/effects");
        } else {
            recordWindowLog("氛围参数为空");
        }
    }

    /**
     * The icon name is everything after the last '/', e.g. "x/y/star.png" gives "star.png", and a
     * url without '/' is used whole. An icon already listed in particleIconNames, or one with an
     * invalid name, only lowers the pending count. The effect starts when a success brings the
     * count to zero. A failed icon leaves the count above zero, so the effect is not started from
     * this path.
     */
    private void downloadParticleIcon(final String title, final String particle_icon_url) {
        String particle_icon_name = particle_icon_url.substring(particle_icon_url.lastIndexOf("/") + 1);
        if (!isPlainFileName(particle_icon_name)) {
            recordWindowLog("粒子图标名称无效:" + particle_icon_url);
            particleIconNum--;
            return;
        }
        // Matching on name + "," relies on every stored name ending with a comma, as the prepend
        // below ensures.
        if (particleIconNames.contains(particle_icon_name + ",")) {
            particleIconNum--;
        } else {
            // Recorded before the download starts, so a second entry with the same icon in this
            // batch only lowers the count.
            particleIconNames = particle_icon_name + "," + particleIconNames;
            // The file is saved as CommUtils.saveFileRootPath + separator + "rt/rarticle" + the
            // icon name.
            DownloadUtil.get(false).download(particle_icon_url, CommUtils.saveFileRootPath + File.separator + "rt/rarticle", particle_icon_name, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess() {
                    particleIconNum--;
                    // Cleared on every success, so an icon seen earlier is downloaded again by a
                    // later batch.
                    particleIconNames = "";
                    // Only the callback that brings the count to zero saves the title under
                    // "effects_t" and starts the effect.
                    if (particleIconNum == 0) {
                        SpUtils.put("effects_t", title);
                        startParticleEffects(title);
                    }
                }

                @Override
                public void onDownloading(int progress) {
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    // The count is not lowered here, and only the name list is reset.
                    particleIconNames = "";
                    recordWindowLog("下载失败:" + particle_icon_url + "||" + e.getMessage());
                }
            });
        }
    }

    /**
     * Rejects null, empty, "." and "..", any backslash, and any name that File.getName would
     * shorten, i.e. one containing the path separator. For example, "a/b.png" gives getName
     * "b.png", which differs, so the name is rejected.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
                && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
    }

    /**
     * @param type 1(视频最大展出数改变)、2(新下载完成视频)、3(循环频道播放到视频)、4(切换到视频频道)
     */
    private void updateInitRtVidData(int type) {

        // Reloads the stored video id list and mirrors it into CommUtils.addrtInfoVideoId, the
        // field updateInitRtData reads.
        String addrtInfoVideoId_yj = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        CommUtils.addrtInfoVideoId = addrtInfoVideoId_yj;

        if (addrtInfoVideoId_yj.length() >= 1) {
            String[] videoArrs = addrtInfoVideoId_yj.split(";");

            String allVdeoUrls = "";
            int indexVid = 0;
            // Each id is resolved through its "RTVid_" key. An id with no stored URL is left out,
            // but it still counts toward the cap below.
            for (String vid : videoArrs) {
                String tempVid = "RTVid_" + vid;
                String videoUrl = sharedPreferences.getString(tempVid, "");

                if (videoUrl.length() > 0) {
                    if (allVdeoUrls.length() > 0) {
                        allVdeoUrls = allVdeoUrls + ";" + videoUrl;
                    } else {
                        allVdeoUrls = videoUrl;
                    }
                }

                indexVid++;
                // For example, with ids "9;8;7", videoSettingnums 2 and channel 0, only ids 9 and
                // 8 are looked at, so the newest two are kept.
                if (mCurrentPlayChannel == 0) {
                    if (indexVid >= CommUtils.videoSettingnums) {
                        break;
                    }
                }
            }
            CommUtils.addrtInfoVideoUrl = allVdeoUrls;
        } else {
            CommUtils.addrtInfoVideoUrl = "";
        }

        // Stays null for a type outside 1–4, and the log line then begins with "null".
        String actionName = null;
        switch (type) {
            case 1:
                actionName = "视频最大展出数改变";
                // Only type 1 touches a player. The other types only rebuild the list and log it.
                if (isPlayerHardCode) {
                    videoView.setMaxVideoNum(CommUtils.videoSettingnums);
                } else {
                    ijkVideoView.setMaxVideoNum(CommUtils.videoSettingnums);
                }
                break;
            case 2:
                actionName = "新下载完成视频";
                break;
            case 3:
                actionName = "循环频道播放到视频";
                break;

            case 4:
                actionName = "切换到视频频道";
                break;
        }
        recordWindowLog(actionName + "，允许播放的视频的列表\n\r" + CommUtils.addrtInfoVideoUrl);
    }

    /**
     * 本地化图片，文本，视频信息重组,为了播放
     */
    private void updateInitRtData() {
        // Works from the id lists already in CommUtils, not from SharedPreferences, so those
        // fields must be loaded before this is called.
        String tempUrl;
        if (CommUtils.addrtInfoImageId.length() > 0) {
            String[] rtImgArrs = CommUtils.addrtInfoImageId.split(";");

            String allImgUrls = "";
            for (String imgId : rtImgArrs) {
                tempUrl = "RTImg_" + imgId;
                String imgUrl = sharedPreferences.getString(tempUrl, "");

                if (imgUrl.length() >= 1) {
                    // Images map to a relative local path built from the URL's file name, whereas
                    // videos and texts keep their stored URL.
                    String localPicPath = "./../rt/img/" + parseNameByUrl(imgUrl);
                    if (allImgUrls.length() > 0) {
                        allImgUrls = allImgUrls + ";" + localPicPath;
                    } else {
                        allImgUrls = localPicPath;
                    }
                }
            }
            CommUtils.addrtInfoImageUrl = allImgUrls;
        } else {
            CommUtils.addrtInfoImageUrl = "";
        }
        // getLineNumber puts the caller's position at the start of each log entry.
        recordWindowLog(getLineNumber() + ":addrtInfoImageUrl:" + CommUtils.addrtInfoImageUrl);

        // Uses the same channel-0 cap as updateInitRtVidData, so both methods give the same video
        // list for the same ids.
        if (CommUtils.addrtInfoVideoId.length() > 0) {
            String[] rtVideoArrs = CommUtils.addrtInfoVideoId.split(";");
            String allVideoUrls = "";
            int indexVideoIds = 0;
            for (String vid : rtVideoArrs) {
                tempUrl = "RTVid_" + vid;
                String videoUrl = sharedPreferences.getString(tempUrl, "");
                if (videoUrl.length() > 0) {
                    if (allVideoUrls.length() > 0) {
                        allVideoUrls = allVideoUrls + ";" + videoUrl;
                    } else {
                        allVideoUrls = videoUrl;
                    }
                }

                indexVideoIds++;
                if (mCurrentPlayChannel == 0) {
                    if (indexVideoIds >= CommUtils.videoSettingnums) {
                        break;
                    }
                }
            }
            CommUtils.addrtInfoVideoUrl = allVideoUrls;
        } else {
            CommUtils.addrtInfoVideoUrl = "";
        }
        recordWindowLog(getLineNumber() + ":addrtInfoVideoUrl:" + CommUtils.addrtInfoVideoUrl);

        if (CommUtils.addrtInfoTextId.length() > 0) {
            String[] rtTextArr = CommUtils.addrtInfoTextId.split(";");

            String allTextUrls = "";
            String allTextTitle = "";
            for (String txtId : rtTextArr) {
                tempUrl = "RTTxt_" + txtId;
                // The title is read from the "RTTxtTit_" key of the same id.
                String imgTitle = "RTTxtTit_" + txtId;
                String textUrl = sharedPreferences.getString(tempUrl, "");
                String textTitle = sharedPreferences.getString(imgTitle, "");

                // Ids with no stored URL are left out of the URL list and the title list alike.
                if (textUrl.length() > 0) {
                    if (allTextUrls.length() > 0) {
                        allTextUrls = allTextUrls + ";" + textUrl;
                    } else {
                        allTextUrls = textUrl;
                    }

                    if (allTextTitle.length() > 0) {
                        allTextTitle = allTextTitle + ";" + textTitle;
                    } else {
                        allTextTitle = textTitle;
                    }
                }
            }
            CommUtils.addrtInfoTextUrl = allTextUrls;
        } else {
            CommUtils.addrtInfoTextUrl = "";
        }
        recordWindowLog(getLineNumber() + ":addrtInfoTextUrl:" + CommUtils.addrtInfoTextUrl);
    }

    /**
     * 判断视频是否都已下载完成，未完成的重新下载
     *
     * @return 是否有未完成的视频
     */
    private boolean checkVideoFileExist() {
        // False means either "all finished" or "not checked": a running download or an empty id
        // list also return false.
        boolean result = false;
        if (isVideoDonwloading) {
            return result;
        }

        String addrtInfoVideoId_yj = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        if (addrtInfoVideoId_yj.length() < 1) {
            return result;
        }
        String[] rtVideoArrs = addrtInfoVideoId_yj.split(";");
        String unFinishVideoId = "";

        for (String vid : rtVideoArrs) {
            // A flag that was never set defaults to false, so an id that never started a download
            // counts as unfinished.
            boolean vidIsFinshed = SpUtils.getBoolean(vid, false); // 下载完成 true, false下载中

            if (!vidIsFinshed) {
                result = true;
                if (unFinishVideoId.length() < 1) {
                    unFinishVideoId = vid;
                } else if (!(";" + unFinishVideoId + ";").contains(";" + vid + ";")) {
                    unFinishVideoId = unFinishVideoId + ";" + vid;
                }
            }
        }

        if (result) {
            recordWindowLog("检测到未完成视频id" + unFinishVideoId);
            // Only the unfinished ids are handed back to the downloader, e.g. "4;7" becomes
            // {"4","7"}.
            downloadRTVideoLogic(unFinishVideoId.split(";"));
        }
        return result;
    }

    /**
     * 检查OFFICE是否存在，下载
     */
    private void checkOfficeFileExist() {
        if (isOfficeReDownloading) {
            return;
        }

        String rtOfficeIds = sharedPreferences.getString("rtOfficeIds", "");
        if (rtOfficeIds.length() < 1) {
            return;
        }

        String[] rtOfficeIdArr = rtOfficeIds.split(";");
        final List<String> finalFailIdList = new ArrayList<>();
        for (String vid : rtOfficeIdArr) {
            boolean vidIsFinshed = SpUtils.getBoolean(vid, false); // 下载完成 true, false下载中

            // Duplicate ids in the stored list are reduced to a single entry.
            if (!vidIsFinshed && !finalFailIdList.contains(vid)) {
                finalFailIdList.add(vid);
            }
        }

        if (finalFailIdList.size() < 1) {
            return;
        }

        // Each FTP transfer runs on the executor's single thread and holds one connection for the
        // whole batch.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                isOfficeReDownloading = true;

                FTP ftp = new FTP(2);
                FTPClient ftpClient = ftp.getFtpClientHandel();
                try {
                    ftp.openConnect();

                    for (String vid : finalFailIdList) {
                        String rTOffice_ = "RTOffice_" + vid;
                        String officeUrl = sharedPreferences.getString(rTOffice_, "");
                        // The server path is cut from the URL at "/upload", so URLs without it
                        // cannot be resolved.
                        if (!officeUrl.contains("/upload")) {
                            recordWindowLog("officeUrl do not contain “/upload”");
                            continue;
                        }

                        String localFilePath = CommUtils.saveOfficeFilePath; // 本地文件存放的文件夹的地址
                        // Adding 7, the length of "/upload", keeps what follows it. For example,
                        // "x/upload/doc/a.pptx" gives "/doc/a.pptx".
                        String ftpFilePath = officeUrl.substring(officeUrl.indexOf("/upload") + 7); // ftp服务器上的文件地址
                        String localFileName = parseNameByUrl(officeUrl); // 本地文件名字
                        if (!isPlainFileName(localFileName)) {
                            recordWindowLog("Office文件名无效:" + officeUrl);
                            continue;
                        }

                        // An empty listing is treated as "file not on the server" and the id is
                        // skipped.
                        FTPFile[] ftpFiles = ftpClient.listFiles(ftpFilePath); // 获取ftp服务器上的文件信息


                        if (ftpFiles.length == 0) { // 判断请求的ftp文件是否存在
                            recordWindowLog(ftpFilePath + " " + "rtMediaUpdate():该文件在FTP服务器上不存在");
                            continue;
                        }
                        File downloadFile = new File(localFilePath);
                        if (!downloadFile.exists()) {
                            // Creates the Office folder before the file is opened for writing.
                            downloadFile.mkdirs();
                        }

                        File file = new File(localFilePath + File.separator + localFileName);
                        long serverSize = ftpFiles[0].getSize(); // 获取ftp上文件的size
                        long offset = 0;
                        // length() is 0 for a missing file, so a new download starts at offset 0.
                        offset = file.length();
                        if (file.exists()) { // 本地存在文件，进行断点下载
                            long localSize = file.length();

                            // A local copy longer than the server file cannot be resumed, so it is
                            // deleted and the transfer restarts from 0. For example, local 300 and
                            // server 1000 resumes at byte 300, while local 1200 restarts from 0.
                            if (localSize > serverSize) { // 判断本地文件大小是否大于加载的最新文件大小
                                file.delete(); // 进行删除
                                offset = 0;
                            }
                        }

                        // Opened in append mode so that bytes fetched from the offset follow the
                        // part already on disk.
                        OutputStream outputStream = new FileOutputStream(file, true);
                        InputStream input = null;
                        try {
                            // The restart offset applies to the next transfer, so it must be set
                            // before retrieveFileStream.
                            ftpClient.setRestartOffset(offset);
                            input = ftpClient.retrieveFileStream(ftpFilePath);
                            byte[] b = new byte[1024];
                            int length = 0;
                            while ((length = input.read(b)) != -1) { // 从网络流中读出数据
                                outputStream.write(b, 0, length); // 写入到本地文件中
                            }
                        } finally {
                            if (input != null) {
                                input.close();
                            }
                            outputStream.close();
                        }
                        // Finishes the transfer started by retrieveFileStream. Without it, the
                        // next listFiles on this connection would not run correctly.
                        ftpClient.completePendingCommand();
                        recordWindowLog("Office文件补下成功:" + ftpFilePath);
                        // Marks the id finished, so later checks skip it.
                        SpUtils.put(vid, true);

                    }
                } catch (Exception e) {
                    // One failure ends the loop, and the remaining ids wait for the next check.
                    recordWindowLog("download office file error --", e);
                } finally {
                    try {
                        ftp.closeConnect();
                    } catch (Exception e) {
                        recordWindowLog("download office file error --", e);
                    }
                    // Cleared even after an error, so later checks can schedule again.
                    isOfficeReDownloading = false;
                }
            }
        });
    }

    /**
     * A repeated id is acknowledged but not stored or downloaded again.
     */
    private void updateRTImage(boolean isHaibao, String mediaId, String mediaUrl, String mediaTitle, String channelId) {
        try {
            String addrtInfoImageId_yj = sharedPreferences.getString("addrtInfoImageId_yj", "");
            String imageIds;
            if (addrtInfoImageId_yj.length() > 0) {
                if ((";" + addrtInfoImageId_yj + ";").contains(";" + mediaId + ";")) {
                    isImageIdRepeat = true;
                    recordWindowLog("接收到相同id的图片资源");
                    feedbackOrder(mediaId, "add_media");
                    return;
                }
                // The new id is prepended, so the list runs newest first.
                imageIds = mediaId + ";" + addrtInfoImageId_yj;
                isImageIdRepeat = false;
            } else {
                imageIds = mediaId;
            }

            String tempUrl = "RTImg_" + mediaId;
            String imgTitle = "RTImgTit_" + mediaId;
            String imgChannelId = "RTImgCi_" + mediaId;

            editor.putString(tempUrl, mediaUrl)
                    .putString(imgTitle, mediaTitle)
                    .putString(imgChannelId, channelId)
                    .putString("addrtInfoImageId_yj", imageIds)
                    .putInt(mediaUrl, (sharedPreferences.getInt(mediaUrl, 0) + 1));

            // For a poster, the stored URL gets a trailing '#'. This later put replaces the
            // earlier one before apply.
            if (isHaibao) {
                editor.putString(tempUrl, mediaUrl + "#");
            }
            editor.apply();

            recordWindowLog("Image has save sp mediaId = " + mediaId);
            feedbackOrder(mediaId, "add_media");

            // Channel "0" sends no 1016 message, and any other channel id is passed on with it.
            if (!"0".equals(channelId)) {
                messageSend(1016, 0, channelId);
            }

            // Creates the image folder before the download writes into it.
            File downloadFile = new File(CommUtils.saveImgFilePath);
            if (!downloadFile.exists()) {
                downloadFile.mkdirs();
            }
            downloadImageByOss(mediaUrl, mediaId, isHaibao);
        } catch (Exception e) {
            recordWindowLog("图片下发消息接收失败", e);
        }
    }

    private void updateRTText(String comType, String mediaId, String mediaUrl) {
        try {
            if (mediaUrl.length() > 0) {
                // The text shown comes from the database rows, not from mediaUrl, which is only
                // checked for being non-empty.
                ArrayList<AppFileBean> textList = AppFileDao.getInstance(getApplicationContext()).queryTextByIndex();
                this.receivePhotoMsgList = new ArrayList<>();
                for (int i = 0; i < textList.size(); i++) {
                    AppFileBean textBean = textList.get(i);
                    ReceivePhotoMsgModel model = new ReceivePhotoMsgModel();
                    model.setMedia_url(textBean.getMedia_url());
                    model.setTitle(textBean.getTitle());
                    model.setMedia_id(textBean.getMedia_id());
                    this.receivePhotoMsgList.add(model);
                }

                // The completion listener is removed only while the marquee is not visible.
                if (tv_marquee.getVisibility() != View.VISIBLE) {
                    tv_marquee.removeMarqueeCompleteListener();
                }
                update_tip.sendEmptyMessage(1013);
                update_tip.sendEmptyMessage(1002);
                feedbackOrder(mediaId, "add_media");
            } else {
                Toast.makeText(mainActivity, "mediaUrl为空", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            recordWindowLog("文字下发信息接收失败", e);
        }
    }

    /**
     * Unlike the image path, a repeated video id is acknowledged without clearing or setting any
     * flag.
     */
    private void updateRTVideo(String mediaId, String mediaUrl, String mediaTitle, String channelId) {
        try {
            String videoIds = sharedPreferences.getString("addrtInfoVideoId_yj", "");
            if (JHStringUtils.isEmpty(videoIds)) {
                videoIds = mediaId;
            } else {
                if ((";" + videoIds + ";").contains(";" + mediaId + ";")) {
                    recordWindowLog("此视频已经接收 mediaId=" + mediaId);
                    feedbackOrder(mediaId, "add_media");
                    return;
                }
                videoIds = mediaId + ";" + videoIds;
            }

            String tempUrl = "RTVid_" + mediaId;
            String vidTitle = "RTVidTit_" + mediaId;
            String vidCIdE = "RTVidCi_" + mediaId;
            // Maps the video's file name, as well as its id, to its channel.
            String vidCIdF = "Ci_" + parseNameByUrl(mediaUrl);

            // apply updates the in-memory preferences at once, so the "RTVid_" lookup below
            // already sees the new URL.
            editor.putString(tempUrl, mediaUrl)
                    .putString(vidTitle, mediaTitle)
                    .putString(vidCIdE, channelId) // 视频对应的频道
                    .putString(vidCIdF, channelId)
                    .putString("addrtInfoVideoId_yj", videoIds)
                    .putInt(mediaUrl, (sharedPreferences.getInt(mediaUrl, 0) + 1))
                    .apply();
            feedbackOrder(mediaId, "add_media");
            recordWindowLog("视频记录本地化. mediaUrl=" + mediaUrl);

            if (!"0".equals(channelId)) {
                messageSend(1016, 0, channelId);
            }

            // 组装全部视频列表
            String allVdeoUrls = "";
            // Rebuilds the play list the same way as updateInitRtVidData, but does not update
            // CommUtils.addrtInfoVideoId.
            if (videoIds.length() >= 1) {
                int indexVid = 0;
                String[] rtVideoArrs = videoIds.split(";");
                for (String vid : rtVideoArrs) {
                    String tempVid = "RTVid_" + vid;
                    String videoUrl = sharedPreferences.getString(tempVid, "");

                    if (videoUrl.length() > 0) {
                        if (allVdeoUrls.length() > 0) {
                            allVdeoUrls = allVdeoUrls + ";" + videoUrl;
                        } else {
                            allVdeoUrls = videoUrl;
                        }
                    }

                    indexVid++;
                    if (mCurrentPlayChannel == 0) {
                        if (indexVid >= CommUtils.videoSettingnums) {
                            break;
                        }
                    }
                }
                CommUtils.addrtInfoVideoUrl = allVdeoUrls;
            } else {
                CommUtils.addrtInfoVideoUrl = "";
            }
            recordWindowLog("下载新视频" + mediaUrl);
            // Only the new id is downloaded. Ids that were already stored are left to
            // checkVideoFileExist.
            downloadRTVideoLogic(new String[]{mediaId});
        } catch (Exception e) {
            recordWindowLog("视频下发信息接收失败", e);
        }
    }

    private void updateRTVoice(final String mediaId, final String mediaUrl, final String mediaTitle) {
        // Set before the duplicate check, so a repeated id still becomes the current audio URL.
        CommUtils.addrtInfoAudioUrl = mediaUrl;
        String audioIds = sharedPreferences.getString("addrtInfoAudioId_yj", "");
        if (audioIds.length() > 0) {
            if ((";" + audioIds + ";").contains(";" + mediaId + ";")) {
                feedbackOrder(mediaId, "add_media");
                recordWindowLog("接收到音频ID重复");
                return;
            }
            // The new id is prepended, so the audio id list also runs newest first.
            audioIds = mediaId + ";" + audioIds;

        } else {
            audioIds = mediaId;
        }

        String tempUrl = "RTAud_" + mediaId;
        String audTitle = "RTAudTit_" + mediaId;
        editor.putString(tempUrl, mediaUrl)
                .putString(audTitle, mediaTitle)
                .putString("addrtInfoAudioId_yj", audioIds)
                .apply();
        feedbackOrder(mediaId, "add_media");

        // Queued on the shared single thread, behind any Office re-download already waiting.
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                downloadAudioByOss(mediaUrl, mediaId, mediaTitle);
            }
        });
    }
}
