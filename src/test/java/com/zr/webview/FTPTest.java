/*
 * Runs the FTP client against a local Python FTP server that each test starts in a fresh temporary
 * root folder. start() launches the server on port 0, reads the port it prints into
 * CommUtils.ftpPort, and only then builds the client, while stop() kills the process after every
 * test. One test uploads a log file and reads it back from the server's folder; the other
 * downloads a file that is there and asks for one that is not.
 */
package com.zr.webview;

import static org.junit.Assert.assertEquals;

import com.zr.webview.util.CommUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

/** FTP against Debian's pyftpdlib (stubs/ftp/ftpd.py) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FTPTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Process server;
    private File root;

    /**
     * Sets the root and server fields that the tests and stop() use, so each test calls it before
     * it touches root.
     */
    private FTP start(String user, String passwd) throws Exception {
        root = tmp.newFolder();
        // Makes StatFs queries for "/" report 1048576 free and available blocks out of 2097152.
        ShadowStatFs.registerStats("/", 2097152, 1048576, 1048576);
        // Port "0" lets the server pick a free port. The stubs.dir system property gives the
        // script's folder, and stderr is inherited so server errors show in the test output.
        server = new ProcessBuilder("/usr/bin/python3", System.getProperty("stubs.dir") + "/ftp/ftpd.py", "0", root.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the server writes its first stdout line, which must be the port number
        // alone.
        CommUtils.ftpPort = Integer.parseInt(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
        return new FTP("127.0.0.1", user, passwd);
    }

    @After
    public void stop() {
        server.destroy();
    }

    @Test
    public void logFileUploadsIntoTheServersSyslogFolder() throws Exception {
        File log = tmp.newFile("app.log");
        Files.write(log.toPath(), "boot".getBytes());
        start("admin", "admin").uploadSingleFile1(log.getName(), log.getPath(), CommUtils.syslogserverdir + "log_1_大厅/");
        // The file lands under root/syslog, so syslogserverdir must lead there, and the non-ASCII
        // folder name must survive the trip.
        assertEquals("boot", new String(Files.readAllBytes(new File(root, "syslog/log_1_大厅/app.log").toPath())));
    }

    @Test
    public void fileDownloadsIntoTheGivenFolderAndAMissingOneGivesMinusTwo() throws Exception {
        FTP ftp = start(CommUtils.ftpUserName, CommUtils.ftpPasswd);
        // Files.write creates no parent folders, so this needs root/update to exist once the
        // server is up.
        Files.write(new File(root, "update/update_now.txt").toPath(), "view_2.5.0.0".getBytes());
        File dir = tmp.newFolder("appwork");
        // A return of 0 means success. The folder is passed with a trailing "/" and the file name
        // separately.
        assertEquals(0, ftp.downloadSingleFile2("/update/update_now.txt", dir + "/", "update_now.txt"));
        assertEquals("view_2.5.0.0", new String(Files.readAllBytes(new File(dir, "update_now.txt").toPath())));
        assertEquals(-2, ftp.downloadSingleFile2("/update/none.apk", dir + "/", "none.apk"));
    }
}
