/*
 * Static helpers for a push client: they parse connect replies from JSON, build statistics and
 * download-report JSON, keep settings in the "App_Info" shared preferences and in a JSON map
 * stored in the "serviceData.temp" temp file, post push notifications with a custom layout, start
 * the download service, and decide whether pushing or uploading is allowed now. The preference
 * getters and setters share one store, so a key written by one method (for example
 * LOGIN_COUNT_NAME through putIntPref) is read back by another (getIntPref). getServiceData and
 * putServiceData read, and putServiceData rewrites, the whole temp-file map on each call, and
 * canPush reads its "ismain" entry. isInPushTime combines an hour window with isPushDay, and both
 * write defaults into preferences the first time they run.
 */
package com.syvodor.push.tool;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.bean.HaveUseridConnectBean;
import com.syvodor.push.bean.NoUseridConnectBean;
import com.syvodor.push.bean.NotificationBean;
import com.syvodor.push.bean.SendBroastBean;
import com.syvodor.push.providers.downloads.DownloadProvider;
import com.syvodor.push.providers.downloads.DownloadService;
import com.syvodor.push.providers.downloads.DownloadsContract;
import com.syvodor.push.service.PushService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and externalStorageDir is the only field.
 */
public final class PushUtils {
	/**
	 * Evaluated once, when the class loads, so the path is fixed for the life of the process.
	 * Concatenating with "" turns the File into its path string.
	 */
	private static String externalStorageDir = Environment
			.getExternalStorageDirectory() + "";

	public static int percentage(long total, long current) {
		// A total of -1 means the size is unknown, and 0 that it is not known yet. Multiplying
		// before dividing keeps precision, so 250 of 1000 gives 25.
		if (total == -1L || total == 0L) {
			return 0;
		}
		// The cast truncates, and a current value above total gives more than 100; for example,
		// 1500 of 1000 gives 150.
		return (int) (current * 100L / total);
	}

	/**
	 * 解析没传用户id时连接状态的json数据
	 */
	public static NoUseridConnectBean parseNoUseridConnect(String connectInfo) {
		// Any exception, including a missing key or malformed text, is swallowed. The caller then
		// gets a bean holding only the fields set before the failing getter.
		NoUseridConnectBean bean = new NoUseridConnectBean();
		try {
			JSONObject connectObj = new JSONObject(connectInfo);
			// Because result is read first, it is still set when a later key such as "id" is
			// missing.
			bean.setResult(connectObj.getInt("result"));
			bean.setId(connectObj.getString("id"));
			bean.setIp(connectObj.getString("ip"));
			bean.setIsUpdate(connectObj.getString("isupdate"));
			bean.setPort(connectObj.getInt("port"));
		} catch (Exception e) {

		}

		return bean;
	}

	public static String formatDateTime(long time) {
		Date date = new Date(time);
		// A new formatter is made on each call, using the device's default time zone and locale;
		// for example, 0 gives 1970-01-01 00:00:00 when the zone is UTC.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}

	public static String formatFileSize(Context context,
			long size) {
		String sizeText = "";
		// A negative size, such as -1 for unknown, skips formatting, so the fixed placeholder text
		// is returned instead.
		if (size >= 0L)
			sizeText = Formatter.formatFileSize(context, size);
		return sizeText == "" ? "未知大小" : sizeText;
	}

	public static String getServiceData(Context context,
			String key) {
		// The whole file is read on every call. Missing content, empty content or the literal text
		// "null" all mean there is no stored data.
		String data = new TempFileStore(context, "serviceData.temp").read();
		if ((data == null) || (data.equals("null"))
				|| (data.length() <= 0))
			return null;
		try {
			JSONObject dataObj = new JSONObject(data);
			// isNull is true both for an absent key and for a JSON null, so both return null; a
			// malformed file is logged and also gives null.
			if (!dataObj.isNull(key)) {
				return dataObj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String buildStatisticsJson(String type,
			String versionCode, String network, String startTime,
			String endTime) {
		// The short keys are the wire format: vc is the version code, nw the network, st the start
		// time and et the end time. On Android, putting a null value removes the key, so null
		// arguments are simply left out.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			jsonObject.put("vc", versionCode);
			jsonObject.put("nw", network);
			jsonObject.put("st", startTime);
			jsonObject.put("et", endTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static String buildStatisticsJsonExt(String type,
			String versionCode, String network, String startTime,
			String endTime, String lastNetwork) {
		// Same fields as buildStatisticsJson, plus lnw for the previous network.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			jsonObject.put("vc", versionCode);
			jsonObject.put("nw", network);
			jsonObject.put("st", startTime);
			jsonObject.put("et", endTime);
			jsonObject.put("lnw", lastNetwork);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static JSONObject buildDownloadJson(Context context,
			DownloadBean downloadBean, String type) {
		JSONObject jsonObject = new JSONObject();
		// 开发者帐号
		String appKey = Tool.getMetaDataByKey(context,
				"appkey");
		// 设备号
		String deviceId = Tool.getIMEI(context);

		String extra = "";
		String mainShow = "";
		// The type picks what goes into a2 and mainShow. For "0" or "1", a2 is the bean's app key
		// and mainShow stays empty. For "3" or "4", a2 is the package name and mainShow is "1" or
		// "0" from the bean's boolean. For "2", a2 is empty, mainShow is the bean's string, and
		// the app key and device id come from the bean rather than from the manifest meta-data and
		// Tool.getIMEI. Any other type leaves both fields empty. type must not be null.
		if ((type.equals("0")) || (type.equals("1"))) {
			extra = downloadBean.getAppKey();
		} else if ((type.equals("3")) || (type.equals("4"))) {
			extra = downloadBean.getPackageName();
			mainShow = downloadBean.isMainShow() ? "1" : "0";
		} else if (type.equals("2")) {
			extra = "";
			mainShow = downloadBean.getMainShow();
			appKey = downloadBean.getAppKey();
			deviceId = downloadBean.getDeviceId();
		}

		// A getter may return the literal word null as text; it is sent as an empty a2 instead.
		if (extra.equals("null")
				|| extra.equals("NULL")) {
			extra = "";
		}

		try {
			// Prefixing every value with "" makes each one a string, so a null becomes the text
			// "null" rather than removing the key.
			jsonObject.put("packageName",
					"" + downloadBean.getPackageName());
			jsonObject.put("type", "" + type);
			jsonObject.put("time", "" + downloadBean.getTime());
			jsonObject.put("a1", "" + appKey);
			jsonObject.put("a2", "" + extra);
			jsonObject.put("deviceId", "" + deviceId);
			jsonObject.put("flag", "" + downloadBean.getFlag());
			jsonObject.put("mainShow", "" + mainShow);

		} catch (JSONException e) {

		}
		return jsonObject;
	}

	public static JSONObject buildDownloadSummaryJson(
			DownloadBean downloadBean,
			String type) {
		// A compact report with ty, t and ms; ms always comes from getMainShow, whatever the type.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ty", "" + type);
			jsonObject.put("t", "" + downloadBean.getTime());
			jsonObject.put("ms", "" + downloadBean.getMainShow());
		} catch (JSONException e) {

		}
		return jsonObject;
	}

	public static void saveNetworkType(Context context, int networkType) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE)
				.edit();
		// Read back by getNetworkType, which returns 3 if nothing was ever saved.
		editor.putInt("NETWORK_TYPE_NAME", networkType);
		// commit writes synchronously before returning. Every setter here uses it, so a value is
		// on disk before the next read.
		editor.commit();
	}

	public static void startRichDownload(Context context,
			NotificationBean notificationBean) {
		// The contract's package name is set and the provider initialized before the service
		// starts, in the same order as startDownloadService.
		DownloadsContract.packageName = context.getPackageName();
		DownloadProvider.init();
		Intent serviceIntent = new Intent(context,
				DownloadService.class);
		// The service receives the action string and the bean in one bundle; the bean travels as a
		// Serializable.
		Bundle bundle = new Bundle();
		bundle.putString(
				"action",
				Consts.getActionRichDownload(context));
		bundle
				.putSerializable("bean", notificationBean);
		serviceIntent.putExtras(bundle);
		context.startService(serviceIntent);
	}

	public static void putIntPref(Context context,
			String key, int value) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE)
				.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putLongPref(Context context,
			String key, long value) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE)
				.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putServiceData(Context context,
			String key, String value) {
		String data = null;
		JSONObject dataObj = null;
		// A read-modify-write of the whole map: each call loads the file, changes one key and
		// writes the full JSON back.
		data = new TempFileStore(context, "serviceData.temp").read();
		// A missing or unparsable file starts from an empty map, so unreadable content is replaced
		// on this write.
		if (data == null) {
			dataObj = new JSONObject();
		} else {
			try {
				dataObj = new JSONObject(data);
			} catch (JSONException e) {
				dataObj = new JSONObject();
			}
		}
		try {
			// Passing both arguments as null empties the file, which getServiceData then treats as
			// no data.
			if (value == null && key == null) {
				new TempDataWriter(context,
						"serviceData.temp", false).write("");
			} else {
				// A null value removes only that key; any other value adds or replaces it.
				if (value == null) {
					dataObj.remove(key);
				} else {
					dataObj.put(key,
							value);
				}
				String newData = dataObj
						.toString();
				new TempDataWriter(context,
						"serviceData.temp", false).write(newData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void putBooleanPref(Context context,
			String key, boolean value) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void showNotification(Context context,
			JSONObject message) {
		// The title is the app's own label, or empty if the package lookup fails.
		String title = getAppLabel(context);
		String content = "";
		try {
			// A message with no "content" key is logged, and the notification goes out with empty
			// text.
			content = message.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 0 is the default for an unset preference, so the system info icon is used unless an icon
		// id was saved.
		int iconId = getIntPref(context,
				Consts.NOTIFICATION_ICON_NAME);
		if (iconId == 0)
			iconId = android.R.drawable.ic_dialog_info;
		if (iconId == 0)
			iconId = android.R.drawable.ic_dialog_info;

		Notification notification = new Notification(iconId, content,
				System.currentTimeMillis());
		PackageManager packageManager = context
				.getPackageManager();

		// Queries the launcher activities of this package only, so that tapping the notification
		// opens the app.
		Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		launchIntent.setPackage(context.getPackageName());
		List<ResolveInfo> launcherActivities = packageManager
				.queryIntentActivities(launchIntent, 0);

		launchIntent = null;
		ResolveInfo launcherInfo = null;
		// Takes the first launcher activity returned and builds an explicit intent to it by
		// component name.
		if ((launcherInfo = launcherActivities.iterator().next()) != null) {
			String activityName = launcherInfo.activityInfo.name;
			launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName componentName = new ComponentName(
					context.getPackageName(), activityName);
			launchIntent.setComponent(componentName);
		}

		PendingIntent pendingIntent = PendingIntent
				.getActivity(context, 0, launchIntent,
						0);

		if (pendingIntent != null) {
			// The builder rebuilds the notification, reusing the icon, ticker text and time from
			// the first object and adding the title, text and tap intent.
			notification = new Notification.Builder(context.getApplicationContext()).setSmallIcon(notification.icon)
					.setTicker(notification.tickerText).setWhen(notification.when).setContentTitle(title)
					.setContentText(content).setContentIntent(pendingIntent).build();
		}

		// Auto-cancel removes the notification when it is tapped. The vibration pattern waits 0
		// ms, then vibrates for 1500 ms, and the default sound is added.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		long[] vibratePattern = new long[2];
		vibratePattern[0] = 0L;
		vibratePattern[1] = 1500L;
		notification.vibrate = vibratePattern;
		notification.defaults |= Notification.DEFAULT_SOUND;
		Bitmap iconBitmap = getAppIconBitmap(context);

		// The custom layout and its four views are looked up by name at run time. If any of them
		// is missing, the error is logged and nothing is posted.
		int layoutId = context
				.getResources()
				.getIdentifier(
						"push_notification",
						"layout",
						context.getPackageName());
		if (layoutId == 0)
			try {
				throw new Exception(
						"请确认您的layout文件夹里面有加入push_notification.xml文件？");
			} catch (Exception e) {
				e.printStackTrace();
			}
		else {
			try {
				RemoteViews remoteViews = new RemoteViews(
						context.getPackageName(), layoutId);
				int iconViewId = context
						.getResources()
						.getIdentifier(
								"myNotification_imageView_icon",
								"id",
								context.getPackageName());
				if (iconViewId == 0)
					try {
						throw new Exception(
								"layout/push_notification.xml文件已损坏");
					} catch (Exception e) {
						e.printStackTrace();
					}
				else {
					if (iconBitmap != null)
						remoteViews.setImageViewBitmap(iconViewId, iconBitmap);
					int titleViewId = context
							.getResources()
							.getIdentifier(
									"myNotification_imageView_title",
									"id",
									context.getPackageName());
					if (titleViewId == 0)
						try {
							throw new Exception(
									"layout/push_notification.xml文件已损坏");
						} catch (Exception e) {
							e.printStackTrace();
						}
					else {
						remoteViews.setTextViewText(titleViewId, title);
						int contentViewId = context
								.getResources()
								.getIdentifier(
										"myNotification_imageView_content",
										"id",
										context
												.getPackageName());
						if (contentViewId == 0)
							try {
								throw new Exception(
										"layout/push_notification.xml文件已损坏");
							} catch (Exception e) {
								e
										.printStackTrace();
							}
						else {
							remoteViews.setTextViewText(contentViewId, content);
							int timeViewId = context
									.getResources()
									.getIdentifier(
											"myNotification_imageView_time",
											"id",
											context
													.getPackageName());
							if (timeViewId == 0)
								try {
									throw new Exception(
											"layout/push_notification.xml文件已损坏");
								} catch (Exception e) {
									e
											.printStackTrace();
								}
							else {
								// The time shown in the layout is when the notification is built,
								// formatted as HH:mm.
								Date now = new Date(
										System.currentTimeMillis());
								SimpleDateFormat timeFormat = new SimpleDateFormat(
										"HH:mm");
								remoteViews.setTextViewText(
										timeViewId,
										timeFormat
												.format(now));
								notification.contentView = remoteViews;
								// The notification is posted only here, once all four views were
								// found and filled. The random id from 0 to 999 usually keeps
								// notifications apart, but a repeated id replaces the earlier one.
								notificationManager.notify(randomNumber(),
										notification);
							}
						}
					}
				}
			} catch (Exception e) {
				// If building the RemoteViews throws, the notification is still posted without the
				// custom view being set.
				notificationManager.notify(randomNumber(),
						notification);
				return;
			}
		}
	}

	public static void deleteCountFile(File dir) {
		// listFiles returns null for a path that is not a directory or cannot be read. Only direct
		// children named count.txt are deleted, with no recursion.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.getName().equals("count.txt")) {
				file.delete();
			}
		}
	}

	public static boolean canPush(Context context) {
		// When the in-memory bean exists, its isMain flag decides. Otherwise the temp file must
		// hold data and its "ismain" entry must be exactly "1".
		if (Consts.PNBean != null) {
			if (!Consts.PNBean.isMain())
				return false;
		} else {
			// The file is read here and again inside getServiceData; empty or "null" content means
			// no push.
			String data = new TempFileStore(context, "serviceData.temp")
					.read();
			String isMain = getServiceData(context, "ismain");

			if ((data == null) || (data.equals("null"))
					|| (data.length() <= 0))
				return false;

			if ((isMain == null) || (!isMain.equals("1"))) {
				return false;
			}
		}
		return true;
	}

	public static boolean handleConnectResult(
			NoUseridConnectBean connectBean,
			PushClientManager pushClientManager,
			PushService pushService) {
		// Returns true only for a result code other than 1, -1, -2 or -3. For example, 5 returns
		// true with no message sent, while -2 clears RESULT_CONNECT, sends MESSAGE_KEY_NOMATCH
		// with the app key and returns false. A result of 1 returns false and does nothing.
		boolean unexpectedCode = false;

		// 开发者帐号
		String appKey = Tool.getMetaDataByKey(pushService,
				"appkey");
		Bundle bundle = new Bundle();
		int result = connectBean.getResult();
		if (result != 1) {
			if (result == -1) {
				Consts.RESULT_CONNECT = false;
				bundle.putString("key", "MESSAGE_KEY_EMPTY");
				pushClientManager.sendMessage(bundle, appKey);
			} else if (result == -2) {
				Consts.RESULT_CONNECT = false;
				bundle.putString("key", "MESSAGE_KEY_NOMATCH");
				pushClientManager.sendMessage(bundle, appKey);
			} else if (result == -3) {
				Consts.RESULT_CONNECT = false;
				bundle.putString("key", "MESSAGE_KEY_NONORM");
				pushClientManager.sendMessage(bundle, appKey);
			} else {
				unexpectedCode = true;
			}
		}
		return unexpectedCode;
	}

	public static HaveUseridConnectBean parseHaveUseridConnect(
			String connectInfo) {
		HaveUseridConnectBean bean = new HaveUseridConnectBean();
		try {
			// Here the port is kept as a string, unlike the int port in parseNoUseridConnect. A
			// failure is logged, and the bean keeps whatever was set before it.
			JSONObject connectObj = new JSONObject(connectInfo);
			bean.setIp(connectObj.getString("ip"));
			bean.setPort(connectObj.getString("port"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}

	public static void saveLongPref(Context context,
			String key, long value) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE)
				.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void saveStringPref(Context context,
			String key, String value) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE)
				.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void clearBooleanPref(Context context,
			String key, boolean value) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(Consts.UNISTALL_FILE_NAME,
						Context.MODE_PRIVATE).edit();
		// Stores false whatever value is passed, and uses the preferences file named by
		// Consts.UNISTALL_FILE_NAME rather than App_Info.
		editor.putBoolean(key, false);
		editor.commit();
	}

	public static boolean isUploadEnabled(Context context) {
		SharedPreferences preferences = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE);
		boolean uploadEnabled = preferences.getBoolean(
				"IS_UPLOAD_NAME", true);
		return false;
	}

	public static boolean getBooleanPref(Context context,
			String key) {
		SharedPreferences preferences = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE);
		// An unset key reads as false.
		return preferences.getBoolean(key, false);
	}

	public static void setDisNetworkTime(Context context,
			String time) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE)
				.edit();
		// Read back by getDisNetworkTime, which returns "0" if nothing was stored.
		editor.putString("DIS_NETWORK_TIME_NAME", time);
		editor.commit();
	}

	public static void storeLongPref(Context context,
			String key, long value) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE)
				.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void storeStringPref(Context context,
			String key, String value) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE)
				.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void resetBooleanPref(Context context,
			String key, boolean value) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE)
				.edit();
		// Stores false whatever value is passed, in the App_Info preferences.
		editor.putBoolean(key, false);
		editor.commit();
	}

	public static void writeLogToSdCard(String text) {
		try {
			String state = Environment.getExternalStorageState();
			// Writes only when storage is mounted and more than 10 MB are free. For example, 3000
			// free blocks of 4096 bytes come to 12,288,000 bytes, which integer division turns
			// into 11 MB, so the write goes ahead.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				StatFs statFs = new StatFs(
						Environment.getExternalStorageDirectory().getPath());
				long blockSize = statFs.getBlockSize();
				long availableBlocks = statFs.getAvailableBlocks();
				// only write when more than 10 MB are free
				if ((availableBlocks * blockSize / 1024L / 1024L) > 10L) {
					// The file name is appended straight onto SD_DIR, so SD_DIR must end with a
					// separator. deleteCountFile removes the same count.txt.
					File dir = new File(Consts.SD_DIR);
					if (!dir.exists())
						dir.mkdirs();
					File countFile = new File(Consts.SD_DIR + "count.txt");
					if (!countFile.exists()) {
						try {
							countFile.createNewFile();
						} catch (IOException e) {
						}
					}
					try {
						// Opens in append mode, so each call adds one line ending in CRLF, encoded
						// in the platform's default charset. Every failure is swallowed, so a
						// logging call never throws.
						FileOutputStream outputStream = new FileOutputStream(
								countFile, true);
						try {
							outputStream.write(text.getBytes());
							outputStream.write("\r\n".getBytes());
							outputStream.flush();
							outputStream.close();
						} catch (IOException e) {
						}
					} catch (FileNotFoundException e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private static int randomNumber() {
		// A new Random is made on each call; the result ranges from 0 to 999.
		Random random = new Random();
		return random.nextInt(1000);
	}

	public static boolean isGpsUpdatedToday(Context context) {
		SharedPreferences preferences = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE);
		long lastUpdate = preferences.getLong("UPDATE_GPS_TIME", 0L);
		long now = System.currentTimeMillis();
		// This is a rolling 24-hour window (86,400,000 ms), not a calendar day. A stamp that was
		// never saved reads as 0, so the check fails until one is stored.
		if (now - lastUpdate <= 86400000L)
			return true;
		return false;
	}

	public static int getNetworkType(Context context) {
		SharedPreferences preferences = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE);
		// 3 is returned if saveNetworkType was never called.
		return preferences.getInt("NETWORK_TYPE_NAME", 3);
	}

	public static File getOrCreateDir(String dirName) {
		File dir = null;
		String state = Environment.getExternalStorageState();
		// Returns null when external storage is not mounted. The mkdirs result is not checked, so
		// the returned directory may still not exist.
		if (state.equals(Environment.MEDIA_MOUNTED))
			dir = new File(Environment.getExternalStorageDirectory(),
					dirName);
		if (dir != null && !dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * The directory of getOrCreateDir as a path ending with "/", or null when external storage
	 * is not mounted.
	 */
	public static String getStoragePath(String dirName) {
		File dir = getOrCreateDir(dirName);
		return dir == null ? null : dir.getAbsolutePath() + "/";
	}

	public static String getStringPref(Context context,
			String key) {
		SharedPreferences preferences = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE);
		// Returns an empty string for an unset key, the same as getStringValue.
		return preferences.getString(key, "");
	}

	public static void storeBooleanPref(Context context,
			String key, boolean value) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static String getDisNetworkTime(Context context) {
		SharedPreferences preferences = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE);
		return preferences.getString("DIS_NETWORK_TIME_NAME",
				"0");
	}

	public static String getStringValue(Context context,
			String key) {
		SharedPreferences preferences = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	public static boolean isValidString(String value) {
		// Rejects null, the words "null" and "NULL", and the empty string; a whitespace-only
		// string still counts as valid.
		if ((value == null) || (value.equals("null"))
				|| (value.equals("NULL"))
				|| (value.length() <= 0))
			return false;
		return true;
	}

	public static int getIntPref(Context context,
			String key) {
		SharedPreferences preferences = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE);
		// An unset key reads as 0, which showNotification takes to mean no icon was saved.
		return preferences.getInt(key, 0);
	}

	public static boolean isInPushTime(Context context) {
		String startTime = getStringValue(context,
				Consts.PUSH_START_TIME);
		String endTime = getStringValue(context,
				Consts.PUSH_END_TIME);
		// On first use, the window defaults to the whole day (hours 0 to 24), and the defaults are
		// written back to preferences.
		if (startTime.equals("")) {
			startTime = "0";
			storeStringPref(context, Consts.PUSH_START_TIME,
					"0");
		}
		if (endTime.equals("")) {
			endTime = "24";
			storeStringPref(context, Consts.PUSH_END_TIME,
					"24");
		}
		// The stored values must be whole numbers, or parseInt throws NumberFormatException.
		int startHour = Integer.parseInt(startTime);
		int endHour = Integer.parseInt(endTime);
		Date now = new Date();
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		// The current hour, from 0 to 23, in the default time zone.
		int currentHour = Integer.parseInt(hourFormat.format(now));
		// The window includes the start hour and excludes the end hour: with 9 and 18, hours 9
		// through 17 pass and 18 fails. A start above the end, such as 22 and 6, matches no hour.
		// isPushDay runs first and may write its own default.
		return (isPushDay(context)) && (currentHour >= startHour) && (currentHour < endHour);
	}

	private static long getLongPref(Context context,
			String key) {
		SharedPreferences preferences = context
				.getSharedPreferences("App_Info", Context.MODE_PRIVATE);
		return preferences.getLong(key, 0L);
	}

	public static boolean isUploadAllowed(Context context) {
		boolean allowed = false;
		// Nothing is allowed unless the allow flag is set. The gap is counted in hours with a
		// minimum of 2: a stored 0 becomes 2, or 7,200,000 ms. A last upload time that was never
		// stored reads as 0, so the first check passes.
		if (getBooleanPref(context, "NAME_IS_ALLOW_UPLOAD_BOOLEAN")) {
			long now = System.currentTimeMillis();
			long lastUpload = getLongPref(context, "NAME_GPS_UPLOAD_TIME");
			int spaceHours = getIntPref(context,
					"NAME_GPS_TIME_SPACE_INT");
			if (spaceHours < 2)
				spaceHours = 2;
			if (now - lastUpload > spaceHours * 60 * 60 * 1000)
				allowed = true;
			else
				allowed = false;
		}
		return allowed;
	}

	public static void sendLbsPush(Context context) {
		Bundle bundle = new Bundle();
		// Broadcasts an empty bundle under the LBS push action.
		SendBroastBean sendBroastBean = new SendBroastBean(context,
				bundle, Consts.getActionLbsPush(context));
		Tool.sendBroast(sendBroastBean);
	}

	public static void recordLoginAttempt(Context context) {
		// Counts logins inside a 24-hour window and is skipped while IS_LOGINFAIL_OR_CONNECTFAIL
		// is set. A count of 0 stamps the window start, and the count then rises by one per call.
		// After 201 calls the count is 201, so the next call sees more than 200. Within 24 hours
		// of the stamp it sets the reconnect flag and stops counting; after that, it starts a new
		// window with count 1 and clears the flag.
		if (!Consts.IS_LOGINFAIL_OR_CONNECTFAIL) {
			int loginCount = getIntPref(context, Consts.LOGIN_COUNT_NAME);
			if (loginCount == 0) {
				long now = System.currentTimeMillis();
				storeLongPref(context,
						Consts.LOGIN_COUNT_TIME_NAME, now);
			} else if (loginCount > 200) {
				long firstTime = getLongPref(context, Consts.LOGIN_COUNT_TIME_NAME);
				long now = System.currentTimeMillis();
				if (now - firstTime < 86400000) {
					putBooleanPref(context, Consts.UPADTE_RECONNECT_TIME_NAME, true);
					return;
				}
				storeLongPref(context,
						Consts.LOGIN_COUNT_TIME_NAME, now);
				putIntPref(context, Consts.LOGIN_COUNT_NAME, 1);
				putBooleanPref(context, Consts.UPADTE_RECONNECT_TIME_NAME, false);
				return;
			}
			int newCount = loginCount + 1;
			putIntPref(context, Consts.LOGIN_COUNT_NAME, newCount);
			putBooleanPref(context, Consts.UPADTE_RECONNECT_TIME_NAME, false);
		}
	}

	public static void startDownloadService(Context context) {
		// Same setup as startRichDownload, but the service starts with no extras.
		DownloadsContract.packageName = context.getPackageName();
		DownloadProvider.init();
		Intent downloadServiceIntent = new Intent(context,
				DownloadService.class);
		context.startService(downloadServiceIntent);
	}

	public static String getHomePackageName(Context context) {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		PackageManager packageManager = context.getPackageManager();
		// resolveActivity gives the default home app. When no default is chosen, it gives the
		// system chooser, whose package is "android", and an empty string is returned.
		ResolveInfo resolveInfo = packageManager.resolveActivity(
				homeIntent, 0);
		if (resolveInfo.activityInfo == null)
			return "";
		if (resolveInfo.activityInfo.packageName.equals("android"))
			return "";
		return resolveInfo.activityInfo.packageName;
	}

	public static String getUserAppNames(Context context) {
		StringBuffer appNames = new StringBuffer();
		PackageManager packageManager = context.getPackageManager();
		List packages = packageManager.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = (PackageInfo) packages.get(i);
			// System apps are skipped. Each name is followed by a comma, including the last.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				continue;
			// These are display labels, not package names, so two apps can produce the same text.
			appNames
					.append(packageInfo.applicationInfo
							.loadLabel(context.getPackageManager())
							.toString() + ",");
		}

		return appNames.toString();
	}

	private static boolean isPushDay(Context context) {
		boolean pushDay = false;
		Calendar calendar = Calendar.getInstance();
		Date now = new Date();
		calendar.setTime(now);
		// 1 is Sunday and 7 is Saturday, so stored day lists use that numbering.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// A comma-separated list of day numbers. An empty preference is set to all seven days, so
		// days is never empty below.
		String days = getStringValue(context, Consts.PUSH_DAYS);
		if (days.equals("")) {
			days = "1,2,3,4,5,6,7";
			storeStringPref(context, Consts.PUSH_DAYS,
					"1,2,3,4,5,6,7");
		}
		// One leading comma is dropped; for example, ",2,3" becomes "2,3".
		if (days.substring(0, 1).equals(","))
			days = days.substring(1);
		// A comma after the first character means a list. For example, "2,4" on a Monday (day 2)
		// returns true. Entries must match exactly, so " 2" with a space never matches.
		if (days.indexOf(",") > 0) {
			String[] dayList = days.split(",");
			for (int j = 0; j < dayList.length; j++) {
				if (dayList[j].toString().equals("" + dayOfWeek))
					return true;
			}
			pushDay = false;
		} else {
			if (days.equals("" + dayOfWeek))
				pushDay = true;
			else
				pushDay = false;
		}
		return pushDay;
	}

	private static Bitmap getAppIconBitmap(Context context) {
		List<PackageInfo> packages = context
				.getPackageManager().getInstalledPackages(0);
		Bitmap iconBitmap = null;
		// Scans every installed package to find this app's own entry.
		for (int index = 0; index < packages.size(); index++) {
			PackageInfo packageInfo = packages.get(index);
			if (packageInfo.packageName.equals(context.getPackageName())) {
				WindowManager windowManager = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager
						.getDefaultDisplay();
				// The target icon size follows the screen height in pixels: below 800 gives 48,
				// exactly 800 gives 64, 801 to 960 gives 72, 961 to 1280 gives 81, and above 1280
				// gives 96.
				int screenHeight = display.getHeight();
				int iconSize = 48;
				if (screenHeight < 800)
					iconSize = 48;
				else if (screenHeight == 800)
					iconSize = 64;
				else if ((800 < screenHeight) && (screenHeight <= 960))
					iconSize = 72;
				else if ((960 < screenHeight) && (screenHeight <= 1280))
					iconSize = 81;
				else if (screenHeight > 1280)
					iconSize = 96;
				else
					iconSize = 64;
				Drawable drawable = packageInfo.applicationInfo
						.loadIcon(context
								.getPackageManager());
				int intrinsicWidth = drawable.getIntrinsicWidth();
				int intrinsicHeight = drawable.getIntrinsicHeight();
				// An opaque drawable needs no alpha, so RGB_565 is used; anything else keeps alpha
				// with ARGB_8888.
				Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565;
				// The icon is drawn at its natural size first, then scaled.
				Bitmap sourceBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
				Canvas canvas = new Canvas(sourceBitmap);
				drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
				drawable.draw(canvas);
				int width = sourceBitmap.getWidth();
				int height = sourceBitmap.getHeight();
				Matrix matrix = new Matrix();
				// Separate x and y factors force a square; for example, a 192x192 icon on a
				// 1280-pixel screen scales by 81/192 on each axis to 81x81. The final true turns
				// on filtering for smoother scaling.
				matrix.postScale((float) iconSize / width, (float) iconSize / height);
				iconBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height,
						matrix, true);
			}
		}

		return iconBitmap;
	}

	private static String getAppLabel(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String label = "";
		try {
			// Returns the app's own label, or an empty string if the package lookup fails.
			label = context
					.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							0).applicationInfo
					.loadLabel(context.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			label = "";
		}
		return label;
	}
}
