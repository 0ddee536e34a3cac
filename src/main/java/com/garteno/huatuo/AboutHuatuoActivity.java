/*
 * Shows the static about page from the more_about layout. Its back button only closes the
 * activity, returning to whatever screen opened it.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 关于华佗：静态介绍页
 */
public class AboutHuatuoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
