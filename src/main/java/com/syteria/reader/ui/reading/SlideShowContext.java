/*
 * Contract for driving a frame-by-frame slide show. Callers start or end the show, step or jump
 * between frames (optionally with smooth switching), and query the current position, bounds and
 * switching status. Listeners can be registered to follow frame changes.
 */
package com.syteria.reader.ui.reading;

import com.syteria.reader.domain.document.PointAnchor;

public interface SlideShowContext {

	public boolean canFrameBack();

	public boolean canFrameForward();

	public void frameBack();

	public void frameForward();

	public int getFrameCount();

	public int getShowingFrameIndex();

	public boolean isFrameSwitching();

	public boolean reachesFirstFrame();

	public boolean reachesLastFrame();

	public void showFrame(int frameIndex);

	public void showFrame(int frameIndex, boolean smooth);

	public void showNextFrame();

	public void showNextFrame(boolean smooth);

	public void showPrevFrame();

	public void showPrevFrame(boolean smooth);

	public void addSlideShowListener(SlideShowListener listener);

	public void removeSlideShowListener(SlideShowListener listener);

	public boolean isShowing();

	public void startShow();

	public void startShow(int frameIndex);

	public void endShow();

	public PointAnchor getShowingFrameAnchor();

	public void rememberShowingFrame();

	/**
	 * Anchors tie frame indices to document positions; this method and the overload below convert
	 * between the two.
	 */
	public PointAnchor getFrameAnchor(int frameIndex);

	public void showFrame(PointAnchor anchor, boolean smooth);
}
