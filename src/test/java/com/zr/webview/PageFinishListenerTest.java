/*
 * Feeds four onFinish calls to PageFinishListener, some before and some after setData, with
 * addresses on and off the configured FTP host, and counts how many reach the callback.
 */
package com.zr.webview;

import static org.junit.Assert.assertEquals;

import com.zr.webview.util.CommUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PageFinishListenerTest {

    @Test
    public void callsBackOnlyForAFinishedPageWithData() throws Exception {
        CommUtils.currentFtpServer = "127.0.0.1";
        List<Object[]> got = new ArrayList<>();
        Object[] data = {"page"};
        PageFinishListener listener = new PageFinishListener();
        listener.onFinish(true, got::add, "http://example.org/c.html");
        listener.setData(data, "http://127.0.0.1/a.html");
        listener.onFinish(false, got::add, "http://127.0.0.1/a.html");
        listener.onFinish(true, got::add, "http://127.0.0.1/b.html");
        listener.onFinish(true, got::add, "http://example.org/c.html");
        // Exactly two of the four calls must call back, and the first one must carry an array
        // equal to the one given to setData.
        assertEquals(2, got.size());
        assertEquals(data, got.get(0));
    }
}
