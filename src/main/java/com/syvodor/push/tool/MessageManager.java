/*
 * Dispatches one parsed server frame by its action, entirely inside the constructor. Login replies
 * update stored state and notify the app, heart replies stamp PushClient.lastHeartbeatAck, and
 * alias and tags replies are forwarded as results; anything else is a push. A push is acknowledged
 * at once, then dropped if it arrives outside the allowed push time. Otherwise it is delivered as
 * a notification or custom broadcast, or shown as a rich dialog or promotion window on the main
 * thread.
 */
package com.syvodor.push.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.bean.MessageBean;
import com.syvodor.push.bean.NoUseridConnectBean;
import com.syvodor.push.bean.NotificationBean;
import com.syvodor.push.download.PushWindow;
import com.syvodor.push.richdialog.RichDownloadDialog;
import com.syvodor.push.service.PushService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理服务器发来的一条消息，构造时即完成处理
 */
final class MessageManager {

	private final MessageBean bean;
	private final PushClient client;
	private final PushService service;
	private final JSONObject body;

	MessageManager(MessageBean bean, PushClient client, PushService service) {
		this.bean = bean;
		this.client = client;
		this.service = service;
		// MessageParser stores the whole frame JSON as the payload, so the cast holds for the
		// beans it builds.
		this.body = (JSONObject) bean.getPayload();
		String action = bean.getAction();
		if ("login".equals(action)) {
			onLogin();
		} else if ("heart".equals(action)) {
			// awaitHeartbeat polls this field and counts any stamp later than its own send time as
			// the reply.
			client.lastHeartbeatAck = System.currentTimeMillis();
		} else if ("alias".equals(action) || "tags".equals(action)) {
			// 设置或清除别名、标签的结果，0 失败、1 成功
			String type = "clean".equals(body.optString("type")) ? "CLEAN" : "SET";
			// Action tags with type clean gives MESSAGE_KEY_CLEANTAGS; any other type counts as
			// set, and a missing result is sent as 0.
			send("MESSAGE_KEY_" + type + ("alias".equals(action) ? "ALIAS" : "TAGS"), body.optInt("result"));
		} else {
			onPush(action);
		}
	}

	private void send(String key, int value) {
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		bundle.putInt("value", value);
		client.sendMessage(bundle, Tool.getMetaDataByKey(service, "appkey"));
	}

	/** 登录应答：{"result","id","ip","isupdate","port"} */
	private void onLogin() {
		NoUseridConnectBean reply = PushUtils.parseNoUseridConnect(body.toString());
		// Any result other than 1 is a failed login: the reply goes to handleConnectResult, the
		// shared failure flag is raised and the app gets MESSAGE_KEY_LOGIN with 0.
		if (reply.getResult() != 1) {
			PushUtils.handleConnectResult(reply, client, service);
			Consts.IS_LOGINFAIL_OR_CONNECTFAIL = true;
			send("MESSAGE_KEY_LOGIN", 0);
			return;
		}
		// The first user id the server assigns is kept and never overwritten; PushClient sends it
		// back in each login frame.
		if (PushUtils.getStringPref(service, "USERID_MESSAGE").length() == 0 && reply.getId() != null) {
			PushUtils.storeStringPref(service, "USERID_MESSAGE", reply.getId());
		}
		Consts.IS_LOGINFAIL_OR_CONNECTFAIL = false;
		Consts.IS_SEND_PUSH = false;
		Tool.setStoreState(service, true);
		send("MESSAGE_KEY_LOGIN", 1);
		send("MESSAGE_KEY_PUSHSTATECHANGED", 1);
		// Adding 10000 makes isupdate values 0, 1 and 2 arrive as 10000, 10001 and 10002; a
		// non-numeric value skips only this broadcast.
		try {
			// 0 最新版本、1 老版本可用、2 老版本不可用
			send("ACTION_RECEIVER_VERSION", 10000 + Integer.parseInt(reply.getIsUpdate()));
		} catch (NumberFormatException e) {
		}
		Bundle deviceId = new Bundle();
		deviceId.putString("key", "CLIENT_DEVICE_ID");
		deviceId.putString("value", Tool.getIMEI(service));
		client.sendMessage(deviceId, Tool.getMetaDataByKey(service, "appkey"));
		// Count files are uploaded only after a successful login.
		client.uploadCounts();
	}

	/** 推送的消息：先回执，在接收时段内才交给应用 */
	private void onPush(String action) {
		String messageId = bean.getMessageId();
		// The ack goes out before the push-time checks, so the server sees delivery even for
		// messages dropped below.
		try {
			JSONObject ack = new JSONObject();
			ack.put("action", "ack");
			ack.put("messageId", messageId);
			client.sendFrame(ack);
		} catch (JSONException e) {
		}
		if (!PushUtils.isInPushTime(service) || !PushUtils.canPush(service)) {
			Logger.info("Log", "MessageManager----不在接收时段，忽略消息--->" + messageId);
			return;
		}
		String appKey = Tool.getMetaDataByKey(service, "appkey");
		if ("notification".equals(action)) {
			Bundle bundle = new Bundle();
			bundle.putString("key", Consts.MESSAGE_KEY_NOTIFICATION);
			bundle.putString(Consts.NOTIFICATION_TITLE, bean.getTitle());
			bundle.putString(Consts.NOTIFICATION_CONTENT, bean.getContent());
			bundle.putString(Consts.NOTIFICATION_EXT, bean.getExtra());
			bundle.putString(Consts.MESSAGE_BACK_FLAG, messageId);
			// This flag controls only the system notification; the broadcast to the app is sent
			// either way.
			if (Consts.IS_SHOW_NOTIFICATION_LOG) {
				showNotification(bundle);
			}
			client.sendMessage(bundle, appKey);
		} else if ("custom".equals(action)) {
			Bundle bundle = new Bundle();
			bundle.putString("key", "MESSAGE_KEY_CUSTOM");
			bundle.putString("value", bean.getContent());
			bundle.putString(Consts.MESSAGE_BACK_FLAG, messageId);
			client.sendMessage(bundle, appKey);
		} else if ("rich".equals(action)) {
			// 富媒体：1 图片、2 音频、3 视频
			final NotificationBean notification = new NotificationBean();
			notification.setContentTitle(bean.getTitle());
			notification.setContentText(bean.getContent());
			notification.setLargeIconUrl(body.optString("largeIconUrl"));
			notification.setBigPicture(body.optString("bigPicture"));
			notification.setBigText(body.optString("bigText"));
			notification.setSubText(body.optString("subText"));
			notification.setTag(body.optString("tag"));
			// The dialog is built and shown on the main looper instead of the calling thread.
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					new RichDownloadDialog(service, notification).show();
				}
			});
		} else if ("promotion".equals(action)) {
			// 应用推广
			final List<DownloadBean> apps = new ArrayList<DownloadBean>();
			JSONArray list = body.optJSONArray("apps");
			// A missing apps array yields an empty list, so no entries are replaced but the window
			// is still shown.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject app = list.optJSONObject(i);
				DownloadBean downloadBean = new DownloadBean();
				downloadBean.setKey(app.optString("key"));
				downloadBean.setName(app.optString("name"));
				downloadBean.setVersion(app.optString("version"));
				downloadBean.setPackageName(app.optString("packageName"));
				downloadBean.setDownloadUrl(app.optString("downloadUrl"));
				downloadBean.setImageUrl(app.optString("imageUrl"));
				downloadBean.setAppId(app.optString("appId"));
				// 统计用
				downloadBean.setAppKey(app.optString("appKey"));
				downloadBean.setDeviceId(app.optString("deviceId"));
				downloadBean.setFlag(app.optString("flag"));
				downloadBean.setMainShow(app.optString("mainShow"));
				apps.add(downloadBean);
			}
			final int mode = body.optInt("mode");
			final String targetKey = body.optString("key");
			// adMode defaults to "0" when absent, while mode falls back to 0 and key to an empty
			// string.
			final String adMode = body.optString("adMode", "0");
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// 同一应用再次推广时替换列表里旧的一项
					for (DownloadBean app : apps) {
						for (Iterator<DownloadBean> it = Consts.huiTuiList.iterator(); it.hasNext();) {
							if (it.next().getKey().equals(app.getKey())) {
								it.remove();
							}
						}
					}
					Consts.huiTuiList.addAll(apps);
					new PushWindow(service, mode, targetKey, adMode).showWindow();
				}
			});
		}
	}

	private static void runOnMainThread(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	/** 通知栏显示推送通知，点击时发出通知被打开的广播 */
	private void showNotification(Bundle extras) {
		// The id is the current time mod 100000, so 123456789 gives 56789; ids can repeat, and a
		// later notification then replaces the earlier one.
		int notifyId = (int) (System.currentTimeMillis() % 100000);
		Intent opened = new Intent(Consts.getActionNotificationOpened(service));
		opened.setPackage(service.getPackageName());
		opened.putExtras(extras);
		// notifyId also serves as the request code, so each notification id gets its own
		// PendingIntent and FLAG_UPDATE_CURRENT overwrites extras only for the same id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(service, notifyId, opened,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// An icon id of 0 falls back to the system info icon.
		int iconId = PushUtils.getIntPref(service, Consts.NOTIFICATION_ICON_NAME);
		Notification notification = new Notification.Builder(service)
				.setSmallIcon(iconId != 0 ? iconId : android.R.drawable.ic_dialog_info)
				.setContentTitle(bean.getTitle()).setContentText(bean.getContent()).setTicker(bean.getContent())
				.setContentIntent(pendingIntent).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).build();
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, notification);
	}
}
