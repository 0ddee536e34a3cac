/*
 * Splash screen that shows activity_start, then after SPLASH_DISPLAY_LENGHT milliseconds opens
 * GuideActivity and finishes itself. Meanwhile it registers mReceiver for RECEIVER_MESSAGE_ACTION
 * through the push library's Tool helper, and configures and connects the push service through
 * PushMethodImpl. The receiver keeps the static result flag current from login and push-state
 * messages and toasts custom push text; other message kinds are read and dropped.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.garteno.huatuo.push.PushMethodImpl;
import com.syvodor.push.bean.RegistBroastBean;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.Tool;

public class StartActivity extends Activity {
	public static String RECEIVER_MESSAGE_ACTION = "RECEIVER_MESSAGE_ACTION";//广播接收者
	/**
	 * Set true by a login value of 1 or a push-state value of 1, and false by a push-state value
	 * of 2; because it is static, it keeps its value after this activity finishes.
	 */
	public static boolean result = false;
	private final int SPLASH_DISPLAY_LENGHT = 1000; // 延迟一秒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// 1秒后执行Runnable中的run方法
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(StartActivity.this,
						GuideActivity.class);
				StartActivity.this.startActivity(intent);
				StartActivity.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
		// These two calls run right after the Runnable is posted, not after the one-second delay.
		registerBroadCast();
		connectService();
	}

	private void connectService() {
		//用于启动服务进行推送
		try {
			// All settings are applied before connect; any exception in the sequence is printed
			// and swallowed, so a push failure does not stop the delayed move to GuideActivity.
			PushMethodImpl.getInstance().isAllowUploadGpsMessage(getApplicationContext(),true,3);
			PushMethodImpl.getInstance().isShowNotificationMessage(true);
			PushMethodImpl.getInstance().setNotificationIcon (this,R.drawable.ic_launcher);
			PushMethodImpl.getInstance().connect(getApplicationContext());
			PushMethodImpl.getInstance().isOpenRemind(StartActivity.this, true,  "这是一个智能提醒", 3, 0, 23);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void registerBroadCast() {
		// 创建Bean
		RegistBroastBean registBean = new RegistBroastBean(StartActivity.this,mReceiver, RECEIVER_MESSAGE_ACTION);
		// 注册广播
		Tool.registReceiver(registBean);
	}

	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Other actions are ignored; for this action, the extras bundle's "key" picks the
			// branch below.
			if (RECEIVER_MESSAGE_ACTION.equals(action)) {
				Bundle bundle = intent.getExtras();
				String key = bundle.getString("key");
				if ("MESSAGE_KEY_CONNECT".equals(key)) {
					// For the connect, alias, tag and version keys the value is read but not used.
					bundle.getInt("value");
				} else if ("MESSAGE_KEY_LOGIN".equals(key)) {
					int value = bundle.getInt("value");
					switch (value) {
					case 1:
						result = true;
						break;
					default:
						break;
					}
				} else if ("MESSAGE_KEY_SETALIAS".equals(key)) {
					bundle.getInt("value");
				} else if ("MESSAGE_KEY_CLEANALIAS"
						.equals(key)) {
					bundle.getInt("value");
				} else if ("MESSAGE_KEY_SETTAGS".equals(key)) {
					bundle.getInt("value");
				} else if ("MESSAGE_KEY_CLEANTAGS"
						.equals(key)) {
					bundle.getInt("value");
				} else if ("MESSAGE_KEY_CUSTOM".equals(key)) {
					String custom = bundle.getString("value");
					Toast.makeText(StartActivity.this,
							"推送消息是：  " + custom, Toast.LENGTH_SHORT).show();
				} else if (Consts.MESSAGE_KEY_NOTIFICATION
						.equals(key)) {
					bundle.getString(Consts.NOTIFICATION_TITLE);
					bundle.getString(Consts.NOTIFICATION_CONTENT);
				} else if ("MESSAGE_KEY_PUSHSTATECHANGED"
						.equals(key)) {
					int value = bundle.getInt("value");
					switch (value) {
					case 1:
						result = true;
						break;
					case 2:
						result = false;
						break;
					default:
						break;
					}
				} else if ("ACTION_RECEIVER_VERSION"
						.equals(key)) {
					bundle.getInt("value");
				}
			}
		}
	};

}
