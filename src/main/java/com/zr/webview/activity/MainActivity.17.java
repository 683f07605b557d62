package com.zr.webview.activity;

import android.os.Handler;
import com.google.gson.Gson;
import com.zr.webview.model.OrderPlayListModel;
import com.zr.webview.model.OrderPlayModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.MarqueeTextView;
import com.zr.webview.view.PLVideoView1;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles remote commands that change what the player shows. Most settings are kept in two places,
 * the CommUtils statics and the preferences, and each handler updates both so they stay in step.
 */
public class MainActivity extends BaseActivity {
    ArrayList<AppFileBean> allFileList;
    private PLVideoView1 plVideoView;
    private int gjno = 12345;

    private int isHasOwner;

    private String defaultMuBanUrl;

    private boolean updateQRCrunTag;
    private boolean playUrlTag;
    private boolean isFullScreen;
    private int imageSettingShowType;
    private int mCurrentPlayChannel;

    private MarqueeTextView tv_marquee;
    private boolean isChannelAllowImg;
    private boolean isChannelAllowVid;
    private boolean isChannelAllowTex;
    private boolean isChannelAllowHai;
    private boolean isChannelPlayAudio;

    private boolean isChannelAllowHtml;
    private ArrayList<String> htmlUrlList;
    private ArrayList<String> htmlTitleList;

    private boolean isChannelAllowOffice;

    private String H5ChannelUrl;
    private String StreamChannelUrl;
    private String AnimationChannelUrl;
    private int newAllFileIndex;
    private Gson gson;
    private Logger logger;

    /**
     * Length, in seconds, of the window in which repeated QR code updates are ignored. See
     * qrCodeUpdate.
     */
    private int runTagDelaySeconds ;
    Handler update_tip;

    /**
     * Returns "0" when no default media id is stored, so callers always get a non-empty id.
     */
    private String getDefaultMediaId() {
        String ret = sharedPreferences.getString("default_url_id", "");
        if (ret.isEmpty()) {
            ret = "0";
        }
        return ret;
    }

    /**
     * Removes the stored URL and play length of every media id listed under each channel type in
     * CommUtils.channelAllExtraAdd.
     */
    private void clearOnlineVideo() {
        String[] ab = CommUtils.channelAllExtraAdd.split(";");
        for (String channelInfoType : ab) {
            if (channelInfoType.length() < 1) {
                continue;
            }
            String channelInfoId = "channelInfoMedia_" + channelInfoType;
            // This empty value is only queued in the editor. The read below still returns the
            // stored list, because pending edits are not visible until apply() at the end, so the
            // ids can still be walked.
            this.editor.putString(channelInfoId, "");
            String readChannelInfoId = sharedPreferences.getString(channelInfoId, "");
            if (readChannelInfoId.length() < 1) {
                continue;
            }

            String[] channelIds = readChannelInfoId.split(";");
            for (String channelMediaId : channelIds) {
                if (channelMediaId.length() <= 0) {
                    continue;
                }
                String channelMediaUrl = "channelMediaUrl_" + channelMediaId;
                String channelMediaPlayLength = "channelMediaPlaylength_" + channelMediaId;
                this.editor.remove(channelMediaUrl).remove(channelMediaPlayLength);
            }
        }

        // One apply() writes the emptied lists and all the key removals together.
        this.editor.apply();
    }

    /**
     * Wipes downloaded files, both preference stores and the file table, then writes back the
     * player's identity and limits from the CommUtils statics.
     */
    private void rtMediaClearDelete(boolean isChangeActivity) {
        File htmlFiles = new File(CommUtils.saveUrlPath);
        if (htmlFiles.exists()) {
            FileDealUtil.deleteFolder(htmlFiles);
        }
        File fileHtml = new File(CommUtils.saveHtmlPath);
        if (fileHtml.exists()) {
            FileDealUtil.deleteFolder(fileHtml);
        }
        File fileRt = new File(CommUtils.saveFileRootPath + File.separator + "rt");
        if (fileRt.exists()) {
            FileDealUtil.deleteFolder(fileRt);
        }
        File qrCodeJpg = new File(CommUtils.saveRootPath + File.separator + "QRCodeString.jpg");
        if (qrCodeJpg.exists()) {
            qrCodeJpg.delete();
        }

        SpUtils.clear();
        // Must come before the write-back below, or the restored settings would be wiped too.
        this.editor.clear().apply();

        int deletedCount = AppFileDao.getInstance(this.getApplicationContext()).deleteAll();
        if (logger != null) {
            logger.info("远程指令清空 数量=" + deletedCount);
        }

        this.allFileList.clear();
        this.htmlUrlList = new ArrayList<String>();
        this.htmlTitleList = new ArrayList<String>();

        // Runs later on update_tip's thread, so the effects may still show after this method
        // returns.
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                SpUtils.remove("tx_hby");
                cancelParticleEffects(1);
                SpUtils.remove("tx_fh");
                cancelParticleEffects(2);
                SpUtils.remove("tx_ly");
                cancelParticleEffects(3);
                SpUtils.remove("tx_bz");
                cancelParticleEffects(4);
                SpUtils.remove("effects_t");
                SpUtils.remove("tx_zdy");
                cancelParticleEffects(5);
            }
        });

        clearOnlineVideo();

        CommUtils.addrtInfoImageId = "";
        CommUtils.addrtInfoVideoId = "";
        CommUtils.addrtInfoTextId = "";
        CommUtils.addrtInfoAudioId = "";

        // Re-persists the current in-memory settings so that name, QR URL, channel list and
        // display limits survive the clear above.
        this.editor.putString("playerName_yj", CommUtils.PlayerName)
                .putString("qrcodeUrl_yj", CommUtils.QRCodeString)
                .putString("channelAllExtraAdd_key", CommUtils.channelAllExtraAdd)
                .putInt("playerGJNO_yj", gjno)
                .putInt("videoSettingnums_yj", CommUtils.videoSettingnums)
                .putInt("voiceSettingnums_yj", CommUtils.voiceSettingnums)
                .putInt("imageSettingnums_yj", CommUtils.imageSettingnums)
                .putInt("textSettingnums_yj", CommUtils.textSettingnums)
                .putInt("htmlNumMax", CommUtils.htmlMaxNums)
                .putInt("officeNumMax", CommUtils.officeMaxNums)
                .putInt("htmlShowTime", CommUtils.htmlSettingInterval)
                .putInt("officeShowTime", CommUtils.officeSettingInterval)
                .putInt("imageSettinginterval_yj", CommUtils.imageSettinginterval)
                .putInt("textSettinginterval_yj", CommUtils.textSettinginterval)
                .apply();

        // Set after SpUtils.clear() so it is not erased. qrCodeUpdate reads it to decide
        // isHasOwner.
        SpUtils.put("isHasScanQrCode", true);

        updateInitRtData();

        defaultMuBanLogic("231", defaultMuBanUrl);

        if (isChangeActivity) {
            update_tip.sendEmptyMessage(1004);
        }
    }

    /**
     * A missing "id" or "channel_id" throws out of this method. A missing "media_type" is only
     * caught and logged, and the channel removal below still runs.
     */
    private void del_channel_media(JSONObject jsonObject) throws JSONException, ParseException {
        String mediaId = jsonObject.getString("id");
        String chanelId = jsonObject.getString("channel_id");
        try {
            String media_type = jsonObject.getString("media_type");
            // The URL reset and channel switch run later on update_tip's thread, and may run after
            // the preference edits below.
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    if ("auto02".equals(media_type)) {
                        MainActivity.this.H5ChannelUrl = "";
                        MainActivity.this.editor.putString("H5ChannelUrl", "").apply();
                        MainActivity.this.mCurrentPlayChannel = 5;
                    } else if ("auto03".equals(media_type)) {
                        MainActivity.this.StreamChannelUrl = "";
                        MainActivity.this.editor.putString("StreamChannelUrl", "").apply();
                        MainActivity.this.mCurrentPlayChannel = 6;
                    } else if ("auto04".equals(media_type)) {
                        MainActivity.this.AnimationChannelUrl = "";
                        MainActivity.this.editor.putString("AnimationChannelUrl", "").apply();
                        MainActivity.this.mCurrentPlayChannel = 5;
                    }

                    showChannelNum();
                    changeChannelLogic(false);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        recordWindowLog(getLineNumber() + ":Parse data from passed object mediaId==" + mediaId + "\n\r" + ":Parse data from passed object chanelId==" + chanelId);

        String[] channelTypes = CommUtils.channelAllExtraAdd.split(";");
        boolean existThisChannel = false;
        String chanelIdType = "";
        for (String channelInfoType : channelTypes) {
            if (channelInfoType.length() > 0) {
                String channelInfoId = "channelInfoId_" + channelInfoType;
                String readChannelInfoId = sharedPreferences.getString(channelInfoId, "");

                // Finds the channel type whose stored channel id equals the one in the command.
                // Only the first match is used.
                if (readChannelInfoId.equals(chanelId)) {
                    existThisChannel = true;
                    chanelIdType = channelInfoType;
                    break;
                }
            }
        }

        if (existThisChannel) {
            String channelMediaUrl = "channelMediaUrl_" + mediaId;
            String channelMediaPlayLength = "channelMediaPlaylength_" + mediaId;

            // Rebuilds the ';' list without mediaId. For example "3;7;9" with mediaId "7" becomes
            // "3;9".
            String[] mediaIds = CommUtils.nowchannelMediaIds.split(";");
            String newchmedia = "";
            existThisChannel = false;

            for (String channelMediaId : mediaIds) {
                if (channelMediaId.equals(mediaId)) {
                    existThisChannel = true;
                    break;
                }
            }
            if (existThisChannel) {
                for (String channelMediaId : mediaIds) {
                    if (!channelMediaId.equals(mediaId)) {
                        if (newchmedia.length() == 0) {
                            newchmedia = channelMediaId;
                        } else {
                            newchmedia += (";" + channelMediaId);
                        }
                    }
                }

                String channelInfoMedias = "channelInfoMedia_" + chanelIdType;

                CommUtils.nowchannelMediaIds = newchmedia;

                this.editor.remove(channelMediaUrl).remove(channelMediaPlayLength).putString(channelInfoMedias, newchmedia).apply();
                recordWindowLog(getLineNumber() + ":newchmedia==" + newchmedia);

                // && binds tighter than ||, so this is (channel 0 with cycle play on) or channel
                // 5.
                if (mCurrentPlayChannel == 0 && CommUtils.nowchannelMediaCyclePlayTag || mCurrentPlayChannel == 5) {
                    messageSend(700, 2, null);
                }
            }
        }
        // Sent even when the channel or media id was not found.
        feedbackOrder(mediaId, "del_channelmedia");
    }

    /**
     * Substring test on the stored id string; it does not split the string on a separator.
     */
    private boolean ifImageIdExistForSp(String mediaId) {
        String allImgIds = this.sharedPreferences.getString("addrtInfoImageId_yj", "");
        return allImgIds.length() > 0 && allImgIds.contains(mediaId);
    }

    /**
     * Only ever sets flags to true, so the caller must reset them first. "text", "voice" and "url"
     * are accepted with no flag. Unknown types are only logged.
     */
    private void contentTypeString2int(String contentType) {
        switch (contentType) {
            case "image"://image
                isChannelAllowImg = true;
                break;
            case "text":
            case "voice":
            case "url":
                break;
            case "video"://video
                isChannelAllowVid = true;
                break;
            case "movetext"://movetext
                isChannelAllowTex = true;
                break;
            case "haibao"://haibao
                isChannelAllowHai = true;
                break;
            case "bkvoice":
                this.isChannelPlayAudio = true;
                plVideoView.isPlayingAudio = true;
                update_tip.sendEmptyMessage(1003);
                break;
            case "office":
                this.isChannelAllowOffice = true;
                break;
            default:
                recordWindowLog("未定义播放类型 : " + contentType);
        }
    }

    /**
     * "media_type" is a comma-separated list, for example "image,video". Each entry enables one
     * content flag for the current channel.
     */
    private void rtSetPlayContent(JSONObject jsonObject, String channelId) throws Exception {
        String mediaTypesStr = jsonObject.getString("media_type");

        String[] mediaTypes = mediaTypesStr.split(",");

        {
            // Clears every flag so that only the types in this command stay enabled.
            this.isChannelAllowImg = false;
            this.isChannelAllowVid = false;
            this.isChannelAllowTex = false;
            this.isChannelAllowHai = false;
            this.isChannelPlayAudio = false;
            this.isChannelAllowHtml = false;
            this.isChannelAllowOffice = false;
            plVideoView.isPlayingAudio = false;
        }

        recordWindowLog("CommUtils.nowchannelInfoType==" + CommUtils.nowchannelInfoType);

        boolean ifExistTuiJian = false;

        for (String mediaType : mediaTypes) {
            // Cycle play turns on only when the current channel type is non-empty and appears in
            // the list.
            if (CommUtils.nowchannelInfoType.length() > 0 && mediaType.equals(CommUtils.nowchannelInfoType)) {
                ifExistTuiJian = true;
            }
            contentTypeString2int(mediaType);
        }

        // Background audio is stopped whenever "bkvoice" is not among the types.
        if (!this.isChannelPlayAudio) {
            stopVideoOrAudio(2);
        }
        CommUtils.nowchannelMediaCyclePlayTag = ifExistTuiJian;

        recordWindowLog("参与循环的素材类型:" + mediaTypesStr);

        recordWindowLog("CommUtils.nowchannelMediaCyclePlayTag==" + CommUtils.nowchannelMediaCyclePlayTag);

        String channelInfoMediaCyclePlayTag = "channelInfoMediaCyclePlayTag_" + CommUtils.nowchannelInfoType;
        this.editor.putBoolean(channelInfoMediaCyclePlayTag, ifExistTuiJian);
        this.editor.putString("channelAllowFileTypes", mediaTypesStr);
        this.editor.apply();

        if (mCurrentPlayChannel == 0) {
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    newAllFileIndex = -1;
                    newFilePlayLogic(true);
                }
            });
        }
    }

    /**
     * Debounced. The first call sets updateQRCrunTag, and every later call is ignored until
     * runTagDelaySeconds * 1000 ms have passed (5 gives 5000 ms), even if it carries a new code.
     */
    private void qrCodeUpdate(JSONObject jsonObject) throws JSONException, ParseException {
        if (!updateQRCrunTag) {
            updateQRCrunTag = true;
            // Posted before parsing so the gate still reopens if getString below throws.
            update_tip.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (updateQRCrunTag) {
                                updateQRCrunTag = false;
                            }
                        }
                    },
                    runTagDelaySeconds * 1000);

            String qrCodeUrl = jsonObject.getString("qrcode");

            if (SpUtils.getBoolean("isHasScanQrCode", false)) {
                isHasOwner = 1;
            } else {
                isHasOwner = 0;
            }

            recordWindowLog("qrCodeUpdate : isHasOwner==" + isHasOwner);

            if (isHasOwner == 0) {
            }

            recordWindowLog("qrCodeUpdate : qrCodeUrl==" + qrCodeUrl);
            // An empty "qrcode" changes nothing and sends no feedback.
            if (qrCodeUrl.length() > 0) {
                CommUtils.QRCodeString = qrCodeUrl;
                recordWindowLog("qrCodeUpdate :CommUtils.QRCodeString:" + CommUtils.QRCodeString);

                this.editor.putString("qrcodeUrl_yj", qrCodeUrl).apply();
                // Time in milliseconds of the last stored QR URL.
                SpUtils.put("qrcode_url_time", System.currentTimeMillis());
                feedbackOrder("0", "qrcode");
            }
        }
    }

    /**
     * Ignores an empty type or a count of zero or less. The channel list is reloaded from
     * preferences first, and only the first matching type is updated.
     */
    private void channelMediaSettingUpdate(String mediaType, int mediaNums) {
        if (mediaType.length() > 0 && mediaNums > 0) {
            CommUtils.channelAllExtraAdd = sharedPreferences.getString("channelAllExtraAdd_key", CommUtils.channelAllExtraAdd);
            String[] ab = CommUtils.channelAllExtraAdd.split(";");
            recordWindowLog(getLineNumber() + ":mediaType:" + mediaType + ":mediaNums:" + mediaNums);
            for (String channelInfoType : ab) {
                String channelInfoMediaCyclePlayNums = "channelInfoMediaCyclePlayNums_" + channelInfoType;
                if (channelInfoType.equals(mediaType)) {
                    this.editor.putInt(channelInfoMediaCyclePlayNums, mediaNums).apply();
                    messageSend(901, 0, null);
                    break;
                }
            }
        }
    }

    /**
     * "nums" is parsed before the switch, so a non-numeric value throws for every type, including
     * those that do nothing. "interval" is parsed only by the cases that use it.
     */
    private void mediaSettingUpdate(JSONObject jsonObject) throws JSONException, ParseException {
        String mediaType = jsonObject.getString("media_type");
        String mediaNum = jsonObject.getString("nums");
        String mediaInterval = jsonObject.getString("interval");

        recordWindowLog("设置显示属性 mediaType==" + mediaType + ":mediaNum==" + mediaNum + ":mediaInterval==" + mediaInterval);

        int maxMediaNum = Integer.valueOf(mediaNum);
        switch (mediaType) {
            case "image"://图片
                // Stays 1 when "show_type" is missing or not a number.
                int showType = 1;
                try {
                    showType = Integer.valueOf(jsonObject.getString("show_type"));
                } catch (Exception e) {
                    recordWindowLog("show_type", e);
                }
                CommUtils.imageSettingnums = maxMediaNum;
                CommUtils.imageSettinginterval = Integer.valueOf(mediaInterval);
                this.editor.putInt("imageSettingnums_yj", maxMediaNum)
                        .putInt("imageSettinginterval_yj", CommUtils.imageSettinginterval)
                        .putInt("imageSettingShowType", showType)
                        .apply();
                resetViewPagerTime(false, false, 0);

                imageSettingShowType = showType;
                break;
            case "voice"://音频
                CommUtils.voiceSettingnums = maxMediaNum;
                this.editor.putInt("voiceSettingnums_yj", maxMediaNum)
                        .apply();
                break;
            case "text":
            case "haibao":
            case "url":
                break;
            case "movetext"://移动文字
                int moveSpeed = Integer.parseInt(mediaInterval);
                CommUtils.textSettingnums = maxMediaNum;
                CommUtils.textSettinginterval = moveSpeed;

                this.editor.putInt("textSettingnums_yj", maxMediaNum)
                        .putInt("textSettinginterval_yj", moveSpeed)
                        .apply();
                if (tv_marquee != null) {
                    tv_marquee.setMarqueeVelocity(moveSpeed);
                }
                break;
            case "bkvoice"://背景音频
                CommUtils.voiceSettingnums = maxMediaNum;
                this.editor.putInt("voiceSettingnums_yj", maxMediaNum)
                        .apply();
                break;
            case "video"://视频
                boolean change = false;
                // Video data is reloaded only when the count really changes and channel 0 is
                // playing.
                if (maxMediaNum != CommUtils.videoSettingnums) {
                    change = true;
                }
                CommUtils.videoSettingnums = maxMediaNum;
                this.editor.putInt("videoSettingnums_yj", maxMediaNum)
                        .apply();
                if (change && mCurrentPlayChannel == 0) {
                    updateInitRtVidData(1);
                    playUrlTag = false;
                    messageSend(1007, 0, null);
                }
                break;

            case "office"://office
                update_tip.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                showTextToast("设置office最大数" + maxMediaNum + ",间隔" + mediaInterval + "秒");
                            }
                        });

                CommUtils.officeMaxNums = maxMediaNum;
                CommUtils.officeSettingInterval = Integer.parseInt(mediaInterval);
                this.editor.putInt("officeNumMax", maxMediaNum)
                        .putInt("officeShowTime", CommUtils.officeSettingInterval)
                        .apply();
                break;
            case "image_show":
                // Here "nums" selects the mode: 1 means not full screen with aspect ratio 1, and 2
                // means full screen with aspect ratio 2.
                if (maxMediaNum == 1) {
                    SpUtils.put("isFullScreen", false);
                    isFullScreen = false;
                    plVideoView.setDisplayAspectRatio(1);
                } else if (maxMediaNum == 2) {
                    SpUtils.put("isFullScreen", true);
                    isFullScreen = true;
                    plVideoView.setDisplayAspectRatio(2);
                } else {
                    recordWindowLog("当前未支持的图片显示模式");
                }
                // The restart prompt is posted for any value, including unsupported ones.
                update_tip.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                promptReboot("图片、视频显示模式改变");
                            }
                        });
                break;
            default:
                // Any other type is treated as a channel type name.
                channelMediaSettingUpdate(mediaType, Integer.valueOf(mediaNum));
                break;
        }
    }

    /**
     * The stored JSON array is wrapped as an object so Gson can map it onto OrderPlayModel. The
     * first entry's update_time is returned, or "0" when nothing is stored or the time is not
     * positive.
     */
    private String getDefaultMediaUpdateTime() {
        String default_listStr = sharedPreferences.getString("default_list", "");
        long updateTime = 0;
        if (!default_listStr.isEmpty()) {
            OrderPlayModel model = gson.fromJson("{list:" + default_listStr + "}", OrderPlayModel.class);
            if (model.getList() != null) {
                // A stored empty array makes get(0) throw.
                updateTime = ((OrderPlayListModel) model.getList().get(0)).getUpdate_time();
            }
        }
        return updateTime > 0 ? String.valueOf(updateTime) : "0";
    }

    /**
     * Reads each control plan stored under "CPName:" plus its id, and keeps the first power-off
     * (cmd 1) and first power-on (cmd 2) start time in list order, not the earliest time.
     */
    private void updateAutoPowerOnPowerOffStatus(String controls) {
        String[] cronIdArr = controls.split(";");
        try {
            String firstPowerOffCmd = "";
            String firstPowerOnCmd = "";
            for (String cronIdSig : cronIdArr) {
                String controlCronIdSig = "CPName:" + cronIdSig;
                String jsonText = sharedPreferences.getString(controlCronIdSig, "");
                recordWindowLog("controlCronIdSig:" + controlCronIdSig);
                if (jsonText.length() == 0) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject(jsonText);
                if (!jsonObject.getString("type").equals("controlplan")) {
                    continue;
                }

                // The result is not used. A missing or non-numeric id throws and ends the whole
                // update before anything is saved.
                jsonObject.getInt("id");
                int cmd = jsonObject.getInt("cmd");
                if (cmd == 1) {
                    if (firstPowerOffCmd.length() == 0) {
                        firstPowerOffCmd = jsonObject.getString("starttime");
                    }
                } else if (cmd == 2) {
                    if (firstPowerOnCmd.length() == 0) {
                        firstPowerOnCmd = jsonObject.getString("starttime");
                    }
                }
            }

            recordWindowLog(getLineNumber() + ":firstPowerOffCmd:" + firstPowerOffCmd + ":firstPowerOnCmd:" + firstPowerOnCmd);

            // An empty string is saved when no plan of that kind is found, which replaces any
            // earlier value.
            editor.putString("autopoweroffstarttime_pj", firstPowerOffCmd).apply();
            editor.putString("autopoweronstarttime_pj", firstPowerOnCmd).apply();
        } catch (Exception e) {
            if (logger != null) {
                logger.error("ERROR!!! Method updateAutoPowerOnPowerOffStatus", e);
            }
        }
    }

}
