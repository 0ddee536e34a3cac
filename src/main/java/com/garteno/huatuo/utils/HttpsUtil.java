/*
 * Builds request URLs by joining a base address, a class name and a method name with slashes.
 */
package com.garteno.huatuo.utils;

/**
 * 请求地址：服务器地址 + 类名 + 方法名
 */
public class HttpsUtil {

	/** 服务器地址，由系统属性 huatuo.server 设定 */
	public static String BASE_URL = System.getProperty("huatuo.server", "http://127.0.0.1:8765");

	/** 物流查询（快递100）地址，由系统属性 huatuo.kuaidi 设定 */
	public static String KUAIDI_URL = System.getProperty("huatuo.kuaidi", "http://api.kuaidi100.com/api");

	/**
	 * Reads BASE_URL on each call, so reassigning it changes later URLs; ("cart", "CartDo") gives
	 * BASE_URL + "/cart/CartDo".
	 */
	public static String getConnectionUrl(String className, String method) {
		return BASE_URL + "/" + className + "/" + method;
	}
}
