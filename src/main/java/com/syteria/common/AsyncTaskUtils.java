package com.syteria.common;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the thread pool rather than the serial executor.
 */
public final class AsyncTaskUtils {
	private AsyncTaskUtils() {
	}

	@SafeVarargs
	public static <P, G, R> void exe(AsyncTask<P, G, R> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
