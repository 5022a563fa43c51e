// Stand-in for the XG push SDK settings (not served): no token exists without the push service.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static String getToken(Context context) {
		return null;
	}
}
