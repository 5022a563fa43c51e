/*
 * Contract a page flipper offers its effects and gestures: flip availability, the slot views and
 * their width, slot rotation, gesture registration, and shared dragging and flipping flags.
 */
package com.syteria.reader.ui.general;

import android.view.View;

import com.syteria.core.ui.ViewGesture;

interface PageFlipperContext {

	boolean canFlipForward();

	boolean canFlipBackward();

	boolean getFlipForwardWhenTappingLeft();

	View getSlotView(int slotIndex);

	int getSlotWidth();

	void moveSlotForward();

	void moveSlotBackward();

	void pushGesture(ViewGesture gesture);

	boolean getIsDragging();

	void setIsDragging(boolean isDragging);

	boolean getIsFlipping();

	void setIsFlipping(boolean isFlipping);

}
