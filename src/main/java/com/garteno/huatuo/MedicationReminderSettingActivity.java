/*
 * Shows the stored details of one reminder, looked up by the "id" intent extra, as read-only text;
 * the back arrow and the edit label both just finish the activity.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.huatuo.alarmclock.SettingAlarmSqlAdapter;
import com.garteno.huatuo.model.AlarmClockModel;
import com.garteno.huatuo.utils.DateUtils;
import com.garteno.huatuo.utils.Util;

public class MedicationReminderSettingActivity extends Activity {
	
	private Context context;
	private WindowManager manager;
	private SettingAlarmSqlAdapter alarmSqlAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medication_reminder_setting);
		context = this;
		alarmSqlAdapter = new SettingAlarmSqlAdapter(context);
		String id = getIntent().getStringExtra("id");
		initView(id);
	}
	
	public void initView(String id) {
		ImageView hintIcon = (ImageView) findViewById(R.id.iv_medication_reminder_hint_icon);
		manager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		//获得屏幕的宽度，根据比例设置高度
		int height = (manager.getDefaultDisplay().getWidth() / 7) * 4;
		hintIcon.setMinimumHeight(height);
		
		TextView remindeEdit = (TextView) findViewById(R.id.tv_medication_reminder_eidt);
		TextView remindeHour = (TextView) findViewById(R.id.tv_medication_reminder_hour);
		TextView remindeMinute = (TextView) findViewById(R.id.tv_medication_reminder_minute);
		TextView remindHint = (TextView) findViewById(R.id.tv_medication_reminder_hint_text);
		TextView remindTheme = (TextView) findViewById(R.id.tv_medication_reminder_theme);
		TextView remindRepeat = (TextView) findViewById(R.id.tv_medication_reminder_repeat);
		TextView remindeMusic = (TextView) findViewById(R.id.tv_medication_reminder_music);
		TextView remindeContent = (TextView) findViewById(R.id.tv_medication_reminder_content);
		
		findViewById(R.id.iv_return_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		remindeEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The reminder is read only once, on creation, so changes saved elsewhere appear only when
		// the screen is opened again.
		AlarmClockModel model = alarmSqlAdapter.findById(id);
		remindHint.setText(DateUtils.getFriendlyTime(model.getHour()));
		remindTheme.setText(model.getTheme());
		// The repeat value is passed to Util.remindStatusConversion for its label, and the hint
		// above is derived from the hour alone.
		remindRepeat.setText(Util.remindStatusConversion(model.getRepeat()));
		remindeMusic.setText(model.getMusic());
		remindeContent.setText(model.getContent());
		// Pads single digits with a leading zero: hour 7 becomes "07:" and minute 5 becomes "05",
		// while 12 and 30 print unchanged; the colon belongs to the hour field.
		remindeHour.setText(model.getHour() > 9 ? model.getHour() + ":" : "0" + model.getHour() + ":");
		remindeMinute.setText(model.getMinute() > 9 ? model.getMinute() + "" : "0" + model.getMinute());
	}
	
}
