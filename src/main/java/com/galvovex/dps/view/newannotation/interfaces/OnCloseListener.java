/*
 * JSView.onExit calls this with whether shapes and an image shape existed.
 */
package com.galvovex.dps.view.newannotation.interfaces;

public interface OnCloseListener {
	void onClose(IJSView jsView,boolean hasShapes,boolean hasVGImg);
}
