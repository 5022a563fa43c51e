/*
 * Declares a single callback, onClose, which receives a boolean flag.
 */
package com.galvovex.dps.view.annotation;

public interface OnCloseListener {
	public void onClose(boolean flag);
}
