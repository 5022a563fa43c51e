/*
 * Thin wrappers over android.util.Log. They use the tag "DPS" by default and drop info, warning,
 * debug and verbose messages while DEBUG is false. Each message goes through String.valueOf, so a
 * null message is logged as the text "null".
 */
package com.galvovex.dps.utils;

import android.util.Log;

/**
 * 日志输出工具，统一的 TAG 为 "DPS"。
 */
public class LogTag {

	public static final String TAG = "DPS";

	/**
	 * Public and mutable, so callers can switch logging at run time; e() ignores it and always
	 * logs.
	 */
	public static boolean DEBUG = true;

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.w(tag, String.valueOf(msg), tr);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}
}
