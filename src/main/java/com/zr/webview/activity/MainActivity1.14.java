/*
 * Handles pushed commands for a display device inside an activity. It stops particle effects by
 * group, keeps office-document and channel data in shared preferences as semicolon-joined ID
 * lists, opens a page activity for HTML media, and downloads background or QR images and swaps
 * them into views. Each command is acknowledged through feedbackOrder, which sends a JSON model
 * either straight over the Netty channel or through the AIDL service, depending on
 * isNettyConnectByService. add_channel and del_channel share CommUtils.channelAllExtraAdd and the
 * channelInfoId_ keys, so a delete finds only what an add stored. View changes are posted to the
 * update_tip handler, and downloads run on the executor or in DownloadUtil callbacks.
 */
package com.zr.webview.activity;

import aidl.IMyAidlInterface;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plattysoft.leonids.ParticleSystem;
import com.zr.webview.model.UploadListModel;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.DownloadUtil;
import com.zr.webview.util.HttpClientUtil;
import com.zr.webview.util.JHStringUtils;
import io.netty.channel.Channel;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity1 extends BaseActivity {

    private Gson gson;
    public IMyAidlInterface iMyAidlInterface;

    private Logger logger ;
    private ImageView qrCodeView ;

    private RelativeLayout rl_root ;

    /**
     * Grouped by the type number that cancelParticleEffects takes: 1 stops psHb1-6, 2 stops
     * psFh1-2, 3 stops psXh1-3, 4 stops psBz1-3 and 5 stops psZdy1-10.
     */
    private ParticleSystem psHb1, psHb2, psHb3, psHb4, psHb5, psHb6;
    private ParticleSystem psFh1 , psFh2 ;
    private ParticleSystem psXh1 , psXh2, psXh3 ;
    private ParticleSystem psBz1 , psBz2, psBz3 ;
    private ParticleSystem psZdy1, psZdy2, psZdy3, psZdy4, psZdy5;
    private ParticleSystem psZdy6, psZdy7, psZdy8, psZdy9, psZdy10;

    /**
     * Cleared completely whenever any channel is deleted, not just for the removed channel.
     */
    private HashMap<Integer, String> channelIndexToId ;

    /**
     * Parallel lists: the title at index i belongs to the URL at index i, and updateHtmlList keeps
     * them in step.
     */
    private ArrayList<String> htmlUrlList, htmlTitleList;
    /**
     * Set by addHtmlFile before the play log is updated; later sent as media_id in the play-count
     * POST.
     */
    private int currentHtmlId ;
    private String deviceSn;
    private String videoUrl;
    private Channel channel;
    /**
     * A value of 2 makes addHtmlFile open X5HtmlActivity; any other value opens HtmlActivity.
     */
    private  int mWebkitType ;
    private  ExecutorService singleThreadExecutor ;
    private Activity mainActivity ;

    /**
     * The value 232, together with a null mediaId, makes a finished image download prompt a
     * reboot.
     */
    private int area_show_model_id ;
    private ImageView iv_background ;
    private ImageLoader imageLoader ;
    /**
     * Chooses the send path in feedbackOrder: false writes to the Netty channel, true goes through
     * iMyAidlInterface.
     */
    private boolean isNettyConnectByService ;
    /**
     * Maps an HTML id to a two-element array: play count, then a time value (see addHtmlFile).
     */
    private Map<Integer, long[]> htmlPlayLogMap ;
    /**
     * isIntoHtmlActivity stops a second HTML page from being launched while one is open.
     * isIntoInitQrActivity makes downloadPicShow bring this activity back to the top first.
     */
    private boolean isChannelAllowHtml, isIntoHtmlActivity, isIntoInitQrActivity ;

    /**
     * Every view change and prompt in this code is posted through this handler instead of running
     * inside the callback.
     */
    Handler update_tip;

    /**
     * 取消粒子效果动画
     */
    private void cancelParticleEffects(int type){
        // An unknown type matches no case and stops nothing. Each system is null-checked, so a
        // group that was never started can still be cancelled.
        switch (type){
            case 1 :
                if (psHb1 != null ) {
                    psHb1.stopEmitting();
                }
                if (psHb2 != null ) {
                    psHb2.stopEmitting();
                }
                if (psHb3 != null ) {
                    psHb3.stopEmitting();
                }
                if (psHb4 != null ) {
                    psHb4.stopEmitting();
                }
                if (psHb5 != null ) {
                    psHb5.stopEmitting();
                }
                if (psHb6 != null ) {
                    psHb6.stopEmitting();
                }
                break ;
            case 2 :
                if (psFh1 != null ) {
                    psFh1.stopEmitting();
                }
                if (psFh2 != null ) {
                    psFh2.stopEmitting();
                }
                break ;
            case 3 :
                if (psXh1 != null ) {
                    psXh1.stopEmitting();
                }
                if (psXh2 != null ) {
                    psXh2.stopEmitting();
                }
                if (psXh3 != null ) {
                    psXh3.stopEmitting();
                }
                break ;
            case 4 :
                if (psBz1 != null ) {
                    psBz1.stopEmitting();
                }
                if (psBz2 != null ) {
                    psBz2.stopEmitting();
                }
                if (psBz3 != null ) {
                    psBz3.stopEmitting();
                }
                break ;
            case 5 :
                if (psZdy1 != null ) {
                    psZdy1.stopEmitting();
                }
                if (psZdy2 != null ) {
                    psZdy2.stopEmitting();
                }
                if (psZdy3 != null ) {
                    psZdy3.stopEmitting();
                }
                if (psZdy4 != null ) {
                    psZdy4.stopEmitting();
                }
                if (psZdy5 != null ) {
                    psZdy5.stopEmitting();
                }
                if (psZdy6 != null ) {
                    psZdy6.stopEmitting();
                }
                if (psZdy7 != null ) {
                    psZdy7.stopEmitting();
                }
                if (psZdy8 != null ) {
                    psZdy8.stopEmitting();
                }
                if (psZdy9 != null ) {
                    psZdy9.stopEmitting();
                }
                if (psZdy10 != null ) {
                    psZdy10.stopEmitting();
                }
                break ;
        }

    }

    /**
     * 处理文档文件
     */
    private void dealOfficeFile(String officeId,
                                String officeTitle,
                                String officeUrl,
                                final String channelId){

        // Both preference values are semicolon lists with the newest entry first, and the names
        // list stays aligned with the IDs list.
        String officeIds = sharedPreferences.getString("rtOfficeIds", "");
        String officeFileNames = sharedPreferences.getString("rtOfficeNames", "");
        String officeFileName = parseNameByUrl(officeUrl);

        if (officeIds.length() > 0 ){
            // Wrapping both sides in ";" matches whole IDs only. For example, stored "12;34" and
            // officeId "3" gives ";12;34;", which does not contain ";3;". A duplicate is still
            // acknowledged, but it is neither stored again nor downloaded again.
            if ((";" + officeIds + ";").contains(";" + officeId + ";")){
                feedbackOrder(officeId, "add_media");
                recordWindowLog("接收到的文档ID重复");
                return ;
            } else {
                officeIds = officeId + ";" + officeIds ;
                officeFileNames = officeFileName + ";" + officeFileNames ;
            }
        } else {
            officeIds = officeId ;
            officeFileNames = officeFileName ;
        }
        // Per-ID keys hold the URL and the title, so the two lists only need to carry IDs and file
        // names.
        final String officeUrlKey = "RTOffice_" + officeId;
        String officeTitleKey = "RTOfficeTit_" + officeId;
        editor.putString(officeUrlKey, officeUrl)
                .putString(officeTitleKey, officeTitle)
                .putString("rtOfficeIds", officeIds)
                .putString("rtOfficeNames", officeFileNames)
                .apply();

        // The acknowledgement goes out before the download starts, so it does not show whether the
        // download succeeded.
        feedbackOrder(officeId, "add_media");
        // The download is handed to the executor so this method returns without waiting for it.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadOfficeByOss(officeUrl, officeId);
            }
        });


    }



    /**
     * 更新htmlUrlList、htmlTitleList
     */
    private void updateHtmlList(boolean isAdd, String url, String title){
        // The URL and title lists are parallel by index, with new entries inserted at the front of
        // both. Removal drops the first entry with an equal URL, at the same index in both lists.
        if (htmlUrlList == null){
            htmlUrlList = new ArrayList<>() ;
        }
        int index = -1 ;
        if (isAdd){
            htmlUrlList.add(0, url);
        } else {
            // The position is read before the removal so that the title at the same position can
            // be dropped afterwards.
            index = htmlUrlList.indexOf(url);
            htmlUrlList.remove(url);
        }

        if (htmlTitleList == null){
            htmlTitleList = new ArrayList<>() ;
        }
        if (isAdd){
            htmlTitleList.add(0, title);
        } else if (index >= 0) {
            htmlTitleList.remove(index);
        }
    }

    /** 处理HTML文件
     */
    private void addHtmlFile(String htmlId, String htmlTitle,
                             String htmlUrl, String channelId){

        // The acknowledgement is sent before parseInt, so a non-numeric htmlId is acknowledged and
        // then throws NumberFormatException here.
        feedbackOrder(htmlId, "add_media");
        final int id = Integer.parseInt(htmlId);
        currentHtmlId = id ;
        //记录当前html的播放时间和播放次数
        if(htmlPlayLogMap.get(id)==null){
            htmlPlayLogMap.put(id, new long[]{1,System.currentTimeMillis()});
        }else{
            long num=htmlPlayLogMap.get(id)[0];
            long time=htmlPlayLogMap.get(id)[1];
            htmlPlayLogMap.put(id,
                    new long[]{++num,(System.currentTimeMillis()-time)/1000});
        }
        // The page is only launched when none is open. The flag is set right after
        // startActivityForResult, and the result returns with request code 1000.
        if (!isIntoHtmlActivity ){
            final Intent intent;
            if (mWebkitType == 2){
                intent = new Intent(this, X5HtmlActivity.class);
            } else {
                intent = new Intent(this, HtmlActivity.class) ;
            }
            intent.putExtra("all_html_urls", htmlUrl);
            intent.putExtra("htmlId", htmlId);
            startActivityForResult(intent, 1000); //传递一个requestCode请求码
            isChannelAllowHtml = false ;
            isIntoHtmlActivity = true ;
            // Pausing the other content is posted to the handler, so it runs after this method
            // returns.
            update_tip.post(new Runnable() {
                @Override
                public void run() {

                    isPausePlayAllContent(true, false);
                }
            });
            //通过网络修改表中播放次数的值

            String url = "http://" + CommUtils.currentNettyServer
                         + "/home.php?g=home&c=User&a=mediaPlay";
            Map<String, String> m = new HashMap<String, String>();
            m.put("gjno", deviceSn);
            m.put("media_id", currentHtmlId + "");
            String ret = HttpClientUtil.sendHttpClientPost(url, m, "utf-8");
            logger.debug("ret=" + ret);
        }

    }

    /**下载图片展示
     * @param type 0:背景图片  1：二维码
     */
    private void downloadPicShow(final String mediaUrl, final String mediaId, final int type){
        // Only the background URL is saved to preferences; QR downloads leave nothing stored.
        if (type == 0){
            editor.putString("bkImgUrlKey", mediaUrl).apply();
        }

        // With this flag set, the activity is brought back with CLEAR_TOP before the download
        // starts.
        if (isIntoInitQrActivity){
            startActivity(new Intent(mainActivity,MainActivity1.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        }
        // A new download always lands in the file name ending in "1". The success callback then
        // decides which of the two names is shown.
        DownloadUtil.get(false).download(mediaUrl, CommUtils.saveFileRootPath + File.separator + "rt/bk_img",
                type == 0 ? "back_img1.jpg" : "code_img1.jpg", new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        // A null mediaId means no acknowledgement is sent. Together with template
                        // 232 it also triggers the reboot prompt below.
                        if (mediaId != null){
                            feedbackOrder(mediaId, "add_media");
                        }
                        recordWindowLog("下载完成:"+mediaUrl);
                        update_tip.post(new Runnable() {
                            @Override
                            public void run() {
                                final String localMediaUrl = CommUtils.saveFileRootPath + File.separator +
                                        "/rt/bk_img/";
                                final String localMediaUrl1, localMediaUrl2 ;
                                if (type == 0){
                                    localMediaUrl1 = localMediaUrl + "back_img1.jpg";
                                    localMediaUrl2 = localMediaUrl + "back_img.jpg";
                                } else {
                                    localMediaUrl1 = localMediaUrl + "code_img1.jpg" ;
                                    localMediaUrl2 = localMediaUrl + "code_img.jpg" ;
                                    // The QR view is removed before each branch adds it back, so
                                    // it is never added to rl_root twice.
                                    rl_root.removeView(qrCodeView);
                                }
                                File bkImgFile = new File(localMediaUrl2) ;
                                File bkImgFile1 = new File(localMediaUrl1) ;
                                // The two names alternate between downloads. If the plain file
                                // exists, it is deleted and the new "1" file is shown. Otherwise
                                // the new file is renamed to the plain name and shown. So the
                                // first download ends up as back_img.jpg, the second as
                                // back_img1.jpg, and the third as back_img.jpg again.
                                if (bkImgFile.exists()){
                                    //删除旧文件
                                    bkImgFile.delete() ;
                                    if (type == 0) {
                                        imageLoader.displayImage("file://" + localMediaUrl1, iv_background);
                                    } else {
                                        rl_root.addView(qrCodeView);
                                        qrCodeView.setImageURI(Uri.fromFile(bkImgFile1));
                                    }
                                } else if (bkImgFile1.exists()){
                                    bkImgFile1.renameTo(bkImgFile);
                                    if (type == 0){
                                        imageLoader.displayImage("file://" + localMediaUrl2, iv_background);
                                    } else {
                                        rl_root.addView(qrCodeView);
                                        qrCodeView.setImageURI(Uri.fromFile(bkImgFile));
                                    }
                                } else {
                                    if (type == 0) {
                                        imageLoader.displayImage("file://" + localMediaUrl1, iv_background);
                                    } else {
                                        rl_root.addView(qrCodeView);
                                        qrCodeView.setImageURI(Uri.fromFile(bkImgFile1));
                                    }
                                }

                                if (mediaId == null && area_show_model_id == 232){
                                    // Posting again queues the reboot prompt after the image
                                    // update that is running now.
                                    update_tip.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            promptReboot("展示区模板规则改变");
                                        }
                                    });

                                }

                            }
                        });
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        // A failed download is only logged and never acknowledged, so the sender
                        // gets no reply for it.
                        recordWindowLog("下载失败:"+mediaUrl+"||"+e.getMessage());
                    }
                });
    }


    /**发送返回消息
     */
    private void feedbackOrder(String id, String cmd){
        // Every reply has type "over" and echoes the command's id and cmd.
        UploadListModel model = new UploadListModel() ;
        model.setDevicesn(CommUtils.PlayerDeviceSn);
        model.setType("over");
        model.setId(id);
        model.setCmd(cmd);
        String jsonStr = gson.toJson(model);
        // If the AIDL call fails, the RemoteException is only printed and the reply is not retried
        // on the Netty channel.
        if ( ! isNettyConnectByService){
            CommUtils.sendNettyData(channel, jsonStr, true);
        } else {
            try {
                iMyAidlInterface.activitySendToServer(-1, jsonStr);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /** 从字符串数组中删除指定字符串
     * @param allIds 代表所有ID的字符串
     * @param delId 要删除的ID字符串
     */
    private String deleteIdFromIds(String allIds, String delId){
        // Removes every segment equal to delId and joins the rest with ";". For example, "1;2;3"
        // with "2" gives "1;3", and an empty allIds gives "".
        String[] strIds = allIds.split(";");
        String resultIds = "";//删除之后的字符串ID
        for (String id : strIds) {
            if (!id.equals(delId)){
                if (resultIds.length() == 0){
                    resultIds = id ;
                } else {
                    resultIds += (";" + id) ;
                }
            }
        }
        return resultIds ;
    }

    /**
     * 添加或更新频道信息
     * @param jsonObject 推送来的json对象
     */
    private void add_channel(JSONObject jsonObject)
            throws JSONException, ParseException {
        // getString throws JSONException when a key is missing, before anything is logged or
        // stored.
        String channelId = jsonObject.getString("id");
        String channelNamesStr = jsonObject.getString("name");
        String channelTypesStr = jsonObject.getString("channel_type");

        recordWindowLog( "New channel," + "channelName =" + channelNamesStr + ", "
                + "channelId =" + channelId + ", " + "channelType =" + channelTypesStr);
        // Channels whose type string contains "auto" are not added to the id-to-name map, but
        // their types are still merged below.
        if (!channelTypesStr.contains("auto")) {
            CommUtils.channelIdToName.put(channelId, channelNamesStr);
        }
        // Stored types are split on ";" but pushed types on ","; the HashSet merges them without
        // duplicates, and empty strings are skipped. For example, stored "a;b" and pushed "b,c"
        // give a, b and c joined by ";" in the set's iteration order.
        String[] localChannelTypes = CommUtils.channelAllExtraAdd.split(";") ;
        String[] channelTypes = channelTypesStr.split(",") ;
        HashSet<String> channelTypesSet = new HashSet<String>() ;
        Collections.addAll(channelTypesSet, localChannelTypes);
        Collections.addAll(channelTypesSet, channelTypes);
        String newChannelTypesStr = "" ;
        for (String str : channelTypesSet) {
            if (str.length() != 0){
                if (newChannelTypesStr.length() == 0){
                    newChannelTypesStr = str ;
                } else {
                    newChannelTypesStr = newChannelTypesStr + ";" + str ;
                }
            }
        }
        CommUtils.channelAllExtraAdd = newChannelTypesStr ;

        recordWindowLog("channelAllExtraAdd=" + CommUtils.channelAllExtraAdd
                        + "\n\r" + "channelIdToName=" + CommUtils.channelIdToName.toString());
        // Each pushed type gets its own key; the raw pushed type string, commas included, is
        // also kept as a key.
        String channelInfoId = "channelInfoId_" + channelTypesStr;
        for (String type : channelTypes) {
            // A later channel that pushes the same type overwrites this key, so each type points
            // to the last channel that claimed it.
            editor.putString("channelInfoId_" + type, channelId);
        }
        editor.putString(channelInfoId, channelId)
                .putString("channelAllExtraAdd_key", newChannelTypesStr)
                .putString("channelIdToNameMap", gson.toJson(CommUtils.channelIdToName))
                .apply();

    }

    /**删除频道
     */
    private void del_channel(String channelId) {
        if(CommUtils.channelIdToName != null) {
            CommUtils.channelIdToName.remove(channelId);
        }
        if (channelIndexToId != null) {
            channelIndexToId.clear();
        }
        // This write and the key removals below are only committed by the single apply at the end
        // of the method.
        editor.putString("channelIdToNameMap", gson.toJson(CommUtils.channelIdToName));
        recordWindowLog("频道删除 channelId=" + channelId);
        // Only images whose RTImgCi_ key holds this channelId are deleted; images of other
        // channels are left alone.
        String allImgIds = sharedPreferences.getString("addrtInfoImageId_yj", "");
        if ( allImgIds.length() > 0) {
            String[] imageIds = allImgIds.split(";") ;
            for (String imageId : imageIds) {
                if (imageId.length() > 0 && channelId != null) {
                    //查询图片对应的频道
                    String imgCiKey = "RTImgCi_" + imageId ;
                    String imgChannelId = sharedPreferences.getString(imgCiKey, "");
                    if (channelId.equals(imgChannelId)){
                        deleteSingleImage(imageId);
                    }
                }
            }
        } else {
            recordWindowLog("该频道下无图片");
        }
        String videoIdsStr = sharedPreferences.getString("addrtInfoVideoId_yj", "");
        if ( videoIdsStr.length() < 1 ) {
            recordWindowLog("该频道下无视频");
        } else {
            String[] videoIds = videoIdsStr.split(";") ;
            for (final String videoId : videoIds) {
                // Per-video keys: RTVidCi_ holds the owning channel, and RTVid_ holds the download
                // URL.
                final String videoCiKey = "RTVidCi_" + videoId ;
                final String videoIdKey = "RTVid_" + videoId ;
                String videoUrl = sharedPreferences.getString(videoIdKey, "");
                String videoChannelId = sharedPreferences.getString(videoCiKey, "");
                if (channelId.equals(videoChannelId)){
                    if (videoUrl.length() < 1){
                        feedbackOrder(videoId, "del_media");
                        recordWindowLog("视频id对应文件地址不存在");
                        // Only this video is skipped; later videos and the channel-type
                        // cleanup below are still processed.
                        continue;
                    }
                    String tmpFileName = parseNameByUrl(videoUrl);
                    //删除本地文件和本地配置信息
                    recordWindowLog("删除视频 videoId=" + videoId + "  url=" + videoUrl);
                    // The file name passed to deleteSingleVideo comes from the stored URL, so it
                    // matches the name used when the video was saved.
                    deleteSingleVideo(videoId, tmpFileName, true);
                }
            }
        }

        // The type list is rebuilt keeping only types whose stored channel id differs. For types
        // owned by this channel, both the id key and the name key are removed. For example, "a;b"
        // with channelInfoId_a equal to channelId becomes "b".
        String[] ab = CommUtils.channelAllExtraAdd.split(";");
        String newChannelTypes = "" ;
        for (String channelInfoType : ab) {
            if (channelInfoType.length() < 1){//如果数据为空，则跳过
                continue ;
            }
            String channelInfoId = "channelInfoId_" + channelInfoType;//根据type获取id
            String channelInfoName = "channelInfoName_" + channelInfoType;//根据type获取name
            String readChannelInfoId = sharedPreferences.getString(channelInfoId, "");
            if(readChannelInfoId.equals(channelId)){
                editor.remove(channelInfoName);
                editor.remove(channelInfoId) ;
            } else {//保存未删除的数据
                if(newChannelTypes.length() == 0){
                    newChannelTypes = channelInfoType ;
                } else {
                    newChannelTypes = newChannelTypes + ";" + channelInfoType ;
                }
            }
        }
        CommUtils.channelAllExtraAdd = newChannelTypes ;
        editor.putString("channelAllExtraAdd_key",  CommUtils.channelAllExtraAdd);
        editor.apply();
        recordWindowLog("删除频道 channelAllExtraAdd = " + CommUtils.channelAllExtraAdd);
    }

    /**更新频道
     * @param jsonObject 传递过来的json对象
     * @param text 传递过来的json串
     */
    private void upd_channel(JSONObject jsonObject, String text)
            throws JSONException, ParseException {
        // The three fields are only read and logged; nothing is stored or acknowledged.
        String chanelName = jsonObject.getString("name");
        String chanelType = jsonObject.getString("channel_type");
        String chanelId = jsonObject.getString("id");
        recordWindowLog(getLineNumber()+":Parse data from passed object chanelName=="+chanelName
                                        +"\n\r:Parse data from passed object chanelType=="+chanelType
                                        +"\n\r:Parse data from passed object chanelId=="+chanelId
        );
    }

    /** 添加频道媒体
     * @param jsonObject 推送来的json对象
     * @param text 推送过来的json串
     */
    private void add_channel_media(JSONObject jsonObject, String text)
            throws JSONException, ParseException {
        final String mediaId = jsonObject.getString("id");
        final String mediaUrl = jsonObject.getString("url");
        // The value is not used, but reading it makes a missing channel_id throw JSONException.
        jsonObject.getString("channel_id");
        String play_length = jsonObject.getString("play_length");//播放长度/数据的类型
        final String media_type = jsonObject.getString("media_type");//文件类型
        recordWindowLog("add_channel_media text = " + text);
        // auto02 and auto03 return without any acknowledgement or log beyond the text above.
        if ("auto02".equals(media_type) || "auto03".equals(media_type)) {
            return;
        } else if ("auto04".equals(media_type)) {
            // An empty preference leaves isChannelAllowHtml as it was. Otherwise the flag is true
            // only if the stored types contain "url".
            String channelAllowFileTypes = sharedPreferences.getString("channelAllowFileTypes", "") ;
            if (channelAllowFileTypes.length() > 0){
                if (channelAllowFileTypes.contains("url")){
                    isChannelAllowHtml = true ;
                } else {
                    isChannelAllowHtml = false ;
                }
            }

            // A play_length containing "文字" turns the flag off, even when the allowed types
            // include "url".
            if (!JHStringUtils.isEmpty(play_length) && play_length.contains("文字")) {
                isChannelAllowHtml = false ;
            }
            defaultMuBanLogic(mediaId, mediaUrl);

        } else {
            // Any other media_type shows a toast on the handler thread and sends no
            // acknowledgement.
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    showTextToast( "未定义协议类型");
                }
            });
        }
    }

}
