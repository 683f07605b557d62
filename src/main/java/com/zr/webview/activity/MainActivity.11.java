package com.zr.webview.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import com.google.gson.Gson;
import com.zr.webview.lan.remote.Device;
import com.zr.webview.model.UploadListModel;
import com.zr.webview.model.UploadLocalListModel;
import com.zr.webview.model.eventbus.RefreshQrCodeEvent;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.DownloadUtil;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.HttpClientUtil;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.PLVideoView1;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private Logger logger;
	private String videoUrl;
	private String deviceSn;
	private int particleIconNum;
	private int mCurrentPlayChannel;// 当前正在使用的视频播放频道，0-默认频道

	private boolean isIntoInitQrActivity;

	private String equipmentModel;// 设备型号

	private PLVideoView1 plVideoView;
	private String particleIconNames;
	private List<Device> deviceList;

	Handler update_tip;

	/**
	 * 设备重启
	 */
	private void equipmentToReboot() {
		try {
			Process proc = Runtime.getRuntime().exec(
					new String[] { "su", "-c", "reboot " });
			proc.waitFor();
		} catch (Exception e) {
			recordWindowLog("The error for exec su to reboot", e);
		}
		try {
			((PowerManager) getSystemService(Context.POWER_SERVICE))
					.reboot("");
		} catch (Exception e) {
			recordWindowLog("The error for power_manager to reboot", e);
		}
		Intent intent = new Intent().setAction("android.intent.action.reboot");
		sendBroadcast(intent);
	}


	/**
	 * 上传html5文件目录
	 */
	private void uploadLocalHtmlSource() {
		// 获取本地html5页面信息并上传
		String filepath = CommUtils.saveHtmlPath + File.separator + "Public";
		File root = new File(filepath);
		if (root.exists()) {
			List<UploadListModel> list = FileDealUtil.getAllFilesFromFolder(
					root, null);
			int size = list.size();
			UploadLocalListModel listParam = new UploadLocalListModel();
			listParam.setType("filelist2");
			listParam.setDevicesn(CommUtils.PlayerDeviceSn);
			listParam.setList(list);
			String data = new Gson().toJson(listParam);
			sendDataToServer(data);
		}
	}

	/**
	 * Dispatches one server message by its "type" field. Any exception, such as a missing key or
	 * bad JSON, is logged and ends handling, so an acknowledgement already sent for that message
	 * stays sent.
	 */
	private void parseDataFromNetty(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String action = jsonObject.getString("type");
			// servercmd is not logged here; its own branch logs it unless cmd is 4.
			if (!action.equals("servercmd")) {
				recordWindowLog("Receive message by netty  " + data);
			}
			switch (action) {
			case "add_media":
				// 新增多媒体信息,包含同步
				if (CommUtils.isHasSavePermissions) {
					// Any incoming media update ends the QR-init state.
					if (isIntoInitQrActivity) {
						isIntoInitQrActivity = false;
					}
					rtMediaUpdate(jsonObject, data);
				}
				break;
			case "del_media":
				// 删除多媒体信息
				rtMediaDelete(jsonObject);
				break;
			case "clear_media":
				// Acknowledged before clearing.
				String RMingID = jsonObject.getString("web_id");
				feedbackOrder(RMingID, action);
				rtMediaClearDelete(true);
				break;
			case "qrcode":
				// 软件二维码模式
				qrCodeUpdate(jsonObject);
				break;
			// 二维码刷新
			case "qrcodereload":
				String url = jsonObject.getString("qrcode");
				// An empty url is neither stored nor acknowledged, but the refresh event is still
				// posted, carrying the empty string.
				if (url.length() > 0) {
					CommUtils.QRCodeString = url;
					recordWindowLog("二维码刷新:" + url);
					editor.putString("qrcodeUrl_yj", url).apply();
					SpUtils.put("qrcode_url_time",
							System.currentTimeMillis());
					feedbackOrder("0", action);
				}
				EventBus.getDefault().post(new RefreshQrCodeEvent(url));
				break;
			case "set_media":
				// 软件参数设置
				mediaSettingUpdate(jsonObject);

				String tempid = jsonObject.getString("media_id");
				feedbackOrder(tempid, action);
				break;
			case "alertplan":
				String msgid = jsonObject.getString("alert_id");
				feedbackOrder(msgid, action);
				break;
			case "playlist":
				int tid = jsonObject.getInt("id");
				feedbackOrder(tid + "", action);
				recordWindowLog("接收到播放计划");
				break;
			case "controlplan":
				playerControlPlan(jsonObject,data);
				recordWindowLog("接收到控制计划--定时开关机");
				break;
			case "servercmd":
				String urlss = jsonObject.getString("value");
				int cmd = jsonObject.getInt("cmd");
				// cmd 4 is neither logged nor acknowledged. cmd 24 is logged but not acknowledged.
				// Every other cmd is acknowledged with "0".
				if (cmd != 4) {
					recordWindowLog("Receive servercmd by netty " + data);
					if (cmd != 24) {
						feedbackOrder("0", action);
					}
				}
				// 远程控制
				if(cmd==1||cmd==2){
					urlss = "netPowerCMD";
				}
				loadControlPlanUrl(cmd + "", urlss);
				break;
			case "play_content":
				try {
					// A missing media_id only skips the acknowledgement; the content is still
					// applied.
					String id = jsonObject.getString("media_id");
					feedbackOrder(id, action);
				} catch (Exception e) {
					e.printStackTrace();
				}
				rtSetPlayContent(jsonObject, data);

				break;
			case "add_channelmedia":// 新增频道，频道媒体
				String id = jsonObject.getString("id");
				feedbackOrder(id, action);
				add_channel_media(jsonObject, data);
				break;
			// Brings this activity to the top with CLEAR_TOP before deleting. This type sends no
			// acknowledgement.
			case "del_channelmedia":// 删除频道媒体
				// 切换频道媒体
				startActivity(new Intent(this, MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

				del_channel_media(jsonObject);
				break;
			case "add_channel":
				String cid = jsonObject.getString("id");
				add_channel(jsonObject);
				feedbackOrder(cid, action);
				break;
			case "del_channel":
				String vc_id = jsonObject.getString("id");
				del_channel(vc_id);
				feedbackOrder(vc_id, action);
				break;
			case "upd_channel":
				id = jsonObject.getString("id");
				feedbackOrder(id, action);
				upd_channel(jsonObject, data);
				break;
			case "add_effects":
				String mid = jsonObject.getString("media_id");
				// On models containing "letv", the message is acknowledged and a notice is shown,
				// but no effect runs. equipmentModel must be set before this point.
				if(equipmentModel.contains("letv")){
					messageSend(102, 1, "此设备不支持氛围功能");
					feedbackOrder(mid, action);
					break;
				}
				final String title = jsonObject.getString("title");

				// Title keywords map to built-in effect ids 2, 1, 3 and 4, stored under "tx_" +
				// media_id. Any other title is custom effect 5, built from "list". Built-in
				// effects start through update_tip's handler.
				if (title.contains("花瓣")) {
					SpUtils.put("tx_"+mid,2);
					SpUtils.put("tx_fh", true);
					update_tip.post(new Runnable() {
						@Override
						public void run() {
							startParticleEffects(2);
						}
					});

				} else if (title.contains("红包")) {
					SpUtils.put("tx_"+mid,1);
					SpUtils.put("tx_hby", true);
					update_tip.post(new Runnable() {
						@Override
						public void run() {
							startParticleEffects(1);
						}
					});
				} else if (title.contains("雪花")) {
					SpUtils.put("tx_"+mid,3);
					SpUtils.put("tx_ly", true);
					update_tip.post(new Runnable() {
						@Override
						public void run() {
							startParticleEffects(3);
						}
					});
				} else if (title.contains("财源")) {
					SpUtils.put("tx_"+mid,4);
					SpUtils.put("tx_bz", true);
					update_tip.post(new Runnable() {
						@Override
						public void run() {
							startParticleEffects(4);
						}
					});
				} else {
					SpUtils.put("tx_"+mid,5);
					SpUtils.put("tx_zdy", true);
					dealInfoEffects(title, jsonObject.getJSONArray("list"));
				}
				feedbackOrder(mid, action);
				break;
			case "order_media":
				toOrderMedia(jsonObject.getJSONArray("list"));
				break;
			case "add_media_qrcode":
				toAddMediaQrCode(jsonObject.getJSONArray("list"));
				break;
			case "sync_files":
			case "yjsp":
				String urla = "http://" + CommUtils.currentNettyServer
						+ "/home.php?g=Home&c=User&a=tongbu_files";
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("type", "sync_files");
				params2.put("sync_type", "del_1");
				params2.put("gjno", deviceSn);
				String str = "[";
				for (AppFileBean app : allFileList) {
					// media_index above 10000 is reset to 0 in the in-memory beans before
					// serialising.
					if (app.getMedia_index() > 10000l) {
						app.setMedia_index(0L);
					}
					str += app.toString1() + ",";
				}
				// Drops the trailing comma, for example "a,b," gives "[a,b]".
				str = str.substring(0, str.length() - 1);
				str += "]";
				if (logger != null)
					logger.debug("####" + str);
				params2.put("list", str);

				// Synchronous POST on the calling thread; the reply is only logged.
				String returnString = HttpClientUtil.sendHttpClientPost(urla,
						params2, "utf-8");
				if (logger != null)
					logger.debug("send data ret=" + returnString);

				break;
			case "get_lan_devices":
				// 上报局域网内发现的设备
				String urls = "http://" + CommUtils.currentNettyServer
						+ "/home.php?g=Home&c=User&a=dpld_device";
				Map<String, String> params3 = new HashMap<String, String>();
				String list = "";

				// Two devices give [{"gjno":"u1"},{"gjno":"u2"}]. With no devices, list is sent as
				// "", not "[]". A new search starts after the report.
				if (deviceList.size() > 0) {
					for (Device device : deviceList) {
						list += "{\"gjno\":\"" + device.getUuid()
								+ "\"},";
					}
					list = list.substring(0, list.length() - 1);
					list = "[" + list + "]";
				} else {
					list = "";
				}
				Log.e("*****","list1="+list);
				showTextToast("now devices number: " + deviceList.size());

				params3.put("gjno", deviceSn);
				params3.put("list", list);

				String returnStringA = HttpClientUtil.sendHttpClientPost(urls,
						params3, "utf-8");
				if (logger != null)
					logger.debug("send data dpld_device ret=" + returnStringA);

				startSearch(true);
				break;
			case "add_sync_event":
				addSyncDeviceEvents(jsonObject.getString("sync_host_gjno"),
						jsonObject.getJSONArray("sync_events"));
				break;
			case "del_sync_event":
				delSyncDeviceEvents(jsonObject.getString("sync_host_gjno"),
						jsonObject.getString("sync_event_id"));
				break;
			default:
				recordWindowLog("未定义的协议类型");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			recordWindowLog("ERROR 接收指令解析时错误", e);
		}
	}

	/**
	 * 根据文件获取位图
	 *
	 * @param videoPath
	 *            文件全路径
	 * @return 位图
	 */
	private Bitmap fileToBitmap(final String videoPath) {
		Bitmap videoImg = null;
		// Returns null when the file is missing or cannot be decoded.
		try {
			// A sample size of 3 shrinks each side. The decoder may round it down to a power of
			// two, giving 2.
			videoImg = BitmapFactory.decodeFile(videoPath, getBitmapOption(3));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoImg;
	}

	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}

	private void dealInfoEffects(String title, JSONArray obj)
			throws JSONException {
		// Checks the exact name written later, title + ".txt", so the file stays directly inside
		// rt/effects.
		if (!isPlainFileName(title + ".txt")) {
			recordWindowLog("氛围名称无效:" + title);
			return;
		}
		if (obj != null && obj.length() >= 1) {
			String particleIcon = "";
			for (int i = 0; i < obj.length(); i++) {
				// Counts icons still pending. downloadParticleIcon decrements it when the name is
				// already listed or a download succeeds, and the effect starts only when it
				// reaches 0.
				particleIconNum = particleIconNum + 1;
				JSONObject jsonObject = obj.getJSONObject(i);
				String particle_icon = jsonObject.getString("particle_icon");
				String max_particles = jsonObject.getString("max_particles");
				String time_to_live = jsonObject.getString("time_to_live");
				String speed_min = jsonObject.getString("speed_min");
				String speed_max = jsonObject.getString("speed_max");
				String min_angle = jsonObject.getString("min_angle");
				String max_angle = jsonObject.getString("max_angle");
				String rotation_speed = jsonObject.getString("rotation_speed");
				String acceleration = jsonObject.getString("acceleration");
				String acceleration_angle = jsonObject
						.getString("acceleration_angle");
				String emitter_x = jsonObject.getString("emitter_x");
				String emitter_y = jsonObject.getString("emitter_y");
				String particles_per_second = jsonObject
						.getString("particles_per_second");
				String emiting_time = jsonObject.getString("emiting_time");
				// Fourteen comma-separated fields in this fixed order form one entry; entries are
				// joined with ";". This order is the effects file format.
				String effectString = particle_icon + "," + max_particles + ","
						+ time_to_live + "," + speed_min + "," + speed_max
						+ "," + min_angle + "," + max_angle + ","
						+ rotation_speed + "," + acceleration + ","
						+ acceleration_angle + "," + emitter_x + ","
						+ emitter_y + "," + particles_per_second + ","
						+ emiting_time;

				if (particleIcon.length() < 1) {
					particleIcon = effectString;
				} else {
					particleIcon = particleIcon + ";" + effectString;
				}
				Log.e("",

				"max_particles=" + max_particles + "\n\rparticle_icon="
						+ particle_icon + "\n\rtime_to_live=" + time_to_live
						+ "\n\rspeed_min=" + speed_min + "\n\rspeed_max="
						+ speed_max + "\n\rmin_angle=" + min_angle
						+ "\n\rmax_angle=" + max_angle + "\n\rrotation_speed="
						+ rotation_speed + "\n\racceleration=" + acceleration
						+ "\n\racceleration_angle=" + acceleration_angle
						+ "\n\remitter_x=" + emitter_x + "\n\remitter_y="
						+ emitter_y + "\n\rparticles_per_second="
						+ particles_per_second + "\n\remiting_time="
						+ emiting_time);
				downloadParticleIcon(title, particle_icon);
			}
			FileDealUtil.saveStringFile(particleIcon, title + ".txt", "rt/effects");
		}else {
			recordWindowLog("氛围参数为空");
		}
	}

	/**
	 * True only for a non-empty name with no directory part. For example, "snow.txt" passes and
	 * "a/snow.txt" fails, because getName returns only "snow.txt".
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& new File(name).getName().equals(name);
	}

	private void downloadParticleIcon(final String title , final String mediaUrl) {
		String fileName = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
		// particleIconNames holds comma-terminated names, newest first.
		if (particleIconNames.contains(fileName + ",")) {
			particleIconNum = particleIconNum - 1;
		} else {
			particleIconNames = fileName + "," + particleIconNames;
			DownloadUtil.get(false).download(mediaUrl,
					CommUtils.saveFileRootPath + File.separator + "rt/rarticle",
					fileName, new DownloadUtil.OnDownloadListener() {
						@Override
						public void onDownloadSuccess() {
							particleIconNum = particleIconNum - 1;
							// Cleared after every finished download, so the duplicate check only
							// sees names added since then.
							particleIconNames = "";
							if (particleIconNum == 0) {
								SpUtils.put("effects_t",title);
								startParticleEffects(title);
							}
						}

						@Override
						public void onDownloading(int progress) {
						
						}

						@Override
						public void onDownloadFailed(Exception e) {
							particleIconNames = "";
							recordWindowLog("下载失败:" + mediaUrl + "||"
									+ e.getMessage());
						}
					});

		}
	}
	/**
	 * 根据允许播放的视频数量，设置视频url
	 */
	private void updateInitRtVidData(int name) {
		String allVideoIds = sharedPreferences.getString("addrtInfoVideoId_yj",
				"");
		String rds = "";
		CommUtils.addrtInfoVideoId = allVideoIds;
		if (allVideoIds.length() >= 1) {
			String[] texts = allVideoIds.split(";");
			int currCount = 0;
			for (String text : texts) {
				String rtvid = "RTVid_" + text;
				String vidUrl = sharedPreferences.getString(rtvid, "");
				if (vidUrl.length() > 0) {
					if (rds.length() > 0) {
						rds += ";" + vidUrl;
					} else {
						rds = vidUrl;
					}
				}
				// Counts ids, not URLs found. For ids "a;b;c" with limit 2 and no URL for b,
				// channel 0 gets only a's URL.
				currCount++;
				if (mCurrentPlayChannel == 0
						&& currCount >= CommUtils.videoSettingnums) {
					// 当为默认的播放频道时，控制可以播放的视频数量

					break;
				}
			}
			CommUtils.addrtInfoVideoUrl = rds;

		} else {
			CommUtils.addrtInfoVideoUrl = "";
		}
		String ff = null;
		switch (name) {
		case 1:
			ff = "视频最大展出数改变";
			plVideoView.setMaxVideoNum(CommUtils.videoSettingnums);

			break;
		case 2:
			ff = "新下载完成视频";
			break;
		case 3:
			ff = "循环频道播放到视频";
			break;
		case 4:
			ff = "切换到视频频道";
			break;

		}
		recordWindowLog(ff + "，允许播放的视频的列表\n\r" + CommUtils.addrtInfoVideoUrl);

	}

	/**
	 * 初始化实时数据
	 */
	private void updateInitRtData() {
		// 初始化图片数据
		if (CommUtils.addrtInfoImageId.length() > 0) {
			String[] imageIds = CommUtils.addrtInfoImageId.split(";");
			String rds = "";
			for (String imageid : imageIds) {
				String rtimgid = "RTImg_" + imageid;
				String imgurl = sharedPreferences.getString(rtimgid, "");
				if (imgurl.length() >= 1) {
					// Images are referenced by relative path, built from the file name taken from
					// the stored URL.
					String tempPath = "./../rt/img/"
							+ parseNameByUrl(imgurl);
					if (rds.length() > 0) {
						rds += ";" + tempPath;
					} else {
						rds = tempPath;
					}
				}
			}
			CommUtils.addrtInfoImageUrl = rds;

		} else {
			CommUtils.addrtInfoImageUrl = "";
		}
		recordWindowLog(getLineNumber() + ":addrtInfoImageUrl:"
				+ CommUtils.addrtInfoImageUrl);
		// 初始化视频数据

		if (CommUtils.addrtInfoVideoId.length() > 0) {
			String[] texts = CommUtils.addrtInfoVideoId.split(";");
			String rds = "";
			int currCount = 0;
			for (String text : texts) {
				String rtvid = "RTVid_" + text;
				String vidUrl = sharedPreferences.getString(rtvid, "");
				if (vidUrl.length() > 0) {
					if (rds.length() > 0) {
						rds += ";" + vidUrl;
					} else {
						rds = vidUrl;
					}
				}
				currCount++;
				if (mCurrentPlayChannel == 0
						&& currCount >= CommUtils.videoSettingnums) {
					// 当为默认的播放频道时，控制可以播放的视频数量

					break;
				}
			}
			CommUtils.addrtInfoVideoUrl = rds;

		} else {
			CommUtils.addrtInfoVideoUrl = "";
		}
		recordWindowLog(getLineNumber() + ":addrtInfoVideoUrl:"
				+ CommUtils.addrtInfoVideoUrl);
		// 初始化文字数据

		if (CommUtils.addrtInfoTextId.length() > 0) {
			String[] texts = CommUtils.addrtInfoTextId.split(";");
			String rds = "";
			String rds1 = "";
			for (String text : texts) {
				String rttxt = "RTTxt_" + text;
				String rttxtT = "RTTxtTit_" + text;
				String imgurl = sharedPreferences.getString(rttxt, "");
				String TxtTit = sharedPreferences.getString(rttxtT, "");
				if (imgurl.length() > 0) {
					if (rds.length() > 0) {
						rds += ";" + imgurl;
					} else {
						rds = imgurl;
					}
					if (rds1.length() > 0) {
						rds1 += ";" + TxtTit;
					} else {
						rds1 = TxtTit;
					}
				}
			}
			CommUtils.addrtInfoTextUrl = rds;

		} else {
			CommUtils.addrtInfoTextUrl = "";
		}
		recordWindowLog(getLineNumber() + ":addrtInfoTextUrl:"
				+ CommUtils.addrtInfoTextUrl);
	}



	ArrayList<AppFileBean> allFileList;

}
