/*
 * Covers the installed-apps grid, the full-screen picture viewer and the local picture grid under
 * Robolectric. The apps grid fills in asynchronously, so its test polls with short sleeps and
 * main-looper idles. Viewer tests go through a helper that fixes the static screen size before
 * building the activity. They feed it a JPEG made on the fly, a missing path, a text file posing
 * as a JPEG, and socket data events on the default EventBus. The local picture grid reads its
 * picture ids and URLs from the application's shared preferences.
 */
package com.zr.webview.screens;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import com.zr.webview.CrashApplication;
import com.zr.webview.R;
import com.zr.webview.activity.*;
import com.zr.webview.host.HostRunner;
import com.zr.webview.model.AppsItemModel;
import com.zr.webview.util.Utils;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureAndAppScreensTest {

    @Test
    public void appsListsTheInstalledAppsAndOpensTheOneChosen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test then looks for an entry labelled Player and expects launching it to target
        // com.example.player.Main.
        HostRunner.deviceState(app, "", "com.example.player:Player");
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
        GridView grid = apps.findViewById(R.id.gv_apps);
        // Waits up to 250 × 20 ms = 5 s for the adapter, idling the main looper each round so the
        // loader's posted result is applied.
        for (int i = 0; i < 250 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        int player = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("Player".equals(((AppsItemModel) grid.getAdapter().getItem(i)).getAppName())) player = i;
        }
        assertTrue(grid.performItemClick(null, player, 0));
        assertEquals("com.example.player.Main", shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
    }

    private static org.robolectric.android.controller.ActivityController<DisplayImageActivity> viewer(Intent intent) {
        // The static size is set before setup(), so the viewer already sees 1280×720 during
        // creation.
        Utils.app_width = 1280;
        Utils.app_height = 720;
        return Robolectric.buildActivity(DisplayImageActivity.class, intent).setup();
    }

    private static DisplayImageActivity display(String path) {
        return viewer(new Intent().putExtra("imgPath", path)).get();
    }

    private static File jpg() throws Exception {
        // A real 400×300 JPEG at quality 80, so the viewer has a decodable image.
        File jpg = File.createTempFile("pic", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return jpg;
    }

    @Test
    public void pictureMovesWithTheArrowsAndItsDeleteButtonReportsIt() throws Exception {
        File jpg = jpg();
        DisplayImageActivity shown = display(jpg.getPath());
        // A released LEFT key is consumed and shows the centre overlay with the left-arrow
        // drawable.
        assertTrue(shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertTrue(shown.findViewById(R.id.rl_center).isShown());
        ImageView arrow = shown.findViewById(R.id.iv_center);
        assertEquals(R.drawable.sign_left_icon, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        // Delete ends the viewer with result code 2022.
        shown.findViewById(R.id.tv_delete).performClick();
        assertEquals(2022, shadowOf(shown).getResultCode());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void pictureViewerClosesWhenItsPictureIsDeleted() throws Exception {
        File jpg = jpg();
        org.robolectric.android.controller.ActivityController<DisplayImageActivity> viewer =
                viewer(new Intent().putExtra("imgPath", jpg.getPath()).putExtra("imageId", "5"));
        de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
        // This add_media message carries another id and the text type; only the del_media message
        // carries id 5 and the image type.
        bus.post(new com.zr.webview.model.eventbus.DataActivityEvent(com.zr.webview.util.CommUtils.Socket_Flag_Data, "{\"type\":\"add_media\",\"media_id\":\"41\",\"media_type\":\"text\"}"));
        bus.post(new com.zr.webview.model.eventbus.DataActivityEvent(com.zr.webview.util.CommUtils.Socket_Flag_Data, "{\"type\":\"del_media\",\"media_id\":\"5\",\"media_type\":\"image\"}"));
        ShadowLooper.idleMainLooper();
        assertTrue(viewer.get().isFinishing());
        // After the full teardown the viewer must no longer be registered on the bus.
        viewer.pause().stop().destroy();
        assertFalse(bus.isRegistered(viewer.get()));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pictureViewerClosesOnAMissingOrUnreadableFile() throws Exception {
        assertTrue(display("/none/missing.jpg").isFinishing());
        File text = File.createTempFile("notes", ".jpg");
        java.nio.file.Files.write(text.toPath(), "not a picture".getBytes("UTF-8"));
        assertTrue(display(text.getPath()).isFinishing());
    }

    @Test
    public void localPicturesAreShownAndSelectedByClicking() {
        // Ids are stored as a semicolon-ended list, "7;8;", and each id maps to RTImg_<id>; the
        // grid shows only the file name, so the URL for 7 becomes "one.jpg".
        CrashApplication.getInstance().getEditor().putString("addrtInfoImageId_yj", "7;8;")
                .putString("RTImg_7", "http://127.0.0.1/a/one.jpg").putString("RTImg_8", "two.jpg").commit();
        LocalPictureActivity pictures = Robolectric.buildActivity(LocalPictureActivity.class).setup().get();
        GridView grid = pictures.findViewById(R.id.grid_view);
        assertEquals("one.jpg", grid.getAdapter().getItem(0));
        // Clicking item 1 marks it as selected by showing its background, while item 0 keeps an
        // invisible background.
        assertTrue(grid.performItemClick(null, 1, 1));
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.view_background).getVisibility());
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.view_background).getVisibility());
    }
}
