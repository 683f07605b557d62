/*
 * Starts a Python stub server for the test and reads its port from the first line the stub prints.
 * It then routes the SDK's HTTP traffic through the stub by setting the JVM proxy properties, so
 * requests to the real endpoint and to the STS URL reach the stub. The test uploads a log file and
 * checks the stub's store on disk. It then downloads the file with CRC64 checking and expects
 * NoSuchKey for an absent key. stop() runs after the test and destroys the stub process.
 */
package com.zr.webview.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.zr.webview.activity.PlayerHarness;
import com.zr.webview.util.CommUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

/** A client on initOSS's endpoint and STS URL, as uploadByOss and downloadImageByOss use it; stubs/oss answers via the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class OssTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started by the test method and destroyed in stop().
     */
    private Process server;

    @After
    public void stop() {
        PlayerHarness.closedProxy();
        server.destroy();
    }

    @Test
    public void logUploadsObjectDownloadsAndMissingKeyIsNoSuchKey() throws Exception {
        File store = tmp.newFolder();
        // The stub gets "0" and the store directory. The port the test uses is the first line the
        // stub prints on stdout. Its stderr is inherited so stub errors appear in the test output.
        server = new ProcessBuilder("python3", System.getProperty("stubs.dir") + "/oss/oss_server.py", "0", store.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // readLine blocks until the stub has printed its port, so the proxy is only set once that
        // line exists.
        System.setProperty("http.proxyPort", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
        // The real endpoint host is kept; the proxy properties send the plain-HTTP connection, and
        // the credential fetch from STS_SERVER_URL, to the stub.
        OSS oss = new OSSClient(RuntimeEnvironment.getApplication(), "http://oss-cn-shenzhen.aliyuncs.com",
                new OSSAuthCredentialsProvider(CommUtils.STS_SERVER_URL), new ClientConfiguration());
        File log = tmp.newFile("play.log");
        Files.write(log.toPath(), "played 7".getBytes());

        oss.putObject(new PutObjectRequest(CommUtils.BUCKET_NAME, "media_log/" + log.getName(), log.getPath()));
        // The stub stores objects as store/<bucket>/<key>, so this path holds only if BUCKET_NAME
        // is "99view" and the key is "media_log/play.log".
        assertEquals("played 7", new String(Files.readAllBytes(new File(store, "99view/media_log/play.log").toPath())));

        GetObjectRequest get = new GetObjectRequest(CommUtils.BUCKET_NAME, "media_log/play.log");
        // With CRC64 on, the SDK checks the response's checksum against the body, so the stub must
        // send a matching value.
        get.setCRC64(OSSRequest.CRC64Config.YES);
        byte[] b = new byte[8];
        // One read of the 8-byte buffer must return the whole 8-byte body "played 7".
        assertEquals(8, oss.getObject(get).getObjectContent().read(b));
        assertEquals("played 7", new String(b));
        try {
            // An absent key must raise ServiceException with code NoSuchKey; reaching fail() or
            // any other exception type fails the test.
            oss.getObject(new GetObjectRequest(CommUtils.BUCKET_NAME, "upload/gone.jpg"));
            fail();
        } catch (ServiceException e) {
            assertEquals("NoSuchKey", e.getErrorCode());
        }
    }
}
