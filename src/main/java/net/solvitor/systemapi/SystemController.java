/*
 * Client wrapper over the ISystemController service for snapshots, recovery, factory wipe, OTA
 * install, touch interception, DPI, clock and TCP adb settings. Most calls swallow
 * RemoteException, so a failed remote call returns normally and the caller sees no effect.
 * snapshot() instead reports failure as an IOException, and getCMDLinePara() does not use the
 * service at all.
 */
package net.solvitor.systemapi;

import android.content.Context;
import android.os.RemoteException;

import com.softwinner.SystemMix;

import java.io.File;
import java.io.IOException;

public class SystemController {
    public static final String ACTION_SYSTEM_RECOVERY = "net.solvitor.system.RECOVERY";

    /**
     * Property name that SystemControllerService.setInterceptTouchMode() sets to "1" or "0".
     */
    public static String PROPERTY_SYSTEM_INTERCEPT_TOUCH = "rw.solvitor.system.ictouch";

    ISystemController mService;
    Context mContext;

    public SystemController(ISystemController service, Context context) {
        mService = service;
        mContext = context;
    }

    /*
     * 对图像进行抓图
     */
    public void snapshot(String uri) throws IOException {
        // Starts false, so a swallowed RemoteException also ends in the "snapshot failed!"
        // IOException.
        boolean status = false;
        
        StringBuffer pathBuf = new StringBuffer(uri);
        // The extension is added only when missing: "/sdcard/shot" becomes "/sdcard/shot.png",
        // while "/sdcard/shot.png" stays as is.
        if (!uri.endsWith(".png")) {
            pathBuf.append(".png");
        }
        File pngFile = new File(pathBuf.toString());
        // The check runs after the suffix is added, so only an existing directory whose name ends
        // in .png is rejected here.
        if (pngFile.isDirectory()) {
            throw new IOException("path can not be a existing directory.");
        }

        try {
            status = mService.snapshot(pathBuf.toString());
        } catch (RemoteException ex) {}

        if (status == false) {
            throw new IOException("snapshot failed!");
        }
    }

    /*
     * 系统进入recovery模式
     */
    public void enterRecoveryMode(Context context) {
        try {
            mService.enterRecoveryMode();
        } catch (RemoteException ex) {}
    }

    /*
     * 系统出厂恢复
     */
    public void factoryWipe(Context context) {
        try {
            mService.factoryWipe();
        } catch (RemoteException ex) {}
    }

    /*
     * 安装指定路径上的OTA包
     */
    public void installOTAPackage(Context context, String ota_path) {
        try {
            mService.installOTAPackage(ota_path);
        } catch (RemoteException ex) {}
    }

    /*
     * 设置触屏拦截模式
     */
    public void setInterceptTouchMode(boolean mode) {
        try {
            mService.setInterceptTouchMode(mode);
        } catch (RemoteException ex) {}
    }

    /*
     * 设置系统DisplayMetrics的DPI
     */
    public void setSystemDPI(int dpi) {
        try {
            mService.setSystemDPI(dpi);
        } catch (RemoteException ex) {}
    }

    /*
     * 设置系统时间
     */
    public void setSystemTime(long time) {
        try {
            mService.setSystemTime(time);
        } catch (RemoteException ex) {}
    }

    public void setTcpAdbStatus(boolean enable) {
        setTcpAdbStatus(enable,5555);
    }

    /*
     * 设置系统ADB调试模式
     * @enbale :    TRUE   --  ENABLE TCP ADB MODE
     *              FALSE  --  DISABLE TCP ADB MODE
     */
    public void setTcpAdbStatus(boolean enable, int port) {
        try {
            mService.setTcpAdbStatus(enable, port);
        } catch (RemoteException ex) {}
    }

    public String getCMDLinePara(String para_name) {
        // Read in this process through SystemMix, not through mService.
        return SystemMix.getCmdPara(para_name);
    }
}
