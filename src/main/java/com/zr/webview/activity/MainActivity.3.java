package com.zr.webview.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zr.webview.CrashApplication;
import com.zr.webview.lan.remote.Device;
import com.zr.webview.lan.remote.communication.host.Command;
import com.zr.webview.lan.remote.communication.host.CommandSender;
import com.zr.webview.lan.remote.communication.slave.CommandReceiver;
import com.zr.webview.lan.remote.search.DeviceSearchResponser;
import com.zr.webview.lan.remote.search.DeviceSearcher;
import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.model.LanSyncModel;
import com.zr.webview.model.ReceivePhotoMsgModel;
import com.zr.webview.service.RebootService;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.bean.SyncAppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.sql.dao.SyncAppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;
import com.zr.webview.util.JHStringUtils;
import com.zr.webview.util.RootUtil;
import com.zr.webview.util.SpUtils;
import com.zr.webview.util.Utils;
import com.zr.webview.util.VersionUtil;
import com.zr.webview.view.PLVideoView1;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import org.apache.log4j.Logger;

public class MainActivity extends BaseActivity{

    private ImageView qrCodeView;
    private RelativeLayout rl_root;
    private ImageView iv_background;
    private ImageView iv_music_icon;
    private PLVideoView1 plVideoView;

    private Activity mainActivity;

    private boolean isTheHost;
    private boolean isSetBkImage;

    private String deviceSn;
    private String theHostDeviceGjno;
    private String equipmentModel;

    private Gson gson;

    private boolean powerOnStatus;
    private int isHasOwner;

    ArrayList<AppFileBean> allFileList;
    private ImageLoader imageLoader;
    private List<ReceivePhotoMsgModel> receivePhotoMsgList;
    private List<ImgPagerAdapterModel> audioFileList;
    private int newAllFileIndex;

    private boolean is_sync_play;
    private boolean isIntoInitQrActivity;
    private boolean is_snapshot;
    private int area_show_model_id;

    private Timer timerHeart;
    private TimerTask heartTask;
    private ExecutorService cachedThreadPool;
    Handler update_tip;

    private boolean isAlongSetBg;

    private Logger logger;

    private int rebootRandomMinute;
    private int randomHourUploadPlayLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommUtils.isHasSavePermissions = getIntent().getBooleanExtra("isHasSavePermissions", true);
        init();
        initView();
        initSp();

        Random random = new Random();
        int min = random.nextInt(59);

        randomHourUploadPlayLog = random.nextInt(3) + 9;
        rebootRandomMinute = min;
        recordWindowLog("App reboot ......");

        isHasOwner = (SpUtils.getBoolean("isHasScanQrCode", false) ? 1 : 0);

        if (isHasOwner == 0) {
            if (CrashApplication.getInstance().isNetworkAvailable()) {
                startActivity(new Intent(this, PhotoQrCodeActivity.class).putExtra("QRCodeStr", CommUtils.QRCodeString).putExtra("input_type", 0));
            } else {
                startActivity(new Intent(mainActivity, PhotoQrCodeActivity.class).putExtra("QRCodeStr", "").putExtra("input_type", 0));
            }
            isIntoInitQrActivity = true;
        }

        is_snapshot = RootUtil.getRootAhth();

        startService(new Intent(this, RebootService.class));
        createNettyLogic();
        checkIfUpdateApp();

        timerHeart = new Timer();
        timerHeart.schedule(heartTask, 50 * 1000L, 60 * 1000L);
        if (MainActivity.this.powerOnStatus && Utils.app_height < 1) {
            rl_root.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Utils.app_height = rl_root.getHeight();
                            Utils.app_width = rl_root.getWidth();

                            Log.i("OnGlobalLayoutListener", "app_height="+  Utils.app_height +"||app_width="+  Utils.app_width);
                            rl_root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            editor.putInt("app_height" , Utils.app_height).putInt("app_width" , Utils.app_width).apply();

                        }
                    });
        }

        cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                initOSS("http://oss-cn-shenzhen.aliyuncs.com");

                if (MainActivity.this.powerOnStatus) {
                    if (Utils.screen_inches == null) {
                        getScreenSize();
                    }
                }

                recordWindowLog("CommUtils值 ：appworkpath:" + CommUtils.appworkpath + "\n\r\t" +
                        "PlayerName:" + CommUtils.PlayerName + "\n\r\t" + "AppVersion:" + CommUtils.AppVersion
                        + "\n\r\t" + "currentNettyServer:" + CommUtils.currentNettyServer + "\n\r\t" +
                        "QRCodeString:" + CommUtils.QRCodeString);

                SpUtils.put("reboot_millis", System.currentTimeMillis());

                File playLogFolder = new File(CommUtils.saveFileRootPath + "/rt/play_log");
                File[] playLogFiles = playLogFolder.listFiles();
                if (playLogFiles.length > 0) {
                    for (File logFile : playLogFiles) {
                        uploadByOss(getApplicationContext(), "media_log/" + logFile.getName(), logFile.getPath());
                    }
                }
            }
        });

        photoFrameByNative();
        showBackgroundPic();
        if (Build.VERSION.SDK_INT < 14) {
            showTextToast("当前系统不支持视频播放", 5000);
        }

        showParticleEffects();
        String title = SpUtils.getString("effects_t");
        if (!JHStringUtils.isEmpty(title)) {
            startParticleEffects(title);
        }

        boolean isNormalExit = sharedPreferences.getBoolean("isNormalExit", true);
        editor.putBoolean("isNormalExit", false).commit();
        if (!isNormalExit) {
            editor.putBoolean("isNormalExit", true).commit();
        }

        if (!JHStringUtils.isEmpty(getEquipmentInfo.getModel())) {
            equipmentModel = getEquipmentInfo.getModel().toLowerCase();
        }

        lanSyncFilePlay();
    }
    //ip
    private String mSelfIpStr;
    private List<Device> deviceList;
    private void lanSyncFilePlay() {
        DeviceSearchResponser.open(deviceSn);

        CommandReceiver.open(new CommandReceiver.CommandListener() {
            @Override
            public String onReceive(final String syncInfo) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LanSyncModel model = gson.fromJson(syncInfo, LanSyncModel.class);
                        int type = model.getType();
                        if (type == 0) {
                            if (model.getHostGjno().equals(MainActivity.this.theHostDeviceGjno)) {
                                newAllFileIndex = model.getFileIndex();
                                showTextToast("同步index：" + newAllFileIndex);
                                newFilePlayLogic(true);
                            }

                        } else if (type == 1) {
                            //new slave register lan sync guard
                            if (logger != null) {
                                logger.info("lan-sync new device login!");
                            }
                        } else if (type == 2) {
                            if (logger != null) {
                                logger.info("lan-sync new host device confirm!");
                            }
                            MainActivity.this.isTheHost = false;
                        }
                    }
                });
                return "ok" + "I am OK!" + '\r'; // response to client
            }
        });

        startSearch(false);
    }

    private void startSearch(final boolean isSendSync) {
        DeviceSearcher.search(new DeviceSearcher.OnSearchListener() {
            @Override
            public void onSearchStart() {
                if (logger != null) {
                    logger.info("lan-sync sync search start ... ");
                }
                deviceList.clear();
            }

            @Override
            public void onSearchedNewOne(Device device) {
                if (logger != null) {
                    logger.info("lan-sync device add ip=" + device.getIp() + "  unid=" + device.getUuid() + "  port=" + device.getPort());
                }
                if (10 >= device.getUuid().length()) {
                    deviceList.add(device);
                }
            }

            @Override
            public void onSearchFinish() {
                if (logger != null) {
                    logger.info("lan-sync search finish lan devices num=" + deviceList.size());
                }

                if (isSendSync) {
                }
            }
        });
    }

    private void sendCommand(Device device, String syncInfo) {
        if (device == null) {
            if (deviceList.size() > 0) {
                for (int j = 0; j < deviceList.size(); j++) {
                    if (!deviceList.get(j).getUuid().equals(deviceSn)) {
                        sendCommand(deviceList.get(j), syncInfo);
                    }
                }
            }
        } else {
            if (device.getIp() != null && !device.getIp().equals(mSelfIpStr)) {
                Command command = new Command(syncInfo, new Command.Callback() {
                    @Override
                    public void onRequest(String msg) {
                    }

                    @Override
                    public void onSuccess(String msg) {
                    }

                    @Override
                    public void onError(final String msg) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "Error:" + msg, 0).show();
                            }
                        });
                        startSearch(true);
                    }

                    @Override
                    public void onEcho(final String msg) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "Echo：" + msg, 0).show();
                            }
                        });
                        startSearch(true);
                    }
                });
                command.setDestIp(device.getIp());
                CommandSender.addCommand(command);
            }
        }
    }

    private void showParticleEffects() {
        boolean isEnable = SpUtils.getBoolean("tx_hby", false);
        if (isEnable) {
            startParticleEffects(1);
        }

        isEnable = SpUtils.getBoolean("tx_fh", false);
        if (isEnable) {
            startParticleEffects(2);
        }

        isEnable = SpUtils.getBoolean("tx_ly", false);
        if (isEnable) {
            startParticleEffects(3);
        }

        isEnable = SpUtils.getBoolean("tx_bz", false);
        if (isEnable) {
            startParticleEffects(4);
        }
    }

    private void showBackgroundPic() {
        File file = new File(CommUtils.saveFileRootPath + File.separator + "rt" + File.separator + "bk_img" + File.separator + "back_img.jpg");
        File tmpFile = new File(CommUtils.saveFileRootPath + File.separator + "rt" + File.separator + "bk_img" + File.separator + "back_img1.jpg");
        File cFile = new File(CommUtils.saveFileRootPath + File.separator + "rt" + File.separator + "bk_img" + File.separator + "code_img.jpg");
        File tCFile = new File(CommUtils.saveFileRootPath + File.separator + "rt" + File.separator + "bk_img" + File.separator + "code_img1.jpg");
        recordWindowLog("背景图:" + file.exists() + "|" + tmpFile.exists());

        if (area_show_model_id == 231 || area_show_model_id == 232 || area_show_model_id == 233
                || area_show_model_id == 234) {
            if (!isAlongSetBg) {
                iv_background.setBackgroundColor(0xff000000);
            } else {
                if (tmpFile.exists()) {
                    if (file.exists()) {
                        file.delete();
                    }

                    tmpFile.renameTo(file);
                    isSetBkImage = true;
                    imageLoader.displayImage("file://" + file.getPath(), iv_background);
                } else {
                    if (file.exists()) {
                        isSetBkImage = true;
                        imageLoader.displayImage("file://" + file.getPath(), iv_background);
                    }
                }
            }
        } else {
            if (tmpFile.exists()) {
                if (file.exists()) {
                    file.delete();
                }

                tmpFile.renameTo(file);
                isSetBkImage = true;
                imageLoader.displayImage("file://" + file.getPath(), iv_background);
            } else {
                if (file.exists()) {
                    isSetBkImage = true;
                    imageLoader.displayImage("file://" + file.getPath(), iv_background);
                }
            }
        }

        rl_root.addView(qrCodeView);
        qrCodeView.setVisibility(View.VISIBLE);
        if (tCFile.exists()) {
            if (cFile.exists()) {
                cFile.delete();
            }

            tCFile.renameTo(cFile);
            qrCodeView.setImageURI(Uri.fromFile(cFile));
        } else {
            if (cFile.exists()) {
                qrCodeView.setImageURI(Uri.fromFile(cFile));
            } else {
                qrCodeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void addFailImgIdToRecord(String id) {
        if (id != null && id.length() > 0) {
            String tmpImgId = sharedPreferences.getString("picDownloadFailRecord", "");
            if (!tmpImgId.contains(id)) {
                if (tmpImgId.length() > 0) {
                    tmpImgId = id + ";" + tmpImgId;
                } else {
                    tmpImgId = id;
                }

                editor.putString("picDownloadFailRecord", tmpImgId).apply();
            }
        }
    }

    private boolean checkIfFailRecord(String id) {
        boolean z;

        if (id.length() > 0) {
            String failImgIds = sharedPreferences.getString("picDownloadFailRecord", "");
            z = failImgIds.contains(id);
        } else {
            z = false;
        }

        return z;
    }

    private void updateAllFileList(AppFileDao dao) {
        if (is_sync_play) {
            ArrayList<SyncAppFileBean> sync_list = SyncAppFileDao.getInstance(getApplicationContext()).queryAllByIndex();
            ArrayList<AppFileBean> old_list = new ArrayList<>();
            for (SyncAppFileBean bean : sync_list) {
                if (logger != null) {
                    logger.debug("联动数据库 bean" + bean.toString());
                }
                AppFileBean bean_tmp = new AppFileBean();
                bean_tmp.setMedia_id(bean.getMedia_id());
                bean_tmp.setMedia_type(bean.getMedia_type());
                bean_tmp.setMedia_url(bean.getMedia_url());
                bean_tmp.setMedia_index(bean.getMedia_index());
                bean_tmp.setTitle(bean.getTitle());
                bean_tmp.setQr_code_url(bean.getQr_code_url());
                bean_tmp.setRotation(bean.getRotation());
                bean_tmp.setChannel_id(bean.getChannel_id());
                bean_tmp.setIs_from_usb(bean.is_from_usb());
                bean_tmp.setIs_haibao(bean.is_haibao());
                old_list.add(bean_tmp);
            }
            allFileList = old_list;
        } else {
            allFileList = dao.queryAllByIndex();
        }
    }

    private void photoFrameByNative() {
        ViewGroup.LayoutParams params2 = plVideoView.getLayoutParams();
        params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params2.height = ViewGroup.LayoutParams.MATCH_PARENT;

        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                FileDealUtil.saveStringFile("0", "exit_state.txt", "reboot");

                String lastVersion = SpUtils.getString("the_app_version");
                String currentVersion = CommUtils.AppVersion;
                if (!JHStringUtils.isEmpty(lastVersion) && !lastVersion.equals(currentVersion)) {
                    int a = VersionUtil.getVersionNum(lastVersion);
                    int b = VersionUtil.getVersionNum(currentVersion);
                    recordWindowLog("版本变动:" + lastVersion + "→" + currentVersion);
                    // 从2380以下的版本升级到2380及以上时迁移旧数据到数据库
                    if (b >= 2380 && a < 2380) {
                        recordWindowLog("低升高版本 >> 数据库迁移");
                        oldDataSaveToDb();
                    }

                    SpUtils.put("the_app_version", currentVersion);
                }

                //恢复被"_999_"的文件
                File videoFolder = new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid);
                if (videoFolder.exists()) {
                    File[] videoFiles = videoFolder.listFiles();
                    for (File f : videoFiles) {
                        if (f.exists() && f.getName().contains("_999_")) {
                            f.renameTo(new File(f.getPath().substring(0, f.getPath().indexOf("_999_"))));
                        }
                    }
                }

                AppFileDao dao = AppFileDao.getInstance(getApplicationContext());
                updateAllFileList(dao);

                ArrayList<AppFileBean> textList = dao.queryTextByIndex();
                receivePhotoMsgList = new ArrayList<>();
                for (int a = 0; a < textList.size(); a++) {
                    AppFileBean bean = textList.get(a);
                    ReceivePhotoMsgModel model = new ReceivePhotoMsgModel();
                    model.setMedia_url(bean.getMedia_url());
                    model.setTitle(bean.getTitle());
                    model.setMedia_id(bean.getMedia_id());
                    receivePhotoMsgList.add(model);
                }
                recordWindowLog("文本消息数量:" + receivePhotoMsgList.size());

                ArrayList<AppFileBean> audioList = dao.queryAudioByIndex();
                audioFileList = new ArrayList<>();
                for (int a = 0; a < audioList.size(); a++) {
                    AppFileBean bean = audioList.get(a);
                    String audioUrl = bean.getMedia_url();
                    String audName = parseNameByUrl(audioUrl);
                    String audLocalFilePath = CommUtils.saveAudioFilePath + File.separator + audName;
                    ImgPagerAdapterModel model = new ImgPagerAdapterModel(audLocalFilePath, "" + bean.getMedia_id(), bean.getTitle());
                    audioFileList.add(model);
                }
                update_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        if (judgeAudioAllowable()) {
                            iv_music_icon.setVisibility(View.VISIBLE);
                            playTheVoiceLogic();
                        }
                    }
                });
                recordWindowLog("音频资源数量:" + audioFileList.size());

                update_tip.sendEmptyMessage(1013);

                update_tip.sendEmptyMessage(1002);

                if (allFileList != null && allFileList.size() > 0) {
                    update_tip.post(new Runnable() {
                        @Override
                        public void run() {
                            newAllFileIndex = -1;
                            newFilePlayLogic(true);
                        }
                    });
                }

                intoInitQrActivity();

            }
        });
    }

    private void newFilePlayLogic(boolean isNext) {
        newFilePlayLogic(isNext, false);
    }

}
