/*
 * A thread pool with six core threads that keeps its own LIFO backlog of tasks and feeds them to
 * the executor as earlier ones finish. submitTasks pushes a batch onto mTaskList and submits up to
 * six at once, keeping their Futures in mRunningTasks. afterExecute, running in the worker after
 * each task, removes the finished Future, reports the remaining count to the listener and submits
 * more from the backlog. When nothing submitted is left running, it sets hasFinish and notifies,
 * which releases a caller blocked in isEndTask. hasFinish and both collections are guarded by the
 * pool's own monitor.
 */
package com.galvovex.dps.view.eduactionrecord.threadpool;

import com.galvovex.dps.utils.LogTag;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPool extends ThreadPoolExecutor {

	private static final String TAG = "MyThreadPool";

	// 初始化池中任务最小数目,线程执行时间
	public static final int MINPOOLSIZE = 6;
	public static final int MAXPOOLSIZE = 20;

	/**
	 * Threads beyond the six core threads end as soon as they are idle. They are only created when
	 * the supplied workQueue refuses an offer.
	 */
	private static final long KEEPALIVETIME = 0;
	private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
	private OnFinishEachTaskListener onFinishEachTaskListener;
	private boolean hasFinish = false;
	/**
	 * Used as a stack: push adds to the front and pop takes from the front, so the newest task
	 * runs first and a list [a, b, c] runs c before b before a.
	 */
	private LinkedBlockingDeque<Runnable> mTaskList = new LinkedBlockingDeque<Runnable>();
	/**
	 * Holds the Future returned by submit. Because the executor runs that Future, it is the same
	 * object afterExecute receives as r, which lets remove(r) find it.
	 */
	private final Set<Future<?>> mRunningTasks = new HashSet<Future<?>>();

	/**
	 * 定义一个线程池 核心线程数为6，最大线程数为20
	 * 
	 * @param workQueue
	 */
	public MyThreadPool(BlockingQueue<Runnable> workQueue) {

		super(MINPOOLSIZE, MAXPOOLSIZE, KEEPALIVETIME, TIME_UNIT, workQueue);
	}

	public MyThreadPool(BlockingQueue<Runnable> workQueue,
			RejectedExecutionHandler handler) {

		super(MINPOOLSIZE, MAXPOOLSIZE, KEEPALIVETIME, TIME_UNIT, workQueue,
				handler);
	}

	public MyThreadPool(BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory) {
		super(MINPOOLSIZE, MAXPOOLSIZE, KEEPALIVETIME, TIME_UNIT, workQueue,
				threadFactory);
	}

	public MyThreadPool(BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		super(MINPOOLSIZE, MAXPOOLSIZE, KEEPALIVETIME, TIME_UNIT, workQueue,
				threadFactory, handler);
	}

	/**
	 * 注册每次线程执行完任务
	 * 
	 * @param onFinishEachTaskListener
	 */
	public void registFinishEachTaskListener(
			OnFinishEachTaskListener onFinishEachTaskListener) {
		this.onFinishEachTaskListener = onFinishEachTaskListener;
	}

	/**
	 * 添加要执行的线程
	 * 
	 * @param list
	 */
	public synchronized void submitTasks(List<Runnable> list) {
		int len = list.size();
		if (len > 0) {
			// An empty batch with nothing running marks the pool finished at once, so a following
			// isEndTask does not block.
			hasFinish = false;
		} else if (mRunningTasks.isEmpty()) {
			hasFinish = true;
		}
		for (int i = 0; i < len; i++) {
			mTaskList.push(list.get(i));
		}

		// For a batch of 10, six are submitted now and four stay in mTaskList until afterExecute
		// submits them.
		int selectLen = len < MINPOOLSIZE ? len : MINPOOLSIZE;
		// 做一次提交，防止同时执行的线程小于 核心线程池 数时，在afterExe的判断中
		// 其实此时连判断都不会被调用，一直都是wait，不能进行任何线程的执行
		for (int i = 0; i < selectLen; i++) {
			mRunningTasks.add(this.submit(mTaskList.pop()));
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		// Tasks passed through submit swallow their exceptions into the Future, so get() is the
		// only way to recover and print them. An interrupt is re-asserted on the thread instead of
		// being dropped.
		if (t == null && r instanceof Future<?> && ((Future<?>) r).isDone()) {
			try {
				((Future<?>) r).get();
			} catch (CancellationException e) {
				t = e;
			} catch (ExecutionException e) {
				t = e.getCause();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (t != null) {
			t.printStackTrace();
		}

		synchronized (this) {
			// The count includes this finishing task; when no submitted task is left running,
			// it was the last one.
			mRunningTasks.remove(r);
			int count = mRunningTasks.size() + 1;
			LogTag.i(TAG, "此时剩余任务:" + count);
			if (onFinishEachTaskListener != null) {
				// The reported number counts the finishing task too: with 4 queued and 5 others
				// still running, it reports 4 + 6 = 10.
				onFinishEachTaskListener.finishEachTask(mTaskList.size()
						+ count);
			}
			// 要把正在执行的线程数考虑进去，否则剩余线程数并没有在有空闲时马上激活去执行新任务
			if (mTaskList.size() > 0 && count < MINPOOLSIZE) {
				for (int i = count; i < MINPOOLSIZE; i++) {
					if (mTaskList.size() > 0) {
						mRunningTasks.add(this.submit(mTaskList.pop()));
					}
					LogTag.i(TAG, "提交缓存队列的数据");
				}
			}

			LogTag.i(TAG, "自动调用了....afterEx 此时getActiveCount()值:"
					+ this.getActiveCount());
			if (mRunningTasks.isEmpty()) {
				hasFinish = true;
				// notify wakes a single waiter, so only one thread blocked in isEndTask is
				// released per completion of the last task.
				notify();
			}
		}
	}

	/**
	 * 等待线程池中所有任务执行完
	 */
	public void isEndTask() {
		// Blocks until afterExecute or an empty submitTasks sets hasFinish. An interrupt is
		// printed and the wait resumes.
		synchronized (this) {
			while (!hasFinish) {
				LogTag.i(TAG, "等待线程池所有任务结束: wait...");
				try {
					wait();
					if (onFinishEachTaskListener != null) {
						// After the first wake-up the listener is dropped, so later completions
						// are no longer reported.
						onFinishEachTaskListener = null;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			LogTag.i(TAG, "退出等待，修改标志位");
			// The flag is cleared on exit, so the next isEndTask waits again until another batch
			// finishes.
			hasFinish = false;
		}
	}

	public interface OnFinishEachTaskListener {
		/**
		 * 每执行完成线程后自动调用
		 * 
		 * @param count
		 *            线程执行完，通知还剩余的线程数任务量
		 */
		public void finishEachTask(int count);
	}

}
