package com.galvovex.dps.utils;

import android.content.Context;

/**
 * 屏幕尺寸。
 */
public class DisplayUtils {

	public static int getScreenHeightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
