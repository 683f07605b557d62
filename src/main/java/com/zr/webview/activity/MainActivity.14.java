package com.zr.webview.activity;
import android.os.Handler;
import android.util.Log;
import com.plattysoft.leonids.ParticleSystem;
import com.zr.webview.R;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.bean.SyncAppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.sql.dao.SyncAppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.DownloadFileByHttp;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.StringCommonUtil;
import com.zr.webview.util.Utils;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {
	/** 所有下载完成的资源数组列表数据 */
	ArrayList<AppFileBean> allFileList;
	/** 是否是联动播放(任意一个都会联动播放,删除所有联动数据才算取消联动) */
	private boolean is_sync_play;
	/** 在新的所有文件中的位置 */
	private int newAllFileIndex;
	/** 联动主机的设备id */
	private String theHostDeviceGjno;
	/** 本机设备id */
	private String deviceSn;
	/** 本机是否是联动主机 */
	private boolean isTheHost;

	/**
	 * Toasts, dialogs and playback restarts are posted through this handler instead of being
	 * called directly.
	 */
	Handler update_tip;
	/**
	 * May be null; every use checks it first.
	 */
	private Logger logger;

	/**
	 * 更新媒体的二维码并重新下载二维码图片
	 */
	private void toAddMediaQrCode(JSONArray array) throws JSONException {
		AppFileDao dao = AppFileDao.getInstance(getApplicationContext());
		SyncAppFileDao syncDao = SyncAppFileDao.getInstance(getApplicationContext());
		DownloadFileByHttp downloadFileByHttp = new DownloadFileByHttp();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			String mId = obj.getString("id");
			String mUrl = obj.getString("media_url");
			// 更新数据库缓存数据中的对应文件的二维码内容
			dao.update3("media_id", mId, "qr_code_url", mUrl);
			syncDao.update3("media_id", mId, "qr_code_url", mUrl);
			// 删除旧的文件重新下载
			File file = new File(CommUtils.saveImgFilePath + File.separator + mId);
			// mId comes from the server, so a value with ".." or separators could resolve outside
			// saveImgFilePath. Such entries are skipped for deletion and re-download, but the
			// database rows above were already updated.
			if (!isInsideFolder(new File(CommUtils.saveImgFilePath), file)) {
				continue;
			}
			if (file.exists()) {
				File[] files = file.listFiles();
				for (File f : files) {
					if (f.exists()) {
						f.delete();
					}
				}
			}
			// The same mId folder is passed as the download target, so it must stay identical to
			// the path checked above.
			downloadFileByHttp.downloadFile(mUrl, CommUtils.saveImgFilePath + File.separator + mId, true);
		}
		// 播放列表中保存的对应的资源的二维码内容
		updateAllFileList(dao);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. A trailing separator is
	 * appended so that "/x/img" does not match a sibling like "/x/img2". A target that resolves to
	 * the base folder itself (for example an id of ".") fails the prefix test and returns false,
	 * as does any IOException.
	 */
	private boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 主机设置 添加媒体排序
	 */
	private void toOrderMedia(JSONArray array) throws JSONException {
		AppFileDao dao = AppFileDao.getInstance(getApplicationContext());
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			String mId = obj.getString("id");
			String mIndex = obj.getString("media_index");
			// 更新数据排序
			dao.update3("media_id", mId, "media_index", mIndex);
		}
		// Only outside linkage is the live list replaced. During linkage the new order is still
		// saved, so it takes effect once all linkage events are removed.
		if (!is_sync_play) {//在非联动事件中排序 直接修改下次当前的数据
			// 查询播放列表
			allFileList = dao.queryAllByIndex();
		}
		update_tip.post(new Runnable() {
			@Override
			public void run() {
				if (is_sync_play) {
					showTextToast("联动事件存在,排序无效");
				} else {
					showProgressDialog("正在重新排序");
				}
			}
		});
		// Runs 3000 ms later, after the toast or dialog has shown, and restarts playback from
		// index -1 whether or not linkage is active.
		update_tip.postDelayed(new Runnable() {
			@Override
			public void run() {
				cancelProgressDialog();
				AppFileBean bean = allFileList.get(0);
				newAllFileIndex = -1;
				newFilePlayLogic(true);
			}
		}, 3000);
	}

	/**
	 * 添加联动设置
	 */
	private void addSyncDeviceEvents(String gjno, JSONArray array) throws JSONException {
		// The host id is stored and linkage switched on before the events are read. isTheHost is
		// only ever set true here, never cleared.
		SpUtils.put("the_host_gjno", gjno);//保存主机的设备id
		theHostDeviceGjno = gjno;//如果是主机  主机id 和设备id一致
		is_sync_play = true;
		if (gjno.equals(deviceSn)) {
			SpUtils.put("is_the_host", true);//是否是主机
			isTheHost = true;
		}
		SyncAppFileDao dao = SyncAppFileDao.getInstance(getApplicationContext());
		AppFileDao oldDao = AppFileDao.getInstance(getApplicationContext());
		// With an empty array, events_data keeps its previous value and the play list is rebuilt
		// from whatever the sync table already holds.
		if (array.length() > 0) {
			Map<String, String> eventMap = new HashMap<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String sync_event_id = obj.getString("sync_event_id");
				String sync_event_index = obj.getString("sync_event_index");
				JSONArray syncIdArray = obj.getJSONArray("list1");
				if (syncIdArray.length() > 0) {
					for (int j = 0; j < syncIdArray.length(); j++) {
						JSONObject syncIdObj = syncIdArray.getJSONObject(j);
						String gjno1 = syncIdObj.getString("gjno");
						// Only entries addressed to this device are copied. media_id must be a
						// numeric string or parseInt throws.
						if (gjno1.equals(deviceSn)) {
							int media_id = Integer.parseInt(syncIdObj.getString("media_id"));
							if (logger != null) {
								logger.debug("同步文件顺序" + sync_event_index + "  media_id=" + media_id);
							}
							AppFileBean appFileBean = oldDao.querySingleDataById(media_id);
							if (logger != null) {
								logger.debug("主数据库 bean" + appFileBean.toString());
							}
							SyncAppFileBean bean = new SyncAppFileBean();
							// The copy takes the event's index, not the media's own index, so the
							// sync table plays in event order.
							bean.setMedia_index(Integer.parseInt(sync_event_index));//联动事件中当前mediaId的index
							bean.setMedia_id(appFileBean.getMedia_id());
							bean.setMedia_type(appFileBean.getMedia_type());
							bean.setMedia_url(appFileBean.getMedia_url());
							bean.setTitle(appFileBean.getTitle());
							bean.setQr_code_url(appFileBean.getQr_code_url());
							bean.setRotation(appFileBean.getRotation());
							bean.setChannel_id(appFileBean.getChannel_id());
							bean.setIs_from_usb(appFileBean.is_from_usb());
							bean.setIs_haibao(appFileBean.is_haibao());
							dao.insert(bean);
							// One media id per event id: if an event lists this device twice, the
							// later entry overwrites the earlier one.
							eventMap.put(sync_event_id, media_id + "");//一个syncId中的一个mediaId
						}
					}
				}
			}
			Log.e("11111", "::" + StringCommonUtil.MapToString(eventMap));
			// Replaces the stored map wholesale with this batch's events rather than merging.
			SpUtils.put("events_data", StringCommonUtil.MapToString(eventMap));//key为联动事件id   value为媒体id
		}
		// The play list is rebuilt from the whole sync table, not just the rows inserted in this
		// call.
		ArrayList<SyncAppFileBean> list = dao.queryAllByIndex();
		ArrayList<AppFileBean> list1 = new ArrayList<>();
		for (SyncAppFileBean b : list) {
			if (logger != null) {
				logger.debug("同步数据库 bean" + b.toString());
			}
			AppFileBean bean = new AppFileBean();
			bean.setMedia_id(b.getMedia_id());
			bean.setMedia_type(b.getMedia_type());
			bean.setMedia_url(b.getMedia_url());
			bean.setMedia_index(b.getMedia_index());
			bean.setTitle(b.getTitle());
			bean.setQr_code_url(b.getQr_code_url());
			bean.setRotation(b.getRotation());
			bean.setChannel_id(b.getChannel_id());
			bean.setIs_from_usb(b.is_from_usb());
			bean.setIs_haibao(b.is_haibao());
			list1.add(bean);
		}
		allFileList = list1;
		update_tip.post(new Runnable() {
			@Override
			public void run() {
				newAllFileIndex = -1;
				newFilePlayLogic(true);
			}
		});
	}

	/**
	 * 移除联动关系
	 */
	private void delSyncDeviceEvents(String gjno, String array) throws JSONException {
		String events_map = SpUtils.getString("events_data");
		Log.e("111111", ""+events_map);
		if (!JHStringUtils.isEmpty(events_map)) {
			Map<String, Object> map = StringCommonUtil.StringToMap(events_map);
			final int eventNum = map.size();
			update_tip.post(new Runnable() {
				@Override
				public void run() {
					if (eventNum < 1) {
						showTextToast("删除的联动事件ID不存在");
					} else {
						showTextToast("删除联动事件成功");
					}
				}
			});
			// Nothing is stored for this case, so only the in-memory flag is reset.
			if (eventNum < 1) {// 联动事件不存在直接返回
				is_sync_play = false;
			} else {
				SyncAppFileDao dao = SyncAppFileDao.getInstance(getApplicationContext());
				dao.delete((String) map.get(array));//按该联动事件对应的媒体id删除同步表中的数据
				map.remove(array);//去掉已处理的数据
				// Removing the last event turns linkage off and deletes the stored key, so a later
				// add starts from an empty map.
				if (map.size() < 1) {//若果已经没有数据  直接清除同步标识
					is_sync_play = false;
					SpUtils.remove("events_data");
				} else {
					SpUtils.put("events_data", StringCommonUtil.MapToString(map));//保存剩余的联动事件
				}
				// 重新获取同步数据获取当前播放的数据
				updateAllFileList(AppFileDao.getInstance(getApplicationContext()));
				update_tip.post(new Runnable() {
					@Override
					public void run() {
						newAllFileIndex = -1;
						newFilePlayLogic(true);
					}
				});
			}
		}
	}

	private ParticleSystem psHb1, psHb2, psHb3, psHb4, psHb5, psHb6, psFh1, psFh2, psXh1, psXh2, psXh3, psBz1, psBz2,
			psBz3;

	/**
	 * type 1 to 4 picks an effect, and any other value does nothing. Each system is cancelled
	 * before being replaced so repeated calls do not stack emitters. emit runs for 86400000 ms,
	 * which is 24 hours.
	 */
	private void startParticleEffects(int type) {
		switch (type) {
		case 1:
			if (psHb1 != null) {
				psHb1.cancel();
			}
			// Leonids arguments are max particles 50 and a particle lifetime of 12000 ms.
			psHb1 = new ParticleSystem(this, 50, R.mipmap.hb2, 12000);
			psHb1.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
			// Order matters: at density 320 or above both checks pass and the second setting wins.
			if (Utils.screenDensity >= 240) {
				psHb1.setSpeedModuleAndAngleRange(1.0f, 1.0f, 0, 360);
			}
			if (Utils.screenDensity >= 320) {
				psHb1.setSpeedModuleAndAngleRange(0.5f, 0.70f, 0, 360);
			}
			psHb1.setRotationSpeed(15f);
			// An acceleration angle of 90 degrees points down on screen, so particles fall.
			psHb1.setAcceleration(0.00004f, 90);
			// Emitters sit at y = -60, above the top edge, so particles enter from off-screen. The
			// x positions spread across the width; at 1080 px they are 180, 360, 540, 720, 900 and
			// 1070.
			psHb1.emit(Utils.screen_Width / 6, -60, 2, 86400000);

			if (psHb2 != null) {
				psHb2.cancel();
			}
			psHb2 = new ParticleSystem(this, 50, R.mipmap.hb4, 12000);
			psHb2.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
			if (Utils.screenDensity >= 240) {
				psHb2.setSpeedModuleAndAngleRange(1.0f, 1.0f, 0, 360);
			}
			if (Utils.screenDensity >= 320) {
				psHb2.setSpeedModuleAndAngleRange(0.5f, 0.70f, 0, 360);
			}
			psHb2.setRotationSpeed(15f);
			psHb2.setAcceleration(0.00004f, 90);
			psHb2.emit(Utils.screen_Width / 3, -60, 2, 86400000);

			if (psHb3 != null) {
				psHb3.cancel();
			}
			psHb3 = new ParticleSystem(this, 50, R.mipmap.hb1, 12000);
			psHb3.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
			if (Utils.screenDensity >= 240) {
				psHb3.setSpeedModuleAndAngleRange(1.0f, 1.0f, 0, 360);
			}
			if (Utils.screenDensity >= 320) {
				psHb3.setSpeedModuleAndAngleRange(0.5f, 0.70f, 0, 360);
			}
			psHb3.setRotationSpeed(15f);
			psHb3.setAcceleration(0.00004f, 90);
			psHb3.emit(Utils.screen_Width / 2, -60, 2, 86400000);

			if (psHb4 != null) {
				psHb4.cancel();
			}
			psHb4 = new ParticleSystem(this, 50, R.mipmap.hb2, 12000);
			psHb4.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
			if (Utils.screenDensity >= 240) {
				psHb4.setSpeedModuleAndAngleRange(1.0f, 1.0f, 0, 360);
			}
			if (Utils.screenDensity >= 320) {
				psHb4.setSpeedModuleAndAngleRange(0.5f, 0.70f, 0, 360);
			}
			psHb4.setRotationSpeed(15f);
			psHb4.setAcceleration(0.00004f, 90);
			// Integer division happens first: at 1000 px this gives 1000/3*2 = 666.
			psHb4.emit(Utils.screen_Width / 3 * 2, -60, 2, 86400000);

			if (psHb5 != null) {
				psHb5.cancel();
			}
			psHb5 = new ParticleSystem(this, 50, R.mipmap.hb4, 12000);
			psHb5.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
			if (Utils.screenDensity >= 240) {
				psHb5.setSpeedModuleAndAngleRange(1.0f, 1.0f, 0, 360);
			}
			if (Utils.screenDensity >= 320) {
				psHb5.setSpeedModuleAndAngleRange(0.5f, 0.70f, 0, 360);
			}
			psHb5.setRotationSpeed(15f);
			psHb5.setAcceleration(0.00004f, 90);
			psHb5.emit(Utils.screen_Width / 6 * 5, -60, 2, 86400000);

			if (psHb6 != null) {
				psHb6.cancel();
			}
			psHb6 = new ParticleSystem(this, 50, R.mipmap.hb1, 12000);
			psHb6.setSpeedModuleAndAngleRange(0.05f, 0.25f, 0, 360);
			if (Utils.screenDensity >= 240) {
				psHb6.setSpeedModuleAndAngleRange(1.0f, 1.0f, 0, 360);
			}
			if (Utils.screenDensity >= 320) {
				psHb6.setSpeedModuleAndAngleRange(0.5f, 0.70f, 0, 360);
			}
			psHb6.setRotationSpeed(15f);
			psHb6.setAcceleration(0.00004f, 90);
			psHb6.emit(Utils.screen_Width - 10, -60, 2, 86400000);

			break;
		case 2:
			if (psFh1 != null) {
				psFh1.cancel();
			}
			psFh1 = new ParticleSystem(this, 1000, R.mipmap.fh1, 18000);
			psFh1.setSpeedModuleAndAngleRange(0.0025f, 0.1f, 270, 0);
			psFh1.setRotationSpeed(60f);
			psFh1.setAcceleration(0.000005f, 90);
			if (Utils.screenDensity >= 240) {
				psFh1.setSpeedModuleAndAngleRange(0.02f, 0.4f, 270, 0);
				psFh1.setAcceleration(0.000006f, 90);
			}
			psFh1.emit(0, -50, 16, 86400000);

			if (psFh2 != null) {
				psFh2.cancel();
			}
			psFh2 = new ParticleSystem(this, 1000, R.mipmap.fh2, 18000);
			psFh2.setSpeedModuleAndAngleRange(0.0025f, 0.1f, 180, 270);
			psFh2.setRotationSpeed(60f);
			psFh2.setAcceleration(0.000005f, 90);
			if (Utils.screenDensity >= 240) {
				psFh2.setSpeedModuleAndAngleRange(0.02f, 0.4f, 180, 270);
				psFh2.setAcceleration(0.000006f, 90);
			}
			psFh2.emit(Utils.screen_Width - 20, -50, 16, 86400000);
			break;
		case 3:// 下雪
			if (psXh1 != null) {
				psXh1.cancel();
			}
			// Snow and treasure choose particle count, emit rate and start height by density,
			// rather than overriding speeds after creation.
			if (Utils.screenDensity >= 240) {
				psXh1 = new ParticleSystem(this, 88, R.mipmap.snowflake83, 15000);
				psXh1.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
				psXh1.setRotationSpeed(20f);
				psXh1.setAcceleration(0.000008f, 90);
				psXh1.emit(200, -100, 6, 86400000);
			} else {
				psXh1 = new ParticleSystem(this, 50, R.mipmap.snowflake83, 15000);
				psXh1.setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 110);
				psXh1.setRotationSpeed(18f);
				psXh1.setAcceleration(0.000008f, 82);
				psXh1.emit(200, -50, 3, 86400000);
			}

			if (psXh2 != null) {
				psXh2.cancel();
			}
			if (Utils.screenDensity >= 240) {
				psXh2 = new ParticleSystem(this, 88, R.mipmap.snowflake43, 15000);
				psXh2.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
				psXh2.setRotationSpeed(18f);
				psXh2.setAcceleration(0.000008f, 90);
				psXh2.emit(Utils.screen_Width / 2, -100, 6, 86400000);
			} else {
				psXh2 = new ParticleSystem(this, 50, R.mipmap.snowflake43, 15000);
				psXh2.setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 180);
				psXh2.setRotationSpeed(18f);
				psXh2.setAcceleration(0.000008f, 90);
				psXh2.emit(Utils.screen_Width / 2, -60, 6, 86400000);
			}

			if (psXh3 != null) {
				psXh3.cancel();
			}
			if (Utils.screenDensity >= 240) {
				psXh3 = new ParticleSystem(this, 88, R.mipmap.snowflake83, 15000);
				psXh3.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
				psXh3.setRotationSpeed(20f);
				psXh3.setAcceleration(0.000008f, 90);
				psXh3.emit(Utils.screen_Width - 200, -100, 6, 86400000);
			} else {
				psXh3 = new ParticleSystem(this, 50, R.mipmap.snowflake83, 15000);
				psXh3.setSpeedModuleAndAngleRange(0.05f, 0.3f, 45, 140);
				psXh3.setRotationSpeed(18f);
				psXh3.setAcceleration(0.000008f, 95);
				psXh3.emit(Utils.screen_Width - 260, -50, 3, 86400000);
			}

			break;
		case 4:// 财宝
			if (psBz1 != null) {
				psBz1.cancel();
			}
			if (Utils.screenDensity >= 240) {
				psBz1 = new ParticleSystem(this, 88, R.mipmap.gold_ingot, 15000);
				psBz1.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
				psBz1.setRotationSpeed(2f);
				psBz1.setAcceleration(0.00001f, 90);
				psBz1.emit(200, -100, 6, 86400000);
			} else {
				psBz1 = new ParticleSystem(this, 50, R.mipmap.gold_ingot, 15000);
				psBz1.setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 110);
				psBz1.setRotationSpeed(2f);
				psBz1.setAcceleration(0.00001f, 82);
				psBz1.emit(200, -50, 3, 86400000);
			}

			if (psBz2 != null) {
				psBz2.cancel();
			}
			if (Utils.screenDensity >= 240) {
				psBz2 = new ParticleSystem(this, 88, R.mipmap.gold_ingot, 15000);
				psBz2.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
				psBz2.setRotationSpeed(2f);
				psBz2.setAcceleration(0.00001f, 90);
				psBz2.emit(Utils.screen_Width - 200, -100, 6, 86400000);
			} else {
				psBz2 = new ParticleSystem(this, 50, R.mipmap.gold_ingot, 15000);
				psBz2.setSpeedModuleAndAngleRange(0.05f, 0.3f, 45, 140);
				psBz2.setRotationSpeed(2f);
				psBz2.setAcceleration(0.00001f, 95);
				psBz2.emit(Utils.screen_Width - 260, -50, 3, 86400000);
			}

			if (psBz3 != null) {
				psBz3.cancel();
			}
			if (Utils.screenDensity >= 240) {
				psBz3 = new ParticleSystem(this, 88, R.mipmap.gold_coin1, 15000);
				psBz3.setSpeedModuleAndAngleRange(0.09f, 0.4f, 0, 360);
				psBz3.setRotationSpeed(2f);
				psBz3.setAcceleration(0.00001f, 90);
				psBz3.emit(Utils.screen_Width / 2, -100, 6, 86400000);
			} else {
				psBz3 = new ParticleSystem(this, 50, R.mipmap.gold_coin1, 15000);
				psBz3.setSpeedModuleAndAngleRange(0.05f, 0.3f, 0, 180);
				psBz3.setRotationSpeed(2f);
				psBz3.setAcceleration(0.00001f, 90);
				psBz3.emit(Utils.screen_Width / 2, -60, 6, 86400000);
			}

			break;
		}
	}
}
