/*
 * Runs in the service process behind ISystemController and carries out its requests. Snapshot,
 * recovery entry and the system clock go to native methods, and OTA install goes through
 * RecoverySystemEx. Touch, DPI and TCP adb settings are written as system properties through the
 * misc service. factoryWipe() and installOTAPackage() both end by entering recovery mode;
 * factoryWipe() first writes its recovery command file under /cache/recovery.
 */
package net.solvitor.systemapi;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.softwinner.os.RecoverySystemEx;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SystemControllerService extends ISystemController.Stub {
    private static final String TAG = "SystemControllerService";
    
    private static native void nativeInit();
    private static native boolean nativeSnapshot(String uri);
    private static native void nativeEnterRecoveryMode();
    private static native boolean nativeSetSystemTimeInMillis(long time);

    /**
     * bootCommand() creates this directory if it is absent and replaces the command and log files
     * in it.
     */
    private static File RECOVERY_DIR   = new File("/cache/recovery");
    private static File COMMAND_FILE   = new File(RECOVERY_DIR, "command");
    private static File LOG_FILE   = new File(RECOVERY_DIR, "log");
    
    Context mContext;

    public SystemControllerService(Context context) {
        mContext = context;
        // Native setup runs once per service instance, before any snapshot, recovery or time call
        // is served.
        nativeInit();
    } 

    public boolean snapshot(String uri) {
        Log.v(TAG, "snapshot()");
        return nativeSnapshot(uri.toString());
    }

    public void enterRecoveryMode() {
        Log.v(TAG, "enterRecoveryMode()");
        nativeEnterRecoveryMode();
    }

    /*
     * 安装指定路径上的OTA包
     */
    public void installOTAPackage(String ota_path) {
        Log.v(TAG, "installOTAPackage()");
        RecoverySystemEx.nativeInstallPackageEx(mContext, ota_path);

        // important, system enter into recovery mode.
        enterRecoveryMode();
    }

    /*
     * 系统出厂恢复
     */
    public void factoryWipe() {
        try {
            // write command to recovery dir.
            String command = 
                "--wipe_data\n";
            // If writing the command file throws, the catch skips enterRecoveryMode(), so the
            // device is not sent to recovery without its wipe command.
            bootCommand(command);

            // important, system enter into recovery mode.
            enterRecoveryMode();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /*
     * 设置触屏拦截模式
     */
    public void setInterceptTouchMode(boolean mode) {
        Log.v(TAG, "setTouchModeStatus()");

        IMiscController mMiscController = getMiscController();
        try {
            mMiscController.setSystemProperty(SystemController.PROPERTY_SYSTEM_INTERCEPT_TOUCH,
                mode ? "1" : "0");
        } catch (RemoteException ex) {}
    }

    /*
     * 设置系统DisplayMetrics的DPI
     */
    public void setSystemDPI(int dpi) {
        Log.v(TAG, "setSystemDPI()");

        IMiscController mMiscController = getMiscController();
        try {
            // The DPI is stored as a decimal string, e.g. 240 becomes "240".
            mMiscController.setSystemProperty("persist.sys.disp_density", ""+dpi);
        } catch (RemoteException ex) {}
    }

    /*
     * 设置系统时间
     */
    public void setSystemTime(long time) {
        Log.v(TAG, "setSystemTime()");
        // The boolean result of the native call is dropped, so callers cannot tell whether the
        // clock changed.
        nativeSetSystemTimeInMillis(time);
    }

    /*
     * 设置系统ADB调试模式
     * @enbale :    TRUE   --  ENABLE TCP ADB MODE
     *              FALSE  --  DISABLE TCP ADB MODE
     */
    public void setTcpAdbStatus(boolean enable) {
        setTcpAdbStatus(enable, 5555);
    }
    
    @Override
    public void setTcpAdbStatus(boolean enable, int port) {
        Log.v(TAG, "setTcpAdbStatus()");
        IMiscController mMiscController = getMiscController();

        try {
            if (enable) {
                // The port property carries the requested port when enabling and "0" when
                // disabling.
                mMiscController.setSystemProperty("service.adb.tcp.port", ""+port);
                mMiscController.setSystemProperty("sys.service.adbd.enable", "1");
            } else {
                mMiscController.setSystemProperty("service.adb.tcp.port", "0");
                mMiscController.setSystemProperty("sys.service.adbd.enable", "1");

            }
        } catch (RemoteException ex) {}
    }
    
    @Override
    public String getSystemCMDLine() {
        Log.v(TAG, "getSystemCMDLine()");
        
        return "";
    }
    
    private IMiscController getMiscController() {
        // Looked up by name on every call rather than cached in a field.
        IMiscController mMiscController = IMiscController.Stub.asInterface(
                ServiceManager.getService(SystemApi.SERVICE_MISC));
        return mMiscController;
    }

    private static void bootCommand(String command) throws IOException {
        RECOVERY_DIR.mkdirs();  // In case we need it
        COMMAND_FILE.delete();  // In case it's not writable
        LOG_FILE.delete(); // In case it's not writable

        // The writer is closed in finally, so a failed write still releases the file. Because of
        // the extra newline, the file ends with a blank line, e.g. "--wipe_data\n\n".
        FileWriter command_writer = new FileWriter(COMMAND_FILE);
        try {
            command_writer.write(command);
            command_writer.write("\n");
        } finally {
            command_writer.close();
        }
    }
}
