/*
 * Callback that BitmapUtils asks to free bitmaps, told the reason.
 */
package com.syteria.reader.common.bitmap;

/**
 * BitmapsRecycler是位图的回收器，它可以回收位图
 * 
 */
public interface BitmapsRecycler {
	public static enum RecycleReason {
		OutOfMemory, ApplicationExit
	};

	void recycleBitmaps(RecycleReason reason);
}
