package com.zr.webview.util;

import java.io.DataOutputStream;

public class RootUtil {

    /** True when "su" runs and exits with 0, i.e. the app may run root commands. */
    public static boolean getRootAhth() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
