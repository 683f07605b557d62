/*
 * Writes one AppFileBean through the AppFileDao singleton and one SyncAppFileBean through the
 * SyncAppFileDao singleton, then closes the shared AppFileHelper; new DAO instances must still
 * read the first row by index and the second by media id 8.
 */
package com.zr.webview.sql.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zr.webview.sql.bean.AppFileBean;
import com.zr.webview.sql.bean.SyncAppFileBean;
import com.zr.webview.sql.helper.AppFileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppFileDaoTest {

    @Test
    public void rowsAreReadBackAfterTheHelperIsReopened() {
        Context c = RuntimeEnvironment.getApplication();
        AppFileBean a = new AppFileBean();
        a.setMedia_id(7);
        a.setMedia_type("image");
        a.setTitle("a.jpg");
        AppFileDao.getInstance(c).insert(a);
        SyncAppFileBean s = new SyncAppFileBean();
        s.setMedia_id(8);
        s.setTitle("b.mp4");
        SyncAppFileDao.getInstance(c).insert(s);
        // Closing the helper here means the reads below cannot be served from the connection that
        // did the writes.
        AppFileHelper.getHelper(c).close();

        assertEquals("a.jpg", new AppFileDao(c).queryAllByIndex().get(0).getTitle());
        assertEquals("b.mp4", new SyncAppFileDao(c).querySingleDataById(8).getTitle());
    }
}
