/*
 * Keeps a Netty TCP connection from a background Android service to a server and relays JSON
 * strings between the app's activity and that server. Broadcasts land in AbReceiver, which stores
 * register, heartbeat and other strings and queues codes on update_tip; the handler then tests
 * reachability, connects, or sends one queued string over the shared channel. An inactive
 * DataActivityEvent schedules a reconnect four seconds later, and a cmd 24 reply clears heartTime.
 * A one-minute timer asks the activity for heartbeats and, once its timestamp is over 70 seconds
 * old, reports a warning and resends the last heartbeat with status 4.
 */
package com.zr.webview.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.zr.webview.CrashApplication;
import com.zr.webview.activity.MainActivity;
import com.zr.webview.model.UploadListModel;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.model.eventbus.HeartActivityEvent;
import com.zr.webview.netty.MyClientInitializer;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.ConfigureLog4J;

import de.greenrobot.event.EventBus;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Essence of Service class is "start a Long running(Background) operation"
 * 获取数据服务
 */
public class Service99ViewService extends Service  {

    private final String TAG = this.getClass().getSimpleName();

    public final String ACTION = "com.zr.webview.debug.Service99ViewService";
    /**
     * Message codes dispatched by update_tip: 500 reconnects after a delay, 501 tests the network
     * before connecting, 502 sends one heartbeat, 503 sends one other-data string and 100
     * broadcasts the begin-data request.
     */
    private final int HANDLER_RECONNECT = 500;
    private final int HANDLER_CONNECTTT = 501;
    private final int HANDLER_SENDHEARTDATA = 502;
    private final int HANDLER_SENDOTHERDATA = 503;
    private final int HANDLER_SENDBEGINDATA = 100;
    /**
     * sub_type given to reportError when the main activity has not supplied a heartbeat timestamp
     * for more than 70 seconds.
     */
    private final int MAINACTIVITY_ERROR_OFFLINE = 1011;

    /**
     * 当前的状态,1:play/2:playing/80:pause/4:server reboot
     */
    private int mCurrentStatus = 1;
    /**
     * Counts failed bootstrap attempts in createNettyChannle so only the first and every tenth
     * failure is logged; a successful connect resets it to 0.
     */
    private int connectServerCount = 0;
    /**
     * 上次的容错标签
     */
    private int faultTolerant = 0;
    private int mLastFaultTolerant = 0;
    /**
     * 错误恢复标签,当为1的时候表示正在恢复中...
     */
    private int mErrorRecovery = 0;
    /**
     * Set by isAppOnForeground to the pid of this package's process when that process has
     * foreground importance.
     */
    private int appMainPid = 0;
    /**
     * 连接服务器的连接状态标签
     */
    private boolean connFlag = false;
    private boolean InitialiseState = false ;
    /**
     * True while a reconnect scheduled by an inactive event is pending, so further inactive events
     * do not schedule a second one; cleared when the delayed reconnect starts and when a connect
     * succeeds.
     */
    private boolean connFlagInactive = false;
    /**
     * 标记是否是第一次发送注册信息
     */
    private boolean isFirstSendRegistInfo = true;
    /**
     * Becomes true once the QR register packet is sent or the QR code is already known; the
     * 30-second watchdog armed in createNettyChannle restarts the network test if it is still
     * false.
     */
    private boolean isFirstQRCQRCRegister = false;
    private boolean gags_tag = MainActivity.gags_tag;
    /**
     * Set true by AbReceiver when a non-empty QRCodeString extra arrives; while true the QR
     * register step is skipped and checkNetConnectServer connects without a reachability test.
     */
    private boolean bQRCodeString = false;
    /**
     * Millisecond timestamp taken from the "abc" extra and compared by heartTask against the
     * clock; it starts at 0, so the 70-second check is met on the first timer run unless a
     * timestamp has arrived, and the value -1000 restarts MainActivity.
     */
    private long lastHeartTime;
    // 当HeartTime != -1的为had send.,是心跳发送的时间，当每次检查发现确认收到时，设置为0就OK
    private long heartTime = -1;
    private Logger logger;

    /**
     * Assigned in onStart, not onCreate; onEvent, sendMsgToQRC, sendBeginData and heartTask
     * broadcast through it.
     */
    private Context context;
    private Timer timerHeart;

    private AbReceiver abReceiver;

    /**
     * Setting this to null makes the next createNettyChannle build a new event loop group and
     * Bootstrap.
     */
    private Bootstrap bootstrap;
    private Channel channel = null;
    private SocketAddress remoteAddress = null;
    private ChannelFuture channelFuture;
    private MyClientInitializer myClientInitializer = null;
    private EventLoopGroup group;
    /**
     * Listener attached to the latest connect future; a new one is made for each connect attempt.
     */
    private ChannelFutureListener channelFutureListener = null;
    /**
     * cachedThreadPool runs connect attempts and the QR recheck; singleThreadExecutor runs network
     * tests one at a time.
     */
    private ExecutorService cachedThreadPool = null;
    private ExecutorService singleThreadExecutor = null;

    /**
     * Register packet from the "register" extra, sent after each successful connect;
     * registToSendStrQRC comes from "registerQRC" and is sent by QRCRegister.
     */
    private String registToSendStr = "";
    private String registToSendStrQRC = "";
    /**
     * Last non-empty heartbeat sent; resent with its status rewritten when the queue is empty or
     * its head is empty, and empty until a heartbeat has been sent.
     */
    private String lastHeartInfoStr = "";
    /**
     * Host for both the reachability test and the Netty connect; a "serviceurl" extra replaces it
     * and takes effect on the next attempt.
     */
    private String Server_Url_addr = CommUtils.currentNettyServer;
    /**
     * FIFO queues created lazily; they are filled and drained on the main thread, which is why
     * reportError posts its add to update_tip instead of adding from the timer thread.
     */
    private List<String> heartInfoStrList;
    private List<String> otherInfoStrList;
    private Gson gson;

    /**
     * Single thread used only by getSystemLog so log exports run one after another off the main
     * thread.
     */
    private ExecutorService executorService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Configured before the logger is fetched so every later debug line goes to this service's
        // log file.
        ConfigureLog4J.configure("Service99ViewService.log");
        logger = Logger.getLogger(Service99ViewService.class);
        logger.debug(TAG + " execute onCreate()!!");
        gson = new Gson();
        executorService = Executors.newSingleThreadExecutor();
        cachedThreadPool = Executors.newCachedThreadPool();
        singleThreadExecutor = Executors.newSingleThreadExecutor();

        abReceiver = new AbReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zr.webview.receiver.awaken");
        Intent ri;
        // The receiver flag overload exists from API 33 and keeps the awaken action private to the
        // app; older versions instead require senders to hold the package's AWAKEN permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ri = registerReceiver(abReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ri = registerReceiver(abReceiver, filter, getPackageName() + ".permission.AWAKEN", null);
        }
        logger.debug(TAG + " :ri:" + ri);

        timerHeart = new Timer();
        // First run 60 s after creation, then every 60 s on the Timer's own thread.
        timerHeart.schedule(heartTask, 60000, 60000);
        // Registration lets onEvent receive DataActivityEvent posts, including the inactive events
        // this class posts to trigger reconnects.
        EventBus.getDefault().register(this);
        logger.debug(TAG + " :oncreate end!!!!!!!!:");
        // Queued rather than called, so the begin-data broadcast runs on the main looper after
        // onCreate returns.
        update_tip.sendEmptyMessage(HANDLER_SENDBEGINDATA);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        context = this;
        // Each start resets faultTolerant to 0 and sets context used by the broadcasts.
        faultTolerant = 0;
        logger.debug(TAG + " execute onStart()!!");
        super.onStart(intent, startId);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        logger.debug(TAG + " execute onStartCommand()!!");
        // The default implementation calls onStart, which sets context, and returns a sticky
        // result so the system restarts the service after killing it.
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug(TAG + " execute onBind()!!");
        // Binding is refused; the app talks to the service only through broadcasts.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug(TAG + " execute onDestroy()!!");
        unregisterReceiver(abReceiver);
        EventBus.getDefault().unregister(this);
        timerHeart.cancel();
        // A null token removes every pending message and posted runnable, including delayed
        // reconnects, watchdogs and rechecks, so none run after destruction.
        update_tip.removeCallbacksAndMessages(null);
        // shutdownNow interrupts running tasks such as a blocking reachability test; the Netty
        // group is closed last.
        executorService.shutdownNow();
        cachedThreadPool.shutdownNow();
        singleThreadExecutor.shutdownNow();
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    /**
     * 判断应用是否在前台运行
     * */
    private boolean isAppOnForeground() {
        // Scans running processes for one named as this package and returns true, recording its
        // pid, only when it has foreground importance; a null process list gives false.
        boolean result = false;
        ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String MY_PKG_NAME = getApplicationContext().getPackageName();
        // get the info from the currently running task
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                .getRunningAppProcesses();

        if (appProcesses == null) {
            return result;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            if (appProcess.processName.equals(MY_PKG_NAME)) {
                // 表示在前台。
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    result = true;
                    appMainPid = appProcess.pid;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 上报错误,错误类型:warning,sub_type错误代码,错误描述
     *
     * @param errorinfo
     */
    private void reportError(String errorinfo, int sub_type) {
        // Builds a warning model with the device serial, turns a null message into "null", and
        // serializes it with Gson on the caller's thread before handing it to the main thread.
        UploadListModel model = new UploadListModel();
        model.setDevicesn(CommUtils.PlayerDeviceSn);
        model.setType("warning");
        model.setSub_type(sub_type);
        if (errorinfo == null) {
            errorinfo = "null";
        }
        model.setMessage(errorinfo);
        final String jsonStr2 = gson.toJson(model);
        // The add and the send request run together on update_tip; if the channel is down the
        // entry stays queued and a reconnect is requested by sendOtherData.
        update_tip.post(new Runnable() {
            @Override
            public void run() {
                if (otherInfoStrList == null) {
                    otherInfoStrList = new ArrayList<String>();
                }
                otherInfoStrList.add(jsonStr2);
                update_tip.sendEmptyMessage(HANDLER_SENDOTHERDATA);
            }
        });
    }

    /**
     * reconnect server
     */
    private void reConnectServer() {
        // 掉线后等待4秒重连
        update_tip.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared just before connecting so the next inactive event can schedule another
                // reconnect.
                connFlagInactive = false;
                connectServer();
            }
        }, 4000);
    }

    /**
     * when finish login,dispose data or other function need run .
     *
     * @param event
     */
    public void onEvent(final DataActivityEvent event) {
        // Handles socket events: heartbeat acknowledgements clear heartTime, data payloads are
        // rebroadcast to the activity, and inactive events schedule one reconnect.
        if (event != null) {
            if (event.getText() != null) {
                // A text containing the cmd 24 servercmd pattern zeroes heartTime and returns
                // here, so acknowledgements are neither logged nor forwarded.
                if (event.getText().contains("'type':'servercmd','cmd':24,'value':")) {
                    heartTime = 0;
                    return;
                } else if (event.getText().contains("'type':'servercmd','cmd':4,'value':")) {

                } else
                    logger.debug(TAG + ":DataActivityEvent:" + event.getFlag() + ":getText:" + event.getText());
            }
            // Data payloads go to the activity under the mactive action with both flag and text
            // extras.
            if (event.getFlag().equals(CommUtils.Socket_Flag_Data)) {
                Intent intent = new Intent();
                intent.setAction("com.zr.webview.receiver.mactive");
                intent.putExtra("DataActivityEvent_flag", event.getFlag());
                intent.putExtra("DataActivityEvent_text", event.getText());
                context.sendBroadcast(intent);
            } else {
                if (event.getFlag().equals(CommUtils.Socket_Flag_Inactive)) {
                    recordWindowLog(getLineNumber() + "----socket inactive:connFlagInactive=" + connFlagInactive);
                    // 如果为连接状态，则延迟几秒时间连接服务器
                    if (!connFlagInactive) {
                        connFlagInactive = true;
                        bootstrap = null;
                        recordWindowLog(getLineNumber() + "----socket inactive:bootstrap=null");
                        update_tip.sendEmptyMessage(HANDLER_RECONNECT);
                    }
                }
                if (event.getFlag().equals(CommUtils.Socket_Flag_SendError)) {
                    logger.debug(TAG + ":Socket_Flag_SendError:\u53d1\u9001netty\u6570\u636e\u5f02\u5e38!!!");
                }
            }


        }

    }

    /**
     * Receives HeartActivityEvent posts and ignores them.
     */
    public void onEvent(HeartActivityEvent event) {
    }

    /**
     * 导出系统日志
     */
    public void getSystemLog() {
        // Dumps the logcat buffer with timestamps to /sdcard/99view/log/system.log, waits for that
        // process, then clears the buffer; without waitFor the clear could run before the dump had
        // read it.
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                System.out.println("--------get system log start--------");

                try {

                    List<String> commandLine = new ArrayList<String>();
                    commandLine.add("logcat");
                    commandLine.add("-d");
                    commandLine.add("-v");
                    commandLine.add("time");
                    commandLine.add("-f");
                    commandLine.add("/sdcard/99view/log/system.log");

                    Process clearLog = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
                    clearLog.waitFor();

                    List<String> clearCommandLine = new ArrayList<String>();
                    clearCommandLine.add("logcat");
                    clearCommandLine.add("-c");

                    Runtime.getRuntime().exec(clearCommandLine.toArray(new String[clearCommandLine.size()]));
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    logger.error("ADB\u6267\u884c\u7cfb\u7edflog\u8f93\u51fa\u5f02\u5e38----", e);
                }

                System.out.println("--------get system log finish--------");
            }
        });

    }

    private void recordWindowLog(String str) {
        logger.debug(TAG + ":str:" + str);
    }

    /**
     * The boolean argument has no effect; both overloads write the same debug line.
     */
    private void recordWindowLog(String str, boolean erre) {
        logger.debug(TAG + ":str:" + str);
    }


    /**
     * connect server by threadpool.
     */
    private void connectServer() {
        // Runs createNettyChannle on cachedThreadPool because it resolves the host and builds the
        // Bootstrap; the flag reset arms the 30-second watchdog of this attempt, and exceptions
        // are swallowed.
        cachedThreadPool.submit(new Runnable() {
            public void run() {
                try {
                    isFirstQRCQRCRegister = false;
                    createNettyChannle();

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 连接网络测试
     **/
    public boolean socketConnectTest(String host) {

        // Opens a plain socket to host on CommUtils.Server_Port with a 3000 ms timeout and returns
        // true only if that connect succeeds; it blocks, so callers run it on
        // singleThreadExecutor.
        boolean connect = false;
        try {
            long t1 = System.currentTimeMillis();
            logger.debug(" socketConnectTest:" + t1);
            Socket socket = new Socket();
            //此处设置超时为3秒
            socket.connect(new InetSocketAddress(host, CommUtils.Server_Port), 3000);
            connect = true;
            socket.close();
        } catch (Exception e) {
            recordWindowLog(getLineNumber() + "ERROR!!! socketConnectTest:" + e);
            long t1 = System.currentTimeMillis();
            logger.debug(" socketConnectTest:err:" + t1);
        }
        return connect;
    }

    /**
     * send message to qrc.
     */
    private void sendMsgToQRC(String msg) {
        try {
            // Broadcasts the qrcmd action with the text in "updateText"; failures are only
            // printed.
            Intent intent = new Intent();
            intent.setAction("com.zr.webview.receiver.qrcmd");
            intent.putExtra("updateText", msg);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 测试网络,如果不通继续重-连或重新连接服务器.
     */
    private void checkNetConnectServer() {
        // If the QR code is known it posts an inactive event at once; otherwise it tests
        // reachability and posts the event on success or retries after 5 s. The connect itself
        // happens through onEvent, and only if no reconnect is already pending.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean QRCodeStatus = bQRCodeString;
                if (QRCodeStatus) {
                    logger.debug("\u4e8c\u7ef4\u7801\u5df2\u7ecf\u6536\u5230\uff0c\u5f00\u673a\u76f4\u63a5\u5efa\u7acb\u670d\u52a1\u8fde\u63a5\uff01\uff01");
                    EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));

                } else {
                    logger.debug("\u4e8c\u7ef4\u7801\u6ca1\u6709\u6536\u5230....");
                    boolean result = socketConnectTest(Server_Url_addr);
                    if (result) {
                        logger.debug("\u8fde\u63a5\u5916\u90e8\u7f51\u7edc\u6210\u529f\uff0c\u5efa\u7acb\u670d\u52a1\u8fde\u63a5\uff01\uff01");
                        sendMsgToQRC("\u8fde\u63a5\u670d\u52a1\u5668.");
                        EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                    } else {
                        logger.debug("\u8fde\u63a5\u5916\u90e8\u7f51\u7edc\u5931\u8d25\uff0c\u7b49\u4f1a\u91cd\u8bd5\uff01\uff01");
                        sendMsgToQRC("\u91cd\u8bd5\u7b49\u5f85\u8fde\u63a5\u670d\u52a1\u5668.");
                        // The retry goes through the main handler and back onto
                        // singleThreadExecutor, so an unreachable server is tested about every 5
                        // to 8 s, the 3 s timeout plus the delay.
                        update_tip.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkNetConnectServer();
                            }
                        }, 5000);
                    }
                }

            }
        });
    }

    /**
     * 检查心跳发送时间,若心跳未被确认则重连.
     */
    private void checkheartTime() {
        try {
            // -1 means no heartbeat sent and 0 means acknowledged; any other value is a send time
            // still waiting, e.g. heartTime = T with no cmd 24 reply yet requests a reconnect.
            if (heartTime != -1 && heartTime != 0) {
                logger.debug(":checkheartTime err: reconect:" + heartTime);
                update_tip.sendEmptyMessage(HANDLER_RECONNECT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delayed heart time check, currently does nothing
     */
    private void delayforcheckheartTime() {
    }

    /**
     * send heart data for heart handler
     */
    private void sendHeartData() {
        // Sends at most one heartbeat per message: a non-empty queue head is removed and sent, an
        // empty head or an empty queue resends lastHeartInfoStr with its status rewritten, an
        // inactive channel requests a reconnect and leaves the queue, and a null channel does
        // nothing.
        try {
            if (heartInfoStrList != null && heartInfoStrList.size() > 0) {
                if (channel != null) {
                    if (channel.isOpen() && channel.isActive()) {
                        String heartToSend = heartInfoStrList.get(0);
                        heartInfoStrList.remove(0);
                        if (heartToSend != null && heartToSend.length() > 0) {
                            lastHeartInfoStr = heartToSend;
                            // Called for its effect on mCurrentStatus, so later rewrites of this
                            // heartbeat carry the status it reported.
                            getHeartStatus(heartToSend);
                            CommUtils.sendNettyData(channel, heartToSend, true);
                            // Send time kept until the cmd 24 acknowledgement sets heartTime back
                            // to 0.
                            heartTime = System.currentTimeMillis();
                            delayforcheckheartTime();
                            recordWindowLog(" sendNettyData HEART:" + heartToSend);
                        } else {
                            // Until one heartbeat has been sent lastHeartInfoStr is empty and
                            // nothing goes out.
                            if (lastHeartInfoStr.length() > 0) {
                                String tmpstr = lastHeartInfoStr;
                                tmpstr = reWriteHeartStrStatus(tmpstr);
                                CommUtils.sendNettyData(channel, tmpstr, true);
                                heartTime = System.currentTimeMillis();
                                delayforcheckheartTime();
                                recordWindowLog(" sendNettyData rew Last HEART:" + tmpstr);
                            }
                        }

                    } else {
                        // 如果socket连接为无效,则重连服务器
                        update_tip.sendEmptyMessage(HANDLER_RECONNECT);
                    }
                }
            } else {
                // Path taken by heartTask's offline check: with mCurrentStatus set to 4 the last
                // heartbeat is resent carrying status 4.
                if (channel != null) {
                    if (channel.isOpen() && channel.isActive()) {
                        if (lastHeartInfoStr.length() > 0) {
                            String tmpstr = lastHeartInfoStr;
                            tmpstr = reWriteHeartStrStatus(tmpstr);
                            CommUtils.sendNettyData(channel, tmpstr, true);
                            heartTime = System.currentTimeMillis();
                            delayforcheckheartTime();
                            recordWindowLog(" sendNettyData rewrited Last HEART:" + tmpstr);
                        }
                    } else {
                        // 如果socket连接为无效,则重连服务器
                        update_tip.sendEmptyMessage(HANDLER_RECONNECT);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * send other data for otherinfo handler
     */
    private void sendOtherData() {
        // Sends one queued string per message; if the channel is not active the message is
        // consumed but the entry stays for the next one.
        try {
            if (otherInfoStrList != null && otherInfoStrList.size() > 0) {
                if (channel != null) {
                    if (channel.isOpen() && channel.isActive()) {
                        String heartToSend = otherInfoStrList.get(0);
                        otherInfoStrList.remove(0);
                        if (heartToSend != null && heartToSend.length() > 0) {
                            CommUtils.sendNettyData(channel, heartToSend, false);
                            // Strings containing the servercmd devicesn pattern are sent but not
                            // logged.
                            if (!heartToSend.contains("\"cmd\":\"servercmd\",\"devicesn\":")) {
                                recordWindowLog(" sendNettyData Others:" + heartToSend);
                            }
                        }

                    } else {
                        // 如果socket连接为无效,则重连服务器
                        update_tip.sendEmptyMessage(HANDLER_RECONNECT);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void sendBeginData() {
        // Broadcasts the mactive action with a sendBeginData extra; any exception is swallowed.
        try {
            Intent intent = new Intent();
            intent.setAction("com.zr.webview.receiver.mactive");
            intent.putExtra("sendBeginData", "sendBeginData");
            context.sendBroadcast(intent);
            logger.debug(TAG + " :sendBeginData end!!!!!!!!:");
        } catch (Exception e) {
        }
    }

    /**
     * recheck whether the QR code info was received, otherwise reconnect
     */
    private void recheckIfNeedConnectServerNew() {
        try {
            // Runs 120 s after QRCRegister: if the QR code has arrived it only logs, otherwise it
            // resets both register flags so the next connect resends both packets and restarts the
            // network test.
            cachedThreadPool.submit(new Runnable() {
                public void run() {
                    recordWindowLog(getLineNumber() + ":recheckIfNeedConnectServerNew!!!!");
                    boolean QRCodeStatus = bQRCodeString;
                    recordWindowLog(getLineNumber() + ":CommUtils.QRCodeString!!!!:" + CommUtils.QRCodeString);
                    if (QRCodeStatus) {
                        recordWindowLog(getLineNumber() + ":\u670d\u52a1\u5668\u4fe1\u606f\u5168\u90e8\u6536\u5230!!!!");
                    } else {
                        sendMsgToQRC("\u91cd\u8bd5\u8fde\u63a5\u670d\u52a1\u5668\u53d1\u9001\u8bf7\u6c42\u6d88\u606f.");
                        isFirstSendRegistInfo = true;
                        isFirstQRCQRCRegister = false;
                        checkNetConnectServer();
                    }
                }
            });
        } catch (Exception e) {
            // Reached if submit throws, for example RejectedExecutionException after the pool is
            // shut down; the recheck is tried again in 10 s.
            update_tip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recheckIfNeedConnectServerNew();
                }
            }, 10000);
        }
    }

    /**
     * 重新写入心跳数据包中的状态码
     *
     * @param heartStr
     * @return
     */
    private String reWriteHeartStrStatus(String heartStr) {
        // Replaces the digits after the 10-character key `,"status":` with mCurrentStatus, e.g.
        // `{"a":1,"status":80}` with status 4 gives `{"a":1,"status":4}`; Math.max makes the
        // replaced span at least one character when no digit follows.
        String ret = heartStr;
        String types = ",\"status\":";
        recordWindowLog("reWriteHeartStrStatus() heartStr:" + heartStr);
        try {
            int index = heartStr.indexOf(types);
            if (index != -1) {
                StringBuilder strb = new StringBuilder(ret);
                strb.replace(index + 10, Math.max(statusEnd(ret, index + 10), index + 11), String.valueOf(mCurrentStatus));
                ret = strb.toString();
                recordWindowLog("reWriteHeartStrStatus() ret:" + ret);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 获取心跳数据包中的状态码
     *
     * @param heartStr
     * @return
     */
    private int getHeartStatus(String heartStr) {
        // Parses the digits after the status key and keeps only 1, 2, 80 or 4, storing it in
        // mCurrentStatus; e.g. `"status":2` returns 2, while `"status":7` or no digits (the
        // NumberFormatException is caught) return 0 and leave mCurrentStatus unchanged.
        int reti = 0;
        String ret = ",\"status\":";
        try {
            int index = heartStr.indexOf(ret);
            if (index != -1) {
                String part = heartStr.substring(index + 10, statusEnd(heartStr, index + 10));
                int parti = Integer.valueOf(part);
                if (parti == 1
                        || parti == 2
                        || parti == 80
                        || parti == 4
                        ) {
                    reti = parti;
                    mCurrentStatus = parti;
                    recordWindowLog("getHeartStatus() mCurrentStatus:" + mCurrentStatus);
                }
            }
        } catch (Exception e) {
        }
        return reti;
    }

    private int statusEnd(String s, int start) {
        // Returns the index just past the run of digits starting at start, or start if there is
        // none, never past the string's length.
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }

    private int getLineNumber() {
        // Element 1 of a fresh stack trace is the caller's frame, so this gives the caller's line,
        // or a negative number when line data is unavailable.
        return new Throwable().getStackTrace()[1].getLineNumber();
    }

    private String getMethodName() {
        // Same stack trace lookup, giving the calling method's name, e.g. operationComplete inside
        // the connect listener.
        return new Throwable().getStackTrace()[1].getMethodName();
    }

    /**
     * 发送二维码的注册包给服务器
     */
    private void QRCRegister() {
        // Sends the QR register packet, then sets isFirstQRCQRCRegister so the 30-second watchdog
        // stays quiet; the 120 s recheck is scheduled whether or not the send throws, and after a
        // throw the flag stays false so the watchdog also fires.
        try {
            String registToSend = registToSendStrQRC;
            CommUtils.sendNettyData(channel, registToSend, true);
            isFirstQRCQRCRegister = true;
            sendMsgToQRC("\u53d1\u9001\u8bf7\u6c42\u6d88\u606f.");
            recordWindowLog("QRCRegister:" + registToSend);
            update_tip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recheckIfNeedConnectServerNew();
                }
            }, 120000);
        } catch (Exception e) {
            update_tip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recheckIfNeedConnectServerNew();
                }
            }, 120000);
        }
    }

    /**
     * 创建通道
     */
    private void createNettyChannle() {
        // Runs on cachedThreadPool; with no network, or on any failure, it posts an inactive
        // event, which through onEvent retries 4 s later, so attempts repeat until the network
        // returns.
        try {
            if (CrashApplication.getInstance().isNetworkAvailable()) {
                if (channel != null) {
                    try {
                        channel.closeFuture();
                        // The old group is shut down and channel and bootstrap cleared so a fresh
                        // group and Bootstrap are built below.
                        group.shutdownGracefully();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    channel = null;
                    bootstrap = null;
                }
                try {
                    if (bootstrap == null) {

                        if (group != null) {
                            group.shutdownGracefully();
                        }
                        group = new NioEventLoopGroup();
                        bootstrap = new Bootstrap();
                        bootstrap.channel(NioSocketChannel.class);
                        myClientInitializer = new MyClientInitializer();
                        bootstrap.handler(myClientInitializer);
                        bootstrap.group(group);
                        // Netty marks the channel unwritable once more than 8192 bytes are queued
                        // and writable again below 4096.
                        bootstrap.option(ChannelOption.WRITE_BUFFER_HIGH_WATER_MARK, 8 * 1024);
                        bootstrap.option(ChannelOption.WRITE_BUFFER_LOW_WATER_MARK, 4 * 1024);
                        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
                        bootstrap.option(ChannelOption.TCP_NODELAY, true);
                        // A connect that has not finished after 20000 ms fails the future, which
                        // the listener turns into an inactive event.
                        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 20000);
                        bootstrap.remoteAddress(Server_Url_addr, 15525);
                        recordWindowLog("bootstrapInit !!");

                    }
                    // Watchdog: if 30 s after this attempt neither the QR register was sent nor
                    // the QR code known, it reports failure to the QR display and restarts the
                    // network test.
                    update_tip.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFirstQRCQRCRegister) {
                                logger.debug(TAG + ":\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25.:");
                                sendMsgToQRC("\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25.");
                                checkNetConnectServer();
                            }

                        }
                    }, 30000);
                    remoteAddress = new InetSocketAddress(Server_Url_addr, 15525);

                    // The explicit address passed here is the one used, built from the current
                    // Server_Url_addr on every attempt.
                    channelFuture = bootstrap.connect(remoteAddress);

                    if (channelFutureListener != null) {
                        channelFuture.removeListener(channelFutureListener);
                    }

                    channelFutureListener = new ChannelFutureListener() {
                        @Override
                        public void operationComplete(ChannelFuture f) throws Exception {
                            if (f.isSuccess()) {
                                recordWindowLog(getLineNumber() + ":Connect to server success!");
                                if (!InitialiseState) {
                                }
                                connectServerCount = 0;
                                channel = f.channel();
                                connFlagInactive = false;
                                // A known QR code only sets the register flag; otherwise the QR
                                // register packet is sent first.
                                boolean QRCodeStatus = bQRCodeString;
                                if (QRCodeStatus) {
                                    recordWindowLog(getLineNumber() + ":\u5df2\u7ecf\u6536\u5230\u8bbe\u5907\u4e8c\u7ef4\u7801!!!!");
                                    isFirstQRCQRCRegister = true;
                                } else {
                                    QRCRegister();
                                }
                                // Both branches send registToSendStr; the first connect after a
                                // reset clears isFirstSendRegistInfo, and later reconnects send it
                                // only when the channel is open.
                                if (isFirstSendRegistInfo) {
                                    isFirstSendRegistInfo = false;
                                    String registToSend = registToSendStr;
                                    CommUtils.sendNettyData(channel, registToSend, true);
                                    recordWindowLog("registTosend:" + registToSend);

                                } else {
                                    if (channel != null) {
                                        if (channel.isOpen()) {
                                            String heartToSend = registToSendStr;
                                            if (heartToSend != null) {
                                                CommUtils.sendNettyData(channel, heartToSend, true);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A failed connect posts an inactive event, which schedules the
                                // next attempt 4 s later unless one is already pending.
                                Log.d(getMethodName(), "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
                                EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                            }
                        }
                    };
                    channelFuture.addListener(channelFutureListener);


                } catch (Exception e) {
                    // Post-increment gives 0, 1, …, so attempts 0, 10, 20 and so on are logged and
                    // the rest are silent.
                    if (connectServerCount++ % 10 == 0) {
                        recordWindowLog("server[" + Server_Url_addr + "]port[" + CommUtils.Server_Port + "] can't connect", true);
                    }
                    EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                }

            } else {
                EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
            }
        } catch (Exception e1) {
            recordWindowLog("connectServer() threadPool ERROR");
            EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
        }
    }

    /**
     * Handles awaken broadcasts on the main thread: serviceurl and QRCodeString are read from
     * every intent, then at most one of Oncreate, register, registerQRC, heartinfo and otherinfo
     * is handled in that order, and only when none is present is the "abc" timestamp read.
     */
    class AbReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String resigers = intent.getStringExtra("register");
            String resigersQRC = intent.getStringExtra("registerQRC");
            String heartinfos = intent.getStringExtra("heartinfo");
            String mainActivityOncreate = intent.getStringExtra("Oncreate");//主Activity的onCreate通知
            String otherinfos = intent.getStringExtra("otherinfo");
            String QRCodeStringtmp = intent.getStringExtra("QRCodeString");
            String serviceurltmp = intent.getStringExtra("serviceurl");
            if (serviceurltmp != null && serviceurltmp.length() > 0) {
                logger.debug(TAG + "   mainActivityOncreate.serviceurltmp:" + serviceurltmp);
                Server_Url_addr = serviceurltmp;
            }
            // A non-empty QRCodeString extra sets bQRCodeString to true.
            if (QRCodeStringtmp != null && QRCodeStringtmp.length() > 0) {
                if (QRCodeStringtmp.length() <= 0) {
                    bQRCodeString = false;
                } else {
                    bQRCodeString = true;
                }
                logger.debug(TAG + "   mainActivityOncreate.bQRCodeString:" + bQRCodeString);
            }
            // The activity's onCreate notice resets both register flags so the next connect sends
            // the register packet and, if the QR code is unknown, the QR packet again.
            if (mainActivityOncreate != null && mainActivityOncreate.length() > 0) {
                isFirstSendRegistInfo = true;
                isFirstQRCQRCRegister = false;
                logger.debug(TAG + "   mainActivityOncreate.");
            } else if (resigers != null && resigers.length() > 0) {
                registToSendStr = resigers;
                // Each register extra starts a new network test that leads to a connect.
                update_tip.sendEmptyMessage(HANDLER_CONNECTTT);
                logger.debug(TAG + " register HANDLER_CONNECTTT.");
            } else if (resigersQRC != null && resigersQRC.length() > 0) {
                registToSendStrQRC = resigersQRC;
                logger.debug(TAG + " registerQRC:" + registToSendStrQRC);
            } else if (heartinfos != null && heartinfos.length() > 0) {
                if (heartInfoStrList == null) {
                    heartInfoStrList = new ArrayList<String>();
                }

                // One send request is queued per heartbeat broadcast, so queued entries and
                // messages stay matched while the channel is active.
                heartInfoStrList.add(heartinfos);
                update_tip.sendEmptyMessage(HANDLER_SENDHEARTDATA);
                logger.debug(TAG + " heartinfo HANDLER:" + heartinfos);
            } else if (otherinfos != null && otherinfos.length() > 0) {
                if (otherInfoStrList == null) {
                    otherInfoStrList = new ArrayList<String>();
                }

                otherInfoStrList.add(otherinfos);
                update_tip.sendEmptyMessage(HANDLER_SENDOTHERDATA);
                logger.debug(TAG + " otherinfo");
            } else {
                // A missing "abc" extra reads as 0 and is ignored; -1000 restarts MainActivity
                // with isServerReboot and exports the system log.
                long tmptime = intent.getLongExtra("abc", 0);
                if (tmptime != 0) {
                    lastHeartTime = tmptime;
                    if (lastHeartTime == -1000) {
                        try {
                            Intent toward = new Intent(context, MainActivity.class);
                            toward.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            toward.putExtra("isServerReboot", true);
                            context.startActivity(toward);
                            logger.debug(TAG + " After clear data to reboot.");
                            getSystemLog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }


    /**
     * Dispatches service tasks by message code
     */
    Handler update_tip = new Handler() {
        // Created with the no-argument Handler constructor during field setup, so it runs on the
        // main thread that builds the service; blocking work is passed on to the executors.
        public void handleMessage(Message msg) {
            String text = "msg.what==" + msg.what;
            switch (msg.what) {

                case HANDLER_RECONNECT:
                    reConnectServer();
                    break;
                case HANDLER_CONNECTTT:
                    checkNetConnectServer();
                    break;
                case HANDLER_SENDBEGINDATA:
                    sendBeginData();
                    break;
                case HANDLER_SENDHEARTDATA:
                    sendHeartData();
                    break;
                case HANDLER_SENDOTHERDATA:
                    sendOtherData();
                    break;
            }
        }
    };

    /**
     * 心跳定时
     */

    TimerTask heartTask = new TimerTask() {
        @Override
        public void run() {
            logger.debug(TAG + ":heartTask:");
            Intent intent = new Intent();
            intent.setAction("com.zr.webview.receiver.mactive");
            intent.putExtra("HeartActivityEvent_flag", CommUtils.Socket_Flag_Heart);
            context.sendBroadcast(intent);

            if (System.currentTimeMillis() - lastHeartTime > 70 * 1000) {
                reportError(getLineNumber() + " \u4e3b\u5e94\u7528\u4e0d\u5728\u7ebf\u65f6\u95f4\u8d85\u8fc770\u79d2 ", MAINACTIVITY_ERROR_OFFLINE);
                mCurrentStatus = 4;
                update_tip.sendEmptyMessage(HANDLER_SENDHEARTDATA);
            }


        }
    };
}
