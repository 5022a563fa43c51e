// Stand-in for the XG push SDK (not served): there is no push service, so registering fails and
// no device token is made.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	public static void registerPush(Context context, XGIOperateCallback callback) {
		if (callback != null)
			callback.onFail(null, -1, "push service not available");
	}
}
