package com.zr.webview.activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.PLVideoView1;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Main screen that shows video, image, audio, office and web content from local storage and a USB
 * folder.
 */
public class MainActivity extends BaseActivity {

    private PLVideoView1 plVideoView;

    private TextView tv_is_networking;

    private ImageView iv_music_icon;

	private LinearLayout ll_office;
    private LinearLayout ll_videoview;

    private String currentImgPath;

    private boolean isChannelPlayPause;

    boolean isExistPicArea;

    private List<ImgPagerAdapterModel> audioFileList;
    private List<ImgPagerAdapterModel> picAdapterList;
    private Gson gson;
    private List<ReceivePhotoMsgModel> receivePhotoMsgList;

    private String videoUrl;

    private boolean isActivityOnPause;

    private boolean isNeedShowChannelNum;//显示频道数字的标记位

    private int mCurrentPlayChannel; //当前播放的频道号

    Handler update_tip;

    Runnable officeAutoLoadRunnable;

	/**
	 * Rebuilds every media list from shared preferences, the download folders and the USB
	 * "qmSmartScreen" folder. Entries with no file on disk are skipped or marked as failed.
	 */
	@SuppressWarnings("unchecked")
	private void loadLocalFiles() {
    	
    	// A null channel loads the images of channel "0".
    	getImgInfoBySp(null);
    	
    	String usbRootPath = SpUtils.getString("usbRootPath");
        if (!JHStringUtils.isEmpty(usbRootPath)) {
            File usb = new File(usbRootPath);
            if (usb.exists()) {
                File targetFile = FileDealUtil.searchFolderFromRootFile(usb, "qmSmartScreen", 0);
                if (targetFile != null) {
                    File usbPicFolder = new File(targetFile.getAbsolutePath() + "/picture");
                    if (usbPicFolder.exists()) {
                        getUsbPicsAndShow(usbPicFolder);
                    }else {
                        // A missing picture folder is created, so files can be found there on a
                        // later run.
                        usbPicFolder.mkdirs();
                    }
                }
            }
        }
        if (picAdapterList != null) {
            recordWindowLog("图片资源数量:" + picAdapterList.size());
        }

        String spVidStrs = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        HashSet<String> videoSet = new HashSet<>();
        HashMap<String, String> hashMap = new HashMap<>();
        if (spVidStrs.length() > 0) {
        	String[] videoIds = spVidStrs.split(";");
        	for (String videoId : videoIds) {
        		if (videoId.length() <= 0) {
        			// An empty id ends the whole scan, so any ids after it in the list are not
        			// read, and their files count as unknown further down.
        			break;
        		}
        		String vidIdKey = "RTVid_" + videoId;
        		String vidTitleKey = "RTVidTit_" + videoId;
        		String videoUrl = sharedPreferences.getString(vidIdKey, "");
        		String videoTitle = sharedPreferences.getString(vidTitleKey, "");
        		if (videoUrl.length() > 0) {
        			// local video files are named <url file name>_999_<title>
        			String videoName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
        			// Local video files are named from the URL's last segment, "_999_" and the
        			// title, with colons turned into spaces. For example, URL ".../a.mp4" with
        			// title "News:1" gives "a.mp4_999_News 1".
        			String fVideoName = (videoName + "_999_" + videoTitle).replaceAll(":", " ");
        			videoSet.add(fVideoName);
        			hashMap.put(fVideoName, videoId);
        		}
        	}
        }
        File videoDir = new File(CommUtils.saveVideoFilePath);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File[] vidFiles = videoDir.listFiles();
        if (vidFiles != null && vidFiles.length > 0) {
            for (File f : vidFiles) {
            	String filePath = f.getPath();
                // A ".tmp" file is a partial download waiting to be resumed, so it is neither
                // played nor deleted.
                if (!filePath.contains(".tmp")) {
                	if (videoSet.contains(f.getName())) {
                        hashMap.remove(f.getName());
                        // The channel id is read from "Ci_" plus the name without its title part,
                        // and defaults to "0".
                        plVideoView.addToPlaylist(f.getPath(), sharedPreferences.getString(getTheVideoCi(f.getName()), "0"));
                	}else {
                		// A finished file whose name no longer matches any stored id is removed
                		// from disk.
                		if (f.delete()) {
                            recordWindowLog("删除sp已清除但文件未删除的视频 : " + f.getName());
                		}
                	}
                }else {
                    recordWindowLog("需要续传的视频文件 : " + f.getName());
                }
                // Entries still in the map are ids whose file has not been matched yet; the flag
                // stored under the bare id is set to false. This runs after every file and only
                // when the folder is not empty.
                for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                    SpUtils.put(entry.getValue(), false);
                }
            }
        }

        // USB videos are added after the local ones, so they come after them in the playlist.
        if (!JHStringUtils.isEmpty(usbRootPath)) {
            File usb = new File(usbRootPath);
            if (usb.exists()) {
                File targetFile = FileDealUtil.searchFolderFromRootFile(usb, "qmSmartScreen", 0);
                if (targetFile != null) {
                    File usbVideoFolder = new File(targetFile.getAbsolutePath() + "/video");
                    if (usbVideoFolder.exists()) {
                        getUsbVideosAndShow(usbVideoFolder);
                    }else {
                        usbVideoFolder.mkdirs();
                    }
                }
            }
        }

        // The limit is set only after local and USB videos are both in the playlist.
        plVideoView.setMaxVideoNum(CommUtils.videoSettingnums);
        recordWindowLog("视频数量:" + plVideoView.getLocalVideoList().size());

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
        		}else {
        			// Ids whose audio file is missing are put at the front of the failed list
        			// unless already in it. The list is saved only when there is at least one
        			// audio id.
        			if (audioIds1.length() > 0) {
        				if (!audioIds1.contains(audId)) {
                            audioIds1 = audId + ";" + audioIds1;
        				}
        			}else {
        				audioIds1 = audId;
        			}
        		}
        	}
        	editor.putString("downloadFailAudioId", audioIds1).apply();
        }
        if (audioFileList.size() > 0) {
            iv_music_icon.setVisibility(View.VISIBLE);
            recordWindowLog("音频资源数量:" + audioFileList.size());
        }
        String leaveWordRecord = FileDealUtil.readStringFormFile(CommUtils.saveTextFilePath);
        // A null, empty or one-character record is treated as having no text messages.
        if (leaveWordRecord != null && leaveWordRecord.length() > 1) {
            Type type = new TypeToken<List<ReceivePhotoMsgModel>>() {
            }.getType();
            receivePhotoMsgList = gson.fromJson(leaveWordRecord, type);
            recordWindowLog("文本消息数量:" + receivePhotoMsgList.size());
        }
        File htmlFolder = new File(CommUtils.saveUrlPath);
        if (htmlFolder.exists()) {
            int fileLength = htmlFolder.listFiles().length;
            if (fileLength > 0) {
                for (File f : htmlFolder.listFiles()) {
                    String url = FileDealUtil.readStringFormFile(CommUtils.saveUrlPath + File.separator + f.getName());
                    if (!JHStringUtils.isEmpty(url)) {
                        Log.e("====", url);
                        // The title is looked up by the stored file's name, with a fixed fallback
                        // when it is absent.
                        updateHtmlList(true, url, sharedPreferences.getString("RTHtmlTit_" + f.getName(), "网页地址为空"));
                    }
                }
            }
        }
        // Listeners are told to refresh only after every media type has been loaded.
        update_tip.sendEmptyMessage(1002);
        messageSend(702, 0, null);
        
        intoInitQrActivity();
    }

    /**
     * Builds the preference key for a video's channel. For example, "a.mp4_999_News" gives
     * "Ci_a.mp4", and a name without "_999_" gives "Ci_" plus the whole name.
     */
    private String getTheVideoCi(String videoName) {
        String videoChannelIdKey;
        if (videoName.contains("_999_")) {
            videoChannelIdKey = "Ci_" + videoName.substring(0, videoName.lastIndexOf("_999_"));
        }else {
            videoChannelIdKey = "Ci_" + videoName;
        }
        return videoChannelIdKey;
    }

    /**
     * Copies the records kept in the text file and in shared preferences into the database, one
     * row per id. A non-numeric id makes Integer.parseInt throw and stops the copy part-way.
     */
    private void oldDataSaveToDb() {
        AppFileDao appFileDao = AppFileDao.getInstance(getApplicationContext());
        String leaveWordRecord = FileDealUtil.readStringFormFile(CommUtils.saveTextFilePath);
        if (leaveWordRecord != null && leaveWordRecord.length() > 1) {
            Type type = new TypeToken<List<ReceivePhotoMsgModel>>() {
            }.getType();
            List<ReceivePhotoMsgModel> list = gson.fromJson(leaveWordRecord, type);
            for (ReceivePhotoMsgModel model : list) {
                AppFileBean bean = new AppFileBean();
                bean.setMedia_id(model.getMedia_id());
                bean.setMedia_type("text");
                bean.setTitle(model.getTitle());
                bean.setMedia_url(model.getMedia_url());
                // The current time is used as the index, so rows keep the order they were inserted
                // in.
                bean.setMedia_index(System.currentTimeMillis());
                appFileDao.insert(bean);
            }
        }

        String allImgIds = sharedPreferences.getString("addrtInfoImageId_yj", "");
        if (allImgIds.length() > 0) {
        	String[] imageIds = allImgIds.split(";");
        	for (String imageId : imageIds) {
        		if (imageId.length() > 0) {
                    AppFileBean bean = new AppFileBean();
                    bean.setMedia_id(Integer.parseInt(imageId));
                    bean.setMedia_type("image");
                    bean.setTitle(sharedPreferences.getString("RTImgTit_" + imageId, ""));
                    bean.setMedia_url(sharedPreferences.getString("RTImg_" + imageId, ""));
                    bean.setMedia_index(System.currentTimeMillis());
                    appFileDao.insert(bean);
				}
			}
        }

        String spVidStrs = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        if (spVidStrs.length() > 0) {
            String[] videoIds = spVidStrs.split(";");
            for (String videoId : videoIds) {
                if (videoId.length() > 0) {
                    AppFileBean bean = new AppFileBean();
                    bean.setMedia_id(Integer.parseInt(videoId));
                    bean.setMedia_type("video");
                    bean.setTitle(sharedPreferences.getString("RTVidTit_" + videoId, ""));
                    bean.setMedia_url(sharedPreferences.getString("RTVid_" + videoId, ""));
                    bean.setMedia_index(System.currentTimeMillis());
                    appFileDao.insert(bean);
                }
            }
        }

        String audioIds = sharedPreferences.getString("addrtInfoAudioId_yj", "");
        if (audioIds.length() > 0) {
            String[] audioIdArr = audioIds.split(";");
            for (String audId : audioIdArr) {
        		if (audId.length() > 0) {
                    AppFileBean bean = new AppFileBean();
                    bean.setMedia_id(Integer.parseInt(audId));
                    bean.setMedia_type("voice");
                    bean.setTitle(sharedPreferences.getString("RTAudTit_" + audId, ""));
                    bean.setMedia_url(sharedPreferences.getString("RTAud_" + audId, ""));
                    bean.setMedia_index(System.currentTimeMillis());
                    appFileDao.insert(bean);
				}
        	}
        }

        String officeIds =  sharedPreferences.getString("rtOfficeIds", "");
        if (officeIds.length() > 0) {
            String[] officeIdArr = officeIds.split(";");
            for (String officeId : officeIdArr) {
                if (officeId.length() > 0) {
                    AppFileBean bean = new AppFileBean();
                    bean.setMedia_id(Integer.parseInt(officeId));
                    bean.setMedia_type("office");
                    bean.setTitle(sharedPreferences.getString("RTOfficeTit_" + officeId, ""));
                    bean.setMedia_url(sharedPreferences.getString("RTOffice_" + officeId, ""));
                    bean.setMedia_index(System.currentTimeMillis());
                    appFileDao.insert(bean);
                }
            }
        }
    }

    /**
     * Rebuilds picAdapterList with the images of one channel. An image with no stored channel gets
     * "" and never matches.
     */
    private void getImgInfoBySp(String channelId) {
    	if (channelId == null) {
			channelId = "0";
		}
    	List<String> lostPicList = new ArrayList<>();
    	
    	picAdapterList = new ArrayList<>();
    	String allImgIds = sharedPreferences.getString("addrtInfoImageId_yj", "");
    	if (allImgIds.length() >= 1) {
    		String[] imageIds = allImgIds.split(";");
    		for (String imageId : imageIds) {
    			if (imageId.length() > 0 && channelId.equals(getImgChannelId(imageId))) {
    				String imgIdKey = "RTImg_" + imageId;
    				String imgUrl = sharedPreferences.getString(imgIdKey, "");
    				String picName = parseNameByUrl(imgUrl);
    				File file = new File(CommUtils.saveImgFilePath + File.separator + picName);

    				// A failed record or a missing file sends the image to the lost list and
    				// records its id as failed instead of showing it.
    				if (checkIfFailRecord(imageId) || !file.exists()) {
    					lostPicList.add(imgUrl);
                        addFailImgIdToRecord(imageId);
    				}else {
    					String path = CommUtils.saveImgFilePath + File.separator + picName;
                        View view = selectViewPagerView();
                        picAdapterList.add(new ImgPagerAdapterModel(path, view, imageId));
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
    protected void onResume() {
        super.onResume();
        recordWindowLog(getLineNumber() + ":protected void onResume()!!!");
        tv_is_networking.setVisibility(View.GONE);
        isActivityOnPause = false;
        plVideoView.setPauseState(false);
        try {
        	// The last image path is played again only when the video area is shown and a picture
        	// area exists. Errors are caught so that resuming the screen cannot fail here.
        	if (ll_videoview.getVisibility() == View.VISIBLE
        			&& isExistPicArea && !JHStringUtils.isEmpty(currentImgPath)) {
                plVideoView.playVideoByPath(currentImgPath);
            }
		} catch (Exception e) {
            e.printStackTrace();
		}
        if (ll_office.getVisibility() == View.VISIBLE) {
            isChannelPlayPause = false;
            if(officeAutoLoadRunnable != null) {
                // The earlier callback is removed first, so only one auto-load is queued after
                // resume.
                update_tip.removeCallbacks(officeAutoLoadRunnable);
            }
            // The interval is in seconds. For example, 10 gives 10000 ms.
            update_tip.postDelayed(officeAutoLoadRunnable, CommUtils.officeSettingInterval * 1000);
            showTextToast("文档自动播放恢复");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The channel number is shown only once the window has focus, only when flagged, and only
        // for a channel above 0.
        if (hasFocus && isNeedShowChannelNum && mCurrentPlayChannel > 0) {
            showChannelNum();
            changeChannelLogic(true);
        }
    }

}
