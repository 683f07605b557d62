package com.zr.webview.activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.zr.webview.R;
import com.zr.webview.model.UploadListModel;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.TipToastUtil;
import com.zr.webview.util.Utils;
import com.zr.webview.view.ATextView;
import com.zr.webview.view.MarqueeTextView;
import com.zr.webview.view.PLVideoView1;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

public class MainActivity extends BaseActivity{
    Handler update_tip;
	private LinearLayout ll_office;
	private Button bt_office;
	private ImageView iv_pause, iv_show_pic, iv_show_pic1, iv_office_type, iv_music_icon, iv_background;
    private PLVideoView1 plVideoView;
	private ProgressBar pb_main;
    private RelativeLayout rl_root;
	private RelativeLayout rl_marquee;
	private LinearLayout ll_videoview, llaabb;
	private TextView tv_file_title, tv_is_networking, tv_leave_word_title;
	private MarqueeTextView tv_marquee, tv_marquee1;
	private ATextView tv_leave_word_body;// 留言内容
	private View rl_leave_word;// 留言框
	private int qrCodeLocationRule;// 二维码显示位置：1：左上，2：左下，3：右上，其他：右下，默认右下
	private ImageView qrCodeView;// 二维码控件
	private ImageView downloadImgMarkView;
    private RelativeLayout ll_main_image;
	private boolean isFullScreenMode, isAlongSetBg;// isAlongSetBg:背景随图片定制，默认false
    private String videoUrl;
    private ExecutorService singleThreadExecutor;
    private int area_show_model_id;
    boolean isExistPicArea, isExistTextArea;
    private TipToastUtil tipToastUtil;
	private Gson gson;
    private boolean isFullScreen,isPlayerHardCode;
    private boolean isChannelAllowWord;

    private void initView()
	{
        // All screen values default to 0 when never stored, and a 0 app_width makes the half-width
        // layouts 0 wide. With app_width 1920 each half is 960; an odd width such as 1365
        // truncates to 682.
        Utils.screenDensity = sharedPreferences.getInt("screen_density", 0);
        Utils.screen_Width = sharedPreferences.getInt("screen_width", 0);
        Utils.screen_Height = sharedPreferences.getInt("screen_height", 0);
        Utils.screen_inches = sharedPreferences.getString("screen_inches", null);
        Utils.app_width = sharedPreferences.getInt("app_width", 0);
        Utils.app_height = sharedPreferences.getInt("app_height", 0);

        isPlayerHardCode = SpUtils.getBoolean("isPlayerHardCode", false);
		iv_pause = (ImageView) findViewById(R.id.iv_pause);
		iv_office_type = (ImageView) findViewById(R.id.iv_office_type);
		iv_background = (ImageView) findViewById(R.id.iv_background);
		iv_show_pic = (ImageView) findViewById(R.id.iv_show_pic);
		iv_show_pic1 = (ImageView) findViewById(R.id.iv_show_pic1);
		pb_main = (ProgressBar) findViewById(R.id.pb_main);
		iv_music_icon = (ImageView) findViewById(R.id.iv_music_icon);
		tv_is_networking = (TextView) findViewById(R.id.tv_is_networking);
		tv_leave_word_body = (ATextView) findViewById(R.id.tv_leave_word_body);
		tv_leave_word_title = (TextView) findViewById(R.id.tv_leave_word_title);
		tv_marquee = (MarqueeTextView) findViewById(R.id.tv_marquee);
		tv_marquee1 = (MarqueeTextView) findViewById(R.id.tv_marquee1);
		rl_marquee = (RelativeLayout) findViewById(R.id.rl_marquee);
        ll_main_image = (RelativeLayout) findViewById(R.id.ll_main_image);
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		rl_leave_word = findViewById(R.id.rl_leave_word);
		ll_videoview = (LinearLayout) findViewById(R.id.ll_videoview);
		ll_office = (LinearLayout) findViewById(R.id.ll_office);
        bt_office = (Button) findViewById(R.id.bt_office);
        // This is a 120x120 box centred on the right edge, 18 px in. The download mark fills it
        // and stays hidden until shown.
        RelativeLayout rl1 = new RelativeLayout(this);
        rl_root.addView(rl1);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(120, 120);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.rightMargin = 18;
        rl1.setLayoutParams(p);
		llaabb = new LinearLayout(this);
		rl1.addView(llaabb);
        downloadImgMarkView = new ImageView(this);
        downloadImgMarkView.setBackgroundResource(R.drawable.downloading);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        downloadImgMarkView.setLayoutParams(p2);
        rl1.addView(downloadImgMarkView);
        downloadImgMarkView.setVisibility(View.GONE);

		plVideoView = (PLVideoView1) findViewById(R.id.plVideoView);
		// 二维码
		qrCodeView = new ImageView(this);
		qrCodeView.setScaleType(ImageView.ScaleType.FIT_XY);
		qrCodeLocationRule = SpUtils.getInt("qrCodeLocationRule", 4);// 默认位置：右下
        area_show_model_id = SpUtils.getInt("area_show_model_id", 231) ;
        isAlongSetBg = SpUtils.getBoolean("isAlongSetBg", false);
        // Only 231 to 234 are laid out here, and 232 sets isFullScreen before falling into the 231
        // layout. Each branch stores the picture area in viewpagerT/L/W/H and calls
        // setViewSizeAndXY(int), which also stores textAreaTop as -1000, the marker tested below.
        switch (area_show_model_id){//默认值填直播制式
            case 232://232：图片控件全屏
                isFullScreen = true;
            case 231://231：全屏
                SpUtils.put("viewpagerT", 1);
                SpUtils.put("viewpagerL", 0);
                SpUtils.put("viewpagerW", LinearLayout.LayoutParams.MATCH_PARENT);
                SpUtils.put("viewpagerH", LinearLayout.LayoutParams.MATCH_PARENT);
                setViewSizeAndXY(2);
                break;
            case 233://233：左右占
                SpUtils.put("viewpagerT", -2);
                SpUtils.put("viewpagerL", 0);
                SpUtils.put("viewpagerW", (int)(Utils.app_width*0.5));
                SpUtils.put("viewpagerH", LinearLayout.LayoutParams.MATCH_PARENT);
                setViewSizeAndXY(1);
                break;
            case 234:
                SpUtils.put("viewpagerT", 1);
                SpUtils.put("viewpagerL", (int)(Utils.app_width*0.5));
                SpUtils.put("viewpagerW", (int)(Utils.app_width*0.5));
                SpUtils.put("viewpagerH", LinearLayout.LayoutParams.MATCH_PARENT);
                setViewSizeAndXY(3);
                // setViewSizeAndXY(3) has already set isExistPicArea, so the video container is
                // shown here.
                if (isExistPicArea) {
                    ll_videoview.setVisibility(View.VISIBLE);
                }
                break;
        }

		// -1000 is the marker for no text area. A missing key reads as 0, so it counts as a text
		// area.
		if (SpUtils.getInt("textAreaTop",0)!=-1000) {//-1000为没有设置文字区域!
            // This is set before the type-4 call below, so that call switches the model to 240.
            isExistTextArea = true;
            rl_leave_word.setVisibility(View.VISIBLE);
            int t1 = SpUtils.getInt("textAreaTop", 0);
            int l1 = SpUtils.getInt("textAreaLeft", 0);
            int w1 = SpUtils.getInt("textAreaWidth", 100);
            int h1 = SpUtils.getInt("textAreaHeight", 100);
            setViewSizeAndXY(4, l1, t1, w1, h1);
		}
        // -10 is the marker for no picture area. For models 231 to 234 the value was just written
        // above. With 233 it is -2, which keeps the current top margin.
        int viewpagerT = SpUtils.getInt("viewpagerT", -10);
        isExistPicArea = !(viewpagerT == -10);
        recordWindowLog("viewpagerT="+viewpagerT+" isExistPicArea="+isExistPicArea);
		if (isExistPicArea) {
			int marginLeft = SpUtils.getInt("viewpagerL",0);
			int width = SpUtils.getInt("viewpagerW",0);
			int height = SpUtils.getInt("viewpagerH",0);
			setViewSizeAndXY(1, marginLeft, viewpagerT, width, height);
		}
		int w = SpUtils.getInt("qrCodeViewW", 200);
		int h = SpUtils.getInt("qrCodeViewH", 200);
		// Type 2 ignores left and top. Position comes only from qrCodeLocationRule, and size
		// defaults to 200x200.
		setViewSizeAndXY(2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, w, h);

        tv_file_title = new TextView(this);
        tv_file_title.setBackgroundColor(Color.parseColor("#99000000"));
        tv_file_title.setTextSize(20);
        tv_file_title.setTextColor(Color.WHITE);
        tv_file_title.setGravity(Gravity.CENTER);
        tv_file_title.setPadding(20, 12, 20, 12);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.bottomMargin = 24;
        tv_file_title.setLayoutParams(params1);
        rl_root.addView(tv_file_title);
        tv_file_title.setVisibility(View.INVISIBLE);
        tipToastUtil = new TipToastUtil(this);
	}


    /**
     * 按制式设置控件大小和位置
     *
     * @param singleType 制式类型
     */
    private void setViewSizeAndXY(int singleType) {
        // Every model layout forces the QR code to bottom-right (rule 4), stores that rule and
        // hides the message box, whatever rule was stored before.
        isExistPicArea = true;
        qrCodeLocationRule = 4;
        SpUtils.put("qrCodeLocationRule", 4);
        SpUtils.put("textAreaTop", -1000);//-1000表示不显示文字区域
        rl_leave_word.setVisibility(View.GONE);
        switch (singleType) {
            case 1:       //左右占（233）
                setViewSizeAndXY(1, 0, -2, (int)(Utils.app_width*0.5), LinearLayout.LayoutParams.MATCH_PARENT);//图片占左半边，-2表示不改上边距
                setViewSizeAndXY(2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 200, 200);//二维码右下角 200*200px
                int t1 = SpUtils.getInt("textAreaTop", 0);
                int l1 = SpUtils.getInt("textAreaLeft", 0);
                int w1 = SpUtils.getInt("textAreaWidth", 100);
                int h1 = SpUtils.getInt("textAreaHeight", 100);
                setViewSizeAndXY(4, l1, t1, w1, h1);
                break;
            case 2://直播制式(231)
                setViewSizeAndXY(1, 0, 0, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                setViewSizeAndXY(2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 200, 200);
                t1 = SpUtils.getInt("textAreaTop", 0);
                l1 = SpUtils.getInt("textAreaLeft", 0);
                w1 = SpUtils.getInt("textAreaWidth", 100);
                h1 = SpUtils.getInt("textAreaHeight", 100);
                setViewSizeAndXY(4, l1, t1, w1, h1);
                break;
            case 3://图片占右半边(234)
                setViewSizeAndXY(1, (int)(Utils.app_width*0.5), 0, (int)(Utils.app_width*0.5), LinearLayout.LayoutParams.MATCH_PARENT);//图片占满一边
                setViewSizeAndXY(2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 200, 200);
                t1 = SpUtils.getInt("textAreaTop", 0);
                l1 = SpUtils.getInt("textAreaLeft", 0);
                w1 = SpUtils.getInt("textAreaWidth", 100);
                h1 = SpUtils.getInt("textAreaHeight", 100);
                setViewSizeAndXY(4, l1, t1, w1, h1);
                break;
        }
    }


    /**
     * 设置控件大小和位置
     *
     * @param viewType 1:视频视图 2:二维码视图 3:跑马灯 4:留言框
	 */

	private void setViewSizeAndXY(int viewType, int left, int top, int width, int height) {
		if (viewType == 1) {
			RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) ll_main_image.getLayoutParams();
			// -2 is LayoutParams.WRAP_CONTENT, used here to mean leave this margin unchanged.
			// Width and height are always applied.
			if (left != LinearLayout.LayoutParams.WRAP_CONTENT) {// -2
				p1.leftMargin = left;
			}
			if (top != LinearLayout.LayoutParams.WRAP_CONTENT) {// -2
				p1.topMargin = top;
			}
			p1.width = width;
			p1.height = height;
			ll_main_image.setLayoutParams(p1);
			// Both containers get the same params instance, so they share margins and size.
			ll_videoview.setLayoutParams(p1);
            boolean b = false;
            // A failing player check is only logged, so the resize still completes.
            try {
                if (plVideoView.isPlaying()) {
                    b = true;
                }
                if (b) {
                        update_tip.sendEmptyMessage(1007);
                }
            } catch (Exception e) {
                recordWindowLog(getMethodName() + e.getMessage());
            }
			isFullScreenMode = false;
			// update_tip must exist before initView runs. This send is outside the try, so a null
			// handler throws out of the layout call.
			update_tip.sendEmptyMessage(1002);
		}
//		 二维码视图
		else if (viewType == 2) {
			// A new params object is built on each call, so alignment rules from an earlier
			// placement do not pile up.
			RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(width, height);
			switch (qrCodeLocationRule) {
			case 1:
                p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                p2.leftMargin = 10;
                p2.leftMargin = 10;
				break;
			case 2:
                p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                p2.leftMargin = 10;
                p2.bottomMargin = 10;
                break;
			case 3:
                p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                p2.topMargin = 10;
                p2.rightMargin = 10;
				break;
			default:
                p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                p2.bottomMargin = 10;
                p2.rightMargin = 10;
			}
			qrCodeView.setLayoutParams(p2);
		}
//		跑马灯
		else if (viewType == 3) {
			RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) rl_marquee.getLayoutParams();
			// Type 3 uses only top; left, width and height are ignored.
			p3.topMargin = top;
			rl_marquee.setLayoutParams(p3);
		} else if (viewType == 4) {
			// Only a visible message box is resized, so callers must show it first.
			if (rl_leave_word.getVisibility() == View.VISIBLE) {
                showMarqueeMsg(false);
                RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) rl_leave_word.getLayoutParams();
                p4.width = width;
                p4.height = height;
                p4.topMargin = top;
                p4.leftMargin = left;
                rl_leave_word.setLayoutParams(p4);
                // Size is in sp, with a default of 20. Line spacing adds an extra amount (default
                // 16) to each line, with a multiplier of 1.
                tv_leave_word_body.setTextSize(TypedValue.COMPLEX_UNIT_SP, SpUtils.getFloat("textAreaSize", 20));
                tv_leave_word_body.setTextColor(SpUtils.getInt("textBodyColor", Color.BLACK));
                tv_leave_word_body.setLineSpacing(SpUtils.getFloat("textAreaLineSpace", 16), 1.0f);

                // When a text area exists, the model is switched to 240 and words are allowed.
                // Both values are also stored.
                if (isExistTextArea) {
                    SpUtils.put("area_show_model_id", 240);
                    area_show_model_id = 240;
                    SpUtils.put("isChannelAllowWord", true);
                    isChannelAllowWord = true;
                    isFullScreenMode = false;
                    update_tip.sendEmptyMessage(1002);
                }
            }
        }
    }

    private void addVideoFileToDb(String fileName) {
        // Each name is followed by ";", for example "a.mp4;b.mp4;".
        String localVideoFileNames = sharedPreferences.getString("VDName", "");//存储所有的文件名，分号为分割符
        long currentTime = System.currentTimeMillis();
        String latelyUseTime = currentTime + "";   // 当前时间作为最近使用时间
        String videoDbName = "VDN" + fileName;
        recordWindowLog(getLineNumber() + ":Add video file to localVideoFileNames:"
                + localVideoFileNames + "\n\r:videoDbName--" + videoDbName + "\n\r:latelyUseTime--" + latelyUseTime);
        // The key is "VDN" plus the file name, and the value is the time in milliseconds as text.
        // delVideoFile picks the smallest of these.
        editor.putString(videoDbName, latelyUseTime).apply();//以VDN为开头，后面接上文件名来存储最近播放的时间
        // contains() is a substring test on the whole list string, not an exact name match.
        if (!localVideoFileNames.contains(fileName)) {
            localVideoFileNames = localVideoFileNames + fileName + ";";
            editor.putString("VDName", localVideoFileNames).apply();
            recordWindowLog(getLineNumber() + ":localVideoFileNames--" + localVideoFileNames);
        }
    }

    private void delVideoFileFromDb(String fileName) {
        try {
            String videoDbName = "VDN" + fileName;
            String localVideoFileNames = sharedPreferences.getString("VDName", "");//存储所有的文件名，分号为分割符
            recordWindowLog(getLineNumber() + ":localVideoFileNames--" + localVideoFileNames + "\n\r:fileName--" + fileName);
            if (localVideoFileNames.contains(fileName)) {//判断有就去掉
                // Removing "name;" keeps the list in its trailing-separator form.
                String fileNamesAfterDeal = localVideoFileNames.replace(fileName+";", "");
                editor.putString("VDName", fileNamesAfterDeal).apply();
                recordWindowLog(getLineNumber() + ":fileNamesAfterDeal--" + fileNamesAfterDeal);
            }
            // The time key is removed even when the name was not in the list.
            editor.remove(videoDbName).apply();
            // apply() updates the in-memory values at once, so this read sees the new list.
            String vf1 = sharedPreferences.getString("VDName", "");
            recordWindowLog(getLineNumber() + ":delVideoFileFromDb vf1:" + vf1);
        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog(getLineNumber() + ":ERROR!!! Delete video file from db --", e);
        }
    }


    /**
     * 判断某fileName是否在待播放列表中
     */
    private boolean checkIsPlaying(String fileName) {
        recordWindowLog(getLineNumber() + ":The checked fileName:" + fileName);
        // A null or empty play list means no name is in it, so every check returns false.
        if (CommUtils.downloadaddr != null && CommUtils.downloadaddr.length > 0) {
            recordWindowLog(getLineNumber() + ":Need to play videoNames:" + Arrays.toString(CommUtils.downloadaddr));
            for (String videoUrl : CommUtils.downloadaddr) {
                String tmpFileName = parseNameByUrl(videoUrl);
                if (tmpFileName.equals(fileName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 删除本地实时文件
     */
    private String delRTVideoFile() {
        recordWindowLog("自动删除实时视频文件");
        String ret = "";
        try {
            recordWindowLog(getLineNumber() + ":delRTVideoFile-- ");
            String rds = sharedPreferences.getString("addrtInfoVideoId_yj", "");
            if (rds.length() > 0) {
                // split drops trailing empty strings, so "11;12;" gives "12" as the last id. A
                // list of only ";" gives an empty array, and nothing is sent.
                String[] cronIdArr = rds.split(";");
                if (cronIdArr.length > 0) {
                    // The last id is sent with message 705 and returned. An empty string means
                    // there was no id or an exception occurred.
                    messageSend(705, 0, (cronIdArr[cronIdArr.length - 1]));
                    ret = cronIdArr[cronIdArr.length - 1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog(getLineNumber() + ": ERROR!!! Delete video file from rt  ", e);
            return "";
        }
        return ret;
    }

    /**
     * 删除本地实时图片文件
     */
    private String delRTImageFile() {
        recordWindowLog(getLineNumber() + "自动删除实时图片文件");
        String ret = "";
        try {
            recordWindowLog(getLineNumber() + ":delRTVideoFile-- ");
            String rds = sharedPreferences.getString("addrtInfoImageId_yj", "");
            if (rds.length() > 0) {
                String[] cronIdArr = rds.split(";");
                if (cronIdArr.length > 0) {
                    // The last id is taken, so "7;8;9" gives "9".
                    ret = (cronIdArr[cronIdArr.length - 1]);
                    String mediaId = ret;

                    String imgIdKey = "RTImg_" + mediaId;
                    String s = "RTImgTit_" + mediaId;
                    String mediaUrl = sharedPreferences.getString(imgIdKey, "");//获取url
                    parseNameByUrl(mediaUrl);

                    rds = deleteIdFromIds(rds, mediaId);

                    imgIdKey = "RTImg_" + mediaId;
                    String imgTitleKey = "RTImgTit_" + mediaId;
                    String imgChannelId = "RTImgCi_" + mediaId;

                    // The three per-image keys and the shortened id list are written in one edit.
                    editor.remove(imgIdKey)
                            .remove(imgTitleKey)
                            .remove(imgChannelId)
                            .putString("addrtInfoImageId_yj", rds)
                            .apply();//存储图片id
                }
            }
        } catch (Exception e) {
            recordWindowLog(getLineNumber() + ": ERROR!!! Delete video file from rt  ", e);
            return "";
        }
        return ret;
    }


    /**
     * 自动删除视频文件（最近没播放的）
     */
    private String delVideoFile() {
        recordWindowLog(getLineNumber() + "自动删除视频文件");
        String retFileName = "";
        try {
            String localVideoFileNames = sharedPreferences.getString("VDName", "");
            recordWindowLog(getLineNumber() + ":localVideoFileNames-- " + localVideoFileNames);
            // -1 means no time has been found yet. Stored times are positive milliseconds, so they
            // never equal it.
            long rfTime = -1;
            if (!localVideoFileNames.isEmpty()) {
                String[] videoNames = localVideoFileNames.split(";");
                rfTime = -1;
                retFileName = "";
                for (String videoName : videoNames) {
                    String vdn = "VDN" + videoName;
                    String latelyUseTime = sharedPreferences.getString(vdn, "");
                    recordWindowLog(getLineNumber() + ":vdn:" + vdn + "\n\r:latelyUseTime--" + latelyUseTime);
                    if (!latelyUseTime.isEmpty()) {
                        // A non-numeric time throws, and the catch then returns "".
                        long time = Long.valueOf(latelyUseTime);
                        if (rfTime == -1) {//取第一个时间为基准值
                            rfTime = time;
                            retFileName = videoName;
                        } else {
                            if (rfTime > time) {//比较最小值时间，就记录下最小的时间的文件名和时间
                                rfTime = time;
                                retFileName = videoName;
                            }
                        }
                    } else {
                        // Entries with no stored time are dropped from the list, and empty names
                        // are skipped. videoNames was split from the string read earlier, so these
                        // removals do not change the loop.
                        if (videoName.length() != 0) delVideoFileFromDb(videoName);//删除最近使用时间记录为空的记录
                    }
                }
            }
            // 删除最近没使用的文件
            if (rfTime != -1) {//找到了最久未使用的文件
                // The oldest file is kept if it is still in the play list, but its name is still
                // returned.
                if (!checkIsPlaying(retFileName)) {
                    delVideoFileFromDb(retFileName);
                    // appworkpath is joined without a separator, so it must end with one.
                    File file = new File(CommUtils.appworkpath + retFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    recordWindowLog(getLineNumber() + ":delete " + retFileName);
                }
            }
            // Besides the oldest file, every file in the work directory with a dot in its name
            // that is not in the play list is deleted.
            File dirFile = new File(CommUtils.appworkpath);
            // listFiles() returns null if the directory is missing. The loop then throws, and the
            // method returns "".
            File[] listFiles = dirFile.listFiles();
            for (File f : listFiles) {
                String local = f.getCanonicalPath();
                String remoteFileName = f.getName();
                recordWindowLog(getLineNumber() + ":local:" + local + ":remote:" + remoteFileName + "!!!");
                if (remoteFileName.contains(".")) {
                    if (!checkIsPlaying(remoteFileName)) {//文件不在播放列表中
                        File file = new File(local);
                        if (file.exists()) {
                            file.delete();
                        }
                        recordWindowLog(getLineNumber() + ":delete " + local);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordWindowLog(getLineNumber() + ": ERROR!!! Delete video file from db  ", e);
            return "";
        }
        return retFileName;
    }

    private void reportError(String str, int subType) {
        UploadListModel model = new UploadListModel();
        model.setDevicesn(CommUtils.PlayerDeviceSn);
        model.setType("warning");
        model.setSub_type(subType);
        // A null message is sent as the text "null". gson must be set before this is called.
        model.setMessage(str == null ? "null" : str);

        String jsonStr2 = gson.toJson(model);
                sendDataToServer(jsonStr2);
    }

    /**
     * @param videoIds 实时视频列表
     */
    private void downloadRTVideoLogic(final String[] videoIds) {
        // The single-thread executor runs downloads one at a time, in submission order. The array
        // is captured, not copied, so the caller must not change it afterwards.
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                downloadVideoByOss(videoIds);
            }
        });

    }

}
