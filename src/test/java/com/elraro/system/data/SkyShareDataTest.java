/*
 * Checks that SkyShareData stores a string under a key and returns it on lookup. It also checks
 * that the value is kept in the private system_data shared preferences of the context put in
 * SkyContext.context.
 */
package com.elraro.system.data;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import com.obbetia.framework.skysdk.ipc.SkyContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkyShareDataTest {
    @Test
    public void valueStoredInSystemDataAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        SkyContext.context = app;
        SkyShareData.setSharedValue("boot_logo", "on");
        assertEquals("on", SkyShareData.getSharedValue("boot_logo"));
        // Reading the preferences file directly shows where the value is kept.
        assertEquals("on", app.getSharedPreferences("system_data", Context.MODE_PRIVATE).getString("boot_logo", null));
    }
}
