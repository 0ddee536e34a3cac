/*
 * Settings screen that opens the store, feedback and about screens, checks the server for a newer
 * app version, shares the app and sets two push preferences. Both switches read their start state
 * from the "huatuo" preferences, where 0 means on and 1 means off. When a switch is flipped, the
 * new value is written back and then closeOrOpenPush sends both values and the device id to the
 * server. The first switch also pauses or resumes push delivery on the device. A broadcast
 * receiver is registered in onCreate to listen for push events on RECEIVER_MESSAGE_ACTION_1, and
 * it is unregistered in onDestroy.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.onekeyshare.ShareModel;
import com.garteno.huatuo.onekeyshare.ShareUtil;
import com.garteno.huatuo.push.PushMethodImpl;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;
import com.garteno.huatuo.utils.ReqUtil.SuccessCallBack;
import com.garteno.huatuo.utils.Util;
import com.garteno.huatuo.view.OnChangedListener;
import com.garteno.huatuo.view.SlipButton;
import com.common.internet.ResponseEntity;
import com.syvodor.push.bean.RegistBroastBean;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.PushManager;
import com.syvodor.push.tool.Tool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends Activity implements OnClickListener {
	private RelativeLayout feedbackBtn;
	private RelativeLayout aboutHuatuo;
	private RelativeLayout storeBtn;
	private RelativeLayout softShareBtn;
	private TextView softwareVersion;
	/**
	 * Private "huatuo" preferences, set in initView and read again by closeOrOpenPush, so initView
	 * has to run before any switch change or push report.
	 */
	private SharedPreferences settings;
	private SlipButton slipSwitchauto;
	private SlipButton slipSwitchcuxiao;
	/**
	 * Root view inflated once in onCreate; initView looks up every widget inside it, and setView
	 * attaches it again as the content view.
	 */
	private View viewMore;
	private Context context;
	
	
	/**
	 * Action that mReceiver is registered under in registerBroadCast, and the only action its
	 * onReceive handles.
	 */
	public static String RECEIVER_MESSAGE_ACTION_1 = "RECEIVER_MESSAGE_ACTION_1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The share library is set up here, before shareSoft can open the share UI.
		ShareSDK.initSDK(this);
		viewMore=LayoutInflater.from(context).inflate(R.layout.activity_more, null);
		setContentView(viewMore);
		initView();
		registerBroadCast();
		
	}
	private void initView(){
		settings = context.getSharedPreferences("huatuo", Context.MODE_PRIVATE);
		// One editor is shared by both switch listeners; each change commits at once, so
		// closeOrOpenPush reads the value that was just stored.
		final Editor edit = settings.edit();
	    storeBtn = (RelativeLayout) viewMore.findViewById(R.id.storeBtn);
		feedbackBtn=(RelativeLayout) viewMore.findViewById(R.id.feedbackBtn);
		aboutHuatuo = (RelativeLayout) viewMore.findViewById(R.id.aboutHuatuo);
		softShareBtn = (RelativeLayout) viewMore.findViewById(R.id.softShareBtn);
		softwareVersion = (TextView) viewMore.findViewById(R.id.tv_software_version);
		aboutHuatuo.setOnClickListener(this);
		feedbackBtn.setOnClickListener(this);
		storeBtn.setOnClickListener(this);
		softwareVersion.setOnClickListener(this);
		softShareBtn.setOnClickListener(this);
		slipSwitchauto = (SlipButton) viewMore.findViewById(R.id.slipSwitchauto);
		slipSwitchcuxiao = (SlipButton) viewMore.findViewById(R.id.slipSwitchcuxiao);
		// A missing key defaults to 0, so on a fresh install both switches start in the on
		// position.
		if(settings.getInt("zidongClose", 0)==0){
		
			slipSwitchauto.setNowChoose(true);
		
		}else{
		
			slipSwitchauto.setNowChoose(false);
		
		}
		
		if(settings.getInt("cuxiaoClose", 0)==0){
		
			slipSwitchcuxiao.setNowChoose(true);
		
		}else{
		
			slipSwitchcuxiao.setNowChoose(false);
		
		}
		slipSwitchauto.setOnChangeListener(new OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				// The CheckState argument is ignored and the switch's own isNowChoose state
				// decides: on stores 0 and resumes push delivery, off stores 1 and pauses it.
				if(slipSwitchauto.isNowChoose()){
				   edit.putInt("zidongClose", 0);
				   edit.commit();
				   receiverMessage();
				}else {
				   edit.putInt("zidongClose", 1);
				   edit.commit();
				   stopReceiverMessage();
				}
				// Runs after every flip, so the server gets the new value of this switch together
				// with the current stored value of the other one.
				closeOrOpenPush();
			}
		});
		
		// Only stores the flag; unlike the first switch it does not pause or resume push delivery
		// on the device.
		slipSwitchcuxiao.setOnChangeListener(new OnChangedListener() {
					
					@Override
					public void OnChanged(boolean CheckState) {
						if(slipSwitchcuxiao.isNowChoose()){
						   edit.putInt("cuxiaoClose", 0);
						   edit.commit();
						}else {
						   edit.putInt("cuxiaoClose", 1);
						   edit.commit();
						}
						closeOrOpenPush();
					}
		 });
		// Shows the version name followed by a suffix, so a versionName of "1.2" is shown as
		// "1.2版本". Tapping this text starts the version check.
		softwareVersion.setText(getVersionName()+"版本");
		
	}

	@Override
	public void onClick(View v) {
		// A new intent is built on each click, but only the three navigation cases use it.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.storeBtn:
			intent.setClass(this, StoreActivity.class);
			startActivity(intent);
			break;
		case R.id.feedbackBtn:
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.aboutHuatuo:
			intent.setClass(this, AboutHuatuoActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_software_version:
			getNewVersionInfo();
			break;
		case R.id.softShareBtn:
			shareSoft();
			break;
		default:
			break;
		}
	}
	/**
	 * Reports this device's push preferences to member/PostDeviceID. A logged-in user sends
	 * memberId and password; with no user, memberId is "0" and password is null. The two flags go
	 * out as the strings "0" or "1", read from preferences. The callback only parses the reply,
	 * and a parse failure just prints a stack trace.
	 */
	private void closeOrOpenPush(){
		UserInfo uinfo = HuatuoApplication.getInstance().getUserInfo();
		HashMap<String, String> map = new HashMap<String, String>();
		if (uinfo != null) {
			map.put("memberId", HuatuoApplication.getInstance().getUserInfo()
					.getMemberId());
			map.put("password", HuatuoApplication.getInstance().getUserInfo()
					.getPwd());
		}else{
			map.put("memberId", "0");
			map.put("password", null);
		}
		map.put("deviceId", getSysImei());
		map.put("phoneType", "android");
		map.put("ZidongClose", settings.getInt("zidongClose", 0)+"");
		map.put("CuxiaoClose", settings.getInt("cuxiaoClose", 0)+"");
		
		ReqUtil.connect(map,
				"member","PostDeviceID", 64, context,
				ReqUtil.getCallBack(context, new SuccessCallBack() {
					public void get(ResponseEntity status) {
						String s = status.getContentAsString();
						try {
							JSONObject jsonObject = new JSONObject(s);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	}

	/**
	 * Device id comes from the push library's manager; closeOrOpenPush sends it as deviceId.
	 */
	private String getSysImei() {
		return PushManager.getInstance().getDeviceId(this);
	}
	/**
	 * Asks sys/banben for the latest release and always returns null. The result appears in a
	 * dialog built inside the callback, which is shown first and filled in afterwards. Each
	 * outcome sets a message and button handlers that close the dialog; only a valid download URL
	 * makes the confirm button do more.
	 */
	public String getNewVersionInfo() {
		 ReqUtil.lxconnect(null, "sys",
	       "banben", 58, context,
	       ReqUtil.getCallBack(context, new SuccessCallBack() {
				@Override
				public void get(ResponseEntity status) {
					 LayoutInflater layoutInflater = LayoutInflater.from(context);
			         View alertView = layoutInflater.inflate(R.layout.version_update_alert, null);
			         final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			         builder.setView(alertView);
			         final AlertDialog alert =builder.create();
			         // Removes the padding around the custom view so the layout fills the dialog.
			         alert.setView(alertView, 0, 0, 0, 0);
			         alert.show();
			  	      
			         TextView title = (TextView) alertView.findViewById(R.id.tv_title);
			  	      final TextView cancel = (TextView) alertView.findViewById(R.id.tv_cancel_btn);
			  	      final TextView content = (TextView) alertView.findViewById(R.id.tv_content);
				      // The button with id dialog_button_cancel acts as the confirm button, and
				      // tv_cancel_btn is the cancel action.
				      final Button confirm = (Button) alertView.findViewById(R.id.dialog_button_cancel);
					
					String result = status.getContentAsString();
					try {
						JSONObject obj = new JSONObject(result);
						int errCode = obj.getInt("errorCode");
						if(errCode == 0){
						String version = getVersionName();

						String s = obj.getString("anzhuoVersion");
						
						// Any difference in the strings counts as a new version. For example, an
						// installed "1.2" against a server "1.10" or "1.1" both offer an update;
						// only an exact match reports that there is none.
						if(!version.equals(s)){

							final String versionPath = obj.getString("anzhuoDownUrl");
							
							// A null or empty anzhuoDownUrl shows an error text instead, and both
							// buttons then just close the dialog.
							if (versionPath != null && !"".equals(versionPath)) {
								
								content.setText("检测到有新版本，请问是否更新：");
							
							    cancel.setOnClickListener(new OnClickListener() {
							  	         @Override
							  	         public void onClick(View v) {
							  	        	 alert.cancel();
							  	         }
							    });
						      
							    confirm.setOnClickListener(new OnClickListener() {
								  	         @Override
								  	         public void onClick(View v) {
								 	    	//本软件升级链接
							    	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionPath)); 
								 	    	// Hands the download URL to whatever app handles
								 	    	// ACTION_VIEW, then closes the dialog.
								 	    	startActivity(intent);
								 	    	alert.cancel();
								  	         }
							    });
							}else{
								content.setText("下载地址有误");
							
							    cancel.setOnClickListener(new OnClickListener() {
							  	         @Override
							  	         public void onClick(View v) {
							  	        	 alert.cancel();
							  	         }
							    });
						      
							    confirm.setOnClickListener(new OnClickListener() {
								  	         @Override
								  	         public void onClick(View v) {
									  	    	alert.cancel();
								  	         }
							    });
							}
						}else{
							content.setText("没有检测到新版本");
							
					  	      cancel.setOnClickListener(new OnClickListener() {
					  	         @Override
					  	         public void onClick(View v) {
					  	        	 alert.cancel();
					  	         }
					  	       });
				  	      
						  	 confirm.setOnClickListener(new OnClickListener() {
						  	         @Override
						  	         public void onClick(View v) {
							  	    	alert.cancel();
						  	         }
						  	       });
							}
					}else{
						// A non-zero errorCode shows the server's errorMessage, and both buttons
						// only close the dialog.
						content.setText(obj.getString("errorMessage"));
						
				  	      cancel.setOnClickListener(new OnClickListener() {
				  	         @Override
				  	         public void onClick(View v) {
				  	        	 alert.cancel();
				  	         }
				  	       });
			  	      
					  	 confirm.setOnClickListener(new OnClickListener() {
					  	         @Override
					  	         public void onClick(View v) {
						  	    	alert.cancel();
					  	         }
					  	       });
					}
					} catch (Exception e) {
						// Any JSON failure, such as a missing key, is printed. The dialog is
						// already visible and keeps whatever text its layout defines.
						e.printStackTrace();
					}
				}
		}));
		 return null;
	}
	/**
	 * @描述：分享软件
	 */
	private void shareSoft() {
		// Fetches the share text and image without blocking; the result arrives later through
		// handler.
		Util.getSoftWareShareData(context, handler);
	}
	
	/**
	 * Reads "content" and "androidImageUrl" from the message bundle and opens the share UI on this
	 * activity. The handler is bound to the thread that builds the activity, so the share UI opens
	 * on that thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			ShareModel shareModel = new ShareModel();
			shareModel.setText(msg.getData().getString("content"));
			shareModel.setImagePath(msg.getData().getString("androidImageUrl"));
			ShareUtil.showShare(false, null, MoreActivity.this, shareModel, false);
		};
	};
	/**
	 * @描述：获取软件版本号
	 */
	private String getVersionName() {
		// 获取packagemanager的实例  
        String versionName = null;
		PackageManager packageManager = getPackageManager();  
        // 获取当前应用的包信息
        PackageInfo packInfo;
		try {
			// Looks up this app's own package with flags 0; only versionName is used.
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
			versionName = packInfo.versionName; 
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}  
		// Null when the package lookup fails.
		return versionName;
	}

	/**
	 * Sets the root view inflated in onCreate as the content view again.
	 */
	public void setView() {
		setContentView(viewMore);
	}
	
	private void stopReceiverMessage(){
		// Passing true asks the push wrapper to stop delivering messages, and a long toast
		// confirms it.
		PushMethodImpl.getInstance().isStopMessage(getApplicationContext(),true);
		Toast.makeText(getApplicationContext(), "暂停接收推送消息成功", Toast.LENGTH_LONG).show();
	}
	
	private void receiverMessage(){
		// Passing false resumes delivery; this is the counterpart of stopReceiverMessage.
		PushMethodImpl.getInstance().isStopMessage(getApplicationContext(),false);
		Toast.makeText(getApplicationContext(), "恢复接收推送消息成功", Toast.LENGTH_LONG).show();
	}

	 /**
	 * 广播消息管理
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
		// Acts only on RECEIVER_MESSAGE_ACTION_1 and branches on the "key" extra; most branches
		// read an int "value" extra.
		public void onReceive(Context context, Intent intent) {  
			String action = intent.getAction();  
			if (RECEIVER_MESSAGE_ACTION_1.equals(action)) {
				Bundle bundle = intent.getExtras();
				String key = bundle.getString("key");
				if ("MESSAGE_KEY_CONNECT".equals(key)) {
					// 连接状态处理
					int connected = bundle.getInt("value");
					switch (connected) {
					default:
						break;
					}
				} else if ("MESSAGE_KEY_LOGIN".equals(key)) {
					// 注册返回处理
					int result = bundle.getInt("value");
					switch (result) {
					default:
						break;
					}
				} else if ("MESSAGE_KEY_SETALIAS".equals(key)) {
					// setAlias回调
					int aliasCallback = bundle.getInt("value");
					switch (aliasCallback) {
					default:
						break;
					}
				} else if ("MESSAGE_KEY_CLEANALIAS".equals(key)) {
					// cleanAlias回调
					int aliasCallback = bundle.getInt("value");
					switch (aliasCallback) {
					default:
						break;
					}
				} else if ("MESSAGE_KEY_SETTAGS".equals(key)) {
					// setTags回调
					int tagsCallback = bundle.getInt("value");
					switch (tagsCallback) {
					default:
						break;
					}
				} else if ("MESSAGE_KEY_CLEANTAGS".equals(key)) {
					// cleanTags回调
					int tagsCallback = bundle.getInt("value");
					switch (tagsCallback) {
					default:
						break;
					}
				} else if ("MESSAGE_KEY_CUSTOM".equals(key)
						|| Consts.MESSAGE_KEY_NOTIFICATION.equals(key)) {
					// 透传消息和通知消息
				} else if ("MESSAGE_KEY_PUSHSTATECHANGED".equals(key)) {
					// push切换开关状态
					int pushState = bundle.getInt("value");
					switch (pushState) {
					default:
						break;
					}
				} else if ("ACTION_RECEIVER_VERSION".equals(key)) {
					// 支持最新版本
					int versionType = bundle.getInt("value");
					switch (versionType) {
					default:
						break;
					}
				} else if (Consts.MESSAGE_BACK_FLAG.equals(key)) {
					// 消息到达数
				}
			}
		}

	};  

	private void registerBroadCast() {
		 //注册推送消息广播
        RegistBroastBean registBean = new RegistBroastBean(this,mReceiver, RECEIVER_MESSAGE_ACTION_1);
		// The receiver is registered through the push library's helper, using this activity,
		// mReceiver and the action.
		Tool.registReceiver(registBean);
	}
	
	private void unRegistReceiver(){
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the receiver does not outlive the activity.
		unRegistReceiver();
		super.onDestroy();
	}

}
