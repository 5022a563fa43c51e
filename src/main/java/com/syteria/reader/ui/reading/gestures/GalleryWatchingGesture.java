/*
 * Turns a tap on the current page into a gallery event. The wrapped TapGesture recognises the tap,
 * and the page drawable is then hit-tested for a gallery. The bounds of the gallery's showing
 * picture are shifted from gallery coordinates into page-drawable coordinates. The listener gets
 * onGallery only when the tap falls inside those shifted bounds and the picture's cell type is
 * nonzero. Events reach the tap detector only while the listener is this file's GestureListener
 * type and the current page is ready.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.TapGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.domain.document.Gallery;
import com.syteria.reader.ui.reading.ReadingFeature;

/**
 * Detects a tap on the showing picture of a gallery, fire an event when detected
 */
public class GalleryWatchingGesture extends ViewGesture {

	public static interface GestureListener extends ViewGesture.GestureListener {
		void onGallery(Gallery gallery, Rect imageBounds, int imageType, int index);
	}
	
	private final ReadingFeature mReadingFeature;
	/**
	 * Inner tap detector whose state carries across events; doRestart resets it together with this
	 * gesture.
	 */
	private final TapGesture mTapGesture = new TapGesture();
	
	public GalleryWatchingGesture(ReadingFeature readingFeature) {
		mReadingFeature = readingFeature;
	}
	
	@Override
	protected void doRestart(View hostView, boolean holding) {
		mTapGesture.restart(hostView, holding);
	}

	@Override
	protected void doDetect(View hostView, MotionEvent event, boolean holding, ViewGesture.GestureListener detectorListener) {
		// A listener of another type could never receive onGallery, so detection is switched off
		// with keepDetecting(false) instead of only skipping this event.
		if (!(detectorListener instanceof GestureListener)) {
			keepDetecting(false);
			return;
		}
		final GestureListener listener = (GestureListener)detectorListener;

		// Only detect once the current page is ready
		if (!mReadingFeature.getCurrentPage().isReady()) {
			// Returns without touching keepDetecting, so later events are still offered, but
			// events dropped here never reach the inner TapGesture.
			return;
		}
		mTapGesture.detect(hostView, event, holding, new TapGesture.GestureListener() {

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
			public void onTap(ViewGesture gesture, View hostView, PointF touchPoint) {
				// Rounds to the nearest pixel for the hit test, e.g. 10.6 becomes 11, while the
				// containment check below truncates, giving 10.
				Point tapPoint = new Point(Math.round(touchPoint.x), Math.round(touchPoint.y));
				int galleryIndex = mReadingFeature.getCurrentPageDrawable().hitTestGallery(tapPoint);
				// A negative index means no gallery lies under the tap, so nothing is reported.
				if (galleryIndex >= 0) {
					Gallery gallery = mReadingFeature.getCurrentPageDrawable().getGallery(galleryIndex);
					Rect galleryBounds = mReadingFeature.getCurrentPageDrawable().getGalleryBounds(galleryIndex);
					int pictureIndex = gallery.getShowingPictureIndex();
					// TODO: 下面是 Picture 文档坐标 到 PageDrawable 文档坐标的代码，
					// 应该放到 PageDrawable 中去
					Rect pictureBounds = gallery.getPictureBounds(pictureIndex);
                    // Adds the gallery's top-left to the picture rect, e.g. picture (5,5,105,85)
                    // in a gallery at left 200, top 300 gives (205,305,305,385).
                    Rect drawableBounds = new Rect(pictureBounds.left+galleryBounds.left, pictureBounds.top+galleryBounds.top, 
                    						pictureBounds.right+galleryBounds.left, pictureBounds.bottom+galleryBounds.top);
					final int imageType = gallery.getCellType(pictureIndex);
					// A cell type of 0 produces no event even when the tap is inside the picture.
					if (imageType != 0) {
						// notify the listener that we detected
						if (drawableBounds.contains((int)touchPoint.x, (int)touchPoint.y)) {
							listener.onGallery(gallery, drawableBounds, imageType, pictureIndex);
							// Set only after the listener has been told, so taps outside the
							// picture leave the next detection untouched.
							skipNextDetecting(true);
						}
					}
				}
			}
		});
	
	}
}
