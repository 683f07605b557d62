/*
 * Opens the activity with an office_file_name and office_id 7 and idles the main looper for three
 * seconds. When the file exists under saveOfficeFilePath, the activity stays open and a
 * SuperFileView log message ends with the file name. When the file is missing, the activity
 * finishes and the SpUtils flag stored under the office id is false.
 */
package com.zr.webview.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zr.webview.util.CommUtils;
import com.zr.webview.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OfficeFileShowActivityTest {
	private OfficeFileShowActivity open(String name) {
		// SpUtils is initialised before the activity is built, and the tests read it afterwards.
		SpUtils.init(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfficeFileShowActivity.class)
				.putExtra("office_file_name", name).putExtra("office_id", "7");
		return Robolectric.buildActivity(OfficeFileShowActivity.class, intent).setup().get();
	}

	@Test
	public void handsTheFileToTheReaderAndStays() throws Exception {
		new File(CommUtils.saveOfficeFilePath).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(CommUtils.saveOfficeFilePath, "a.docx"));
		out.write("doc".getBytes());
		out.close();
		OfficeFileShowActivity a = open("a.docx");
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(a.isFinishing());
		// 这里没有TBS阅读器：文件交给了SuperFileView，但不显示
		assertTrue(ShadowLog.getLogsForTag("SuperFileView").stream().anyMatch(l -> l.msg.endsWith("a.docx")));
	}

	@Test
	public void aMissingFileIsMarkedAndTheScreenEnds() {
		OfficeFileShowActivity a = open("none.docx");
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(a.isFinishing());
		// The default of true means only an explicitly stored false passes.
		assertFalse(SpUtils.getBoolean("7", true));
	}
}
