/*
 * Reads the per-app heap limit in megabytes from ActivityManager.getMemoryClass().
 */
package com.galvovex.dps.utils.image;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 图片缓存用到的系统信息。
 */
public class Utils {

	/** 本应用可用的内存（MB）。 */
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
