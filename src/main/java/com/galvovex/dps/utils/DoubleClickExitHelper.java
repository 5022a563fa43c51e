/*
 * Tells single from double back-key presses by keeping the uptimes of the last two presses and
 * checking them against a time window, then reports each case through an optional listener.
 */
package com.galvovex.dps.utils;

import android.os.SystemClock;
import android.view.KeyEvent;

public class DoubleClickExitHelper {
	long[] mHits = new long[2];
	private OnExitClickedListener mOnExitClickedListener;
	private long exitMinTime = 2000;
	
	public DoubleClickExitHelper() {
		
	}
	
	public DoubleClickExitHelper(long exitmintime) {
		exitMinTime = exitmintime;
	}

	/**
	 * Each back press shifts the stored times and records now. With the 2000 ms default, presses
	 * at 10000 and 11500 ms give 10000 >= 9500, so OnDoubleClicked fires. Otherwise the newest
	 * time always lies within a non-negative window, so OnClicked fires. Any back press returns
	 * true; other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 将mHits数组内的所有元素左移一个位置
			System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
			// 获得当前系统已经启动的时间
			mHits[mHits.length - 1] = SystemClock.uptimeMillis();
			if (mHits[0] >= (SystemClock.uptimeMillis() - exitMinTime)) {
				if (mOnExitClickedListener != null) {
					mOnExitClickedListener.OnDoubleClicked();
				}
				state = true;
			} else if (mHits[1] >= (SystemClock.uptimeMillis() - exitMinTime)) {
				if (mOnExitClickedListener != null) {
					mOnExitClickedListener.OnClicked();
				}
				state = true;
			}
		}
		return state;
	}

	public void setOnDoubleClickedListener(OnExitClickedListener listener) {
		mOnExitClickedListener = listener;
	}

	public interface OnExitClickedListener {
		public void OnDoubleClicked();
		public void OnClicked();
	}
}
