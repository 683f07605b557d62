/*
 * Reads a template web page to lay out the screen areas, and updates the locally stored channel
 * media lists when media are removed. defaultMuBanLogic picks a template type from the url and
 * clears the stored layout values. It then either applies a fixed layout or calls parseHtmlSource,
 * which fetches the page with OkHttp on a background thread, parses it with Jsoup, stores pixel
 * sizes built from getElementInfo in SpUtils, and posts the resulting layout to update_tip. View
 * changes are posted to update_tip, and the parsing and layout steps share their values through
 * SpUtils keys. del_channel_media and clearOnlineVideo edit the semicolon-separated media id lists
 * and the per-media keys held in SharedPreferences and CommUtils.
 */
package com.zr.webview.activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.zr.webview.R;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.TipToastUtil;
import com.zr.webview.util.Utils;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity1 extends BaseActivity {

    private String AnimationChannelUrl;
    private String H5ChannelUrl;
    private String StreamChannelUrl;
    private ImageView iv_background;
    private View rl_leave_word;
    /**
     * Template layout id stored alongside "area_show_model_id": 231 to 234 for the fixed templates
     * and 240 for every other url.
     */
    private int area_show_model_id;
    /**
     * Corner of the small QR area, 1 to 4, derived in parseHtmlSource from its top and left
     * percentages.
     */
    private int qrCodeLocationRule;
    /**
     * Channel being played; del_channel_media sets it to 5 or 6 and later tests it against 0 and
     * 5.
     */
    private int mCurrentPlayChannel;
    boolean isExistTextArea, isExistPicArea;
    private boolean isChannelAllowWord;
    private boolean isFullScreen;
    private TipToastUtil tipToastUtil;
    /**
     * Handler that all view and toast work is posted to, including work started from OkHttp
     * callback threads.
     */
    Handler update_tip;
    private boolean isAlongSetBg;
    /**
     * Model id "235" keeps the current channel message setting; every other id turns it off both
     * in the field and in SpUtils.
     */
    private void defaultMuBanLogic(String model_id, String url_str) {
        isExistTextArea = false; //是否存留言区域,用于界面是否显示该区域
        isExistPicArea = true; //是否存留图片区域, 用于界面是否显示该区域
        if (!model_id.equals("235")) {
            SpUtils.put("isChannelAllowWord", false); //默认不开启频道留言
            isChannelAllowWord = false;
        }

        String modelUrl1 = "web_id/webbp1usrt97jipeci/showType";
        String modelUrl2 = "web_id/webn7am79zcutr0/showType";
        String modelUrl3 = "web_id/webjovb5ogyr/showType";
        String modelUrl4 = "web_id/webl42tjsbt7ib2fwt/showType";
        String modelUrl5 = "web_id/webzgx/showType";

        int modelType;
        // Checks run in this order and the first url fragment found wins; any url matching none of
        // the five becomes type 6.
        if (url_str.contains(modelUrl1)) {
            modelType = 1;
        } else if (url_str.contains(modelUrl2)) {
            modelType = 2;
        } else if (url_str.contains(modelUrl3)) {
            modelType = 3;
        } else if (url_str.contains(modelUrl4)) {
            modelType = 4;
        } else if (url_str.contains(modelUrl5)) {
            modelType = 5;
        } else {
            modelType = 6;
        }

        // Clears layout values left by an earlier template, so only what this template stores
        // afterwards is present.
        SpUtils.remove("viewpagerT");
        SpUtils.remove("viewpagerL");
        SpUtils.remove("viewpagerW");
        SpUtils.remove("viewpagerH");
        SpUtils.remove("qrCodeLocationRule");
        SpUtils.remove("qrCodeViewW");
        SpUtils.remove("qrCodeViewH");
        SpUtils.remove("marqueenMarginTop");
        isFullScreen = false;
        switch (modelType) {
            case 1:
                SpUtils.put("area_show_model_id", 231);
                area_show_model_id = 231;

                // Posted because this method can run off the main thread and setViewSizeAndXY
                // changes views.
                update_tip.post(new Runnable() { @Override public void run() { setViewSizeAndXY(2); } });
                break;
            case 2:
                SpUtils.put("area_show_model_id", 232);
                area_show_model_id = 232;
                // Type 2 only sets full screen and posts no setViewSizeAndXY call.
                isFullScreen = true;
                break;
            case 3:
                SpUtils.put("area_show_model_id", 233);
                area_show_model_id = 233;

                update_tip.post(new Runnable() { @Override public void run() { setViewSizeAndXY(1); } });
                break;
            case 4:
                SpUtils.put("area_show_model_id", 234);
                area_show_model_id = 234;

                update_tip.post(new Runnable() { @Override public void run() { setViewSizeAndXY(3); } });
                break;
            // Types 5 and 6 both land here, so both get id 240 and a full page parse with area
            // info.
            default:
                SpUtils.put("area_show_model_id", 240);
                area_show_model_id = 240;

                // Runs asynchronously; the toasts below are posted before its request completes.
                parseHtmlSource(url_str, true);
                break;
        }

        // Type 5 is counted as a basic template here even though it was parsed like a custom one.
        if (modelType != 6) {
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    iv_background.setImageResource(R.mipmap.bk_basic_pic);

                    showTextToast("基础模板类型");
                }
            });
        } else {
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    showTextToast("自定义模板类型");
                }
            });
        }
    }

    /**
     * Fetches the template page and derives the background image and the picture, QR and text
     * areas. When isNeedAreaInfo is false it stops after the background image.
     */
    private void parseHtmlSource(String url_str, boolean isNeedAreaInfo) {
        isExistTextArea = false; //是否存留言区域,用于界面是否显示该区域
        isExistPicArea = true; //是否存留图片区域, 用于界面是否显示该区域

        // Forces the last path segment to "2", e.g. ".../showType/1" becomes ".../showType/2". The
        // url needs at least one slash, since lastIndexOf returning -1 makes substring(0, -1)
        // throw.
        String url_last = url_str.substring(url_str.lastIndexOf("/") + 1);
        if (!"2".equals(url_last)) {
            url_str = url_str.substring(0, url_str.lastIndexOf("/")) + "/2";
        }
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog("正在解析模板...");
            }
        });
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url_str).get().build();
        Call call = client.newCall(request);
        // enqueue runs the callbacks on an OkHttp worker thread, so every UI step inside is posted
        // to update_tip.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        tipToastUtil.showTipsError("解析失败");
                    }
                });

                recordWindowLog("ERROR: 模板地址请求失败"
                        + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response closes the body and stops, leaving the stored layout keys as
                // defaultMuBanLogic cleared them.
                if (!response.isSuccessful()) {
                    update_tip.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressDialog();
                            tipToastUtil.showTipsError("解析失败");
                        }
                    });
                    recordWindowLog("ERROR: 模板地址请求失败" + response.code());
                    response.close();
                    return;
                }

                // The success toast is posted before the body is read and parsed.
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        tipToastUtil.showTipsSuccess("解析成功");
                    }
                });

                // string() reads the whole body and closes it.
                Document document = Jsoup.parse(response.body().string());
                Elements imgElements = document.getElementsByTag("img");

                String alongBgUrl = null;
                // If several images carry exactly the class "img bgEdit", the last one's
                // "data-original" is used.
                for (Element element : imgElements) {
                    if (element.attr("class").equals("img bgEdit")) {
                        alongBgUrl = element.attr("data-original");
                    }
                }

                if (alongBgUrl != null) {
                    isAlongSetBg = false;
                    SpUtils.put("isAlongSetBg",false);
                    downloadPicShow("http://203.0.113.10" + alongBgUrl, null, 0);
                }
                // Without area info the pic area is treated as present and no layout is posted.
                if (!isNeedAreaInfo) {
                    isExistPicArea = true;
                    return;
                }

                Elements divElements = document.getElementsByTag("div");
                // Starts false and becomes true only if a main picture div is found, so the
                // fallbacks below can apply.
                isExistPicArea = false;
                boolean isExistQrArea = false;
                for (Element element : divElements) {
                    // The class must match this exact string, so the same classes in another order
                    // or with extras are not found.
                    if (element.attr("class").equals("imgEdit commEdit sync")) { //此为主图片区编辑框样式,下面为样式info
                        isExistPicArea = true;

                        float[] infoFloats = getElementInfo(element, 1);
                        Log.e("主图片区", ""+ Arrays.toString(infoFloats));
                        float viewpagerTread = infoFloats[0];
                        float viewpagerLread = infoFloats[1];
                        float viewpagerWread = infoFloats[2];
                        float viewpagerHread = infoFloats[3];
                        // Percentages become pixels against the app size, e.g. app_height 1080 and
                        // top 12.5 give (int)(135.0) = 135.
                        int viewpagerT = (int) (Utils.app_height * viewpagerTread / 100);
                        int viewpagerL = (int) (Utils.app_width * viewpagerLread / 100);
                        int viewpagerW = (int) (Utils.app_width * viewpagerWread / 100);
                        int viewpagerH = (int) (Utils.app_height * viewpagerHread / 100);

                        SpUtils.put("viewpagerT", viewpagerT);
                        SpUtils.put("viewpagerL", viewpagerL);
                        SpUtils.put("viewpagerW", viewpagerW);
                        SpUtils.put("viewpagerH", viewpagerH);
                    }
                    if (element.attr("class").equals("imgEdit commEdit imgLink sync")) { //此为小二维码区编辑框样式,下面为样式info
                        isExistQrArea = true;

                        float[] infoFloats = getElementInfo(element, 1);
                        Log.e("小图片区", ""+ Arrays.toString(infoFloats));

                        float areaTop = infoFloats[0];
                        float areaLeft = infoFloats[1];
                        // Splits at 50 percent, e.g. top 30 and left 70 give rule 3. Every pair of
                        // values falls into exactly one branch.
                        if (areaTop < 50 && areaLeft < 50) { //左上角
                            qrCodeLocationRule = 1;
                        } else if (areaTop >= 50 && areaLeft < 50) { //左下角
                            qrCodeLocationRule = 2;
                        } else if (areaTop < 50 && areaLeft >= 50) { //右上角
                            qrCodeLocationRule = 3;
                        } else if (areaTop >= 50 && areaLeft >= 50) { //右下角
                            qrCodeLocationRule = 4;
                        }
                        SpUtils.put("qrCodeLocationRule", qrCodeLocationRule);

                        float qrCodeViewWread = infoFloats[2];
                        float qrCodeViewHread = infoFloats[3];
                        int qrCodeViewW = (int) (Utils.app_width * qrCodeViewWread / 100);
                        int qrCodeViewH = (int) (Utils.app_height * qrCodeViewHread / 100);
                        SpUtils.put("qrCodeViewW", qrCodeViewW);
                        SpUtils.put("qrCodeViewH", qrCodeViewH);
                    }
                    // Reads the text colour from this div's inline style and stores it as
                    // "textBodyColor".
                    if (element.attr("class").equals("editText")) { //设置字体颜色
                        String textColorInfo = element.attr("style").replaceAll(" ","");
                        recordWindowLog("文字颜色:" + textColorInfo);
                        String[] paramArr = textColorInfo.split(";");
                        int color=Color.BLACK;
                        List<Integer> colorList=new ArrayList<>();
                        // Every entry naming "color" with a bracket adds its parts to one list, so
                        // the size check below only succeeds when exactly three or four numbers
                        // were collected overall.
                        for (String type : paramArr) {
                            if (type.contains("color") && type.contains("(")) {
                                // Takes the text between the brackets, e.g. "color:rgb(255,0,0)"
                                // gives "255,0,0"; every bracketed "color" entry in the style adds to the
                                // same list.
                                String color_str=type.substring(type.indexOf("(")+1,type.indexOf(")"));
                                String[]rgb_or=color_str.split(",");
                                Log.e("RGB=", ""+rgb_or);
                                for (int j=0;j<rgb_or.length;j++){
                                    // Integer.valueOf throws NumberFormatException on a
                                    // non-integer part such as "0.5".
                                    colorList.add(Integer.valueOf(rgb_or[j]));
                                }
                            }
                        }
                        // Three values give an opaque colour. Four are passed in order to
                        // Color.argb, so the first is alpha. Any other count leaves black.
                        if(colorList.size()==3){
                            color=Color.rgb(colorList.get(0),colorList.get(1),colorList.get(2));
                        }else if(colorList.size()==4){
                            color=Color.argb(colorList.get(0),colorList.get(1),colorList.get(2),colorList.get(3));
                        }
                        SpUtils.put("textBodyColor",color);
                    }
                    // Unlike the checks above, this is a substring match on the class attribute.
                    if (element.attr("class").contains("editor commEdit")) { //此为弹幕区编辑框样式,下面为样式info
                        isExistTextArea = true;
                        float[] infoFloats = getElementInfo(element, 1);
                        Log.e("弹幕区", ""+Arrays.toString(infoFloats));

                        int textAreaTop = (int) (Utils.app_height * infoFloats[0] / 100);
                        int textAreaLeft = (int) (Utils.app_width * infoFloats[1] / 100);
                        int textAreaWidth = (int) (Utils.app_width * infoFloats[2] / 100);
                        int textAreaHeight = (int) (Utils.app_height * infoFloats[3] / 100);
                        SpUtils.put("marqueenMarginTop", textAreaTop); //此处的 marqueenMarginTop 与 textAreaTop 相同

                        SpUtils.put("textAreaTop", textAreaTop);
                        SpUtils.put("textAreaLeft", textAreaLeft);
                        SpUtils.put("textAreaWidth", textAreaWidth);
                        SpUtils.put("textAreaHeight", textAreaHeight);

                        // Font size in whatever unit precedes "p", 20 if the style has none.
                        float[] somePars = getElementInfo(element, 2);
                        float wordWidth = somePars[0];
                        SpUtils.put("textAreaSize", wordWidth);
                    }
                }
                // Fallback values when the page has no main picture div: a top of -10 and a zero
                // size.
                if (!isExistPicArea) {
                    SpUtils.put("viewpagerT", -10);
                    SpUtils.put("viewpagerL", 0);
                    SpUtils.put("viewpagerW", 0);
                    SpUtils.put("viewpagerH", 0);
                }
                // Without a QR div, the QR area gets rule 4 and a zero size.
                if (!isExistQrArea) {
                    SpUtils.put("qrCodeLocationRule", 4);
                    SpUtils.put("qrCodeViewW", 0);
                    SpUtils.put("qrCodeViewH", 0);
                }
                // With no text area, the marquee top is set 100 beyond app_height.
                if (!isExistTextArea) {
                    SpUtils.put("marqueenMarginTop", Utils.app_height+100);
                }

                // Applies the stored values on the handler's thread. The QR area is always
                // resized, and when no QR div was found its size is the 0 stored above rather than
                // the 200 default.
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isExistPicArea) {
                            int viewpagerT = SpUtils.getInt("viewpagerT", 0);
                            int viewpagerL = SpUtils.getInt("viewpagerL", 0);
                            int viewpagerW = SpUtils.getInt("viewpagerW", 0);
                            int viewpagerH = SpUtils.getInt("viewpagerH", 0);
                            setViewSizeAndXY(1, viewpagerL, viewpagerT, viewpagerW, viewpagerH);
                        }
                        int qrCodeViewW = SpUtils.getInt("qrCodeViewW", 200);
                        int qrCodeViewH = SpUtils.getInt("qrCodeViewH", 200);

                        setViewSizeAndXY(2, -2, -2,qrCodeViewW, qrCodeViewH);

                        if (isExistTextArea) {
                            rl_leave_word.setVisibility(View.VISIBLE);
                            int textAreaTop = SpUtils.getInt("textAreaTop", 0);
                            int textAreaLeft = SpUtils.getInt("textAreaLeft", 0);
                            int textAreaWidth = SpUtils.getInt("textAreaWidth", 100);
                            int textAreaHeight = SpUtils.getInt("textAreaHeight", 100);
                            setViewSizeAndXY(4, textAreaLeft,textAreaTop,textAreaWidth,textAreaHeight);
                        } else {
                            // Stores -1000 as the text area top when the page has none.
                            SpUtils.put("textAreaTop", -1000);
                            rl_leave_word.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    // findIndex 1: 读取 top/left/width/height 百分比; findIndex 2: 读取字号(默认 20)
    private float[] getElementInfo(Element element, int findIndex) {
        // Spaces are removed first, so "top: 10%" is read the same as "top:10%".
        String info = element.attr("style").replaceAll(" ","");
        String[] paramType = info.split(";");
        // Slots whose key is absent stay 0; index 0 to 3 hold top, left, width and height for mode
        // 1.
        float[] commReturnValue = new float[4];
        if (findIndex == 1) {
            for (String type : paramType) {
                // Any entry containing "top:" with a "%" counts, so a later matching entry
                // overwrites an earlier one. The number is the text between the first ":" and the
                // first "%", e.g. "top:12.5%" gives 12.5.
                if (type.contains("top:") && type.contains("%")) {
                    String marginTread = type.substring(type.indexOf(":")+1, type.indexOf("%"));
                    float marginT = Float.parseFloat(marginTread);
                    commReturnValue[0] = marginT;
                }
                if (type.contains("left:") && type.contains("%")) {
                    String marginLread = type.substring(type.indexOf(":")+1, type.indexOf("%"));
                    float marginL = Float.parseFloat(marginLread);
                    commReturnValue[1] = marginL;
                }
                if (type.contains("width:") && type.contains("%")) {
                    String widthRead = type.substring(type.indexOf(":")+1, type.indexOf("%"));
                    float width = Float.parseFloat(widthRead);
                    commReturnValue[2] = width;
                }
                // Height values without "%" are skipped and leave slot 3 at 0.
                if (type.contains("height:")) {
                    if (type.contains("%")) {
                        String heightRead = type.substring(type.indexOf(":")+1, type.indexOf("%"));
                        float height = Float.parseFloat(heightRead);
                        commReturnValue[3] = height;
                    }
                }
            }
        } else if (findIndex == 2) {
            commReturnValue[0] = 20;
            for (String type : paramType) {
                // Takes the text between ":" and the first "p", e.g. "font-size:24px" gives 24. A
                // value with no digits before the "p" makes parseFloat throw.
                if (type.contains("font-size") && type.contains("p")) {
                    String wordSize = type.substring(type.indexOf(":")+1, type.indexOf("p"));
                    commReturnValue[0] = Float.parseFloat(wordSize);
                }
            }
        }
        return commReturnValue;
    }

    /**
     * Removes one media from a channel. It clears the matching stored channel url, removes the
     * media id from the channel's id list and its per-media keys, may send message 700, and always
     * sends feedback for the media id.
     */
    private void del_channel_media(JSONObject jsonObject) throws JSONException, ParseException {
        // getString throws JSONException when "id" or "channel_id" is missing, ending the method
        // before any feedback is sent.
        String mediaId = jsonObject.getString("id");

        String chanelId = jsonObject.getString("channel_id");
        // A missing "media_type" throws inside this try and is only printed, so the list update
        // and feedback below still run.
        try {
            String  media_type= jsonObject.getString("media_type");
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    // Other media types change nothing here, but the channel count is still shown
                    // and changeChannelLogic(false) still runs.
                    if ("auto02".equals(media_type)) {
                        H5ChannelUrl = "";
                        editor.putString("H5ChannelUrl", "").apply();
                        mCurrentPlayChannel = 5;
                    } else if ("auto03".equals(media_type)) {
                        StreamChannelUrl = "";
                        editor.putString("StreamChannelUrl", "").apply();
                        mCurrentPlayChannel = 6;
                    } else if ("auto04".equals(media_type)) {
                        AnimationChannelUrl = "";
                        editor.putString("AnimationChannelUrl", "").apply();
                        mCurrentPlayChannel = 5;
                    }
                    showChannelNum();
                    changeChannelLogic(false);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        recordWindowLog(getLineNumber()+":Parse data from passed object mediaId=="+mediaId
                +"\n\r:Parse data from passed object chanelId=="+chanelId);

        String channelInfoType="";
        // Finds the channel type whose stored "channelInfoId_<type>" equals the channel id; empty
        // entries from the split are skipped and the first match wins.
        String[] ab = CommUtils.channelAllExtraAdd.split(";");
        boolean existThisChannel=false;

        for(String channelInfoTypeTmp:ab){
            if (channelInfoTypeTmp.length()>0){
                String channelInfoId = "channelInfoId_"+channelInfoTypeTmp;
                String readChannelInfoId = sharedPreferences.getString(channelInfoId,"");
                if(readChannelInfoId.equals(chanelId)){
                    existThisChannel=true;
                    channelInfoType=channelInfoTypeTmp;
                    break;
                }
            }
        }

        if(existThisChannel){
            String channelMediaUrl = "channelMediaUrl_"+mediaId;
            String channelMediaPlayLength = "channelMediaPlaylength_"+mediaId;
            // The current list in CommUtils.nowchannelMediaIds is searched, not the list stored
            // for the matched channel type.
            String[] abids = CommUtils.nowchannelMediaIds.split(";");

            String newchmedia="";
            existThisChannel=false;
            for(String channelMediaId:abids){
                if(channelMediaId.equals(mediaId)){
                    existThisChannel=true;
                    break;
                }
            }
            if(existThisChannel){
                // Rebuilds the list without the id, e.g. "a;b;c" minus "b" gives "a;c". Every copy
                // of a duplicated id is removed.
                for(String channelMediaId:abids){
                    if(!channelMediaId.equals(mediaId)){
                        if(newchmedia.length()==0){
                            newchmedia = channelMediaId;
                        }else{
                            newchmedia += ";"+channelMediaId;
                        }
                    }
                }
                String channelInfoMedias = "channelInfoMedia_"+channelInfoType;
                CommUtils.nowchannelMediaIds=newchmedia;
                // Saves the shortened list under the matched type and drops this media's url and
                // play length keys in one apply.
                editor.remove(channelMediaUrl).remove(channelMediaPlayLength).putString(channelInfoMedias,newchmedia).apply();
                recordWindowLog(getLineNumber()+":newchmedia=="+newchmedia);

                // && binds tighter than ||, so this sends when on channel 0 with cycle play on, or
                // on channel 5 in any case.
                if(mCurrentPlayChannel == 0 && CommUtils.nowchannelMediaCyclePlayTag || mCurrentPlayChannel == 5){
                    messageSend(700,2,null);
                }
            }
        }
        // Feedback is sent whether or not the channel or the media was found.
        feedbackOrder(mediaId,"del_channelmedia");
    }

    /**
     * Matches by substring in the stored id string, so any id contained in a longer stored id also
     * counts as existing.
     */
    private boolean ifImageIdExistForSp(String mediaId) {
        boolean exist=false;
        String allImgIds=sharedPreferences.getString("addrtInfoImageId_yj","");
        if(allImgIds.length()>0&&allImgIds.contains(mediaId)){
            exist=true;
        }
        return exist;
    }

    /**
     * For each channel type, empties its stored media list and removes the url and play length
     * keys of every media it held.
     */
    private void clearOnlineVideo() {
        String channelInfoType="";
        String[] ab = CommUtils.channelAllExtraAdd.split(";");

        for(String channelInfoTypeTmp:ab){
            if (channelInfoTypeTmp.length()>=1){
                channelInfoType=channelInfoTypeTmp;
                String channelInfoId = "channelInfoMedia_"+channelInfoType;
                // The empty value is only staged in the editor, so the read below still returns
                // the saved list, whose ids are then removed.
                editor.putString(channelInfoId,"");
                String readChannelInfoId = sharedPreferences.getString(channelInfoId,"");
                if(readChannelInfoId.length()>=1){
                    String[] channelIds = readChannelInfoId.split(";");
                    for(String channelMediaId:channelIds){
                        if(channelMediaId.length()>0){
                            String channelMediaUrl = "channelMediaUrl_"+channelMediaId;
                            String channelMediaPlayLength = "channelMediaPlaylength_"+channelMediaId;
                            editor.remove(channelMediaUrl).remove(channelMediaPlayLength);
                        }
                    }
                }
            }
        }

        // One apply saves all staged changes together.
        editor.apply();
    }
}
