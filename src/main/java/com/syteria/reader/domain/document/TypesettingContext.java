/*
 * Typesetting state shared between callers and a typesetting thread that waits on a semaphore.
 * Each reference change releases the semaphore to wake that thread. The page count is set once and
 * then reported to every registered listener.
 */
package com.syteria.reader.domain.document;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TypesettingContext {
	
	public boolean mIsValid = true;
	protected final DocLayoutParams mLayoutParams;
	protected final Semaphore mDoTypesetting;
	public boolean mIsActive = false;
	public boolean mIsAfterLast = false;
	public TypesettingContext(DocLayoutParams layoutParams, Semaphore doTypesetting) {
		mLayoutParams = layoutParams;
		mDoTypesetting = doTypesetting;
	}
	
	/**
	 * Atomic because references are taken and dropped from threads other than the typesetting
	 * thread.
	 */
	private final AtomicInteger mRefCount = new AtomicInteger(0);
	public int getRefCount() {
		return mRefCount.get();
	}
	public void acquireRef() {
		mRefCount.incrementAndGet();
		mDoTypesetting.release(); //  nudge typesetting thread.
	}
	public void releaseRef() {
		mRefCount.decrementAndGet();
		mDoTypesetting.release(); //  nudge typesetting thread.
	}
	
	
	/**
	 * -1 means the pages have not been counted yet. The assert, active only when assertions are
	 * enabled, rejects a second assignment.
	 */
	private int mPageCount = -1;
	public int getPageCount() {
		return mPageCount;
	}
	public void setPageCount(int pageCount) {	
		assert(mPageCount == -1);
		mPageCount = pageCount;
		// Listeners run on the thread that sets the count, and the list lock is held while they
		// run.
		synchronized (mListenerList) {
			for (TypesettingContextListener listener : mListenerList) {
				listener.onPageCounted(this,  mPageCount);
			}
		}
	}
	
	
	private LinkedList<TypesettingContextListener> mListenerList = new LinkedList<TypesettingContextListener>();
	public void addContextListener(TypesettingContextListener listener) {
		assert(listener != null);
		synchronized (mListenerList) {
			mListenerList.add(listener);
		}
	}
	public void removeContextListener(TypesettingContextListener listener) {
		assert(listener != null);
		synchronized (mListenerList) {
			mListenerList.remove(listener);
		}
	}
	
	
}
