package com.garteno.huatuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
	@Rule
	public ShopRule shop = new ShopRule();

	@Test
	public void probe() throws Exception {
		MedicationReminderShowActivity show = Robolectric.buildActivity(MedicationReminderShowActivity.class).setup().get();
		System.out.println("NULL vis " + show.findViewById(R.id.tv_medication_reminder_null).getVisibility());
		show.findViewById(R.id.medication_reminder_add_reminder).performClick();
		Intent i = shadowOf(show).getNextStartedActivity();
		MedicationReminderAddActivity add = Robolectric.buildActivity(MedicationReminderAddActivity.class, i).setup().get();
		add.findViewById(R.id.et_medication_reminder_music).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		System.out.println("PICK " + pick);
		Uri song = Uri.parse("content://media/internal/audio/media/7");
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(add, song), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent data = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7"));
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, data);
		System.out.println("MUSIC " + ((TextView) add.findViewById(R.id.et_medication_reminder_music)).getText() + " / " + ((TextView) add.findViewById(R.id.et_medication_reminder_music_uri)).getText());
		add.findViewById(R.id.et_medication_reminder_repeat).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("DLG " + dlg);
		shadowOf(dlg).clickOnItem(2);
		System.out.println("REPEAT " + ((TextView) add.findViewById(R.id.et_medication_reminder_repeat)).getText());
		android.widget.NumberPicker np = add.findViewById(R.id.wheel_medication_reminder_hour);
		System.out.println("NP " + np.getValue());
		((TextView) add.findViewById(R.id.et_medication_reminder_theme)).setText("早饭后");
		((TextView) add.findViewById(R.id.et_medication_reminder_content)).setText("两粒");
		add.findViewById(R.id.tv_medication_reminder_confirm).performClick();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " finished " + add.isFinishing());
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		System.out.println("ALARMS " + shadowOf(am).getScheduledAlarms().size());
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a = shadowOf(am).getNextScheduledAlarm();
		System.out.println("ALARM at " + new java.util.Date(a.getTriggerAtMs()) );
		a.operation.send();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("ALERT " + alert + " " + alert.getExtras());
		com.garteno.huatuo.alarmclock.AlarmAlert aa = Robolectric.buildActivity(com.garteno.huatuo.alarmclock.AlarmAlert.class, alert).setup().get();
		android.media.MediaPlayer mp = org.robolectric.util.ReflectionHelpers.getField(aa, "player");
		System.out.println("PLAY " + mp + " " + (mp == null ? "" : shadowOf(mp).getState()));
		System.out.println("ALARMS after " + shadowOf(am).getScheduledAlarms().size());

		PharmacistSpeakActivity speak = Robolectric.buildActivity(PharmacistSpeakActivity.class).setup().get();
		ListView lv = speak.findViewById(R.id.lv_pharmacist_speak_list);
		ShopRule.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		System.out.println("SPEAK " + lv.getAdapter().getCount() + " kw=" + ((TextView) speak.findViewById(R.id.et_pharmacist_speak_search_text)).getText());
	}
}
