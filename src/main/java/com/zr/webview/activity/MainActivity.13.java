package com.zr.webview.activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.sql.dao.SyncAppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.SpUtils;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    ArrayList<AppFileBean> allFileList;

    private ImageView iv_background;  //背景图

    private MediaPlayer mediaPlayer;

    private boolean isFullScreenMode;

    boolean isExistPicArea;  // 是否有图片或者视频区域

    private boolean isAlongSetBg;//是否单独设置背景显示

    // 频道是否允许图片、视频、Office
    private boolean isChannelAllowImg, isChannelAllowVid, isChannelAllowOffice;

    private String defaultMuBanUrl;

    private String videoUrl;

    private int newAllFileIndex;

    //更新提示信息
    Handler update_tip;

    private Gson gson;

    private Logger logger;

    private ImageView qrCodeView;

    //是否进入扫码可导入页面
    private boolean isIntoInitQrActivity;

    private boolean isIntoHtmlActivity;

    private List<ReceivePhotoMsgModel> receivePhotoMsgList;

    Runnable textSwitchRunnable;

    private int leaveWordCurrentPosition;

    private int audioIndex;
    private List<ImgPagerAdapterModel> audioFileList;

    /**
     * 图文删除处理
     *
     * @param mediaId 图文id
     */
    private void deleteSingleText(String mediaId) {

        // The list may shrink, so a kept position could point past its end.
        leaveWordCurrentPosition = 0;
        if (receivePhotoMsgList == null) {
            String leaveWordRecord = FileDealUtil.readStringFormFile(CommUtils.saveTextFilePath);
            // A record of length 0 or 1 is not parsed. A saved empty list "[]" has length 2, so it
            // parses to an empty list.
            if (leaveWordRecord != null && leaveWordRecord.length() > 1) {
                Type type = new TypeToken<List<ReceivePhotoMsgModel>>() {
                }.getType();

                receivePhotoMsgList = gson.fromJson(leaveWordRecord, type);
            }
        }

        if (receivePhotoMsgList != null) {

            List<ReceivePhotoMsgModel> l = new ArrayList<>();
            for (ReceivePhotoMsgModel model : receivePhotoMsgList) {

                // Ids are compared as strings. "" + getMedia_id() turns the model's id into text
                // to match mediaId.
                if (!mediaId.equals("" + model.getMedia_id())) {
                    l.add(model);
                }
            }

            // A fresh list holds only the entries that remain. With nothing left, "[]" is written.
            receivePhotoMsgList = new ArrayList<>();
            receivePhotoMsgList.addAll(l);

            FileDealUtil.saveStringFile(gson.toJson(receivePhotoMsgList), "word.txt", "rt/word");
        } else {
            // 清空保存的数据
            FileDealUtil.saveStringFile("", "word.txt", "rt/word");
        }
        update_tip.post(new Runnable() {
            public void run() {
                showTextToast("删除指定文字成功");
            }
        });

        recordWindowLog("文本消息数量:" + (receivePhotoMsgList == null ? 0 : receivePhotoMsgList.size()));

        update_tip.sendEmptyMessage(1002);

    }

    /**
     * 扫码导入页面跳转
     */
    private void intoInitQrActivity() {

        //条件判断：无可播的内容且尚未进入过扫码界面时才显示
        if (!isExistContent() && !isIntoInitQrActivity) {
            if (!isIntoHtmlActivity) {
                //扫码界面
                startActivity(new Intent(this, PhotoQrCodeActivity.class)
                        .putExtra("QRCodeStr", CommUtils.QRCodeString)
                        .putExtra("input_type", 0)
                );
            }

            // The flag is set even when an HTML page blocked the start, so the QR screen opens at
            // most once.
            isIntoInitQrActivity = true;
        }
    }

    /**
     * 是否存在可播放的图片/视频/Office
     *
     * @return true:存在可播内容 false:不存在可播内容；
     */
    private boolean isExistContent() {
        // The non-short-circuit | evaluates all three flags. The result is true only if the file
        // list is non-empty and at least one kind is allowed. A null or empty list gives false.
        return allFileList != null && allFileList.size() > 0
                ? isChannelAllowImg | isChannelAllowVid | isChannelAllowOffice : false;
    }

    /**
     * 删除一条音频记录
     */
    private void deleteSingleVoice(String mediaId) {

        try {
            if (mediaPlayer != null) {
                // Playback is stopped before the audio file may be deleted below.
                mediaPlayer.reset();
            }

            if (mediaId.length() > 0) {
                String audioIds = sharedPreferences.getString("addrtInfoAudioId_yj", "");
                String failAudioIds = sharedPreferences.getString("downloadFailAudioId", "");

                // Nothing is changed unless some audio id is stored.
                if (audioIds.length() > 0) {

                    String audId = "RTAud_" + mediaId,
                            audTitle = "RTAudTit_" + mediaId;
                    String mediaUrl = sharedPreferences.getString(audId, "");

                    audioIds = deleteIdFromIds(audioIds, mediaId);
                    if (failAudioIds.length() > 0) {
                        failAudioIds = deleteIdFromIds(failAudioIds, mediaId);
                    }

                    editor.remove(audId).remove(audTitle)
                            .putString("downloadFailAudioId", failAudioIds)
                            .putString("addrtInfoAudioId_yj", audioIds)
                            .apply();

                    if (mediaUrl.length() > 0) {

                        String tmpFileName = parseNameByUrl(mediaUrl);
                        String path = CommUtils.saveAudioFilePath + File.separator + tmpFileName;
                        File audFile = new File(path);
                        // The file is removed only if it resolves inside the audio folder.
                        if (isInsideFolder(CommUtils.saveAudioFilePath, audFile) && audFile.exists()) {
                            audFile.delete();
                        }
                    }

                    // The old list is copied and then filtered into a new object, so the previous
                    // list object is never modified.
                    List<ImgPagerAdapterModel> audioList = new ArrayList<>();
                    if (audioFileList != null) {
                        audioList.addAll(audioFileList);
                    }
                    audioFileList = new ArrayList<>();

                    if (audioList.size() > 0) {

                        for (ImgPagerAdapterModel model : audioList) {
                            if (!mediaId.equals(model.getMediaId())) {
                                audioFileList.add(model);
                            }
                        }
                    }

                    // Index restarts at 0 because the list may now be shorter.
                    audioIndex = 0;

                    recordWindowLog("deleteSingleVoice : send HANDLER_VOICES_START");
                    if (judgeAudioAllowable()) {
                        update_tip.sendEmptyMessage(1003);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged. Preference edits already applied above stay in place.
            recordWindowLog(getLineNumber() + ":deleteSingleVoice fail!!", e);
        }
    }

    /**
     * 根据MediaID从数据库中查出数据，更新对应的数据。
     * 从数据库中删除数据
     *
     * @param mediaId 媒体ID
     */
    private AppFileBean dbToDeleteSingleData(String mediaId) {

        // The row is read before it is deleted so it can still be returned. The list is refreshed
        // only after both tables are updated.
        AppFileDao dao = AppFileDao.getInstance(getApplicationContext());

        AppFileBean appFileBean = dao.querySingleDataById(Integer.parseInt(mediaId));

        dao.delete(mediaId);

        SyncAppFileDao.getInstance(getApplicationContext()).delete(mediaId);

        updateAllFileList(dao);

        return appFileBean;

    }

    /**
     * 删除指定素材
     *
     * @param jsonObject 传递进来的json数据
     */
    private void rtMediaDelete(JSONObject jsonObject) throws Exception {

        String mediaId = jsonObject.getString("media_id");
        String mediaUrl = jsonObject.getString("media_url");
        String mediaType = jsonObject.getString("media_type");
        int num;

        // 数据库中删除该数据，并更新当前正在播放的内容
        AppFileBean appFileBean = dbToDeleteSingleData(mediaId);

        recordWindowLog("资源删除 mediaType=" + mediaType + " | mediaUrl=" + mediaUrl);

        if (mediaId.length() >= 1) {

            switch (mediaType) {
                case "muban":

                    defaultMuBanLogic("231", defaultMuBanUrl);

                    feedbackOrder(mediaId, "del_media");

                    break;
                case "video":

                    feedbackOrder(mediaId, "del_media");

                    String videoIdKey = "RTVid_" + mediaId;
                    String videoUrl = sharedPreferences.getString(videoIdKey, "");//获取视频URL
                    String tmpFileName = parseNameByUrl(videoUrl);

                    recordWindowLog("DELETE VIDEO: id=" + mediaId + "  name=" + tmpFileName);

                    //是否删除
                    boolean isDelFile;

                    // Play count is keyed by the video URL, not the id, so several media ids can
                    // share one downloaded file. A missing key reads as 0.
                    num = sharedPreferences.getInt(videoUrl, 0);

                    // A count of 0 or 1 means this was the last reference, so the key is removed
                    // and the file deleted. A count of 3 is stored back as 2 and the file is kept.
                    isDelFile = (num <= 1);

                    //更新数量
                    if (isDelFile) {
                        this.editor.remove(videoUrl);
                    } else {
                        this.editor.putInt(videoUrl, num - 1);
                    }

                    this.editor.apply();


                    deleteSingleVideo(mediaId, tmpFileName, isDelFile);

                    //删除指定ID的视频文件
                    String delVideoName = parseNameByUrl(appFileBean.getMedia_url());
                    File fileVideoFile = new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator +
                            delVideoName);
                    if (isInsideFolder(CommUtils.appworkpath + CommUtils.rtLocalFolderVid, fileVideoFile)
                            && fileVideoFile.exists()) {
                        boolean b = fileVideoFile.delete();
                        if (logger != null) {
                            logger.info(delVideoName + " 已删除 result=" + b);
                        }
                    } else {
                        if (logger != null) {
                            logger.info(delVideoName + " NOT EXISTS!");
                        }
                    }

                    // The play restart is posted to update_tip, so it runs after the preference
                    // and file changes above.
                    update_tip.post(new Runnable() {
                        public void run() {
                            newAllFileIndex = -1;
                            newFilePlayLogic(true);

                        }
                    });

                    break;

                case "image":

                    deleteSingleImage(mediaId);

                    break;

                case "texiao":

                    // A missing key gives 0, which matches no case below. No effect is cancelled,
                    // but the delete is still acknowledged.
                    int type = SpUtils.getInt("tx_" + mediaId, 0);

                    update_tip.post(new Runnable() {
                        public void run() {

                            switch (type) {

                                case 1:

                                    SpUtils.remove("tx_hby");

                                    cancelParticleEffects(1);

                                    break;

                                case 2:

                                    SpUtils.remove("tx_fh");

                                    cancelParticleEffects(2);

                                    break;
                                case 3:

                                    SpUtils.remove("tx_ly");

                                    cancelParticleEffects(3);

                                    break;
                                case 4:

                                    SpUtils.remove("tx_bz");

                                    cancelParticleEffects(4);

                                    break;

                                case 5:

                                    SpUtils.remove("effects_t");
                                    SpUtils.remove("tx_zdy");

                                    cancelParticleEffects(5);

                                    break;
                            }
                        }
                    });

                    feedbackOrder(mediaId, "del_media");

                    break;

                case "url":

                    String htmlUrlKey = "RTHtml_" + mediaId;
                    String htmlTitleKey = "RTHtmlTit_" + mediaId;
                    String htmlChannelId = "RTHtmlCi_" + mediaId;
                    // The URL is read and passed on before its key is removed in the next
                    // statement. Reversing the order would pass "".
                    updateHtmlList(false, sharedPreferences.getString(htmlUrlKey, ""), htmlTitleKey);
                    // The whole rtHtmlIds and rtHtmlUrls entries are dropped, not just this id.
                    editor.remove(htmlUrlKey).remove(htmlTitleKey).remove(htmlChannelId)
                            .remove("rtHtmlIds")
                            .remove("rtHtmlUrls")
                            .apply();

                    boolean isDeleteSuc = false;
                    File htmlFile = new File(CommUtils.saveUrlPath + File.separator + mediaId);
                    if (isInsideFolder(CommUtils.saveUrlPath, htmlFile) && htmlFile.exists()) {
                        isDeleteSuc = htmlFile.delete();
                        if (!isDeleteSuc) {
                            if (logger != null) {
                                logger.debug("HTML Delete fail!!!");
                            }
                        }
                    } else {
                        // A missing file, or one outside saveUrlPath, counts as deleted, so the
                        // delete is still acknowledged. A failed delete sends no feedback.
                        isDeleteSuc = true;
                    }

                    if (isDeleteSuc) {

                        if (logger != null) {
                            logger.debug("HTML Delete success");
                        }

                        feedbackOrder(mediaId, "del_media");

                        update_tip.post(new Runnable() {
                            public void run() {
                                showTextToast("已删除网页");
                            }
                        });
                    }

                    break;
                case "office":
                    String officeIds = sharedPreferences.getString("rtOfficeIds", "");
                    String officeFileNames = sharedPreferences.getString("rtOfficeNames", "");
                    final String officeFileName = parseNameByUrl(mediaUrl);
                    // Ids are ";"-separated and the patterns are tried in order. "id;" removes any
                    // entry followed by another, ";id" removes the last entry, and a bare match
                    // means it was the only entry, so the list is cleared. Removing 12 from
                    // "5;12;7" gives "5;7", removing 7 gives "5;12", and removing 7 from "7" gives
                    // "".
                    if (officeIds.contains(mediaId + ";")) {
                        officeIds = officeIds.replaceAll(mediaId + ";", "");
                    } else if (officeIds.contains(";" + mediaId)) {
                        officeIds = officeIds.replaceAll(";" + mediaId, "");
                    } else if (officeIds.contains(mediaId)) {
                        officeIds = "";
                    }

                    // File names follow the same three-step removal as the ids.
                    if (officeFileNames.contains(officeFileName + ";")) {
                        officeFileNames = officeFileNames.replaceAll(officeFileName + ";", "");
                    } else if (officeFileNames.contains(";" + officeFileName)) {
                        officeFileNames = officeFileNames.replaceAll(";" + officeFileName, "");
                    } else if (officeFileNames.contains(officeFileName)) {
                        officeFileNames = "";
                    }

                    String officeUrlKey = "RTOffice_" + mediaId;
                    String officeTitleKey = "RTOfficeTit_" + mediaId;
                    editor.remove(officeUrlKey).remove(officeTitleKey).putString("rtOfficeIds", officeIds)
                            .putString("rtOfficeNames", officeFileNames).apply();

                    feedbackOrder(mediaId, "del_media");
                    File officeFile = new File(CommUtils.saveOfficeFilePath + File.separator + officeFileName);
                    if (isInsideFolder(CommUtils.saveOfficeFilePath, officeFile) && officeFile.exists()) {
                        officeFile.delete();
                    }

                    update_tip.post(new Runnable() {
                        public void run() {
                            newAllFileIndex = -1;
                            newFilePlayLogic(true);

                        }
                    });

                    break;
                case "text":
                    // Pending text rotation is cancelled before the list is rewritten.
                    update_tip.removeCallbacks(textSwitchRunnable);

                    deleteSingleText(mediaId);

                    feedbackOrder(mediaId, "del_media");

                    intoInitQrActivity();

                    break;
                case "voice":

                    // The DB row was already deleted, so the rebuilt list no longer contains this
                    // id. deleteSingleVoice then filters it again.
                    ArrayList<AppFileBean> audioList = AppFileDao.getInstance(getApplicationContext()).queryAudioByIndex();

                    audioFileList = new ArrayList<>();

                    for (int i = 0; i < audioList.size(); i++) {

                        AppFileBean bean = audioList.get(i);

                        String audioUrl = bean.getMedia_url();
                        String audName = parseNameByUrl(audioUrl);
                        String audLocalFilePath = CommUtils.saveAudioFilePath + File.separator
                                + audName;

                        ImgPagerAdapterModel model = new ImgPagerAdapterModel(audLocalFilePath, "" + bean.getMedia_id(), bean.getTitle());

                        audioFileList.add(model);
                    }

                    feedbackOrder(mediaId, "del_media");

                    deleteSingleVoice(mediaId);

                    intoInitQrActivity();

                    break;
                case "bkimage":
                    // The separator before "/rt" doubles up, but java.io.File collapses repeated
                    // separators. Both image variants are removed.
                    File file = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/back_img.jpg");

                    File file1 = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/back_img1.jpg");

                    if (file.exists()) {
                        file.delete();
                    }
                    if (file1.exists()) {
                        file1.delete();
                    }

                    // The stored URL is cleared, and the view is reset to black on update_tip.
                    editor.putString("bkImgUrlKey", "").apply();

                    feedbackOrder(mediaId, "del_media");

                    update_tip.post(new Runnable() {
                        public void run() {
                            iv_background.setImageDrawable(null);
                            iv_background.setBackgroundColor(Color.BLACK);
                        }
                    });

                    break;
                case "qrcode":
                    File cFile = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/code_img.jpg");

                    File cFile1 = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/code_img1.jpg");

                    if (cFile.exists()) {
                        cFile.delete();
                    }

                    if (cFile1.exists()) {
                        cFile1.delete();
                    }

                    feedbackOrder(mediaId, "del_media");

                    update_tip.post(new Runnable() {
                        public void run() {
                            qrCodeView.setImageURI(null);
                            qrCodeView.setVisibility(View.GONE);
                        }
                    });

                    break;

                default:

                    feedbackOrder(mediaId, "del_media");

                    break;
            }
        }
    }

    /**
     * 更新/添加 素材
     *
     * @param jsonObject json对象
     */
    private void rtMediaUpdate(JSONObject jsonObject, final String text) throws JSONException, ParseException {
        String mediaUrl = jsonObject.getString("media_url");
        final String mediaId = jsonObject.getString("media_id");
        final String mediaType = jsonObject.getString("media_type");
        final String channelId = jsonObject.getString("channel_id");
        final String mediaTitle = jsonObject.getString("title");

        if (logger != null) {
            logger.debug("新素材资源 mediaType =" + mediaType + " | channelId =" + channelId
                    + " | mediaUrl=" + mediaUrl);
        }

        // Both id and URL must be non-empty. Otherwise nothing is inserted and only an error is
        // logged.
        if (!JHStringUtils.isEmpty(mediaId) && !JHStringUtils.isEmpty(mediaUrl)) {

            AppFileDao appFileDao = AppFileDao.getInstance(getApplicationContext());

            AppFileBean bean = new AppFileBean();
            // A non-numeric mediaId throws NumberFormatException, which is unchecked and not
            // declared.
            bean.setMedia_id(Integer.parseInt(mediaId));
            bean.setMedia_type(mediaType);
            bean.setTitle(mediaTitle);
            bean.setMedia_url(mediaUrl);
            // Index is the negated insert time, so a later insert always gets a smaller value. For
            // example, inserts at t=1000 and t=2000 get -1000 and -2000.
            bean.setMedia_index(-System.currentTimeMillis());

            appFileDao.insert(bean);

            switch (mediaType) {

                case "video":
                    // The template is reloaded only the first time a picture or video area is
                    // needed.
                    if (!isExistPicArea) {
                        isExistPicArea = true;
                        defaultMuBanLogic("231", defaultMuBanUrl);
                    }

                    update_tip.post(new Runnable() {
                        public void run() {
                            showTextToast("视频开始下载", 4000);
                        }
                    });
                    updateRTVideo(mediaId, mediaUrl, mediaTitle, channelId);
                    break;
                case "image":
                    update_tip.post(new Runnable() {
                        public void run() {
                            showTextToast("图片开始下载", 4000);
                        }
                    });
                    isFullScreenMode = false;

                    if (!isExistPicArea) {
                        isExistPicArea = true;
                        defaultMuBanLogic("231", defaultMuBanUrl);
                    }
                    updateRTImage(false, mediaId, mediaUrl, mediaTitle, channelId);
                    break;

                case "haibao":
                    // The title is appended to the URL, so "a.jpg" with title "T" becomes
                    // "a.jpg_999_T".
                    updateRTImage(true, mediaId, mediaUrl + "_999_" + mediaTitle, mediaTitle, channelId);
                    break;

                case "text":
                    updateRTText(mediaId, mediaUrl);
                    break;

                case "voice":
                    update_tip.post(new Runnable() {
                        public void run() {
                            showTextToast("音乐开始下载", 4000);
                        }
                    });
                    updateRTVoice(mediaId, mediaUrl, mediaTitle);
                    break;

                case "url":
                    addHtmlFile(mediaId, mediaTitle, mediaUrl, channelId);
                    break;

                case "office":
                    update_tip.post(new Runnable() {
                        public void run() {
                            showTextToast("文档开始下载", 4000);
                        }
                    });
                    dealOfficeFile(mediaId, mediaTitle, mediaUrl, channelId);
                    break;
                case "texiao":
                    update_tip.post(new Runnable() {
                        public void run() {


                            // A title not listed here stores and starts nothing, but add_media
                            // feedback is still sent.
                            switch (mediaTitle) {
                                case "红包雨":

                                    SpUtils.put("tx_" + mediaId, 1);

                                    SpUtils.put("tx_hby", true);

                                    startParticleEffects(1);

                                    break;
                                case "花瓣飞舞":

                                    SpUtils.put("tx_" + mediaId, 2);

                                    SpUtils.put("tx_fh", true);

                                    startParticleEffects(2);

                                    break;
                                case "雪花飘飘":

                                    SpUtils.put("tx_" + mediaId, 3);

                                    SpUtils.put("tx_ly", true);

                                    startParticleEffects(3);

                                    break;

                                case "财源滚滚":

                                    SpUtils.put("tx_" + mediaId, 4);

                                    SpUtils.put("tx_bz", true);

                                    startParticleEffects(4);

                                    break;
                            }

                        }
                    });

                    feedbackOrder(mediaId, "add_media");

                    break;

                case "bkimage": // 背景
                    update_tip.post(new Runnable() {
                        public void run() {
                            showTextToast("背景图开始下载", 4000);
                        }
                    });

                    // The flag is kept both in memory and in SpUtils.
                    isAlongSetBg = true;
                    SpUtils.put("isAlongSetBg", true);
                    downloadPicShow(mediaUrl, mediaId, 0);
                    break;

                case "qrcode": // 右下角二维码
                    update_tip.post(new Runnable() {
                        public void run() {
                            showTextToast("悬浮区图片开始下载", 4000);
                        }
                    });
                    downloadPicShow(mediaUrl, mediaId, 1);
                    break;

                default:
                    feedbackOrder(mediaId, "add_media");
                    break;
            }
        } else {
            if (logger != null) {
                logger.error("数据为空");
            }
        }

    }

    /**
     * 判断文件是否位于指定目录之下
     */
    private static boolean isInsideFolder(String folder, File file) {
        // The file counts as inside only if its canonical path starts with the folder's canonical
        // path plus a separator. Canonical paths resolve "..", so "vid/../x" is judged by where it
        // really lands. The added separator keeps sibling folders out: for base "/sd/rt/vid", the
        // path "/sd/rt/vid2/a.mp4" fails the prefix "/sd/rt/vid/". The folder itself also fails,
        // so it is never deleted here.
        try {
            String base = new File(folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // If a path cannot be resolved, the answer is false, so callers skip the delete rather
            // than risk it.
            return false;
        }
    }


}
