/*
 * Tests rich-message downloads. RichDownloadDialog starts the download, DownloadService fetches
 * the file from a PushServer started for each test, and RichPlayView opens it. setUp points
 * Consts.HTTP_PORT at the server and mounts external storage. runDownloadService builds the
 * service from the first started intent and feeds it any later ones. await polls a condition while
 * idling the main looper, for up to 10 seconds. Other tests check the size label for a size that
 * is not a number, and a 404 download ending as failed with no file left.
 */
package com.syvodor.push.richdialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syvodor.push.bean.NotificationBean;
import com.syvodor.push.providers.DownloadHelper;
import com.syvodor.push.providers.DownloadQuery;
import com.syvodor.push.providers.DownloadRequest;
import com.syvodor.push.providers.downloads.DownloadService;
import com.syvodor.push.providers.downloads.DownloadsContract;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.PushUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import stub.push.PushServer;

/** Rich messages: RichDownloadDialog -> download manager -> RichPlayView, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RichDownloadTest {
	private PushServer server;
	private Application app;
	private ServiceController<DownloadService> service;

	@Before
	public void setUp() throws Exception {
		server = PushServer.start();
		Consts.HTTP_PORT = server.getHttpPort();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	/** What the system does: starts DownloadService with the intents sent to it. */
	private void runDownloadService() {
		// Something must already have started the service, because the first started intent
		// creates the instance.
		Intent intent = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		// Later intents go to the same instance with startId 2.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			service.withIntent(next).startCommand(0, 2);
		}
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// The condition is checked before the first sleep, so a finished state returns at once.
		for (long end = System.currentTimeMillis() + 10000; !done.call();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void videoIsDownloadedThenPlayButtonOpensIt() throws Exception {
		// The file is 150 KiB with a marked byte at index 77, so the comparison proves the served
		// body was saved.
		byte[] video = new byte[150 * 1024];
		video[77] = 7;
		server.serve("/media/clip.mp4", video, "video/mp4");
		NotificationBean bean = new NotificationBean();
		bean.setLargeIconUrl("3");
		bean.setBigPicture(server.url("/media/clip.mp4"));
		bean.setBigText("clip.mp4");
		// subText carries the size. "150.0" is numeric here, unlike "2M" in the size test.
		bean.setSubText("150.0");
		bean.setTag("clip");

		new RichDownloadDialog(app, bean).show();
		RichDownloadDialog.overlay.findViewById(4).performClick(); // 确定下载
		runDownloadService();
		// The play view is id 1 in RichPlayView's window and stays hidden until the download
		// completes.
		final View play = RichPlayView.windowView.findViewById(1);
		await(() -> play.getVisibility() == View.VISIBLE);

		// The file is saved under ZYDownLoad/cache/rich with the name given in bigText.
		File file = new File(Environment.getExternalStorageDirectory(), "ZYDownLoad/cache/rich/clip.mp4");
		assertArrayEquals(video, Files.readAllBytes(file.toPath()));
		play.performClick();
		// Play must open a VIEW intent with the video MIME type and a file URI pointing at the
		// saved path.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		assertEquals("file", view.getData().getScheme());
		assertEquals(file.getPath(), view.getData().getPath());
		// the closed view no longer watches the downloads
		for (ContentObserver observer : shadowOf(app.getContentResolver()).getContentObservers(DownloadsContract.getContentUri())) {
			// No DownloadObserver may remain registered on the downloads URI.
			assertFalse(observer instanceof DownloadObserver);
		}
	}

	@Test
	public void sizeThatIsNoNumberIsShownAsUnknown() {
		NotificationBean bean = new NotificationBean();
		bean.setLargeIconUrl("2");
		bean.setBigPicture(server.url("/media/song.mp3"));
		bean.setBigText("song.mp3");
		bean.setSubText("2M");
		bean.setTag("song");

		new RichDownloadDialog(app, bean).show();
		// A size that does not parse as a number is expected to show as unknown.
		assertEquals("文件大小：未知大小", ((TextView) RichDownloadDialog.overlay.findViewById(3)).getText().toString());
	}

	@Test
	public void downloadAnsweredWith404IsMarkedFailed() throws Exception {
		// The service is started first, so runDownloadService finds a started intent.
		PushUtils.startDownloadService(app);
		final DownloadHelper helper = new DownloadHelper(app.getContentResolver(), app.getPackageName());
		helper.enqueue(new DownloadRequest(Uri.parse(server.url("/media/gone.mp3")))
				.setDestination(PushUtils.getOrCreateDir("ZYDownLoad/cache/rich"), "gone.mp3"));
		runDownloadService();
		// The test waits until the status is neither 1 nor 2, then expects 16.
		await(() -> status(helper) != 1 && status(helper) != 2);

		assertEquals(16, status(helper));
		// The failed download must leave no file behind.
		assertFalse(new File(PushUtils.getStoragePath("ZYDownLoad/cache/rich/") + "gone.mp3").exists());
	}

	private static int status(DownloadHelper helper) {
		// This test enqueues only one download, so the first row of an unfiltered query is that
		// download.
		Cursor cursor = helper.query(new DownloadQuery());
		cursor.moveToFirst();
		int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		cursor.close();
		return status;
	}
}
