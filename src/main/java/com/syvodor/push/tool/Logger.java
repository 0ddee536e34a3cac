/*
 * Routes each level to android.util.Log, gated on Consts.IS_SHOW_LOG; d, log and trace are all
 * aliases of debug.
 */
package com.syvodor.push.tool;

import android.util.Log;

/**
 * SDK日志，只在Consts.IS_SHOW_LOG打开时输出
 */
public class Logger {

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void trace(String tag, String msg) {
		debug(tag, msg);
	}

	public static void debug(String tag, String msg) {
		// The flag is read on every call, so changing it at runtime switches logging on or off at
		// once.
		if (Consts.IS_SHOW_LOG) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (Consts.IS_SHOW_LOG) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (Consts.IS_SHOW_LOG) {
			Log.w(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (Consts.IS_SHOW_LOG) {
			Log.e(tag, msg);
		}
	}

	public static void verbose(String tag, String msg) {
		if (Consts.IS_SHOW_LOG) {
			Log.v(tag, msg);
		}
	}
}
