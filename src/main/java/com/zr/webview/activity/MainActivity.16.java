package com.zr.webview.activity;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.google.gson.Gson;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.TipToastUtil;
import com.zr.webview.util.Utils;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

public class MainActivity extends BaseActivity  {

	private HashMap<Integer, String> channelIndexToId;
	private Gson gson;
	private TipToastUtil tipToastUtil;

	private boolean isChannelAllowWord;//面板是否允许发布消息
	private boolean isChannelAllowHtml;

	private boolean isAlongSetBg;
	private ImageView iv_background;
	private View rl_leave_word;


	private String videoUrl;

	private int qrCodeLocationRule;
	private int area_show_model_id;
	boolean isExistTextArea;
	boolean isExistPicArea;
	private boolean isFullScreen;
	Handler update_tip;

	/**
	 * 删除频道
	 */
	private void del_channel(String channelId) {
		if(CommUtils.channelIdToName != null){
			CommUtils.channelIdToName.remove(channelId);
		}

		// The whole index map is cleared, not just this channel's entry.
		if(null != channelIndexToId){
			channelIndexToId.clear();
		}
		// This and the removals below are written by the single editor.apply() at the end.
		editor.putString("channelIdToNameMap", gson.toJson(CommUtils.channelIdToName));

		recordWindowLog("频道删除 channelId="+channelId);

		String allImgIds = sharedPreferences.getString("addrtInfoImageId_yj","");
		if(allImgIds.length()>0){
			String[] imageIds = allImgIds.split(";");

			for (String imageId : imageIds) {
				if(imageId.length()>0){
					if(null != channelId) {
						String imgCiKey = "RTImgCi_" + imageId;
						String imgChannelId = sharedPreferences.getString(imgCiKey, "");
						if (channelId.equals(imgChannelId)) {
							deleteSingleImage(imageId);
						}
					}
				}
			}
		}else{

			recordWindowLog("该频道下无图片");
		}

		String videoIdsStr = sharedPreferences.getString("addrtInfoVideoId_yj","");

		if(videoIdsStr.length() <1){
			recordWindowLog("该频道下无视频");
		}else{
			String[] videoIds = videoIdsStr.split(";");
			for (String videoId : videoIds) {
				String videoCiKey = "RTVidCi_"+videoId;
				String videoIdKey = "RTVid_"+videoId;
				String videoUrl = sharedPreferences.getString(videoIdKey,"");
				String videoChannelId = sharedPreferences.getString(videoCiKey,"");

				if(channelId.equals(videoChannelId) ) {
					if(videoUrl.length()<1){
						feedbackOrder(videoId,"del_media");
						recordWindowLog("视频id对应文件地址不存在");
						// A matching video with no stored URL ends the method here, so later
						// videos and the channel name entries are left untouched.
						return;
					}
					String tmpFileName = parseNameByUrl(videoUrl);

					recordWindowLog("删除视频 videoId="+videoId + "  url="+videoUrl);
					deleteSingleVideo(videoId,tmpFileName,true);
				}
			}
		}

		//删除频道名称
		String[] ab = CommUtils.channelAllExtraAdd.split(";");
		String newChannelTypes = "";
		for (String channelInfoType : ab) {
			if(channelInfoType.length() >= 1){
				String channelInfoId = "channelInfoId_"+channelInfoType;
				String channelInfoName = "channelInfoName_"+channelInfoType;
				String readChannelInfoId = sharedPreferences.getString(channelInfoId,"");
				if(readChannelInfoId.equals(channelId)){
					editor.remove(channelInfoName);
					editor.remove(channelInfoId);
				}else{

					if(newChannelTypes.length() == 0){
						newChannelTypes = channelInfoType;
					}else{
						newChannelTypes = newChannelTypes + ";" + channelInfoType;
					}
				}
			}
		}
		CommUtils.channelAllExtraAdd = newChannelTypes;
		editor.putString("channelAllExtraAdd_key",CommUtils.channelAllExtraAdd);
		editor.apply();

		recordWindowLog("删除频道 channelAllExtraAdd = " + CommUtils.channelAllExtraAdd);
	}

	/**
	 * 编辑频道
	 */
	private void upd_channel(JSONObject old, String text) throws JSONException, ParseException {
		// Only logs the parsed fields; nothing is stored or changed.
		JSONObject jsonObject  = old;
		String chanelName     	= jsonObject.getString("name");
		String chanelType     	= jsonObject.getString("channel_type"); //频道类型
		String chanelId       	= jsonObject.getString("id");  //频道Id

		recordWindowLog(getLineNumber()+":Parse data from passed object chanelName=="+chanelName+"\n\r" +
				":Parse data from passed object chanelType=="+chanelType+"\n\r" +
				":Parse data from passed object chanelId=="+chanelId);

	}

	/**
	 * 新增频道媒体
	 */
	private void add_channel_media(JSONObject old,String text) throws JSONException, ParseException {
		JSONObject jsonObject  	=	old;
		String mediaId         	= 	jsonObject.getString("id");
		String mediaUrl     	= 	jsonObject.getString("url");
		// The value is unused, but getString still throws if "channel_id" is missing, so the key
		// is required.
		jsonObject.getString("channel_id");

		String play_length 		=  	jsonObject.getString("play_length");
		String media_type      	=   jsonObject.getString("media_type");

		recordWindowLog("add_channel_media text = " + text);

		// auto02 and auto03 are accepted without any action; only unknown types raise the toast.
		if("auto02".equals(media_type) || "auto03".equals(media_type)) {
			// auto02 / auto03 不在此处理
		} else if("auto04".equals(media_type)) {

			String channelAllowFileTypes = sharedPreferences.getString("channelAllowFileTypes","");
			// The stored file-type list overrides isChannelAllowHtml only when it is non-empty;
			// otherwise the previous value stays.
			if(channelAllowFileTypes.length() > 0) {
				if(channelAllowFileTypes.contains("url")) {
					isChannelAllowHtml = true;
				} else {
					isChannelAllowHtml = false;
				}
			}

			// A play_length mentioning "文字" always disables HTML, whatever the file-type list
			// says.
			if (!JHStringUtils.isEmpty(play_length) && play_length.contains("文字")) isChannelAllowHtml=false;
			defaultMuBanLogic(mediaId, mediaUrl);
		} else {
			update_tip.post(new Runnable() {
				@Override
				public void run() {
					showTextToast("未定义协议类型");
				}
			});
		}
	}

	private void defaultMuBanLogic(final String mediaId, final String mediaUrl) {

		isExistTextArea = false;
		isExistPicArea = true;

		// Only media id "235" leaves the word permission as it was; every other id turns it off
		// and persists that.
		if(!mediaId.equals("235")){
			SpUtils.put("isChannelAllowWord",false);
			isChannelAllowWord = false;
		}

		final String modelUrl1 = "web_id/webbp1usrt97jipeci/showType";
		final String modelUrl2 = "web_id/webn7am79zcutr0/showType";
		final String modelUrl3 = "web_id/webjovb5ogyr/showType";
		final String modelUrl4 = "web_id/webl42tjsbt7ib2fwt/showType";
		final String modelUrl5 = "web_id/webzgx/showType";

		int modelType = 0;

		// The first matching path wins; any URL matching none of the five is treated as a custom
		// template (type 6) and parsed from its HTML.
		if (mediaUrl.contains(modelUrl1)) {
			modelType = 1;
		} else if (mediaUrl.contains(modelUrl2)) {
			modelType = 2;
		} else if (mediaUrl.contains(modelUrl3)) {
			modelType = 3;
		} else if (mediaUrl.contains(modelUrl4)) {
			modelType = 4;
		} else if (mediaUrl.contains(modelUrl5)) {
			modelType = 5;
		} else {
			modelType = 6;
		}
		// Stored layout is cleared before choosing a template so a custom template's parsed values
		// never leak into a built-in one; parseHtmlSource writes them again later on its network
		// callback.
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

				update_tip.post(new Runnable() {
					@Override
					public void run() {
						setViewSizeAndXY(2);
					}
				});
				break;

			case 2:
				SpUtils.put("area_show_model_id", 232);
				area_show_model_id = 232;

				isFullScreen = true;
				break;

			case 3:
				SpUtils.put("area_show_model_id", 233);
				area_show_model_id = 233;

				update_tip.post(new Runnable() {
					@Override
					public void run() {
						setViewSizeAndXY(1);
					}
				});
				break;

			case 4:
				SpUtils.put("area_show_model_id", 234);
				area_show_model_id = 234;

				update_tip.post(new Runnable() {
					@Override
					public void run() {
						setViewSizeAndXY(3);
					}
				});
				break;
			default:
				SpUtils.put("area_show_model_id", 240);
				area_show_model_id = 240;

				parseHtmlSource(mediaUrl, true);
				break;
		}
		// Built-in templates get a plain black background; custom ones keep the background that
		// parseHtmlSource downloads.
		if (modelType != 6) {
			update_tip.post(new Runnable() {
				@Override
				public void run() {
					iv_background.setImageDrawable(null);
					iv_background.setBackgroundColor(Color.BLACK);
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

	private void parseHtmlSource(String mediaUrl, final boolean isNeedAreaInfo) {

		isExistTextArea = false;
		isExistPicArea = true;

		// Forces the last path segment to "2", so ".../showType/5" is requested as
		// ".../showType/2"; a URL already ending in "/2" is used unchanged.
		String s = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
		if (!"2".equals(s)) {
			mediaUrl = mediaUrl.substring(0, mediaUrl.lastIndexOf("/")) + "/" + "2";
		}

		final String finalMediaUrl = mediaUrl;
		update_tip.post(new Runnable() {
			@Override
			public void run() {
				showProgressDialog("正在解析模板...");
			}
		});

		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(finalMediaUrl).get().build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {

				update_tip.post(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						tipToastUtil.showTipsError("解析失败");
					}
				});

				recordWindowLog("ERROR: 模板地址请求失败" + e.getMessage());
			}

			@Override
			public void onResponse(okhttp3.Call call, Response response) throws IOException {

				// The success tip is posted before the body is parsed, so it appears even if the
				// page has no usable areas.
				update_tip.post(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						tipToastUtil.showTipsSuccess("解析成功");
					}
				});

				Document document = Jsoup.parse(response.body().string());
				Elements elementsImg = document.getElementsByTag("img");
				String bgPath=null;
				for (Element element : elementsImg) {
					// If several images carry this class, the last one wins.
					if (element.attr("class").equals("img bgEdit")) {
						bgPath = element.attr("data-original");
					}
				}

				if (bgPath != null) {

					isAlongSetBg = false;
					SpUtils.put("isAlongSetBg", false);

					downloadPicShow("http://203.0.113.10" + bgPath, null,0);

				}

				// Without area info only the background is applied and the picture area is assumed
				// present.
				if(!isNeedAreaInfo) {
					isExistPicArea = true;
					return;
				}

				Elements elements = document.getElementsByTag("div");

				isExistPicArea = false;

				boolean isExistQrArea=false;

				for (Element element : elements) {
					if (element.attr("class").equals("imgEdit commEdit sync")) {

						isExistPicArea = true;

						float[] f = getElementInfo(element,1);
						Log.e("主图片区", "" + Arrays.toString(f));
						float marginTop = f[0];
						float marginLeft = f[1];
						float width = f[2];
						float height = f[3];

						// Template positions are percentages of the screen, so 25% top on an
						// app_height of 1080 gives 270 px; the cast truncates any fraction.
						int viewpagerT = (int) (marginTop * Utils.app_height / 100);
						int viewpagerL = (int) (marginLeft * Utils.app_width / 100);
						int viewpagerW = (int) (width * Utils.app_width / 100);
						int viewpagerH = (int) (height * Utils.app_height / 100);

						SpUtils.put("viewpagerT",viewpagerT);
						SpUtils.put("viewpagerL",viewpagerL);
						SpUtils.put("viewpagerW",viewpagerW);
						SpUtils.put("viewpagerH",viewpagerH);
					}


					if (element.attr("class").equals("imgEdit commEdit imgLink sync")) {

						isExistQrArea = true;
						float[] f = getElementInfo(element, 1);
						Log.e("小图片区", "" + Arrays.toString(f));
						//1上左 2下左 3上右 4下右

						float marginTop = f[0];
						float marginLeft = f[1];

						// The 50% line splits the screen into quadrants: top 60, left 10 gives
						// rule 2 (lower left), and top 10, left 70 gives rule 3 (upper right).
						if(marginTop < 50 && marginLeft < 50) {
							qrCodeLocationRule = 1;
						} else if(marginTop>=50 && marginLeft<50) {
							qrCodeLocationRule = 2;
						} else if(marginTop<50 && marginLeft>=50) {
							qrCodeLocationRule = 3;
						} else if(marginTop>=50 && marginLeft>=50) {
							qrCodeLocationRule = 4;
						}

						SpUtils.put("qrCodeLocationRule", qrCodeLocationRule);

						float width = f[2];
						float height = f[3];

						int qrCodeViewW = (int) (width * Utils.app_width / 100);
						int qrCodeViewH = (int) (height * Utils.app_height / 100);

						SpUtils.put("qrCodeViewW", qrCodeViewW);
						SpUtils.put("qrCodeViewH", qrCodeViewH);
					}

					if (element.attr("class").equals("editText")) {
						String style = element.attr("style").replaceAll(" ","");
						recordWindowLog("文字颜色:" + style);
						String[] infos = style.split(";");
						List<Integer> textBodyColor = new ArrayList<>();
						for (String info : infos) {

							if(info.contains("color")) {
								// Expects a value like "rgb(10,20,30)"; three numbers go to
								// Color.rgb, four go to Color.argb with the first number as alpha,
								// and any other count leaves black.
								String rgb = info.substring(info.indexOf("(") + 1,info.indexOf(")"));
								String[] rgbs = rgb.split(",");
								Log.e("RGB=", "" + rgbs);
								for (int i = 0; i < rgbs.length; i++) {
									textBodyColor.add(Integer.valueOf(rgbs[i]));
								}
							}
						}

						int color_16 = Color.BLACK;
						if(textBodyColor.size()==3) {
							color_16 = Color.rgb(textBodyColor.get(0), textBodyColor.get(1), textBodyColor.get(2));
						} else if(textBodyColor.size()==4) {
							color_16 = Color.argb(textBodyColor.get(0), textBodyColor.get(1), textBodyColor.get(2), textBodyColor.get(3));
						}

						SpUtils.put("textBodyColor", color_16);
					}

					if (element.attr("class").contains("editor commEdit")) {
						isExistTextArea = true;

						float[] f = getElementInfo(element, 1);
						Log.e("弹幕区", "" + Arrays.toString(f));

						int marginTop = (int) (f[0] * Utils.app_height / 100);
						int marginLeft = (int) (f[1] * Utils.app_width / 100);
						int width = (int) (f[2] * Utils.app_width / 100);
						int height = (int) (f[3] * Utils.app_height / 100);

						SpUtils.put("marqueenMarginTop", marginTop);

						SpUtils.put("textAreaTop", marginTop);
						SpUtils.put("textAreaLeft", marginLeft);
						SpUtils.put("textAreaWidth", width);
						SpUtils.put("textAreaHeight", height);

						float[] fontSize = getElementInfo(element, 2);
						SpUtils.put("textAreaSize",fontSize[0]);
					}
				}

				// Without a main picture area the pager gets zero size and a top of -10 so no
				// stale layout from an earlier template survives.
				if(!isExistPicArea) {
					SpUtils.put("viewpagerT", -10);
					SpUtils.put("viewpagerL", 0);
					SpUtils.put("viewpagerW", 0);
					SpUtils.put("viewpagerH", 0);
				}

				if(!isExistQrArea) {
					SpUtils.put("qrCodeLocationRule", 4);
					SpUtils.put("qrCodeViewW", 0);
					SpUtils.put("qrCodeViewH", 0);
				}

				if(!isExistTextArea) {
					// 隐藏弹幕区
					SpUtils.put("marqueenMarginTop",Utils.app_height + 100);
				}

				update_tip.post(new Runnable(){
					@Override
					public void run() {
						if(isExistPicArea){
							int marginTop = SpUtils.getInt("viewpagerT",0);
							int marginLeft = SpUtils.getInt("viewpagerL",0);
							int width = SpUtils.getInt("viewpagerW",0);
							int height = SpUtils.getInt("viewpagerH",0);

							setViewSizeAndXY(1, marginLeft, marginTop, width, height);
						}

						int w = SpUtils.getInt("qrCodeViewW", 200);
						int h = SpUtils.getInt("qrCodeViewH", 200);
						setViewSizeAndXY(2, -2, -2, w, h);

						//留言框
						if(isExistTextArea) {
							rl_leave_word.setVisibility(View.VISIBLE);
							int t1 = SpUtils.getInt("textAreaTop",0);
							int l1 = SpUtils.getInt("textAreaLeft",0);
							int w1 = SpUtils.getInt("textAreaWidth", 100);
							int h1 = SpUtils.getInt("textAreaHeight", 100);
							setViewSizeAndXY(4, l1, t1, w1, h1);
						} else {
							// A top of -1000 marks the text area as absent for later readers of
							// this key.
							SpUtils.put("textAreaTop",-1000);
							rl_leave_word.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}

	/**
	 * Type 1 returns [top, left, width, height] as percentages, leaving 0 for any property not
	 * found; type 2 returns only the font size in f[0], defaulting to 20.
	 */
	private float[] getElementInfo(Element element,int mType) {
		String  style = element.attr("style").replaceAll(" ", "");
		String[] infos = style.split(";");
		float[] f = new float[4];

		if(mType ==1){
			for (String info : infos) {
				if (info.contains("top:")) {
					String top = info.substring(info.indexOf(":") + 1, info.indexOf("%"));
					float marginTop = Float.parseFloat(top);
					f[0] = marginTop;
				}

				if (info.contains("left:")) {
					String left = info.substring(info.indexOf(":") + 1, info.indexOf("%"));
					float marginLeft = Float.parseFloat(left);
					f[1] = marginLeft;
				}

				if (info.contains("width:")) {
					String width_temp = info.substring(info.indexOf(":") + 1, info.indexOf("%"));
					float width = Float.parseFloat(width_temp);
					f[2] = width;
				}

				// Height is read only when given in percent; other height values leave f[3] at 0.
				if (info.contains("height:") && info.contains("%")) {
					String height_temp = info.substring(info.indexOf(":") + 1, info.indexOf("%"));
					float height = Float.parseFloat(height_temp);
					f[3] = height;
				}
			}
		}else if(mType == 2){

			f[0] = 20;
			for (String info : infos) {
				if(info.contains("font-size")) {
					// Reads up to the first "p", so "font-size:16px" gives 16.
					String fontSize = info.substring(info.indexOf(":") + 1,info.indexOf("p"));
					f[0] = Integer.valueOf(fontSize);
				}
			}
		}

		return f;
	}
}
