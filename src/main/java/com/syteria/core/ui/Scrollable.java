/*
 * Describes a scrollable view through accessors only. Thumb and seek drawables and thumb margins
 * have get/set pairs for each axis, and overscroll has a mode and a maximum size for each axis. A
 * single OnScrollListener hears of moves between the ScrollState values and of each scroll, with a
 * flag for viewport changes. Smooth scrolls take onFinish and onCancel runnables as separate
 * arguments.
 */
package com.syteria.core.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A view whose content is larger than its viewport and is scrolled: by dragging, by flinging,
 * smoothly to a place, or over its edges and back. Thumbs (scroll indicators) and seek bars can be
 * shown along its edges.
 */
public interface Scrollable {

	/**
	 * These are the values passed as oldState and newState to onScrollStateChanged.
	 */
	enum ScrollState {
		IDLE, DRAG, SMOOTH
	}

	/**
	 * Set separately for each axis with the horizontal and vertical setters below.
	 */
	enum OverScrollMode {
		ALWAYS, AUTO, NEVER
	}

	interface OnScrollListener {
		void onScrollStateChanged(Scrollable scrollable, ScrollState oldState, ScrollState newState);

		void onScroll(Scrollable scrollable, boolean viewportChanged);
	}

	int getContentWidth();

	int getContentHeight();

	boolean getThumbEnabled();

	void setThumbEnabled(boolean enabled);

	boolean getSeekEnabled();

	void setSeekEnabled(boolean enabled);

	int getHorizontalThumbMarginLeft();

	int getHorizontalThumbMarginTop();

	int getHorizontalThumbMarginRight();

	int getHorizontalThumbMarginBottom();

	void setHorizontalThumbMargin(int left, int top, int right, int bottom);

	int getVerticalThumbMarginLeft();

	int getVerticalThumbMarginTop();

	int getVerticalThumbMarginRight();

	int getVerticalThumbMarginBottom();

	void setVerticalThumbMargin(int left, int top, int right, int bottom);

	Drawable getHorizontalThumbDrawable();

	void setHorizontalThumbDrawable(Drawable thumb);

	Drawable getVerticalThumbDrawable();

	void setVerticalThumbDrawable(Drawable thumb);

	Drawable getHorizontalSeekDrawable();

	void setHorizontalSeekDrawable(Drawable seek);

	Drawable getVerticalSeekDrawable();

	void setVerticalSeekDrawable(Drawable seek);

	/**
	 * Exposes the detector and the gesture from the same package's gesture classes used for
	 * scrolling.
	 */
	ViewGestureDetector getScrollDetector();

	ViewGesture getScrollGesture();

	ScrollState getScrollState();

	/**
	 * Both times are plain ints; the unit is not fixed by this interface.
	 */
	int getIdleTime();

	int getScrollTime();

	int getScrollFinalX();

	int getScrollFinalY();

	void setScrollInterpolator(Interpolator interpolator);

	void setScrollSensitive(View wrapper, boolean sensitive);

	OverScrollMode getHorizontalOverScrollMode();

	void setHorizontalOverScrollMode(OverScrollMode mode);

	OverScrollMode getVerticalOverScrollMode();

	void setVerticalOverScrollMode(OverScrollMode mode);

	int getMaxOverScrollWidth();

	void setMaxOverScrollWidth(int width);

	int getMaxOverScrollHeight();

	void setMaxOverScrollHeight(int height);

	/**
	 * Two accessors return the viewport Rect; which of them hands out a new object is left to the
	 * implementation.
	 */
	Rect getViewportBounds();

	Rect copyViewportBounds();

	void setOnScrollListener(OnScrollListener listener);

	boolean canScrollHorizontally();

	boolean canScrollVertically();

	boolean reachesContentLeft();

	boolean reachesContentRight();

	boolean reachesContentTop();

	boolean reachesContentBottom();

	boolean isChildViewable(int childIndex);

	/**
	 * Takes float velocity components, not a target; the To and By variants take int positions or
	 * offsets plus a duration.
	 */
	void scrollSmoothly(float vx, float vy, Runnable onFinish, Runnable onCancel);

	void scrollSmoothlyTo(int x, int y, int duration, Runnable onFinish, Runnable onCancel);

	void scrollSmoothlyBy(int dx, int dy, int duration, Runnable onFinish, Runnable onCancel);

	/**
	 * The force variants share their parameters with scrollSmoothlyTo and the plain scrolling
	 * methods.
	 */
	void forceScrollTo(int x, int y);

	void forceScrollSmoothlyTo(int x, int y, int duration, Runnable onFinish, Runnable onCancel);

	void springBack();

	void springBackSmoothly();

	/**
	 * Each direction of the coordinate conversion comes in Point and Rect overloads.
	 */
	Point content2view(Point p);

	Rect content2view(Rect r);

	Point view2content(Point p);

	Rect view2content(Rect r);

	/**
	 * Has the same signature as View.scrollBy, so a View subclass that implements this interface
	 * already satisfies it with the inherited method.
	 */
	void scrollBy(int x, int y);
}
