package com.syteria.reader;

import android.app.Activity;

import com.syteria.core.app.ManagedApp;

import java.util.LinkedList;
import java.util.Locale;

/**
 * Application base of the reader: the single instance, the analytics stand-in (UmengManager, which
 * the bookshelf and menus call), the start-up hook (onBackgroundInit) run once from onCreate, and the work queued until that start-up is done.
 */
public abstract class QzApp extends ManagedApp {
	private static QzApp sApp = null;
	private final LinkedList<Runnable> mPendingWhenReady = new LinkedList<Runnable>();
	private boolean mReady = false;

	protected QzApp() {
		sApp = this;
	}

	public static QzApp get() {
		return sApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		UmengManager.startup(this);
		onBackgroundInit();
		synchronized (this) {
			mReady = true;
		}
		while (!mPendingWhenReady.isEmpty()) {
			mPendingWhenReady.removeFirst().run();
		}
	}

	/** Start-up of the reader's services; runs once, before isReady() turns true. */
	protected void onBackgroundInit() {
	}

	public synchronized boolean isReady() {
		return mReady;
	}

	/** Runs at once when start-up is done, else after it. */
	public void runWhenReady(Runnable r) {
		synchronized (this) {
			if (!mReady) {
				mPendingWhenReady.add(r);
				return;
			}
		}
		r.run();
	}

	/** The language the user picked in the app, or null to follow the system. */
	public Locale getUserChoosenLocale() {
		return null;
	}

	public abstract Class<? extends Activity> getMainActivityClass();
}
