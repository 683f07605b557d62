/*
 * Service-side IMiscController. Property calls go to static native methods prepared by nativeInit
 * in the constructor, and the context argument is not kept. setLauncheAppAfterInstall stores its
 * flag as "1" or "0" in a persist property. installPackageSilently runs pm install through a su
 * shell.
 */
package net.solvitor.systemapi;

import android.content.Context;

import java.io.OutputStream;
import java.io.PrintWriter;

public class MiscControllerService extends IMiscController.Stub {
	public MiscControllerService(Context context) {
		nativeInit();
	}
	
	@Override
	public void setLauncheAppAfterInstall(boolean enable) {
		
		setSystemProperty(MiscController.PROPERTY_INSTALL_BOOSTLAUNCHER, (enable?"1":"0"));
		
	}
	
	@Override
	public void adjustTouchPanel() {
	}

	@Override
	public boolean installPackageSilently(String apkPath) {

		Process process = null;
        OutputStream outputStream;
        PrintWriter printWriter;
        boolean ret = false;
        try {
            // The command is fed to su on standard input; closing the writer ends that input so
            // the shell can exit.
            process = Runtime.getRuntime().exec("su");
            outputStream = process.getOutputStream();
            printWriter = new PrintWriter(outputStream);
            // -r reinstalls over an existing package; the path is single-quoted by shellQuote.
            printWriter.println("pm install -r " + shellQuote(apkPath));
            printWriter.close();
            // Success means the shell's exit status is 0, which follows pm install as the last
            // command run.
            ret = (process.waitFor() == 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if (process != null) {
        		// Runs after exceptions too, so the process is always destroyed once started.
        		process.destroy();
        	}
        }
		return ret;
	}

	// Wraps the argument in single quotes so the shell takes it literally
	private static String shellQuote(String arg) {
		// For example, it's becomes 'it'\''s'; String.valueOf turns a null argument into the text
		// "null".
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	@Override
	public void setSystemProperty(String key,String value) {
		// A null key or value is ignored without any error.
		if ((key != null) && (value != null)) {
			nativeSetProperty(key, value);
		}
	}
	
	@Override
	public String getSystemProperty(String key) {
		return nativeGetProperty(key);
	}

	public String getSystemProperty(String key,String defval) {
		String ret;
		ret = getSystemProperty(key);
		ret = (ret == null) ? defval:ret;
		return ret;
	}
	
	private native static void nativeInit();
	private native static int nativeSetProperty(String name, String value);
	private native static String nativeGetProperty(String key);
}
