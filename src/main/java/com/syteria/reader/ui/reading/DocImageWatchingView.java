package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Point;

import com.syteria.core.ui.ZoomView;

/**
 * The zoomable view inside a DocImageView. Collapsed, it shows the content at its static scale
 * and centre; expanded, it fits the content to the screen, and pulling the fitted content down
 * shrinks it, so that releasing it while marked to quit closes the image.
 */
public class DocImageWatchingView extends ZoomView {

	// The image view that holds this one, asked to close after a pull-down.
	DocImageView mImageView = null;

	private boolean mFitScreen = false;
	private boolean mPullingDown = false;
	private boolean mToBeQuit = false;
	private float mPullDistance = 0;

	public DocImageWatchingView(Context context) {
		super(context);
	}

	public boolean isPullingDown() {
		return mPullingDown;
	}

	public void setToBeQuit(boolean toBeQuit) {
		mToBeQuit = toBeQuit;
	}

	/**
	 * The scale at which the whole content fits this view.
	 */
	public float clacFitScreenScale() {
		if (getContentWidth() == 0 || getContentHeight() == 0 || getWidth() == 0 || getHeight() == 0) {
			return 1;
		}
		return Math.min((float) getWidth() / getContentWidth(), (float) getHeight() / getContentHeight());
	}

	protected float getContentStaticScale() {
		return clacFitScreenScale();
	}

	/**
	 * The content point shown at the centre of this view while collapsed.
	 */
	protected Point getContentStaticCenter() {
		return new Point(getContentWidth() / 2, getContentHeight() / 2);
	}

	public void makeContentToFitScreen(boolean smoothly) {
		mFitScreen = true;
		applyMode(smoothly);
	}

	public void runWhenExpand() {
		mPullingDown = false;
		mToBeQuit = false;
	}

	public void runAfterExpand() {
		makeContentToFitScreen(true);
	}

	public void runWhenCollapsed() {
		mFitScreen = false;
		mPullingDown = false;
		mToBeQuit = false;
	}

	void resetToStatic() {
		mFitScreen = false;
		setZoomAngle(0);
		applyMode(false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			applyMode(false);
		}
	}

	@Override
	protected void onDrag(float dx, float dy) {
		// A downward drag of content that is not zoomed in starts a pull-down.
		if (!mPullingDown && dy > 0 && Math.abs(dy) > Math.abs(dx) && getZoomFactor() <= getMinZoomFactor() * 1.01f) {
			mPullingDown = true;
			mToBeQuit = false;
			mPullDistance = 0;
		}
		if (mPullingDown) {
			mPullDistance = Math.max(0, mPullDistance + dy);
			float f = getMinZoomFactor() * Math.max(0.5f, 1 - mPullDistance / Math.max(1, getHeight()));
			zoomTo(f, getWidth() / 2f, getHeight() / 2f + mPullDistance, false);
		} else {
			super.onDrag(dx, dy);
		}
	}

	@Override
	protected void onRelease() {
		if (mPullingDown) {
			mPullingDown = false;
			if (mToBeQuit && mImageView != null) {
				mImageView.requestClose();
			} else {
				makeContentToFitScreen(true);
			}
			return;
		}
		super.onRelease();
	}

	private void applyMode(boolean smoothly) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		setMinZoomFactor(clacFitScreenScale());
		if (mFitScreen) {
			zoomTo(clacFitScreenScale(), getWidth() / 2f, getHeight() / 2f, smoothly);
		} else {
			// The static centre point goes to the middle of this view.
			float f = getContentStaticScale();
			Point p = getContentStaticCenter();
			zoomTo(f, getWidth() / 2f + (getContentWidth() / 2f - p.x) * f,
					getHeight() / 2f + (getContentHeight() / 2f - p.y) * f, smoothly);
		}
	}
}
