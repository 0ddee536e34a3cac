/*
 * Runs the app's push client end to end under Robolectric against a local PushServer. setUp points
 * Consts at the server's ports and clears static SDK state, and each test then starts
 * StartActivity, waits for login and makes the server send notifications, custom messages, rich
 * media, reminder settings or promotions. Robolectric does not run started services by itself, so
 * pump hands queued service intents to ServiceControllers and idles the main looper, and waitFor
 * polls a condition around pump in real time. A receiver registered in setUp records what reaches
 * the screens into toScreens, which sent filters. tearDown logs the client out, stops the server,
 * then destroys the services.
 */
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
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.garteno.huatuo.push.PushMethodImpl;
import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.providers.downloads.DownloadService;
import com.syvodor.push.service.PushService;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.PushClient;
import com.syvodor.push.tool.PushManager;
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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import stub.push.PushServer;

/** The push jobs as the app starts them: StartActivity connects to the push stand-in, PushReceiver hands messages on. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	/**
	 * Alarm actions are matched by this key: the heartbeat alarm's action is the key itself, and
	 * the smart-reminder alarms prefix it with "remindDays." or "remindHour.".
	 */
	private static final String APPKEY = "huatuo2014appkey";
	@Rule
	public ShopRule shop = new ShopRule();
	/**
	 * A new server is started in every setUp and stopped in tearDown, so connection counts and
	 * uploads start from zero in each test.
	 */
	private PushServer push;
	private Application app;
	/**
	 * Null until pump sees the first start intent for the service; tearDown destroys these
	 * controllers only when they were created.
	 */
	private ServiceController<PushService> pushService;
	private ServiceController<DownloadService> downloads;
	/** What StartActivity's and MoreActivity's receivers were sent (recorded on the main thread). */
	private final List<Intent> toScreens = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		// Consts and the static fields below keep their values across tests in the same JVM, so
		// each test resets them: host and ports point at this run's server, the lists are emptied,
		// and pushClient is nulled so a new client is built.
		push = PushServer.start();
		Consts.SERVER_HOST = "127.0.0.1";
		Consts.SERVER_PORT = push.getPort();
		Consts.HTTP_PORT = push.getHttpPort();
		Consts.RESULT_CONNECT = true;
		Consts.huiTuiList.clear();
		Consts.downList = null;
		Consts.ACTIVE_COUNT_IS_UPLOAD = false;
		PushService.pushClient = null;
		// Cleared so the login wait in startApp only succeeds on a login made by this test.
		StartActivity.result = false;
		app = RuntimeEnvironment.getApplication();
		// Granted up front so any permission check for READ_PHONE_STATE finds it granted.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		IntentFilter screens = new IntentFilter(StartActivity.RECEIVER_MESSAGE_ACTION);
		screens.addAction(MoreActivity.RECEIVER_MESSAGE_ACTION_1);
		// The receiver runs on the main looper, so toScreens only grows while pump or another idle
		// call drains it.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				toScreens.add(intent);
			}
		}, screens);
		// Downloads write under the external storage directory: it is reported mounted, with
		// 100000 blocks total, free and available, so space checks pass.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deleting the statistics file keeps an earlier test's lines out of what the promotion
		// test reads back.
		new File(Consts.COUNT_FILE_ADDRESS).delete();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		// The client is logged out before the server stops, and the services are destroyed only
		// after that.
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
		// getNextStartedService removes each intent it returns, so the loop ends once the queue is
		// empty; services started from inside a startCommand are handled in the same loop.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			if (name.equals(PushService.class.getName())) {
				if (pushService == null) {
					// The controller is created only once; later intents reuse it, as a running
					// service receives another onStartCommand instead of being recreated.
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
		// Idling runs posted main-thread work, including the broadcasts that toScreens records.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// The condition is checked first, then the 20-second deadline, then pump, then a 20 ms
		// sleep. The sleep lets real time pass, because socket reads and downloads run on other
		// threads.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			pump();
		}
	}

	/** The app from its start: the splash connects, then moves on to the guide. */
	private void startApp() throws InterruptedException {
		// setup drives create, start and resume. The login sets StartActivity.result, and idling
		// 1100 ms of looper time lets delayed posts of up to that length run, after which the next
		// started activity must be GuideActivity.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor("login", () -> StartActivity.result);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(GuideActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	/** The "value"s sent so far to the screens with this action and key. */
	private List<Object> sent(String action, String key) {
		// Values are collected as Object, so an Integer extra of 1 equals List.of(1), while a
		// String "1" would not.
		List<Object> values = new ArrayList<Object>();
		for (Intent intent : toScreens) {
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
		// A one-element array, because the lambda can only capture effectively final locals. If
		// several notifications share the title, the last one in the list wins.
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
			// Each scheduled alarm is identified by the action of the intent saved in its
			// PendingIntent. The first match is returned, or null when none is armed.
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/** The topmost overlay window holding a view with this id (the SDK's windows use small ids). */
	private View window(int id) {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// The scan runs from the newest added window, so a window opened later over an older one
		// with the same id is found first.
		for (int i = views.size() - 1; i >= 0; i--) {
			if (views.get(i).findViewById(id) != null) {
				return views.get(i);
			}
		}
		return null;
	}

	private Intent nextStarted() throws InterruptedException {
		// peek leaves the intent queued, so the get that follows returns the same intent and
		// consumes it.
		waitFor("an activity", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startConnectsAndTheStateReachesTheScreensThenADroppedConnectionReconnects() throws Exception {
		// MoreActivity is created before login so its receiver is already registered when the
		// login broadcast goes out; the assertions below check that this receiver is listed for
		// that action.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		startApp();
		assertEquals(1, push.connectionCount());
		// After one login, each screen has seen exactly one state or login value, equal to 1.
		waitFor("the state", () -> sent(StartActivity.RECEIVER_MESSAGE_ACTION, "MESSAGE_KEY_PUSHSTATECHANGED").equals(List.of(1)));
		assertEquals(List.of(1), sent(MoreActivity.RECEIVER_MESSAGE_ACTION_1, "MESSAGE_KEY_LOGIN"));
		Intent toMore = new Intent(MoreActivity.RECEIVER_MESSAGE_ACTION_1).setPackage(app.getPackageName());
		assertTrue(shadowOf(app).getReceiversForIntent(toMore).contains(ReflectionHelpers.getField(more, "mReceiver")));

		// After the server drops the socket, firing the heartbeat alarm makes the client log in
		// again. The state values seen so far must then be 1, 2, 1 in that order, and exactly one
		// connection is open.
		push.dropConnections();
		waitFor("the client to see the drop", () -> !PushService.pushClient.isConnected());
		alarms().fireAlarm(alarm(APPKEY)); // the heartbeat
		waitFor("relogin", () -> sent(StartActivity.RECEIVER_MESSAGE_ACTION, "MESSAGE_KEY_PUSHSTATECHANGED").size() == 3);
		assertEquals(List.of(1, 2, 1), sent(StartActivity.RECEIVER_MESSAGE_ACTION, "MESSAGE_KEY_PUSHSTATECHANGED"));
		assertTrue(StartActivity.result);
		assertEquals(1, push.connectionCount());
	}

	@Test
	public void notificationIsShownAndItsTapOpensWhatItsExtraNames() throws Exception {
		startApp();
		String page = push.url("/page.html");
		// Each case is a JSON extra type, its value and the screen the tap must open. "cate" with
		// "1" and "11" opens two different screens.
		String[][] cases = { { "prod", "3", ProductDetailActivity.class.getName() },
				{ "zt", "2", ZhuanTiActivity.class.getName() }, { "url", page, PushDetailActivity.class.getName() },
				{ "cate", "1", OneSortActivity.class.getName() }, { "cate", "11", ProductListActivity.class.getName() } };
		List<Intent> opened = new ArrayList<Intent>();
		for (int i = 0; i < cases.length; i++) {
			// The extra is the JSON object {"type":…,"value":…} built from the case.
			push.sendNotification("标题" + i, "内容" + i, "{\"type\":\"" + cases[i][0] + "\",\"value\":\"" + cases[i][1] + "\"}");
			Notification shown = waitForNotification("标题" + i);
			assertEquals("内容" + i, shadowOf(shown).getContentText());
			// Sending the content intent does what a tap does; nextStarted then waits for the
			// activity it starts.
			shown.contentIntent.send();
			opened.add(nextStarted());
			assertEquals(cases[i][2], opened.get(i).getComponent().getClassName());
		}
		// The product case passes its id through Constant.proId and not through an intent extra,
		// unlike the other cases.
		assertEquals("3", com.garteno.huatuo.utils.Constant.proId);
		assertEquals("2", opened.get(1).getStringExtra("ztid"));
		assertEquals("1", opened.get(3).getStringExtra("parentId"));
		assertEquals("11", opened.get(4).getStringExtra("cateId"));
		// The detail screen is built from the intent captured for the "url" case, and its WebView
		// must have loaded that page.
		PushDetailActivity detail = Robolectric.buildActivity(PushDetailActivity.class, opened.get(2)).setup().get();
		assertEquals(page, shadowOf((android.webkit.WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());

		// an extra that isn't JSON: the notification shows, its tap opens nothing
		push.sendNotification("坏", "x", "prod:3");
		waitForNotification("坏").contentIntent.send();
		pump();
		assertNull(shadowOf(app).getNextStartedActivity());
		// a tap on a notification that carries no extra field: nothing opens, nothing breaks
		app.sendBroadcast(new Intent(Consts.getActionNotificationOpened(app)).setPackage(app.getPackageName())
				.putExtra(Consts.NOTIFICATION_TITLE, "无").putExtra(Consts.NOTIFICATION_CONTENT, "x"));
		pump();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void customMessagesAreToasted() throws Exception {
		startApp();
		// Each message waits for its own text, so the second toast shows that a second message
		// arrived after the first.
		push.sendCustom("第一条");
		waitFor("toast", () -> "推送消息是：  第一条".equals(ShadowToast.getTextOfLatestToast()));
		push.sendCustom("第二条");
		waitFor("toast", () -> "推送消息是：  第二条".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void richAudioIsDownloadedThenPlayed() throws Exception {
		startApp();
		// 64 KiB are served; the length check on the downloaded file below compares against the
		// same count.
		push.serve("/media/song.mp3", new byte[64 * 1024], "audio/mpeg");
		// The first argument differs between the audio ("2") and picture ("1") tests, and the
		// dialog's label differs with it.
		push.sendRich("2", push.url("/media/song.mp3"), "song.mp3", 64, "song");
		// Window lookups go by the small view ids inside the SDK's overlay windows: id 4 marks the
		// download dialog, and id 11 marks the player.
		waitFor("the download dialog", () -> window(4) != null);
		View dialog = window(4);
		assertEquals("音频", ((TextView) dialog.findViewById(2)).getText().toString());
		assertEquals("文件名字：song", ((TextView) ((android.view.ViewGroup) dialog.findViewById(9)).getChildAt(0)).getText().toString());
		dialog.findViewById(4).performClick(); // 确定下载
		waitFor("the player", () -> window(11) != null && window(11).findViewById(1).getVisibility() == View.VISIBLE);
		View player = window(11);
		File file = new File(Environment.getExternalStorageDirectory(), "ZYDownLoad/cache/rich/song.mp3");
		assertEquals(64 * 1024, file.length());
		// The media info gives a 5000 ms duration and no preparation delay. It must be registered
		// before play, because the player's progress bar takes its maximum from that duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		player.findViewById(1).performClick(); // play
		assertEquals(5000, ((ProgressBar) player.findViewById(11)).getMax());
		player.findViewById(3).performClick(); // 关闭
		// Closing the player reports where the file was saved, with the full path.
		assertEquals("文件保存路径为：" + file.getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void richPictureIsDownloadedThenShown() throws Exception {
		startApp();
		push.serve("/media/pic.png", new byte[2048], "image/png");
		push.sendRich("1", push.url("/media/pic.png"), "pic.png", 2, "pic");
		waitFor("the download dialog", () -> window(4) != null);
		assertEquals("图片", ((TextView) window(4).findViewById(2)).getText().toString());
		// MediaStand is registered under the "media" authority before the click, so the scan call
		// made after the download reaches it.
		Robolectric.setupContentProvider(MediaStand.class, "media");
		window(4).findViewById(4).performClick(); // 确定下载
		Intent view = nextStarted(); // the gallery, with what the media scanner made of the file
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The gallery intent carries the address that MediaStand.call returned, and
		// MediaStand.path holds the file path the call was given.
		assertEquals(MediaStand.SCANNED, view.getData());
		File file = new File(Environment.getExternalStorageDirectory(), "ZYDownLoad/cache/rich/pic.png");
		assertEquals(file.getPath(), MediaStand.path);
		assertEquals(2048, file.length());
	}

	/** Stands in for the device's media provider: a scanned file gets a content address. */
	public static class MediaStand extends ContentProvider {
		/**
		 * Static, so the test reads the returned address and the recorded path without holding the
		 * provider instance.
		 */
		static final Uri SCANNED = Uri.parse("content://media/external/images/media/1");
		static String path;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			path = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void smartReminderIsArmedAsAskedAndRemindsWhenTheAppIsNotOpened() throws Exception {
		startApp();
		// Login arms the daily check; the stored settings then hold a 3-day period with reminding
		// on.
		assertTrue(alarm("remindDays." + APPKEY) != null);
		JSONObject remind = remind();
		assertEquals("3", remind.getString("days"));
		assertTrue(remind.getBoolean("isOpen"));
		// three days without opening the app: the hourly check reminds
		remind.put("openTime", System.currentTimeMillis() - 3 * 86400000L - 60000);
		PushUtils.storeStringPref(app, Consts.OPEN_REMIND_MESSAGE_NAME, remind.toString());
		alarms().fireAlarm(alarm("remindHour." + APPKEY));
		waitFor("the reminder", () -> notifications().size() == 1);
		assertEquals("这是一个智能提醒", shadowOf(notifications().get(0)).getContentText());
		// the daily check: the app was opened since (isOpenRemind ran), then the period is asked of the server
		push.remindDays = 5;
		alarms().fireAlarm(alarm("remindDays." + APPKEY));
		pump();
		assertTrue(remind().getLong("openTime") > System.currentTimeMillis() - 60000);
		alarms().fireAlarm(alarm("remindDays." + APPKEY));
		waitFor("the period", () -> PushUtils.getStringValue(app, Consts.OPEN_REMIND_MESSAGE_NAME).contains("\"days\":\"5\""));

		// asked off, an overdue check stays quiet; a period outside 3-15 days is refused
		PushMethodImpl.getInstance().isOpenRemind(app, false, "关", 3, 0, 23);
		pump();
		remind = remind().put("openTime", System.currentTimeMillis() - 4 * 86400000L);
		PushUtils.storeStringPref(app, Consts.OPEN_REMIND_MESSAGE_NAME, remind.toString());
		alarms().fireAlarm(alarm("remindHour." + APPKEY));
		pump();
		assertEquals(1, notifications().size());
		// A period of 2 days is refused: the stored content keeps its previous value. A valid
		// setting made through PushManager returns true.
		PushMethodImpl.getInstance().isOpenRemind(app, true, "两天", 2, 0, 23);
		assertEquals("关", remind().getString("content"));
		assertTrue(PushManager.getInstance().isOpenRemind(app, false, "关", 3, 0, 23)); // a valid setting reports success
	}

	private JSONObject remind() throws Exception {
		return new JSONObject(PushUtils.getStringValue(app, Consts.OPEN_REMIND_MESSAGE_NAME));
	}

	@Test
	public void autoPushSwitchInMoreStopsAndStartsMessages() throws Exception {
		startApp();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Each click toggles the switch. Off must close the server connection and leave no
		// heartbeat alarm, so nothing reconnects until the switch is turned on again.
		more.findViewById(R.id.slipSwitchauto).performClick(); // off
		assertEquals("暂停接收推送消息成功", ShadowToast.getTextOfLatestToast());
		waitFor("the disconnect", () -> push.connectionCount() == 0 && !PushService.pushClient.isConnected());
		assertNull(alarm(APPKEY)); // no heartbeat to reconnect
		more.findViewById(R.id.slipSwitchauto).performClick(); // on
		assertEquals("恢复接收推送消息成功", ShadowToast.getTextOfLatestToast());
		// After turning back on, one connection is open again, and a custom message sent then
		// still reaches the screen.
		waitFor("the reconnect", () -> push.connectionCount() == 1);
		push.sendCustom("又来了");
		waitFor("toast", () -> "推送消息是：  又来了".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Closes an SDK window with its close button (id 3), letting its poller's last tick pass. */
	private void close(View window) throws InterruptedException {
		// The SDK window's poller runs in real time, so the test sleeps 1100 ms to let its last
		// tick pass before pump handles what it posted.
		window.findViewById(3).performClick();
		Thread.sleep(1100);
		pump();
	}

	private String other(String key, String name) {
		// Builds a list entry with flag "8" and mainShow "0", unlike app a's "7" and "1", so the
		// statistics check below can only match app a's line.
		return PushServer.json("key", key, "name", name, "version", "2.0", "packageName", "com.example." + name,
				"downloadUrl", push.url("/apk/" + name + ".apk"), "imageUrl", "", "appId", name, "appKey", "k", "deviceId",
				"D", "flag", "8", "mainShow", "0");
	}

	@Test
	public void promotionListsTheAppsThenDownloadsOneWithProgressAndItsStatisticsAreUploaded() throws Exception {
		startApp();
		// the apk comes slowly, in 8 parts, so the download's progress can be seen
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/a.apk", ex -> {
			ex.sendResponseHeaders(200, 8 * 32768);
			try (OutputStream out = ex.getResponseBody()) {
				for (int i = 0; i < 8; i++, out.flush(), Thread.sleep(250)) {
					out.write(new byte[32768]);
				}
			} catch (InterruptedException e) {
			}
		});
		slow.start();
		String a = PushServer.json("key", "k1", "name", "appa", "version", "1.0", "packageName", "com.example.a",
				"downloadUrl", "http://127.0.0.1:" + slow.getAddress().getPort() + "/a.apk", "imageUrl", "", "appId", "A",
				"appKey", "akey", "deviceId", "DEV1", "flag", "7", "mainShow", "1");
		String b = other("k2", "appb"), c = other("k3", "appc");
		try {
			// The first promotion lists all three apps in window 2. The second promotion, aimed at
			// key "k1", opens the download window for app a, which lists the other two apps once
			// each.
			push.sendPromotion(0, "", "0", a, b, c);
			waitFor("the list", () -> window(2) != null && window(2).findViewById(2) instanceof ListView);
			ListView list = (ListView) window(2).findViewById(2);
			assertEquals(3, list.getAdapter().getCount());
			DownloadBean first = (DownloadBean) list.getAdapter().getItem(0);
			assertEquals("appa akey DEV1 7 1", first.getName() + " " + first.getAppKey() + " " + first.getDeviceId() + " "
					+ first.getFlag() + " " + first.getMainShow());
			close(window(2));

			push.sendPromotion(1, "k1", "1", a, b, c);
			waitFor("the download window", () -> window(6) != null);
			View w = window(6);
			assertEquals("appa | 1.0", ((TextView) w.findViewById(1)).getText().toString());
			assertEquals(2, ((android.view.ViewGroup) w.findViewById(12)).getChildCount()); // the other apps, once each
			((Button) w.findViewById(6)).performClick(); // 下载
			// (the window is built anew when a download completes: look it up each time)
			final List<Integer> progress = new ArrayList<Integer>();
			// While the button shows the pause label, each poll records the bar's progress, and
			// the wait ends when the label changes to install. At least one value strictly between
			// 0 and 100 shows that progress was reported during the download.
			waitFor("安装", () -> {
				String action = ((Button) window(6).findViewById(6)).getText().toString();
				if ("暂停".equals(action)) {
					progress.add(((ProgressBar) window(6).findViewById(7)).getProgress());
				}
				return "安装".equals(action);
			});
			assertTrue(progress.toString(), progress.stream().anyMatch(p -> p > 0 && p < 100));
			// The file must hold the full 262144 bytes.
			assertEquals(8 * 32768, new File(Environment.getExternalStorageDirectory(), "ZYDownLoad/appa.apk").length());
			close(window(6));
		} finally {
			// Stopped in finally, so a failed assertion does not leave the port bound for later
			// tests.
			slow.stop(0);
		}
		// the download's statistics line (type 3 for adMode 1), uploaded at the next login
		String line = new String(Files.readAllBytes(new File(Consts.COUNT_FILE_ADDRESS).toPath()), "UTF-8");
		for (String field : new String[] { "\"type\":\"3\"", "\"a2\":\"com.example.a\"", "\"flag\":\"7\"", "\"mainShow\":\"1\"" }) {
			assertTrue(line, line.contains(field));
		}
		// The upload happens only at a new login, so the connection is dropped and the heartbeat
		// fired. The server's single upload must contain the trimmed line.
		push.dropConnections();
		waitFor("the drop", () -> !PushService.pushClient.isConnected());
		alarms().fireAlarm(alarm(APPKEY));
		waitFor("the upload", () -> push.uploads.size() == 1);
		assertTrue(new String(push.uploads.get(0), "UTF-8").contains(line.trim()));
	}
}
