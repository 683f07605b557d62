/*
 * Runs the player activity's background duties: a repeating heartbeat step that counts its own
 * calls to decide when to save play logs, check log uploads and app updates, or show particle
 * effects; a daily restart in the 4 o'clock hour; retries for a missing background image or failed
 * picture downloads; and a Netty TCP client on port 15525 that registers or sends a heartbeat once
 * connected. Connection problems are reported by posting a Socket_Flag_Inactive DataActivityEvent
 * on EventBus rather than retried here. The channel, bootstrap and group fields are shared by
 * setup, the connect listener and teardown through onDestroy or destroyAll.
 */
package com.zr.webview.activity;

import aidl.IMyAidlInterface;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import com.google.gson.Gson;
import com.zr.webview.CrashApplication;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.model.playlog.DayLogModel;
import com.zr.webview.model.playlog.DeviceLogModel;
import com.zr.webview.model.playlog.PlayInfoLogModel;
import com.zr.webview.model.playlog.RebootLogModel;
import com.zr.webview.netty.MyClientInitializer;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.QuartzManager;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.VideoView;
import com.zr.webview.view.ijk.IjkVideoView;

import de.greenrobot.event.EventBus;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import org.apache.log4j.Logger;

/**
 * Exits through destroyAll end the process, so state here lasts only as long as the process does.
 */
public class MainActivity1 extends BaseActivity {

    private Activity mainActivity;
    //是否已经注册上、注册码是否正确
    private boolean InitialiseState = false;
    private Logger logger;
    /**
     * Passed as the gjno argument of both registration messages built in connectServerOnline.
     */
    private int gjno = 12345;
    /**
     * Sent in registration, stored as the gjno of the play log, and part of the play log file
     * name.
     */
    private String deviceSn;
    public IMyAidlInterface iMyAidlInterface;
    /**
     * Selects the send path for registration: true goes through iMyAidlInterface with code 2,
     * false writes straight to channel.
     */
    private boolean isNettyConnectByService;
    private Gson gson;
    /**
     * Stays false until the first heartForReboot call, which stamps bootTimes; restart checks
     * start from the second call.
     */
    private boolean timesSyncStatus;
    private long bootTimes;
    /**
     * Compared with the current minute during hour 4 to pick the single minute in which the daily
     * restart may fire.
     */
    private int rebootRandomMinute;

    /**
     * Incremented once per heartForConnectLogic call; its remainders schedule the periodic tasks.
     * After passing Integer.MAX_VALUE it wraps negative, but exact multiples still give a
     * remainder of 0.
     */
    private int heartbeatCount = 0;
    private int heartbeatCount2 = 0;
    private boolean isIntoInitQrActivity;
    private boolean is_snapshot;//是否已经截图
    /**
     * Persisted to preferences on every second heartbeat.
     */
    private long lastSendHeartMsgTime;
    /**
     * Null until a connect succeeds; closed and nulled again when createNettyChannel rebuilds the
     * connection.
     */
    private Channel channel;
    /**
     * Reset to 0 on a successful connect; only throttles how often connect exceptions are logged.
     */
    private int connectServerCount;
    private ChannelFutureListener channelFutureListener;
    /**
     * When true, the next successful connect sends the full registration and clears it; otherwise
     * a heartbeat is sent.
     */
    private boolean isFirstSendRegister;


    /**
     * 心跳服务器逻辑
     */
    private void heartForConnectLogic() {
        try {
            // Example: on call 10 the %2, %5 and %10 branches all fire, so the heartbeat time is
            // stored, the play log written and the heartbeat message logged; on call 58 the %2 and
            // %29 branches fire.
            heartbeatCount++;
            // A heartbeat goes out on every call; the returned message is reused only for logging.
            String rg2send = sendFastHeartEvent();
            if (heartbeatCount % 2 == 0) {
                logger.info("Heart logic to keep alive.");
                editor.putLong("lastSendHeartMsgTime", lastSendHeartMsgTime).apply();
            }
            if (heartbeatCount % 5 == 0) {
                writePlayLog();
            }
            if (heartbeatCount % 10 == 0) {
                recordWindowLog("Heart msg :" + rg2send);
            }
            if (heartbeatCount % 29 == 0) {
                checkIfUploadLog();
            }
            if (heartbeatCount % 61 == 0) {
                checkIfUpdateApp();
            }
            if (heartbeatCount % 1400 == 0) {
                if (SpUtils.getBoolean("tx_hby", false) || SpUtils.getBoolean("tx_fh", false) || SpUtils.getBoolean("tx_ly", false) || SpUtils.getBoolean("tx_bz", false)) {
                    // Posted to update_tip so showParticleEffects runs on that handler's looper
                    // thread instead of the calling thread.
                    update_tip.post(new Runnable() {
                        @Override
                        public void run() {
                            showParticleEffects();
                        }
                    });
                }
            }
        } catch (Exception e) {
            logger.error("Method heartForConnectLogic()!!", e);
        }
    }

    /**
     * Builds one DeviceLogModel nested as device, one day, one power-on entry, then per-media
     * counts, serialises it with Gson and saves it under rt/play_log named by date and deviceSn.
     */
    private void writePlayLog() {
        List<PlayInfoLogModel> list = new ArrayList<>();
        for (AppFileBean fileBean : allFileList) {
            PlayInfoLogModel model = new PlayInfoLogModel();
            model.setMedia_id(fileBean.getMedia_id());
            // Media with no entry in playLogMap are left out of the log.
            if (playLogMap.get(fileBean.getMedia_id()) != null) {
                model.setPlayback_num(playLogMap.get(fileBean.getMedia_id()));
                if (fileBean.getMedia_type().equals("image")) {
                    // Images and office files use count times a fixed interval: 3 plays with an
                    // interval of 10 give 30.
                    model.setPlayback_time(playLogMap.get(fileBean.getMedia_id()) * CommUtils.imageSettinginterval);
                } else if (fileBean.getMedia_type().equals("office")) {
                    model.setPlayback_time(playLogMap.get(fileBean.getMedia_id()) * CommUtils.officeSettingInterval);
                } else {
                    // Other media use count times the duration stored in videoTimeMap for that id,
                    // narrowed to int.
                    model.setPlayback_time((int) (playLogMap.get(fileBean.getMedia_id()) * videoTimeMap.get(fileBean.getMedia_id())));
                }
                list.add(model);
            }
        }
        // HTML entries carry their own totals: value[0] is the play count and value[1] the play
        // time, both narrowed to int.
        if (htmlPlayLogMap != null && htmlPlayLogMap.size() > 0) {
            for (Iterator<Map.Entry<Integer, long[]>> it = htmlPlayLogMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, long[]> entry = it.next();
                int mediaId = entry.getKey();
                long[] value = entry.getValue();
                PlayInfoLogModel model = new PlayInfoLogModel();
                model.setMedia_id(mediaId);
                model.setPlayback_num((int) value[0]);
                model.setPlayback_time((int) value[1]);
                list.add(model);
            }
        }
        RebootLogModel rebootLogModel = new RebootLogModel();
        rebootLogModel.setPowerOn(list);
        long reBts = SpUtils.getLong("reboot_millis", 0L);
        long shutBts = SpUtils.getLong("shutdown_millis", 0L);
        rebootLogModel.setPower_time(reBts);
        // A shutdown stamp later than the boot stamp belongs to this session and is used;
        // otherwise none has been written since boot and the current time is used. Example: boot
        // 2000 and shutdown 1500 give the current time.
        if (reBts < shutBts) {
            rebootLogModel.setShutdown_time(shutBts);
        } else {
            rebootLogModel.setShutdown_time(System.currentTimeMillis());
        }
        List<RebootLogModel> rebootLogModelList = new ArrayList<>();
        rebootLogModelList.add(rebootLogModel);
        DayLogModel dayLogModel = new DayLogModel();
        // Uses the device's default locale and time zone; the same day string feeds both the date
        // field and the file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String day = sdf.format(new Date());
        dayLogModel.setDate(day);
        dayLogModel.setDatetime(System.currentTimeMillis());
        dayLogModel.setDayDevicesInfo(rebootLogModelList);
        List<DayLogModel> dayLogModelList = new ArrayList<>();
        dayLogModelList.add(dayLogModel);
        DeviceLogModel deviceLogModel = new DeviceLogModel();
        deviceLogModel.setGjno(deviceSn);
        deviceLogModel.setDevicesInfo(dayLogModelList);
        String logJson = gson.toJson(deviceLogModel);
        Log.e("&&&&", "" + logJson);
        FileDealUtil.saveStringFile(logJson, day + deviceSn + ".txt", "rt/play_log");
    }

    /**
     * 心跳服务器4点逻辑
     */
    private void heartForReboot() {
        if (timesSyncStatus) {
            Calendar calendar = Calendar.getInstance();
            // The restart window is the hour 4 only, and within it just the minute equal to
            // rebootRandomMinute.
            if (calendar.get(Calendar.HOUR_OF_DAY) == 4) {
                int nowMin = calendar.get(Calendar.MINUTE);
                if (nowMin == rebootRandomMinute) {
                    // Requires 60 seconds since bootTimes was stamped, so a process restarted
                    // inside that same minute does not restart again at once.
                    if ((System.currentTimeMillis() - bootTimes) > 60 * 1000) {
                        logger.info("Start to app auto reboot.");
                        // Passing true broadcasts the reboot action before the process is killed.
                        destroyAll(true, " 4点重启! ", 1009);
                    }
                }
            }
        } else {
            bootTimes = System.currentTimeMillis();
            timesSyncStatus = true;
        }
    }

    /**
     * 定时查找背景图，如果没有则再次下载
     */
    private void checkBkImageExist() {
        String bkImgUrl = sharedPreferences.getString("bkImgUrlKey", "");
        File bkImg = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/back_img.jpg");
        File bkImg1 = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/back_img1.jpg");
        // Downloads only when both background files are missing and a URL was saved; an empty
        // stored URL does nothing.
        if (!bkImg.exists() && !bkImg1.exists()) {
            if (!bkImgUrl.equals("")) {
                downloadPicShow(bkImgUrl, null, 0);
            }
        }
    }


    /**
     * 当图片下载失败一场的时候，每分钟重新下载检测一次
     */
    private void checkReDownloadPic() {
        // Triggers at most once per minute, only while isReDownloadPicFinish is set and a failure
        // record exists; the timestamp moves only when a retry is triggered.
        boolean downloadPicTrigger = false;
        if (isReDownloadPicFinish) {
            long nowTime = System.currentTimeMillis();
            if ((nowTime - heartEventUploadPicLastTime) > 60000) {
                String picFailed = sharedPreferences.getString("picDownloadFailRecord", "");
                if (picFailed.length() > 0) {
                    heartEventUploadPicLastTime = nowTime;
                    downloadPicTrigger = true;
                }
            }
        }
        if (downloadPicTrigger) {
            recordWindowLog("fail-download pic begin downloading!!!!");
            // Hands the retry off through messageSend with code 707.
            messageSend(707, 0, null);
        }
    }

    private void logCheckLogic(int timeMotion) {
        try {
            if (heartbeatCount2 % timeMotion == 0) {
            }
            heartbeatCount2++;
        } catch (Exception e) {
            recordWindowLog("ERROR!!! LogCheckLogic--", e);
        }
    }

    private void createNettyLogic() {
        // Runs on cachedThreadPool so connecting never blocks the calling thread; without network
        // it only posts the inactive event.
        cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (CrashApplication.getInstance().isNetworkAvailable()) {
                    logger.info("Net connect,create netty.");
                    createNettyChannel();
                } else {
                    logger.error("Net not connect,plan to reconnect netty!");
                    EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                }
            }
        });
    }

    private void createNettyChannel() {
        // An existing channel is closed and its group shut down, and bootstrap is nulled so a
        // fresh group and bootstrap are built below. Close errors are printed and ignored so the
        // rebuild still runs.
        if (channel != null) {
            try {
                channel.close();
                group.shutdownGracefully();
            } catch (Exception e) {
                e.printStackTrace();
            }
            channel = null;
            bootstrap = null;
        }
        try {
            // The bootstrap is built only on the first call or after teardown; otherwise the
            // existing one and its group are reused.
            if (bootstrap == null) {
                group = new NioEventLoopGroup();
                bootstrap = new Bootstrap();
                bootstrap.channel(NioSocketChannel.class);
                MyClientInitializer myClientInitializer = new MyClientInitializer();
                bootstrap.handler(myClientInitializer);
                bootstrap.group(group);
                bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
                bootstrap.option(ChannelOption.TCP_NODELAY, true);
                // A connect still pending after 20000 ms fails and is reported through the
                // listener's failure branch.
                bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 20000);
                bootstrap.remoteAddress(CommUtils.currentNettyServer, 15525);
                logger.debug("bootstrapInit !!");
            }
            // The address is rebuilt on every call from CommUtils.currentNettyServer, so a server
            // changed after the bootstrap was built still takes effect here.
            SocketAddress address = new InetSocketAddress(CommUtils.currentNettyServer, 15525);
            ChannelFuture future = bootstrap.connect(address);
            if (channelFutureListener != null) {
                future.removeListener(channelFutureListener);
            }
            // Runs once the connect attempt completes; both failure branches only post the
            // inactive event and leave any retry to that event's handler.
            channelFutureListener = new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture f) throws Exception {
                    if (f.isSuccess()) {
                        logger.info("Netty connect to server success.");
                        // Cancels any reconnect still queued on update_tip now that a connection
                        // exists.
                        if (reconnectNettyRunnable != null) {
                            update_tip.removeCallbacks(reconnectNettyRunnable);
                        }
                        connectServerCount = 0;
                        // The only place the channel field is set to a live channel.
                        channel = f.channel();
                        if (channel != null && channel.isOpen()) {
                            if (isFirstSendRegister) {
                                logger.info("Netty keep device online by register.");
                                isFirstSendRegister = false;
                                connectServerOnline();
                            } else {
                                logger.info("Netty keep device online by heart.");
                                sendFastHeartEvent();
                            }
                        } else {
                            logger.error("Netty channel is disconnect!");
                            EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                        }
                    } else {
                        logger.error("Netty connect to server fail!");
                        EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                    }
                }
            };
            future.addListener(channelFutureListener);
        } catch (Exception e) {
            // Post-increment logs on failures 1, 6, 11 and so on (counts 0, 5, 10), but posts the
            // inactive event on every failure.
            if ((connectServerCount++) % 5 == 0) {
                logger.error("Netty channel can't connect!!", e);
            }
            EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
        }
    }

    /*
    *连接socket服务器并发送注册信息
    */
    private void connectServerOnline() {
        try {
            // The first call in this instance switches to the default servers and registration
            // code and persists them with the initialised flag; later calls skip this block.
            if (!InitialiseState) {
                InitialiseState = true;
                CommUtils.Server_RegistCode = CommUtils.Server_RegistCode1;
                CommUtils.currentNettyServer = CommUtils.defaultNettyServer;
                CommUtils.currentFtpServer = CommUtils.defaultFtpServer;
                editor.putString("serverRegistCode_yj", CommUtils.Server_RegistCode).putString("serviceIp", CommUtils.currentNettyServer).putString("ftpserveraddr", CommUtils.currentFtpServer).putBoolean("playerInitState", InitialiseState).apply();

                //存日志！！！
                recordWindowLog(getLineNumber() + ":InitialiseState！！！！！！!!!" + "\n\r" + getLineNumber() + ":Ftpserver:" + CommUtils.currentFtpServer + ":currentNettyServer:" + CommUtils.currentNettyServer + ":Server_RegistCode:" + CommUtils.Server_RegistCode);
            }
            sharedPreferences.getBoolean("isNormalExit", true);
            // Passed as the heartToServer argument of the registration message in both branches
            // below.
            int heartToServer = 1010;
            String rg2send;
            try {
                // Gathers device and playback details into the registration message; if any getter
                // throws, the catch rebuilds it with empty strings and fixed fallback numbers and
                // sizes.
                rg2send = CommUtils.getRegistToServer(appName, gjno, mCurrentStatus, getVolume(), currentUrl, mCurrentUrlType, deviceSn, videoUrl, CommUtils.Server_RegistCode, CommUtils.AppVersion, getEquipmentInfo.getIMEI(), getEquipmentInfo.getIMSI(), getEquipmentInfo.getBoard(), getEquipmentInfo.getBootLoader(), getEquipmentInfo.getCpu(), getEquipmentInfo.getCpu2(), getEquipmentInfo.getBrand(), getEquipmentInfo.getDevice(), getEquipmentInfo.getDisplay(), getEquipmentInfo.getModel(), getEquipmentInfo.getMacAddress(), getEquipmentInfo.getHardWare(), getEquipmentInfo.getSerial(), getEquipmentInfo.getSDK(), getEquipmentInfo.getTotalMemory(), getEquipmentInfo.getRelease(), getEquipmentInfo.getManufacturer(), getEquipmentInfo.getSDTotalSize(), getEquipmentInfo.getSDAvailableSize(), getEquipmentInfo.getRomTotalSize(), getEquipmentInfo.getRomAvailableSize(), getDefaultMediaId(), getDefaultMediaUpdateTime(), isHasOwner, CommUtils.AppChannel, is_snapshot, heartToServer, mVideoAngle);
            } catch (Exception e) {
                recordWindowLog("注册信息获取错误", e);
                rg2send = CommUtils.getRegistToServer("" + appName, gjno, mCurrentStatus, 0, "" + currentUrl, mCurrentUrlType, "" + deviceSn, "" + videoUrl, "" + CommUtils.Server_RegistCode, "" + CommUtils.AppVersion, "", "", "", "", "", "", "", "", "", "", "", "", "", 18, 512L, "", "", "0 GB", "0 GB", "", "", "", "", isHasOwner, "" + CommUtils.AppChannel, is_snapshot, heartToServer, mVideoAngle);
            }
            recordWindowLog("registTosend:" + rg2send);
            // With service routing on but no interface bound, nothing is sent.
            if (isNettyConnectByService) {
                if (iMyAidlInterface != null) {
                    iMyAidlInterface.activitySendToServer(2, rg2send);
                }
            } else {
                CommUtils.sendNettyData(channel, rg2send, true);
            }
        } catch (Exception e) {
            recordWindowLog("connectServerOnline() threadPool ERROR", e);
            EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
            startActivity(new Intent(this, PhotoQrCodeActivity.class).putExtra("QRCodeStr", "null").putExtra("errorCode", e.getMessage()));
            isIntoInitQrActivity = true;
            return;
        } finally {
            cachedThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    adFileSave();
                    checkIfUploadLog();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        recordWindowLog(getLineNumber() + ":protected void onPause()!!!");
    }

    private boolean isActivityOnPause;

    @Override
    protected void onStop() {
        // Pauses whichever player isPlayerHardCode selects; onDestroy and destroyAll use the same
        // choice to stop playback.
        isActivityOnPause = true;
        if (isPlayerHardCode) {
            videoView.setPauseState(true);
        } else {
            ijkVideoView.setPauseState(true);
        }
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        recordWindowLog("**************onLowMemory()*********************");
        super.onLowMemory();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Returns the audio service from the application context, so the AudioManager is not tied
        // to this activity's context.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    private ExecutorService cachedThreadPool;
    private ExecutorService singleThreadExecutor;
    private ScheduledExecutorService scheduledExecutorService;
    private IjkVideoView ijkVideoView;
    /**
     * True selects VideoView, false selects IjkVideoView, in onStop, onDestroy and destroyAll.
     */
    private boolean isPlayerHardCode;

    @Override

    protected void onDestroy() {
        super.onDestroy();
        recordWindowLog("-------onDestroy()------");
        // The media player is reset, released and nulled so a later teardown path skips it.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (isPlayerHardCode) {
            videoView.stopPlayback();
        } else {
            ijkVideoView.stopPlayback();
        }
        // shutdown stops new tasks but does not wait for or interrupt running ones.
        cachedThreadPool.shutdown();
        singleThreadExecutor.shutdown();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        EventBus.getDefault().unregister(this);
        if (timerHeart != null) {
            timerHeart.cancel();
        }
        if (channel != null) {
            channel.close();
        }
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    private MediaPlayer mediaPlayer;
    private VideoView videoView;

    /**
     * @param isNeedRebootApk 是否需要重启APK
     * @param errMsg          退出原因
     */
    private void destroyAll(boolean isNeedRebootApk, String errMsg, int errCode) {
        // commit writes synchronously because the process is killed at the end of this method,
        // before an apply could finish.
        editor.putBoolean("isNormalExit", true).commit();
        // A restart broadcasts the reboot action with a timestamp extra; a plain exit records
        // shutdown_millis, which writePlayLog later uses as the shutdown time.
        if (isNeedRebootApk) {
            Intent intent = new Intent();
            intent.setAction("com.zr.webview.rebootReceiver");
            intent.putExtra("abc", System.currentTimeMillis());
            mainActivity.sendBroadcast(intent);
        } else {
            SpUtils.put("shutdown_millis", System.currentTimeMillis());
        }
        // Errors are reported only for a non-null, non-empty message.
        if (errMsg != null && errMsg.length() > 0) {
            reportError(errMsg, errCode);
        }
        recordWindowLog("begin to exit,isNeedRebootApk=" + errMsg);
        QuartzManager.shutdownJobs();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            if (isPlayerHardCode) {
                if (videoView != null) {
                    videoView.stopPlayback();
                }
            } else {
                if (ijkVideoView != null) {
                    ijkVideoView.stopPlayback();
                }
            }
            cachedThreadPool.shutdown();
            singleThreadExecutor.shutdown();
        } catch (Exception e) {
            recordWindowLog("destroyAll", e);
        }
        EventBus.getDefault().unregister(this);
        CrashApplication.getInstance().finishActivity();
        // Ends the process, so tasks still running on the executors are dropped with it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Posts the particle effects and holds the reconnect runnable that is removed on a successful
     * connect.
     */
    Handler update_tip;

    /**
     * This and mCurrentStatus start at 1 and are sent in every registration message.
     */
    private int mCurrentUrlType = 1;
    private int mCurrentStatus = 1;

    /**
     * Time of the last triggered picture retry; checkReDownloadPic compares it against a 60000 ms
     * gap.
     */
    private long heartEventUploadPicLastTime;
    private boolean isReDownloadPicFinish;

    private String currentUrl;
    private String videoUrl;
    private String appName;
    /**
     * Iterated by writePlayLog; only files with a play count produce log entries.
     */
    ArrayList<AppFileBean> allFileList;

    private int mVideoAngle;

    private Bootstrap bootstrap;
    private EventLoopGroup group;
    /**
     * Keyed by media id; supplies each video's duration for play time.
     */
    private Map<Integer, Long> videoTimeMap;
    /**
     * Keyed by media id; play count per file.
     */
    private Map<Integer, Integer> playLogMap;
    /**
     * Keyed by media id; each array holds play count then play time.
     */
    private Map<Integer, long[]> htmlPlayLogMap;
    private Runnable reconnectNettyRunnable;
    /**
     * Sent as the isHasOwner argument of both registration messages.
     */
    private int isHasOwner;

}
