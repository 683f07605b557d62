/*
 * Tests CrashHandlerUtils. goFlashback should log the recorded exception text with the process id
 * under the AndroidRuntime tag and kill the current process. showExceptionUI should answer from
 * system properties and a manual flag.
 */
package com.obbetia.framework.skysdk.crashhandler;

import static org.junit.Assert.*;

import android.os.Process;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerUtilsTest {
    @Test
    public void flashbackLogsTheRecordedExceptionAndKillsTheProcess() {
        CrashHandlerUtils.setExceptionString("java.lang.IllegalStateException: boom");
        CrashHandlerUtils.goFlashback(RuntimeEnvironment.getApplication());
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("AndroidRuntime")) log.append(i.msg).append('\n');
        assertTrue(log.toString(), log.toString().contains("PID: " + Process.myPid()));
        assertTrue(log.toString().contains("java.lang.IllegalStateException: boom"));
        // ShadowProcess only records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exceptionUiHiddenOnReleaseBuildsUnlessFactoryModeOrSetByHand() {
        // Each step shows the expected precedence: shown by default, hidden by the build-user
        // value, shown again by the factory key flag, and hidden by the manual flag whatever the
        // properties say.
        assertTrue(CrashHandlerUtils.showExceptionUI());
        SystemProperties.set("ro.build.user", "www-data");
        assertFalse(CrashHandlerUtils.showExceptionUI());
        SystemProperties.set("third.get.facSingleKeyEnable", "1");
        assertTrue(CrashHandlerUtils.showExceptionUI());
        CrashHandlerUtils.setShowExceptionUIFlag(false);
        assertFalse(CrashHandlerUtils.showExceptionUI());
    }
}
