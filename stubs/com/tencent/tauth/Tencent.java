// Stand-in for the QQ SDK entry (not served): no QQ client is reachable, so every share answers
// onError ("not done"); nothing is sent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notDone(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notDone(listener);
	}

	private static void notDone(IUiListener listener) {
		if (listener != null)
			listener.onError(new UiError(-1, "QQ is not available", null));
	}
}
