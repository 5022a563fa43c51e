/*
 * Parses strings into int, long or float; any failure, including null or text like "3.5" passed to
 * getInt, is logged and yields 0, the same value a parsed "0" gives.
 */
package com.galvovex.mobile.study.util;

import android.util.Log;

public class ConvertUtils {

	public static int getInt(String value) {
		int number = 0;
		try {
			number = Integer.parseInt(value);
		} catch (Exception ex) {
			Log.e(Constants.LOGTAG, "数字转换失败");
		}
		return number;
	}

	public static long getLong(String value) {
		long number = 0;
		try {
			number = Long.parseLong(value);
		} catch (Exception ex) {
			Log.e(Constants.LOGTAG, "数字转换失败");
		}
		return number;
	}

	public static float getFloat(String value) {
		float number = 0;
		try {
			number = Float.parseFloat(value);
		} catch (Exception ex) {
			Log.e(Constants.LOGTAG, "数字转换失败");
		}
		return number;
	}

}
