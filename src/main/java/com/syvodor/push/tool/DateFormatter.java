/*
 * Formats epoch milliseconds in the default time zone, making a new formatter on each call so
 * threads share no formatter state.
 */
package com.syvodor.push.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

	/** 统计数据里的时间：yyyy-MM-dd HH:mm:ss */
	public static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
