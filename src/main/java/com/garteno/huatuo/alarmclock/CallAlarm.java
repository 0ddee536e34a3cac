/*
 * On the alarm broadcast, it copies the reminder's extras onto the same intent and retargets it to
 * the AlarmAlert activity. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context has no
 * task of its own.
 */
package com.garteno.huatuo.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String content = intent.getExtras().getString("content");
		intent.putExtra("content", content);
		String title = intent.getExtras().getString("title");
		intent.putExtra("title", title);
		String musicUri = intent.getExtras().getString("musicUri");
		intent.putExtra("musicUri", musicUri);
		// getLong yields 0 when the "time" extra is absent.
		Long time = intent.getExtras().getLong("time");
		intent.putExtra("time", time);
		intent.setClass(context, AlarmAlert.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

}
