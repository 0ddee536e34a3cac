/*
 * Schedules the heartbeat as a repeating RTC_WAKEUP alarm whose broadcast action is the app's
 * appkey, limited to this package. init must run first, because setEnabled does nothing while no
 * context is stored; PushClient calls init just before enabling.
 */
package com.syvodor.push.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 心跳闹钟：每隔heartInterval毫秒发出以appkey为action的广播，由CheckConnectRecevier接收
 */
public class HeartbeatTimer {

	/** 心跳间隔，毫秒 */
	public static long heartInterval = 30000L;
	/** 2G网络下调整间隔时的计数 */
	public static int heartCount = 0;
	public static boolean isAdjusting = false;
	public static int reconnectCount = 0;

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	private static PendingIntent alarmIntent() {
		Intent intent = new Intent(Tool.getMetaDataByKey(context, "appkey"));
		intent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** 开启或关闭心跳闹钟 */
	public static void setEnabled(boolean enabled) {
		if (context == null) {
			return;
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = alarmIntent();
		// Cancelling first makes every call replace the schedule, so a changed heartInterval takes
		// effect on the next restart; with 30000 ms the first alarm fires 30 seconds after the
		// call.
		alarmManager.cancel(operation);
		if (enabled) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + heartInterval,
					heartInterval, operation);
		}
	}

	/** 按当前间隔重新开始心跳闹钟 */
	public static void restart() {
		setEnabled(true);
	}

	/** 间隔调整结束，保持当前间隔 */
	public static void finishAdjusting() {
		isAdjusting = false;
		heartCount = 0;
	}
}
