/*
 * Builds and posts one local notification whose tap action depends on the hard-coded type in the
 * switch; with type 3 it falls through to launching this app's own launcher activity. The chosen
 * Intent is wrapped in a PendingIntent and attached through Notification.Builder. Vibration, sound
 * and auto-cancel are then added, and the content area is replaced by a custom RemoteViews layout
 * showing an icon, fixed title and text, and the current HH:mm time. Each call posts under a
 * freshly drawn random id.
 */
package com.garteno.huatuo.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.RemoteViews;

import com.garteno.huatuo.R;
import com.syvodor.push.tool.Consts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 
 * @description 自定义Notification
 */ 
public  class CustomNotification {
	
	public  void createNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				"注意，我是一个通知", System.currentTimeMillis());		
		// 1 sends a broadcast, 2 opens a web page, 3 launches an app; any other value leaves
		// appIntent null.
		int type = 3;// 通知类型
		PendingIntent appIntent = null;// 打开程序Intent
		Intent intent = new Intent();
		switch (type) {
		case 1:
			/****1、广播****/
			intent = new Intent(Consts.getActionNotificationOpened(context));
			appIntent = PendingIntent.getBroadcast(context, getNotifyID(), intent, 0);
			break;
		case 2:
			/****2、打开网页****/
			Uri uri = Uri.parse("http://www.baidu.com");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			appIntent = PendingIntent.getActivity(context, getNotifyID(), intent, 0);
			break;
		case 3:
			/****3、打开一个程序****/
			String packageName = "";
			String classname = "";
			intent = new Intent(Intent.ACTION_VIEW);
			// Both strings are empty, so this test is false and the else branch resolves the
			// current package's launcher activity.
			if (packageName.length() > 0 && classname.length() > 0) {
				final int launchFlags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
				intent.setFlags(launchFlags);
				ComponentName cn = new ComponentName(packageName, classname);
				intent.setComponent(cn);
				appIntent = PendingIntent.getActivity(context, getNotifyID(), intent, 0);
			} else {
				PackageManager pm = context.getPackageManager();
				Intent mainintent = new Intent(Intent.ACTION_MAIN, null);
				mainintent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainintent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				mainintent.setPackage(context.getPackageName());
				// setPackage limits the query to this app, and the first matching launcher
				// activity is used.
				ResolveInfo info = pm.queryIntentActivities(mainintent, 0).iterator().next();
				Intent launchIntent = null;
				if (info != null) {
					String activityName = info.activityInfo.name;
					launchIntent = new Intent(Intent.ACTION_MAIN);
					launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName componentName = new ComponentName(context.getPackageName(), activityName);
					launchIntent.setComponent(componentName);
				}	
				// This branch uses request code 0, unlike the random request codes in the other
				// branches.
				appIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
			}			
			break;
		default:
			break;
		}		
		notification = new Notification.Builder(context).setSmallIcon(notification.icon).setTicker(notification.tickerText).setWhen(notification.when)
				.setContentTitle("title").setContentText("注意我是一个通知").setContentIntent(appIntent).build();

		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The pattern {0, 1500} means no delay, then vibrate for 1500 ms.
		notification.vibrate = new long[]{0, 1500};
		notification.defaults |= Notification.DEFAULT_SOUND;//默认–声音:DEFAULT_SOUND,振动:DEFAULT_VIBRATE,显示灯光:DEFAULT_LIGHTS
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		/******************自定义消息通知布局**********************/
//		在XML文件中使用并设置TextView的值
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.push_notification);
		contentView.setImageViewResource(R.id.myNotification_imageView_icon, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.myNotification_imageView_title, "我是标题");
		contentView.setTextViewText(R.id.myNotification_imageView_content, "我是内容");
		contentView.setTextViewText(R.id.myNotification_imageView_time, getCurrenTime());
		// Assigning contentView after build makes the custom layout the visible content, in place
		// of the builder's title and text.
		notification.contentView = contentView;
		// The id is drawn separately from the request codes; ids fall in 0–999, so a repeated id
		// replaces the earlier notification.
		notificationManager.notify(getNotifyID(), notification);
	}
	
	
	/**
	 * 获取随机数
	 */
	private int getNotifyID(){
		Random random = new Random(); 
		return random.nextInt(1000);
	}
	
	/**
	 * 获取当前时间
	 */
	private String getCurrenTime(){
		Date d = new Date(System.currentTimeMillis());
		// 24-hour format in the default locale and time zone, e.g. "14:05".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(d);
	}
}
