package com.zr.webview.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import com.google.gson.Gson;
import com.zr.webview.CrashApplication;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.UPanFileInfoModel;
import com.zr.webview.model.eventbus.DataActivityEvent;
import com.zr.webview.model.playlog.DayLogModel;
import com.zr.webview.model.playlog.DeviceLogModel;
import com.zr.webview.model.playlog.PlayInfoLogModel;
import com.zr.webview.model.playlog.RebootLogModel;
import com.zr.webview.netty.MyClientInitializer;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.DownloadUtil;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.SpUtils;
import com.zr.webview.view.PLVideoView1;

import de.greenrobot.event.EventBus;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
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
import org.apache.log4j.Logger;

/**
 * Player activity that keeps a Netty TCP link to CommUtils.currentNettyServer and drives periodic
 * checks, play logs and reboots from a heartbeat counter.
 */
public class MainActivity extends BaseActivity {

    // 播放器
    private PLVideoView1 plVideoView;
    // 网络连接器件
    private Bootstrap bootstrap;
    private Channel channel;

    // Log辅组类
    private Logger logger;

    private ChannelFutureListener channelFutureListener;
    // 网络问题计数，控制输出log
    private int connectServerCount;

    private long mLastSendToGuardTime;
    private int mainThreadNoResponseNum = 0;
    // 心跳计数
    private int heartbeatCount = 0;
    private int heartbeatCount2 = 0;
    private boolean isFirstSendRegister;
    private Gson gson;

    Handler update_tip;
    // 时间同步状态
    private boolean timesSyncStatus;
    private long bootTimes;
    private int rebootRandomMinute;
    private ExecutorService cachedThreadPool;

    // 网络连接group
    private EventLoopGroup group;

    // 断开连接后，进阶重连的方法
    private Runnable reconnectNettyRunnable;

    private String deviceSn;

    // 设备当前心跳时间
    private long lastSendHeartMsgTime;

    // 上次重新下载失败图片的时间
    private long heartEventUploadPicLastTime;
    // 为true时才检查重新下载失败的图片
    private boolean isReDownloadPicFinish;

    private List<ImgPagerAdapterModel> picAdapterList;
    ArrayList<AppFileBean> allFileList;



    private List<UPanFileInfoModel> uPanFileInfoList;

    private Map<Integer, Integer> playLogMap;
    private Map<Integer, Long> videoTimeMap;

    // USB 插入播放状态
    private boolean usbJpeg;
    // 网页播放记录：媒体id -> {播放次数, 播放时长}
    private Map<Integer, long[]> htmlPlayLogMap;

    // 下载二维码
    private void updateQCR(String qrCodeUrl)
    {
        recordWindowLog("updateQCR is downloading****");

        DownloadUtil.get(false).download(qrCodeUrl, CommUtils.saveRootPath,
                "QRCodeString.jpg.tmp", new DownloadUtil.OnDownloadListener()
                {
                    @Override
                    public void onDownloadSuccess()
                    {
                        recordWindowLog("二维码 download success****");
                        String source = CommUtils.saveRootPath + File.separator
                                + "QRCodeString.jpg.tmp";
                        File sourcef = new File(source);
                        String dest = CommUtils.saveRootPath + File.separator + "QRCodeString.jpg";
                        File destf = new File(dest);
                        // The download is saved under a .tmp name and renamed only on success. A
                        // reader of QRCodeString.jpg never sees a half-written image, and a failed
                        // download keeps the previous one.
                        sourcef.renameTo(destf);
                    }

                    @Override
                    public void onDownloading(int progress)
                    {
                    }

                    @Override
                    public void onDownloadFailed(Exception e)
                    {
                        recordWindowLog("二维码 download fail****" + e.getMessage());
                    }

                });
    }


    // 获取u盘的图片，并显示出来
    private void getUsbPicsAndShow(File file)
    {
        File[] files = file.listFiles();
        if (files == null || files.length < 1)
        {
            return;
        }

        if(picAdapterList == null)
        {
            picAdapterList = new ArrayList<>();
        }

        for (File f : files)
        {
            if (!usbJpeg)
            {
                // This is set once any file is found in the folder and is never cleared here.
                // Every file is added as a page, whatever its type.
                usbJpeg = true;
            }
            View view = selectViewPagerView();
            ImgPagerAdapterModel model = new ImgPagerAdapterModel(f.getAbsolutePath(), view, "-1");
            picAdapterList.add(model);
        }
    }

    // 读取u盘视频信息
    private void readUpanToList(String filePath)
    {
        try
        {
            FileInputStream fis = new FileInputStream(filePath);

            InputStreamReader isr = new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);

            String str = "";

            // Each line is parsed as one JSON object and appended. The list is never cleared here,
            // so reading again adds the same entries a second time. A missing file or a bad line
            // ends the read quietly and keeps what was read before it.
            while ((str = br.readLine()) != null)
            {
                recordWindowLog("readUpanToList read str:" + str);
                UPanFileInfoModel model = gson.fromJson(str, UPanFileInfoModel.class);

                if (uPanFileInfoList == null)
                {
                    uPanFileInfoList = new ArrayList<>();
                }
                uPanFileInfoList.add(model);

            }
        } catch (Exception e)
        {

        }

    }

    // 判断视频是否不在列表中，不在则返回true
    private boolean readUpanToList(String filename, long filesize)
    {
        boolean ret = true;
        try
        {
            if (uPanFileInfoList != null && uPanFileInfoList.size() > 0)
            {
                for (int j = 0; j < uPanFileInfoList.size(); j++)
                {
                    // Returns false only when both name and size match one entry. The same name
                    // with a different size counts as a new video.
                    if (filename.equals(uPanFileInfoList.get(j).getFilename()))
                    {
                        // The stored size is a string parsed as an int. A size that does not fit
                        // in an int, such as "3000000000", throws, and the file is reported as not
                        // listed. It is then appended again on every scan.
                        if (Integer.valueOf(uPanFileInfoList.get(j).getFilesize()).intValue() == filesize)
                        {
                            ret = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e)
        {

        }
        return ret;
    }

    // 获取u盘的视频，写一个list播放列表文件，便于刷新列表，并显示出来
    private void getUsbVideosAndShow(File file)
    {
        File[] files = file.listFiles();
        if (files == null || files.length < 1)
        {
            return;
        }

        // 读取旧的U盘视频，由于每次插入U盘都会扫描。因此每次都要把U盘信息读取出来，然后添加，然后回写
        readUpanToList(CommUtils.uPanVidListPathAll);

        for (File f : files)
        {
            // Every file is added to the playlist on each scan. Only the info list is
            // de-duplicated.
            plVideoView.addToPlaylist(f.getAbsolutePath(), "0");

            // 添加的应该是一条未有的视频信息
            String result = "{\"filename\":\"" + f.getName() + "\",\"filesize\":\"" + String.valueOf(
                    f.length()) + "\"}";

            if (readUpanToList(f.getName(), f.length()))
            {
                UPanFileInfoModel model = gson.fromJson(result, UPanFileInfoModel.class);
                if (uPanFileInfoList == null)
                {
                    uPanFileInfoList = new ArrayList<>();
                }
                uPanFileInfoList.add(model);
            }

            // 把地址信息放到addrtInfo里面
            CommUtils.addrtInfoVideoUrl = CommUtils.addrtInfoVideoUrl + f.getAbsolutePath();

        }

        // 如果视频列表中，有视频,就回写文件信息
        String resultStr = "";
        if (uPanFileInfoList != null && uPanFileInfoList.size() > 0)
        {
            for (int j = 0; j < uPanFileInfoList.size(); j++)
            {
                String tmpStr = gson.toJson(uPanFileInfoList.get(j));
                recordWindowLog("j:" + j + ":tmpStr:" + tmpStr);
                resultStr = resultStr + tmpStr + "\r\n";
            }

            // The file is rewritten only when the list has entries, so an empty list leaves the
            // earlier file as it was.
            FileDealUtil.saveStringFile(resultStr, CommUtils.uPanVidListName, CommUtils.uPanVidListPath);
        }
    }

    private void sendMsgToGuardServer()
    {
        cachedThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    boolean isNet = CrashApplication.getInstance().isNetworkAvailable();
                    messageSend(103, isNet ? 1 : 0, "无网络连接");

                    // 45s 内没有刷新，则进行无响应统计
                    if (System.currentTimeMillis() - mLastSendToGuardTime >= 45000)
                    {
                        mainThreadNoResponseNum++;

                        // 发现大于2次，记录无响应
                        if (mainThreadNoResponseNum > 2)
                        {
                            recordWindowLog("ERROR!!! find the case no response");
                        }

                        mLastSendToGuardTime = System.currentTimeMillis();

                    }


                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    // 定时检查重启的逻辑
    private void heartForReboot()
    {
        if (timesSyncStatus)
        {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY); // 获得小时
            if (hour == 4)// 每天凌晨4点重启
            {
                int min = c.get(Calendar.MINUTE); // 获得分钟

                // The 60 s check stops a second reboot in the same minute. After a reboot at
                // 04:07, the first call only stamps bootTimes, and for the rest of minute 07 less
                // than 60 s has passed.
                if (min == rebootRandomMinute &&
                        (System.currentTimeMillis() - bootTimes) > 60 * 1000)
                {
                    if (logger != null)
                    {
                        logger.info("Start to app auto reboot.");
                    }
                    destroyAll(true, " 4点重启! ", 1009);
                }
            }
        } else
        {
            //  没有同步时间，就认为是初始时间
            bootTimes = System.currentTimeMillis();
            timesSyncStatus = true;
        }
    }

    // 定时检查背景图片的逻辑
    private void checkBkImageExist()
    {
        String bkImgUrl = sharedPreferences.getString("bkImgUrlKey", "");
        File bkImg = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/back_img.jpg");
        File bkImg1 = new File(CommUtils.saveFileRootPath + File.separator + "/rt/bk_img/back_img1.jpg");

        // A download is started only when neither background file exists and a URL has been
        // stored. Java's File collapses the doubled separator in these paths.
        if (!bkImg.exists() && !bkImg1.exists() && !bkImgUrl.equals(""))
        {
            downloadPicShow(bkImgUrl, null, 0);
        }
    }

    // 定时检查再下载图片的逻辑
    private void checkReDownloadPic()
    {
        boolean result = false;

        // 重下载功能开启后才检查
        if (isReDownloadPicFinish)
        {
            long nowTime = System.currentTimeMillis();
            // While failure records exist, message 707 is sent at most once per 60 s. The
            // timestamp moves only when a send happens.
            if (nowTime - heartEventUploadPicLastTime > 60 * 1000)
            {
                // 判断记录下载失败的记录中是否有图片没下载成功
                String picFailed = sharedPreferences.getString("picDownloadFailRecord", "");

                boolean flag = picFailed.length() > 0;

                if (flag)
                {
                    heartEventUploadPicLastTime = nowTime;
                    result = true;
                }

            }
        }

        if (result)
        {
            recordWindowLog("fail-download pic begin downloading!!!!");
            messageSend(707, 0, null);
        }
    }

    // 心跳逻辑
    private void heartForConnectLogic()
    {
        try
        {
            // The counter is raised before any work, so an exception later in the body does not
            // stop later ticks. The checks run every 2, 5, 10, 29, 61 and 1400 ticks. At tick 1400
            // the 2, 5 and 10 tasks run too.
            heartbeatCount++;
            String heartToSend = sendFastHeartEvent();

            if (heartbeatCount % 2 == 0)
            {
                if (logger != null)
                {
                    logger.info("Heart logic to keep alive.");
                }
                editor.putLong("lastSendHeartMsgTime", lastSendHeartMsgTime).apply();

            }

            // 每5次心跳写一次播放日志
            if (heartbeatCount % 5 == 0)
            {
                writePlayLog();
            }

            // 打印log信息，方便优化
            if (heartbeatCount % 10 == 0)
            {
                recordWindowLog("Heart msg :" + heartToSend);
            }

            if (heartbeatCount % 29 == 0)
            {
                checkIfUploadLog();
            }

            if (heartbeatCount % 61 == 0)
            {
                checkIfUpdateApp();
            }

            if (heartbeatCount % 1400 == 0)
            {
                boolean needEffect = (SpUtils.getBoolean("tx_hby",false) || SpUtils.getBoolean("tx_fh",false) || SpUtils.getBoolean("tx_ly",false) || SpUtils.getBoolean("tx_bz",false));
                if(needEffect)
                {
                    // The particle effect is started through update_tip, not on the calling
                    // thread, and only if at least one of the four effect flags is set.
                    update_tip.post(new Runnable()
                    {
                        public void run()
                        {

                            showParticleEffects();
                        }
                    });
                }

            }

        } catch (Exception e)
        {
            if (logger != null)
            {
                logger.error("Method heartForConnectLogic()!!", e);
            }
        }
    }

    private void writePlayLog()
    {
        List<PlayInfoLogModel> playInfoList = new ArrayList<>();

        for (AppFileBean bean : allFileList)
        {
            PlayInfoLogModel playInfoLogModel = new PlayInfoLogModel();
            playInfoLogModel.setMedia_id(bean.getMedia_id());

            // Only media with a play count are logged. Image and office time is count × the
            // configured interval, for example 3 plays × 10 = 30. Other types use count × the
            // entry in videoTimeMap, which must exist for that id, or unboxing null throws.
            if (playLogMap.get(bean.getMedia_id()) != null)
            {
                playInfoLogModel.setPlayback_num(playLogMap.get(bean.getMedia_id()));
                if (bean.getMedia_type().equals("image"))
                {
                    playInfoLogModel.setPlayback_time(
                            playLogMap.get(bean.getMedia_id()) * CommUtils.imageSettinginterval);
                } else if (bean.getMedia_type().equals("office"))
                {
                    playInfoLogModel.setPlayback_time(
                            playLogMap.get(bean.getMedia_id()) * CommUtils.officeSettingInterval);
                } else
                {
                    playInfoLogModel.setPlayback_time(
                            (int) (playLogMap.get(bean.getMedia_id()) *  videoTimeMap.get(bean.getMedia_id())));
                }

                playInfoList.add(playInfoLogModel);
            }
        }

        if (htmlPlayLogMap != null && htmlPlayLogMap.size() > 0)
        {
            Iterator<Map.Entry<Integer, long[]>> it = htmlPlayLogMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = it.next();
                int mediaId = (Integer) entry.getKey();
                long[] playbackValues = (long[]) (long[]) entry.getValue();

                PlayInfoLogModel playInfoLogModel = new PlayInfoLogModel();
                playInfoLogModel.setMedia_id(mediaId);
                // Counts and times held as long are cut to int here.
                playInfoLogModel.setPlayback_num((int) playbackValues[0]);
                playInfoLogModel.setPlayback_time((int) playbackValues[1]);
                playInfoList.add(playInfoLogModel);
            }
        }

        RebootLogModel rebootLogModel = new RebootLogModel();
        rebootLogModel.setPowerOn(playInfoList);

        long time1 = SpUtils.getLong("reboot_millis", 0);
        long time2 = SpUtils.getLong("shutdown_millis", 0);

        rebootLogModel.setPower_time(time1);

        // A stored shutdown time is used only if it is later than the last boot. Otherwise the
        // device has been running since that boot, and the current time is used.
        if (time1 < time2)
        {
            rebootLogModel.setShutdown_time(time2);
        } else
        {
            rebootLogModel.setShutdown_time(System.currentTimeMillis());
        }

        List<RebootLogModel> rebootList = new ArrayList<>();
        rebootList.add(rebootLogModel);

        DayLogModel dayLogModel = new DayLogModel();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String todayDate = sdf.format(new Date());

        dayLogModel.setDate(todayDate);

        dayLogModel.setDatetime(System.currentTimeMillis());
        dayLogModel.setDayDevicesInfo(rebootList);

        List<DayLogModel> dayList = new ArrayList<>();
        dayList.add(dayLogModel);

        DeviceLogModel model = new DeviceLogModel();
        model.setGjno(deviceSn);
        model.setDevicesInfo(dayList);

        String resultStr = gson.toJson(model);

        Log.e("&&&&", "" + resultStr);

        // The file name is the yyyy-MM-dd date followed by the serial, so each write on the same
        // day replaces that day's file with the latest snapshot.
        FileDealUtil.saveStringFile(resultStr,
                new StringBuilder().append(todayDate).append(deviceSn).append(".txt").toString(), "rt/play_log");
    }

    private void logCheckLogic(final int times)
    {
        try
        {
            if (heartbeatCount2 % times == 0)
            {
            }

            heartbeatCount2++;

        } catch (Exception e)
        {
            recordWindowLog("ERROR!!! LogCheckLogic--", e);
        }
    }

    private void createNettyLogic()
    {
        cachedThreadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // With no network, no connect is tried. The same inactive event used for connect
                // failures is posted instead.
                if (CrashApplication.getInstance().isNetworkAvailable())
                {
                    if (logger != null)
                    {
                        logger.info("Net connect,create netty.");
                    }
                    createNettyChannel();
                } else
                {
                    if (logger != null)
                    {
                        logger.error("Net not connect,plan to reconnect netty!");
                    }
                    EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                }
            }
        });
    }

    // 创建网络连接通道
    private void createNettyChannel()
    {
        if (channel != null)
        {
            try
            {
                // closeFuture() only returns the future that completes on close; the old
                // connection's resources are released by shutting down its group. Both fields are
                // then cleared so a new group and bootstrap are built below.
                channel.closeFuture();
                group.shutdownGracefully();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            channel = null;
            bootstrap = null;
        }

        try
        {
            if (bootstrap == null)
            {
                // A new event loop group is created for every rebuilt bootstrap. Connect attempts
                // give up after 20 s.
                group = new NioEventLoopGroup();
                bootstrap = new Bootstrap();
                bootstrap.channel(NioSocketChannel.class);
                MyClientInitializer myClientInitializer = new MyClientInitializer();
                bootstrap.handler(myClientInitializer);
                bootstrap.group(group);
                bootstrap.option(ChannelOption.SO_KEEPALIVE, true);

                bootstrap.option(ChannelOption.TCP_NODELAY, true);
                bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 20000);

                bootstrap.remoteAddress(CommUtils.currentNettyServer, 15525);

                if (logger != null)
                {
                    logger.debug("bootstrapInit !!");
                }
            }

            // The address is passed to connect() on every call, so a changed
            // CommUtils.currentNettyServer takes effect even when the existing bootstrap is
            // reused.
            SocketAddress remoteAddress = new InetSocketAddress(CommUtils.currentNettyServer, 15525);

            ChannelFuture channelFuture = bootstrap.connect(remoteAddress);

            if (channelFutureListener != null)
            {
                channelFuture.removeListener(channelFutureListener);
            }

            channelFutureListener = new ChannelFutureListener()
            {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception
                {
                    if (future.isSuccess())
                    {
                        if (logger != null)
                        {
                            logger.info("Netty connect to server success.");
                        }

                        if (reconnectNettyRunnable != null)
                        {
                            // A pending delayed reconnect is cancelled once a connection succeeds.
                            update_tip.removeCallbacks(reconnectNettyRunnable);
                        }
                        connectServerCount = 0;

                        // The channel field is assigned only here, on a successful connect.
                        channel = future.channel();

                        if (channel != null && channel.isOpen())
                        {
                            // Only the first successful connect registers the device; later
                            // reconnects keep it online with a heartbeat.
                            if (isFirstSendRegister)
                            {
                                if (logger != null)
                                {
                                    logger.info("Netty keep device online by register.");
                                }
                                isFirstSendRegister = false;
                                connectServerOnline();
                            } else
                            {
                                if (logger != null)
                                {
                                    logger.info("Netty keep device online by heart.");
                                }
                                sendFastHeartEvent();
                            }
                        } else
                        {
                            if (logger != null)
                            {
                                logger.error("Netty channel is disconnect!");
                            }
                            EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                        }
                    } else
                    {
                        if (logger != null)
                        {
                            logger.error("Netty connect to server fail!");
                        }

                        EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
                    }
                }
            };

            channelFuture.addListener(channelFutureListener);

        } catch (Exception e)
        {
            // Post-increment means the failures counted as 0, 5, 10 and so on are logged: the 1st,
            // 6th and 11th in a row. A successful connect resets the count to 0. The inactive
            // event is posted on every failure.
            if (connectServerCount++ % 5 == 0)
            {
                if (logger != null)
                {
                    logger.error("Netty channel can't connect!!", e);
                }
            }

            EventBus.getDefault().post(new DataActivityEvent(CommUtils.Socket_Flag_Inactive, null));
        }
    }

}
