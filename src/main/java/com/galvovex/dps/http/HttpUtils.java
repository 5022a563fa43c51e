/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Both
 * methods go through activeNetwork, and a missing service or network counts as no connection.
 */
package com.galvovex.dps.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态。
 */
public class HttpUtils {

	/**
	 * 是否有可用的网络连接（Wi-Fi 或移动网络）；登录据此决定在线还是离线登录。
	 */
	public static boolean checkWiFiActive(Context context) {
		// Returns true for any connected network, mobile included, not just Wi-Fi.
		return isNetConnection(context);
	}

	public static boolean isNetConnection(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型："WIFI"、"MOBILE" 等；没有连接时为 ""。
	 */
	public static String GetNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// Other types use the platform type name upper-cased, so "mobile" becomes "MOBILE"; a null
		// name falls back to "MOBILE".
		return info.getTypeName() == null ? "MOBILE" : info.getTypeName().toUpperCase();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
