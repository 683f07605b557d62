/*
 * Handles remote commands for a media-playback activity: wiping stored media and settings,
 * choosing which media types take part in playback, refreshing the QR code string under a time
 * lock, applying per-type display settings, and scheduling power-off/power-on plans through
 * QuartzManager. Command results go to static fields in CommUtils and to two preference stores,
 * `editor`/`sharedPreferences` and SpUtils. Work that must run on the handler's thread is posted
 * or sent as numbered messages through `update_tip`. Power plans are kept as JSON under
 * "CPName:<id>" keys plus a ";"-joined id buffer. `playerControlPlan` writes these entries, and
 * `updateAutoPowerOnPowerOffStatus` reads them back to find the earliest stored start times.
 */
package com.zr.webview.activity;
import android.os.Handler;
import com.google.gson.Gson;
import com.zr.webview.model.OrderPlayModel;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.QuartzManager;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.TipToastUtil;
import com.zr.webview.view.MarqueeTextView;
import com.zr.webview.view.ijk.IjkVideoView;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class MainActivity1 extends BaseActivity {

    /**
     * Handler that receives the posted runnables and the numbered messages (901, 1003, 1004, 1005,
     * 1007) these command handlers send.
     */
    Handler update_tip;

    private IjkVideoView ijkVideoView;

    /**
     * Fixed value that `rtMediaClearDelete` writes back under "playerGJNO_yj" after the
     * preferences are cleared.
     */
    private int gjno = 12345;
    /**
     * Set by `qrCodeUpdate`: 1 when the SpUtils flag "isHasScanQrCode" is true, otherwise 0.
     */
    private int isHasOwner ;

    private boolean isPlayerHardCode;
    private boolean playUrlTag;

    private TipToastUtil tipToastUtil;

    private MarqueeTextView tv_marquee;// 播放文字

    /**
     * Multiplied by 1000 to give the lock delay in milliseconds; with 0 the lock is released on
     * the handler's next turn.
     */
    private int runTagDelaySeconds;//二维码更新锁的持有秒数
    /**
     * Lock for `qrCodeUpdate`: while true, further QR commands are dropped, not queued.
     */
    private boolean updateQRCrunTag;

    /**
     * Playback restarts in `rtSetPlayContent` and on a video count change happen only when this is
     * 0.
     */
    private int mCurrentPlayChannel;

    ArrayList<AppFileBean> allFileList;

    private ArrayList<String> htmlUrlList;
    private ArrayList<String> htmlTitleList;

    /**
     * Reset to -1 before `newFilePlayLogic(true)` so playback starts again from the beginning of
     * the list.
     */
    private int newAllFileIndex;

    /**
     * Last image show type received; it starts at 0, so the first image setting with show type 1
     * counts as a change.
     */
    private int imageSettingShowType;//存储最近一次收到的显示状态
    private String defaultMuBanUrl;
    private Gson gson;

    private Logger logger;

    /**
     * Per-type permission flags. `rtSetPlayContent` sets them all to false, then
     * `contentTypeString2int` sets one to true for each type listed; none of the listed types sets
     * `isChannelAllowHtml`.
     */
    private boolean isChannelAllowImg;
    private boolean isChannelAllowVid;
    private boolean isChannelPlayAudio;
    private boolean isChannelAllowTex;
    private boolean isChannelAllowHai;
    private boolean isChannelAllowHtml;
    private boolean isChannelAllowOffice;

    /**
     * Steps run in order: delete folders and the QR image, clear both preference stores and the
     * database, empty the in-memory lists, cancel effects, reset the rt ids, then write the kept
     * settings back from CommUtils, because `editor.clear()` erased them too.
     */
    private void rtMediaClearDelete() {
        //============清除文件
        File htmlFiles = new File(CommUtils.saveUrlPath);
        if (htmlFiles.exists()) {
            FileDealUtil.deleteFolder(htmlFiles);
        }
        {
            File fileHtml = new File(CommUtils.saveHtmlPath);
            if (fileHtml.exists()) {
                FileDealUtil.deleteFolder(fileHtml);
            }

            File fileRt = new File(CommUtils.saveFileRootPath + File.separator + "rt");
            if (fileRt.exists()) {
                FileDealUtil.deleteFolder(fileRt);
            }
        }
        // Only the single QR image file under the root path is deleted; the rest of that root
        // folder is left in place.
        File QRCodeImage = new File(CommUtils.saveRootPath + File.separator + "QRCodeString.jpg");
        if (QRCodeImage.exists()) {
            QRCodeImage.delete();
        }
        //==============清空缓存 sp信息
        SpUtils.clear();
        // Clears the activity's own preferences as well as the SpUtils store; the block at the end
        // restores the values meant to survive.
        editor.clear().apply();
        //==============清空数据库
        int deletenum = AppFileDao.getInstance(this.getApplicationContext()).deleteAll();
        logger.info("远程指令清空 数量=" + deletenum);
        //==============内存中列表清空
        allFileList.clear();
        htmlUrlList = new ArrayList<>();
        htmlTitleList = new ArrayList<>();

        // Posted to the handler so the cancels run on its thread; each stored effect key is
        // removed before its effect is cancelled, and "effects_t" is removed without a cancel
        // call.
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                //粒子特效
                {
                    SpUtils.remove(("tx_hby"));
                    cancelParticleEffects(1);
                    SpUtils.remove(("tx_fh"));
                    cancelParticleEffects(2);
                    SpUtils.remove(("tx_ly"));
                    cancelParticleEffects(3);
                    SpUtils.remove(("tx_bz"));
                    cancelParticleEffects(4);
                    SpUtils.remove(("effects_t"));
                    SpUtils.remove(("tx_zdy"));
                    cancelParticleEffects(5);

                }

            }
        });

        //清空Online的视频资源（在线视频）
        clearOnlineVideo();
        //==============rt指令的id记录恢复默认
        CommUtils.addrtInfoImageId = "";
        // Together with the line above, this resets all four recorded rt ids to empty strings.
        CommUtils.addrtInfoVideoId = "";
        CommUtils.addrtInfoTextId = "";
        CommUtils.addrtInfoAudioId = "";
        {
            // Writes back player name, QR url, channel list, the counts and the intervals from the
            // CommUtils statics, which are still in memory after the clear.
            editor.putString("playerName_yj", CommUtils.PlayerName)
                    .putString("qrcodeUrl_yj", CommUtils.QRCodeString).putString("channelAllExtraAdd_key", CommUtils.channelAllExtraAdd)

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

            // Set to true after the wipe, so the next `qrCodeUpdate` sets `isHasOwner` to 1.
            SpUtils.put("isHasScanQrCode", true);

        }
        //update data
        updateInitRtData();
        //==============默认跑马文字恢复出场设置
        defaultMuBanLogic("231", defaultMuBanUrl);
        //===========
        update_tip.sendEmptyMessage(1004);

    }

    /**
     * media_type 参数标识区分
     *
     * @param media_type
     */
    private void contentTypeString2int(String media_type) {

        // This switch only ever sets flags to true; "url", "text" and "voice" are accepted without
        // effect, and any other value is logged.
        switch (media_type) {
            case "video":
                isChannelAllowVid = true;
                break;
            case "movetext":
                isChannelAllowTex = true;
                break;
            case "image":
                isChannelAllowImg = true;
                break;

            // Background audio also marks the video view as playing audio, unless
            // `isPlayerHardCode` is set, and sends message 1003.
            case "bkvoice":

                isChannelPlayAudio = true;//当前有音频动态
                if (!isPlayerHardCode) ijkVideoView.isPlayingAudio = true;//开始播放音频
                update_tip.sendEmptyMessage(1003);

                break;
            case "haibao":
                isChannelAllowHai = true;
                break;
            case "url":
                break;
            case "office":
                isChannelAllowOffice = true;
                break;
            case "text":
            case "voice":

                break;

            default:
                recordWindowLog("未定义播放类型 : " + media_type);

                break;
        }
    }

    /**
     * `media_type` is a comma list: "video,image" sets `isChannelAllowVid` and `isChannelAllowImg`
     * after every flag has been cleared. A missing key throws JSONException before anything is
     * reset.
     */
    private void rtSetPlayContent(JSONObject jsonObject, String tRemark) throws Exception {

        String content_type = jsonObject.getString("media_type");//媒体类型，多选

        // An empty `media_type` splits to a single empty string, which reaches the default branch
        // and is only logged.
        String[] typeArr = content_type.split(",");//当前播放的类型
        {
            //-----------记录远程指令与普通基础素材循环，只能区分大类型。
            this.isChannelAllowImg = false;
            this.isChannelAllowVid = false;
            this.isChannelAllowTex = false;
            this.isChannelAllowHai = false;
            this.isChannelPlayAudio = false;
            this.isChannelAllowHtml = false;
            this.isChannelAllowOffice = false;
            if (!isPlayerHardCode) ijkVideoView.isPlayingAudio = false;

            boolean ifExistTuiJian = false;
            recordWindowLog("CommUtils.nowchannelInfoType==" + CommUtils.nowchannelInfoType);
            for (String onlyType : typeArr) {
                //传过来的素材类型
                if (CommUtils.nowchannelInfoType.length() > 0 && onlyType.equals(CommUtils.nowchannelInfoType)) {
                    ifExistTuiJian = true;//请求的素材类型包含当前正在跑的分类
                }
                contentTypeString2int(onlyType);
            }
            // 没有背景音频时停止音频播放
            if (!isChannelPlayAudio) stopVideoOrAudio(2);

            CommUtils.nowchannelMediaCyclePlayTag = ifExistTuiJian;

            recordWindowLog("参与循环的素材类型:" + content_type);
            recordWindowLog("CommUtils.nowchannelMediaCyclePlayTag==" + ifExistTuiJian);

            // The flag is stored per current channel type, for example under
            // "channelInfoMediaCyclePlayTag_image".
            String info = "channelInfoMediaCyclePlayTag_" + CommUtils.nowchannelInfoType;
            editor.putBoolean(info, ifExistTuiJian);
            editor.putString("channelAllowFileTypes", content_type);

            editor.apply();

        }

        // Playback is restarted only on channel 0; otherwise only the flags and preferences
        // change.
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

    private void qrCodeUpdate(JSONObject jsonObject) throws JSONException, ParseException {

        //推送二维码刷新URL数据


        if (updateQRCrunTag) {
            // A command that arrives while the lock is held is ignored entirely, with no feedback
            // sent.
            return;
        } else {

            updateQRCrunTag = true;//加锁，未释放前忽略新的指令

            // Releases the lock after `runTagDelaySeconds * 1000` ms; for example, 5 gives 5000
            // ms. The lock is taken before parsing, so a failed parse still keeps it until then.
            update_tip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (updateQRCrunTag) {
                        updateQRCrunTag = false;
                    }

                }
            }, runTagDelaySeconds * 1000);


            // A missing "qrcode" key throws JSONException out of the method after the lock is
            // already set.
            String status = jsonObject.getString("qrcode");

            if (SpUtils.getBoolean("isHasScanQrCode", false)) isHasOwner = 1;
            else isHasOwner = 0;

            recordWindowLog("qrCodeUpdate : isHasOwner==" + isHasOwner);
            switch (isHasOwner) {
                case 0:

                    break;
                case 1:
                    break;

            }

            recordWindowLog("qrCodeUpdate : qrCodeUrl==" + status);


            // With an empty string, neither the stored url nor the feedback is changed or sent.
            if (status.length() > 0) {

                CommUtils.QRCodeString = status;
                recordWindowLog("qrCodeUpdate :CommUtils.QRCodeString:" + CommUtils.QRCodeString);
                editor.putString("qrcodeUrl_yj", CommUtils.QRCodeString).apply();


                // Records when the url was received, as epoch milliseconds.
                SpUtils.put("qrcode_url_time", System.currentTimeMillis());
                // Acknowledges the command only after the new url is stored.
                feedbackOrder("0", "qrcode");

            }
        }


    }

    /**
     * Fallback for types the main switch does not know. `channelAllExtraAdd` is a ";" list such as
     * "a;b"; on a match, `nums` is stored under "channelInfoMediaCyclePlayNums_<type>" and 901 is
     * sent. An empty type, `nums` <= 0, or no match does nothing.
     */
    private void channelMediaSettingUpdate(String media_type, final int nums) {
        if (media_type.length() > 0 && nums > 0) {

            // Reloads the list from preferences, keeping the current static value if the key is
            // absent.
            CommUtils.channelAllExtraAdd = sharedPreferences.getString("channelAllExtraAdd_key", CommUtils.channelAllExtraAdd);

            String[] channelTypeArr = CommUtils.channelAllExtraAdd.split(";");

            recordWindowLog(getLineNumber() + ":mediaType:" + media_type + ":mediaNums:" + nums);

            for (String channelTypeOne : channelTypeArr) {
                String cyclePlayStr = "channelInfoMediaCyclePlayNums_" + channelTypeOne;
                if (channelTypeOne.equals(media_type)) {

                    editor.putInt(cyclePlayStr, nums).apply();
                    messageSend(901, 0, null);


                    return;
                }

            }

        }
    }

    /**
     * 解析指令中的参数
     *
     * @throws JSONException
     */
    private void mediaSettingUpdate(JSONObject jsonObject) throws JSONException, ParseException {
        //根据media_type参数，设置对应播放类型的nums和interval时长
        String media_type = jsonObject.getString("media_type");//
        // "media_type", "nums" and "interval" are all required; any missing key throws
        // JSONException before anything changes.
        String mediaNum = jsonObject.getString("nums");//停驻数量
        String mediaInterval = jsonObject.getString("interval");//停驻间隔
        recordWindowLog("设置显示属性 mediaType==" + media_type + ":mediaNum==" + mediaNum + ":mediaInterval==" + mediaInterval);

        // Non-numeric "nums" throws NumberFormatException, which is not caught here.
        final int maxMediaNum = Integer.valueOf(mediaNum);

        boolean change = false;
        String show_type;
        switch (media_type) {

            // "voice" and "bkvoice" write the same count and ignore the interval.
            case "voice":
                CommUtils.voiceSettingnums = maxMediaNum;
                editor.putInt("voiceSettingnums_yj", CommUtils.voiceSettingnums).apply();
                break;
            case "bkvoice":
                CommUtils.voiceSettingnums = maxMediaNum;
                editor.putInt("voiceSettingnums_yj", CommUtils.voiceSettingnums).apply();
                break;

            case "office":
                // The toast is posted, but the values below are stored at once on the calling
                // thread.
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        showTextToast("设置office最大数" + maxMediaNum + ",间隔" + mediaInterval + "秒");

                    }
                });

                CommUtils.officeMaxNums = maxMediaNum;
                CommUtils.officeSettingInterval = Integer.parseInt(mediaInterval);
                editor.putInt("officeNumMax", CommUtils.officeMaxNums).putInt("officeShowTime", CommUtils.officeSettingInterval).apply();
                break;

            // A reload happens only when the count actually differs and channel 0 is playing; the
            // interval is ignored.
            case "video":
                change = false;
                if (maxMediaNum != CommUtils.videoSettingnums) change = true;
                CommUtils.videoSettingnums = maxMediaNum;
                editor.putInt("videoSettingnums_yj", CommUtils.videoSettingnums).apply();

                if (change) {
                    if (mCurrentPlayChannel == 0) {
                        // Rebuilds the video data, clears `playUrlTag`, then asks the handler to
                        // act via message 1007.
                        updateInitRtVidData(1);

                        playUrlTag = false;
                        messageSend(1007, 0, null);

                    }
                }
                //mediaInterval 间隔暂时不用
                break;
            case "image":
                int showType = 1;
                // "show_type" is optional; if it is missing or non-numeric, the error is logged
                // and 1 is used.
                try {
                    show_type = jsonObject.getString("show_type");//显示类型,
                    showType = Integer.valueOf(show_type);
                } catch (Exception ex) {
                    recordWindowLog("show_type", ex);
                }

                change = false;
                CommUtils.imageSettingnums = maxMediaNum;
                CommUtils.imageSettinginterval = Integer.valueOf(mediaInterval);

                editor.putInt("imageSettingnums_yj", CommUtils.imageSettingnums)
                        .putInt("imageSettinginterval_yj", CommUtils.imageSettinginterval).putInt("imageSettingShowType", showType).apply();


                // Applied after the new interval has been saved.
                resetViewPagerTime(false,false,0);

                // Message 1005 is sent only when the show type differs from the last one received;
                // for example, 1 then 1 sends it once.
                if (imageSettingShowType!=showType)   messageSend(1005, 0, null);
                imageSettingShowType = showType;

                break;
            case "image_show":

                // 1 means windowed and 2 means full screen; any other value is logged, but the
                // current mode is still copied to the view and the reboot prompt is still posted.
                if (maxMediaNum == 1) {
                    SpUtils.put("isFullScreen", false);
                    isFullScreen = false;
                } else if (maxMediaNum == 2) {
                    SpUtils.put("isFullScreen", true);
                    isFullScreen = true;
                } else recordWindowLog("当前未支持的图片显示模式");

                if (!isPlayerHardCode) ijkVideoView.isFullScreen = isFullScreen;


                update_tip.post(new Runnable() {
                    @Override
                    public void run() {

                        promptReboot("图片、视频显示模式改变");
                    }
                });
                break;
            case "text":

                break;

            case "haibao":


                break;
            case "url":

                break;
            case "movetext":
                change = false;

                // For moving text, the interval value is used as the marquee speed.
                int textSettingspeed = Integer.parseInt(mediaInterval);

                CommUtils.textSettingnums = maxMediaNum;
                CommUtils.textSettinginterval = textSettingspeed;
                editor.putInt("textSettingnums_yj", CommUtils.textSettingnums).putInt("textSettinginterval_yj", CommUtils.textSettinginterval).apply();

                // The view may not exist yet; the speed is saved either way and read back from
                // preferences.
                if (tv_marquee != null) tv_marquee.setMarqueeVelocity(textSettingspeed);
                break;
            default:

                // Passes the same number as `maxMediaNum`, parsed again.
                channelMediaSettingUpdate(media_type, Integer.valueOf(mediaNum));
                break;
        }

    }


    /**
     * Shared with the video view, which receives a copy whenever "image_show" changes it.
     */
    private boolean isFullScreen;


    /**
     * 获取默认素材的id
     *
     * @return
     */
    private String getDefaultMediaId() {
        // Returns "0" when no id is stored or the stored id is empty.
        String ret = sharedPreferences.getString("default_url_id", "");
        if (ret.length() <= 0) ret = "0";

        return ret;
    }

    private String getDefaultMediaUpdateTime(){
        String default_listStr = sharedPreferences.getString("default_list", "");
        long updateTime = 0;
        if (!default_listStr.isEmpty()) {

            // The stored JSON array is wrapped as the "list" field so Gson can parse it into
            // OrderPlayModel.
            OrderPlayModel dataModel = gson.fromJson("{list:" + default_listStr + "}", OrderPlayModel.class);

            if (dataModel.getList() != null){
                updateTime = dataModel.getList().get(0).getUpdate_time();
            }
        }

        // Only the first entry's update time is used; zero or negative gives "0".
        return (updateTime > 0 ? String.valueOf(updateTime) : "0");
    }

    /**
     * The buffer looks like ";7;9", with an empty first element added by `playerControlPlan`. For
     * each id, the stored "CPName:<id>" JSON is read; the first cmd 1 entry gives the power-off
     * start time and the first cmd 2 entry gives the power-on start time, in buffer order.
     */
    private void updateAutoPowerOnPowerOffStatus(String ControlPlanIDBuffer) {
        String[] data = ControlPlanIDBuffer.split(";");
        try {
            String firstPowerOffCmd = "", firstPowerOnCmd = "";
            for (String controlCronIdSig : data) {
                controlCronIdSig = "CPName:" + controlCronIdSig;
                String sText = sharedPreferences.getString(controlCronIdSig, "");
                recordWindowLog("controlCronIdSig:" + controlCronIdSig);
                // Ids with no stored text, including the leading empty element, are skipped.
                if (sText.length() != 0) {//为空无效
                    JSONObject jsonObject = new JSONObject(sText);
                    String type = jsonObject.getString("type");
                    if (type.equals("controlplan")) {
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

                }

            }
            recordWindowLog(getLineNumber() + ":firstPowerOffCmd:" + firstPowerOffCmd + ":firstPowerOnCmd:" + firstPowerOnCmd);

            // Both keys are always written when the loop finishes, as empty strings when no
            // matching plan was found; any exception skips both writes.
            editor.putString("autopoweroffstarttime_pj", firstPowerOffCmd).apply();
            editor.putString("autopoweronstarttime_pj", firstPowerOnCmd).apply();
        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog(getLineNumber() + "ERROR!!! Method updateAutoPowerOnPowerOffStatus", e);
        }
    }

    /**
     * Sends feedback with the plan id first in every case, then returns without scheduling unless
     * the channel is "ROOT". "del" unschedules a plan and "add" stores and schedules one.
     */
    private void playerControlPlan(JSONObject order, String content) throws JSONException, ParseException {
        int controlPlanID;
        int cmd;
        String value;
        controlPlanID = order.getInt("id");
        if (!CommUtils.AppChannel.equals("ROOT")) {
            feedbackOrder(controlPlanID + "", "controlplan");
            return;

        } else {
            feedbackOrder(controlPlanID + "", "controlplan");
        }
        //开关机时间轴设置
        cmd = order.getInt("cmd");//命令值
        String controlPlanOP = order.getString("op");//op-操作类型
        //add/del
        if (controlPlanOP.equals("del")) {

            //删除定时任务

            {
                recordWindowLog("controlPlanId:" + controlPlanID + ",cmd:" + cmd);
                String timerUrl = "@" + String.valueOf(controlPlanID) + "@";
                String strIdBuffer = sharedPreferences.getString("control_plan_id_buffer", "");
                // The job name is the MD5 of "@<id>@" plus cmd, the same formula used in the add
                // branch, so a delete must carry the same id and cmd as the add to remove its job.
                String jobName = CommUtils.get32MD5(timerUrl + String.valueOf(cmd));
                // With an empty buffer nothing is removed: the stored JSON and the job stay in
                // place.
                if (strIdBuffer.length() > 0) {

                    String cronIdSig = String.valueOf(controlPlanID) + ";";


                    recordWindowLog("controlPlanId0000:" + strIdBuffer);
                    strIdBuffer.replace(cronIdSig, "");
                    recordWindowLog("controlPlanId1111:" + strIdBuffer);


                    // Builds the new buffer with this id removed.
                    strIdBuffer = deleteIdFromIds(strIdBuffer, String.valueOf(controlPlanID));
                    recordWindowLog("controlPlanId2222:" + strIdBuffer);
                    String controlStr = "CPName:" + controlPlanID;
                    editor.putString("control_plan_id_buffer", strIdBuffer).remove(controlStr).apply();
                    recordWindowLog("jobName:" + jobName);
                    QuartzManager.removeJob(jobName);

                    // Recomputes the earliest power times from the remaining ids.
                    updateAutoPowerOnPowerOffStatus(strIdBuffer);
                }
            }
        } else if (controlPlanOP.equals("add")) {
            // "value", "plancron", "startdate" and "starttime" are required; "endDate" is
            // optional, and its failure is only printed.
            value = order.getString("value");//val 1
            recordWindowLog("controlPlanId=" + controlPlanID + ",cmd=" + cmd + ",value=" + value);
            String cron = order.getString("plancron");//cron
            String startdate = order.getString("startdate");
            String enddate = "";
            try {
                enddate = order.getString("endDate");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String starttime = order.getString("starttime");

            // An empty start date means today, formatted as yyyy-MM-dd.
            if (startdate.isEmpty()) {
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                startdate = sDateFormat.format(new Date());
            }
            if (enddate.isEmpty()) {
                enddate = "2100:01:01";
            }
            // Dashes become colons so the date fits the "yyyy:MM:dd" part of the parse pattern
            // below.
            startdate = startdate.replaceAll("-", ":");
            enddate = enddate.replaceAll("-", ":");

            // Produces "yyyy:MM:dd-HH:mm:ss"; a start time in any other format makes `parse` throw
            // ParseException out of the method.
            String startDateTime = startdate + "-" + starttime;
            String endDateTime = enddate + "-23:59:59";
            recordWindowLog("before startdatetime:" + startDateTime);
            recordWindowLog("before enddatetime:" + endDateTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd-HH:mm:ss", Locale.getDefault());
            long starttimeWhen = sdf.parse(startDateTime).getTime();
            sdf.parse(endDateTime).getTime();
            //结束时间为开始时间快进十天，便于循环触发
            starttimeWhen = timeWithTodayNew(starttimeWhen, starttime);
            // 864000000 ms is 10 × 24 × 3600 × 1000, or ten days after the start.
            long endTimeWhen = starttimeWhen + 864000000L;

            startDateTime = String.valueOf(starttimeWhen);
            endDateTime = String.valueOf(endTimeWhen);
            long nowTimeMillis = System.currentTimeMillis();
            // If the start has already passed, it moves ahead 86400000 ms (one day), and the end
            // is recomputed as ten days after the new start.
            if (starttimeWhen < nowTimeMillis) {//当前时间已经过了，推迟到明天

                starttimeWhen += (24 * 60 * 60 * 1000);
                startDateTime = String.valueOf(starttimeWhen);
                endDateTime = String.valueOf(starttimeWhen + 864000000L);
            }
            recordWindowLog("after startdatetime:" + startDateTime + "----after enddatetime:" + endDateTime);

            // These values are handed to the scheduled job together with its cron expression.
            final Map<String, String> params = new HashMap<String, String>();

            params.put("value", value);
            params.put("id", String.valueOf(controlPlanID));
            params.put("cmd", String.valueOf(cmd));
            params.put("startTime", startDateTime);
            params.put("endTime", endDateTime);

            String timerUrl = "@" + String.valueOf(controlPlanID) + "@";
            final String jobName = CommUtils.get32MD5(timerUrl + String.valueOf(cmd));
            recordWindowLog("jobName:" + jobName);

            // Appends ";<id>": an empty buffer plus id 7 gives ";7", then ";7;9". Adding the same
            // id again appends it a second time.
            String IdBuffer = sharedPreferences.getString("control_plan_id_buffer", "");
            String NewIdBuffer = IdBuffer + ";" + String.valueOf(controlPlanID);

            String controlStr = "CPName:" + controlPlanID;
            // The raw command JSON is what `updateAutoPowerOnPowerOffStatus` later reads back by
            // id.
            editor.putString(controlStr, content).putString("control_plan_id_buffer", NewIdBuffer).apply();

            final String finalcron = cron;
            // The job is added on the handler's thread after the toast, while the status recompute
            // below runs immediately on the calling thread.
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    tipToastUtil.showTipsSuccess("开关机计划设置成功");
                    QuartzManager.addJob(jobName, "com.zr.webview.util.ControlCronJob", finalcron, params);
                }
            });
            updateAutoPowerOnPowerOffStatus(NewIdBuffer);
        } else {
            // An unknown op is only logged; feedback was already sent above.
            recordWindowLog("?????" + "playerControlPlan() undefine controlPlanOP");

        }

    }
}
