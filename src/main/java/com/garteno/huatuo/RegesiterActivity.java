/*
 * Validates the form when the register button is pressed, then posts the name (URL-encoded when it
 * has Chinese characters), the MD5 of the password and the email to member/Register. On errorCode
 * "0", registered builds the UserInfo held by HuatuoApplication and saves the name and password
 * hash to default preferences, where GuideActivity reads them. It then calls
 * Util.getUpdateCartMemberId and Util.OpenPush and leaves the page. userName and pwd are fields
 * because the reply callback still needs the raw values after onClick returns.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.MD5;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Util;
import com.common.internet.ResponseEntity;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册：用户名、密码（两次）和邮箱，注册成功即登录（同 LoginActivity 的登录成功处理）。
 * extra "status" 为 "1"（从购物车或商品页来登录）时回到原页面，否则进入主界面的我的华佗。
 */
public class RegesiterActivity extends Activity implements View.OnClickListener {

	private Context context;
	private EditText userNameText, passwordText, checkPasswordText, emailText;
	/**
	 * Trimmed input from the last press of the button. registered reads both again when the reply
	 * arrives.
	 */
	private String userName, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regesiter);
		context = this;
		userNameText = (EditText) findViewById(R.id.userNameText);
		passwordText = (EditText) findViewById(R.id.passwordText);
		checkPasswordText = (EditText) findViewById(R.id.checkPasswordText);
		emailText = (EditText) findViewById(R.id.et_email);
		findViewById(R.id.registerBtn).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
			return;
		}
		userName = userNameText.getText().toString().trim();
		pwd = passwordText.getText().toString().trim();
		String email = emailText.getText().toString().trim();
		// Checks run in order and only the first failure is shown. Example: a 5-character password
		// with a mismatching confirmation reports only the length rule.
		if ("".equals(userName)) {
			Toast.makeText(context, "请输入用户名...", Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 6) {
			Toast.makeText(context, "密码不能少于6位...", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(checkPasswordText.getText().toString().trim())) {
			Toast.makeText(context, "两次密码输入不一致，请重新输入...", Toast.LENGTH_SHORT).show();
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			Toast.makeText(context, "请输入正确的邮箱...", Toast.LENGTH_SHORT).show();
		} else {
			register(email);
		}
	}

	private void register(String email) {
		HashMap<String, String> map = new HashMap<String, String>();
		String name = userName;
		if (LoginActivity.isContainChinese(userName)) {
			try {
				name = URLEncoder.encode(userName, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		map.put("memberName", name);
		// Only the hash is sent; registered stores the same hash in UserInfo and preferences.
		map.put("password", MD5.GetMD5Code(pwd));
		map.put("email", email);
		ReqUtil.connect(map, "member", "Register", 5, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				try {
					JSONObject object = new JSONObject(status.getContentAsString());
					// Any other error code shows the server's errorMessage. A reply that fails to
					// parse, or an exception thrown from registered, is only logged.
					if ("0".equals(object.getString("errorCode"))) {
						registered(object);
					} else {
						Toast.makeText(context, object.getString("errorMessage"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/** 注册成功：保存会员信息并登录 */
	private void registered(JSONObject object) throws Exception {
		UserInfo userInfo = new UserInfo();
		userInfo.setMemberId(object.getString("memberId"));
		userInfo.setMemberName(object.getString("memberName"));
		userInfo.setGradeId(object.getString("gradeId"));
		userInfo.setCoinRemain(object.getString("CoinRemain"));
		userInfo.setHeadImagePath(object.getString("headimage"));
		userInfo.setPwd(MD5.GetMD5Code(pwd));
		HuatuoApplication.getInstance().setUserInfo(userInfo);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Stores the name as typed, not URL-encoded; GuideActivity encodes it again when needed.
		editor.putString("memberName", userName);
		editor.putString("password", MD5.GetMD5Code(pwd));
		editor.putString("coinRemain", object.getString("CoinRemain"));
		editor.putString("gradeId", object.getString("gradeId"));
		editor.commit();
		Util.getUpdateCartMemberId(context);
		Util.OpenPush(context);
		Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
		// The null check covers the case where no login screen is held by LoginActivity.
		if ("1".equals(getIntent().getStringExtra("status"))) {
			// 回到打开登录的页面
			if (LoginActivity.loginInstance != null) {
				LoginActivity.loginInstance.finish();
			}
		} else {
			Intent intent = new Intent(context, MainActivity.class);
			// CLEAR_TOP removes the activities above an existing MainActivity. jumpTag "1" is the
			// value this page sends for the my-Huatuo tab.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("jumpTag", "1");
			startActivity(intent);
		}
		finish();
	}
}
