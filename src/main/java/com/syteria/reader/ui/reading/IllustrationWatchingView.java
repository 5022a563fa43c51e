/*
 * Shows an illustration's picture in a DocImageWatchingView and reports a fit scale that is
 * computed while the view is measured. The inner content view lays the picture out at its source
 * size. The expand and collapse callbacks only flip a flag in that content view. The next measure
 * pass reads the flag to pick the fitting or the filling ratio between screen and source.
 * clacFitScreenScale returns whatever that latest pass stored.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syteria.reader.domain.document.Illustration;

public class IllustrationWatchingView extends DocImageWatchingView {

	private final ContentView mContentView;
	private final Illustration mIllustration;

	public IllustrationWatchingView(Context context, Illustration illust) {
		super(context);
		mIllustration = illust;
		// Must come after mIllustration is assigned, because the ContentView constructor reads the
		// outer mIllustration to get the bitmap.
		mContentView = new ContentView(context);
		setContentView(mContentView, null);
	}

	@Override
	public float clacFitScreenScale() {
		// Returns the scale cached by the last onMeasure, so it is 1 until the content view has
		// been measured once.
		return mContentView.getBasicScale();
	}

	@Override
	public void runWhenExpand() {
		super.runWhenExpand();
		// This only sets the flag; no layout is requested here, so the new scale appears on the
		// next measure pass.
		mContentView.setShowClearImage(true);
	}

	@Override
	public void runWhenCollapsed() {
		super.runWhenCollapsed();
		mContentView.setShowClearImage(false);
	}

	/**
	 * Frame that holds the poster image at the illustration's source size and derives the basic
	 * scale from the screen size it is offered.
	 */
	private class ContentView extends FrameLayout {
		private boolean mExpand = false;
		private float mBasicScale = 1;
		private final ImageView mPosterView;
		private Bitmap mClearBitmap;
		private AlphaAnimation mAnimation;
		private Transformation mDrawingTransform = new Transformation();

		public ContentView(Context context) {
			super(context);
			mPosterView = new ImageView(context);
			mPosterView.setImageBitmap(mIllustration.getPictureBitmap());
			addView(mPosterView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					Gravity.CENTER));
		}

		public float getBasicScale() {
			return mBasicScale;
		}

		public void setShowClearImage(boolean enable) {
			mExpand = enable;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			final int screenW = MeasureSpec.getSize(widthMeasureSpec);
			final int screenH = MeasureSpec.getSize(heightMeasureSpec);

			// first, assume original size as the max size
			final int origW = mIllustration.getImageContent().getSourceImageWidth();
			final int origH = mIllustration.getImageContent().getSourceImageHeight();

			for (int i = 0; i < getChildCount(); i++) {
				final View child = getChildAt(i);
				// Each child is forced to the exact source dimensions, ignoring the screen-sized
				// spec this view received.
				int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(origW, MeasureSpec.EXACTLY);
				int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(origH, MeasureSpec.EXACTLY);
				measureChild(child, childWidthMeasureSpec, childHeightMeasureSpec);
			}
			// now we got child max size

			if (mExpand) { // display full image in screen
				// With a 1080x1920 screen and a 2160x1920 source, the ratios are 0.5 and 1.0; min
				// gives 0.5, so the whole image fits, while max below gives 1.0, so the image
				// fills the screen and overflows it.
				mBasicScale = Math.min((float) screenW / origW, (float) screenH / origH);
			} else { // display original large image
				mBasicScale = Math.max((float) screenW / origW, (float) screenH / origH);
			}

			// The view reports the source size rather than the screen size, leaving on-screen
			// scaling to whoever applies the basic scale.
			setMeasuredDimension(origW, origH);
		}

		@Override
		protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
			return super.drawChild(canvas, child, drawingTime);
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			if (mClearBitmap != null) {
				mClearBitmap = null;
			}
		}

		private void showClearImage() {
		}
	}
}
