/*
 * Sends the count broadcast the download listeners send, carrying a DownloadBean, and idles the
 * main looper so receivers handle it. It then runs UploadCountTask synchronously with a PushClient
 * wrapping a freshly created PushService. The test expects exactly one upload at the PushServer: a
 * multipart body with field file1 holding the package name and app key. It also expects
 * Consts.ACTIVE_COUNT_IS_UPLOAD_SUCCESS to be set afterwards.
 */
package com.syvodor.push.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.service.PushService;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stub.push.PushServer;

/** A promotion download's statistics line is written to the count file, which is uploaded to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {
	private PushServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadCountIsUploadedThroughHttpUploader() throws Exception {
		server = PushServer.start();
		Consts.HTTP_PORT = server.getHttpPort();
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the external storage directory 10000 blocks total, free and available, so
		// storage-space queries return nonzero.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		// PushService is created before the broadcast is sent; the upload task's PushClient wraps
		// it.
		PushService service = Robolectric.buildService(PushService.class).create().get();
		PushUtils.storeStringPref(app, "USERID_MESSAGE", "u9");

		DownloadBean bean = new DownloadBean();
		bean.setPackageName("com.example.demo");
		bean.setAppKey("partnerkey");
		bean.setTime("2015-01-02 03:04:05");
		Intent count = new Intent(Consts.getActionHutuiCount(app)); // as the download listeners send it
		count.putExtra("DownBean", bean);
		count.putExtra("type", "0");
		app.sendBroadcast(count);
		// Idling delivers the broadcast before the upload runs.
		shadowOf(Looper.getMainLooper()).idle();
		// The task runs on the test thread, so the upload is finished when run returns.
		new UploadCountTask(new PushClient(service)).run();

		assertEquals(1, server.uploads.size());
		String body = new String(server.uploads.get(0), StandardCharsets.UTF_8);
		assertTrue(body, body.contains("name=\"file1\""));
		assertTrue(body, body.contains("\"packageName\":\"com.example.demo\""));
		// The app key is expected in the uploaded line under the field a2.
		assertTrue(body, body.contains("\"a2\":\"partnerkey\""));
		assertTrue(Consts.ACTIVE_COUNT_IS_UPLOAD_SUCCESS);
	}
}
