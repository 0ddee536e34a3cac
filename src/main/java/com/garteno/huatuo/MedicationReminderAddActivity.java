/*
 * Creates a new medication reminder or edits a stored one, then re-arms the alarm schedule.
 * onCreate loads the stored model when an "id" extra is present, and initView fills the form from
 * it and wires the time pickers, the repeat dialog and the ringtone picker. The hour and minute
 * text views mirror the pickers, and saveAddData reads the time from those text views rather than
 * from the pickers. Saving either updates the same row after cancelling its old alarm or inserts a
 * new row, and then calls AlarmManager.setAlart before closing.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.huatuo.alarmclock.AlarmManager;
import com.garteno.huatuo.alarmclock.SettingAlarmSqlAdapter;
import com.garteno.huatuo.model.AlarmClockModel;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.DateUtils;

import java.util.Date;

import net.simonvt.numberpicker.samples.NumberPicker;
import net.simonvt.numberpicker.samples.NumberPicker.OnValueChangeListener;

public class MedicationReminderAddActivity extends Activity {
	
	private Context context;
	private View currentView;
	private NumberPicker hour,minute;
	private TextView hours,minutes,confirm,returnBtn, title;
	private EditText theme,repeat,music,musicUri,content;
	/**
	 * Stored reminder being edited; null when the screen opened without an id, which makes saving
	 * insert instead of update.
	 */
	private AlarmClockModel model;
	private String id;
	/**
	 * Index into Constant.ALARMREPET; starts at 0, so a new reminder saved without opening the
	 * repeat dialog uses the first option.
	 */
	private int currentSelect = 0;
	private SettingAlarmSqlAdapter alarmSqlAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        currentView = LayoutInflater.from(context).inflate(R.layout.activity_medication_reminder_setting_add, null);
		setContentView(currentView);
		
		alarmSqlAdapter = new SettingAlarmSqlAdapter(context);
		
		// An absent or empty id leaves model null and the form opens for a new reminder.
		id = getIntent().getStringExtra("id");
		if(id != null && !id.equals("")) {
			model = alarmSqlAdapter.findById(id);
		}
		initView();
    }
    
	public void initView() {
		// Seeds the pickers with the current time, or with the stored time when editing: a model
		// at 7:05 opens them at 7 and 5.
		Date date = new Date();
		returnBtn = (TextView) currentView.findViewById(R.id.tv_return_btn);
		title = (TextView) currentView.findViewById(R.id.tv_medication_reminder_title);
		confirm = (TextView) currentView.findViewById(R.id.tv_medication_reminder_confirm);
		hour = (NumberPicker) currentView.findViewById(R.id.wheel_medication_reminder_hour);
		minute = (NumberPicker) currentView.findViewById(R.id.wheel_medication_reminder_minute);
		hours = (TextView) currentView.findViewById(R.id.tv_medication_reminder_hour);
		minutes = (TextView) currentView.findViewById(R.id.tv_medication_reminder_minute);
		theme = (EditText) currentView.findViewById(R.id.et_medication_reminder_theme);
		repeat = (EditText) currentView.findViewById(R.id.et_medication_reminder_repeat);
		music = (EditText) currentView.findViewById(R.id.et_medication_reminder_music);
		musicUri = (EditText) currentView.findViewById(R.id.et_medication_reminder_music_uri);
		content = (EditText) currentView.findViewById(R.id.et_medication_reminder_content);
		
		if(model != null) {
			date.setHours(model.getHour());
			date.setMinutes(model.getMinute());
			hours.setText(model.getHour()+"");
			minutes.setText(model.getMinute()+"");
			music.setText(model.getMusic());
			musicUri.setText(model.getMusicUri());
			theme.setText(model.getTheme());
			content.setText(model.getContent());
			confirm.setText("修改");
			// The stored repeat value serves both as the array index for the label and as the
			// dialog's preselected choice.
			repeat.setText(Constant.ALARMREPET[model.getRepeat()]);
			currentSelect = model.getRepeat();
		}
		
		hour.setMinValue(0);  
		hour.setMaxValue(23);  
		hour.setFocusable(true);  
		hour.setValue(date.getHours());
		hour.setFocusableInTouchMode(true);
		// The text views start equal to the picker values, so saving without touching a picker
		// still parses a valid time.
		hours.setText(date.getHours()+"");
		
		minute.setMinValue(0);  
		minute.setMaxValue(59);  
		minute.setFocusable(true);  
		minute.setValue(date.getMinutes());
		minute.setFocusableInTouchMode(true);
		minutes.setText(date.getMinutes()+"");
		
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		hour.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Keeps the hour text in step with the picker, because saveAddData parses the
				// text, not the picker.
				hours.setText(newVal+"");
			}
		});
		
		minute.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				minutes.setText(newVal+"");
			}
		});
		
		repeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] items = Constant.ALARMREPET;
				// Choosing an item stores its index and label and closes the dialog; cancel keeps
				// the previous choice.
				new AlertDialog.Builder(context).setTitle("重复").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(items, currentSelect, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentSelect = which;
						repeat.setText(items[which]);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		
		music.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		        //声音铃声的类型，
		        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
		        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置用药提醒铃声");
		        // Request code 1 is not checked in onActivityResult; any result with RESULT_OK
		        // is treated as a ringtone pick.
		        startActivityForResult(intent, 1);  
			}
		});
		
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddData();
			}
		});
	}
	
	/**
	 * 保存数据
	 */
	public void saveAddData(){
		// Checks run in the order theme, ringtone, content, repeat; the first failure shows a
		// toast and returns without writing anything or closing the screen.
		String hourStr = hours.getText().toString();
		String minuteStr = minutes.getText().toString();
		int hour = Integer.parseInt(hourStr);
		int minute = Integer.parseInt(minuteStr);
		String themeStr = theme.getText().toString();
		String musicStr = music.getText().toString();
		String musicUriStr = musicUri.getText().toString();
		String contentStr = content.getText().toString();

		if (themeStr == null || "".equals(themeStr)) {
			Toast.makeText(context, "请输入主题...", Toast.LENGTH_LONG).show();
			return;
		}
		if (musicStr == null || "".equals(musicStr)) {
			Toast.makeText(context, "请选择铃声...", Toast.LENGTH_LONG).show();
			return;
		}
		if (contentStr == null || "".equals(contentStr)) {
			Toast.makeText(context, "请输入内容...", Toast.LENGTH_LONG).show();
			return;
		}
		if( !(currentSelect >= 0 && currentSelect <=3)) {
			Toast.makeText(context, "请选择重复时间...", Toast.LENGTH_LONG).show();
			return;
		}
		
		alarmSqlAdapter = new SettingAlarmSqlAdapter(context);
		if(model != null) {
			// Reuses the original id so updateById replaces that row; the current time goes in as
			// the last constructor argument.
			AlarmClockModel newModel = new AlarmClockModel(hour, minute, musicStr, musicUriStr, currentSelect, themeStr, contentStr, DateUtils.toString(new Date()));
			newModel.setId(id);
			// The alarm armed for the old time goes; setAlart below arms whichever is now earliest.
			AlarmManager.deleteAlart(context, model);
			alarmSqlAdapter.updateById(newModel);
		}else {
			AlarmClockModel newModel = new AlarmClockModel(hour, minute, musicStr, musicUriStr, currentSelect, themeStr, contentStr, DateUtils.toString(new Date()));
			alarmSqlAdapter.insertDate(newModel);
		}
		// Runs after both branches, so the alarm schedule reflects the saved row before the screen
		// closes.
		AlarmManager.setAlart(context);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the current ringtone fields
		// unchanged.
		if (resultCode == RESULT_OK) {
			try {
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
				String ringtoneTitle = ringtone.getTitle(context);
				// The title fills the visible ringtone field, while the URI string goes to
				// musicUri, which saveAddData stores with the reminder.
				music.setText(ringtoneTitle);
				musicUri.setText(uri.toString());
				if (uri != null) {
					// The picked URI also becomes the device's default alarm sound.
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
				}
			} catch (Exception e) {
				// An exception is printed and swallowed, leaving in place whichever fields were
				// already set.
				e.printStackTrace();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
