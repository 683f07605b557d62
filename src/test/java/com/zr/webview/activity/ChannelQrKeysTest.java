package com.zr.webview.activity;

import android.content.Context;
import android.content.Intent;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Channels, the QR screen and the remote keys, driven through MainActivity as EmptyActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelQrKeysTest {
    private PlayerHarness h;
    private HttpServer http;
    private String base;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        h = new PlayerHarness();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> { x.sendResponseHeaders(200, png.length); x.getResponseBody().write(png); x.close(); });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() throws Exception {
        h.close();
        http.stop(0);
    }

    private String over(String cmd) throws Exception {
        return h.await(l -> l.contains("\"over\"") && l.contains("\"cmd\":\"" + cmd + "\""), 15000);
    }

    private MainActivity start() throws Exception {
        MainActivity a = h.start();
        assertNotNull(h.await(l -> l.contains("\"register\""), 20000));
        return a;
    }

    /** Two pictures in the play list, as earlier add_media messages leave them. */
    private void twoPictures() throws Exception {
        for (int i = 1; i <= 2; i++) {
            AppFileBean b = new AppFileBean();
            b.setMedia_id(i);
            b.setMedia_type("image");
            b.setMedia_url(base + "p" + i + ".png");
            b.setTitle("pic" + i);
            b.setMedia_index(i);
            AppFileDao.getInstance(RuntimeEnvironment.getApplication()).insert(b);
            new File(CommUtils.saveImgFilePath).mkdirs();
            Files.write(new File(CommUtils.saveImgFilePath, "p" + i + ".png").toPath(), png);
        }
    }

    private static void key(MainActivity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void channelsAreAddedChangedAndDeleted() throws Exception {
        start();
        h.send("{\"type\":\"add_channel\",\"id\":\"31\",\"name\":\"News\",\"channel_type\":\"pic\"}");
        assertTrue(over("add_channel").contains("\"id\":\"31\""));
        assertEquals("News", CommUtils.channelIdToName.get("31"));
        android.content.SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
        assertEquals("31", sp.getString("channelInfoId_pic", ""));
        h.send("{\"type\":\"upd_channel\",\"id\":\"31\",\"name\":\"News2\",\"channel_type\":\"pic\"}");
        assertNotNull(over("upd_channel"));
        h.send("{\"type\":\"add_channelmedia\",\"id\":\"41\",\"url\":\"" + base + "web_id/webn7am79zcutr0/showType\",\"channel_id\":\"31\",\"play_length\":\"10\",\"media_type\":\"auto04\"}");
        assertNotNull(over("add_channelmedia"));
        h.run(3000, () -> SpUtils.getInt("area_show_model_id", 0) == 232);
        assertEquals(232, SpUtils.getInt("area_show_model_id", 0));
        CommUtils.nowchannelMediaIds = "41;42";
        h.send("{\"type\":\"del_channelmedia\",\"id\":\"41\",\"channel_id\":\"31\",\"media_type\":\"auto04\"}");
        assertNotNull(over("del_channelmedia"));
        assertEquals("42", sp.getString("channelInfoMedia_pic", ""));
        h.send("{\"type\":\"del_channel\",\"id\":\"31\"}");
        assertNotNull(over("del_channel"));
        assertFalse(CommUtils.channelIdToName.containsKey("31"));
        assertEquals("", sp.getString("channelInfoId_pic", ""));
    }

    @Test
    public void qrScreenAsksForACodeAndShowsIt() throws Exception {
        twoPictures();
        MainActivity a = start();
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ListView menu = ReflectionHelpers.getField(a, "lv_pop_menu");
        menu.performItemClick(null, 0, 0);
        Intent qr = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        PhotoQrCodeActivity q = Robolectric.buildActivity(PhotoQrCodeActivity.class, qr).setup().get();
        assertNotNull("no code asked for", h.await(l -> l.contains("\"type\":\"qrcodereload\""), 15000));
        h.send("{\"type\":\"qrcodereload\",\"qrcode\":\"" + base + "qr1.png\"}");
        assertNotNull(over("qrcodereload"));
        ImageView code = q.findViewById(R.id.iv_qr_code);
        h.run(10000, () -> code.getDrawable() != null);
        assertNotNull("QR image not shown", code.getDrawable());
        h.send("{\"type\":\"qrcode\",\"qrcode\":\"" + base + "qr2.png\"}");
        assertNotNull(over("qrcode"));
        assertEquals(base + "qr2.png", CommUtils.QRCodeString);
        h.send("{\"type\":\"add_media_qrcode\",\"list\":[{\"id\":\"2\",\"media_url\":\"" + base + "m2.png\"}]}");
        File m2 = new File(CommUtils.saveImgFilePath + "/2/m2.png");
        h.run(10000, m2::exists);
        assertTrue("media QR not fetched", m2.exists());
        assertEquals(base + "m2.png", AppFileDao.getInstance(a).queryAllByIndex().get(1).getQr_code_url());
    }

    @Test
    public void keysChangeChannelPausePageAndOpenMenus() throws Exception {
        twoPictures();
        MainActivity a = start();
        h.send("{\"type\":\"add_channel\",\"id\":\"1\",\"name\":\"A\",\"channel_type\":\"a\"}");
        h.send("{\"type\":\"add_channel\",\"id\":\"2\",\"name\":\"B\",\"channel_type\":\"b\"}");
        assertNotNull(h.await(l -> l.contains("\"id\":\"2\"") && l.contains("add_channel"), 15000));
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        PopupWindow list = ReflectionHelpers.getField(a, "channelNumPopup");
        assertTrue("channel list not shown", list.isShowing());
        ListView lv = ReflectionHelpers.getField(a, "lv_pop_channel");
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("轮播频道", lv.getAdapter().getItem(2));
        assertEquals(0, (int) ReflectionHelpers.getField(a, "mCurrentPlayChannel"));
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, (int) ReflectionHelpers.getField(a, "mCurrentPlayChannel"));
        assertEquals(1, SpUtils.getInt("mCurrentPlayChannel", 0));
        h.run(600, () -> false);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, (int) ReflectionHelpers.getField(a, "mCurrentPlayChannel"));
        key(a, KeyEvent.KEYCODE_BACK);
        assertNull("back closes the channel list", ReflectionHelpers.getField(a, "channelNumPopup"));

        TextView title = ReflectionHelpers.getField(a, "tv_file_title");
        h.run(600, () -> false);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        h.run(100, () -> false);
        String t1 = title.getText().toString();
        assertTrue(t1, t1.startsWith("pic"));
        h.run(600, () -> false);
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertNotEquals(t1, title.getText().toString());

        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), show.getComponent().getClassName());
        assertTrue(show.getStringExtra("imgPath").endsWith(".png"));
        Robolectric.buildActivity(DisplayImageActivity.class, show).setup();

        key(a, KeyEvent.KEYCODE_MENU);
        ListView menu = ReflectionHelpers.getField(a, "lv_pop_menu");
        menu.performItemClick(null, 1, 1);
        Intent hinge = shadowOf(a).getNextStartedActivity();
        assertEquals(HingeActivity.class.getName(), hinge.getComponent().getClassName());
        HingeActivity hg = Robolectric.buildActivity(HingeActivity.class, hinge).setup().get();
        for (int id : new int[]{R.id.ll_sign_wifi, R.id.ll_sign_more, R.id.ll_qrcode}) {
            hg.findViewById(id).performClick();
            Intent next = shadowOf(hg).getNextStartedActivity();
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup();
        }
    }

    /** Channel n reads channelIndexToId at size - n (counting from the end of channelIdToName); key guards. */
    @Test
    public void channelKeysCountFromTheEndAndAreGuarded() throws Exception {
        android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        e.putString("channelIdToNameMap", "{\"1\":\"A\",\"2\":\"B\"}").putString("addrtInfoImageId_yj", "7;8");
        new File(CommUtils.saveImgFilePath).mkdirs();
        for (int i = 7; i <= 8; i++) {
            e.putString("RTImg_" + i, base + "c" + i + ".png").putString("RTImgCi_" + i, "" + (i - 6));
            Files.write(new File(CommUtils.saveImgFilePath, "c" + i + ".png").toPath(), png);
        }
        e.commit();
        MainActivity a = start();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("first press only shows the list", 0, (int) ReflectionHelpers.getField(a, "mCurrentPlayChannel"));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 1));
        assertEquals("down and repeats are ignored", 0, (int) ReflectionHelpers.getField(a, "mCurrentPlayChannel"));
        ArrayList<String> ids = new ArrayList<>(CommUtils.channelIdToName.keySet());
        for (int n = 1; n <= 2; n++) {
            h.run(400, () -> false);
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
            java.util.List<?> pics = ReflectionHelpers.getField(a, "picAdapterList");
            assertEquals(1, pics.size());
            String want = "c" + (6 + Integer.parseInt(ids.get(ids.size() - n))) + ".png";
            assertTrue(ReflectionHelpers.<String>getField(pics.get(0), "imgPath").endsWith(want));
        }
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("channel 2 of 3 wraps to 0", 0, (int) ReflectionHelpers.getField(a, "mCurrentPlayChannel"));
        assertEquals("a quick press switches later", 2, SpUtils.getInt("mCurrentPlayChannel", -1));
        h.run(5000, () -> SpUtils.getInt("mCurrentPlayChannel", -1) == 0);
        assertEquals(0, SpUtils.getInt("mCurrentPlayChannel", -1));
    }
}
