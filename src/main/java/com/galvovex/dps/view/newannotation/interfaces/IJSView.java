/*
 * Contract JSView implements: open empty or with shapes plus a close listener, then read shapes or
 * scaled bitmap bytes.
 */
package com.galvovex.dps.view.newannotation.interfaces;

import android.view.ViewGroup;

/**
 * JS批注相关接口
 */
public interface IJSView {
	public void open(ViewGroup parentView,OnCloseListener onCloseListener);

	public void open(ViewGroup parentView,String shapes,OnCloseListener onCloseListener);

	public String getShapes();

	public byte[] getBitmap(float scale);
}
