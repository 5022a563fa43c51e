/*
 * Wraps one table-of-contents node handle, exposing validity, depth, title, destination and child
 * lookup as native methods.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzNative;

public class QzeTocPointWrapper extends QzNative {
	private long mDKETocPoint;
	
	public QzeTocPointWrapper(long handle){
		mDKETocPoint = handle;
	}
	
	public native boolean IsContentValid();
	public native int GetDepth();
	public native long GetChildCount();
	/**
	 * Takes an int index but returns a long, the type the constructor takes as a handle.
	 */
	public native long GetChildByIndex(int index);
	public native String GetTitle();
	public native String GetDest();
	public native String getDestPortionId();
}
