/*
 * Holds static settings and flags that the push classes read and write directly, plus fixed
 * preference and bundle keys. It also builds broadcast actions and HTTP addresses for each app.
 * Each action builder appends the package name, so apps on one device get distinct actions. The
 * HTTP builders read SERVER_HOST and HTTP_PORT on every call, so changing those fields redirects
 * later requests.
 */
package com.syvodor.push.tool;

import android.content.Context;
import android.os.Environment;

import com.syvodor.push.bean.DownloadBean;
import com.syvodor.push.bean.PackageNameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送SDK的常量、开关和各应用的广播action
 */
public class Consts {

	/** 推送服务器地址（TCP）和统计/提醒的HTTP端口，运行和测试时指向本机的服务器 */
	public static String SERVER_HOST = "127.0.0.1";
	/**
	 * Port of the framed TCP connection that PushClient opens.
	 */
	public static int SERVER_PORT = 9300;
	/**
	 * Port for the HTTP endpoints built below, on the same host as the TCP connection.
	 */
	public static int HTTP_PORT = 9301;

	public static boolean IS_SHOW_LOG = false;
	public static boolean IS_SHOW_NOTIFICATION_LOG = true;
	public static boolean IS_START_CONNECT = false;
	/**
	 * PushClient.reconnect returns early while either this or RESULT_CONNECT is false.
	 */
	public static boolean isReAutoConnect = true;
	public static boolean IS_START_ACTIVITY = false;
	public static boolean IS_FIRST_JINGWEIDU_RUN = true;
	public static boolean IS_UPLOAD_JINGWEIDU_STATE = false;
	public static boolean IS_SEND_PUSH = false;
	/**
	 * Volatile because ReminderRunnable sets it on one thread while RetryRunnable polls it from
	 * another.
	 */
	public static volatile boolean IS_SUCCESS_GET_REMIND_RESULT = false;
	/**
	 * Raised when a TCP connect or a login fails, and cleared by a successful login in
	 * MessageManager.
	 */
	public static boolean IS_LOGINFAIL_OR_CONNECTFAIL = false;
	public static boolean RESULT_CONNECT = true;
	/**
	 * Once this is true, PushClient.uploadCounts starts no further upload; the flag below holds
	 * the parsed result of the last upload reply.
	 */
	public static boolean ACTIVE_COUNT_IS_UPLOAD = false;
	public static boolean ACTIVE_COUNT_IS_UPLOAD_SUCCESS = false;

	public static PackageNameBean PNBean = null;
	/**
	 * Promotion apps received so far; MessageManager removes entries with a matching key on the
	 * main thread before adding the new ones.
	 */
	public static List<DownloadBean> huiTuiList = new ArrayList<DownloadBean>();
	public static List<DownloadBean> downList = null;

	// PushService的"action"
	public static final String ACTION_SET_TAGS = "ACTION_SET_TAGS";
	public static final String ACTION_REMOVE_TAGS = "ACTION_REMOVE_TAGS";
	public static final String IS_OPEN_REMIND_ACTION = "IS_OPEN_REMIND_ACTION";

	// 发给应用的广播的key和bundle字段
	public static final String MESSAGE_KEY_NOTIFICATION = "MESSAGE_KEY_NOTIFICATION";
	public static final String MESSAGE_BACK_FLAG = "MESSAGE_BACK_FLAG";
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	public static final String NOTIFICATION_CONTENT = "NOTIFICATION_CONTENT";
	public static final String NOTIFICATION_EXT = "NOTIFICATION_EXT";

	// SharedPreferences的key
	public static final String NOTIFICATION_ICON_NAME = "NOTIFICATION_ICON_NAME";
	public static final String OPEN_REMIND_MESSAGE_NAME = "OPEN_REMIND_MESSAGE_NAME";
	public static final String PUSH_DAYS = "PUSH_DAYS";
	public static final String PUSH_START_TIME = "PUSH_START_TIME";
	public static final String PUSH_END_TIME = "PUSH_END_TIME";
	public static final String LOGIN_COUNT_NAME = "LOGIN_COUNT_NAME";
	public static final String LOGIN_COUNT_TIME_NAME = "LOGIN_COUNT_TIME_NAME";
	public static final String UPADTE_RECONNECT_TIME_NAME = "UPADTE_RECONNECT_TIME_NAME";
	public static final String CONNECT_STATE_NAME = "CONNECT_STATE_NAME";
	/** 上次向服务器取提醒周期的时间，毫秒数的字符串 */
	public static final String REMIND_LAST_TIME_CONNECT_SERVICE = "REMIND_LAST_TIME_CONNECT_SERVICE";
	public static final String UNISTALL_FILE_NAME = "Unistall_Info";

	/** 统计文件目录，以"/"结尾 */
	public static final String SD_DIR = Environment.getExternalStorageDirectory() + "/ZYDownLoad/count/";
	public static final String COUNT_FILE_ADDRESS = SD_DIR + "count.txt";

	/**
	 * For package com.example.app this gives com.syvodor.push.RECEIVE.com.example.app.
	 */
	public static String getACTION_RECEIVER_KEY(Context context) {
		return "com.syvodor.push.RECEIVE." + context.getPackageName();
	}

	public static String getActionNotificationOpened(Context context) {
		return "com.syvodor.push.NOTIFICATION_OPENED." + context.getPackageName();
	}

	public static String getActionLbsPush(Context context) {
		return "com.syvodor.push.LBS." + context.getPackageName();
	}

	public static String getActionLbsPushUpload(Context context) {
		return "com.syvodor.push.LBS_UPLOAD." + context.getPackageName();
	}

	public static String getActionHutuiCount(Context context) {
		return "com.syvodor.push.HUTUI_COUNT." + context.getPackageName();
	}

	public static String getActionRestart(Context context) {
		return "com.syvodor.push.RESTART." + context.getPackageName();
	}

	public static String getActionRichDownload(Context context) {
		return "com.syvodor.push.RICH_DOWNLOAD." + context.getPackageName();
	}

	/**
	 * Joins SERVER_HOST and HTTP_PORT with no trailing slash, so each path below starts with one.
	 */
	private static String httpAddress() {
		return "http://" + SERVER_HOST + ":" + HTTP_PORT;
	}

	public static String getUploadCountAddress(String userId) {
		return httpAddress() + "/count?userId=" + userId;
	}

	/** 富媒体播放/暂停按钮图标的地址 */
	public static String getIconAddress(String name) {
		return httpAddress() + "/rpush/client/ico/" + name;
	}

	/** 智能提醒周期的查询地址 */
	public static String getRemindAddress(String appKey) {
		return httpAddress() + "/remind?appkey=" + appKey;
	}
}
