/*
 * Reads and writes string values in the app-private preferences file "share_data".
 */
package com.galvovex.dps.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存数据（如分类 JSON）的 SharedPreferences 读写。
 */
public class SharedPrefsUtils {

	public static final String FILE_NAME = "share_data";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, String value) {
		// commit() writes synchronously on the calling thread, and its success result is
		// discarded.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}
}
