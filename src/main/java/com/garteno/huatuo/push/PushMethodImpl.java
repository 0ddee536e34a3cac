package com.garteno.huatuo.push;

import android.content.Context;

import com.syvodor.push.tool.PushManager;

import java.util.List;

/**
 * 
 * @description 推送相关的方法
 */
public class PushMethodImpl {
	/**
	 * Single shared wrapper. Every method forwards to PushManager.getInstance().
	 */
	private static PushMethodImpl method;

	/**
	 * Created on first call and reused afterwards.
	 */
	public static PushMethodImpl getInstance() {
		
		if (method == null) {
			
			method = new PushMethodImpl();
		}
		return method;
	}
	
	/**
	 * 连接服务器
	 * 
	 * @param context
	 *            上下文
	 */
	public boolean connect(Context context) {		
		// Passes the application context, so anything the push library keeps refers to the app
		// rather than to a short-lived Activity.
		return PushManager.getInstance().connect(context.getApplicationContext(), true);
	}
	
	/**
	 * 提示设置
	 * 
	 * @param context
	 *            上下文
	 * @param notificationIconResId
	 *            提示图片的资源id
	 */
	public void setNotificationIcon(Context context, int notificationIconResId) {
		// Passes the caller's context as given, unlike connect, bindAlias, clearAlias, clearTags
		// and isAllowUploadGpsMessage.
		PushManager.getInstance().setNotificationIcon(context,
				notificationIconResId);
	}

	/**
	 * 是否在notificationBar中显示
	 * 
	 * @param isShowNotificationMessage
	 *            是否显示 (true/false)
	 */
	public void isShowNotificationMessage(boolean isShowNotificationMessage) {
		PushManager.getInstance().isShowNotificationMessage(
				isShowNotificationMessage);
	}
	
	/**
	 * 是否开启定时提醒功能
	 * 
	 * @param isOpen
	 *            是否开启
	 * @param remindContent
	 *            提醒通知中显示的文本内容
	 * @param dotime
	 *            提醒间隔时间
	 * @param stopStartTime
	 *            设置开始免扰的时间
	 * @param stopEndTime
	 *            设置结束免扰的时间
	 */
	public void isOpenRemind(Context context, boolean isOpen,
			String remindContent, int dotime, int stopStartTime, int stopEndTime) {
		// Reminder settings are forwarded unchanged. Their units and ranges are decided by
		// PushManager.
		PushManager.getInstance().isOpenRemind(context, isOpen,
				remindContent, dotime, stopStartTime, stopEndTime);
	}
	
	/**
	 * 
	 * 设置别名
	 * 
	 * @param alias
	 */
	public void bindAlias(Context context, String alias) {
		// The outcome arrives later as a MESSAGE_KEY_SETALIAS broadcast, handled in PushReceiver.
		PushManager.getInstance().bindAlias(context.getApplicationContext(),alias);
	}

	/**
	 * 清除别名
	 * 
	 */
	public void clearAlias(Context context) {
		PushManager.getInstance().clearAlias(context.getApplicationContext());
	}

	/**
	 * 设置tags
	 * 
	 * @param tags
	 *            TAG标签
	 */
	public void setTags(Context context, List<String> tags) {
		// The outcome arrives later as a MESSAGE_KEY_SETTAGS broadcast, handled in PushReceiver.
		PushManager.getInstance().setTags(context, tags);
	}

	/**
	 * 清除tags
	 */
	public void clearTags(Context context) {
		PushManager.getInstance().clearTags(context.getApplicationContext());
	}

	/**
	 * 停止接收推送消息功能
	 * 
	 * @param context
	 * @param isAccep
	 *            true 停止接收推送消息 ； false 继续接收推送消息
	 */
	public void isStopMessage(Context context, boolean isAccep) {
		PushManager.getInstance().isStopMessage(context, isAccep);
	}

	/**
	 * 设置定时接收推送消息功能
	 * 
	 * @param context
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param week
	 *            　星期
	 */
	public void setPushReceviceTime(Context context, String week,
			String startTime, String endTime) {
		// Argument order is week, startTime, endTime, which differs from the order in the doc
		// comment.
		PushManager.getInstance().setPushReceviceTime(context, week,
				startTime, endTime);
	}

	/**
	 * 是否显示log
	 * 
	 * @param isDisplay
	 */
	public void setLogDisplay(boolean isDisplay) {
		PushManager.getInstance().setLogDisplay(isDisplay);
	}
	
	/**
	 * 获取唯一识别码，可用于唯一识别用户
	 * 
	 * 结果返回在PushReceiver的CLIENT_DEVICE_ID
	 * 
	 * @param context
	 */
	public void getDeviceId(Context context) {
		// Returns nothing. The id arrives later as a broadcast with key CLIENT_DEVICE_ID.
		PushManager.getInstance().getDeviceId(context);
	}

	/**
	 * 设置是否允许上传经纬度信息
	 * @param context
	 * @param isAllowUploadGps
	 * @param timeSpace
	 */
	public void isAllowUploadGpsMessage(Context context, boolean isAllowUploadGps, int timeSpace) {
		PushManager.getInstance().isAllowUploadGpsMessage(context
				.getApplicationContext(), isAllowUploadGps, timeSpace);
	}

	/**
	 * 上传经纬度信息
	 * @param context
	 * @param longitude  经度
	 * @param latitude   纬度
	 * @param type       定位方式
	 */
	public void UploadGpsMessage(Context context, String longitude, String latitude , String type) {
		PushManager.getInstance().UploadGpsMessage( context, longitude, latitude, type);
	}
}
