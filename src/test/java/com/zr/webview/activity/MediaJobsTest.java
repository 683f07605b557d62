/*
 * Each test starts a python OSS server over a temporary folder, makes it the JVM's HTTP proxy,
 * starts the player through PlayerHarness and waits for its register line. Media commands then go
 * out as JSON lines. Each command is judged by the acknowledgement line containing "over", by the
 * AppFileDao row, by the downloaded file and by activity fields read through reflection. Waits go
 * through run, which fails the test if its condition is still false at the deadline.
 */
package com.zr.webview.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zr.webview.model.ImgPagerAdapterModel;
import com.zr.webview.sql.dao.AppFileDao;
import com.zr.webview.util.CommUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Media jobs sent by the platform server; media come from the OSS stand-in (the JVM's http proxy), as the code fetches them. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Process oss;
    private File store;
    private PlayerHarness h;
    private MainActivity m;

    private void start() throws Exception {
        store = tmp.newFolder();
        // Stderr is inherited so the script's own errors appear in the test output.
        oss = new ProcessBuilder("python3", System.getProperty("stubs.dir") + "/oss/oss_server.py", "0", store.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The script's first output line is used as the proxy port, and readLine blocks until it
        // is printed, so both proxy properties are set before the player starts.
        System.setProperty("http.proxyPort", new BufferedReader(new InputStreamReader(oss.getInputStream())).readLine());
        h = new PlayerHarness();
        m = h.start();
        // start returns only after the register line, so the commands that follow go to a player
        // that has already registered.
        assertNotNull(h.await(l -> l.contains("\"register\""), 20000));
    }

    @After
    public void stop() throws Exception {
        // Each field is null-checked because start runs inside each test and may fail before
        // assigning it.
        PlayerHarness.closedProxy();
        if (h != null) h.close();
        if (oss != null) oss.destroy();
    }

    private void put(String key, byte[] b) throws Exception {
        // Keys live under 99view in the store, and the tests pair a key such as upload/a/red.png
        // with a URL whose path is /upload/a/red.png.
        File f = new File(store, "99view/" + key);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
    }

    /**
     * This is a real 4×4 PNG, so the player can decode it into a drawable.
     */
    private static byte[] png() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, 1), "png", png);
        return png.toByteArray();
    }

    private String send(String json) throws Exception {
        // Single quotes become double quotes so the JSON can be written without escapes, and any
        // apostrophe inside a value is turned too.
        h.send(json.replace('\'', '"'));
        // The result is the first received line containing "over" within 15 s, or null, which
        // acked reports as a missing acknowledgement.
        return h.await(l -> l.contains("\"over\""), 15000);
    }

    private String add(String id, String type, String url) throws Exception {
        return send("{'type':'add_media','media_id':'" + id + "','media_type':'" + type + "','media_url':'" + url + "','channel_id':'0','title':'t" + id + "'}");
    }

    private static void acked(String ack, String id, String cmd) {
        assertNotNull("no acknowledgement", ack);
        // The whole ack line is the failure message, so a mismatch shows what actually came back.
        assertTrue(ack, ack.contains("\"id\":\"" + id + "\"") && ack.contains("\"cmd\":\"" + cmd + "\""));
    }

    private void stored(int id, String type) {
        // For a removed id querySingleDataById gives null, as delMediaRemovesTheImage asserts, so
        // this line would throw NullPointerException rather than fail an assertion.
        assertEquals(type, AppFileDao.getInstance(m).querySingleDataById(id).getMedia_type());
    }

    private void run(long ms, java.util.function.BooleanSupplier done) throws Exception {
        h.run(ms, done);
        // The condition is checked again after the wait, so a wait that ran out fails here.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void addImageIsFetchedStoredAckedAndShown() throws Exception {
        start();
        put("upload/a/red.png", png());
        acked(add("11", "image", "http://media.example/upload/a/red.png"), "11", "add_media");
        stored(11, "image");
        File f = new File(CommUtils.saveImgFilePath, "red.png");
        // Both the file and the drawable are required, because a finished download alone does not
        // put the picture on screen.
        run(20000, () -> f.exists() && ((ImageView) getField(m, "iv_show_pic")).getDrawable() != null);
        assertEquals(f.getPath(), ((List<ImgPagerAdapterModel>) getField(m, "picAdapterList")).get(0).getImgPath());
        put("upload/a/blue.png", png());
        // The second image has id 1, lower than 11, and only the list growing to two entries is
        // checked, not their order.
        acked(add("1", "image", "http://media.example/upload/a/blue.png"), "1", "add_media");
        File g = new File(CommUtils.saveImgFilePath, "blue.png");
        run(20000, () -> g.exists() && ((List<?>) getField(m, "picAdapterList")).size() == 2);
    }

    @Test
    public void addVideoIsFetchedStoredAckedAndPlayed() throws Exception {
        start();
        put("rt/v/clip.mp4", new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        acked(add("21", "video", "http://media.example/rt/v/clip.mp4"), "21", "add_media");
        stored(21, "video");
        com.zr.webview.view.PLVideoView1 v = getField(m, "plVideoView");
        run(40000, v::isPlaying); // room for a loaded machine
        // Videos are looked for under appworkpath plus rtLocalFolderVid, not under saveImgFilePath
        // or saveAudioFilePath.
        assertTrue(new File(CommUtils.appworkpath + CommUtils.rtLocalFolderVid, "clip.mp4").exists());
        assertEquals(1, v.getLocalVideoList().size());
    }

    @Test
    public void addVoiceIsFetchedStoredAckedAndPlayed() throws Exception {
        start();
        put("upload/s/tone.mp3", new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        acked(add("31", "voice", "http://media.example/upload/s/tone.mp3"), "31", "add_media");
        stored(31, "voice");
        // The field is null until a voice plays, so it is tested before the cast.
        run(20000, () -> getField(m, "mediaPlayer") != null && ((MediaPlayer) getField(m, "mediaPlayer")).isPlaying());
        assertTrue(new File(CommUtils.saveAudioFilePath, "tone.mp3").exists());
    }

    @Test
    public void addTextIsStoredAckedAndScrolled() throws Exception {
        start();
        // For text, media_url carries the text itself and nothing is fetched.
        acked(add("41", "text", "Hello signage"), "41", "add_media");
        stored(41, "text");
        TextView t = getField(m, "tv_marquee");
        run(5000, () -> t.getText().toString().contains("Hello signage") && t.getVisibility() == View.VISIBLE);
    }

    @Test
    public void delMediaRemovesTheImage() throws Exception {
        start();
        put("upload/b.png", png());
        acked(add("51", "image", "http://media.example/upload/b.png"), "51", "add_media");
        File f = new File(CommUtils.saveImgFilePath, "b.png");
        run(20000, f::exists);
        acked(send("{'type':'del_media','media_id':'51','media_type':'image','media_url':'http://media.example/upload/b.png'}"), "51", "del_media");
        // The row is already gone when the ack arrives, while the file and list entry are polled
        // for up to 5 s.
        assertNull(AppFileDao.getInstance(m).querySingleDataById(51));
        run(5000, () -> !f.exists() && ((List<?>) getField(m, "picAdapterList")).isEmpty());
    }

    @Test
    public void clearMediaEmptiesDatabaseAndFolders() throws Exception {
        start();
        acked(add("55", "text", "Old news"), "55", "add_media");
        // clear_media is acknowledged with web_id as its id.
        acked(send("{'type':'clear_media','web_id':'7'}"), "7", "clear_media");
        assertTrue(AppFileDao.getInstance(m).queryAll().isEmpty());
        assertFalse(new File(CommUtils.saveFileRootPath, "rt").exists());
    }

    @Test
    public void reconnectsAfterTheServerDropsAndKeepsOnlineByHeartbeat() throws Exception {
        start();
        // The harness's socket to the player is closed to force a drop.
        Socket old = getField(h, "player");
        old.close();
        // Clearing received makes the await below see only lines sent after the drop.
        h.received.clear();
        assertNotNull(h.await(l -> l.contains("\"heartbeat\""), 40000));
        // A different socket object proves that a new connection was accepted.
        assertNotSame(old, getField(h, "player"));
    }

    @Test
    public void badMessagesAreLoggedAndTheNextIsHandled() throws Exception {
        start();
        File log = new File(CommUtils.saveLogPath, "all.log");
        int before = errors(log);
        // Two faulty messages come before a valid one: text that is not JSON, and an add_media
        // with no media_url. Each must log one parse error and store nothing, and the ack for 62
        // shows the player still handles input.
        h.send("{not json");
        h.send("{\"type\":\"add_media\",\"media_id\":\"61\",\"media_type\":\"text\",\"channel_id\":\"0\",\"title\":\"t\"}");
        acked(add("62", "text", "Still here"), "62", "add_media");
        assertNull(AppFileDao.getInstance(m).querySingleDataById(61));
        assertEquals(before + 2, errors(log));
    }

    private static int errors(File log) throws Exception {
        // Limit -1 keeps trailing empty strings, so the count holds even when the marker ends the
        // file: "aXbX" split on X gives ["a","b",""], which is three parts and two occurrences.
        return new String(Files.readAllBytes(log.toPath()), "UTF-8").split("ERROR 接收指令解析时错误", -1).length - 1;
    }
}
