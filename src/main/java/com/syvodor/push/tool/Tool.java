/*
 * Static helpers shared by the push code: network availability, a device id hashed from hardware
 * and system values, and the app key read from manifest meta-data. They also keep a connection
 * flag in the "App_Info" preferences and register receivers or send broadcasts described by bean
 * objects. getIMEI overwrites its three input fields on each call, and PACKAGENAME stays null
 * until setPACKAGENAME is called.
 */
package com.syvodor.push.tool;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syvodor.push.bean.RegistBroastBean;
import com.syvodor.push.bean.SendBroastBean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tool {
	/**
	 * Last values computed by getIMEI, overwritten on every call.
	 */
	static String imei;
	static String buildInfo;
	static String androidId;

	/**
	 * True only when an active network exists and reports itself available; a missing
	 * ConnectivityManager gives false.
	 */
	public static boolean NetworkDetector(Context context) {
		boolean flag = false;
		ConnectivityManager connect = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connect == null) {
			flag = false;
		} else {
			NetworkInfo activeInfo = connect.getActiveNetworkInfo();
			flag = activeInfo != null && activeInfo.isAvailable();
		}
		return flag;
	}

	public static String getIMEI(Context context) {

            imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            // Thirteen digits, each the length modulo 10 of one Build field, e.g. a MODEL of
            // "Pixel 5" (7 characters) adds 7 and a 12-character field adds 2.
            buildInfo = (new StringBuilder()).append(Build.BOARD.length() % 10).append(Build.BRAND.length() % 10)
                    .append(Build.CPU_ABI.length() % 10).append(Build.DEVICE.length() % 10).append(Build.DISPLAY.length() % 10)
                    .append(Build.HOST.length() % 10).append(Build.ID.length() % 10).append(Build.MANUFACTURER.length() % 10)
                    .append(Build.MODEL.length() % 10).append(Build.PRODUCT.length() % 10).append(Build.TAGS.length() % 10)
                    .append(Build.TYPE.length() % 10).append(Build.USER.length() % 10).toString();

            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // StringBuilder appends a null IMEI or Android ID as the text "null", so the hash
            // always gets an input.
            String ids = (new StringBuilder()).append(imei).append(buildInfo).append(androidId).toString();

            MessageDigest msgDigest = null;
            try {
                msgDigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            msgDigest.update(ids.getBytes(), 0, ids.length());
            byte uid[] = msgDigest.digest();
            String uniqueID = new String();
            // Each of the 16 digest bytes becomes two lowercase hex digits, padded with a leading
            // 0 when the value is 15 or less, e.g. byte 0x0A gives "0a" and byte -1 gives "ff".
            // The 32 characters are upper-cased at the end.
            for (int i = 0; i < uid.length; i++) {
                int intTemp = uid[i] & 0xff;
                if (intTemp <= 15)
                    uniqueID = (new StringBuilder(String.valueOf(uniqueID))).append("0").toString();
                uniqueID = (new StringBuilder(String.valueOf(uniqueID))).append(Integer.toHexString(intTemp)).toString();
            }
            return uniqueID.toUpperCase();

	}

	public static String getMetaDataByKey(Context context, String keyName) {
		String valueString = null;
		String pname = context.getPackageName();
		try {
			// Without GET_META_DATA, metaData would be null.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pname, PackageManager.GET_META_DATA);
			if(appInfo.metaData != null) {
				// The value comes from the "ZYPUSH_APPKEY" entry; null is returned when it is
				// missing or empty, or when the package is not found.
				String appKey = appInfo.metaData.getString("ZYPUSH_APPKEY");
				if(appKey != null && appKey.length() > 0)
					valueString = appKey;
			}
		} catch(PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		return valueString;
	}

	public static String getPACKAGENAME() {
		return PACKAGENAME;
	}

	/**
	 * Reads the flag written by setStoreState, or false if it was never written.
	 */
	public static boolean getStoreState(Context context) {
		// 1. 得到共享sp
		SharedPreferences sp = context.getSharedPreferences("App_Info", Context.MODE_PRIVATE);
		// 2. 得到存储的值
		boolean result = sp.getBoolean(Consts.CONNECT_STATE_NAME, false);
		// 返回结果值
		return result;
	}

	public static void registReceiver(RegistBroastBean bean) {
		IntentFilter intentFilter = new IntentFilter(bean.getAction());
		// The receiver is registered on the bean's activity for exactly one action.
		bean.getActivity().registerReceiver(bean.getReceiver(), intentFilter);
	}

	public static void sendBroast(SendBroastBean bean) {
		Intent intent = new Intent(bean.getAction());
		intent.putExtras(bean.getExtras());
		// setPackage limits delivery to receivers in the sending app's own package.
		intent.setPackage(bean.getContext().getPackageName());
		bean.getContext().sendBroadcast(intent);
	}

	public static void setPACKAGENAME(String str) {
		PACKAGENAME = str;
	}

	/**
	 * commit writes synchronously, so the flag is on disk when this returns.
	 */
	public static void setStoreState(Context context, boolean state) {
		// 1. 得到共享sp
		SharedPreferences sp = context.getSharedPreferences("App_Info", Context.MODE_PRIVATE);
		// 2. 存储标致，是不是已经连接
		SharedPreferences.Editor editor = sp.edit();
		// 3. 存入当前连接的状态
		editor.putBoolean(Consts.CONNECT_STATE_NAME, state);
		// 4.提交
		editor.commit();
	}

	/**
	 * Null until setPACKAGENAME is called; getPACKAGENAME returns it as stored.
	 */
	private static String PACKAGENAME = null;

}
