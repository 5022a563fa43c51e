/*
 * Wraps a native handle for one comics frame and exposes native queries for its chapter, its index
 * in the thread, its boundaries and its image, along with rendering. The handle is fixed at
 * construction, and only subclass or same-package code can call the protected constructor.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzFlowRenderOption;
import com.syteria.kernel.QzNative;

public class QzeComicsFrame extends QzNative{
	
	private final long mDkeHandle;
	
	protected QzeComicsFrame(long avatar) {
		mDkeHandle = avatar;
	}
	
	public native long getChapterIndexOfFrame();
	
	public native void renderFrame(QzFlowRenderOption renderOptions);
	
	public native QzBox getFrameBoundaryOnImage();
	
	public native long getFrameIndexInThread();
	
	public native String getComicsImagePath();
	
	public native QzBox getComicsImageBoundary();

}
