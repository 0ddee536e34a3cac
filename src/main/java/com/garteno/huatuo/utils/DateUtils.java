/*
 * Static helpers that parse a date-time string, format the date part and pick a label for an hour
 * of the day.
 */
package com.garteno.huatuo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * "yyyy-MM-dd H:m"（时、分可不补零）转为日期，格式不对为 null
	 */
	public static Date getDate(String str) {
		try {
			// A new SimpleDateFormat each call, since the class is not thread-safe. Parsing is
			// lenient and reads only a prefix, so 8:7 gives 08:07, a minute of 75 rolls into the
			// next hour, and text after the minutes is ignored.
			return new SimpleDateFormat("yyyy-MM-dd H:m").parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 日期部分 yyyy-MM-dd
	 */
	public static String toString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 钟点的称呼
	 */
	public static String getFriendlyTime(int hour) {
		// The checks run in order, so each branch covers the range from the previous bound up; 13
		// fails < 12 and passes < 14, negative hours get the first label, and 18 or more,
		// including values past 23, get the last.
		if (hour < 6) {
			return "凌晨";
		} else if (hour < 9) {
			return "早上";
		} else if (hour < 12) {
			return "上午";
		} else if (hour < 14) {
			return "中午";
		} else if (hour < 18) {
			return "下午";
		}
		return "晚上";
	}
}
