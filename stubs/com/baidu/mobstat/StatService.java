// Stand-in for the Baidu statistics service (not served): records and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void start(Context context) {
	}

	/** No test device is registered with the stand-in. */
	public static String getTestDeviceId(Context context) {
		return null;
	}
}
