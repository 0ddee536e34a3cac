/*
 * Follows an app promotion from PushWindow through DownloadService to the install intent, using
 * apps served by a PushServer started for each test. Each test fills the static Consts.huiTuiList,
 * then opens a PushWindow in download mode for one key. The test builds DownloadService by hand
 * from the intent the window started. It then idles the main looper until the window's button
 * offers install, and checks the saved bytes and the install intent. Other tests cover the show
 * and hide broadcasts, list clicks on paused or pending items, and the null download directory
 * when storage is unmounted.
 */
package com.syvodor.push.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.providers.downloads.DownloadService;
import com.syvodor.push.tool.Consts;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.push.PushServer;

/** App promotion: PushWindow -> download manager -> install, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PushWindowDownloadTest {
	private PushServer server;
	private Application app;
	private ServiceController<DownloadService> service;
	private PushWindow window;

	@Before
	public void setUp() throws Exception {
		server = PushServer.start();
		app = RuntimeEnvironment.getApplication();
		// Mounted storage lets the download directory resolve under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		if (window != null) {
			window.stopPolling();
			try {
				Thread.sleep(1100); // the poller's last tick
			} catch (InterruptedException e) {
			}
			// Idling here runs anything the poller posted, so it cannot act during a later test.
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	/**
	 * Builds a promoted-app bean with version "1.0", a key, a URL, and an appId made from the
	 * name.
	 */
	private static DownloadBean app(String key, String name, String url) {
		DownloadBean bean = new DownloadBean();
		bean.setKey(key);
		bean.setName(name);
		bean.setVersion("1.0");
		bean.setAppId(name + " description");
		bean.setDownloadUrl(url);
		return bean;
	}

	@Test
	public void tapDownloadsApkWithProgressThenOffersInstall() throws Exception {
		// The file is 120 KiB of zeros with one marked byte. The byte comparison below can then
		// tell the served body from any all-zero file of the same size.
		byte[] apk = new byte[120 * 1024];
		apk[5] = 5;
		server.serve("/apk/demo.apk", apk, "application/vnd.android.package-archive");
		// The list is static and shared between tests, so it is cleared first.
		Consts.huiTuiList.clear();
		Consts.huiTuiList.add(app("k1", "demo", server.url("/apk/demo.apk")));
		Consts.huiTuiList.add(app("k2", "other", server.url("/apk/other.apk")));
		Consts.huiTuiList.add(app("k3", "third", server.url("/apk/third.apk")));

		window = new PushWindow(app, PushWindow.MODE_DOWNLOAD, "k1", "0");
		window.showWindow();
		assertEquals("demo | 1.0", window.titleLabel.getText().toString());
		// The recommendation view is found by id 12 under the window's root and should list the
		// two other apps, not k1.
		RecommendView recommended = (RecommendView) window.actionButton.getRootView().findViewById(12);
		assertEquals(2, recommended.getChildCount()); // the other apps
		// showWindow started DownloadService, and the service is built from that intent.
		service = Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		window.actionButton.performClick(); // 下载
		// The loop polls every 20 ms for up to 10 seconds, idling the main looper so progress
		// updates reach the button.
		for (long end = System.currentTimeMillis() + 10000; !"安装".equals(window.actionButton.getText().toString());) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no install offered; button says " + window.actionButton.getText());
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(100, window.downloadPercent);
		// The apk is expected under ZYDownLoad, named after the app.
		File file = new File(Environment.getExternalStorageDirectory(), "ZYDownLoad/demo.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		window.actionButton.performClick(); // 安装
		Intent install = shadowOf(app).getNextStartedActivity();
		// The install intent must carry the apk MIME type and the downloaded file's path.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
	}

	private int windows() {
		// Counts the views currently added through the window manager.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size();
	}

	@Test
	public void hiddenWindowIsShownAgainWhenADownloadCompletes() throws Exception {
		Consts.huiTuiList.clear();
		Consts.huiTuiList.add(app("k1", "demo", server.url("/apk/demo.apk")));
		window = new PushWindow(app, PushWindow.MODE_DOWNLOAD, "k1", "0");
		window.showWindow();
		assertEquals(1, windows());
		app.sendBroadcast(new Intent("disShow")); // 点击安装时
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, windows());
		app.sendBroadcast(new Intent("show")); // 下载完成时
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, windows());
	}

	@Test
	public void tapOnAPausedOrPendingItemKeepsItsDownload() throws Exception {
		// A 10-byte partial file stands at the download path; the clicks below must leave it in
		// place.
		File partial = new File(Environment.getExternalStorageDirectory(), "ZYDownLoad/demo.apk");
		partial.getParentFile().mkdirs();
		Files.write(partial.toPath(), new byte[10]);
		DownloadBean paused = app("k1", "demo", server.url("/apk/demo.apk"));
		// Status 4 marks the paused item and 1 the pending one, as the test names them.
		paused.setStatus(4);
		DownloadBean pending = app("k2", "demo", server.url("/apk/demo.apk"));
		pending.setStatus(1);
		List<DownloadBean> items = new ArrayList<DownloadBean>();
		items.add(paused);
		items.add(pending);
		View row = new View(app);
		row.setId(2);
		for (int i = 0; i < 2; i++) {
			// Both list listeners are clicked at both positions.
			new DownloadListClickListener(new DownloadListAdapter(app, items), i).onClick(row);
			new ProgressClickListener(new ProgressListAdapter(app, items, "0"), i).onClick(row);
		}
		assertTrue(partial.exists());
		assertNull(shadowOf(app).getNextStartedService()); // nothing enqueued again
	}

	@Test
	public void downloadDirIsNullWithoutStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Both lookups must return null when external storage is unmounted.
		assertNull(PushWindow.getDownloadDir());
		assertNull(DownloadAdapter.getDownloadDir());
	}
}
