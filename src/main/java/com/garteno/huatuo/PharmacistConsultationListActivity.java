/*
 * Loads a web chat page in a WebView with JavaScript turned on. When a user is logged in, their
 * member id and URL-encoded member name are appended to the query string.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;

public class PharmacistConsultationListActivity extends Activity {

	private Context context;
	private View currentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		currentView = LayoutInflater.from(context).inflate(
				R.layout.activity_pharmacist_consultation_list, null);
		setContentView(currentView);
		initView();
	}

	public void initView() {

		currentView.findViewById(R.id.tv_return_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		WebView wv = (WebView) currentView
				.findViewById(R.id.wb_pharmacist_consulting);
		// JavaScript is turned on before loadUrl so that the page's scripts run from the first
		// load.
		wv.getSettings().setJavaScriptEnabled(true);
		String url = "https://download.ntalker.com/t2d2/mobilechat.html?siteid=YOUR_SITE_ID&destid=YOUR_DEST_ID&settingid=YOUR_SETTING_ID";
		UserInfo user = HuatuoApplication.getInstance().getUserInfo();
		// With no logged-in user the page loads with only the fixed site parameters and no user
		// identity.
		if (user != null) {
			// Only the name goes through Uri.encode, so spaces, "&" or Chinese characters in it
			// are percent-escaped and cannot break the query. The member id is appended as it is.
			url += "&uid=YOUR_UID_PREFIX_" + user.getMemberId() + "&uname="
					+ Uri.encode(user.getMemberName());
		}

		wv.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
