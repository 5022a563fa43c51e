/*
 * Scrolls the image strip of a gallery horizontally under drags and flings. On ACTION_DOWN the
 * touched GalleryView is found, and the touch must lie inside its image bounds; that view is kept
 * in mTouchingView until restart clears it. While keepDetecting holds and skipNextDetecting is not
 * set, the TranslateGesture scrolls the strip and the FlingGesture scrolls it smoothly. An up
 * event that leaves the strip idle gets a zero smooth scroll.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.FlingGesture;
import com.syteria.core.ui.Scrollable;
import com.syteria.core.ui.TranslateGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.ui.general.ReaderUi;
import com.syteria.reader.ui.reading.GalleryView;
import com.syteria.reader.ui.reading.ReadingFeature;

public class GalleryGesture extends ViewGesture {

	private final TranslateGesture mTranslateGesture = new TranslateGesture();
	private final FlingGesture mFlingGesture = new FlingGesture();
	private final ReadingFeature mReadingFeature;
	/**
	 * The gallery chosen on the last down event; null means the current touch stream is not over
	 * gallery images.
	 */
	private GalleryView mTouchingView = null;

	public GalleryGesture(ReadingFeature readingFeature) {
		mReadingFeature = readingFeature;
	}

	@Override
	protected void doRestart(View view, boolean toStart) {
		// Each inner gesture restarts when forced or when it has already stopped, and angles
		// between -60 and 60 degrees keep this gesture to mostly horizontal drags.
		mTranslateGesture.restart(view, toStart || !mTranslateGesture.keepDetecting());
		mTranslateGesture.setTranslateSlop(ReaderUi.getScaledTouchSlop(view.getContext()));
		mTranslateGesture.setMinAngle(-60f);
		mTranslateGesture.setMaxAngle(60f);
		mFlingGesture.restart(view, toStart || !mFlingGesture.keepDetecting());
		mTouchingView = null;
	}

	@Override
	protected void doDetect(final View view, final MotionEvent event, boolean intercepting, GestureListener mainListener) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			GalleryView page = mReadingFeature.hitTestGalleryView((int) event.getX(), (int) event.getY());
			// The image bounds are in the page's local coordinates, so the view's left and top are
			// subtracted from the touch point. A touch at (300, 500) on a page at (100, 200) is
			// tested as (200, 300).
			if (page != null && page.getImagesBounds().contains((int) event.getX() - page.getLeft(), (int) event.getY() - page.getTop())) {
				mTouchingView = page;
			}
		}
		// Touches that never hit gallery images end this gesture for the rest of the stream.
		if (mTouchingView == null) {
			keepDetecting(false);
			return;
		}
		if (keepDetecting() && !skipNextDetecting()) {
			mTranslateGesture.detect(view, event, intercepting, new TranslateGesture.GestureListener() {
				@Override
				public void onTouchDown(View view, PointF downPoint) {
				}

				@Override
				public void onTranslate(ViewGesture gesture, View view, PointF origin, PointF translation) {
                    // A rightward drag at the left edge, or a leftward drag at the right edge,
                    // clears keepDetecting instead of scrolling.
                    if (Float.compare(translation.x, 0) > 0 && mTouchingView.getImagesView().reachesContentLeft()) {
                        keepDetecting(false);
                    } else if (Float.compare(translation.x, 0) < 0 && mTouchingView.getImagesView().reachesContentRight()) {
                        keepDetecting(false);
                    } else {
                        // Scrolling by the negated translation moves the content with the finger.
                        // A 30 px drag to the right scrolls by -30.
                        mTouchingView.getImagesView().scrollBy((int) -translation.x, 0);
                        holdDetecting(true);
                    }
				}

				@Override
				public void onTouchUp(View view, PointF upPoint) {
				}

				@Override
				public void onTouchCancel(View view, PointF cancelPoint) {
				}
			});
		}
		if (keepDetecting() && !skipNextDetecting()) {
			mFlingGesture.detect(view, event, intercepting, new FlingGesture.GestureListener() {
				@Override
				public void onTouchDown(View view, PointF downPoint) {
				}

				@Override
				public void onFling(ViewGesture gesture, View view, PointF downPoint, PointF velocity) {
					// Fling velocity is negated for the same reason as the drag, and only its x
					// part is used.
					mTouchingView.getImagesView().scrollSmoothly(-velocity.x, 0, null, null);
				}

				@Override
				public void onTouchUp(View view, PointF upPoint) {
				}

				@Override
				public void onTouchCancel(View view, PointF cancelPoint) {
				}
			});
		}
		// Unless a fling already started a smooth scroll, lifting the finger calls
		// scrollSmoothly(0, 0) on the strip.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && mTouchingView.getImagesView().getScrollState() != Scrollable.ScrollState.SMOOTH) {
			mTouchingView.getImagesView().scrollSmoothly(0, 0, null, null);
		}
	}
}
