/*
 * Reads every stored reminder, picks the one whose time is earliest but still after now, and
 * schedules only that one through AlarmHelper. deleteAlart cancels the alarm of one given
 * reminder. Other reminders' alarms are not touched by setAlart.
 */
package com.garteno.huatuo.alarmclock;

import android.content.Context;

import com.garteno.huatuo.model.AlarmClockModel;

import java.util.Date;
import java.util.List;

public class AlarmManager {
	public static AlarmHelper mAlarmHelper;

	public static void setAlart(Context context) {
		mAlarmHelper = AlarmHelper.getInstance(context);
		SettingAlarmSqlAdapter alarmSqlAdapter = new SettingAlarmSqlAdapter(
				context);
		List<AlarmClockModel> list = alarmSqlAdapter.findByAll();
		AlarmClockModel nextAlarmClockModel = null;
		Date now = new Date();
		long nowMillis = now.getTime();
		// Zero marks that no future alarm has been found yet. With now=1000 and times 500, 3000,
		// 2000: 500 is skipped, 3000 is taken, then 2000 replaces it.
		long nextTime = 0;
		if (list != null && list.size() > 0) {
			// pick the earliest alarm that is still in the future
			for (int i = 0; i < list.size(); i++) {
				AlarmClockModel alarm = list.get(i);
				long time = alarm.getTimeTimeMillis();
				if (nowMillis < time) {
					if (nextTime != 0) {
						if (time < nextTime) {
							nextTime = time;
							nextAlarmClockModel = alarm;
						}

					} else {
						nextTime = time;
						nextAlarmClockModel = alarm;
					}

				}
			}
			
			if (nextAlarmClockModel != null) {
				// The string id is parsed back to an int and becomes the PendingIntent request
				// code, which closeAlarm must reproduce to cancel it.
				mAlarmHelper.openAlarm(
						Integer.valueOf(nextAlarmClockModel.getId()),
						nextAlarmClockModel.getContent(), nextTime,
						nextAlarmClockModel.getTheme(),
						nextAlarmClockModel.getMusicUri());
			}
		

		}

	}

	public static void deleteAlart(Context context, AlarmClockModel alarm) {
		mAlarmHelper = AlarmHelper.getInstance(context);
		long time = alarm.getTimeTimeMillis();
		mAlarmHelper.closeAlarm(Integer.valueOf(alarm.getId()),
				alarm.getContent(), time, alarm.getTheme(), alarm.getMusicUri());

	}
}
