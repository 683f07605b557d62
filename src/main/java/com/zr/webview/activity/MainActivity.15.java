package com.zr.webview.activity;

import aidl.IMyAidlInterface;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plattysoft.leonids.ParticleSystem;
import com.zr.webview.model.UploadListModel;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.DownloadUtil;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.Utils;
import io.netty.channel.Channel;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: handles commands for particle effects, office documents, HTML pages, background and
 * QR images and channels, and sends a receipt for each over netty, either directly or through the
 * AIDL service.
 */
public class MainActivity extends BaseActivity {
    private Activity mainActivity;
    private ImageLoader imageLoader;
    private ExecutorService singleThreadExecutor;
    private Gson gson;
    private int x, y;
    private ImageView iv_background, qrCodeView;
    private ArrayList<String> htmlUrlList;
    private ArrayList<String> htmlTitleList;

    //特效
    private ParticleSystem psHb1, psHb2, psHb3, psHb4, psHb5, psHb6,
            psFh1, psFh2, psXh1, psXh2, psXh3,
            psBz1, psBz2, psBz3, psZdy1, psZdy2, psZdy3, psZdy4, psZdy5, psZdy6, psZdy7, psZdy8, psZdy9, psZdy10;


    //netty 使用 （channel 用于不通过service的发送消息,IMyAidlInterface 用于通过service的发送消息）
    private Channel channel;
    public IMyAidlInterface iMyAidlInterface;
    private boolean isNettyConnectByService;
    private int area_show_model_id;
    private boolean isChannelAllowHtml;
    private int mWebkitType;
    //html 历史播放记录（媒体ID：数组[播放次数，时间]）
    private Map<Integer, long[]> htmlPlayLogMap;
    //当前 Html的media_id
    private int currentHtmlId;
    //跳转进入html
    private boolean isIntoHtmlActivity;
    //跳转进入绑定二维码
    private boolean isIntoInitQrActivity;

    Handler update_tip;

    /**
     * Reads rt/effects/<fileName>.txt. Each ";"-separated record needs at least 14 ","-separated
     * fields in the order commented below. A short record or a non-numeric field throws and ends
     * the loop, so later records are not started. A missing or empty file does nothing. Only
     * records 0 to 9 get a particle system; any further records are parsed and then ignored by the
     * switch.
     */
    private void startParticleEffects(String fileName) {
        String SpecialEffectContentOld = CommUtils.saveFileRootPath + File.separator + "rt/effects/" + fileName + ".txt";
        String SpecialEffectContent = FileDealUtil.readStringFormFile(SpecialEffectContentOld);
        if (!JHStringUtils.isEmpty(SpecialEffectContent)) {
            String[] all = SpecialEffectContent.split(";");
            for (int i = 0; i < all.length; i++) {
                String[] details = all[i].split(",");
                String particle_icon = details[0];
                //数量
                final int max_particles = Integer.valueOf(details[1]);
                //飞行时间
                final long time_to_live = Long.valueOf(details[2]);
                //速度
                float speed_min = Float.valueOf(details[3]);
                float speed_max = Float.valueOf(details[4]);
                //角度
                int min_angle = Integer.valueOf(details[5]);
                final int max_angle = Integer.valueOf(details[6]);
                //旋转角度
                final int rotation_speed = Integer.valueOf(details[7]);
                //加速度
                final float acceleration = Float.valueOf(details[8]);
                //加速度方向
                final int acceleration_angle = Integer.valueOf(details[9]);
                //源点
                int sourceX = Integer.valueOf(details[10]);
                int sourceY = Integer.valueOf(details[11]);
                // The source point is a percentage of the screen, e.g. sourceX 25 on a width of
                // 1920 gives 480. Both coordinates are scaled by the width.
                final int emitter_x = Utils.screen_Width * sourceX / 100;
                final int emitter_y = Utils.screen_Width * sourceY / 100;
                //发射节奏
                final int particles_per_second = Integer.valueOf(details[12]);
                final int emiting_time = Integer.valueOf(details[13]);

                //处理路径
                final String iconPath = CommUtils.saveFileRootPath + "/rt/rarticle/" + particle_icon.substring(particle_icon.lastIndexOf("/") + 1);
                final int index = i;
                // Stops whichever custom (Zdy) systems exist at this moment before the new one is
                // scheduled. This runs once per record.
                cancelParticleEffects(5);
                // The system is built and started inside the post to update_tip. The record index
                // picks the field, so a later call replaces the reference held in the same slot.
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (index) {
                            case 0:
                                psZdy1 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy1.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy1.setRotationSpeed(rotation_speed);
                                psZdy1.setAcceleration(acceleration, acceleration_angle);
                                psZdy1.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 1:
                                psZdy2 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy2.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy2.setRotationSpeed(rotation_speed);
                                psZdy2.setAcceleration(acceleration, acceleration_angle);
                                psZdy2.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 2:
                                psZdy3 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy3.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy3.setRotationSpeed(rotation_speed);
                                psZdy3.setAcceleration(acceleration, acceleration_angle);
                                psZdy3.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 3:
                                psZdy4 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy4.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy4.setRotationSpeed(rotation_speed);
                                psZdy4.setAcceleration(acceleration, acceleration_angle);
                                psZdy4.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 4:
                                psZdy5 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy5.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy5.setRotationSpeed(rotation_speed);
                                psZdy5.setAcceleration(acceleration, acceleration_angle);
                                psZdy5.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 5:
                                psZdy6 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy6.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy6.setRotationSpeed(rotation_speed);
                                psZdy6.setAcceleration(acceleration, acceleration_angle);
                                psZdy6.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 6:
                                psZdy7 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy7.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy7.setRotationSpeed(rotation_speed);
                                psZdy7.setAcceleration(acceleration, acceleration_angle);
                                psZdy7.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 7:
                                psZdy8 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy8.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy8.setRotationSpeed(rotation_speed);
                                psZdy8.setAcceleration(acceleration, acceleration_angle);
                                psZdy8.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 8:
                                psZdy9 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy9.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy9.setRotationSpeed(rotation_speed);
                                psZdy9.setAcceleration(acceleration, acceleration_angle);
                                psZdy9.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                            case 9:
                                psZdy10 = new ParticleSystem(mainActivity, max_particles, fileToBitmap(iconPath), time_to_live);
                                psZdy10.setSpeedModuleAndAngleRange(speed_min, speed_max, min_angle, max_angle);
                                psZdy10.setRotationSpeed(rotation_speed);
                                psZdy10.setAcceleration(acceleration, acceleration_angle);
                                psZdy10.emit(emitter_x, emitter_y, particles_per_second, emiting_time);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * type 1 to 5 selects the Hb, Fh, Xh, Bz or Zdy group; any other value does nothing. The null
     * checks are needed because a group's systems exist only once they have been started. Systems
     * only stop emitting, and their references are kept.
     */
    private void cancelParticleEffects(int type) {
        switch (type) {
            case 1:
                if (psHb1 != null) {
                    psHb1.stopEmitting();
                }
                if (psHb2 != null) {
                    psHb2.stopEmitting();
                }
                if (psHb3 != null) {
                    psHb3.stopEmitting();
                }
                if (psHb4 != null) {
                    psHb4.stopEmitting();
                }
                if (psHb5 != null) {
                    psHb5.stopEmitting();
                }
                if (psHb6 != null) {
                    psHb6.stopEmitting();
                }
                break;
            case 2:
                if (psFh1 != null) {
                    psFh1.stopEmitting();
                }
                if (psFh2 != null) {
                    psFh2.stopEmitting();
                }
                break;
            case 3:
                if (psXh1 != null) {
                    psXh1.stopEmitting();
                }
                if (psXh2 != null) {
                    psXh2.stopEmitting();
                }
                if (psXh3 != null) {
                    psXh3.stopEmitting();
                }
                break;
            case 4:
                if (psBz1 != null) {
                    psBz1.stopEmitting();
                }
                if (psBz2 != null) {
                    psBz2.stopEmitting();
                }
                if (psBz3 != null) {
                    psBz3.stopEmitting();
                }
                break;
            case 5:
                if (psZdy1 != null) {
                    psZdy1.stopEmitting();
                }
                if (psZdy2 != null) {
                    psZdy2.stopEmitting();
                }
                if (psZdy3 != null) {
                    psZdy3.stopEmitting();
                }
                if (psZdy4 != null) {
                    psZdy4.stopEmitting();
                }
                if (psZdy5 != null) {
                    psZdy5.stopEmitting();
                }
                if (psZdy6 != null) {
                    psZdy6.stopEmitting();
                }
                if (psZdy7 != null) {
                    psZdy7.stopEmitting();
                }
                if (psZdy8 != null) {
                    psZdy8.stopEmitting();
                }
                if (psZdy9 != null) {
                    psZdy9.stopEmitting();
                }
                if (psZdy10 != null) {
                    psZdy10.stopEmitting();
                }
                break;
        }
    }

    private void dealOfficeFile(final String officeId, final String officeTitle, final String officeUrl, final String channelId) {
        String officeIds = sharedPreferences.getString("rtOfficeIds", "");
        String officeFileNames = sharedPreferences.getString("rtOfficeNames", "");
        String officeFileName = parseNameByUrl(officeUrl);
        // An empty stored list is written as the bare id, since splitting "" would give one empty
        // element.
        if (officeIds.length() > 0) {
            // For a duplicate id the receipt is still sent, but nothing is stored or downloaded
            // again.
            if (Arrays.asList(officeIds.split(";")).contains(officeId)) {
                feedbackOrder(officeId, "add_media");
                recordWindowLog("接收到的文档ID重复");
                return;
            }
            // Newest first. Ids and file names are prepended together so the two lists keep the
            // same order.
            officeIds = officeId + ";" + officeIds;
            officeFileNames = officeFileName + ";" + officeFileNames;
        } else {
            officeIds = officeId;
            officeFileNames = officeFileName;
        }
        String officeUrlKey = "RTOffice_" + officeId;
        String officeTitleKey = "RTOfficeTit_" + officeId;
        editor.putString(officeUrlKey, officeUrl).
                putString(officeTitleKey, officeTitle).
                putString("rtOfficeIds", officeIds).
                putString("rtOfficeNames", officeFileNames).
                apply();
        // The receipt goes out before the download, so it confirms the command, not the file. The
        // single-thread executor runs downloads one at a time in arrival order.
        feedbackOrder(officeId, "add_media");
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadOfficeByOss(officeUrl, officeId);
            }
        });
    }

    //更新html播放列表
    private void updateHtmlList(boolean isAdd, String url, String title) {
        // Lists are created on first use. Adding inserts at index 0. Removing drops only the first
        // entry equal to the given value, and url and title are matched separately.
        if (htmlUrlList == null) htmlUrlList = new ArrayList<>();
        if (isAdd) {
            htmlUrlList.add(0, url);
        } else {
            htmlUrlList.remove(url);
        }
        if (htmlTitleList == null) htmlTitleList = new ArrayList<>();
        if (isAdd) {
            htmlTitleList.add(0, title);
        } else htmlTitleList.remove(title);
    }

    /**
     * The receipt is sent before the id is parsed, so a non-numeric htmlId throws
     * NumberFormatException after the receipt is already out.
     */
    private void addHtmlFile(String htmlId, String htmlTitle, String htmlUrl, String channelId) {
        //直接发送回执
        feedbackOrder(htmlId, "add_media");
        //记录播放历史数据
        int id = Integer.parseInt(htmlId);
        currentHtmlId = id;
        // The first play stores {1, now in ms}. A repeat stores {count + 1, seconds since the
        // stored value}, e.g. stored 1,000,000 and now 1,060,000 gives 60. After a repeat, the
        // second slot holds seconds rather than a timestamp.
        if (htmlPlayLogMap.get(id) == null) {
            htmlPlayLogMap.put(id, new long[]{1, System.currentTimeMillis()});
        } else {
            long num = htmlPlayLogMap.get(id)[0];
            long time = htmlPlayLogMap.get(id)[1];
            htmlPlayLogMap.put(id, new long[]{num + 1, (System.currentTimeMillis() - time) / 1000});
        }
        // Only one HTML activity is opened. While the flag is set, further calls only update the
        // play log and currentHtmlId.
        if (!isIntoHtmlActivity) {
            Intent intent;
            // mWebkitType 2 opens X5HtmlActivity; any other value opens HtmlActivity. The result
            // comes back with request code 1000.
            if (mWebkitType == 2) {
                intent = new Intent(this, X5HtmlActivity.class);
            } else {
                intent = new Intent(this, HtmlActivity.class);
            }
            intent.putExtra("all_html_urls", htmlUrl);
            intent.putExtra("htmlId", htmlId);
            startActivityForResult(intent, 1000);
            isChannelAllowHtml = false;
            isIntoHtmlActivity = true;
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    isPausePlayAllContent(true, false);
                }
            });
        }
    }


    //下载图片并显示 type（0：背景图 back_img,其他：二维码 code_img）
    private void downloadPicShow(final String mediaUrl, final String mediaId, final int type) {
        // Only the background URL is persisted; QR image URLs are not.
        if (type == 0) {
            editor.putString("bkImgUrlKey", mediaUrl).apply();
        }
        //处于绑定二维码页面时，返回主页面
        if (isIntoInitQrActivity) {
            // CLEAR_TOP returns to the existing MainActivity and closes the activities above it,
            // including the QR binding screen.
            startActivity(new Intent(mainActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Every download is written to the "1" file name. The callback below decides which of the
        // two names gets displayed.
        DownloadUtil.get(false).download(mediaUrl, CommUtils.saveFileRootPath + File.separator + "rt/bk_img",
                (type == 0 ? "back_img1.jpg" : "code_img1.jpg"), new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        if (mediaId != null)
                            feedbackOrder(mediaId, "add_media");
                        recordWindowLog("下载完成:" + mediaUrl);
                        // The image views are only touched inside this post to update_tip.
                        update_tip.post(new Runnable() {
                            @Override
                            public void run() {
                                String localMediaUrl = CommUtils.saveFileRootPath + File.separator + "/rt/bk_img" + "/";
                                String localMediaUrl1, localMediaUrl2;
                                if (type == 0) {
                                    localMediaUrl1 = localMediaUrl + "back_img1.jpg";
                                    localMediaUrl2 = localMediaUrl + "back_img.jpg";
                                } else {
                                    localMediaUrl1 = localMediaUrl + "code_img1.jpg";
                                    localMediaUrl2 = localMediaUrl + "code_img.jpg";
                                }
                                File bkImgFile = new File(localMediaUrl2);
                                File bkImgFile1 = new File(localMediaUrl1);
                                // The displayed name alternates between downloads. If the plain
                                // file exists, it is deleted and the fresh "1" file is shown.
                                // Otherwise the "1" file is renamed to the plain name and that is
                                // shown. If neither exists, the "1" path is shown as is.
                                if (bkImgFile.exists()) {
                                    bkImgFile.delete();
                                    if (type == 0) {
                                        imageLoader.displayImage("file://" + localMediaUrl1, iv_background);
                                    } else {
                                        qrCodeView.setVisibility(View.VISIBLE);
                                        qrCodeView.setImageURI(Uri.fromFile(bkImgFile1));
                                    }
                                } else if (bkImgFile1.exists()) {
                                    bkImgFile1.renameTo(bkImgFile);
                                    if (type == 0) {
                                        imageLoader.displayImage("file://" + localMediaUrl2, iv_background);
                                    } else {
                                        qrCodeView.setVisibility(View.VISIBLE);
                                        qrCodeView.setImageURI(Uri.fromFile(bkImgFile));
                                    }
                                } else {
                                    if (type == 0) {
                                        imageLoader.displayImage("file://" + localMediaUrl1, iv_background);
                                    } else {
                                        qrCodeView.setVisibility(View.VISIBLE);
                                        qrCodeView.setImageURI(Uri.fromFile(bkImgFile1));
                                    }
                                }
                                // A null mediaId sends no receipt. In that case, area template 232
                                // also prompts a reboot once the image is set.
                                if (mediaId == null) {
                                    if (area_show_model_id == 232) {
                                        update_tip.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                promptReboot("展示区模板规则改变");
                                            }
                                        });
                                    }

                                }
                            }
                        });

                    }

                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        // A failure is only logged. No receipt is sent and the displayed image
                        // stays as it was.
                        recordWindowLog("下载失败:" + mediaUrl + "||" + e.getMessage());

                    }
                });


    }

    //回执后台
    private void feedbackOrder(String id, String cmd) {
        // Every receipt has type "over" and carries the device serial, the command id and the
        // command name.
        UploadListModel uploadListModel = new UploadListModel();
        uploadListModel.setDevicesn(CommUtils.PlayerDeviceSn);
        uploadListModel.setType("over");
        uploadListModel.setId(id);
        uploadListModel.setCmd(cmd);
        String jsonStr = gson.toJson(uploadListModel);
        // The path depends on isNettyConnectByService. A RemoteException is only printed, so that
        // receipt is dropped and not retried.
        if (!isNettyConnectByService) {
            CommUtils.sendNettyData(channel, jsonStr, true);
        } else {
            try {
                iMyAidlInterface.activitySendToServer(-1, jsonStr);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    //从以；分隔的id串中删除指定id
    private String deleteIdFromIds(String allIds, String delId) {
        // Removes every occurrence, e.g. "3;5;7" minus "5" gives "3;7". Removing the only id gives
        // "".
        String[] strIds = allIds.split(";");
        String resultIds = "";
        for (String id : strIds) {
            if (!id.equals(delId)) {
                if (resultIds.length() == 0) {
                    resultIds = id;
                } else
                    resultIds = resultIds + ";" + id;
            }
        }
        return resultIds;
    }

    private void add_channel(JSONObject jsonInfo) throws JSONException, ParseException {
        String channelId = jsonInfo.getString("id");
        String channelNamesStr = jsonInfo.getString("name");
        String channelTypesStr = jsonInfo.getString("channel_type");
        recordWindowLog("New channel,channelName =" + channelNamesStr + ", channelId =" + channelId + ", channelType =" + channelTypesStr);

        // This is a substring check, so any type string containing "auto" anywhere gets no
        // id-to-name entry.
        if (!channelTypesStr.contains("auto")) {
            //配置 ChannelId 与ChannelName数据结构键值对
            CommUtils.channelIdToName.put(channelId, channelNamesStr);
        }
        //获取本地存储的频道类型数组
        String[] localChannelTypes = CommUtils.channelAllExtraAdd.split(";");
        //解析多个类型，以,分割
        String[] channelTypes = channelTypesStr.split(",");
        //使用set集合纳入数据
        HashSet<String> channelTypesSet = new HashSet<>();
        // Stored types (split on ";") and incoming types (split on ",") are merged through a set.
        // Duplicates and empty strings drop out, and the order is not kept. For example, stored
        // "a;b" plus incoming "b,c" gives a, b and c joined by ";" in any order.
        Collections.addAll(channelTypesSet, localChannelTypes);
        Collections.addAll(channelTypesSet, channelTypes);
        String newChannelTypesStr = "";
        for (String str : channelTypesSet) {
            if (str.length() != 0) {
                if (newChannelTypesStr.length() == 0) {
                    newChannelTypesStr = str;
                } else {
                    newChannelTypesStr = newChannelTypesStr + ";" + str;
                }
            }
        }
        CommUtils.channelAllExtraAdd = newChannelTypesStr;
        recordWindowLog("channelAllExtraAdd=" + CommUtils.channelAllExtraAdd + "\n\r" + "channelIdToName=" + CommUtils.channelIdToName.toString());
        // The key uses the raw incoming type string, commas included, e.g. "channelInfoId_a,b". A
        // later channel with the same type string overwrites the stored id.
        String channelInfoId = "channelInfoId_" + channelTypesStr;
        editor.putString(channelInfoId, channelId)
                .putString("channelAllExtraAdd_key", newChannelTypesStr)
                .putString("channelIdToNameMap", gson.toJson(CommUtils.channelIdToName)).apply();
    }
}
