/*
 * Binds one handle to native calls for frame count, size and per-frame rendering; unlike the page
 * wrappers it does not extend QzNative.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzAtomRenderOption;

public class QzeInteractiveGifImage {
    private final long mDkeHandle;

	public QzeInteractiveGifImage(long handle) {
	    mDkeHandle = handle;
	}
	
	/**
	 * The frame number is a long, although getFrameCount reports an int.
	 */
	public native long render(long frameNumber, QzAtomRenderOption option);
	public native int getFrameCount();
	public native int getWidth();
	public native int getHeight();
}
