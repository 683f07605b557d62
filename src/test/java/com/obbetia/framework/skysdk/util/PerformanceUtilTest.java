/*
 * Tests PerformanceUtil.isHighPerformance, expected to judge from memory size, a listed pair of
 * build type and model, or the low-RAM flag, and to store its verdict in persist.sys.performance.
 */
package com.obbetia.framework.skysdk.util;

import static org.junit.Assert.*;

import android.os.SystemProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PerformanceUtilTest {
    /**
     * Puts -1 into the private static performance field by reflection, so no result from an
     * earlier test carries over.
     */
    @Before
    public void forgetResult() throws Exception {
        Field f = PerformanceUtil.class.getDeclaredField("performance");
        f.setAccessible(true);
        f.setInt(null, -1);
    }

    @Test
    public void judgedByMemoryAndStored() {
        // This machine has well over 1536 MB, read from /proc/meminfo.
        assertTrue(PerformanceUtil.isHighPerformance());
        assertEquals("3:10", SystemProperties.get("persist.sys.performance"));
    }

    @Test
    public void listedModelIsLow() {
        SystemProperties.set("ro.build.skytype", "e6200");
        SystemProperties.set("ro.build.skymodel", "8h84");
        assertFalse(PerformanceUtil.isHighPerformance());
        assertEquals("3:0", SystemProperties.get("persist.sys.performance"));
    }

    @Test
    public void lowRamFlagWinsOverStoredResult() {
        // The stored high result is not enough by itself: with the low-RAM property set, the
        // answer is false.
        SystemProperties.set("persist.sys.performance", "3:10");
        SystemProperties.set("ro.config.low_ram", "TRUE");
        assertFalse(PerformanceUtil.isHighPerformance());
    }

    @Test
    public void olderStoredResultIsRecomputed() {
        // The stored 2:0 is not taken as the answer; the result is worked out again and 3:10
        // written back.
        SystemProperties.set("persist.sys.performance", "2:0");
        assertTrue(PerformanceUtil.isHighPerformance());
        assertEquals("3:10", SystemProperties.get("persist.sys.performance"));
    }
}
