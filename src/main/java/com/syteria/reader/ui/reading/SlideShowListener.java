/*
 * Callback receiving the old and new index when the showing frame changes.
 */
package com.syteria.reader.ui.reading;

public interface SlideShowListener {

	public void onShowingFrameChanged(int oldFrameIndex, int newFrameIndex);
}
