/*
 * Schedules and cancels a wake-up alarm for each reminder id through the system alarm service. The
 * alarm fires a broadcast to CallAlarm that carries the reminder's content, time, title and music
 * URI as extras. One lazily created instance keeps the context and the alarm service handle.
 * openAlarm and closeAlarm build matching intents (same receiver, same data URI, same request
 * code), so a cancel finds the PendingIntent that open registered.
 */
package com.garteno.huatuo.alarmclock;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AlarmHelper {
	private android.app.AlarmManager mAlarmManager;
	private Context context;
	private static AlarmHelper alarmHelper;

	/**
	 * The context given on the first call is kept for the instance's whole lifetime; contexts
	 * passed on later calls are ignored.
	 */
	public static AlarmHelper getInstance(Context context){
		
		if (alarmHelper == null) {
			alarmHelper = new AlarmHelper(context);
			return alarmHelper;
		}else {
			return alarmHelper;
		}
		
		
	}
	
	private AlarmHelper(Context context) {

		this.context = context;
		context.getApplicationContext();
		mAlarmManager = (android.app.AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

	}

	public void openAlarm(int id, String content, long time, String title,
			String musicUri) {
		Intent intent = new Intent();
		intent.putExtra("content", content);
		intent.putExtra("time", time);
		intent.putExtra("title", title);
		intent.putExtra("musicUri", musicUri);
		intent.setClass(context, CallAlarm.class);
		// Appending the id makes intents for different reminders unequal under
		// Intent.filterEquals, so they do not share one PendingIntent; id 7 adds the path segment
		// "/7" to the music URI.
		intent.setData(ContentUris.withAppendedId(Uri.parse(musicUri), id));
		// An edited reminder keeps its id and URI: its extras must replace those of the earlier PendingIntent.
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP reads time as wall-clock milliseconds and wakes the device to deliver the
		// broadcast.
		mAlarmManager.set(android.app.AlarmManager.RTC_WAKEUP, time, pi);
	}

	public void closeAlarm(int id, String content, long time, String title,
			String musicUri) {
		Intent intent = new Intent(context, CallAlarm.class);
		intent.putExtra("content", content);
		intent.putExtra("time", time);
		intent.putExtra("title", title);
		intent.putExtra("musicUri", musicUri);
		intent.setClass(context, CallAlarm.class);
		intent.setData(ContentUris.withAppendedId(Uri.parse(musicUri), id));
		// Cancellation matches on the request code and the intent's class and data, not its
		// extras, so the content, time and title passed here do not affect which alarm is removed.
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, 0);
		mAlarmManager.cancel(pi);
	}

}
