/*
 * Drives MainActivity through PlayerHarness h, which starts it, sends it JSON commands, waits for
 * lines it emits (await) and polls conditions (run). A local HTTP server answers every path with
 * the same small PNG, so any media, QR or icon URL under base downloads. over() waits for the
 * "over" line of a given command, start() waits for "register", media() seeds two play-list items
 * and key() sends a full key press. tearDown clears the CommUtils strings the tests change, so the
 * next test starts from empty values.
 */
package com.zr.webview.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zr.webview.R;
import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

/** Channels, the QR screen and the remote keys, driven through MainActivity as EmptyActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelQrKeysTest {
    private PlayerHarness h;
    private HttpServer http;
    private String base;
    /**
     * The bytes the server sends and the bytes media() writes to disk.
     */
    private byte[] png;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        h = new PlayerHarness();
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 ARGB bitmap compressed at quality 100 gives real PNG bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Port 0 makes the system pick a free port, and a backlog of 0 uses the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler ignores the path: every request gets status 200 with the PNG, and then the
        // exchange is closed.
        http.createContext("/", x -> { x.sendResponseHeaders(200, png.length); x.getResponseBody().write(png); x.close(); });
        http.start();
        // The port is read after binding, since the one passed in was 0.
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() throws Exception {
        h.close();
        http.stop(0);
        // A chained assignment that sets all three fields to "".
        CommUtils.QRCodeString = CommUtils.channelAllExtraAdd = CommUtils.nowchannelMediaIds = "";
    }

    private String over(String cmd) throws Exception {
        // Matches a line that contains both "over" and the exact "cmd":"<cmd>" pair. Callers
        // assert the result is non-null, so no such line within 15 s fails the test.
        return h.await(l -> l.contains("\"over\"") && l.contains("\"cmd\":\"" + cmd + "\""), 15000);
    }

    private MainActivity start() throws Exception {
        MainActivity a = h.start();
        // The player counts as ready only after it emits a register line, and 20 s leaves room for
        // startup.
        assertNotNull(h.await(l -> l.contains("\"register\""), 20000));
        return a;
    }

    /** A picture (1) and a video (2) in the play list and on disk, as add_media leaves them. */
    private void media() throws Exception {
        // Each row holds the media type, the local folder and the file name. Ids and indexes are i
        // + 1, so the image is item 1 and the video is item 2.
        String[][] m = {{"image", CommUtils.saveImgFilePath, "p1.jpg"}, {"video", CommUtils.saveVideoFilePath, "v2.mp4"}};
        for (int i = 0; i < 2; i++) {
            AppFileBean b = new AppFileBean();
            b.setMedia_id(i + 1);
            b.setMedia_type(m[i][0]);
            b.setMedia_url(base + m[i][2]);
            b.setTitle(m[i][0] + (i + 1));
            b.setMedia_index(i + 1);
            AppFileDao.getInstance(RuntimeEnvironment.getApplication()).insert(b);
            // The save folders may not exist on a fresh run, so they are created before writing.
            new File(m[i][1]).mkdirs();
            Files.write(new File(m[i][1], m[i][2]).toPath(), png);
        }
    }

    private static void key(MainActivity a, int code) throws Exception {
        // Keeps consecutive presses at least 350 ms apart. Both a down and an up event are sent,
        // as a real press would be.
        Thread.sleep(350);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static int channel(MainActivity a) {
        // Reads the private field by reflection, so the field name must match the activity's
        // exactly.
        return getField(a, "mCurrentPlayChannel");
    }

    private static Activity open(Intent i) throws Exception {
        // Builds and sets up the activity class named in a started intent, so the next screen runs
        // its own startup code.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    @Test
    public void channelsAreAddedChangedAndDeleted() throws Exception {
        start();
        // The reply to add_channel must echo id 31, and the id is saved per type under
        // "channelInfoId_" + channel_type.
        h.send("{\"type\":\"add_channel\",\"id\":\"31\",\"name\":\"News\",\"channel_type\":\"pic\"}");
        assertTrue(over("add_channel").contains("\"id\":\"31\""));
        assertEquals("News", CommUtils.channelIdToName.get("31"));
        assertEquals("31", sp.getString("channelInfoId_pic", ""));
        h.send("{\"type\":\"upd_channel\",\"id\":\"31\",\"name\":\"News2\",\"channel_type\":\"pic\"}");
        assertNotNull(over("upd_channel"));
        // After this media is added, the test polls for up to 5 s until area_show_model_id becomes
        // 232, and then asserts that value.
        h.send("{\"type\":\"add_channelmedia\",\"id\":\"41\",\"url\":\"" + base + "web_id/webn7am79zcutr0/showType\",\"channel_id\":\"31\",\"play_length\":\"10\",\"media_type\":\"auto04\"}");
        assertNotNull(over("add_channelmedia"));
        h.run(5000, () -> SpUtils.getInt("area_show_model_id", 0) == 232);
        assertEquals(232, SpUtils.getInt("area_show_model_id", 0));
        // Seeding the current ids as "41;42" shows the result of the delete: removing 41 leaves
        // "42" saved under channelInfoMedia_pic.
        CommUtils.nowchannelMediaIds = "41;42";
        h.send("{\"type\":\"del_channelmedia\",\"id\":\"41\",\"channel_id\":\"31\",\"media_type\":\"auto04\"}");
        assertNotNull(over("del_channelmedia"));
        assertEquals("42", sp.getString("channelInfoMedia_pic", ""));
        // Deleting the channel removes it from the name map and sets the saved id back to "".
        h.send("{\"type\":\"del_channel\",\"id\":\"31\"}");
        assertNotNull(over("del_channel"));
        assertFalse(CommUtils.channelIdToName.containsKey("31"));
        assertEquals("", sp.getString("channelInfoId_pic", ""));
    }

    @Test
    public void qrScreenAsksForACodeAndShowsIt() throws Exception {
        media();
        MainActivity a = start();
        // MENU opens the popup menu, and clicking item 0 starts the QR screen.
        key(a, KeyEvent.KEYCODE_MENU);
        ((ListView) getField(a, "lv_pop_menu")).performItemClick(null, 0, 0);
        // Building the started screen runs its startup, which on its own asks the server for a
        // code.
        Activity q = open(shadowOf(a).getNextStartedActivity());
        assertTrue(q instanceof PhotoQrCodeActivity);
        assertNotNull("no code asked for", h.await(l -> l.contains("\"type\":\"qrcodereload\""), 15000));
        // The reply points at base, so the image view gets a drawable once the download finishes;
        // the test polls for up to 10 s.
        h.send("{\"type\":\"qrcodereload\",\"qrcode\":\"" + base + "qr1.png\"}");
        assertNotNull(over("qrcodereload"));
        ImageView code = q.findViewById(R.id.iv_qr_code);
        h.run(10000, () -> code.getDrawable() != null);
        assertNotNull("QR image not shown", code.getDrawable());
        // A plain qrcode command stores its URL under qrcodeUrl_yj.
        h.send("{\"type\":\"qrcode\",\"qrcode\":\"" + base + "qr2.png\"}");
        assertNotNull(over("qrcode"));
        assertEquals(base + "qr2.png", sp.getString("qrcodeUrl_yj", ""));
        // The media QR is saved as saveImgFilePath/2/m2.png, and its URL is set on the list entry
        // at position 1, which is the video with id 2 from media().
        h.send("{\"type\":\"add_media_qrcode\",\"list\":[{\"id\":\"2\",\"media_url\":\"" + base + "m2.png\"}]}");
        File m2 = new File(CommUtils.saveImgFilePath + "/2/m2.png");
        h.run(10000, m2::exists);
        assertTrue("media QR not fetched", m2.exists());
        assertEquals(base + "m2.png", AppFileDao.getInstance(a).queryAllByIndex().get(1).getQr_code_url());
    }

    @Test
    public void keysChangeChannelPausePageAndOpenScreens() throws Exception {
        media();
        MainActivity a = start();
        // Adding channel "A" gives the channel list two rows: A first, then the carousel entry.
        h.send("{\"type\":\"add_channel\",\"id\":\"1\",\"name\":\"A\",\"channel_type\":\"a\"}");
        assertNotNull(over("add_channel"));
        // The first UP only shows the list. A second UP while the list is shown moves to channel
        // 1, and DOWN returns to 0.
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue("channel list not shown", ((PopupWindow) getField(a, "channelNumPopup")).isShowing());
        ListView lv = getField(a, "lv_pop_channel");
        assertEquals("A", lv.getAdapter().getItem(0));
        assertEquals("轮播频道", lv.getAdapter().getItem(1));
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, channel(a));
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, channel(a));
        // The first BACK closes the list and sets the popup field to null. The second BACK opens
        // the quit dialog, which is dismissed before going on.
        key(a, KeyEvent.KEYCODE_BACK);
        assertNull("back closes the channel list", getField(a, "channelNumPopup"));
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue("back asks to quit", ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        TextView title = getField(a, "tv_file_title");
        View video = getField(a, "ll_videoview");
        // RIGHT steps through the two-item play list until the video view shows, so two presses at
        // most are enough.
        for (int i = 0; i < 2 && video.getVisibility() != View.VISIBLE; i++) key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("video2", title.getText().toString());
        // A condition that never holds makes this wait the full 3 s before OK is pressed.
        h.run(3000, () -> false);
        // OK on the video shows iv_pause, and a second OK clears isChannelPlayPause.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("OK pauses", View.VISIBLE, ((View) getField(a, "iv_pause")).getVisibility());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse("OK resumes", getField(a, "isChannelPlayPause"));
        // LEFT goes back to the image, and OK on an image starts DisplayImageActivity instead of
        // pausing.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("image1", title.getText().toString());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Activity viewer = open(shadowOf(a).getNextStartedActivity());
        assertTrue(viewer instanceof DisplayImageActivity && !viewer.isFinishing());

        // Menu item 1 starts HingeActivity, and each of its three entries must start some screen.
        key(a, KeyEvent.KEYCODE_MENU);
        ((ListView) getField(a, "lv_pop_menu")).performItemClick(null, 1, 1);
        Activity hinge = open(shadowOf(a).getNextStartedActivity());
        assertTrue(hinge instanceof HingeActivity);
        for (int id : new int[]{R.id.ll_sign_wifi, R.id.ll_sign_more, R.id.ll_qrcode}) {
            hinge.findViewById(id).performClick();
            assertNotNull(open(shadowOf(hinge).getNextStartedActivity()));
        }
    }

    /** Channel n reads channelIndexToId at size - n, counting from the end of channelIdToName; key guards. */
    @Test
    public void channelKeysCountFromTheEndAndAreGuarded() throws Exception {
        // Seeds two channels and two pictures, ids 7 and 8, before startup. RTImgCi_i is set to i
        // - 6, so picture 7 belongs to channel 1 and picture 8 to channel 2.
        SharedPreferences.Editor e = sp.edit().putString("channelIdToNameMap", "{\"1\":\"A\",\"2\":\"B\"}").putString("addrtInfoImageId_yj", "7;8");
        new File(CommUtils.saveImgFilePath).mkdirs();
        for (int i = 7; i <= 8; i++) {
            e.putString("RTImg_" + i, base + "c" + i + ".png").putString("RTImgCi_" + i, "" + (i - 6));
            // Files c7.png and c8.png match the file names in the saved URLs, so the player finds
            // them on disk.
            Files.write(new File(CommUtils.saveImgFilePath, "c" + i + ".png").toPath(), png);
        }
        // Committed before start so MainActivity reads these settings while it starts.
        e.commit();
        MainActivity a = start();
        // Setting mExitTime to now puts the OK that follows inside the window the assertion names.
        setField(a, "mExitTime", System.currentTimeMillis());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse("OK is ignored in the first 3 s", getField(a, "isChannelPlayPause"));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("first press only shows the list", 0, channel(a));
        // An ACTION_DOWN, and an ACTION_UP whose repeat count (the last argument) is 1, must both
        // leave the channel unchanged.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 1));
        assertEquals("down and repeats are ignored", 0, channel(a));
        // The map's keys in iteration order; ids.get(size - n) picks channel n counted from the
        // end.
        List<String> ids = new ArrayList<>(CommUtils.channelIdToName.keySet());
        for (int n = 1; n <= 2; n++) {
            key(a, KeyEvent.KEYCODE_DPAD_UP);
            // Each switch must leave exactly one picture in the play list.
            List<?> pics = getField(a, "picAdapterList");
            assertEquals(1, pics.size());
            // With keys iterating as 1, 2: n = 1 picks id 2, so 6 + 2 gives c8.png; n = 2 picks id
            // 1, giving c7.png.
            String want = "c" + (6 + Integer.parseInt(ids.get(ids.size() - n))) + ".png";
            assertTrue(((String) getField(pics.get(0), "imgPath")).endsWith(want));
        }
        // A third UP reaches the carousel, and the field wraps to 0 at once. The saved
        // mCurrentPlayChannel still reads 2 until the delayed switch writes 0, which the test
        // polls for up to 5 s.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("the carousel (2 of 3) wraps to 0", 0, channel(a));
        assertEquals("a quick press switches later", 2, SpUtils.getInt("mCurrentPlayChannel", -1));
        h.run(5000, () -> SpUtils.getInt("mCurrentPlayChannel", -1) == 0);
        assertEquals(0, SpUtils.getInt("mCurrentPlayChannel", -1));
    }
}
