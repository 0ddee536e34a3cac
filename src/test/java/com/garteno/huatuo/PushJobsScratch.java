package com.garteno.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.providers.downloads.DownloadService;
import com.syvodor.push.service.PushService;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.PushClient;
import com.syvodor.push.tool.PushUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import stub.push.PushServer;

/** The push jobs as the app starts them: StartActivity connects to the push stand-in, PushReceiver hands messages on. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsScratch {
	private static final String APPKEY = "huatuo2014appkey";
	@Rule
	public ShopRule shop = new ShopRule();
	private PushServer push;
	private Application app;
	private ServiceController<PushService> pushService;
	private ServiceController<DownloadService> downloads;

	@Before
	public void setUp() throws Exception {
		push = PushServer.start();
		Consts.SERVER_HOST = "127.0.0.1";
		Consts.SERVER_PORT = push.getPort();
		Consts.HTTP_PORT = push.getHttpPort();
		Consts.RESULT_CONNECT = true;
		Consts.huiTuiList.clear();
		Consts.downList = null;
		Consts.ACTIVE_COUNT_IS_UPLOAD = false;
		PushService.pushClient = null;
		StartActivity.result = false;
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Consts.COUNT_FILE_ADDRESS).delete();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		if (PushService.pushClient != null) {
			((PushClient) PushService.pushClient).logout();
		}
		push.stop();
		if (pushService != null) {
			pushService.destroy();
		}
		if (downloads != null) {
			downloads.destroy();
		}
	}

	/** What the system does meanwhile: hands started services their intents, runs the main looper. */
	private void pump() {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			if (name.equals(PushService.class.getName())) {
				if (pushService == null) {
					pushService = Robolectric.buildService(PushService.class, intent).create();
				}
				pushService.withIntent(intent).startCommand(0, 1);
			} else if (name.equals(DownloadService.class.getName())) {
				if (downloads == null) {
					downloads = Robolectric.buildService(DownloadService.class, intent).create();
				}
				downloads.withIntent(intent).startCommand(0, 1);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			pump();
		}
	}

	/** The app from its start: the splash connects, then moves on to the guide. */
	private void startApp() throws InterruptedException {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor("login", () -> StartActivity.result);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(GuideActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	/** The "value"s of the broadcasts sent so far with this action and key. */
	private List<Object> sent(String action, String key) {
		List<Object> values = new ArrayList<Object>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction()) && key.equals(intent.getStringExtra("key"))) {
				values.add(intent.getExtras().get("value"));
			}
		}
		return values;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Notification waitForNotification(final String title) throws InterruptedException {
		final Notification[] found = new Notification[1];
		waitFor("notification " + title, () -> {
			for (Notification n : notifications()) {
				if (title.equals(shadowOf(n).getContentTitle())) {
					found[0] = n;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/** The topmost overlay window holding a view with this id (the SDK's windows use small ids). */
	private View window(int id) {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		for (int i = views.size() - 1; i >= 0; i--) {
			if (views.get(i).findViewById(id) != null) {
				return views.get(i);
			}
		}
		return null;
	}

	private void close(View window) throws InterruptedException {
		window.findViewById(3).performClick();
		Thread.sleep(1100);
		pump();
	}

	private Intent nextStarted() throws InterruptedException {
		waitFor("an activity", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void richPictureIsDownloadedThenShown() throws Exception {
		startApp();
		push.serve("/media/pic.png", new byte[2048], "image/png");
		push.sendRich("1", push.url("/media/pic.png"), "pic.png", 2, "pic");
		waitFor("the download dialog", () -> window(4) != null);
		assertEquals("图片", ((TextView) window(4).findViewById(2)).getText().toString());
		window(4).findViewById(4).performClick();
		final File f = new File(Environment.getExternalStorageDirectory(), "ZYDownLoad/cache/rich/pic.png");
		waitFor("file", () -> f.length() == 2048);
		for (int k = 0; k < 50; k++) { pump(); Thread.sleep(20); }
		Intent view = shadowOf(app).getNextStartedActivity();
		System.out.println("PIC " + view);
	}
}
