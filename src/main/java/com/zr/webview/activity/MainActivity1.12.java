/*
 * Applies remote commands that add, delete and reorder media on a display screen. rtMediaUpdate
 * stores a new AppFileBean through AppFileDao, puts it at the head of allFileList, then hands it
 * to a handler chosen by media_type. rtMediaDelete removes the record, reloads allFileList, then
 * clears that type's preferences, local files and views. toOrderMedia writes new indexes and
 * restarts playback. View changes are posted to the update_tip handler, and several branches
 * confirm the command through feedbackOrder.
 */
package com.zr.webview.activity;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.zr.webview.R;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.SpUtils;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the playlist, audio list and display flags that the add, delete and reorder handlers read
 * and rewrite.
 */
public class MainActivity1 extends BaseActivity {

    private RelativeLayout rl_root;
    private ImageView iv_background;
    private ImageView qrCodeView;
	private Logger logger;
	private String videoUrl;
    /**
     * In-memory copy of the playlist: reloaded from the dao after deletes and reorders, and
     * prepended to on inserts.
     */
    ArrayList<AppFileBean> allFileList;
	/**
	 * Set once an image or video add has loaded the default template, so later adds don't load it
	 * again.
	 */
	boolean isExistPicArea;
	private boolean isAlongSetBg;
	private boolean isFullScreenMode;
	//音频
	private List<ImgPagerAdapterModel> audioFileList;

    private String defaultMuBanUrl;
	// 视图的index
    private int newAllFileIndex;
	/**
	 * Handler that receives every view change and delayed restart posted by these methods.
	 */
	Handler update_tip;
	/**
	 * Pending text switch task; the text delete cancels it before removing the text.
	 */
	Runnable textSwitchRunnable;

	//删除资源
	private void rtMediaDelete(JSONObject myData) throws Exception {
		// Each getString throws JSONException when the key is absent, which aborts the delete
		// before anything is changed.
		String mediaId = myData.getString("media_id");
		String mediaUrl = myData.getString("media_url");
		String myMediaType = myData.getString("media_type");
		final AppFileDao dao = AppFileDao.getInstance(this.getApplicationContext());
		// The bean is read before the delete because the video branch still needs its media_url
		// afterwards.
		AppFileBean tmpAppFileBean = dao.querySingleDataById(Integer.parseInt(mediaId));
		dao.delete(mediaId);
		this.allFileList = dao.queryAllByIndex();
		recordWindowLog("资源删除 mediaType="+myMediaType+" | mediaUrl="+mediaUrl);

		// An empty id stops here, after the dao delete, so no type-specific cleanup runs.
		if (mediaId.length() < 1) {
			return ;
		}

		switch (myMediaType) {
			case "image" :
				deleteSingleImage(mediaId);
				break;
			case "video" :
				feedbackOrder(mediaId, "del_media");
				// Preferences map "RTVid_"+id to the video URL, and that URL to the number of
				// entries that use the same file.
				String tmpDelVideoUrlKey = "RTVid_"+mediaId;
				String tmpDelVideoUrl = this.sharedPreferences.getString(tmpDelVideoUrlKey, "");
				String tmpFileName = this.parseNameByUrl(tmpDelVideoUrl);
				recordWindowLog("DELETE VIDEO: id="+mediaId+"  name="+tmpFileName);

				int tmpDelVideoUrlCountTime = this.sharedPreferences.getInt(tmpDelVideoUrl, 0);	// 视频文件的引用次数
				boolean flagIsDeleteFile;
				// The file is released only on the last reference: a count of 3 is stored as 2 and
				// the file is kept; a count of 1, or 0 when absent, removes the key.
				if (tmpDelVideoUrlCountTime <= 1) {
					flagIsDeleteFile = true;
				} else {
					flagIsDeleteFile = false;
				}
				if (flagIsDeleteFile) {
					this.editor.remove(tmpDelVideoUrl);
				} else {	// 视频文件 引用次数-1
					this.editor.putInt(tmpDelVideoUrl, (tmpDelVideoUrlCountTime - 1));
				}
				this.editor.apply();
				deleteSingleVideo(mediaId, tmpFileName, flagIsDeleteFile);

				// 删除指定的视频
				String tmpDelVideoName = this.parseNameByUrl(tmpAppFileBean.getMedia_url());
				// The path is built from the name in the bean's URL, and the file is removed only
				// if it resolves inside the video folder.
				String tmpVideoFilePath = CommUtils.appworkpath + CommUtils.rtLocalFolderVid + File.separator + tmpDelVideoName;
				File tmpVideoFile = new File(tmpVideoFilePath);
				if (isInsideFolder(new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid), tmpVideoFile) && tmpVideoFile.exists()) {
					boolean tmpResult = tmpVideoFile.delete();
					logger.info(tmpDelVideoName+" 已删除 result="+tmpResult);
				} else {
					logger.info(tmpDelVideoName+" NOT EXISTS!");
				}
				// 刷新播放队列
				this.update_tip.post(new Runnable() {
					@Override
					public void run() {
						// Resetting the index to -1 before newFilePlayLogic(true) rebuilds the
						// queue without the deleted item.
						newAllFileIndex = -1;
						newFilePlayLogic(true);
					}
				});
				break;
			case "voice" :
				// 重建音频列表
				ArrayList<AppFileBean> tmpAudioAppFileList = dao.queryAudioByIndex();
				// Rebuilt from the dao after the delete, so the removed clip is gone; each local
				// path is saveAudioFilePath plus the file name parsed from the URL.
				this.audioFileList = new ArrayList<>();
				for (int i = 0; i < tmpAudioAppFileList.size(); i++) {
					AppFileBean tmpBean = tmpAudioAppFileList.get(i);
					String tmpAudioUrl = tmpBean.getMedia_url();
					String tmpName = this.parseNameByUrl(tmpAudioUrl);
					String tmpAudioLocalFilePath = CommUtils.saveAudioFilePath + File.separator + tmpName;
					ImgPagerAdapterModel tmpImgPagerAdapterModel = new ImgPagerAdapterModel(tmpAudioLocalFilePath, "" + tmpBean.getMedia_id(), tmpBean.getTitle());
					this.audioFileList.add(tmpImgPagerAdapterModel);
				}

				feedbackOrder(mediaId, "del_media");
				deleteSingleVoice(mediaId);
				this.intoInitQrActivity();
				break;
			case "text" :
				// Cancelling the queued text switch first keeps it from running against the text
				// that is about to be removed.
				this.update_tip.removeCallbacks(this.textSwitchRunnable);
				deleteSingleText(mediaId);
				feedbackOrder(mediaId, "del_media");
				this.intoInitQrActivity();
				break;
			case "bkimage" :
				// The background may exist under either file name, so both are removed and the
				// stored URL is cleared before the view falls back to the built-in picture.
				File bgImgFile = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/back_img.jpg");
				File bgImgFile1 = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/back_img1.jpg");
				if (bgImgFile.exists()) {
					bgImgFile.delete();
				}
				if (bgImgFile1.exists()) {
					bgImgFile1.delete();
				}
				this.editor.putString("bkImgUrlKey", "").apply();
				feedbackOrder(mediaId, "del_media");
				update_tip.post(new Runnable() {
					@Override
					public void run() {
						iv_background.setImageResource(R.mipmap.bk_basic_pic);
					}
				});
				break;
			case "qrcode" :
				// Both QR image names are removed, as with the background.
				File codeImg = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/code_img.jpg");
				File codeImg1 = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/code_img1.jpg");
				if (codeImg.exists()) {
					codeImg.delete();
				}
				if (codeImg1.exists()) {
					codeImg1.delete();
				}
				feedbackOrder(mediaId, "del_media");
				update_tip.post(new Runnable() {
					@Override
					public void run() {
						// The QR view leaves the layout and its image is cleared, both on the
						// handler thread.
						rl_root.removeView(qrCodeView);
						qrCodeView.setImageURI(null);
					}
				});
				break;
			case "url" :
				// Each page keeps URL, title and channel keys under its id; the URL is read before
				// the keys are removed.
				String tmpKey = "RTHtml_"+mediaId;
				String tmpTitleKey = "RTHtmlTit_"+mediaId;
				String tmpChanKey = "RTHtmlCi_"+mediaId;
				String tmpUrl = this.sharedPreferences.getString(tmpKey, "");
				// 更新网页列表
				updateHtmlList(false, tmpUrl, tmpTitleKey);
				// The combined id and URL lists are removed as a whole, not edited.
				this.editor.remove(tmpKey).remove(tmpTitleKey).remove(tmpChanKey).remove("rtHtmlIds").remove("rtHtmlUrls").apply();
				// 删除本地网页文件
				File rtHtmlFile = new File(CommUtils.saveUrlPath + File.separator + mediaId);
				// A file that is already missing counts as success, so only a failed delete skips
				// the acknowledgement and toast.
				boolean result = false;
				if (rtHtmlFile.exists()) {
					if(rtHtmlFile.delete()) {
						result = true;
					} else {
						logger.debug("HTML Delete fail!!!");
					}
				} else {
					result = true;
				}
				if (result) {
					logger.debug("HTML Delete success");
					feedbackOrder(mediaId, "del_media");
					this.update_tip.post(new Runnable() {
						@Override
						public void run() {
							showTextToast("已删除网页");
						}
					});
				}
				break;
			case "office" :
				// Ids and names are semicolon-joined lists. Deleting 12 from "5;12;7" matches
				// "12;" and gives "5;7"; deleting 7 then matches ";7" and gives "5"; a lone "7"
				// becomes "".
				String tmpOfficeIds = this.sharedPreferences.getString("rtOfficeIds", "");
				String tmpOfficeNames = this.sharedPreferences.getString("rtOfficeNames", "");
				String tmpOfficeFileName = this.parseNameByUrl(mediaUrl);
				if (tmpOfficeIds.contains(mediaId+";")) {
					tmpOfficeIds = tmpOfficeIds.replaceAll(mediaId+";", "");
				} else if (tmpOfficeIds.contains(";"+mediaId)){
					tmpOfficeIds = tmpOfficeIds.replaceAll(";"+mediaId, "");
				} else if (tmpOfficeIds.contains(mediaId)){
					tmpOfficeIds = "";
				}
				if (tmpOfficeNames.contains(tmpOfficeFileName+";")) {
					tmpOfficeNames = tmpOfficeNames.replaceAll(tmpOfficeFileName+";", "");
				} else if (tmpOfficeNames.contains(";"+tmpOfficeFileName)){
					tmpOfficeNames = tmpOfficeNames.replaceAll(";"+tmpOfficeFileName, "");
				} else if (tmpOfficeNames.contains(tmpOfficeFileName)){
					tmpOfficeNames = "";
				}
				String tmpOfficeUrlKey = "RTOffice_"+mediaId;
				String tmpOfficeTitleKey = "RTOfficeTit_"+mediaId;
				this.editor.remove(tmpOfficeUrlKey).remove(tmpOfficeTitleKey)
						.putString("rtOfficeIds", tmpOfficeIds)
						.putString("rtOfficeNames", tmpOfficeNames).apply();
				feedbackOrder(mediaId, "del_media");
				// 从本地文件夹删除文件
				File tmpDelOfficeFile = new File(CommUtils.saveOfficeFilePath + File.separator + tmpOfficeFileName);
				// The office file is deleted only when its canonical path lies under the office
				// folder.
				if (isInsideFolder(new File(CommUtils.saveOfficeFilePath), tmpDelOfficeFile) && tmpDelOfficeFile.exists()) {
					tmpDelOfficeFile.delete();
				}
				this.update_tip.post(new Runnable() {
					@Override
					public void run() {
						newAllFileIndex = -1;
						newFilePlayLogic(true);
					}
				});
				break;
			case "texiao" :
				// The effect number was stored under "tx_"+id when the effect was added; it is
				// read here and captured by the posted task.
				int tmpFxId = SpUtils.getInt("tx_"+mediaId, 0);
				this.update_tip.post(new Runnable() {
					@Override
					public void run() {
						// Each number clears its own flag and stops that effect; 0 (no stored
						// value) matches no case, so nothing is cancelled.
						switch (tmpFxId) {
							case 1 :
								SpUtils.remove("tx_hby");
								cancelParticleEffects(1);
								break;
							case 2 :
								SpUtils.remove("tx_fh");
								cancelParticleEffects(2);
								break;
							case 3 :
								SpUtils.remove("tx_ly");
								cancelParticleEffects(3);
								break;
							case 4 :
								SpUtils.remove("tx_bz");
								cancelParticleEffects(4);
								break;
							case 5 :
								SpUtils.remove("effects_t");
								SpUtils.remove("tx_zdy");
								cancelParticleEffects(5);
								break;
						}
					}
				});
				feedbackOrder(mediaId, "del_media");
				break;
			case "muban" :
				// Removing a template loads the default template "231" again.
				this.defaultMuBanLogic("231", defaultMuBanUrl);
				feedbackOrder(mediaId, "del_media");
				break;
			default:
				// Types with no local state are only acknowledged.
				feedbackOrder(mediaId, "del_media");
				break;
		}
	}


	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix check.
	 */
	private static boolean isInsideFolder(File baseFolder, File file) {
		try {
			String basePath = baseFolder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator stops a sibling such as "/a/vid2/x" from matching base
			// "/a/vid"; an IOException returns false, so nothing is deleted.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	//新增资源
	private void rtMediaUpdate(JSONObject myData, String haibaoContent) throws JSONException, ParseException {
        // Any missing key throws JSONException before the record is stored.
        String mediaUrl = myData.getString("media_url");
        String mediaId = myData.getString("media_id");
        String myMediaType = myData.getString("media_type");
        String channelId = myData.getString("channel_id");
        final String mediaTitle = myData.getString("title");
        recordWindowLog("收到新资源 mediaType =" + myMediaType + " | channelId =" + channelId + " | mediaUrl="+mediaUrl);

		// 新增数据
		if (JHStringUtils.isEmpty(mediaId) || JHStringUtils.isEmpty(mediaUrl)) {
			recordWindowLog("数据为空");
			return ;
		}
		AppFileDao dao = AppFileDao.getInstance(this.getApplicationContext());
		AppFileBean tmpBean = new AppFileBean();
		tmpBean.setMedia_id(Integer.parseInt(mediaId));
		tmpBean.setMedia_type(myMediaType);
		tmpBean.setTitle(mediaTitle);
		tmpBean.setMedia_url(mediaUrl);
		// The negative insert time as index gives later media a smaller value: time 2000 yields
		// -2000, below -1000 from an earlier insert.
		tmpBean.setMedia_index(-System.currentTimeMillis());
		dao.insert(tmpBean);
		// The new bean is prepended so the in-memory list matches that ordering without a reload.
		this.allFileList.add(0, tmpBean);

		switch (myMediaType) {
			// 图片
			case "image" :
				// Images leave full-screen mode and load the default template on first use.
				this.isFullScreenMode = false;
				//如果未启动图文界面，先启动
				if (!isExistPicArea) {
					isExistPicArea = true;
					this.defaultMuBanLogic("231", defaultMuBanUrl);
				}
				updateRTImage(false, mediaId, mediaUrl, mediaTitle, channelId);
				break;
			// 视频
			case "video" :
				if (!isExistPicArea) {
					isExistPicArea = true;
					this.defaultMuBanLogic("231", defaultMuBanUrl);
				}
				updateRTVideo(mediaId, mediaUrl, mediaTitle, channelId);
				break;
			// 语音
			case "voice" :
				updateRTVoice(mediaId, mediaUrl, mediaTitle);
				break;
			// 文字
			case "text" :
				updateRTText(haibaoContent, mediaId, mediaUrl);
				break;
			// 背景图片
			case "bkimage" :
				// The background flag is set on the field and also saved with SpUtils;
				// downloadPicShow mode 0 is the background and mode 1 the QR code.
				this.isAlongSetBg = true;
				SpUtils.put("isAlongSetBg",true);
				downloadPicShow(mediaUrl, mediaId, 0);
				break;
			// 二维码
			case "qrcode" :
				downloadPicShow(mediaUrl, mediaId, 1);
				break;
			// url
			case "url" :
				// 保存 id-url
				addHtmlFile(mediaId, mediaTitle, mediaUrl, channelId);
				break;
			case "office" :
				dealOfficeFile(mediaId, mediaTitle, mediaUrl, channelId);
				break;
			case "haibao" :
				// A poster reuses the image path, with its title appended to the URL after the
				// "_999_" separator.
				updateRTImage(true, mediaId, mediaUrl + "_999_" + mediaTitle, mediaTitle, channelId);
				break;
			case "texiao" :
				this.update_tip.post(new Runnable() {
					@Override
					public void run() {
						// The title picks the effect; its number is saved under "tx_"+id so a
						// later delete can find it, and an unknown title starts nothing but is
						// still acknowledged.
						switch (mediaTitle) {
							case "红包雨" :
								SpUtils.put("tx_" + mediaId, 1);
								SpUtils.put("tx_hby",true);
								startParticleEffects(1);
								break;
							case "花瓣飞舞" :
								SpUtils.put("tx_" + mediaId, 2);
								SpUtils.put("tx_fh",true);
								startParticleEffects(2);
								break;
							case "雪花飘飘" :
								SpUtils.put("tx_" + mediaId, 3);
								SpUtils.put("tx_ly",true);
								startParticleEffects(3);
								break;
							case "财源滚滚" :
								SpUtils.put("tx_" + mediaId, 4);
								SpUtils.put("tx_bz",true);
								startParticleEffects(4);
								break;
						}
					}
				});
				feedbackOrder(mediaId, "add_media");
				break;
			default:
				feedbackOrder(mediaId, "add_media");
				break;
		}
	}
	/** 排序所有的资源 **/
	private void toOrderMedia(JSONArray orderArr) throws JSONException {
		// Each entry carries an id and its new media_index; update3 writes the index of the row
		// whose media_id matches.
		AppFileDao dao = AppFileDao.getInstance(this.getApplicationContext());
		for (int i = 0; i < orderArr.length(); i++) {
			JSONObject tmpOrderObj = orderArr.getJSONObject(i);
			String tmpMediaId = tmpOrderObj.getString("id");
			String tmpMediaIndex = tmpOrderObj.getString("media_index");
			dao.update3("media_id", tmpMediaId, "media_index", tmpMediaIndex);
		}
		// Reloading afterwards gives allFileList the new order.
		this.allFileList = dao.queryAllByIndex();
		this.update_tip.post(new Runnable() {
			@Override
			public void run() {
                // The progress dialog shows at once; the delayed task closes it after 3000 ms and
                // restarts playback from a reset index.
                showProgressDialog("正在重新排序");
			}
		});
		this.update_tip.postDelayed(new Runnable() {
			@Override
			public void run() {
				cancelProgressDialog();
				AppFileBean tmpCurrentFileBean = allFileList.get(0);
                newAllFileIndex = -1;
                newFilePlayLogic(true);
			}
		},3000);
	}
}
