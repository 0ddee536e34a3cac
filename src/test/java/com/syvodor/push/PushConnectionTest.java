/*
 * Drives the push SDK through PushMethodImpl and StartActivity against a PushServer started for
 * each test, with its ports written into the static Consts fields. Robolectric does not run
 * started services on its own, so pump takes each started-service intent, builds PushService once,
 * delivers every intent through startCommand, and then idles the main looper. await repeats pump
 * until recorder has caught a broadcast with the wanted action and "key" extra, within 8 seconds.
 * PushService.pushClient is static and shared across tests, so setUp clears it and tearDown logs
 * it out before the server stops.
 */
package com.syvodor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.garteno.huatuo.PushDetailActivity;
import com.garteno.huatuo.StartActivity;
import com.garteno.huatuo.push.PushMethodImpl;
import com.syvodor.push.providers.downloads.DownloadService;
import com.syvodor.push.receiver.CheckConnectRecevier;
import com.syvodor.push.service.PushService;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.PushClient;
import com.syvodor.push.tool.PushUtils;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.push.PushServer;

/** The push connection as StartActivity starts it through PushMethodImpl, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {

	private PushServer server;
	private Application app;
	private ServiceController<PushService> service;
	/**
	 * A CopyOnWriteArrayList lets await remove a match while iterating over the list, with no
	 * ConcurrentModificationException.
	 */
	private final List<Intent> received = new CopyOnWriteArrayList<Intent>();
	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			received.add(intent);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = PushServer.start();
		Consts.SERVER_PORT = server.getPort();
		Consts.HTTP_PORT = server.getHttpPort();
		Consts.RESULT_CONNECT = true;
		// Clearing the static client stops a client from an earlier test being reused.
		PushService.pushClient = null;
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The recorder hears both the SDK's own receiver action and the action StartActivity
		// relays messages on.
		IntentFilter filter = new IntentFilter(Consts.getACTION_RECEIVER_KEY(app));
		filter.addAction(StartActivity.RECEIVER_MESSAGE_ACTION);
		app.registerReceiver(recorder, filter);
	}

	@After
	public void tearDown() {
		if (PushService.pushClient != null) {
			((PushClient) PushService.pushClient).logout(); // no reconnects into the next test
		}
		server.stop();
		if (service != null) {
			service.destroy();
		}
	}

	/** What the system does meanwhile: starts PushService with the intents sent to it, runs the main looper. */
	private void pump() {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (PushService.class.getName().equals(intent.getComponent().getClassName())) {
				// The service is built only once. Later intents go to the same instance, as the
				// system keeps one running service.
				if (service == null) {
					service = Robolectric.buildService(PushService.class, intent).create();
				}
				service.withIntent(intent).startCommand(0, 1);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next broadcast from the SDK to the app with this "key" (taken off the list). */
	private Intent await(String key) throws InterruptedException {
		return await(Consts.getACTION_RECEIVER_KEY(app), key);
	}

	private Intent await(String action, String key) throws InterruptedException {
		// The sleep sits in the update clause, so the first check runs at once; after that it
		// checks every 20 ms until 8 seconds pass.
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			pump();
			for (Intent intent : received) {
				if (action.equals(intent.getAction()) && key.equals(intent.getStringExtra("key"))) {
					// A match is removed so it cannot satisfy a second await, such as the second
					// login after a reconnect.
					received.remove(intent);
					return intent;
				}
			}
		}
		throw new AssertionError("no broadcast " + key + " in " + received);
	}

	private void connect() throws InterruptedException {
		assertTrue(PushMethodImpl.getInstance().connect(app));
		// The tests read value 1 on the login broadcast as success and 0 as a rejected login.
		assertEquals(1, await("MESSAGE_KEY_LOGIN").getIntExtra("value", -1));
		await("CLIENT_DEVICE_ID"); // the last of the login's messages
	}

	private void fireHeartbeat() {
		// The heartbeat is the scheduled alarm whose PendingIntent action is the app key. Only the
		// first such alarm is fired.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if ("huatuo2014appkey".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarms.fireAlarm(alarm);
				return;
			}
		}
		throw new AssertionError("no heartbeat alarm");
	}

	@Test
	public void startActivityConnectsAndGetsTheLogin() throws Exception {
		// Clearing the static flag first means the assertion below proves this run set it.
		StartActivity.result = false;
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(1, await(StartActivity.RECEIVER_MESSAGE_ACTION, "MESSAGE_KEY_LOGIN").getIntExtra("value", -1));
		assertTrue(StartActivity.result);
		String login = server.awaitFrame("login", 1000);
		// The login frame must carry the app key.
		assertTrue(login, login.contains("\"appkey\":\"huatuo2014appkey\""));
		assertEquals(10000, await("ACTION_RECEIVER_VERSION").getIntExtra("value", -1));
	}

	@Test
	public void pushedNotificationAndCustomMessageReachTheApp() throws Exception {
		connect();
		// The ext JSON is of type url and points at the server's /p page, which the notification
		// tap should open.
		String ext = "{\"type\":\"url\",\"value\":\"" + server.url("/p") + "\"}";
		String id = server.sendNotification("标题", "内容", ext);
		Intent notification = await(Consts.MESSAGE_KEY_NOTIFICATION);
		assertEquals("标题", notification.getStringExtra(Consts.NOTIFICATION_TITLE));
		assertEquals(ext, notification.getStringExtra(Consts.NOTIFICATION_EXT));
		assertEquals(id, notification.getStringExtra(Consts.MESSAGE_BACK_FLAG));
		// The server must receive an ack frame containing the pushed message's id.
		assertTrue(server.awaitFrame("ack", 2000).contains(id));
		// shown in the status bar; a tap opens the page the ext names
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		shown.get(0).contentIntent.send();
		// pump lets the PendingIntent's work run before the started activity is read.
		pump();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(PushDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(server.url("/p"), detail.getStringExtra("url"));

		server.sendCustom("自定义");
		assertEquals("自定义", await("MESSAGE_KEY_CUSTOM").getStringExtra("value"));
		// PushReceiver hands it on to the screens and shows its own notification
		assertEquals("自定义", await(StartActivity.RECEIVER_MESSAGE_ACTION, "MESSAGE_KEY_CUSTOM").getStringExtra("value"));
		// There are now two notifications: the pushed one plus the one PushReceiver shows for the
		// custom message.
		assertEquals(2, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void aliasAndTagsGetTheServersAnswer() throws Exception {
		connect();
		PushMethodImpl.getInstance().bindAlias(app, "小明");
		assertEquals(1, await("MESSAGE_KEY_SETALIAS").getIntExtra("value", -1));
		// " b" has a leading space, and the server is expected to store "a,b". So tags are trimmed
		// and joined with commas.
		PushMethodImpl.getInstance().setTags(app, Arrays.asList("a", " b"));
		assertEquals(1, await("MESSAGE_KEY_SETTAGS").getIntExtra("value", -1));
		assertEquals("小明", server.aliases.values().iterator().next());
		assertEquals("a,b", server.tags.values().iterator().next());
		PushMethodImpl.getInstance().clearTags(app);
		assertEquals(1, await("MESSAGE_KEY_CLEANTAGS").getIntExtra("value", -1));
		assertTrue(server.tags.isEmpty());
	}

	@Test
	public void droppedConnectionReconnectsOnTheHeartbeat() throws Exception {
		connect();
		// Clearing the list keeps broadcasts from the first login from satisfying the awaits
		// below.
		received.clear();
		server.dropConnections();
		// This waits up to 5 seconds for the client to notice the drop, so the heartbeat finds it
		// disconnected.
		for (long end = System.currentTimeMillis() + 5000; PushService.pushClient.isConnected()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		fireHeartbeat();
		// The test expects a state-change broadcast with value 2 and then a successful login. By
		// the end the server should count exactly one connection.
		assertEquals(2, await("MESSAGE_KEY_PUSHSTATECHANGED").getIntExtra("value", -1));
		assertEquals(1, await("MESSAGE_KEY_LOGIN").getIntExtra("value", -1));
		assertEquals(1, server.connectionCount());
	}

	@Test
	public void refusedConnectIsReportedAndRetriedOnTheHeartbeat() throws Exception {
		// Binding a free port and closing it at once leaves a port with nothing listening, so the
		// connect is refused.
		ServerSocket closed = new ServerSocket(0);
		Consts.SERVER_PORT = closed.getLocalPort();
		closed.close();
		// connect still returns true; the refusal is reported later as a MESSAGE_KEY_CONNECT
		// broadcast with value 0.
		assertTrue(PushMethodImpl.getInstance().connect(app));
		assertEquals(0, await("MESSAGE_KEY_CONNECT").getIntExtra("value", -1));
		// The real port is restored before the heartbeat, so the retry can reach the server.
		Consts.SERVER_PORT = server.getPort();
		fireHeartbeat();
		assertEquals(1, await("MESSAGE_KEY_LOGIN").getIntExtra("value", -1));
	}

	@Test
	public void rejectedLoginIsReportedAndNotRetried() throws Exception {
		// Registers a different app key with the server; the test expects this app's login to be
		// rejected.
		server.appKeys.add("another-app");
		assertTrue(PushMethodImpl.getInstance().connect(app));
		assertNotNull(await("MESSAGE_KEY_NOMATCH"));
		assertEquals(0, await("MESSAGE_KEY_LOGIN").getIntExtra("value", -1));
		// This consumes the one login frame, so the check below sees only logins sent after the
		// heartbeat.
		server.awaitFrame("login", 1000);
		fireHeartbeat();
		pump();
		// No new login within 500 ms means a rejected login is not retried.
		assertNull(server.awaitFrame("login", 500));
	}

	@Test
	public void splitAndMalformedFramesAreHandled() throws Exception {
		connect();
		// A frame is split across two writes 100 ms apart, cutting through the content. The client
		// must join the parts into one message.
		server.sendRaw("<zyp>{\"action\":\"custom\",\"messageId\":\"m9\",\"content\":\"前");
		Thread.sleep(100);
		server.sendRaw("后\"}</zyp>");
		assertEquals("前后", await("MESSAGE_KEY_CUSTOM").getStringExtra("value"));
		// A frame that is not JSON must not end the connection; the next custom message must still
		// arrive.
		server.sendRaw("<zyp>{not json</zyp>");
		server.sendCustom("still here");
		assertEquals("still here", await("MESSAGE_KEY_CUSTOM").getStringExtra("value"));
	}

	@Test
	public void connectIsRefusedWhenAServiceIsNotDeclared() {
		// Once DownloadService is undeclared, connect must return false and start no service.
		shadowOf(app.getPackageManager()).removeService(new ComponentName(app, DownloadService.class));
		assertFalse(PushMethodImpl.getInstance().connect(app));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void reminderAlarmsWorkBeforeThePushServiceRuns() throws Exception {
		Consts.IS_START_ACTIVITY = false;
		// no request time stored yet
		new CheckConnectRecevier().onReceive(app, new Intent("remindDays.huatuo2014appkey"));
		// openTime is 4 days back, and days is "3". So the reminder is overdue, within the hour
		// window from "0" to "23".
		JSONObject remind = new JSONObject().put("content", "提醒").put("days", "3").put("startTime", "0")
				.put("endTime", "23").put("isOpen", true).put("openTime", System.currentTimeMillis() - 4 * 86400000L);
		PushUtils.storeStringPref(app, Consts.OPEN_REMIND_MESSAGE_NAME, remind.toString());
		new CheckConnectRecevier().onReceive(app, new Intent("remindHour.huatuo2014appkey"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one reminder notification is expected, with no PushService running.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}
}
