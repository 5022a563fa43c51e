/*
 * Turns a long press on the current page into an image selection. The wrapped LongPressGesture
 * recognises the press. Gallery, illustration and poster cells are then hit-tested in that order,
 * and the first match is reported through onImageSelected with its picture and bounds. A gallery
 * counts only when the press is inside its pictures area. Illustrations and posters count only
 * when isDkStoreBook() is false; otherwise the search falls through to the next kind. Each report
 * also sets skipNextDetecting and holdDetecting.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.LongPressGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.domain.document.Gallery;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.domain.document.Picture;
import com.syteria.reader.ui.reading.ReadingFeature;

/**
 * Detects a long press on an image, fire an event when detected
 */
public class ImageSelectionGesture extends ViewGesture {

	public static interface GestureListener extends ViewGesture.GestureListener {
		void onImageSelected(Picture picture, Rect imageBounds);
	}
	
	private final ReadingFeature mReadingFeature;
	private final LongPressGesture mLongPressGesture = new LongPressGesture();
	
	public ImageSelectionGesture(ReadingFeature readingFeature) {
		mReadingFeature = readingFeature;
	}
	
	@Override
	protected void doRestart(View hostView, boolean holding) {
		mLongPressGesture.restart(hostView, holding);
	}

	@Override
	protected void doDetect(View hostView, MotionEvent event, boolean holding, ViewGesture.GestureListener detectorListener) {
		if (!(detectorListener instanceof GestureListener)) {
			// Other listener types cannot receive onImageSelected, so detection is switched off.
			keepDetecting(false);
			return;
		}
		final GestureListener listener = (GestureListener)detectorListener;

		// Not ready: the event is dropped without changing keepDetecting, and the inner
		// LongPressGesture never sees it.
		if (!mReadingFeature.getCurrentPage().isReady()) {
			return;
		}
		mLongPressGesture.detect(hostView, event, holding, new LongPressGesture.GestureListener() {

			@Override
			public void onTouchUp(View hostView, PointF touchPoint) {
			}

			@Override
			public void onTouchDown(View hostView, PointF touchPoint) {
			}

			@Override
			public void onTouchCancel(View hostView, PointF touchPoint) {
			}

			@Override
			public void onLongPress(View hostView, PointF touchPoint) {
				// Hit test the gallery cell
				PageDrawable pageDrawable = mReadingFeature.getCurrentPageDrawable();
				// The touch point is truncated to whole pixels, and the same point is used for all
				// three hit tests.
				int galleryIndex = pageDrawable.hitTestGallery(new Point((int)touchPoint.x, (int)touchPoint.y));
				if (galleryIndex >= 0) {
					Gallery gallery = pageDrawable.getGallery(galleryIndex);
					Rect galleryBounds = pageDrawable.getGalleryBounds(galleryIndex);
					// Copies the rect so that the offset below shifts this copy and leaves the
					// gallery's own bounds unchanged.
					Rect showPictureBounds = new Rect(gallery.getPicturesBounds()); 
					// Moves the pictures area into page coordinates, e.g. (0,0,300,200) in a
					// gallery at (40,500) gives (40,500,340,700).
					showPictureBounds.offset(galleryBounds.left, galleryBounds.top);
					if (showPictureBounds.contains((int)touchPoint.x, (int)touchPoint.y)) {
						// Reports the gallery's currently showing picture, whatever the exact spot
						// pressed inside the pictures area.
						listener.onImageSelected(gallery.getPicture(gallery.getShowingPictureIndex()),
												showPictureBounds);
						skipNextDetecting(true);
						holdDetecting(true);
						// Returning here keeps a gallery hit from also being tested as an
						// illustration or poster.
						return;
					}
				}
				// Hit test the Illustration cell
				int illustrationIndex = pageDrawable.hitTestIllustration(new Point((int)touchPoint.x, (int)touchPoint.y));
				if (illustrationIndex >= 0) {
					Picture picture = pageDrawable.getIllustration(illustrationIndex);
					Rect imageBounds = pageDrawable.getIllustrationBounds(illustrationIndex);
					// When isDkStoreBook() is true, no event is sent and the search goes on to the
					// poster test.
					if (!mReadingFeature.getReadingBook().isDkStoreBook()) {
						listener.onImageSelected(picture, imageBounds);
						skipNextDetecting(true);
						holdDetecting(true);
						return;
					}
				}
				// Hit test the poster cell
				int posterIndex = pageDrawable.hitTestPoster(new Point((int)touchPoint.x, (int)touchPoint.y));
				if (posterIndex >= 0) {
					Picture picture = pageDrawable.getPoster(posterIndex);
					Rect imageBounds = pageDrawable.getPosterBounds(posterIndex);
					// Same book rule as for illustrations; if this also fails, the long press
					// produces no event.
					if (!mReadingFeature.getReadingBook().isDkStoreBook()) {
						listener.onImageSelected(picture, imageBounds);
						skipNextDetecting(true);
						holdDetecting(true);
					}
				}
			}
		});
	}
}
