/*
 * Runs the push connection as a sticky service that acts on the "action" extra of each start
 * command. An action can create and connect the shared PushClient, send an alias or tag request,
 * schedule reminder alarms, pause the connection or launch an APK install. The static pushClient
 * is created lazily by the connect branches and cleared in onDestroy after
 * PushClientManager.closeConnection, so receivers and GprsController find null while the service
 * is down. A receiver registered for the service's lifetime appends promotion download records to
 * the count file.
 */
package com.syvodor.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.bean.SendBroastBean;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.Logger;
import com.syvodor.push.tool.PushClient;
import com.syvodor.push.tool.PushClientManager;
import com.syvodor.push.tool.PushUtils;
import com.syvodor.push.tool.Tool;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务：持有到推送服务器的连接，处理PushManager发来的"action"
 */
public class PushService extends Service {

	/** 当前连接，服务未运行时为null */
	public static PushClientManager pushClient;

	/** 推广应用下载的统计，写入统计文件 */
	private BroadcastReceiver countReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadBean bean = (DownloadBean) intent.getSerializableExtra("DownBean");
			String type = intent.getStringExtra("type");
			PushUtils.writeLogToSdCard(PushUtils.buildDownloadJson(context, bean, type).toString());
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 本应用的推送服务是主服务
		PushUtils.putServiceData(this, "ismain", "1");
		registerReceiver(countReceiver, new IntentFilter(Consts.getActionHutuiCount(this)));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which a recreated sticky service receives, and a missing action are both
		// handled like the restart action and reconnect.
		String action = intent == null ? null : intent.getStringExtra("action");
		Logger.info("Service", "[PushService] action: " + action);
		if (action == null || action.equals(Consts.getActionRestart(this))) {
			if (pushClient == null) {
				pushClient = new PushClient(this);
			}
			// PushClient.reconnect does nothing while RESULT_CONNECT is false, so it is set before
			// each connect.
			Consts.RESULT_CONNECT = true;
			pushClient.connect();
		} else if (action.equals("ACTION_BINDALAIS")) {
			request("alias", "set", "alias", intent.getStringExtra("alias"), "MESSAGE_KEY_SETALIAS");
		} else if (action.equals("ACTION_CLEANALAIS")) {
			request("alias", "clean", "alias", "", "MESSAGE_KEY_CLEANALIAS");
		} else if (action.equals(Consts.ACTION_SET_TAGS)) {
			request("tags", "set", "tags", intent.getStringExtra("tags"), "MESSAGE_KEY_SETTAGS");
		} else if (action.equals(Consts.ACTION_REMOVE_TAGS)) {
			request("tags", "clean", "tags", "", "MESSAGE_KEY_CLEANTAGS");
		} else if (action.equals(Consts.IS_OPEN_REMIND_ACTION)) {
			startRemindAlarms();
		} else if (action.equals("STOPMESSAGE")) {
			// Only PushClient has logout; the cast holds because this class only assigns
			// PushClient instances.
			if (pushClient != null) {
				((PushClient) pushClient).logout();
			}
		} else if (action.equals("STARTMESSAGE")) {
			if (pushClient == null) {
				pushClient = new PushClient(this);
			}
			Consts.RESULT_CONNECT = true;
			pushClient.connect();
		} else if (action.equals("ACTION_ONSTALL")) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setDataAndType(Uri.fromFile(new File(intent.getStringExtra("path"))),
					"application/vnd.android.package-archive");
			startActivity(install);
		}
		// The system recreates a killed sticky service with a null intent, which the first branch
		// turns into a reconnect.
		return START_STICKY;
	}

	/** 发别名/标签请求，没有连接时直接告诉应用失败 */
	private void request(String action, String type, String field, String value, String resultKey) {
		JSONObject body = new JSONObject();
		try {
			body.put("action", action);
			body.put("type", type);
			body.put(field, value);
		} catch (JSONException e) {
		}
		// A missing connection and a failed send both report value 0 under resultKey, for example
		// MESSAGE_KEY_SETALIAS; success comes later from MessageManager when the server replies.
		if (pushClient == null || !pushClient.sendFrame(body)) {
			Bundle bundle = new Bundle();
			bundle.putString("key", resultKey);
			bundle.putInt("value", 0);
			Tool.sendBroast(new SendBroastBean(this, bundle, Consts.getACTION_RECEIVER_KEY(this)));
		}
	}

	/** 智能提醒：每天检查一次应用是否打开过，每小时检查一次是否到了提醒时间 */
	private void startRemindAlarms() {
		// An empty last-fetch time is seeded with "0".
		if (PushUtils.getStringValue(this, Consts.REMIND_LAST_TIME_CONNECT_SERVICE).length() == 0) {
			PushUtils.storeStringPref(this, Consts.REMIND_LAST_TIME_CONNECT_SERVICE, "0");
		}
		String appKey = Tool.getMetaDataByKey(this, "appkey");
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		// Both alarms first fire one full period from now, not at once: started at noon, the
		// hourly alarm first fires at one and the daily alarm at noon the next day.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
				alarm("remindDays." + appKey));
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, alarm("remindHour." + appKey));
	}

	/**
	 * Each alarm uses request code 0 with FLAG_UPDATE_CURRENT and differs only by action, so the
	 * two are separate PendingIntents and scheduling one again replaces its earlier schedule.
	 */
	private PendingIntent alarm(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(countReceiver);
		PushClientManager.closeConnection();
		pushClient = null;
		super.onDestroy();
	}
}
