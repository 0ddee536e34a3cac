/*
 * A small menu screen for pharmacist consultation. Return finishes the screen, "leave message"
 * opens PharmacistConsultationListActivity, and "advisory" opens LeaveMessageAdvisoryActivity.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.garteno.huatuo.utils.HuatuoApplication;

public class PharmacistConsultationActivity extends Activity {

	private Context context;
	private View currentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The inflated root is kept in currentView so that initView can find each button from it.
		currentView = LayoutInflater.from(context).inflate(
				R.layout.activity_pharmacist_consultation, null);
		setContentView(currentView);
		initView();
	}

	/**
	 * Each button only finishes the screen or starts another one; nothing is passed along in the
	 * intents.
	 */
	public void initView() {

		currentView.findViewById(R.id.tv_return_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		currentView.findViewById(R.id.tv_pharmacist_consultation_leave_message)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HuatuoApplication.getInstance().getUserInfo();
						Intent intent = new Intent(context,
								PharmacistConsultationListActivity.class);
						startActivity(intent);
					}
				});

		currentView.findViewById(R.id.tv_pharmacist_consultation_advisory)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(context,
								LeaveMessageAdvisoryActivity.class));
					}
				});

	}
}
