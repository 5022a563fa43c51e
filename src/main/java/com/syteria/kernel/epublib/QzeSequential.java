/*
 * Wraps a sequential element's handle together with the handle of the page it belongs to and
 * exposes its boundaries, title and cell counts, per-cell image info and rendering, active-cell
 * state and per-click settings as native methods. Boundary getters come in plain and InSequential
 * forms, and cell calls take an integer cell index. Both handles are final and set only in the
 * constructor. Finalization is replaced by an empty method.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.QzFlowRenderOption;
import com.syteria.kernel.QzNative;

public class QzeSequential extends QzNative {
	private final long mDkeHandle;
	private final long mDkePageHandle;
	public QzeSequential(long pHandle, long pPageHandle) {
		mDkeHandle = pHandle;
		mDkePageHandle = pPageHandle;
	}
	
    public native QzBox getImageBoundary();
    public native QzBox getFirstTitleBoundary();
    public native QzBox getSecondTitleBoundary();
    public native QzBox getBoundary();
    public native QzBox getImageBoundaryInSequential();
    public native QzBox getFirstTitleBoundaryInSequential();
    public native QzBox getSecondTitleBoundaryInSequential();
    public native int getTitleCount();
    public native int getCellCount();
    public native QzeHitTestInfo  getCellImageInfo(int dwCell);
    /**
     * The cell render calls return nothing and take the same option type as QzePage.render.
     */
    public native void renderCellImage(int dwCell, QzFlowRenderOption option);
    public native void renderCellFirstTitle(int dwCell, QzFlowRenderOption option);
    public native void renderCellSecondTitle(int dwCell, QzFlowRenderOption option);
    public native void setCurActiveCell(int dwCell);
    public native void freeSequentialHandle();
    public native int getCurActiveCell();
    public native int getSpeedTime(int clickIndex);
    
    /**
     * Same out-parameter form as QzePage's position getters: the caller passes the object to fill.
     */
    public native void getBeginPosition(QzFlowPosition pos);
    public native void getEndPosition(QzFlowPosition pos);
    
    public native boolean getNeedAddShadow(int clickIndex);
    public native int getPalyCount(int clickIndex);
    
    // Intentionally does nothing, replacing the inherited finalization.
    @Override
    public void finalize(){
    	
    }
}
