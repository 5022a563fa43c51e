package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.syteria.core.ui.ZoomView;
import com.syteria.reader.domain.document.Picture;

/**
 * An image of the document, placed by an ImagesView at its original bounds on the page. It shows
 * the picture through its watching view, which fills it, plus an optional extra view on top (a
 * caption, a button). The ImagesView activates, expands and collapses it through the run* hooks.
 */
public abstract class DocImageView extends FrameLayout {

	private final Rect mOriginBounds;
	private final Picture mImage;
	private final DocImageWatchingView mWatchingView;
	private final Paint mBorderPaint = new Paint();

	private ImageBrowser mImageBrowser = null;
	private View mExtraView = null;
	private boolean mForceShowExtraView = false;
	private boolean mDrawBorder = true;
	private boolean mActived = false;

	public DocImageView(Context context, Rect bounds, Picture image) {
		super(context);
		mOriginBounds = new Rect(bounds);
		mImage = image;
		setWillNotDraw(false);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.GRAY);

		mWatchingView = newWatchingView(image);
		mWatchingView.mImageView = this;
		// Touches reach the watching view only while expanded.
		mWatchingView.setEnabled(false);
		addView(mWatchingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public abstract DocImageWatchingView newWatchingView(Picture image);

	public DocImageWatchingView getWatchingView() {
		return mWatchingView;
	}

	public Picture getImage() {
		return mImage;
	}

	public Rect getOriginBounds() {
		return mOriginBounds;
	}

	public void setImageBrowser(ImageBrowser browser) {
		mImageBrowser = browser;
	}

	public void requestOpen() {
		if (mImageBrowser != null) {
			mImageBrowser.showImage(this);
		}
	}

	public void requestClose() {
		if (mImageBrowser != null) {
			mImageBrowser.hideImage(this);
		}
	}

	/**
	 * The extra view lies over the image, at the bottom unless params say otherwise. It shows
	 * only while expanded, unless forceShowExtraView was called.
	 */
	public void setExtraView(View view, FrameLayout.LayoutParams params) {
		if (mExtraView != null) {
			removeView(mExtraView);
		}
		mExtraView = view;
		if (view != null) {
			view.setVisibility(mForceShowExtraView ? VISIBLE : GONE);
			addView(view, params != null ? params
					: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}

	public void forceShowExtraView() {
		mForceShowExtraView = true;
		showExtraView();
	}

	public void showExtraView() {
		if (mExtraView != null) {
			mExtraView.setVisibility(VISIBLE);
		}
	}

	public void hideExtraView() {
		if (mExtraView != null) {
			mExtraView.setVisibility(GONE);
		}
	}

	public void setDrawBorder(boolean drawBorder) {
		mDrawBorder = drawBorder;
		invalidate();
	}

	public boolean isPinchEnabled() {
		return true;
	}

	public boolean isClickedEnabled() {
		return true;
	}

	public boolean isInteractSmoothly() {
		return true;
	}

	/**
	 * Zoom relative to the scale that fits the content to the view.
	 */
	public float getZoomFactor() {
		return mWatchingView.getZoomFactor() / mWatchingView.clacFitScreenScale();
	}

	public float getZoomAngle() {
		return mWatchingView.getZoomAngle();
	}

	public void setZoomListener(ZoomView.OnZoomListener listener) {
		mWatchingView.setZoomListener(listener);
	}

	public void onRotationChanged(int angle, boolean resetZoomFactor) {
		mWatchingView.setZoomAngle(angle);
		if (resetZoomFactor) {
			mWatchingView.makeContentToFitScreen(false);
		}
	}

	/**
	 * Shrinking towards closing hides the extra view, growing again shows it.
	 */
	public void onZoomIn() {
		if (!mForceShowExtraView) {
			hideExtraView();
		}
	}

	public void onZoomOut() {
		if (!mForceShowExtraView) {
			showExtraView();
		}
	}

	/**
	 * Brings the content back to its collapsed look, then runs onReset if given.
	 */
	public void reset(Runnable onReset) {
		mWatchingView.resetToStatic();
		if (onReset != null) {
			onReset.run();
		}
	}

	public void runWhenActived() {
		mActived = true;
		invalidate();
	}

	public void runWhenExpand() {
		mWatchingView.runWhenExpand();
	}

	public void runAfterExpand() {
		mWatchingView.setEnabled(true);
		mWatchingView.runAfterExpand();
		if (!mForceShowExtraView) {
			showExtraView();
		}
	}

	public void runWhenCollapsed() {
		mWatchingView.setEnabled(false);
		mWatchingView.runWhenCollapsed();
		if (!mForceShowExtraView) {
			hideExtraView();
		}
	}

	public void runAfterCollapsed() {
		mActived = false;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The border marks the image on the page; an active image goes without it.
		if (mDrawBorder && !mActived) {
			canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, mBorderPaint);
		}
	}
}
