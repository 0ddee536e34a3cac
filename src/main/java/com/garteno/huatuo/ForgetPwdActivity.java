/*
 * On confirm, reads the user name and email, refuses empty ones, URL-encodes a name that contains
 * Chinese characters and posts both to member/FindPassword. The reply's errorMessage is shown
 * either way, and only errorCode "0" closes the page. A reply that is not valid JSON, or lacks
 * those keys, is only logged. The back button skips all of this.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garteno.huatuo.utils.ReqUtil;
import com.common.internet.ResponseEntity;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 找回密码：提交用户名和注册邮箱，服务器把新密码发到该邮箱；显示服务器的答复，成功后关闭
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener {

	private Context context;
	private EditText userNameText, emailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		context = this;
		userNameText = (EditText) findViewById(R.id.userNameText);
		emailText = (EditText) findViewById(R.id.et_email);
		findViewById(R.id.sureBtn).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every other click is handled as the confirm button, the only other view given this
		// listener.
		if (v.getId() == R.id.backBtn) {
			finish();
			return;
		}
		String userName = userNameText.getText().toString().trim();
		String email = emailText.getText().toString().trim();
		if ("".equals(userName) || "".equals(email)) {
			Toast.makeText(context, "请输入用户名和邮箱...", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Only a name with Chinese characters is encoded; the email is sent as typed.
		if (LoginActivity.isContainChinese(userName)) {
			try {
				userName = URLEncoder.encode(userName, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		map.put("memberName", userName);
		map.put("email", email);
		ReqUtil.connect(map, "member", "FindPassword", 6, context, ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				try {
					JSONObject object = new JSONObject(status.getContentAsString());
					Toast.makeText(context, object.getString("errorMessage"), Toast.LENGTH_SHORT).show();
					if ("0".equals(object.getString("errorCode"))) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
}
