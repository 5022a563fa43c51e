/*
 * Holds where a drag may land: a reference view, an object supplied by the caller, its index in an
 * array, and whether merging is allowed. Only the reference view can change after construction.
 */
package com.syteria.reader.ui.general.drag;

import android.view.View;

public class DragTarget {
	
	private View mReferView;//目标视图
	private int mIndex; //目标在数组中的Index
	private boolean mAllowMerge; //Target是否支持合并
	private Object mDragObject;

	public DragTarget(View referView, Object dragObject, int arrayindex, boolean allowmerge) {
		
		mIndex=arrayindex;
		mReferView = referView;
		mAllowMerge = allowmerge;
		mDragObject = dragObject;
	}
	
	public int getIndexOfArray() {
		return mIndex;
	}
	
	public boolean allowMerge() {
		return mAllowMerge;
	}
	
	public Object getDragObject() {
		return mDragObject;
	}
	
	public View getReferView() {
		return mReferView;
	}
	
	public void setReferView(View view){
		mReferView = view;
	}

}
