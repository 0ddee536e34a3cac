/*
 * Handles broadcasts from the push library and branches on the action: status and message events,
 * a tap on a notification, or a request to upload location. Status keys (connect, login, push
 * state, version) are relayed as int values, and custom messages and notifications as strings,
 * each rebroadcast to both the StartActivity and MoreActivity actions through Tool.sendBroast. A
 * custom message also posts a local notification through CustomNotification. A tap parses the ext
 * JSON into type and value, which adHomePageOnClick maps to a product, topic, web page or category
 * screen. For a category, a server query first decides between the subcategory screen and the
 * product list.
 */
package com.garteno.huatuo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garteno.huatuo.MoreActivity;
import com.garteno.huatuo.OneSortActivity;
import com.garteno.huatuo.ProductDetailActivity;
import com.garteno.huatuo.ProductListActivity;
import com.garteno.huatuo.PushDetailActivity;
import com.garteno.huatuo.StartActivity;
import com.garteno.huatuo.ZhuanTiActivity;
import com.garteno.huatuo.utils.Constant;
import com.garteno.huatuo.utils.ReqUtil;
import com.common.internet.ResponseEntity;
import com.syvodor.push.bean.SendBroastBean;
import com.syvodor.push.tool.Consts;
import com.syvodor.push.tool.LBS;
import com.syvodor.push.tool.Tool;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 接收消息广播
 */ 
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action strings are built by the library from the context, so they are compared at
		// run time rather than as constants.
		if (Consts.getACTION_RECEIVER_KEY(context).equals(action)) {
			
			Bundle bundle = intent.getExtras();
			String key = bundle.getString("key");
			if ("MESSAGE_KEY_CONNECT".equals(key)) {// 连接成功与失败，0 失败 、1--成功
				int status = bundle.getInt("value");
				// Only 0 and 1 are relayed; any other status is dropped without a broadcast.
				switch (status) {
				case 0:
					// 连接失败
					Log.d("Log", "连接失败");
					sendToValue(context, key, status);
					break;
				case 1:
					// 连接成功
					Log.d("Log", "连接成功");
					sendToValue(context, key, status);
					break;
				default:
					break;
				}
			} else if ("MESSAGE_KEY_LOGIN".equals(key)) {// 登陆成功与失败，0 失败 、1--成功
				int logincode = bundle.getInt("value");
				switch (logincode) {
				case 0:
					// 登陆失败
					Log.d("Log", "登陆失败");
					sendToValue(context, key, logincode);
					break;
				case 1:
					// 登陆成功
					Log.d("Log", "登陆成功");	
					sendToValue(context, key, logincode);
					break;
				default:
					break;
				}
			} else if ("MESSAGE_KEY_SETALIAS".equals(key)) {// 设置账号，0 失败 、1--成功
				bundle.getInt("value");
			}else if ("MESSAGE_KEY_CLEANALIAS".equals(key)) {// 清除别名，0 失败 、1--成功
				bundle.getInt("value");
			}else if ("MESSAGE_KEY_SETTAGS".equals(key)) {// 设置标签，0 失败 、1--成功
				bundle.getInt("value");
	
			}else if ("MESSAGE_KEY_CLEANTAGS".equals(key)) {// 清除标签，0 失败 、1--成功
				bundle.getInt("value");

			} else if ("MESSAGE_KEY_CUSTOM".equals(key)) {// 自定义推送消息
				String customMessage = bundle.getString("value");
				String id= bundle.getString(Consts.MESSAGE_BACK_FLAG);
				Log.w("Log", "推送自定义消息: " + customMessage);
				Log.w("Log", "推送自定义消息id: " + id);
				// The message id is broadcast first and the content second, so listeners get two
				// separate broadcasts in that order.
				sendMessage(context, Consts.MESSAGE_BACK_FLAG, id);// 发送消息id
				sendMessage(context, key, customMessage);
				
				// 自定义推送显示一个通知
				CustomNotification notification = new CustomNotification();
				// The posted notification has fixed content and does not use customMessage.
				notification.createNotification(context);

			} else if (Consts.MESSAGE_KEY_NOTIFICATION.equals(key)) {// 推送通知
				String title = bundle.getString(Consts.NOTIFICATION_TITLE);// 通知标题
				String content = bundle.getString(Consts.NOTIFICATION_CONTENT);// 通知内容
				String ext = bundle.getString(Consts.NOTIFICATION_EXT);// 附加字段
				String id= bundle.getString(Consts.MESSAGE_BACK_FLAG);
				Log.d("Log", "通知标题：" + title);
				Log.d("Log", "通知内容：" + content);
				Log.d("Log", "通知附加字段：" + ext);
				Log.d("Log", "通知消息id：" + id);
				sendMessage(context, Consts.MESSAGE_BACK_FLAG, id);// 发送消息id
				// Only the title and content are relayed; ext is just logged here and is acted on
				// only when the notification is tapped.
				sendNotification(context, key, title, content);

			} else if ("MESSAGE_KEY_PUSHSTATECHANGED".equals(key)) {// 推送服务状态变化，1--已连接 、2--已断开
				int status = bundle.getInt("value");
				// Statuses other than 1 and 2 are neither logged nor relayed.
				switch (status) {
				case 1:
					// 推送服务已经连接
					Log.d("Log", "推送服务已经连接");
					sendToValue(context, key, status);
					break;
				case 2:
					// 推送服务已经断开
					Log.e("Log", "推送服务已经断开");
					sendToValue(context, key, status);
					break;
				}
			} else if ("ACTION_RECEIVER_VERSION".equals(key)) {
				int value = bundle.getInt("value");
				// The value is relayed before the switch, so listeners get every code, including
				// ones outside 10000–10002; the switch only logs.
				sendToValue(context, key, value);
				switch (value) {
				case 10000:
					// 可用最新版本
					Log.d("Log", "推送版本是最新版本：可用");
					break;
				case 10001:
					// 可用老版本
					Log.d("Log", "推送版本是老版本：可用");
					break;
				case 10002:
					// 老版本不可用
					Log.e("Log", "推送版本是老版本：不可用");
					break;
				}
			} else if ("CLIENT_DEVICE_ID".equals(key)) {
				// 获取设备唯一标识
				String clientDeviceId = bundle.getString("value");
				// The device id is only logged and is not rebroadcast to the screens.
				Log.d("Log", "设备唯一标识：" + clientDeviceId);
				
			} 

		} else	if (Consts.getActionNotificationOpened(context).equals(action)) {
			Log.d("Log", "用户点击了通知");
			Bundle bundle = intent.getExtras();
			bundle.getString(Consts.NOTIFICATION_TITLE);//获取通知标题
			bundle.getString(Consts.NOTIFICATION_CONTENT);//获取通知内容
			String ext = bundle.getString(Consts.NOTIFICATION_EXT);// 获取附加字段
			bundle.getString(Consts.MESSAGE_BACK_FLAG);
			// When ext is null, the tap only logs and opens nothing.
			if (ext != null) {// 没有附加字段的通知不跳转
				parseJson(ext, context);
			}
			
		} else if (Consts.getActionLbsPush(context).equals(action)) {// 需要上传经纬度
			Log.d("Log", "需要上传经纬度信息");
			String type = LBS.BAIDU.method();
			// Fixed "0" coordinates are sent, with the locate method taken from the library's LBS
			// enum.
			PushMethodImpl.getInstance().UploadGpsMessage(context, "0", "0", type);
		}		
	}
	
	
	/**
	 * 
	 * @description 解析JSON
	 * @param json
	 */
	private void parseJson(String json,Context context ){
		try {			
			JSONObject o = new JSONObject(json);			
			// getString throws JSONException when "type" or "value" is missing; the catch below
			// prints it, so a malformed ext opens nothing.
			String type = o.getString("type");
			String value = o.getString("value");
			
			adHomePageOnClick(type, value,context);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 
	 * @description 根据类型跳转到商品、专题、网页或分类页面
	 * @param type
	 * @param value
	 * @param context
	 */
	public void adHomePageOnClick(String type, String value, Context context) {
		// A null or empty type is ignored, and so is any type other than prod, zt, url or cate.
		String action = type;
		// 判断ACTION
		if (action != null && !action.equals("")) {

			// 如果ACTION_TYPE是商品
			if (action.equals("prod")) {
				// The product id travels through a static field rather than an Intent extra.
				Constant.proId = value;
				Intent i = new Intent(context, ProductDetailActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
				// Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			// 如果ACTION_TYPE是专题
			else if (action.equals("zt")) {
				Intent i = new Intent(context, ZhuanTiActivity.class);
				i.putExtra("ztid", value);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			// 如果ACTION_TYPE是网址
			else if (action.equals("url")) {
				Intent i = new Intent(context, PushDetailActivity.class);
				i.putExtra("url", value);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

			} else if (action.equals("cate")) {
				classfiyData(context, value, "华佗推荐");
			}

		}
	}
	/**
	 * 
	 * @description 请求分类列表，有子分类则跳转到OneSortActivity，否则跳转到商品列表
	 * @param id  parentId
	 * @param name 标题名
	 */
	public void classfiyData(final Context context,final String id , final String name) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("cateParentId", id);

		// Asks the product/catelist service for the children of the category id; the result
		// arrives in the callback below.
		ReqUtil.connect(values, "product", "catelist",
				23, context,
				ReqUtil.getCallBack(context, new ReqUtil.SuccessCallBack() {


							@Override
							public void get(ResponseEntity e) {
								String entity = e.getContentAsString();
								try {
									JSONObject o = new JSONObject(entity);
									// A nonzero errorCode leads to no navigation.
									if (o.getInt("errorCode") == 0) {
										String cotent = o.getString("cateList");
										JSONArray fatherArray = new JSONArray(
												cotent);
										// A non-empty cateList opens the subcategory screen with
										// code 1; an empty one opens the product list, with its
										// title passed through Constant.titleSlidMenu.
										if (fatherArray.length() > 0) {
											Intent intent = new Intent(context,
													OneSortActivity.class);
											intent.putExtra("parentId", id);
											intent.putExtra("pillOneName", name);
											intent.putExtra("code", 1);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);

										} else {

											Intent intent = new Intent(context,
													ProductListActivity.class);
											intent.putExtra("cateId", id);
											Constant.titleSlidMenu = name;
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
										}

									}

								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						}));

	}
	
	
	/**
	 * 
	 * @description 发送消息到界面
	 * @param context
	 * @param key
	 * @param value
	 */
	private void sendToValue(Context context, String key, int value) {
		Bundle bund = new Bundle();
		bund.putString("key", key);
		bund.putInt("value", value);
		SendBroastBean startBroadcast = new SendBroastBean(context, bund,
				StartActivity.RECEIVER_MESSAGE_ACTION);
		SendBroastBean moreBroadcast = new SendBroastBean(context, bund,
				MoreActivity.RECEIVER_MESSAGE_ACTION_1);
		// The same bundle goes to both screens, StartActivity first; sendMessage and
		// sendNotification send to MoreActivity first.
		Tool.sendBroast(startBroadcast);
		Tool.sendBroast(moreBroadcast);
	}

	/**
	 * 
	 * @description 发送推送自定义消息到界面
	 * @param context
	 * @param key
	 * @param value
	 */
	private void sendMessage(Context context, String key, String value) {
		Bundle bund = new Bundle();
		bund.putString("key", key);
		bund.putString("value", value);
		SendBroastBean startBroadcast = new SendBroastBean(context, bund,
				StartActivity.RECEIVER_MESSAGE_ACTION);
		SendBroastBean moreBroadcast = new SendBroastBean(context, bund,
				MoreActivity.RECEIVER_MESSAGE_ACTION_1);
		Tool.sendBroast(moreBroadcast);
		Tool.sendBroast(startBroadcast);
	}
	
	/**
	 * 
	 * @description 发送推送通知到界面
	 * @param context
	 * @param key
	 * @param title
	 */
	private void sendNotification(Context context, String key, String title,String content) {
		Bundle bund = new Bundle();
		bund.putString("key", key);
		bund.putString(Consts.NOTIFICATION_TITLE, title);
		bund.putString(Consts.NOTIFICATION_CONTENT, content);
		SendBroastBean startBroadcast = new SendBroastBean(context, bund,
				StartActivity.RECEIVER_MESSAGE_ACTION);
		SendBroastBean moreBroadcast = new SendBroastBean(context, bund,
				MoreActivity.RECEIVER_MESSAGE_ACTION_1);
		Tool.sendBroast(moreBroadcast);
		Tool.sendBroast(startBroadcast);
	}

}
