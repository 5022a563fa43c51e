/*
 * Turns a tap on the current page into a media playback request. The wrapped TapGesture recognises
 * the tap, and the page drawable is hit-tested for a media item at the rounded tap point. A hit is
 * reported through onPlayMedia with the item, its bounds and its index. Unlike the gallery
 * gesture, any hit is reported without a further bounds or type check. Detection needs the nested
 * GestureListener type and a ready current page.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.TapGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.kernel.QzVideoInfo;
import com.syteria.reader.ui.reading.ReadingFeature;

/**
 * Detects a tap on a media item, fire an event when detected
 */
public class MediaWatchingGesture extends ViewGesture {

	public static interface GestureListener extends ViewGesture.GestureListener {
		void onPlayMedia(QzVideoInfo media, Rect imageBounds, int index);
	}
	
	private final ReadingFeature mReadingFeature;
	private final TapGesture mTapGesture = new TapGesture();
	
	public MediaWatchingGesture(ReadingFeature readingFeature) {
		mReadingFeature = readingFeature;
	}
	
	@Override
	protected void doRestart(View hostView, boolean holding) {
		mTapGesture.restart(hostView, holding);
	}

	@Override
	protected void doDetect(View hostView, MotionEvent event, boolean holding, ViewGesture.GestureListener detectorListener) {
		if (!(detectorListener instanceof GestureListener)) {
			// Other listener types cannot receive onPlayMedia, so detection is switched off.
			keepDetecting(false);
			return;
		}
		final GestureListener listener = (GestureListener)detectorListener;

		// Only detect once the current page is ready
		if (!mReadingFeature.getCurrentPage().isReady()) {
			// Not ready: the event is dropped without changing keepDetecting, and the inner
			// TapGesture never sees it.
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
				// Rounds to the nearest pixel, e.g. (10.4, 20.5) becomes (10, 21).
				Point tapPoint = new Point(Math.round(touchPoint.x), Math.round(touchPoint.y));
				int mediaIndex = mReadingFeature.getCurrentPageDrawable().hitTestMedia(tapPoint);
				// A negative index means no media item lies under the tap.
				if (mediaIndex >= 0) {
					QzVideoInfo media = mReadingFeature.getCurrentPageDrawable().getMedia(mediaIndex);
					Rect mediaBounds = mReadingFeature.getCurrentPageDrawable().getMediaBounds(mediaIndex);
					// notify the listener that we detected
					listener.onPlayMedia(media, mediaBounds, mediaIndex);
					// Set only when an item was found and reported to the listener.
					skipNextDetecting(true);
				}
			}
		});
	}
}
