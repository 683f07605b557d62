/*
 * Runs download and logging helpers against an HTTP server on a local port. The server answers any
 * path under /media/ with the 11-byte body line1, newline, line2, and anything else with 404 and
 * no body. DownloadJob should return the body as text and save it once, and DownloadFileByHttp
 * should save a file on another thread. FTP should log its host and user to the file set by
 * ConfigureLog4J.
 */
package com.zr.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zr.webview.util.CommUtils;
import com.zr.webview.util.ConfigureLog4J;
import com.zr.webview.util.DownloadFileByHttp;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base once the server
        // starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "line1\nline2".getBytes("UTF-8");
            boolean found = exchange.getRequestURI().getPath().startsWith("/media/");
            // A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadJobSavesOnceAndReportsMissingFiles() throws Exception {
        DownloadJob job = new DownloadJob();
        String dir = tmp.getRoot() + "/dl/";
        assertEquals("line1\nline2", job.download(base + "/media/a.txt"));
        // Expected codes: 0 for a fresh save, 1 when the file is already there, -1 on a 404, with
        // no file left behind.
        assertEquals(0, job.downFile(base + "/media/a.txt", dir, "a.txt"));
        assertEquals("line1\nline2", new String(Files.readAllBytes(new File(dir, "a.txt").toPath()), "UTF-8"));
        assertEquals(1, job.downFile(base + "/media/a.txt", dir, "a.txt"));
        assertEquals(-1, job.downFile(base + "/gone.txt", dir, "gone.txt"));
        assertFalse(new File(dir, "gone.txt").exists());
    }

    @Test
    public void downloadFileByHttpFetchesInBackgroundAsMainActivityAsks() throws Exception {
        File target = new File(tmp.getRoot(), "img/5/b.jpg");
        new DownloadFileByHttp().downloadFile(base + "/media/b.jpg", target.getParent(), true);
        // Polls at most 100 times 50 ms, five seconds in all, for the file the background download
        // writes.
        for (int i = 0; i < 100 && !target.exists(); i++) {
            Thread.sleep(50);
        }
        // 11 bytes: five for each line and one newline.
        assertEquals(11, target.length());
    }

    @Test
    public void ftpLogsToTheConfiguredFile() throws Exception {
        CommUtils.saveLogPath = tmp.getRoot() + "/log";
        ConfigureLog4J.configure("all.log");
        new FTP("127.0.0.1", "admin", "admin");
        String log = new String(Files.readAllBytes(new File(CommUtils.saveLogPath, "all.log").toPath()), "UTF-8");
        assertTrue(log.contains("FTP host=127.0.0.1\tuser=admin"));
    }
}
