/*
 * Handles sign-in in two ways: a name-and-password form posted as member/login, or a ShareSDK
 * authorization with SinaWeibo or QZone whose platform user id is then posted as member/popLogin.
 * Server replies arrive in ReqUtil callbacks. The form reply is passed to the loginSucceed
 * handler, while the third-party reply is parsed inside its own callback. On errorCode "0" either
 * path stores a UserInfo in HuatuoApplication and writes the same four preference keys. It then
 * opens MainActivity unless the launching intent's "status" extra is "1", and finishes. The static
 * loginInstance lets MainActivity finish this screen, and the static progress dialog is shared by
 * the third-party callbacks.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.MD5;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.Util;
import com.common.internet.ResponseEntity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {
	private Context context;
	private Button loginBtn;
	private Button regesiterBtn;
	private TextView forgetBtn;
	// 输入框
	private TextView userNameText;
	private TextView passwordText;
	/**
	 * Default shared preferences and one editor opened in onCreate; both login paths write through
	 * this editor and commit.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * One UserInfo per activity instance, filled on a successful login and handed to
	 * HuatuoApplication.
	 */
	private UserInfo userInfo = new UserInfo();

	/**
	 * Message codes read by handleMessage; authorize, onCancel and onError post them through
	 * UIHandler.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Static progress dialog created on each SinaWeibo or QZone tap; onCancel, onError, onComplete
	 * and the popLogin failure branch dismiss it, so it must exist before any of those callbacks
	 * run.
	 */
	public static ProgressDialog dialog;

	/**
	 * Trimmed form values are kept in fields so loginSucceed can hash and store them after the
	 * asynchronous reply.
	 */
	private String pwd;
	private String userName;
	private Platform platform;
	public static LoginActivity loginInstance = null; // 登录Activity实例，用于跳转到首页进行关闭

	/**
	 * Platform user id, display name and platform name captured in onComplete and read later by
	 * handler and by subitLogin's callback.
	 */
	private String usressId;
	private String paltUserName = "";
	private String platformName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK is initialised here, before any SinaWeibo or QZone object is built in onClick.
		ShareSDK.initSDK(this);// 分享
		setContentView(R.layout.activity_login);
		context = this;
		// Published so MainActivity.initView can finish this activity once it opens.
		loginInstance = this;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sp.edit();
		initLoginLayout();
	}

	/**
	 * 初始化登录界面布局
	 */
	private void initLoginLayout() {
		loginBtn = (Button) findViewById(R.id.loginBtn);
		regesiterBtn = (Button) findViewById(R.id.regesiterBtn);
		forgetBtn = (TextView) findViewById(R.id.forgetBtn);

		userNameText = (TextView) findViewById(R.id.userNameText);
		passwordText = (TextView) findViewById(R.id.passwordText);

		loginBtn.setOnClickListener(this);
		regesiterBtn.setOnClickListener(this);
		forgetBtn.setOnClickListener(this);
		findViewById(R.id.sinaBtn).setOnClickListener(this);
		findViewById(R.id.qqBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.loginBtn: // 登录按钮
			loginLoacl();
			break;
		case R.id.regesiterBtn:
			// 注册
			intent.setClass(context, RegesiterActivity.class);
			// Forwards the incoming status extra, so registration receives the same routing value
			// that decides where this screen goes after login.
			intent.putExtra("status", getIntent().getStringExtra("status"));
			startActivity(intent);

			break;
		case R.id.forgetBtn:
			// 忘记密码
			intent.setClass(context, ForgetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.sinaBtn:
			// setCancelable lets the back key close the dialog while authorization runs, but a
			// touch outside does not.
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(false);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在登录中...");
			if (!dialog.isShowing()) {
				dialog.show();
			}
			authorize(new SinaWeibo(context));// 新浪微博登录
			break;

		case R.id.qqBtn:
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(false);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在登录中...");
			if (!dialog.isShowing()) {
				dialog.show();
			}
			authorize(new QZone(context));// QQ登录
			break;
		default:
			break;
		}
	}

	/**
	 * 本地登录
	 */
	private void loginLoacl() {
		// Both values are trimmed; an empty name or password is still sent, since nothing checks
		// them here.
		userName = userNameText.getText().toString().trim();
		pwd = passwordText.getText().toString().trim();

		HashMap<String, String> map = new HashMap<String, String>();

		// Names containing a CJK ideograph are URL-encoded as UTF-8 before sending, others go as
		// typed; if encoding throws, no memberName key is put at all.
		if (isContainChinese(userName)) {
			try {
				map.put("memberName",
						URLEncoder.encode(userName.trim(), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			map.put("memberName", userName);
		}
		// Only the MD5.GetMD5Code digest of the password goes into the map, not the typed text.
		map.put("password", MD5.GetMD5Code(pwd));
		// ReqUtil.getCallBack wraps the SuccessCallBack; the reply body is copied into a Bundle
		// under "data" and posted to loginSucceed, so parsing and UI work run on the handler's
		// thread.
		ReqUtil.connect(map, "member",
				"login", 3, context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
					@Override
					public void get(ResponseEntity status) {
						String data = status.getContentAsString();
						try {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("data", data);
							msg.setData(bundle);
							loginSucceed.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));
	}

	/**
	 * 登录成功，跳到首页
	 */
	private Handler loginSucceed = new Handler() {
		// Created during construction on the main thread, so messages are handled there; malformed
		// JSON or a missing key is caught and only printed, stopping the rest of the step.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = msg.getData().getString("data");
			try {
				JSONObject object = new JSONObject(data);
				String code = object.getString("errorCode");
				// errorCode "0" means success; memberId, memberName, gradeId, CoinRemain and
				// headimage are all read with getString, so each must be present.
				if ("0".equals(code)) {
					userInfo.setMemberId(object.getString("memberId")); // 设置会员id
					userInfo.setMemberName(object.getString("memberName")); // 设置会员名
					userInfo.setGradeId(object.getString("gradeId")); // 设置会员等级
					userInfo.setCoinRemain(object.getString("CoinRemain")); // 设置会员现有积分
					userInfo.setHeadImagePath(object.getString("headimage")); // 设置会员头像地址
					// The stored password is the digest of pwd, the same value sent in the
					// request.
					userInfo.setPwd(MD5.GetMD5Code(pwd)); // 设置会员密码
					HuatuoApplication.getInstance().setUserInfo(userInfo); // 登录成功设置会员信息

					// Preferences keep the name as typed rather than the server's memberName.
					editor.putString("memberName", userName); // 会员名
					editor.putString("password", MD5.GetMD5Code(pwd)); // 密码
					editor.putString("coinRemain", object.getString("CoinRemain")); // 会员积分
					editor.putString("gradeId", object.getString("gradeId"));// 会员等级
					editor.commit();// 提交修改
					Util.getUpdateCartMemberId(context);
					Util.OpenPush(context);
					// Empty branch: with status "1" the activity only finishes, returning to
					// whatever launched it. Otherwise MainActivity gets jumpTag "1", and because
					// that extra makes getExtras non-null there, it opens on the personal centre
					// tab.
					if ("1".equals(getIntent().getStringExtra("status"))) {// 判断是否是来自首页广告，如果不是就进入首页
					} else {
						Intent intent = new Intent(context, MainActivity.class);
						// CLEAR_TOP removes any activities above an existing MainActivity in the
						// task instead of stacking another copy on top.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("jumpTag", "1");
						startActivity(intent);
					}
					finish();
				} else {
					// Failure dialog: the close icon, confirm and cancel controls all just cancel
					// it, so the user stays on the form with the fields intact.
					final Dialog dialog = new Dialog(context, R.style.dialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View view = LayoutInflater.from(context).inflate(
							R.layout.dialog_delete_confirm, null);
					((TextView) view.findViewById(R.id.dialog_delete_tv_title))
							.setText("登录提示");
					((TextView) view
							.findViewById(R.id.dialog_delete_tv_message))
							.setText("用户名或密码错误，请重新输入");
					ImageView tv_delte = (ImageView) view
							.findViewById(R.id.dialog_delete_iv_delete);
					TextView tv_confirm = (TextView) view
							.findViewById(R.id.dialog_delete_tv_confirm);
					TextView tv_cancel = (TextView) view
							.findViewById(R.id.dialog_delete_tv_cancle);
					tv_delte.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					tv_confirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					tv_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.setContentView(view);
					dialog.setTitle(null);
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 授权并获取平台用户信息 */
	private void authorize(Platform plat) {
		if (plat != null) {
			// Clears the stored account for the platform before its validity is checked.
			plat.removeAccount();
		}
		// If the platform still reports a valid session with a user id, only a toast is posted and
		// no server login happens.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (userId != null) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				return;
			}
		}
		// Otherwise this activity becomes the listener, and showUser starts the authorization and
		// user lookup, whose result returns through onComplete, onError or onCancel.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_LOGIN: {
			// msg.obj fills the placeholder in R.string.logining.
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.if_register_needed);
			builder.setMessage(R.string.after_auth);
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
		}
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Only a cancel of ACTION_USER_INFOR, the action started by showUser, posts a toast; the
		// dialog is closed for every action.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}

	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// On ACTION_USER_INFOR the platform is also stored on HuatuoApplication, and the id, name
		// and platform name are saved before an empty message hands off to handler on the main
		// looper; other actions only close the dialog.
		if (action == Platform.ACTION_USER_INFOR) {
			this.platform = platform;
			HuatuoApplication.getInstance().platform = platform;
			usressId = platform.getDb().getUserId(); // 获取平台用户id
			paltUserName = platform.getDb().getUserName(); // 获取平台用户名
			platformName = platform.getName();// 获取平台名称
			Message msg = new Message();
			handler.sendMessage(msg);
		} else {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Maps the platform name to the server's type: "QZone" becomes "QQ", and any other
			// name becomes "sina".
			if (platformName.equals("QZone")) {
				if (platformName.equals("QZone")) {
					subitLogin("QQ", usressId);
				}
			} else {
				subitLogin("sina", usressId);
			}
		};
	};

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Same dialog and toast handling as onCancel, then the throwable is printed.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	/**
	 * 授权登录 type: sina 代表新浪微博, QQ 代表QQ
	 * 
	 * @param type
	 * @param usressId
	 */
	private void subitLogin(String type, String usressId) {
		// Only type and the platform user id identify the user to member/popLogin.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("userid", usressId);
		ReqUtil.connect(map, "member",
				"popLogin", 4, context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {
					@Override
					public void get(ResponseEntity status) {
						String s = status.getContentAsString();
						try {
							JSONObject object = new JSONObject(s);
							String errorCode = object.getString("errorCode");
							// Success mirrors loginSucceed, but the name comes from the platform
							// profile and the password from the reply's password field;
							// Util.OpenPush is not called here.
							if ("0".equals(errorCode)) {
								userInfo.setMemberId(object
										.getString("memberId")); // 设置会员id
								userInfo.setMemberName(paltUserName); // 设置会员名
								userInfo.setGradeId(object.getString("gradeId")); // 设置会员等级
								userInfo.setCoinRemain(object
										.getString("CoinRemain")); // 设置会员现有积分
								userInfo.setHeadImagePath(object
										.getString("headimage")); // 设置会员头像地址
								userInfo.setPwd(object.getString("password")); // 设置会员密码
								HuatuoApplication.getInstance().setUserInfo(
										userInfo); // 登录成功设置会员信息

								editor.putString("memberName", paltUserName); // 会员名
								editor.putString("password",
										object.getString("password")); // 密码
								editor.putString("coinRemain",
										object.getString("CoinRemain")); // 会员积分
								editor.putString("gradeId",
										object.getString("gradeId"));// 会员等级
								editor.commit();// 提交修改
								Util.getUpdateCartMemberId(context);
								if ("1".equals(getIntent().getStringExtra(
										"status"))) {// 判断是否是来自首页广告，如果不是就进入首页
								} else {
									Intent intent = new Intent(context,
											MainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("jumpTag", "1");
									startActivity(intent);
								}
								finish();
							} else {
								// On failure the progress dialog is closed and the server's
								// errorMessage is shown; only JSONException is caught and printed.
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								Toast.makeText(context, object.getString("errorMessage"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts MainActivity with CLEAR_TOP and no extras, so it opens on the home tab; this
		// activity then finishes, and the key still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true at the first character in the CJK ideograph range U+4E00 to U+9FA5; for example
	 * "abc" gives false. str must not be null, because matcher throws on null.
	 */
	public static boolean isContainChinese(String str) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

}
