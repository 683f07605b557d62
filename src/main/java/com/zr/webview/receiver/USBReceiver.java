/*
 * Reacts to storage mount broadcasts. On unmount it only shows a toast. On mount it records the
 * exit as normal, posts the path on EventBus and hands any root-level file whose name contains
 * "#update#" to the system installer. It then scans the udisk0 subfolder for two fixed names. One
 * is a server-address file that replaces the saved address once the user confirms. The other is an
 * update APK that is installed through su and pm install. The path field is shared: onReceive sets
 * it and findAppointFile extends it.
 */
package com.zr.webview.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zr.webview.CrashApplication;
import com.zr.webview.model.eventbus.MainPageDealEvent;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.FileDealUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class USBReceiver extends BroadcastReceiver {

    /**
     * These are exact names looked up inside udisk0, and they are compared case-sensitively with
     * equals.
     */
    private final String UPDATE_FILE_NAME = "99view_apk_update";
    private final String CHANGE_URL_FILE_NAME = "new_server_url";
    /**
     * Set when the matching file is seen during the scan. Nothing here resets them, so they stay
     * true for any later broadcast delivered to the same instance.
     */
    private boolean isNeedUpdate = false;
    private boolean isNeedChangeServerUrl = false;
    private File updateFile = null;
    private File changeUrlFile = null;
    private String path;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Media broadcasts carry the mount point as a file URI, and its path is the volume
        // location used below.
        path = intent.getData().getPath();
        if (TextUtils.isEmpty(path))
            return;
        // On unmount only the toast is shown, because the mount block below needs the mounted
        // action.
        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action))
            Toast.makeText(context, path + "设备已拔出", Toast.LENGTH_SHORT).show();
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            // Committed synchronously, so the flag is stored before any install or address change
            // starts.
            CrashApplication.getInstance().getEditor().putBoolean("isNormalExit", true).commit();  //设置非异常退出
            Toast.makeText(context, "U盘接入,路径:" + path, Toast.LENGTH_LONG).show();
            // Posts MainPageDealEvent with code 5 and the raw mount path.
            EventBus.getDefault().post(new MainPageDealEvent(5, path));
            try {
                File udiskFile = new File(path);
                // Walks down from the mount point to the folder whose direct children are checked
                // for update files.
                File usbRootFile = searchUsbRootPath(udiskFile);
                File[] files = usbRootFile.listFiles();
                if(files.length>=1){
                    File curFile = null;
                    boolean isNeedUp = false;
                    for(File newFile : files){
                        Log.e("USBReceiver","根盘符：" + newFile.getName());
                        // If several names contain "#update#", the last one listed is the one
                        // installed.
                        if(newFile.getName().contains("#update#")){
                            isNeedUp = true;
                            curFile = newFile;
                        }
                    }
                    if(isNeedUp){
                        Toast.makeText(context, "检测到更新包",Toast.LENGTH_SHORT).show();
                        // Opens the system installer screen. The udisk0 scan below still runs
                        // afterwards.
                        installApk(context,curFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if the root scan threw, because that exception is caught just above.
            findAppointFile(context);
        }
    }

    /**
     * 查询出连接U盘时的根目录路径，可能存在多层级多文件夹
     */
    private File searchUsbRootPath(File tmpFile) {
        // A regular file returns its parent. A directory with exactly one child recurses into it.
        // A directory with several children recurses into a child named usbhost1 if there is one,
        // and otherwise returns itself. For example, /mnt/usb holding usbhost1 and x goes into
        // usbhost1. If that holds only sda1, the walk goes into sda1, and if sda1 has several
        // entries and no usbhost1, sda1 is returned.
        if(!tmpFile.isDirectory()){
            tmpFile = tmpFile.getParentFile();  //回到上一层
            return tmpFile;
        } else {
            // An empty directory takes the several-children branch, finds no usbhost1 and is
            // returned as is. An unreadable directory gives null and throws back to the catch in
            // onReceive.
            File[] newFile = tmpFile.listFiles();
            if(newFile.length!=1){
                for(File coreFile :newFile){
                    if(coreFile.getName().equals("usbhost1")){
                        tmpFile =searchUsbRootPath(coreFile);
                        return tmpFile;
                    }
                }
            } else {
                tmpFile = newFile[0];
                tmpFile = searchUsbRootPath(tmpFile);
                return tmpFile;
            }
        }
        return tmpFile;
    }



    /**
     * 查找指定文件
     */
    private void findAppointFile(Context context) {
        try {
            // Looks in the udisk0 subfolder of the mount point, not in the folder that
            // searchUsbRootPath found.
            path = path + File.separator + "udisk0";
            File udiskFile = new File(path);
            File[] files = udiskFile.listFiles();
            for (File file : files) {
                String fileName = file.getName();
                Log.e("====USB====", "File Name=" + fileName);
                if (fileName.equals(UPDATE_FILE_NAME)) {  //更新APK
                    isNeedUpdate = true;
                    updateFile = file;
                }
                if (fileName.equals(CHANGE_URL_FILE_NAME)) {  //替换服务器地址
                    isNeedChangeServerUrl = true;
                    changeUrlFile = file;
                }
            }
            // The server-address file is handled first. When the address differs, the method
            // returns right after showing the dialog, so an update file in the same folder is not
            // installed on this mount.
            if (isNeedChangeServerUrl) {
                if (changeUrlFile.exists()) {
                    // The trimmed file content is taken as the whole new address.
                    final String str = FileDealUtil.readStringFormFile(changeUrlFile.getPath()).trim();
                    Log.e("33333333333", "--" + str);
                    // Compares against the in-memory current address. If they are equal, the user
                    // only sees a toast.
                    if (!CommUtils.currentNettyServer.equals(str)) {
                        new AlertDialog.Builder(context).setTitle("提示")
                                .setMessage("是否变更服务器地址为:" + str)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On confirm the new address replaces the in-memory value
                                        // and is saved under "serviceIp" with apply. Then code 12
                                        // is posted with the address.
                                        CommUtils.currentNettyServer = str.trim();
                                        CrashApplication.getInstance().getEditor().putString("serviceIp", CommUtils.currentNettyServer).apply();
                                        EventBus.getDefault().post(new MainPageDealEvent(12, str));
                                    }
                                }).
                                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                }).show();
                        return;
                    } else {
                        Toast.makeText(context, "服务器地址一致，无需变更", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            if (isNeedUpdate) {
                if (updateFile.exists()) {
                    // Installs without user interaction, through a root shell.
                    installSilentTest(updateFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据文件安装apk
     */
    protected void installApk(Context context, File apk) {
        // Views the file with the APK MIME type so the system package installer takes it. NEW_TASK
        // is needed because a receiver's Context is not an activity.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /*
  隐藏安装
     */
    private boolean installSilentTest(String apkPath) {
        // Starts an su shell, writes "pm install -r <path>" and then "exit", waits for the shell
        // to end and reads its error stream. Returns true unless that output contains "Failure" or
        // an exception is thrown. The -r flag lets the package replace an already installed one.
        boolean result = false;

        DataOutputStream dataOutputStream = null;
        BufferedReader errorStream = null;
        Log.e("abcdabcd", "apkPath==" + apkPath);
        try {
            // 申请su权限
            Process process = Runtime.getRuntime().exec("su");
            dataOutputStream = new DataOutputStream(process.getOutputStream());
            // 执行pm install命令
            String command = "pm install -r " + apkPath + "\n";
            dataOutputStream.write(command.getBytes(Charset.forName("utf-8")));
            dataOutputStream.flush();
            // Without exit the su shell would keep waiting for input and waitFor would not return.
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            process.waitFor();
            // Only the error stream is read, and the result check below is based on it alone.
            errorStream = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String msg = "";
            String line;
            // 读取命令的执行结果
            while ((line = errorStream.readLine()) != null) {
                msg += line;
            }
            Log.e("abcdabcd", "install msg is " + msg);
            // 如果执行结果中包含Failure字样就认为安装失败，否则就认为安装成功
            if (!msg.contains("Failure")) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("abcdabcd", e.getMessage(), e);
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (errorStream != null) {
                    errorStream.close();
                }
            } catch (IOException e) {
                Log.e("TAG", e.getMessage(), e);
            }
        }

        return result;
    }
}
