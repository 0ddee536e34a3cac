/*
 * Lets a signed-in member change their password. The click handler checks that all three fields
 * are filled and that new and confirm match, then changePwd sends MD5 hashes of the old and new
 * passwords to the ChangePassword call. On errorCode 0 the new hash replaces the password held in
 * the application's user info and the "password" entry in default shared preferences, and the
 * screen closes.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.MD5;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.ReqUtil.SuccessCallBack;
import com.common.internet.ResponseEntity;

import java.util.HashMap;

import org.json.JSONObject;

//修改密码
public class ChangePwdActivity extends Activity {

	private Context context;
	private View view;
	private Button backBtn;
	private EditText oldPwd;
	private EditText newPwd;
	private EditText confirmPwd;
	private Button changePwdBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context=this;
		initView();
	}
private void initView() {
	// The layout is inflated into a field so every view lookup below goes through it.
	view=LayoutInflater.from(context).inflate(R.layout.activity_changepwd, null);
	setContentView(view);
	
	backBtn=(Button) view.findViewById(R.id.backBtn);
	oldPwd=(EditText) view.findViewById(R.id.et_old_pwd);
	newPwd=(EditText) view.findViewById(R.id.et_new_pwd);
	confirmPwd=(EditText) view.findViewById(R.id.et_confirm_new_pwd);
	changePwdBtn=(Button) view.findViewById(R.id.btn_change_pwd);
	
	changePwdBtn.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			UserInfo userInfo=HuatuoApplication.getInstance().getUserInfo();
			String oldPwdStr=oldPwd.getText().toString();
			String newPwdStr=newPwd.getText().toString();
			String confirmStr=confirmPwd.getText().toString();
			// Checks run in field order, so only the first problem found is reported; a null user
			// info means nobody is signed in.
			if(oldPwdStr!=null&&!"".equals(oldPwdStr)){
				if(newPwdStr!=null&&!"".equals(newPwdStr)){
					if(confirmStr!=null&&!"".equals(confirmStr)){
						if(newPwdStr.equals(confirmStr)){
							if(userInfo!=null){
								String memberId=userInfo.getMemberId();
								changePwd(memberId, oldPwdStr, newPwdStr);
								
							}else {
								Toast.makeText(context, "请先登录...", 500).show();
							}
						}else {
							Toast.makeText(context, "两次密码输入不一致，请重新输入...", 500).show();
						}
					}else {
						Toast.makeText(context, "请输入确认密码...", 500).show();
					}
				}else {
					Toast.makeText(context, "请输入新密码...", 500).show();
				}
			}else {
				Toast.makeText(context, "请输入原始密码...", 500).show();
			}
		}
	});
	
	backBtn.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	});
}

/**
 * 修改密码
 */
public void changePwd(String memberId,String oldPwd,String newPwd){
	// Both passwords travel as MD5.GetMD5Code hashes, never as typed text.
	HashMap<String, String> map=new HashMap<String, String>();
	map.put("memberId", memberId);
	map.put("password", MD5.GetMD5Code(oldPwd));
	map.put("newpassword", MD5.GetMD5Code(newPwd));
	ReqUtil.connect(map, "member", "ChangePassword", 9, context, ReqUtil.getCallBack(context, new SuccessCallBack() {
		@Override
		public void get(ResponseEntity status) {
			String content=status.getContentAsString();
			if(content!=null&&!"".equals(content)){
				try {
					JSONObject object=new JSONObject(content);
					int errorCode=object.getInt("errorCode");
					// On success the stored password becomes the new hash, so later requests that
					// send getPwd() use it; the errorMessage toast is shown whether or not the
					// change succeeded.
					if(errorCode==0){
						HuatuoApplication.getInstance().getUserInfo().setPwd(MD5.GetMD5Code(newPwd));
						PreferenceManager.getDefaultSharedPreferences(context).edit().putString("password", MD5.GetMD5Code(newPwd)).commit();
						finish();
					}
					Toast.makeText(context, object.getString("errorMessage"), 500).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}));
}

}
