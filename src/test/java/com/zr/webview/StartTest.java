/*
 * Boots the app under Robolectric. It checks the application's derived storage paths and its
 * shared settings, then checks that each of the three buttons on the local-file screen starts the
 * picture screen.
 */
package com.zr.webview;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zr.webview.activity.LocalFileHingeActivity;
import com.zr.webview.activity.LocalPictureActivity;
import com.zr.webview.util.CommUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationSetsItsPathsAndSharedSettings() {
        // Under Robolectric the running application is the app's CrashApplication, and getInstance
        // must return that same object.
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CrashApplication.getInstance());
        assertTrue(new File(CommUtils.saveFileRootPath).isDirectory());
        // The paths are built from the root, for example root + "/log" here and root + "/rt/img"
        // on the next line.
        assertEquals(CommUtils.saveFileRootPath + File.separator + "log", CommUtils.saveLogPath);
        assertEquals(CommUtils.saveFileRootPath + File.separator + "rt" + File.separator + "img", CommUtils.saveImgFilePath);
        // commit writes synchronously, so the read right after it already sees the value in the
        // "setting" preferences.
        app.getEditor().putString("serviceIp", "127.0.0.1").commit();
        assertEquals("127.0.0.1", app.getSharedPreferences("setting", 0).getString("serviceIp", ""));
    }

    @Test
    public void screenOpensWithItsLayoutAndItsButtonsOpenThePictures() {
        LocalFileHingeActivity activity = Robolectric.setupActivity(LocalFileHingeActivity.class);
        // The first child of the content frame is the layout root, which must hold exactly the
        // three buttons.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, buttons.getChildCount());
        for (int i = 0; i < 3; i++) {
            View button = buttons.getChildAt(i);
            assertTrue(button.performClick());
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LocalPictureActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
