package com.galvovex.dps.base.code.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scanner after five minutes without a scan, so the camera is not left on.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFinish;

	public InactivityTimer(final Activity activity) {
		mFinish = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		mHandler.removeCallbacks(mFinish);
		mHandler.postDelayed(mFinish, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		mHandler.removeCallbacks(mFinish);
	}
}
