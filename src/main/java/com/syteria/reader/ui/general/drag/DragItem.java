package com.syteria.reader.ui.general.drag;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Contract for a draggable item. Its bitmap is what the drag view draws, and its hit rect caps the
 * reported drag rect.
 */
public interface DragItem {
	
	boolean allowDrag();
	
	boolean allowMove();

	boolean allowMerge();
	
	boolean acceptMerge();
	
	Rect insertItem(DragTarget target);
	
	//bitmap to drawing dragview.
	Bitmap getDragViewBitmap();
	
	//itemStatus (Normal, Draged, Actived)
	void setItemStatus(DragItemStatus Status);
	
	DragItemStatus getItemStatus();

	//item Rectrelative to screen
	Rect getRectOnScreen();
	
	//the Rect to hitTarget
	Rect getHitRect();

	// Leave Actived
	void deActive();

	// Actived
	void gotoActive();
}
