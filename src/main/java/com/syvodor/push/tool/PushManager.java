/*
 * Public entry point of the push SDK, built around one lazily created shared instance. Its methods
 * check the app's manifest setup, store settings in shared preferences, or start PushService with
 * a Bundle whose "action" string tells the service what to do. connect runs verifyEnvironment
 * first, which needs a non-empty app key, the listed receivers, permissions and services, and the
 * native library; only then does it start the service and set the reconnect flag in Consts. The
 * other methods write flags into Consts or values into preferences, or send a package-restricted
 * broadcast for GPS uploads, and setTags keeps its last joined tag string on the instance.
 */
package com.syvodor.push.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.syvodor.push.bean.SendBroastBean;
import com.syvodor.push.exception.PushException;
import com.syvodor.push.service.PushService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category ZYPushInterface
 * zyPush对外接口类
 */
public class PushManager {

	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static PushManager instance;
	/**
	 * Comma-joined, trimmed tags from the latest setTags call with at most 100 tags; cleared at
	 * the start of each such call.
	 */
	private String tags = "";
	/**
	 * Trimmed tags longer than 40 characters from that same call, each followed by a comma, e.g. a
	 * 41-character tag t is recorded as "t,".
	 */
	private String invalidTags = "";
	/**
	 * Static, so shared across instances; setTags sets it true first and sets it false on any
	 * overlong tag.
	 */
	private static boolean tagsValid = true;

	/**
	 * 必须在AndroidManifest.xml中配置的Service列表，格式为"完整类名#说明"
	 */
	private static final String[] requiredServices = new String[] {
			"com.syvodor.push.service.PushService#推送服务",
			"com.syvodor.push.providers.downloads.DownloadService#推送下载服务"
	};

	/**
	 * 必须在AndroidManifest.xml中声明的权限列表，格式为"权限名#说明"
	 * */
	private static final String[] requiredPermissions = new String[] {
			"android.permission.INTERNET#网络访问权限",
			"android.permission.READ_PHONE_STATE#获取手机IMEI权限",
			"android.permission.ACCESS_NETWORK_STATE#获取网络状态权限",
			"com.zypush.permission.ACCESS_DOWNLOAD_MANAGER#自定义权限",// 用户获取后台下载管理器的权限
			"android.permission.SYSTEM_ALERT_WINDOW#悬浮窗体权限",
			"android.permission.GET_TASKS#当前任务权限",
			"android.permission.WAKE_LOCK#唤醒权限" };

	/**
	 * 必须在AndroidManifest.xml中配置的Receiver列表，格式为"完整类名#说明"
	 */
	private static final String[] requiredReceivers = new String[] {
			"com.syvodor.push.receiver.CheckConnectRecevier#心跳广播接收器",
			"com.syvodor.push.receiver.NetworkReceiver#网络改变广播接收器",
			"com.syvodor.push.providers.downloads.DownloadReceiver#下载广播接收器" };

	/**
	 * 在连接之前，验证环境
	 * 
	 * @param context
	 * @return
	 */
	private boolean verifyEnvironment(Context context) {
		// Returns true only if every check passes. Missing receivers, permissions or services give
		// false, while a missing app key, an unloaded native library or a PushException from
		// checkPermissions is thrown on to the caller of connect.
		boolean result = true;
		try {
			// 1. 配置appkey
			String appKey = Tool.getMetaDataByKey(context, "appkey");
			// Tool.getMetaDataByKey returns null when the entry is absent or empty, so both cases
			// fail here.
			boolean isValid = appKey != null && appKey.length() > 0;
			if (!isValid) {
				throw new PushException("请确认您AndroidManifest.xml内部是否成功配置appkey");
			}
			// 2. 检查Receiver和权限
			isValid = checkReceivers(context) && checkPermissions(context);
			// The && short-circuits, so permissions are not checked when a receiver is missing.
			if (!isValid) {
				return false;
			}

			// 3. 检查liblptcpjin.so是否加载
			isValid = Client.isLibraryLoaded();
			// Checked after the manifest checks, so a missing receiver or permission is reported
			// before a missing library.
			if (!isValid) {
				throw new PushException("请确认您的armeabi/liblptcpjin.so文件是否存在,位置是否正确");
			}
			// isValid is always true by this point. A missing service makes checkServices return
			// false.
			isValid = isValid && checkServices(context);
			if (!isValid) {
				return false;
			}

		} catch (Throwable e) {
			// 异常原样抛给调用者，不需要声明
			throw rethrow(e);
		}
		return result;
	}

	/**
	 * T is inferred as RuntimeException at the call site, so the unchecked cast lets any
	 * Throwable, checked or not, leave verifyEnvironment without a throws clause. The
	 * RuntimeException return type lets callers write "throw rethrow(e)" so the compiler sees the
	 * method end; it never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Loads the declared services, maps each required "class#label" pair, removes every declared
	 * service by name and treats any key left over as missing. A PushException on the first
	 * missing entry is caught and gives false; any other exception, such as NameNotFoundException,
	 * is printed and gives true.
	 */
	private static boolean checkServices(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			ServiceInfo[] services = packageInfo.services;
			HashMap<String, String> checkMap = new HashMap<String, String>();

			// 填充
			for (int index = 0; index < requiredServices.length; index++) {
				String parts[] = requiredServices[index].split("#");
				checkMap.put(parts[0], parts[1]);
			}
			// The map is non-empty here, so this loop throws on its first key.
			if(services == null || services.length == 0) {
				for (String serviceName : checkMap.keySet()) {
					throw new PushException("缺少" + checkMap.get(serviceName) + "[" + serviceName + "]");
				}
				return false;
			}
			for (int index = 0; index < services.length; index++) {
				ServiceInfo singleService = services[index];
				// ServiceInfo.name is the fully qualified class name, which is the form the keys
				// use.
				checkMap.remove(singleService.name);
			}
			// HashMap order is not fixed, so which missing service is reported first can vary.
			if (checkMap.size() > 0) {
				for (String serviceName : checkMap.keySet()) {
					throw new PushException("缺少" + checkMap.get(serviceName) + "[" + serviceName + "]");
				}
				return false;
			}
		} catch (PushException e) {
			// 缺少Service时验证不通过
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 验证Receiver参数是不是配置正确
	 * 
	 * @param context
	 * @return true -验证通过 false-验证不通过
	 */
	private static boolean checkReceivers(Context context) {
		// Same map-and-remove pattern as checkServices; isSuccess turns false only when a
		// PushException is caught.
		boolean isSuccess = true;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
			ActivityInfo[] receivers = packageInfo.receivers;
			HashMap<String, String> checkMap = new HashMap<String, String>();
			// 填充
			for (int index = 0; index < requiredReceivers.length; index++) {
				String parts[] = requiredReceivers[index].split("#");
				checkMap.put(parts[0], parts[1]);
			}

			// 如果为空
			if (receivers == null || receivers.length == 0) {
				// 列出所有不在项
				for (String serviceName : checkMap.keySet()) {
					// requiredReceivers has three entries, so this throws at once and the catch
					// sets isSuccess to false.
					throw new PushException("缺少" + checkMap.get(serviceName) + "[" + serviceName + "]");
				}
				return isSuccess;
			}
			for (int index = 0; index < receivers.length; index++) {
				ActivityInfo singleReceiver = receivers[index];
				checkMap.remove(singleReceiver.name);
			}
			// Leftover keys are required receivers the manifest lacks; the first one found throws.
			if (checkMap.size() > 0) {
				for (String serviceName : checkMap.keySet()) {
					throw new PushException("缺少" + checkMap.get(serviceName) + "[" + serviceName + "]");
				}
			}
		} catch (PushException e) {
			isSuccess = false;
			e.printStackTrace();
		} catch (Exception e) {
			// Failures other than a missing receiver, such as NameNotFoundException, leave
			// isSuccess true.
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Compares the manifest's requested permissions with the required list. Unlike the other
	 * checks, it shows a Toast and lets PushException escape to verifyEnvironment; only
	 * NameNotFoundException is caught, and that makes it return true.
	 */
	private static boolean checkPermissions(Context context) throws PushException {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			String[] services = packageInfo.requestedPermissions;
			// 转换成哈希映射
			HashMap<String, String> checkMap = new HashMap<String, String>();
			// 填充
			for (String line : requiredPermissions) {
				String[] parts = line.split("#");
				checkMap.put(parts[0], parts[1]);
			}

			if (services == null || services.length == 0) { // 未定义权限
				for (String serviceName : checkMap.keySet()) {
					// The throw below means only the first missing permission is reported.
					Toast.makeText(context, "缺少" + checkMap.get(serviceName) + "[" + serviceName + "]", Toast.LENGTH_LONG).show();
					throw new PushException("缺少" + checkMap.get(serviceName) + "[" + serviceName + "]");
				}
				return false;
			}
			for (String singleService : services) {
				// Removing a name that is not in the map does nothing, so extra permissions in the
				// manifest do not matter.
				checkMap.remove(singleService);
			}
			if (checkMap.size() > 0) {
				// 列出所有不在项
				for (String serviceName : checkMap.keySet()) {
					Toast.makeText(context, "缺少" + checkMap.get(serviceName) + "[" + serviceName + "]", Toast.LENGTH_LONG).show();
					throw new PushException("缺少" + checkMap.get(serviceName) + "[" + serviceName + "]");
				}
				return false;
			}
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * GPS坐标上传服务器
	 * 
	 * @param context
	 *            上下文对象
	 * @param longitude
	 *            GPS坐标的经度
	 * @param latitude
	 *            GPS坐标的维度
	 * @param type
	 *            坐标的类型
	 */
	public void UploadGpsMessage(Context context, String longitude, String latitude, String type) {
		// 1. 先经纬度的值进行判断
		double dlon = Double.parseDouble(longitude);
		// Double.parseDouble throws NumberFormatException on non-numeric text, and nothing here
		// catches it.
		double dlat = Double.parseDouble(latitude);
		// Both values must be strictly positive, e.g. longitude "-73.9" or latitude "0" is logged
		// as invalid and dropped.
		if (dlon > 0 && dlat > 0) {
			// An empty stored user id means no login has succeeded yet, so nothing is sent and the
			// Consts upload flags are cleared.
			String userId = PushUtils.getStringPref(context, "USERID_MESSAGE");
			int userIdLength = userId.length();
			if (userIdLength == 0) {
				Logger.debug("上传经纬度", "PushManager-------504---第一次,还未登陆成功>");
				if (Consts.IS_FIRST_JINGWEIDU_RUN) {
					Consts.IS_FIRST_JINGWEIDU_RUN = false;
				}
				Consts.IS_UPLOAD_JINGWEIDU_STATE = false;
			} else {
				// 下面进行检测，是否允许上传经纬度
				// 在Sp中是否允许上传经纬度的字段是不是打开
				Logger.debug("上传经纬度", "PushManager-----510--发送广播，上传经纬度->");
				// Sends only when uploads were enabled through isAllowUploadGpsMessage and
				// PushUtils.isUploadAllowed agrees. Tool.sendBroast limits the broadcast to this
				// app's package.
				if (PushUtils.getBooleanPref(context, "NAME_IS_ALLOW_UPLOAD_BOOLEAN")
						&& PushUtils.isUploadAllowed(context)) {
					Bundle content = new Bundle();
					content.putString("longitude", longitude);
					content.putString("latitude", latitude);
					content.putString("type", type);
					// 发送广播
					Tool.sendBroast((new SendBroastBean(context, content, Consts.getActionLbsPushUpload(context))));
				}
			}
		} else {
			Logger.info("Log", "[ZYPushInterface] 经纬度不合格");

		}
	};

	/**
	 * 设置别名
	 * 
	 * @param context
	 *            上下文
	 * @param alias
	 *            别名，URL编码后最大长度为40
	 */
	public void bindAlias(Context context, String alias) {
		try {
			// Encoding happens before the length test, so the limit counts encoded characters.
			// Each CJK character becomes three %XX groups (9 characters), so 4 such characters
			// (36) pass and 5 (45) are rejected. If encoding fails, the raw alias is checked and
			// sent.
			alias = URLEncoder.encode(alias, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (alias.length() > 40) {
			Logger.warn("Log", "[ZYPushInterface] 别名的最大长度不得超过40个字节...");
		} else {
			// 开启服务，绑定别名
			Intent intent = new Intent(context, PushService.class);
			Bundle content = new Bundle();
			content.putString("action", "ACTION_BINDALAIS");
			content.putString("alias", alias);
			intent.putExtras(content);
			// PushService reads the "action" and "alias" extras from this start intent.
			context.startService(intent);
		}
	}

	/**
	 * @category 清除别名
	 * @param context
	 *            上下文
	 */
	public void clearAlias(Context context) {
		// Encoding the empty string gives the empty string, so the length test passes and the
		// service always gets ACTION_CLEANALAIS with an empty alias.
		String alias = "";
		try {
			alias = URLEncoder.encode(alias, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (alias.length() > 40) {
			Logger.warn("Log", "[ZYPushInterface] 别名的最大长度不得超过40个字节...");
		} else {
			// 开启服务，清除别名
			Intent intent = new Intent(context, PushService.class);
			Bundle content = new Bundle();
			content.putString("action", "ACTION_CLEANALAIS");
			content.putString("alias", alias);
			intent.putExtras(content);
			context.startService(intent);
		}
	}

	/**
	 * 清除标签
	 * 
	 * @param context
	 *            上下文
	 */
	public void clearTags(Context context) {
		// 开启服务，清除标签
		Intent intent = new Intent(context, PushService.class);
		Bundle content = new Bundle();
		// Removal is signalled by Consts.ACTION_REMOVE_TAGS together with an empty "tags" extra.
		content.putString("action", Consts.ACTION_REMOVE_TAGS);
		content.putString("tags", "");
		intent.putExtras(content);
		context.startService(intent);
	}

	/**
	 * 检查AndroidManifest.xml配置后启动推送服务，并开启自动重连
	 * 
	 * @param context
	 *            上下文
	 * @return 是否启动了推送服务
	 */
	public boolean connect(Context context) {
		boolean result = true;
		Logger.info("Service", "[ZYpushInterface] checkAndroidManifest.xml");

		// Set before the checks, so it stays true even when they fail or throw.
		Consts.IS_START_CONNECT = true;
		boolean isSuccess = verifyEnvironment(context);
		if (isSuccess) {
			// verifyEnvironment has already thrown if the library was not loaded, so this repeats
			// that test.
			isSuccess = Client.isLibraryLoaded();
		} else {
			result = false;
		}
		if (isSuccess) {
			// connect(Context) always turns automatic reconnection on.
			Consts.isReAutoConnect = true;
			Intent intent = new Intent(context, PushService.class);
			context.startService(intent);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 检查AndroidManifest.xml配置后启动推送服务
	 * 
	 * @param context
	 * @param isReAutoConnect
	 *            是否自动重连
	 * @return 是否启动了推送服务
	 */
	public boolean connect(Context context, boolean isReAutoConnect) {
		// Same flow as connect(Context), except that Consts.isReAutoConnect takes the caller's
		// value instead of true.
		boolean result = true;

		Logger.info("Service", "[ZYpushInterface] checkAndroidManifest.xml");

		Consts.IS_START_CONNECT = true;
		boolean isSuccess = verifyEnvironment(context);
		if (isSuccess) {
			isSuccess = Client.isLibraryLoaded();
		} else {
			result = false;
		}
		if (isSuccess) {
			Consts.isReAutoConnect = isReAutoConnect;
			Intent intent = new Intent(context, PushService.class);
			context.startService(intent);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * @category 获取设备的唯一标识
	 * @param context
	 *            上下文
	 * @return
	 */
	public String getDeviceId(Context context) {
		// Returns the 32-character MD5 hex id built by Tool.getIMEI, not the raw IMEI.
		return Tool.getIMEI(context);
	}

	/**
	 * @category 是否允许上传经纬度的消息
	 * 
	 * @param context
	 *            上下文对象
	 * @param isAllow
	 *            true 是允许 false 不允许
	 * @param spanTime
	 *            上传的时间间隔
	 */
	public void isAllowUploadGpsMessage(Context context, boolean isAllow, int spanTime) {
		// Only stores the flag and interval; UploadGpsMessage reads NAME_IS_ALLOW_UPLOAD_BOOLEAN
		// before each upload.
		PushUtils.storeBooleanPref(context, "NAME_IS_ALLOW_UPLOAD_BOOLEAN", isAllow);
		PushUtils.putIntPref(context, "NAME_GPS_TIME_SPACE_INT", spanTime);
	}

	/**
	 * 智能提醒的设置
	 * 
	 * @param message
	 *            通知消息的内容
	 * @param days
	 *            开启的天数 必须在3-15天内
	 * @param startHour
	 *            开始的小时 0-23
	 * @param endHour
	 *            结束的小时 0-23
	 */
	public boolean isOpenRemind(Context context, boolean isOpen, String message, int days, int startHour, int endHour) {
		// True only when every parameter is in range and the service intent was sent. Any
		// exception is swallowed, and result is returned as it stood.
		boolean result = false;
		// Set on every call, even when the parameters are rejected.
		Consts.IS_START_ACTIVITY = true;
		try {
			// 检测参数
			boolean isOk = true;
			if (!isOpen && isOpen) {
				isOk = false;
			}
			// The literal text "null" or "NULL" is rejected like an empty message.
			if (message == null || message.equals("null") || message.equals("NULL") || message.length() <= 0) {
				isOk = false;
			}
			// E.g. days 2 or 16 fails, while days 3 with hours 22 and 6 passes, since start may be
			// later than end.
			if (days < 3 || days > 15) {
				isOk = false;
			}
			if (startHour < 0 || startHour > 23) {
				isOk = false;
			}
			if (endHour < 0 || endHour > 23) {
				isOk = false;
			}
			if (isOk) {
				Logger.debug("智能提醒", "PushManager------------217--智能提醒，参数合格->");
			}
			// Parse errors in the earlier setting are printed and do not stop the new one from
			// being saved.
			String oldRemindInfoString = PushUtils.getStringValue(context, Consts.OPEN_REMIND_MESSAGE_NAME);
			if (oldRemindInfoString.length() > 0) {
				try {
					JSONObject oldSetInfo = new JSONObject(oldRemindInfoString);
					// 旧的设置，内容
					if (oldSetInfo.has("content")) {
						String oldConetnt = oldSetInfo.getString("content");
					}
					if (oldSetInfo.has("days")) {
						String oldDayNum = oldSetInfo.getString("days");
					}
					if (oldSetInfo.has("startTime")) {
						String oldStartHour = oldSetInfo.getString("startTime");
					}
					if (oldSetInfo.has("endTime")) {
						String oldEndHour = oldSetInfo.getString("endTime");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (isOk) {
				if (isOpen) {
					Logger.info("Service", "[ZYPushInterface] 开启智能提醒...");
				} else {
					Logger.info("Service", "[ZYPushInterface] 关闭智能提醒...");
				}
				// Numbers are stored as strings, isOpen as a boolean and openTime as epoch
				// milliseconds. They go under the key read above, so each valid call replaces the
				// previous setting.
				JSONObject saveSetObject = new JSONObject();
				try {
					// 本次设置的内容
					saveSetObject.put("content", message + "");
					// 开始小时
					saveSetObject.put("startTime", startHour + "");
					// 结束小时
					saveSetObject.put("endTime", endHour + "");
					// 设置的天数
					saveSetObject.put("days", days + "");
					// 是否开启
					saveSetObject.put("isOpen", isOpen);
					// 本次设置的时间
					saveSetObject.put("openTime", System.currentTimeMillis());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 本次设置信息，存储到sp
				PushUtils.storeStringPref(context, Consts.OPEN_REMIND_MESSAGE_NAME, saveSetObject.toString());
				// 开启服务，通知智能提醒设置
				Intent intent = new Intent(context, PushService.class);
				Bundle content = new Bundle();
				content.putString("action", Consts.IS_OPEN_REMIND_ACTION);
				// This extra is always true; whether reminding is on or off is carried only by the
				// stored isOpen field.
				content.putBoolean("open", true);
				intent.putExtras(content);
				context.startService(intent);
				result = true;
				Logger.debug("智能提醒", "PushManager-------218------->" + saveSetObject.toString());
			} else {
				result = false;
				Logger.warn("Service", "[ZYPushInterface] 开启智能提醒参数不合格...");
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * @category 是否显示收到的消息
	 * @param isShowNotificationMessage
	 *            true-显示，false-不显示
	 */
	public void isShowNotificationMessage(boolean isShowNotificationMessage) {
		// Kept only in the Consts field, not written to preferences.
		Consts.IS_SHOW_NOTIFICATION_LOG = isShowNotificationMessage;
	}

	/**
	 * @category 暂停或恢复消息接收
	 * @param isStop
	 *            true---- 暂停消息接收 false---- 恢复消息接收
	 */
	public void isStopMessage(Context context, boolean isStop) {
		// Both branches start PushService with only an "action" extra: STOPMESSAGE pauses delivery
		// and STARTMESSAGE resumes it.
		if (isStop) {
			// 开启服务，暂停消息接收
			Intent intent = new Intent(context, PushService.class);
			Bundle content = new Bundle();
			content.putString("action", "STOPMESSAGE");
			intent.putExtras(content);
			context.startService(intent);
		} else {

			// 开启服务，恢复消息接收
			Intent intent = new Intent(context, PushService.class);
			Bundle content = new Bundle();
			content.putString("action", "STARTMESSAGE");
			intent.putExtras(content);
			context.startService(intent);

		}
	}

	/**
	 * @category 设置是否显示日志
	 * @param showLog
	 *            true-显示，false-不显示
	 * */
	public void setLogDisplay(boolean showLog) {
		if (showLog) {
			Logger.info("Service", "[ZYPushInterface] 显示调试日志...");
		} else {
			Logger.info("Service", "[ZYPushInterface] 不显示调试日志...");
		}
		Consts.IS_SHOW_LOG = showLog;
	}

	/**
	 * 设置app在通知栏中的图标
	 * 
	 * @param resId
	 *            对应的资源id
	 */
	public void setNotificationIcon(Context context, int resId) {
		// The resource id is stored in preferences under Consts.NOTIFICATION_ICON_NAME.
		PushUtils.putIntPref(context, Consts.NOTIFICATION_ICON_NAME, resId);
	}

	/**
	 * @category 设置推送消息接收的日期和时间段
	 * @param date
	 *            接收消息的日期
	 * @param startTime
	 *            开始的时间
	 * @param endTime
	 *            结束的时间
	 * 
	 */
	public void setPushReceviceTime(Context context, String date, String startTime, String endTime) {
		// The three strings are stored as given, with no format check.
		PushUtils.storeStringPref(context, Consts.PUSH_DAYS, date);
		PushUtils.storeStringPref(context, Consts.PUSH_START_TIME, startTime);
		PushUtils.storeStringPref(context, Consts.PUSH_END_TIME, endTime);
		Logger.info("Log", "[ZYPushInterface] 设置推送接收时间成功...");
	}

	/**
	 * @category 设置标签
	 * @param context
	 *            上下文
	 * @param tags
	 *            数据类型必须为List<String>,最多100个标签,单个标签最大长度为40
	 * 
	 */
	public void setTags(Context context, List<String> tags) {
		// Reset before the size check, so a list over 100 leaves it true while tags and
		// invalidTags keep their previous values.
		tagsValid = true;
		if (tags.size() <= 100) {
			// 用逗号拼接所有标签
			this.tags = "";
			this.invalidTags = "";
			for (int index = 0; index < tags.size(); index++) {
				// Length is measured after trim, so surrounding spaces do not count. An overlong
				// tag is still joined into tags but stops sending below.
				if (tags.get(index).trim().length() > 40) {
					tagsValid = false;
					this.invalidTags = this.invalidTags.concat(tags.get(index).trim() + ",");
				}
				// The three branches add a comma after every tag except the last, so every size
				// gives the same result, e.g. [" a", "b ", "c"] becomes "a,b,c".
				if (tags.size() == 1) {
					this.tags = this.tags.concat(tags.get(index).trim());
				} else if (tags.size() == 2) {
					if (index == 0) {
						this.tags = this.tags.concat(tags.get(index).trim() + ",");
					} else {
						this.tags = this.tags.concat(tags.get(index).trim());
					}
				} else if (tags.size() > 2) {
					if (tags.size() - 1 != index) {
						this.tags = this.tags.concat(tags.get(index).trim() + ",");
					} else {
						this.tags = this.tags.concat(tags.get(index).trim());
					}
				}
			}
			Logger.warn("Log", "标签的组装------------------->" + this.tags);

			String resultTagsString = this.tags;

			// 检查标签
			if (resultTagsString.length() == 0) {
				Logger.info("Service", "[ZYPushInterface] 标签不能为空...");
				return;
			} else if (!tagsValid) {
				Logger.warn("Log", "[ZYPushInterface] 单个标签的最小长度为1，最大长度为40...");
				Logger.warn("Log", "[ZYPushInterface] 不合格的标签: " + invalidTags);
				return;
			} else {
				// 表示标签是没问题的，进行编码
				try {
					Logger.debug("Log", "标签的长度为----------->" + resultTagsString.split(",").length);
					// Encoding turns each comma into %2C, e.g. "a,b" is sent as "a%2Cb".
					resultTagsString = URLEncoder.encode(resultTagsString, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// 开启服务，设置标签
				Intent intent = new Intent(context, PushService.class);
				Bundle content = new Bundle();
				content.putString("action", Consts.ACTION_SET_TAGS);
				content.putString("tags", resultTagsString);
				intent.putExtras(content);
				context.startService(intent);
			}

		} else {
			Logger.warn("Log", "[ZYPushInterface] 最多可以设置100个标签...");
		}
	}
}
