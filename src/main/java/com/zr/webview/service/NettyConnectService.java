/*
 * Background service that keeps a Netty TCP client connection to a server and relays text between
 * it and a bound app process over AIDL. The bound client supplies registration text and heartbeats
 * through the stub. Heartbeats are forwarded to the server and also remembered, so a reconnect or
 * a status-4 report can reuse them. Incoming socket data and connection failures arrive as
 * DataActivityEvent posts on EventBus: data is passed to the listener and a few server commands
 * are acted on, while failures start a delayed reconnect loop guarded by connFlagInactive. A
 * repeating timer checks that the main app process is in the foreground and that heartbeats keep
 * arriving.
 */
package com.zr.webview.service;

import aidl.IMyAidlInterface;
import aidl.IMyAidlListener;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.zr.webview.CrashApplication;
import com.zr.webview.activity.EmptyActivity;
import com.zr.webview.model.UploadListModel;
import com.zr.webview.model.eventbus.DataActivityEvent;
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
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台长连接Service
 * */
public class NettyConnectService  extends Service {

    private final String TAG = getClass().getSimpleName();
    private Logger logger;//log4j日志文件输出

    /**
     * Filled in by isAppOnForeground as a side effect. softwareRecover kills this pid, so it holds
     * the pid from the latest successful check, or 0 if no check has succeeded.
     */
    private int appMainPid = 0; // 指定的app主进程pid
    private int mCurrentStatus = 1; //接口中用于表示当前状态
    private Handler handler;
    private Gson gson;

    /**
     * Counts connect attempts that threw. It is reset to 0 on a successful connect and is used to
     * log only every tenth failure.
     */
    private int connectServerCount = 0; //连接server出错的次数

    private Bootstrap bootstrap;
    private EventLoopGroup group;
    private boolean InitialiseState = false;

    /**
     * True while a reconnect is scheduled or running, so repeated failure events start only one
     * reconnect. Each connect attempt sets it back to false when it succeeds or fails.
     */
    private boolean connFlagInactive = false;//用于控制重连
    /**
     * When true, the next successful connect sends registToSendStr, and later reconnects send
     * lastHeartInfo instead. Stub type 1 sets it back to true.
     */
    private boolean isFirstSendRegistInfo = true;//是否是第一次重连发送注册状态
    /**
     * Set once sendBeginData has delivered "1" to a listener. Until then, each listener
     * registration receives "1" itself.
     */
    private boolean isNettyConnectedOneTime = false;//netty是否连接过一次


    private ExecutorService cachedThreadPool = null;
    private ExecutorService executorService = null;

    private Channel channel = null;
    private ChannelFutureListener channelFutureListener = null;

    /**
     * Registration text from stub type 2, sent as the first message on a new connection.
     */
    private String registToSendStr = "";
    private Timer timerHeart;
    private String packageName;
    private ActivityManager activityManager;

    @Override
    public void onCreate() {
        super.onCreate();
        //注册本地log
        ConfigureLog4J.configure("NettyConnectService.log");
        logger = Logger.getLogger(NettyConnectService.class);
        logger.debug(TAG + " execute onCreate()!!");
        gson = new Gson();
        handler = new MyHandler(this);
        // The cached pool runs connect attempts. The single-thread executor runs system log dumps
        // one at a time.
        cachedThreadPool = Executors.newCachedThreadPool();
        executorService = Executors.newSingleThreadExecutor();

        packageName = this.getApplicationContext().getPackageName();
        activityManager = (ActivityManager) this.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        timerHeart = new Timer();
        // The first heartbeat check runs after 10 seconds and then every 60 seconds, on the
        // timer's own thread.
        timerHeart.schedule(heartTask, 10 * 1000L, 60 * 1000L);

        EventBus.getDefault().register(this);
        logger.debug(TAG + " :onCreate() end!!!!!!!!:");

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        logger.debug(TAG + " execute onStart()!!");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug(TAG + " execute onStartCommand()!!");
        // Runs on every start command, but it only reaches the app if a listener is already
        // registered.
        sendBeginData();
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        logger.debug(TAG + " execute onBind()!! Pid=" + android.os.Process.myPid());

        // Clears every pending runnable on the handler when a client binds, including a scheduled
        // softwareRecover or reconnect.
        handler.removeCallbacksAndMessages(null);
        return stub;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug(TAG + " execute onDestroy()!!");
        destroyLogic();
    }

    private void destroyLogic() {
        // Event delivery and the timer stop first, so no new reconnect or heartbeat work is queued
        // before the executors and the network are stopped. shutdownNow interrupts a running
        // connect task, while shutdown lets a queued log dump finish.
        EventBus.getDefault().unregister(this);
        if (timerHeart != null) {
            timerHeart.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        cachedThreadPool.shutdownNow();
        executorService.shutdown();
        if (channel != null) {
            channel.close();
            channel = null;
        }
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    private Runnable appSoftRebootRunnable;

    /**
     * Holds the service weakly and overrides no message handling, so it is used only to post
     * delayed runnables on the looper of the thread that ran onCreate.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<NettyConnectService> mService;

        public MyHandler(NettyConnectService service) {
            mService = new WeakReference<>(service);
        }
    }

    private void softwareRecover() {
        // isAppOnForeground runs first because it refreshes appMainPid. The process is killed only
        // when it is found in the foreground, but the empty activity is started in both cases.
        if (isAppOnForeground()) {
            android.os.Process.killProcess(appMainPid);
            logger.debug(TAG + " ** Kill old progress and reboot main thread");
        }

        Intent mainActivityIntent = new Intent(NettyConnectService.this, EmptyActivity.class);
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NettyConnectService.this.startActivity(mainActivityIntent);

        appSoftRebootRunnable = null;
    }

    /**
     * 查询特定进程是否存在
     */
    private boolean isAppOnForeground() {
        // Matches a process whose name equals this package name and whose importance is
        // IMPORTANCE_FOREGROUND, so a process that is running but in the background counts as
        // absent.
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    appMainPid = appProcess.pid;
                    logger.error("主程序进程存在 appMainPid=" + appMainPid);
                    return true;
                }
            }
        } else {
            logger.error("!!!!appProcesses == null");
            return false;
        }
        logger.error("主程序进程已经被销毁");
        return false;
    }

    /**
     * Wraps the message in a warning UploadListModel with the device serial and the given sub
     * type, serializes it with Gson and sends it on the current channel. A null message is sent as
     * the text null.
     */
    private void reportError(String info, int sub_type) {
        UploadListModel model = new UploadListModel();
        model.setDevicesn(CommUtils.PlayerDeviceSn);
        model.setType("warning");
        model.setSub_type(sub_type);
        model.setMessage(info == null ? "null" : info);
        String jsonStr2 = gson.toJson(model);
        CommUtils.sendNettyData(channel, jsonStr2, false);
        logger.debug("waring信息: " + jsonStr2);
    }

    //用于判断netty服务器是否断网，或者服务器是否停电
    private int notContactTimes = 0;
    /**
     * Time of the last stub call of any type. heartTask treats a gap of more than 70 seconds as
     * the app being offline.
     */
    private long lastHeartTime;
    /**
     * Each run checks the main process first. If it is not in the foreground, the last heartbeat
     * is resent with its status rewritten to 4, and nothing is counted. Otherwise notContactTimes
     * grows by one, and only stub types -1 and 0 reset it, so a value above 5 means six checks in
     * a row passed without such a call.
     */
    private TimerTask heartTask = new TimerTask() {
        @Override
        public void run() {

            if (!isAppOnForeground()) {
                mCurrentStatus = 4;
                String heartInfo = reWriteHeartStrStatus(lastHeartInfo);
                CommUtils.sendNettyData(channel, heartInfo, true);
                return;
            }
            notContactTimes += 1;

            try {
                if (iMyAidlListener != null) {
                    iMyAidlListener.serverSendToActivity(false, null);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                logger.debug(TAG + " RemoteException:" + e.getMessage());
            }
            logger.debug(TAG + ":heartTask notContactTimes=" + notContactTimes);
            mCurrentStatus = 1;
            // 70 seconds is one timer period plus 10 seconds of slack. For example, a last call at
            // t=0 and a check at t=75s sends the status-4 heartbeat. lastHeartTime starts at 0, so
            // before any stub call this test is always true.
            if (System.currentTimeMillis() - lastHeartTime > 70 * 1000) {
                mCurrentStatus = 4;
                String heartInfo = reWriteHeartStrStatus(lastHeartInfo);
                Log.e(TAG, "not online heartInfo= " + heartInfo);
                CommUtils.sendNettyData(channel, heartInfo, true);
            }

            if (notContactTimes > 5) {
                logger.error("Activity、Service通信中断");
            }
        }
    };
    /**
     * Last heartbeat text from stub type 0. It starts empty and is resent after reconnects and
     * rewritten for status-4 reports.
     */
    private String lastHeartInfo = "";

    /**
     * Binder interface returned by onBind. activitySendToServer dispatches on type: -1 forwards
     * any text, and 0 forwards and stores a heartbeat, both resetting the contact counter. Type 1
     * re-arms registration sending, 2 stores registration text and connects, and 3 schedules
     * softwareRecover after 2 seconds. Every type updates lastHeartTime.
     */
    public IMyAidlInterface.Stub stub = new IMyAidlInterface.Stub() {
        @Override
        public void activitySendToServer(int type, String text) throws RemoteException {
            lastHeartTime = System.currentTimeMillis();
            if (type == -1) {
                //非心跳发送
                Log.e(TAG, "received text= " + text);
                notContactTimes = 0;
                CommUtils.sendNettyData(channel, text, true);
            } else if (type == 0) {
                //心跳包发送
                lastHeartInfo = text;
                Log.e(TAG, "received heart= " + text);
                notContactTimes = 0;
                CommUtils.sendNettyData(channel, text, true);
            } else if (type == 1) {
                //开始连接  关闭app并且重启app type为1的时候
                isFirstSendRegistInfo = true;
                logger.debug(TAG + "   mainActivityOncreate.");
            } else if (type == 2) {
                //发送注册信息
                logger.debug("server接收端：registToSendStr=" + text);
                registToSendStr = text;
                connectServer();
            } else if (type == 3) {
                logger.debug("server接收端：type=3");
                //软件恢复
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        softwareRecover();
                    }
                }, 2 * 1000);
            }
        }

        @Override
        public void registerListenerCallback(IMyAidlListener listener) throws RemoteException {
            Log.e(TAG, "iMyAidlListener=" + String.valueOf(iMyAidlListener));
            iMyAidlListener = listener;

            // Sends "1" on each registration until sendBeginData has delivered it once. An earlier
            // listener is replaced without notice.
            if (!isNettyConnectedOneTime) {
                iMyAidlListener.serverSendToActivity(false, "1");
            }
        }

        @Override
        public void unregisterListenerCallback(IMyAidlListener listener) throws RemoteException {
            iMyAidlListener = null;
        }
    };

    private IMyAidlListener iMyAidlListener;

    private int getLineNumber() {
        // Index 0 of the new stack trace is this method, so index 1 gives the line in the calling
        // method.
        return new Throwable().getStackTrace()[1].getLineNumber();
    }

    private String getMethodName() {
        return new Throwable().getStackTrace()[1].getMethodName();
    }

    /**
     * The one runnable is reused so removeCallbacks can cancel a pending attempt. At most one
     * reconnect is queued, 12 seconds after the latest request.
     */
    private void reConnectServer() {
        if (reconnectNettyRunnable == null) {
            reconnectNettyRunnable = new Runnable() {
                @Override
                public void run() {
                    connectServer();
                }
            };
        }

        handler.removeCallbacks(reconnectNettyRunnable);
        handler.postDelayed(reconnectNettyRunnable, 12 * 1000);
    }

    private Runnable reconnectNettyRunnable;
    public void onEventBackgroundThread(DataActivityEvent event) {
        String strText = null;
        if (event != null) {
            if (event.getText() != null) {
                strText = event.getText();

                //exp：{"type":"servercmd","cmd":4,"value":1}
                if (strText.contains("\"type\":\"servercmd\",\"cmd\":24,\"value\":")) {
                    return;
                } else if (!strText.contains("\"type\":\"servercmd\",\"cmd\":4,\"value\":")
                        && !strText.contains("\"type\":\"clr_rt_media\"")
                        && !strText.contains("\"type\":\"add_rt_media\"")
                        && !strText.contains("\"type\":\"upd_rt_media\"")
                        && !strText.contains("\"type\":\"del_rt_media\"")) {
                    logger.debug(TAG + ":DataActivityEvent:" + event.getFlag() + ":getText:" + event.getText());
                }

            }

            // Only the data flag forwards text. Every other flag, not just send-error and
            // inactive, goes to the reconnect branch.
            if (event.getFlag().equals(CommUtils.Socket_Flag_Data)) {

                try {
                    if (iMyAidlListener != null) {
                        iMyAidlListener.serverSendToActivity(true, event.getText());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                //处理服务器下达的命令
                try {
                    if (strText != null && strText.contains("servercmd")) {
                        JSONObject jsonObject = new JSONObject(strText);
                        // getString also converts numeric values, so "cmd":8 is compared as the
                        // string 8.
                        if (jsonObject.getString("type").equals("servercmd")) {
                            String cmd = jsonObject.getString("cmd");

                            // Command 8 starts the main app through EmptyActivity when it is not
                            // in the foreground. Command 7 reports status 4 using the last
                            // heartbeat.
                            if (cmd.equals("8")) {
                                //自检，如果主程序异常状态，尝试拉起主程序
                                if (!isAppOnForeground()) {
                                    Intent mainActivityIntent = new Intent(NettyConnectService.this, EmptyActivity.class);
                                    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mainActivityIntent);
                                }

                            } else if (cmd.equals("7")) {
                                mCurrentStatus = 4;
                                String heartInfo = reWriteHeartStrStatus(lastHeartInfo);
                                Log.e(TAG, "received stop command string= " + heartInfo);
                                CommUtils.sendNettyData(channel, heartInfo, true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                if (event.getFlag().equals(CommUtils.Socket_Flag_SendError)) {
                    logger.error(TAG + ":Socket_Flag_SendError:发送netty数据异常!!!");
                }
                if (event.getFlag().equals(CommUtils.Socket_Flag_Inactive)) {
                    logger.error(NettyConnectService.this.getLineNumber() + "----socket inactive:connFlagInactive=" + connFlagInactive);
                }

                // Only the first failure event starts a reconnect, and later ones are ignored
                // until a connect attempt clears the flag. Clearing bootstrap makes
                // createNettyChannel build a new bootstrap and event loop group.
                if (!connFlagInactive) {
                    connFlagInactive = true;
                    bootstrap = null;//断线后需要重新配置bootstrap
                    reConnectServer();
                }
            }

        }
    }

    public void getSystemLog() {
        // The logcat buffer is written to a file on the single-thread executor and then cleared,
        // so two dumps never overlap.
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                // 运行命令
                System.out.println("--------get system log start--------");
                try {
                    ArrayList<String> commanLine = new ArrayList<>();
                    commanLine.add("logcat");
                    // -d dumps the current buffer and exits, and -f names the output file. waitFor
                    // keeps the clear command from running before the dump is written.
                    commanLine.add("-d");
                    commanLine.add("-v");
                    commanLine.add("time");

                    commanLine.add("-f");
                    commanLine.add("/sdcard/99view/log/system.log");

                    java.lang.Process process = Runtime.getRuntime().exec(commanLine.toArray(new
                            String[commanLine.size()]));
                    process.waitFor();

                    // 清理命令
                    ArrayList<String> commanLine1 = new ArrayList<>();
                    commanLine1.add("logcat");
                    commanLine1.add("-c");
                    Runtime.getRuntime().exec(commanLine1.toArray(new String[commanLine1.size()]));
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    logger.error("ADB执行系统log输出异常----", e);
                }
                System.out.println("--------get system log finish--------");

            }
        });
    }

    private void connectServer(){
        cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    // With no network, the attempt ends at once: the flag is cleared and an
                    // inactive event is posted, which schedules the next try 12 seconds later.
                    if (CrashApplication.getInstance().isNetworkAvailable()){
                        createNettyChannel();
                    }
                    else{
                        connFlagInactive = false;
                        EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    logger.error("ERROR!!connectServer()" + e.getMessage());
                }
            }
        });
    }


    private void sendBeginData() {
        try {
            if (iMyAidlListener != null) {
                iMyAidlListener.serverSendToActivity(false, "1");
                isNettyConnectedOneTime = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        logger.debug(TAG + " :sendBeginData end!!!!!!!!:");
    }

    /**
     * The whole number after the first ",\"status\":" is replaced. Example:
     * {"id":5,"status":1} becomes {"id":5,"status":4}, and "status":12 becomes "status":4. A
     * null input is returned as null.
     */
    private String reWriteHeartStrStatus(String oldInfo) {
        String strInfo = oldInfo;
        String types = ",\"status\":";
        try {
            int index = oldInfo.indexOf(types);
            if (index != -1) {
                StringBuilder strb = new StringBuilder(strInfo);
                // If no digit follows the key, the end passed to replace is one past the start, so
                // one character is still replaced. For example, ,"status":x} becomes ,"status":4}.
                strb.replace(index + types.length(), Math.max(statusEnd(strInfo, index + types.length()), index + types.length() + 1), "" + 4);
                strInfo = strb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("reWriteHeartStrStatus ERROR!! " + e.getMessage());
        }
        return strInfo;
    }

    private int statusEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }

    private void createNettyChannel(){

        // An existing channel is dropped together with its group, and bootstrap is cleared so a
        // new bootstrap and group are built below.
        if(channel!=null){
            try{
                channel.closeFuture();
                group.shutdownGracefully();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            channel=null;
            bootstrap=null;
        }

        try{
            // A bootstrap survives successful connects. It is rebuilt only after a failure event
            // or the branch above has cleared it.
            if(bootstrap==null){
                if (group != null) {
                    group.shutdownGracefully();
                }
                group = new NioEventLoopGroup();
                bootstrap = new Bootstrap();
                bootstrap.channel(NioSocketChannel.class);
                MyClientInitializer clientInitializer=new MyClientInitializer();
                bootstrap.handler(clientInitializer);
                bootstrap.group(group);
                bootstrap.option(ChannelOption.SO_KEEPALIVE, true);//保持连接
                bootstrap.option(ChannelOption.TCP_NODELAY, true);//有数据立即发送
                bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 20000);//设置超时时间
                // Port 15525 with a 20-second connect timeout. The connect call below passes the
                // same host and port again explicitly.
                bootstrap.remoteAddress(CommUtils.currentNettyServer, 15525);//设置连接的远程服务器
                logger.debug("bootstrapInit !!");
            }

            SocketAddress socketAddres=new InetSocketAddress(CommUtils.currentNettyServer, 15525);
            ChannelFuture channelFuture=bootstrap.connect(socketAddres);

            //先移除上次的Listener，再加入新的Listener
            if (channelFutureListener != null){
                channelFuture.removeListener(channelFutureListener);
            }

            channelFutureListener = new ChannelFutureListener()
            {
                @Override
                public void operationComplete(ChannelFuture f) throws Exception
                {
                    // Runs on the Netty event loop once the connect finishes. On success it stores
                    // the channel, resets the failure count and clears the reconnect flag before
                    // sending the first message.
                    if (f.isSuccess())
                    {
                        logger.debug(getLineNumber() + ":Connect to server success!");
                        if (!InitialiseState)
                        {
                        }
                        connectServerCount = 0;
                        channel=f.channel();
                        connFlagInactive = false;

                        //Service已经接收到设备二维码，才开始连接netty
                        logger.debug(getLineNumber() + ":已经收到设备二维码!!!!");

                        if (channel != null && channel.isOpen()){

                            //发送注册信息
                            if(isFirstSendRegistInfo){
                                isFirstSendRegistInfo = false;

                                CommUtils.sendNettyData(channel, registToSendStr, true);

                                logger.debug("发送注册信息 : " + registToSendStr);

                            }
                            else {
                                logger.debug("重连发送消息:" + lastHeartInfo);
                                CommUtils.sendNettyData(channel, lastHeartInfo, true);
                            }

                        }else
                        {
                            logger.debug("registTosend: channel is disconnect");
                        }
                    }
                    else{
                        // A failed connect posts an inactive event. That event goes through
                        // onEventBackgroundThread and reschedules connectServer after 12 seconds.
                        Log.d(getMethodName(), "连接服务器失败");
                        connFlagInactive = false;
                        EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive,null));
                    }
                }
            };
            channelFuture.addListener(channelFutureListener);
        }
        catch (Exception e){
            // The post-increment tests the old value, so the first failure and every tenth one
            // after it (counts 0, 10, 20 before increment) are logged.
            if (connectServerCount++ % 10 == 0){
                logger.error("server[" + CommUtils.currentNettyServer + "]port[" + CommUtils.Server_Port + "] can't connect");
            }
            connFlagInactive = false;
            EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive,null));
        }
    }
}
