/*
 * Lists every stored reminder and lets the user delete reminders in an edit mode. initViewShow
 * reloads the list from the database and switches between the list and an empty-state text; it
 * runs on creation, on every resume and after any activity result. Each new list adapter receives
 * the current edit flag and mDelHandler, and a CODE_DELETE_ALARM message sent through that handler
 * deletes the row, cancels its alarm and re-arms the schedule.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.huatuo.adapter.MedicationRemindeShowAdapter;
import com.garteno.huatuo.alarmclock.AlarmManager;
import com.garteno.huatuo.alarmclock.SettingAlarmSqlAdapter;
import com.garteno.huatuo.model.AlarmClockModel;

import java.util.ArrayList;
import java.util.List;

public class MedicationReminderShowActivity extends Activity {
	
	/**
	 * Message what value that mDelHandler acts on; messages with other values are ignored.
	 */
	public static final int CODE_DELETE_ALARM = 1001;
	
	private Context context;
	private View currentView;
	private WindowManager manager;
	private TextView remindeEdit;
	private ListView listView;
	private MedicationRemindeShowAdapter adapter;
	private List<AlarmClockModel> models;
	private SettingAlarmSqlAdapter alarmSqlAdapter;
	/**
	 * Edit-mode flag passed to every new adapter, so reloads keep the mode the user chose.
	 */
	private boolean status = false;
	private ArrayList<String> mDelIndex = new ArrayList<String>();
	
	private Handler mDelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message carries the reminder id in obj and its list position in arg1.
			if(msg.what == CODE_DELETE_ALARM) {
				
				mDelIndex.add(msg.obj.toString());
				int postion = msg.arg1;
				SettingAlarmSqlAdapter adapterDB = new SettingAlarmSqlAdapter(context);
				adapterDB.deleteDate(msg.obj.toString());
				
				// The model is read before models.remove, which would otherwise shift a different
				// reminder into that position.
				AlarmManager.deleteAlart(context, models.get(postion));
				models.remove(postion);
				adapter.notifyDataSetChanged();
				// Re-arms the schedule from the remaining rows, then rebuilds the list from the
				// database.
				AlarmManager.setAlart(context);
				initViewShow();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentView = LayoutInflater.from(this).inflate(R.layout.activity_medication_reminder, null);
		setContentView(currentView);
		context = this;
		alarmSqlAdapter = new SettingAlarmSqlAdapter(context);
		initView();
	}
	
	public void initView() {
		remindeEdit = (TextView) currentView.findViewById(R.id.tv_medication_reminder_eidt);
		remindeEdit.setText("编辑");
		ImageView hintIcon = (ImageView) findViewById(R.id.iv_medication_reminder_hint_icon);
		manager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		//获得屏幕的宽度，根据比例设置高度
		int height = (manager.getDefaultDisplay().getWidth() / 7) * 4;
		hintIcon.setMinimumHeight(height);
		
		findViewById(R.id.iv_return_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		remindeEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the mode, then rebuilds the adapter so every row is redrawn for the new
				// mode.
				if(status) {
					remindeEdit.setText("编辑");
					status = false;
				}else {
					remindeEdit.setText("确定");
					status = true;
				}
				adapter = new MedicationRemindeShowAdapter(models, context, currentView, status, mDelHandler);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
		
		findViewById(R.id.medication_reminder_add_reminder).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MedicationReminderAddActivity.class);
				// Started without a result; the new reminder appears through the reload in
				// onResume.
				startActivity(intent);
			}
		});
		
		initViewShow();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initViewShow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the list is loaded twice on first display.
		initViewShow();
	}

	public void initViewShow() {
		models = new ArrayList<AlarmClockModel>();
		alarmSqlAdapter = new SettingAlarmSqlAdapter(context);
		models = alarmSqlAdapter.findByAll();
		listView = (ListView) findViewById(R.id.medication_reminder_list);
		// With no reminders the list and its divider are hidden and the empty-state text is shown;
		// the previous adapter stays attached but is not visible.
		if(models.size() == 0) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.medication_reminder_line).setVisibility(View.GONE);
			findViewById(R.id.tv_medication_reminder_null).setVisibility(View.VISIBLE);
		}else {
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.medication_reminder_line).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_medication_reminder_null).setVisibility(View.GONE);
			adapter = new MedicationRemindeShowAdapter(models, this, currentView, status, mDelHandler);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
	}
}
