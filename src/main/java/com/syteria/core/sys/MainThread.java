package com.syteria.core.sys;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public final class MainThread {
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private MainThread() {
	}

	public static boolean isCurrent() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** Runs at once when called on the main thread, else posts it there. */
	public static void run(Runnable r) {
		if (isCurrent()) {
			r.run();
		} else {
			sHandler.post(r);
		}
	}

	/** Always posts, so the work runs after the current message. */
	public static void runLater(Runnable r) {
		sHandler.post(r);
	}

	public static void runLater(Runnable r, long delayMillis) {
		sHandler.postDelayed(r, delayMillis);
	}
}
