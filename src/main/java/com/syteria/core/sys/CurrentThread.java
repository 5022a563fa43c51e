package com.syteria.core.sys;

import android.os.Looper;
import android.os.MessageQueue;

import com.syteria.core.ui.IdleRunnable;

/**
 * Helpers bound to the calling thread's looper.
 */
public final class CurrentThread {
	private CurrentThread() {
	}

	/**
	 * Runs the task each time the calling thread's queue goes idle, for as long as it returns true.
	 */
	/** As runOnIdle(task), starting after the delay (milliseconds). */
	public static void runOnIdle(final IdleRunnable task, int delayMillis) {
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		new android.os.Handler(looper).postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnIdle(task);
			}
		}, delayMillis);
	}

	public static void runOnIdle(final IdleRunnable task) {
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		looper.getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				return task.idleRun();
			}
		});
	}
}
