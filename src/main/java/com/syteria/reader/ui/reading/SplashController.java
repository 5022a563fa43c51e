/*
 * Shows the splash layout, hides it on request, then runs callbacks queued until then. show posts
 * its callback after a delay only before hiding starts; hide defers through an idle callback and
 * then a main-thread post, which detaches, marks hidden and drains the queue.
 */
package com.syteria.reader.ui.reading;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.sys.CurrentThread;
import com.syteria.core.sys.MainThread;
import com.syteria.core.ui.IdleRunnable;
import com.syteria.readerx.R;

import java.util.LinkedList;

public class SplashController extends Controller {

	private boolean mHidding = false;
	private boolean mHidden = false;
	private int mDelayTime = 200;
	private final LinkedList<Runnable> mOnHiddenRunList = new LinkedList<Runnable>();

	public SplashController(ManagedContextBase context) {
		super(context);

		setContentView(R.layout.welcome__splash_view);
	}

	public void show(Runnable onFinish) {
		if (mHidding || mHidden)
			return;

		MainThread.runLater(onFinish, mDelayTime);
	}

	/**
	 * The guard makes repeated calls no-ops, so the queue drains once.
	 */
	public void hide() {
		if (mHidding || mHidden)
			return;

		mHidding = true;
		CurrentThread.runOnIdle(new IdleRunnable() {

			@Override
			public boolean idleRun() {
				MainThread.runLater(new Runnable() {

					@Override
					public void run() {
						requestDetach();
						mHidding = false;
						// This is set before draining, so a queued runnable calling runWhenHidden
						// runs its argument at once instead of queuing it.
						mHidden = true;
						for (Runnable each : mOnHiddenRunList)
							each.run();
						mOnHiddenRunList.clear();
					}
				});

				return false;
			}
		}, 2000);
	}

	public void runWhenHidden(Runnable runnable) {
		if (mHidden) {
			if (runnable != null)
				runnable.run();
		} else {
			if (runnable != null)
				mOnHiddenRunList.add(runnable);
		}
	}

	@Override
	protected boolean onBack() {
		return true;
	}
}
