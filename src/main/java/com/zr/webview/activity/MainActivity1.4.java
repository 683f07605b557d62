/*
 * Builds the playback lists from local storage and switches the screen to an office-document
 * slide. Media ids come from semicolon-separated SharedPreferences strings and are matched against
 * files in the app folders and in a qmSmartScreen folder on the USB drive. Images, videos, audio,
 * text messages and saved web addresses end up in picAdapterList, one of the two players,
 * audioFileList, receivePhotoMsgList and the HTML list. Rotation runs through the update_tip
 * handler, which posts nextPlayRunnable after each document and restarts officeAutoLoadRunnable in
 * onResume. oldDataSaveToDb copies the same preference records into AppFileDao rows.
 */
package com.zr.webview.activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zr.webview.R;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.SlideAnimationUtil;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MainActivity1 extends BaseActivity {

    /**
     * Chooses the player for every call below: videoView when true, ijkVideoView when false.
     */
    private boolean isPlayerHardCode;  //是否采用硬解码

    private VideoView videoView;  //硬解码播放器
    private IjkVideoView ijkVideoView;  //软解码播放器

    private LinearLayout ll_videoview;  //播放器层
    private LinearLayout ll_office;  //office文档

    private ImageView iv_office_type; //文档类型ICON
    private Button bt_office; //文档名
    private TextView tv_is_networking;
    private ImageView iv_show_pic;
    private ImageView iv_music_icon;

    private Gson gson;
    private boolean isActivityOnPause;   //暂停标识位

    private List<ImgPagerAdapterModel> picAdapterList;  //图片list
    private List<ReceivePhotoMsgModel> receivePhotoMsgList;

    /**
     * For video this is the file path that onResume replays; newOfficeShowLogic stores the
     * document title here instead.
     */
    private String currentImgPath;  //当前路径

    /**
     * Timer for slide rotation; loadLocalFiles sends it message 1002 when loading ends, and office
     * display posts nextPlayRunnable on it.
     */
    Handler update_tip;

    /**
     * Keyed by currentFileId; the value counts how many times that document has been shown.
     */
    private Map<Integer, Integer> playLogMap;  //记录文档播放次数

    private List<ImgPagerAdapterModel> audioFileList;  //音频文件的list

    private int currentFileId;
    /**
     * Only with this set and a channel above zero does regaining window focus show the channel
     * number and switch channel.
     */
    private boolean isNeedShowChannelNum;
    private String videoUrl;
    private boolean isChannelPlayPause;
    private int mCurrentPlayChannel;
    /**
     * Together with a visible video layer, tells onResume to replay currentImgPath.
     */
    boolean isExistPicArea;
    Runnable nextPlayRunnable;
    Runnable officeAutoLoadRunnable;

    //显示office文档，并定时切到下一个资源
    private void newOfficeShowLogic(String title, boolean isNext) {
        // The playing file is reported before the count for currentFileId is raised.
        postPlayingFileInfo();
        // A missing entry means the first showing, so the count starts at 1; after that it rises
        // by one each time, e.g. 1 to 2.
        if (playLogMap.get(currentFileId) == null) {
            playLogMap.put(currentFileId, 1);
        } else {
            playLogMap.put(currentFileId, playLogMap.get(currentFileId) + 1);
        }
        // Stops the running video or audio first, because the office layer replaces the picture
        // and video layers.
        stopVideoOrAudio();
        ll_office.setVisibility(View.VISIBLE);
        iv_show_pic.setVisibility(View.GONE);
        ll_videoview.setVisibility(View.GONE);
        currentImgPath = title;
        bt_office.setText(title);
        // Checked in this order with contains, so "a.pdf.doc" gets the Word icon; a title that
        // matches none keeps the icon from the previous document.
        if (title.contains(".doc")) {
            iv_office_type.setImageResource(R.drawable.icon_word);
        } else if (title.contains(".xls")) {
            iv_office_type.setImageResource(R.drawable.icon_excel);
        } else if (title.contains(".ppt")) {
            iv_office_type.setImageResource(R.drawable.icon_ppt);
        } else if (title.contains(".pdf")) {
            iv_office_type.setImageResource(R.drawable.icon_pdf);
        }
        // isNext slides the panel in from the right, otherwise from the left.
        if (isNext) {
            SlideAnimationUtil.slideInFromRight(getApplicationContext(), ll_office);
        } else {
            SlideAnimationUtil.slideInFromLeft(getApplicationContext(), ll_office);
        }
        // Removing the pending runnable first keeps only one advance queued; the setting is in
        // seconds, so 10 gives a 10000 ms delay.
        update_tip.removeCallbacks(nextPlayRunnable);
        update_tip.postDelayed(nextPlayRunnable, CommUtils.officeSettingInterval * 1000);
    }

    /**
     * Returns the text after the last slash with colons turned into spaces, e.g. ".../b:c.jpg"
     * gives "b c.jpg"; with no slash the whole string is kept, and null gives "error".
     */
    private String parseNameByUrl(String url) {
        if (url == null) return "error";
        return url.substring(url.lastIndexOf("/") + 1).replaceAll(":", " ");
    }

    //获取本地文件文件
    private void loadLocalFiles() {
        //从SP里面获取 图片信息
        getImgInfoBySp(null);


        //添加USB里面的图片信息
        String usbRootPath = SpUtils.getString("usbRootPath");
        // USB media is read only when a root path was saved and the folder still exists.
        if (!JHStringUtils.isEmpty(usbRootPath)) {
            File usb = new File(usbRootPath);
            if (usb.exists()) {
                File targetFile = FileDealUtil.searchFolderFromRootFile(usb, "qmSmartScreen", 0);
                if (targetFile != null) {
                    File usbPicFolder = new File(targetFile.getAbsolutePath() + "/picture");
                    if (usbPicFolder.exists()) {
                        getUsbPicsAndShow(usbPicFolder);
                    } else {
                        // Creates an empty picture folder so a later scan finds it.
                        usbPicFolder.mkdirs();
                    }
                }
            }
        }


        if (picAdapterList != null) {
            recordWindowLog("图片资源数量:" + picAdapterList.size());
        }


        // Video ids are stored as one semicolon-separated string; each id has its own URL and
        // title keys.
        String spVidStrs = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        HashSet<String> videoSet = new HashSet<>();
        HashMap<String, String> hashMap = new HashMap<>();
        if (spVidStrs.length() > 0) {
            String[] videoIds = spVidStrs.split(";");
            for (String videoId : videoIds) {
                if (videoId.length() <= 0) {
                    break;
                }
                String vidIdKey = "RTVid_" + videoId;
                String vidTitleKey = "RTVidTit_" + videoId;
                String videoUrl = sharedPreferences.getString(vidIdKey, "");
                String videoTitle = sharedPreferences.getString(vidTitleKey, "");
                if (videoUrl.length() > 0) {
                    String videoName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                    // Rebuilds the local file name used for downloaded videos, e.g. URL
                    // ".../v1.mp4" with title "Ad" gives "v1.mp4_999_Ad".
                    String fVideoName = (videoName + "_999_" + videoTitle).replaceAll(":", " ");
                    videoSet.add(fVideoName); //保存名称到hashset
                    // hashMap keeps the ids not yet matched to a file; matches are removed below
                    // and the leftovers are marked false.
                    hashMap.put(fVideoName, videoId);  //保存vid_id 用于本地缺失时置false
                }
            }
        }
        File file1 = new File(CommUtils.saveVideoFilePath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        // listFiles returns null when the path is not a readable folder, so the null check guards
        // the loop.
        File[] vidFiles = file1.listFiles();
        if (vidFiles != null && vidFiles.length > 0) {
            for (File f : vidFiles) {
                String s = f.getPath();
                // A path containing ".tmp" is a partial download; it is left on disk for resuming
                // and not added to the playlist.
                if (!s.contains(".tmp")) {
                    if (videoSet.contains(f.getName())) {  //sp保存必须存在
                        hashMap.remove(f.getName()); //本地不用下载
                        if (isPlayerHardCode) {
                            // The second argument is the stored "Ci_" value for the video, "0"
                            // when absent.
                            videoView.addToPlaylist(f.getPath(), sharedPreferences.getString(getTheVideoCi(f.getName()), "0"));
                        } else {
                            ijkVideoView.addToPlaylist(f.getPath(), sharedPreferences.getString(getTheVideoCi(f.getName()), "0"));
                        }
                    } else {
                        //没有保存在sp里面 但是已经下载成功的视频
                        if (f.delete()) {
                            recordWindowLog("删除sp已清除但文件未删除的视频 : " + f.getName());
                        }
                    }
                } else {
                    recordWindowLog("需要续传的视频文件 : " + f.getName());
                }
            }
        }
        //本地不存在的视频 vid_id 置为 false
        for (Map.Entry<String, String> entry1 : hashMap.entrySet()) {
            // The raw video id is the preference key; false marks that its file is missing
            // locally.
            SpUtils.put(entry1.getValue(), false);
        }


        //添加USB里面的视频信息
        if (!JHStringUtils.isEmpty(usbRootPath)) {
            File usb = new File(usbRootPath);
            if (usb.exists()) {
                File targetFile = FileDealUtil.searchFolderFromRootFile(usb, "qmSmartScreen", 0);
                if (targetFile != null) {
                    File usbVideoFolder = new File(targetFile.getAbsolutePath() + "/video");
                    if (usbVideoFolder.exists()) {
                        getUsbVideosAndShow(usbVideoFolder);
                    } else {
                        usbVideoFolder.mkdirs();
                    }
                }
            }
        }


        // Caps the playlist at the configured count after both app and USB videos were added.
        if (isPlayerHardCode) {
            videoView.setMaxVideoNum(CommUtils.videoSettingnums);
        } else {
            ijkVideoView.setMaxVideoNum(CommUtils.videoSettingnums);
        }
        recordWindowLog("视频数量:" + ijkVideoView.getLocalVideoList().size());

        // Rebuilt on every call, so audio removed from preferences drops out.
        audioFileList = new ArrayList<>();
        String audioIds = sharedPreferences.getString("addrtInfoAudioId_yj", "");
        String audioIds1 = sharedPreferences.getString("downloadFailAudioId", "");

        if (audioIds.length() > 0) {
            String[] audioIdArr = audioIds.split(";");
            for (String audId : audioIdArr) {
                String audSp = "RTAud_" + audId;
                String audioTitleKey = "RTAudTit_" + audId;
                String audUrl = sharedPreferences.getString(audSp, "");
                String audTitle = sharedPreferences.getString(audioTitleKey, "");
                String audName = parseNameByUrl(audUrl);
                String audLocalFilePath = CommUtils.saveAudioFilePath + File.separator + audName;
                if (new File(audLocalFilePath).exists()) {
                    audioFileList.add(new ImgPagerAdapterModel(audLocalFilePath, audId, audTitle));
                } else {
                    if (audioIds1.length() > 0) {
                        // Both sides are wrapped in semicolons so the match is on whole ids, e.g.
                        // id "12" against "112;5" gives ";112;5;", which does not contain ";12;",
                        // so "12;112;5" is stored.
                        if (!(";" + audioIds1 + ";").contains(";" + audId + ";")) {
                            audioIds1 = audId + ";" + audioIds1;
                        }
                    } else {
                        audioIds1 = audId;
                    }
                }
            }
            // Written back only when audio ids exist; every missing audio id has been merged in by
            // then.
            editor.putString("downloadFailAudioId", audioIds1).apply();
        }

        if (audioFileList.size() > 0) {
            iv_music_icon.setVisibility(View.VISIBLE);
            recordWindowLog("音频资源数量:" + audioFileList.size());
        }

        String leaveWordRecord = FileDealUtil.readStringFormFile(CommUtils.saveTextFilePath);
        // Content of one character or less is skipped; otherwise it is parsed as a JSON list of
        // messages.
        if (leaveWordRecord != null && leaveWordRecord.length() > 1) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Type type = new TypeToken<List<ReceivePhotoMsgModel>>() {
                }.getType();
            receivePhotoMsgList = gson.fromJson(leaveWordRecord, type);
            recordWindowLog("文本消息数量:" + receivePhotoMsgList.size());
        }


        File htmlFolder = new File(CommUtils.saveUrlPath);
        if (htmlFolder.exists()) {
            int fileNum = htmlFolder.listFiles().length;
            if (fileNum > 0) {
                for (File f : htmlFolder.listFiles()) {
                    // Each file in the URL folder holds one address; its title is read from
                    // "RTHtmlTit_" plus the file name, with a fixed default.
                    String url = FileDealUtil.readStringFormFile(CommUtils.saveUrlPath + File.separator + f.getName());
                    if (!JHStringUtils.isEmpty(url)) {
                        Log.e("====", url);
                        updateHtmlList(true, url, sharedPreferences.getString("RTHtmlTit_" + f.getName(), "网页地址为空"));
                    }
                }
            }
        }


        // Runs only after all lists are filled: handler message 1002, then message 0x2be, then the
        // QR activity.
        update_tip.sendEmptyMessage(1002);
        messageSend(0x2be, 0, null);
        intoInitQrActivity();
    }

    /**
     * Cuts the name at the last "_999_" to build the key, e.g. "v1.mp4_999_Ad" gives "Ci_v1.mp4";
     * names without the marker are used whole.
     */
    private String getTheVideoCi(String videoName){
        String videoChannelIdKey;
        if (videoName.contains("_999_")){
            videoChannelIdKey = "Ci_" + videoName.substring(0, videoName.lastIndexOf("_999_"));
        }else {
            videoChannelIdKey = "Ci_" + videoName;
        }
        return  videoChannelIdKey;
    }

    //讲旧版本的数据转存到新的数据表里面
    private void oldDataSaveToDb(){
        // Copies text messages, images, videos, audio and office ids from the file and preferences
        // into the database, one row per id.
        AppFileDao appFileDao = AppFileDao.getInstance(getApplicationContext());
        String leaveWordRecord = FileDealUtil.readStringFormFile(CommUtils.saveTextFilePath);
        if (leaveWordRecord != null && leaveWordRecord.length() > 1) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Type type = new TypeToken<List<ReceivePhotoMsgModel>>() {
            }.getType();
            // Every parsed text message becomes a row of type "text" carrying its id, title and
            // URL.
            List<ReceivePhotoMsgModel> list = gson.fromJson(leaveWordRecord, type);
            for(ReceivePhotoMsgModel model : list){
                AppFileBean bean = new AppFileBean();
                bean.setMedia_id(model.getMedia_id());
                bean.setMedia_type("text");
                bean.setTitle(model.getTitle());
                bean.setMedia_url(model.getMedia_url());
                // The index is the current time in milliseconds, so rows inserted within the same
                // millisecond share a value.
                bean.setMedia_index(System.currentTimeMillis());
                appFileDao.insert(bean);
            }
        }

        String allImgIds = sharedPreferences.getString("addrtInfoImageId_yj","");
        if (allImgIds.length() > 0) {
            String[] imageIds = allImgIds.split(";");
            for(String imageId : imageIds){
                if (imageId.length() > 0){
                    AppFileBean bean = new AppFileBean();
                    // Integer.parseInt throws NumberFormatException for a non-numeric id, which
                    // ends the method and skips the remaining types.
                    bean.setMedia_id(Integer.parseInt(imageId));
                    bean.setMedia_type("image");
                    bean.setTitle(sharedPreferences.getString("RTImgTit_" + imageId,""));
                    bean.setMedia_url(sharedPreferences.getString("RTImg_" + imageId,""));
                    bean.setMedia_index(System.currentTimeMillis());
                    appFileDao.insert(bean);
                }
            }
        }

        String spVidStrs = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        if (spVidStrs.length() > 0) {
            String[] videoIds = spVidStrs.split(";");
            for(String videoId : videoIds){
                if (videoId.length() > 0){
                    AppFileBean bean = new AppFileBean();
                    bean.setMedia_id(Integer.parseInt(videoId));
                    bean.setMedia_type("video");
                    bean.setTitle(sharedPreferences.getString("RTVidTit_" + videoId,""));
                    bean.setMedia_url(sharedPreferences.getString("RTVid_" + videoId,""));
                    bean.setMedia_index(System.currentTimeMillis());
                    appFileDao.insert(bean);
                }
            }
        }

        String audioIds = sharedPreferences.getString("addrtInfoAudioId_yj", "");
        if (audioIds.length() > 0) {
            String[] audioIdArr = audioIds.split(";");
            for (String audId : audioIdArr) {
                if (audId.length() > 0){
                    AppFileBean bean = new AppFileBean();
                    bean.setMedia_id(Integer.parseInt(audId));
                    bean.setMedia_type("voice");
                    bean.setTitle(sharedPreferences.getString("RTAudTit_" + audId,""));
                    bean.setMedia_url(sharedPreferences.getString("RTAud_" + audId,""));
                    bean.setMedia_index(System.currentTimeMillis());
                    appFileDao.insert(bean);
                }
            }
        }

        String officeIds = sharedPreferences.getString("rtOfficeIds","");
        if (officeIds.length() > 0){
            String[] officeIdArr = officeIds.split(";");
            for(String officeId : officeIdArr){
                if (officeId.length() > 0){
                    AppFileBean bean = new AppFileBean();
                    bean.setMedia_id(Integer.parseInt(officeId));
                    bean.setMedia_type("office");
                    bean.setTitle(sharedPreferences.getString("RTOfficeTit_" + officeId,""));
                    bean.setMedia_url(sharedPreferences.getString("RTOffice_" + officeId,""));
                    bean.setMedia_index(System.currentTimeMillis());
                    appFileDao.insert(bean);
                }
            }
        }
    }


    //获取最新 的picList
    private void getImgInfoBySp(String channelId) {
        // Null means channel "0"; only images whose "RTImgCi_" value equals the channel are kept,
        // and an image with no stored channel reads as "" and never matches.
        if (channelId == null) channelId = "0";
        List<String> lostPicList = new ArrayList<>();
        picAdapterList = new ArrayList<>();
        String allImgIds = sharedPreferences.getString("addrtInfoImageId_yj", "");
        if (allImgIds.length() >= 1) {
            String[] imageIds = allImgIds.split(";");
            for (String imageId : imageIds) {
                if (imageId.length() > 0 && channelId.equals(getImgChannelId(imageId))) {
                    String imgIdKey = "RTImg_" + imageId;
                    String imgUrl = sharedPreferences.getString(imgIdKey, "");
                    //添加文件校验 若图片资源未下载完，也不添加
                    String picName = parseNameByUrl(imgUrl);
                    File file = new File(CommUtils.saveImgFilePath + File.separator + picName);
                    // An image is added only when it has no failure record and its file, named
                    // from its URL, exists.
                    if (!checkIfFailRecord(imageId) && file.exists()) {
                        String path = CommUtils.saveImgFilePath + File.separator + picName;
                        // Each image model gets its own page view from selectViewPagerView.
                        View view = selectViewPagerView();
                        picAdapterList.add(new ImgPagerAdapterModel(path, view, imageId));
                    } else {
                        // Missing or failed images are collected for the log and recorded so later
                        // checks skip them.
                        lostPicList.add(imgUrl);
                        addFailImgIdToRecord(imageId);  //添加至校验不通过record
                    }
                }
            }

            recordWindowLog("lostPicList==" + lostPicList.toString());
        }
    }

    private String getImgChannelId(String imgId) {
        String imgCiKey = "RTImgCi_" + imgId;
        return sharedPreferences.getString(imgCiKey, "");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fires only on gaining focus, when channel display is wanted and a channel above zero is
        // set.
        if (hasFocus && isNeedShowChannelNum && mCurrentPlayChannel > 0){
            showChannelNum();
            changeChannelLogic(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordWindowLog(getLineNumber() + ":protected void onResume()!!!");
        tv_is_networking.setVisibility(View.GONE);
        // Leaving pause: the flag and the active player's pause state are both cleared before any
        // replay.
        isActivityOnPause = false;
        if(isPlayerHardCode)
        {
            videoView.setPauseState(false);
        }
        else
        {
            ijkVideoView.setPauseState(false);
        }
        try {
            // Replays the current path only when the video layer is showing and the picture area
            // exists; any exception is printed and does not stop the rest of onResume.
            if (ll_videoview.getVisibility() == View.VISIBLE && isExistPicArea) {
                if (isPlayerHardCode) {
                    if (!JHStringUtils.isEmpty(currentImgPath))
                        videoView.playVideoByPath(currentImgPath);
                } else {
                    if (!JHStringUtils.isEmpty(currentImgPath))
                        ijkVideoView.playVideoByPath(currentImgPath);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A visible document restarts the office timer with the same interval and shows a toast
        // that auto play has resumed.
        if(ll_office.getVisibility() == View.VISIBLE)
        {
            isChannelPlayPause = false;
            if(officeAutoLoadRunnable != null)
            {
                update_tip.removeCallbacks(officeAutoLoadRunnable);
            }
            update_tip.postDelayed(officeAutoLoadRunnable, CommUtils.officeSettingInterval * 1000);
            showTextToast("文档自动播放恢复");
        }

    }


}
