/*
 * Base for flipper gestures that adds slot drag and fling callbacks to ViewGesture and keeps the
 * flipper context. An instance starts disabled, and restarting an enabled one clears the shared
 * dragging flag.
 */
package com.syteria.reader.ui.general;

import android.graphics.PointF;
import android.view.View;

import com.syteria.core.ui.ViewGesture;

abstract class PageFlipperGesture extends ViewGesture {

	public interface GestureListener extends ViewGesture.GestureListener {

		void onDragSlot(ViewGesture gesture, int slotIndex, PointF offset);

		void onFlingSlot(ViewGesture gesture, int slotIndex, PointF origin, PointF velocity);

	}

	protected final PageFlipperContext mFlipperContext;

	public PageFlipperGesture(PageFlipperContext flipperContext) {
		mFlipperContext = flipperContext;
		// Restarts leave the shared dragging flag alone until something enables this gesture.
		setIsEnabled(false);
	}

	@Override
	protected void doRestart(View view, boolean cancelOngoingTouch) {
		if (getIsEnabled()) {
			mFlipperContext.setIsDragging(false);
		}
	}

}
