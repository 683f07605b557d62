/*
 * Shows the device name, the version and storage usage for internal data storage and for external
 * storage. It also offers three actions: check for an update, clear content and factory restore.
 * calculateROM and calculateSD fill the size and proportion fields from StatFs, and the text
 * labels and the delayed bar-sizing Runnable then read them, so both calculations must run first.
 * The update check runs checkAppVersion off the UI thread through CheckAppVersionAsyncTask, which
 * downloads a version file over FTP and compares it with CommUtils.AppVersion. Each confirmed
 * action is not carried out here but posts a MainPageDealEvent code on the default EventBus.
 */
package com.zr.webview.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zr.webview.FTP;
import com.zr.webview.R;
import com.zr.webview.model.eventbus.MainPageDealEvent;
import com.zr.webview.model.eventbus.ScreenLogEvent;
import com.zr.webview.util.CommUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class Fragment2 extends BaseFragment {

    private View ll_fm2_rom_total_size;
    private View ll_fm2_rom_available_size;
    private View ll_fm2_sd_available_size;

    private View ll_fm2_more_app_update;
    private View ll_fm2_more_clear_content;
    private View ll_fm2_more_recovery;

    /**
     * Used space divided by total space, set by calculateROM and used to scale the used-space bar.
     */
    private double romProportion;
    private long romTotalSize;
    private long romAvailableSize;

    /**
     * SD counterparts of the ROM fields. They keep their default zeros when external storage is
     * not mounted, so the SD label then shows zero used and zero remaining.
     */
    private double sdProportion;
    private long sdTotalSize;
    private long sdAvailableSize;

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.fragment2, null);
        TextView tv_fm2_app_name = (TextView) view.findViewById(R.id.tv_fm2_app_name);
        TextView tv_fm2_app_version = (TextView) view.findViewById(R.id.tv_fm2_app_version);
        TextView tv_fm2_rom_size = (TextView) view.findViewById(R.id.tv_fm2_rom_size);
        TextView tv_fm2_sd_size = (TextView) view.findViewById(R.id.tv_fm2_sd_size);
        ll_fm2_rom_total_size = view.findViewById(R.id.ll_fm2_rom_total_size);
        ll_fm2_rom_available_size = view.findViewById(R.id.ll_fm2_rom_available_size);
        ll_fm2_sd_available_size = view.findViewById(R.id.ll_fm2_sd_available_size);

        ll_fm2_more_app_update = view.findViewById(R.id.ll_fm2_more_app_update);
        ll_fm2_more_clear_content = view.findViewById(R.id.ll_fm2_more_clear_content);
        ll_fm2_more_recovery = view.findViewById(R.id.ll_fm2_more_recovery);

        // Each click starts a new AsyncTask, because one AsyncTask instance can only be executed
        // once.
        ll_fm2_more_app_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "正在检测更新", Toast.LENGTH_SHORT).show();
                CheckAppVersionAsyncTask asyncTask = new CheckAppVersionAsyncTask();
                asyncTask.execute();
            }
        });

        ll_fm2_more_clear_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("清空内容")
                        .setMessage("确定清除相框内容吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Code 4 is posted only when an "rt" entry exists under
                                // saveFileRootPath. Otherwise confirming does nothing and shows no
                                // message.
                                File fileRt = new File(CommUtils.saveFileRootPath + File.separator + "rt");
                                if (fileRt.exists()) {
                                    EventBus.getDefault().post(new MainPageDealEvent(4));
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });

        ll_fm2_more_recovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("设备还原")
                        .setMessage("确定还原出厂设置吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Code 0 is posted on confirmation with no further check.
                                EventBus.getDefault().post(new MainPageDealEvent(0));
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });

        tv_fm2_app_name.setText(String.format("设备名：%1$s", CommUtils.PlayerName));
        tv_fm2_app_version.setText(String.format("版本号：%1$s", CommUtils.AppVersion.substring(5)));

        // Both calculations must run before the labels below, which read the fields they set.
        calculateROM();
        calculateSD();
        // Used space is total minus available. For example, a total of 8 GB with 2 GB available is
        // shown as 6 GB used and 2 GB remaining, with units chosen by Formatter.formatFileSize.
        tv_fm2_rom_size.setText(String.format("已用：%1$s/剩余：%2$s", Formatter.formatFileSize(getContext(), romTotalSize - romAvailableSize), Formatter.formatFileSize(getContext(), romAvailableSize)));
        tv_fm2_sd_size.setText(String.format("已用：%1$s/剩余：%2$s", Formatter.formatFileSize(getContext(), sdTotalSize - sdAvailableSize), Formatter.formatFileSize(getContext(), sdAvailableSize)));

        // A view's width is 0 until it has been laid out, so the bars are sized after a one-second
        // delay instead of inside initView.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                int width = ll_fm2_rom_total_size.getWidth();
                LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) ll_fm2_rom_available_size.getLayoutParams();
                // For example, a 400 px total bar with a proportion of 0.75 gives a 300 px used
                // bar. A zero total size makes the proportion NaN, and NaN casts to a width of 0.
                p1.width = (int) (width * romProportion);
                p1.height = LinearLayout.LayoutParams.MATCH_PARENT;
                ll_fm2_rom_available_size.setLayoutParams(p1);

                // The SD bar is also scaled against the ROM total bar's width. Mount state is
                // checked again when the Runnable runs.
                if (isExistSDCard()) {
                    LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) ll_fm2_sd_available_size.getLayoutParams();
                    p2.width = (int) (width * sdProportion);
                    p2.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    ll_fm2_sd_available_size.setLayoutParams(p2);
                }
            }
        }, 1000);

        return view;
    }

    /**
     * doInBackground runs checkAppVersion on a worker thread, and onPostExecute shows the result
     * dialog on the UI thread.
     */
    class CheckAppVersionAsyncTask extends AsyncTask<Object, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            return checkAppVersion();
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            new AlertDialog.Builder(getActivity())
                    .setTitle("程序升级")
                    .setMessage(aBoolean ? "检测到有新的版本，是否升级？" : "当前已经是最新版本")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When an update is available, confirming posts code 2. Otherwise both
                            // buttons only close the dialog.
                            if (aBoolean) {
                                //可升级时发送升级事件
                                EventBus.getDefault().post(new MainPageDealEvent(2));
                            } else {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * 从FTP下载版本文件，判断是否需要更新
     */
    private boolean checkAppVersion() {
        FTP ftp = null;
        try {
            //去掉服务器地址部分，只保留FTP上的路径
            String updateFtpPath = CommUtils.currentFtpServer + CommUtils.updatexml + CommUtils.updatexmlrightnowtag;
            int serverStartIndic = updateFtpPath.indexOf("/");
            updateFtpPath = updateFtpPath.substring(serverStartIndic);
            EventBus.getDefault().post(new ScreenLogEvent("手动升级 --   updateFtpPath=" + updateFtpPath));
            ftp = new FTP(1);
            FTPClient ftpClient = ftp.getFtpClientHandel();
            ftp.openConnect();
            // An empty listing means the file is absent, and the method falls through to return
            // false.
            FTPFile[] files = ftpClient.listFiles(updateFtpPath);
            if (files.length == 0) {
                EventBus.getDefault().post(new ScreenLogEvent("！！文件不存在" + updateFtpPath));
            } else {
                String updateApkVersionName = "99viewupdateversion.txt";
                // Only the first listed entry's size is used. A size of zero or less skips the
                // download, and the result is false.
                long serverFileLength = files[0].getSize();
                EventBus.getDefault().post(new ScreenLogEvent("文件长度=" + serverFileLength));
                if (serverFileLength > 0) {
                    File updateXmlFile = new File(CommUtils.appworkpath + updateApkVersionName);
                    if (updateXmlFile.exists()) {
                        updateXmlFile.delete();
                    }
                    int result = ftp.downloadSingleFile2(updateFtpPath, CommUtils.appworkpath, updateApkVersionName);
                    EventBus.getDefault().post(new ScreenLogEvent("文件下载结果=" + result));
                    // A non-negative download result is treated as success. Any other result
                    // returns false.
                    if (result >= 0) {
                        updateXmlFile = new File(CommUtils.appworkpath + updateApkVersionName);
                        FileInputStream inputStream = new FileInputStream(updateXmlFile);
                        // The buffer is sized to the length the server reported. A length above
                        // Integer.MAX_VALUE throws NumberFormatException here, which is caught and
                        // gives false.
                        byte[] bs = new byte[Integer.valueOf(String.valueOf(serverFileLength))];
                        inputStream.read(bs);
                        String appForceVersion = new String(bs);
                        EventBus.getDefault().post(new ScreenLogEvent("读取文件中版本号=" + appForceVersion));
                        inputStream.close();
                        //测试版本不提示更新，版本号不同时需要更新
                        if (!appForceVersion.contains("test")) {
                            ftp.closeConnect();
                            return !appForceVersion.equals(CommUtils.AppVersion);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the connection, listing, download or read is logged together with
            // the exception, and the result is false.
            EventBus.getDefault().post(new ScreenLogEvent("!!!手动升级Error", e));
        } finally {
            // The connection is closed on every exit path, including after the early return, and
            // errors from closing are ignored.
            if (ftp != null) {
                try {
                    ftp.closeConnect();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached when the file is missing or empty, the download fails, the contents contain
        // "test", or an exception was caught.
        return false;
    }

    /**
     * 计算ROM的容量
     */
    private void calculateROM() {
        File romFile = Environment.getDataDirectory();
        StatFs statFs = new StatFs(romFile.getPath());
        long blockSize;
        long blockCount;
        long availableBlocks;
        // The long-returning StatFs getters exist only from API 18. Older versions use the int
        // getters.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = statFs.getBlockSizeLong();
            blockCount = statFs.getBlockCountLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
            availableBlocks = statFs.getAvailableBlocks();
        }
        //计算ROM总容量
        romTotalSize = blockCount * blockSize;
        //计算ROM可用容量
        romAvailableSize = availableBlocks * blockSize;
        //计算已用容量占总容量的比例
        romProportion = ((romTotalSize - romAvailableSize) * 1.0) / romTotalSize;
    }

    /**
     * Same calculation as calculateROM for external storage. It leaves the SD fields untouched
     * when storage is not mounted.
     */
    private void calculateSD() {
        if (isExistSDCard()) {
            File sdFile = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(sdFile.getPath());
            long blockSize;
            long blockCount;
            long availableBlocks;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = statFs.getBlockSizeLong();
                blockCount = statFs.getBlockCountLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            } else {
                blockSize = statFs.getBlockSize();
                blockCount = statFs.getBlockCount();
                availableBlocks = statFs.getAvailableBlocks();
            }
            //计算SD卡总容量
            sdTotalSize = blockSize * blockCount;
            //计算SD卡可用容量
            sdAvailableSize = blockSize * availableBlocks;
            //计算已用容量占总容量的比例
            sdProportion = ((sdTotalSize - sdAvailableSize) * 1.0) / sdTotalSize;
        }
    }

    //判断SD卡是否可用
    private boolean isExistSDCard() {
        // MEDIA_MOUNTED means external storage is present with read and write access. Any other
        // state, including read-only, counts as absent.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
