/*
 * Java handle to a gallery object that lives in the native kernel. It keeps the native handles of
 * the gallery and of its page. Every query and render call is declared native, so the work runs in
 * native code behind these handles.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.QzFlowRenderOption;
import com.syteria.kernel.QzNative;
import com.syteria.kernel.QzPos;
import com.syteria.kernel.QzVideoInfo;

/**
 * An in-page gallery widget of the kernel (cells with images, thumbnails and titles), the twin of
 * QzeSequential. The kernel creates it for QzePage.getGalleries.
 */
public class QzeGallery extends QzNative {
	/**
	 * Set only by the constructor and final, so each instance stays bound to one native gallery.
	 */
	private final long mDkeHandle;
	private final long mDkePageHandle;

	public QzeGallery(long pHandle, long pPageHandle) {
		mDkeHandle = pHandle;
		mDkePageHandle = pPageHandle;
	}

	public native QzBox getBoundary();
	public native QzBox getImageBoundaryInGallery();
	public native QzBox getImageListBoundaryInGallery();
	public native QzBox getFirstTitleBoundaryInGallery();
	public native QzBox getSecondTitleBoundaryInGallery();
	public native QzBox[] getTextRects(QzFlowPosition begin, QzFlowPosition end);
	public native int getNeedAddShadow();
	public native int getSlideStatus();
	public native QzeHitTestInfo[] getInteractiveImages();
	public native int getThumbnailCount();
	public native QzeHitTestInfo getThumbnailImageInfo(int index);
	public native int getThumbnailType();
	public native int getTitleCount();
	public native int getCellCount();
	public native int getCellType(int cell);
	public native QzVideoInfo getCellVideoInfo(int cell);
	public native int getCurActiveCell();
	public native void setCurActiveCell(int cell);
	/**
	 * Maps two page points to a pair of flow positions, which can be passed to getTextRects.
	 */
	public native QzFlowPosition[] getSelectionRange(QzPos begin, QzPos end);
	public native void renderCellFirstTitle(int cell, QzFlowRenderOption option);
	public native void renderCellSecondTitle(int cell, QzFlowRenderOption option);
	public native QzFlowPosition getBeginPosition();
	public native QzFlowPosition getEndPosition();
}
