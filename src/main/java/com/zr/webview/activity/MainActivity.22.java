package com.zr.webview.activity;

import aidl.IMyAidlInterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.tencent.smtt.sdk.a_2;
import com.zr.webview.R;
import com.zr.webview.adapter.PopupChannelListAdapter;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.Utils;
import com.zr.webview.view.CommomDialog;
import com.zr.webview.view.PLVideoView1;
import io.netty.channel.Channel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import org.apache.log4j.Logger;

public class MainActivity extends BaseActivity {

    private LinearLayout ll_videoview;
    private LinearLayout ll_office;
    private int currentHtmlId;// 当前播放的本地网页id
    private PLVideoView1 plVideoView;

    private boolean isFullScreenMode;// 是否处于全屏模式
    private Logger logger;

    private String appName;// 应用名称
    private int gjno = 12345;
    private int mCurrentStatus = 1;
    private String videoUrl;
    private String currentUrl;
    private String deviceSn;// 设备号
    private int isHasOwner;// 是否绑定了用户
    private boolean is_snapshot;// 是否截图
    private int mCurrentUrlType = 1;
    private int mVideoAngle;
    private List<ImgPagerAdapterModel> picAdapterList;
    private ScheduledExecutorService scheduledExecutorService;
    private int viewPagerCurrentPosition;// 当前viewpager页码
    private long mExitTime;
    private boolean isNettyConnectByService;
    private Activity mainActivity;
    private boolean isViewPagerBorderLeft;// 在Viewpager向左边界时判断
    private boolean isViewPagerBorderRight;
    private int currentOfficeIndex;
    private boolean playUrlTag;
    private int mCurrentPlayChannel;

    private long mLastPressKeyTime;// 按下按键的时间

    private int theBigNumForShowPic;

    /* netty管道 */
    private Channel channel;
    boolean isExistPicArea;
    private boolean isChangePicByKey;
    public IMyAidlInterface iMyAidlInterface;// 绑定service
    private Map<Integer, long[]> htmlPlayLogMap;
    Handler update_tip;
    private boolean isIntoHtmlActivity;
    private boolean isIntoInitQrActivity;
    Runnable picTimeRunnable;
    private Runnable channelListShowRunnable;

    /**
     * Restarts the picture timer and, for key presses, shows the picture position or leaves the
     * pictures at the left edge.
     */
    private void resetViewPagerTime(boolean isPressKey, boolean leftKey, int delaySec) {
        isChangePicByKey = true;
        try {
            // Runs at most once per 2 s; delaySec is in seconds, e.g. 5 posts the timer 5000 ms
            // out.
            if (System.currentTimeMillis() - mExitTime > 2000 && scheduledExecutorService != null) {
                mExitTime = System.currentTimeMillis();
                scheduledExecutorService.shutdownNow();
                update_tip.removeCallbacks(picTimeRunnable);
                update_tip.postDelayed(picTimeRunnable, delaySec * 1000);
            }
            if (isPressKey && picAdapterList != null && picAdapterList.size() >= 1 && iv_show_pic.getVisibility() == View.VISIBLE) {
                // && binds before ||: this is (several pictures and imageSettingnums != 1) or any
                // other content allowed.
                if (picAdapterList.size() != 1 && CommUtils.imageSettingnums != 1 || judgeVideosAllowable()
                        || judgeHtmlAllowable() || judgeOfficeAllowable()) {
                    // On channel 0 the count shown is capped at imageSettingnums; e.g. 10 pictures
                    // with a setting of 6 shows "/6".
                    if (picAdapterList.size() > CommUtils.imageSettingnums && mCurrentPlayChannel == 0) {
                        theBigNumForShowPic = CommUtils.imageSettingnums;
                    } else {
                        theBigNumForShowPic = picAdapterList.size();
                    }
                    if (leftKey) {
                        isViewPagerBorderRight = false;
                        // At position 0 the first left press only shows the index and arms the
                        // border flag; the next one leaves the pictures.
                        if (viewPagerCurrentPosition <= 0) {
                            if (!isViewPagerBorderLeft && picAdapterList.size() != 1) {
                                showImgIndex();
                                isViewPagerBorderLeft = true;
                            } else {
                                // 已到左边界，切换到文档或视频
                                isViewPagerBorderLeft = false;
                                if (judgeOfficeAllowable()) {
                                    // Office content always restarts from the first document.
                                    currentOfficeIndex = 0;
                                    update_tip.sendEmptyMessage(704);
                                } else if (judgeVideosAllowable()) {
                                    playUrlTag = true;
                                    messageSend(1007, 1, null);
                                } else {
                                    showTextToast("图片：" + theBigNumForShowPic + "/" + theBigNumForShowPic, 1000, 83);
                                }
                            }
                        } else {
                            showImgIndex();
                        }
                    } else {
                        showImgIndex();
                    }
                } else {
                    showTextToast("仅有一张图片", 1000, 83);
                    String imgPath = picAdapterList.get(0).getImgPath();
                    showFileTitle(imgPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImgIndex() {// 显示当前图片序号
        int showPicNum = viewPagerCurrentPosition + 1;
        // Keeps the shown number within 1..theBigNumForShowPic; e.g. position 7 with a cap of 6
        // shows 6/6.
        if (showPicNum <= 0) {
            showPicNum = 1;
        } else if (showPicNum > theBigNumForShowPic) {
            showPicNum = theBigNumForShowPic;
        }
        showTextToast("图片：" + showPicNum + "/" + theBigNumForShowPic, 1000, 83);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {// 回传值

            // No break here: after deleting the image, case 2022 falls through into 202's reset,
            // so the HTML play log, the activity flags and the QR screen are handled on that path
            // too.
            case 2022:
                // A negative pager position is clamped to 0, so this still reads the first entry;
                // it assumes the list is not empty.
                deleteSingleImage(picAdapterList.get(viewPagerCurrentPosition >= 0 ? viewPagerCurrentPosition : 0).getMediaId());
            case 202:
                if (currentHtmlId != 0) {
                    if (htmlPlayLogMap.get(currentHtmlId) != null) {
                        long playNum = htmlPlayLogMap.get(currentHtmlId)[0];
                        long startTimeOfOne = htmlPlayLogMap.get(currentHtmlId)[1];
                        // The entry becomes {count + 1, seconds since the stored value}; e.g. {3,
                        // a time 10 000 ms ago} becomes {4, 10}.
                        htmlPlayLogMap.put(currentHtmlId, new long[]{++playNum, (System.currentTimeMillis() - startTimeOfOne) / 1000});
                    }
                    currentHtmlId = 0;
                }
                isIntoInitQrActivity = false;
                isIntoHtmlActivity = false;
                isPausePlayAllContent(false, false);
                intoInitQrActivity();
                break;

            // Next channel wraps from the last index (the carousel) to 0; playUrlTag is cleared on
            // the wrap and on reaching the last index.
            case 1000:
                isNeedShowChannelNum = true;
                if (mCurrentPlayChannel >= channelTotalNum - 1) {
                    mCurrentPlayChannel = 0;
                    playUrlTag = false;
                } else {
                    mCurrentPlayChannel++;
                    if (mCurrentPlayChannel == channelTotalNum - 1) {
                        playUrlTag = false;
                    }
                }
                plVideoView.setChannelNum(mCurrentPlayChannel);
                showChannelNum();
                // A single shared runnable debounces the key: one created earlier is only
                // unposted, not replaced.
                if (pressKeyRunnable == null) {
                    pressKeyRunnable = new Runnable() {
                        @Override
                        public void run() {
                            changeChannelLogic(false);
                            pressKeyRunnable = null;
                        }
                    };
                } else {
                    update_tip.removeCallbacks(pressKeyRunnable);
                }
                // A press more than 300 ms after the previous one switches at once; faster presses
                // only switch 500 ms after the last one.
                if (System.currentTimeMillis() - mLastPressKeyTime > 300) {// 延迟切换频道
                    changeChannelLogic(false);
                } else {
                    update_tip.postDelayed(pressKeyRunnable, 500);
                }
                mLastPressKeyTime = System.currentTimeMillis();
                break;
            // Mirror of 1000: previous channel, wrapping from 0 to the last index.
            case 1001:
                isNeedShowChannelNum = true;
                if (mCurrentPlayChannel <= 0) {
                    mCurrentPlayChannel = channelTotalNum - 1;
                    playUrlTag = false;
                } else {
                    mCurrentPlayChannel--;
                    if (mCurrentPlayChannel == 0) {
                        playUrlTag = false;
                    }
                }
                plVideoView.setChannelNum(mCurrentPlayChannel);
                showChannelNum();
                if (pressKeyRunnable == null) {
                    pressKeyRunnable = new Runnable() {
                        @Override
                        public void run() {
                            changeChannelLogic(false);
                            pressKeyRunnable = null;
                        }
                    };
                } else {
                    update_tip.removeCallbacks(pressKeyRunnable);
                }
                if (System.currentTimeMillis() - mLastPressKeyTime > 300) {// 延迟切换频道
                    changeChannelLogic(false);
                } else {
                    update_tip.postDelayed(pressKeyRunnable, 500);
                }
                mLastPressKeyTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
    }

    private Runnable pressKeyRunnable;// 当按频道按键的延迟切换频道
    private int channelTotalNum;// 频道总数量

    private HashMap<Integer, String> channelIndexToId;

    /**
     * Switches content to channel number num; isAutoChange is not read here.
     */
    private void doChange(int num, boolean isAutoChange) {
        stopVideoOrAudio();
        // The view is reset to "0" before any lookup, so an early return below still leaves it on
        // that id.
        plVideoView.changeVideosByChannelId("0");
        if (channelIndexToId == null) {
            return;
        }
        // A number past the channel count has no channel, so video is stopped and the picture area
        // restored on the handler thread.
        if (num > CommUtils.channelIdToName.size()) {
            update_tip.post(new Runnable() {
                @Override
                public void run() {
                    stopVideoOrAudio();
                    isFullScreenMode = false;
                    ll_videoview.setVisibility(View.GONE);
                    iv_show_pic.setVisibility(isExistPicArea ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            // Channel numbers count back from the map size: with 3 channels, num 1 reads index 2
            // and num 3 reads index 0, while num 0 asks for index 3, which showChannelNum does not
            // fill for that size, so currentId is null.
            String currentId = channelIndexToId.get(CommUtils.channelIdToName.size() - num);
            // An id of "0" is treated the same as no channel id.
            if (currentId != null && currentId.equals("0")) {
                currentId = null;
            }
            getImgInfoBySp(currentId);
            plVideoView.changeVideosByChannelId(currentId);
            // A channel with no pictures falls back to messages 1002 and 1007.
            if (picAdapterList == null || picAdapterList.size() <= 0) {
                update_tip.sendEmptyMessage(1002);
                update_tip.sendEmptyMessage(1007);
            }
        }
    }

    private PopupWindow channelNumPopup;
    private ListView lv_pop_channel;
    private void changeChannelLogic(boolean isAutoInto) {
        doChange(mCurrentPlayChannel, isAutoInto);
        // The limit is size, not size - 1, so the carousel entry (index == size) is saved as well.
        if (CommUtils.channelIdToName != null && CommUtils.channelIdToName.size() >= mCurrentPlayChannel) {
            SpUtils.put("mCurrentPlayChannel", mCurrentPlayChannel);// 保存当前频道号
        }
        recordWindowLog("切换频道--mCurrentPlayChannel=" + mCurrentPlayChannel);
        try { // 切换频道后关闭视频、留言和文档界面
            isFullScreenMode = false;
            ll_videoview.setVisibility(View.GONE);
            rl_leave_word.setVisibility(View.GONE);
            ll_office.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only the first back event counts; an open channel list absorbs it and nothing else
        // happens.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {// 退出应用
            if (channelNumPopup != null && channelNumPopup.isShowing()) {
                channelNumPopup.dismiss();
                channelNumPopup = null;
                return flag;
            }
            // For this channel, back opens the QR screen instead of the exit dialog.
            if (CommUtils.AppChannel.equals("华为")) {
                Intent intent = new Intent(mainActivity, PhotoQrCodeActivity.class);
                intent.putExtra("QRCodeStr", CommUtils.QRCodeString);
                intent.putExtra("input_type", 2);
                startActivity(intent);
            } else {
                new CommomDialog(this, R.style.dialog, "确定要退出一键上屏吗？", new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            destroyAll(false, null, 1010);
                        }
                    }
                }).setTitle("退出应用").show();
            }
        }
        // Content is paused before the menu opens, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {// 菜单键
            isPausePlayAllContent(true, false);
            showMenuList();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void refreshQrCode() {// 刷新二维码
        String data = CommUtils.getRegistToServer1(appName, gjno, mCurrentStatus, getVolume(), currentUrl, mCurrentUrlType, deviceSn, videoUrl, CommUtils.Server_RegistCode, CommUtils.AppVersion,
                getEquipmentInfo.getIMEI(), getEquipmentInfo.getIMSI(), getEquipmentInfo.getBoard(), getEquipmentInfo.getBootLoader(), getEquipmentInfo.getCpu(), getEquipmentInfo.getCpu2(), getEquipmentInfo.getBrand()
                , getEquipmentInfo.getDevice(), getEquipmentInfo.getDisplay(), getEquipmentInfo.getModel(), getEquipmentInfo.getMacAddress(), getEquipmentInfo.getHardWare(), getEquipmentInfo.getSerial(), getEquipmentInfo.getSDK(), getEquipmentInfo.getTotalMemory()
                , getEquipmentInfo.getRelease(), getEquipmentInfo.getManufacturer(), getEquipmentInfo.getSDTotalSize(), getEquipmentInfo.getSDAvailableSize(), getEquipmentInfo.getRomTotalSize(), getEquipmentInfo.getRomAvailableSize(), getDefaultMediaId(), getDefaultMediaUpdateTime(), isHasOwner, CommUtils.AppChannel, is_snapshot, a_2.a, mVideoAngle);
        recordWindowLog("重新刷新二维码");
        // When the service owns the netty link, data goes through the bound interface; if it is
        // not bound yet, this refresh is dropped.
        if (isNettyConnectByService) {
            try {
                if (iMyAidlInterface != null) {
                    iMyAidlInterface.activitySendToServer(-1, data);// 发送数据到netty
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (logger != null) logger.debug("refresh_qrcode - " + data);
            CommUtils.sendNettyData(channel, data, true);
        }
    }

    private boolean isNeedShowChannelNum;

    private void showChannelNum() {// 显示频道列表
        // One-shot: only the channel keys set this flag, so other callers do not pop the list up.
        if (!isNeedShowChannelNum) return;
        isNeedShowChannelNum = false;

        if (channelIndexToId == null) {
            channelIndexToId = new HashMap<>();
        }

        // The popup is built and shown once; later calls only refresh its list. Width is 16% of
        // the screen, e.g. 1920 px gives 307.
        if (channelNumPopup == null) {
            View view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_channel_num, null);
            lv_pop_channel = (ListView) view.findViewById(R.id.lv_pop_channel);
            channelNumPopup = new PopupWindow(view, (int) (Utils.screen_Width * 0.16), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not focusable, so key presses keep reaching this activity while the list is open.
            channelNumPopup.setFocusable(false);
            channelNumPopup.setOutsideTouchable(false);
            channelNumPopup.setBackgroundDrawable(new BitmapDrawable());
            channelNumPopup.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
        }

        List<String> channelList = new ArrayList<>();
        if (CommUtils.channelIdToName.size() > 0) {
            int index = 0;
            for (Map.Entry<String, String> chanelMap : CommUtils.channelIdToName.entrySet()) {
                Log.e("----", "channelId= " + chanelMap.getKey() + ", channelName = " + chanelMap.getValue());
                channelList.add(chanelMap.getValue());
                // Indexes follow the map's iteration order, which doSwitch relies on through
                // channelIndexToId.
                channelIndexToId.put(index, chanelMap.getKey());
                index++;
            }
        }

        // The carousel entry is always last, so channelTotalNum is map size + 1; e.g. 3 channels
        // give 4, with the carousel at index 3.
        channelList.add("轮播频道");
        channelTotalNum = channelList.size();
        lv_pop_channel.setAdapter(new PopupChannelListAdapter(getApplicationContext(), channelList, mCurrentPlayChannel));

        if (channelListShowRunnable == null) {
            channelListShowRunnable = new Runnable() {
                @Override
                public void run() {
                    if (channelNumPopup != null && channelNumPopup.isShowing()) {
                        channelNumPopup.dismiss();
                        channelNumPopup = null;
                    }
                    channelListShowRunnable = null;
                }
            };
        }
        // Removing first restarts the timer, so the list closes 7 s after the last channel change.
        update_tip.removeCallbacks(channelListShowRunnable);
        update_tip.postDelayed(channelListShowRunnable, 7 * 1000);
    }

    private View rl_leave_word;
    private ImageView iv_show_pic;// 图片轮播
}
