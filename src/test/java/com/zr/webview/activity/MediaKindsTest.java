/*
 * A local HttpServer answers every path with a 4×4 PNG whose colour is derived from that path, so
 * a test can tell which download is on screen from one pixel. Before each test the player is
 * started through PlayerHarness and its register line awaited. Office tests also start the python
 * OSS server and make it the JVM's HTTP proxy. Each test sends add_media or another command, waits
 * for its ack, then polls views, the AppFileDao row, saved files, setting preferences or CommUtils
 * statics.
 */
package com.zr.webview.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.zr.webview.R;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** add_media of office, url, muban, bkimage, qrcode, texiao; order_media, play_content, set_media: sent by the server to MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaKindsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer http;
    private String base;
    private Process oss;
    private PlayerHarness h;
    private MainActivity m;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            // A tiny PNG, its colour taken from the path.
            Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            // Native graphics mode keeps real pixel data, so the erased colour survives the
            // lossless PNG round trip and can be read back with getPixel.
            b.eraseColor(color(x.getRequestURI().getPath()));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Giving the exact body length sends a fixed-length response rather than a chunked
            // one.
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/upload/";
        h = new PlayerHarness();
        m = h.start();
        assertNotNull(h.await(l -> l.contains("\"register\""), 20000));
    }

    @After
    public void stop() throws Exception {
        h.close();
        http.stop(0);
        // oss is set only by tests that call oss(), so it is null-checked.
        if (oss != null) oss.destroy();
        PlayerHarness.closedProxy();
    }

    /** The OSS stand-in holding the office files, as the JVM's proxy (README.md). */
    private void oss(String... names) throws Exception {
        for (String n : names) {
            // Files go under 99view/upload/ to match the /upload/ path in base, and each file
            // holds its own name as content.
            File f = new File(tmp.getRoot(), "99view/upload/" + n);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), n.getBytes());
        }
        oss = new ProcessBuilder("python3", System.getProperty("stubs.dir") + "/oss/oss_server.py", "0", tmp.getRoot().getPath()).start();
        // The script prints its port as its first line, and the test blocks on reading it before
        // setting the proxy.
        System.setProperty("http.proxyPort", new BufferedReader(new InputStreamReader(oss.getInputStream())).readLine());
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    private String ack(String cmd, int id) throws Exception {
        // The match needs "cmd" directly followed by "id", so an ack with those fields in another
        // order is not found; the result is null after 20 s.
        return h.await(l -> l.contains("\"cmd\":\"" + cmd + "\",\"id\":\"" + id + "\""), 20000);
    }

    private String add(String type, int id, String url, String title) throws Exception {
        h.send("{\"type\":\"add_media\",\"media_type\":\"" + type + "\",\"media_id\":\"" + id + "\",\"media_url\":\"" + url
                + "\",\"title\":\"" + title + "\",\"channel_id\":\"0\"}");
        return ack("add_media", id);
    }

    private String stored(int id) {
        // Throws NullPointerException when no row exists for the id.
        return AppFileDao.getInstance(m).querySingleDataById(id).getMedia_type();
    }

    private String officeShown(long ms) throws Exception {
        View office = m.findViewById(R.id.ll_office);
        Button title = m.findViewById(R.id.bt_office);
        // Waits until the office area is visible with a non-empty title; officeShown(0) is used
        // after an explicit wait to read the state already reached.
        h.run(ms, () -> office.getVisibility() == View.VISIBLE && title.getText().length() > 0);
        // Null means the area is hidden, whatever text the button holds.
        return office.getVisibility() == View.VISIBLE ? title.getText().toString() : null;
    }

    @Test
    public void officeIsFetchedFromOssAndShownInTheOfficeArea() throws Exception {
        oss("a.docx");
        assertNotNull(add("office", 31, base + "a.docx", "a.docx"));
        assertEquals("office", stored(31));
        assertEquals("a.docx", officeShown(20000));
        assertTrue(new File(CommUtils.saveOfficeFilePath, "a.docx").exists());
    }

    @Test
    public void orderMediaReordersThePlayList() throws Exception {
        oss("a.pdf", "b.pdf");
        Button title = m.findViewById(R.id.bt_office);
        assertNotNull(add("office", 71, base + "a.pdf", "a.pdf"));
        assertNotNull(add("office", 72, base + "b.pdf", "b.pdf"));
        // Newest first until ordered.
        h.run(20000, () -> "b.pdf".equals(title.getText().toString()));
        assertEquals("b.pdf", officeShown(0));
        // media_index 1 for 71 and 2 for 72 puts a.pdf ahead of b.pdf.
        h.send("{\"type\":\"order_media\",\"list\":[{\"id\":\"71\",\"media_index\":\"1\"},{\"id\":\"72\",\"media_index\":\"2\"}]}");
        h.run(5000, () -> "a.pdf".equals(title.getText().toString()));
        assertEquals("a.pdf", officeShown(0));
    }

    @Test
    public void playContentWithoutOfficeKeepsOfficeOffScreen() throws Exception {
        // The channel is limited to image and video before any office file arrives.
        h.send("{\"type\":\"play_content\",\"media_id\":\"50\",\"media_type\":\"image,video\"}");
        assertNotNull(ack("play_content", 50));
        oss("c.xls");
        assertNotNull(add("office", 51, base + "c.xls", "c.xls"));
        // The download is awaited first, so a hidden office area is not just a download still in
        // progress.
        h.run(10000, () -> new File(CommUtils.saveOfficeFilePath, "c.xls").exists());
        assertNull(officeShown(3000));
        assertEquals("image,video", m.getSharedPreferences("setting", 0).getString("channelAllowFileTypes", ""));
    }

    @Test
    public void setMediaStoresThePlaySettings() throws Exception {
        // nums becomes officeMaxNums, and interval becomes both officeSettingInterval and the
        // officeShowTime preference.
        h.send("{\"type\":\"set_media\",\"media_id\":\"60\",\"media_type\":\"office\",\"nums\":\"3\",\"interval\":\"7\"}");
        assertNotNull(ack("set_media", 60));
        assertEquals(3, CommUtils.officeMaxNums);
        assertEquals(7, CommUtils.officeSettingInterval);
        assertEquals(7, m.getSharedPreferences("setting", 0).getInt("officeShowTime", 0));
    }

    @Test
    public void urlOpensTheWebPageScreen() throws Exception {
        assertNotNull(add("url", 32, base + "p.html", "page"));
        assertEquals("url", stored(32));
        // Started activities are drained until one whose class name ends with HtmlActivity; if
        // none is found, web stays null and the next line throws.
        Intent web;
        while ((web = shadowOf(m).getNextStartedActivity()) != null && !web.getComponent().getClassName().endsWith("HtmlActivity")) ;
        assertEquals(HtmlActivity.class.getName(), web.getComponent().getClassName());
        // The page URL travels in the all_html_urls extra.
        assertEquals(base + "p.html", web.getStringExtra("all_html_urls"));
    }

    @Test
    public void mubanIsStoredAndAcknowledged() throws Exception {
        assertNotNull(add("muban", 33, base + "t.html", "tpl"));
        assertEquals("muban", stored(33));
    }

    private static int color(String path) {
        // & binds tighter than |, so this puts full alpha over the low 24 bits of the hash: a hash
        // of 0x12345678 gives 0xff345678.
        return 0xff000000 | path.hashCode() & 0xffffff;
    }

    private static int pixel(ImageView v) {
        // Anything but a bitmap drawable gives 0, and since color always sets alpha to 0xff, 0
        // never equals a wanted colour.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    @Test
    public void bkimageIsFetchedAndShownAsTheBackgroundEachTime() throws Exception {
        ImageView bg = m.findViewById(R.id.iv_background);
        // The background starts empty before the first bkimage.
        assertNull(bg.getDrawable());
        // The local names alternate (back_img1.jpg, back_img.jpg): the third picture takes the first one's name.
        for (int i = 1; i <= 3; i++) {
            assertNotNull(add("bkimage", 40 + i, base + "bg" + i + ".png", "bg"));
            // The wanted colour comes from the same path the server sees, e.g. /upload/bg1.png for
            // i = 1.
            int want = color("/upload/bg" + i + ".png");
            h.run(5000, () -> pixel(bg) == want);
            assertEquals(want, pixel(bg));
        }
        assertEquals("bkimage", stored(43));
        // After three pictures back_img.jpg must exist, the second name of the alternation.
        assertTrue(new File(CommUtils.saveFileRootPath, "rt/bk_img/back_img.jpg").exists());
    }

    @Test
    public void qrcodeIsFetchedAndShownInTheQrView() throws Exception {
        assertNotNull(add("qrcode", 42, base + "qr.png", "qr"));
        assertEquals("qrcode", stored(42));
        ImageView qr = ReflectionHelpers.getField(m, "qrCodeView");
        // Success here is judged by visibility alone, not by the pixel.
        h.run(5000, () -> qr.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertTrue(new File(CommUtils.saveFileRootPath, "rt/bk_img/code_img.jpg").exists());
    }

    @Test
    public void texiaoStartsItsEffect() throws Exception {
        ViewGroup content = m.findViewById(android.R.id.content);
        int before = content.getChildCount();
        assertNotNull(add("texiao", 45, base + "fx", "红包雨"));
        assertEquals("texiao", stored(45));
        // The effect counts as started once the content view gains a child.
        h.run(3000, () -> content.getChildCount() > before);
        assertTrue(content.getChildCount() > before);
        // The SpUtils key is tx_ followed by the media id.
        assertEquals(1, SpUtils.getInt("tx_45", 0));
    }
}
