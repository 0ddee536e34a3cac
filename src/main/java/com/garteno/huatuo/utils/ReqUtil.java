/*
 * Signs request parameters, sends them as HTTP GET or multipart form requests through FastHttp,
 * and drives one shared loading dialog. The connect overloads stamp a timestamp and random value,
 * compute an MD5 signature with signMap, append those to the caller's map, then hand off to ajax.
 * Callbacks from getCallBack turn the response status into a success call or a toast and then call
 * endDialog. The dialog state lives in static fields that showDialog writes before posting to
 * showHandler, so each request overwrites the previous request's context and message.
 */
package com.garteno.huatuo.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.InternetConfig;
import com.common.internet.ResponseEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 程序数据请求类,负责请求签名,但不负责数据的解析
 */
public class ReqUtil {

	private final static String SIGNKEY = "YOUR_SIGN_KEY";
	private static String dialogMessage = "";
	private static ProgressDialog dialog;
	private static Context dialogContext;// dialog所属的界面
	private static Context context;
	/**
	 * Created with the no-argument constructor, so this handler and endHandler post to the looper
	 * of the thread that first initializes ReqUtil, normally the UI thread.
	 */
	private static Handler showHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// A dialog is rebuilt only when none exists or the requesting context differs from
				// the one it was built for, so the message text is applied only at creation; a
				// later call from the same context keeps the old text.
				if (dialog == null || dialogContext != context) {// 换了界面则为新界面新建
					dialogContext = context;
					dialog = new ProgressDialog(context);
					dialog.setIndeterminate(false); // 设置显示方式
					dialog.setCancelable(true); // 设置可以关闭
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage(dialogMessage);
				}
				if(!dialog.isShowing()){
					dialog.show(); // 创建并显示
				}
			} catch (Exception e) {

			}
		}

	};

	private static Handler endHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

		}
	};

	/**
	 * 请求数据并且附带请求回调,带签名
	 * 
	 * @param params
	 *            ，参数
	 * @param className
	 *            ，请求的类名 例如：Shop
	 * @param mothed
	 *            ，方法名，例如 shoplist，与类名组合成请求地址
	 * @param key
	 *            ，请求标识
	 * @param context
	 *            ，上下文
	 * @param callback
	 *            ，执行回调
	 * @param chinaKey
	 *            哪些字段的值含有中文
	 */
	public static void connect(HashMap<String, String> params,
			String className, String mothed, int key, Context context,
			AjaxCallBack callback, String... chinaKey) {
		// The signed variant with chinaKey never shows the loading dialog; a call that passes no
		// chinaKey resolves to the non-varargs overload below, which does show it.
		String timeStamp = System.currentTimeMillis() + "";
		// Random value is an integer from 0 to 999, turned into text.
		String randomValue = ((int) (Math.random() * 1000)) + "";
		// The signature is computed before timeStamp, randomValue and sign are put into params, so
		// sign never signs itself.
		String sign = signMap(params, timeStamp, randomValue, chinaKey);
		// Null or empty params are sent without timeStamp, randomValue or sign, and the signature
		// computed above is discarded; otherwise the caller's map is changed in place.
		if (params != null && params.size() > 0) {
			params.put("timeStamp", timeStamp);
			params.put("randomValue", randomValue);
			params.put("sign", sign);
		}
		ajax(className, mothed, key, params, context, callback);
	}
	
	/**
	 * 显示loading画面，请求数据并且附带请求回调,带签名
	 * 
	 * @param params
	 *            ，参数
	 * @param className
	 *            ，请求的类名 例如：Shop
	 * @param mothed
	 *            ，方法名，例如 shoplist，与类名组合成请求地址
	 * @param key
	 *            ，请求标识
	 * @param context
	 *            ，上下文
	 * @param callback
	 *            ，执行回调
	 */
	public static void connect(HashMap<String, String> params,
			String className, String mothed, int key, Context context,
			AjaxCallBack callback) {
		Tools.Log("params:"+params);
		showDialog(context, "数据加载中...");// 显示loading画面
		String timeStamp = System.currentTimeMillis() + "";
		String randomValue = ((int) (Math.random() * 1000)) + "";
		String sign = signMap(params, timeStamp, randomValue, "");
		if (params != null && params.size() > 0) {
			params.put("timeStamp", timeStamp);
			params.put("randomValue", randomValue);
			params.put("sign", sign);
		}
		ajax(className, mothed, key, params, context, callback);
	}
	public static void connect(HashMap<String, String> params,HashMap<String, File> file,
			String className, String mothed, int key, Context context,
			AjaxCallBack callback) {
		showDialog(context, "数据加载中...");// 显示loading画面
		String timeStamp = System.currentTimeMillis() + "";
		String randomValue = ((int) (Math.random() * 1000)) + "";
		String sign = signMap(params, timeStamp, randomValue, "");
		if (params != null && params.size() > 0) {
			params.put("timeStamp", timeStamp);
			params.put("randomValue", randomValue);
			params.put("sign", sign);
		}
		ajax(className, mothed, key,params,file, context, callback);
	}

	/**
	 * 请求数据并且附带请求回调,不签名
	 * 
	 * @param params
	 *            ，参数
	 * @param className
	 *            ，请求的类名 例如：Shop
	 * @param mothed
	 *            ，方法名，例如 shoplist，与类名组合成请求地址
	 * @param key
	 *            ，请求标识
	 * @param context
	 *            ，上下文
	 * @param callback
	 *            ，执行回调
	 */
	public static void lxconnect(HashMap<String, String> params,
			String className, String mothed, int key, Context context,
			AjaxCallBack callback) {
		ajax(className, mothed, key, params, context, callback);
	}

	/**
	 * 发送GET请求
	 * 
	 * @param className
	 *            ，类名
	 * @param mothed
	 *            ，方法名
	 * @param key
	 *            ，请求标识
	 * @param context
	 *            ，上下文
	 * @param callback
	 *            ，执行回调
	 */
	public static void ajax(String className, String mothed, int key,
			HashMap<String, String> params, Context context,
			AjaxCallBack callback) {
		// The GET path does not read key or context; only the URL, params and callback reach
		// FastHttp.
		FastHttp.ajaxGet(HttpsUtil.getConnectionUrl(className, mothed), params,
				null, callback);
	}
	
	public static void ajax(String className, String mothed, int key,
			HashMap<String, String> params,HashMap<String, File> file, Context context,
			AjaxCallBack callback) {
		InternetConfig internetConfig = new InternetConfig();
		// The request identifier travels to FastHttp only on this form path, through
		// InternetConfig.
		internetConfig.setKey(key);
		String url = HttpsUtil.getConnectionUrl(className, mothed);
		Tools.Log("url:"+url);
		FastHttp.ajaxForm(url, params,file, internetConfig, callback);
	}

	/**
	 * 获取统一的处理请求状态的回调
	 * 
	 * @param context
	 *            上下文
	 * @param successCallBack
	 *            请求成功状态的回调
	 */
	public static AjaxCallBack getCallBack(final Context context,
			final SuccessCallBack successCallBack) {
		return new AjaxCallBack() {
			@Override
			@SuppressLint("ShowToast")
			public void callBack(ResponseEntity status) {
				// Status 0 calls the success callback, 1 to 3 show a short toast, and any other
				// value does neither; in every case endDialog runs afterwards.
				switch (status.getStatus()) { // 判断请求返回的状态
				case 0: { // 成功
					successCallBack.get(status);
					break;
				}
				case 1: { // 地址出错
					Toast.makeText(context, "访问地址错误,请检查地址是否有效...",
												Toast.LENGTH_SHORT).show();
					break;
				}
				case 2: { // 请求的时候网络出错
					Toast.makeText(context, "网络错误,请检查链接的网络是否有效...",
												Toast.LENGTH_SHORT).show();
					break;
				}
				case 3: { // 服务器繁忙
					Toast.makeText(context, "服务器繁忙,请稍候...",
												Toast.LENGTH_SHORT).show();
					break;
				}
				}
				endDialog();
			}

			@Override
			public boolean stop() {
				// Returning false lets FastHttp go on delivering to this callback.
				return false;
			}
		};
	}

	/**
	 * 显示正在加载中的扭扭提示框
	 */
	public static void showDialog(Context context, String s) {
		// Stored in static fields because showHandler reads them later when the posted message is
		// handled.
		ReqUtil.context = context;
		ReqUtil.dialogMessage = s;
		Message msg = new Message();
		showHandler.sendMessage(msg);
	}

	/*
	 * 请求成功状态的回调接口
	 */
	public interface SuccessCallBack {
		/**
		 * 请求成功时回调
		 */
		public void get(ResponseEntity status);
	}

	/**
	 * 生成请求参数的签名
	 * 
	 * @param params
	 *            ，请求的参数
	 * @param chinaKey
	 *            ，参数中哪些字段含有中文
	 */
	public static String signMap(HashMap<String, String> params,
			String timeStamp, String randomValue, String... chinaKey) {
		String strWait = "";
		// Signs a copy, so the added key entry never reaches the caller's map.
		HashMap<String, String> map = new HashMap<String, String>();
		if (params != null) {
			map.putAll(params);
		}
		if (params != null && params.size() > 0) {
			// These puts overwrite any caller entries with the same names in the copy.
			map.put("key", SIGNKEY);
			map.put("timeStamp", timeStamp);
			map.put("randomValue", randomValue);
			// TreeMap orders entries by natural String order; params {b=2, a=1} with timestamp T
			// and random R give "a=1&b=2&key=<sign key>&randomValue=R&timeStamp=T" before hashing.
			TreeMap<String, String> sortedMap = new TreeMap<String, String>(map);
			Iterator<Map.Entry<String, String>> iterator = sortedMap.entrySet()
					.iterator();
			
			while (iterator.hasNext()) {
				Map.Entry<String, String> next = iterator.next();
				boolean flag = hasKey(next.getKey(), chinaKey);
				if (flag) {
					String value = next.getValue();
					strWait += next.getKey() + "=" + value + "&";
				} else {
					strWait += next.getKey() + "=" + next.getValue() + "&";
				}
			}
			// Drops the trailing ampersand left by the loop; with null or empty params strWait
			// stays empty and that empty string is hashed.
			strWait = strWait.substring(0, strWait.length() - 1);
		}
		return MD5.GetMD5Code(strWait);
	}

	/**
	 * 判断key是否存在数组中
	 */
	public static boolean hasKey(String key, String... keys) {
		boolean returnValue = false;
		// True when any non-empty entry equals key; an empty array returns false.
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != "") {
				if (keys[i].equals(key)) {
					returnValue = true;
				}
			}
		}
		return returnValue;
	}

	/**
	 * 取消loading画面的显示
	 */
	public static void endDialog() {
		// Dismissal is posted to endHandler so it runs on the handler's thread; it does nothing
		// unless a dialog is showing.
		Message msg = new Message();
		endHandler.sendMessage(msg);
	}

}
