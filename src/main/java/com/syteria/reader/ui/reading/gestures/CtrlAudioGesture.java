/*
 * Starts an embedded audio clip when the user taps its control on a ready page. The main listener
 * must implement the nested GestureListener; otherwise detection stops at once. Each tap from the
 * TapGesture delegate goes through HitTestCtrlAudio. A QzMusic result is handed to onPlayAudio,
 * followed by skipNextDetecting(true).
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.TapGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.domain.document.QzMusic;
import com.syteria.reader.ui.reading.ReadingFeature;

public class CtrlAudioGesture extends ViewGesture {

	private final TapGesture mTapGesture = new TapGesture();
	private final ReadingFeature mReadingFeature;

	public CtrlAudioGesture(ReadingFeature readingFeature) {
		mReadingFeature = readingFeature;
	}

	@Override
	protected void doRestart(View view, boolean toStart) {
		mTapGesture.restart(view, toStart);
	}

	@Override
	protected void doDetect(final View view, MotionEvent event, boolean intercepting, ViewGesture.GestureListener mainListener) {
		if (!(mainListener instanceof GestureListener)) {
			keepDetecting(false);
			return;
		}
		final GestureListener listener = (GestureListener) mainListener;
		if (mReadingFeature.getCurrentPage().isReady()) {
			mTapGesture.detect(view, event, intercepting, new TapGesture.GestureListener() {
				@Override
				public void onTouchDown(View view, PointF point) {
				}

				@Override
				public void onTap(ViewGesture gesture, View view, PointF point) {
					// The tap is rounded to the nearest integer pixel, because the drawable's hit
					// test takes a Point.
					QzMusic audio = HitTestCtrlAudio(new Point(Math.round(point.x), Math.round(point.y)));
					if (audio != null) {
						listener.onPlayAudio(audio);
						skipNextDetecting(true);
					}
				}

				@Override
				public void onTouchUp(View view, PointF point) {
				}

				@Override
				public void onTouchCancel(View view, PointF point) {
				}
			});
		}
	}

	/**
	 * Probes the tap point first, then a point half a font size higher, then one half a font size
	 * lower, and stops at the first hit. With mFontSize 31 and y = 200, the integer half is 15, so
	 * the probes are 200, 185 and 215. It returns null when there is no current page drawable or
	 * nothing is hit.
	 */
	protected QzMusic HitTestCtrlAudio(Point point) {
		PageDrawable pageDrawable = mReadingFeature.getCurrentPageDrawable();
		if (pageDrawable == null)
			return null;

		QzMusic audio = pageDrawable.hitTestAudioByPoint(point);
		if (audio == null) {
			Point tmpPoint = new Point(point.x, point.y - pageDrawable.getLayoutParams().mFontSize / 2);
			audio = pageDrawable.hitTestAudioByPoint(tmpPoint);
		}

		if (audio == null) {
			Point tmpPoint = new Point(point.x, point.y + pageDrawable.getLayoutParams().mFontSize / 2);
			audio = pageDrawable.hitTestAudioByPoint(tmpPoint);
		}

		return audio;
	}

	public static interface GestureListener extends ViewGesture.GestureListener {

		void onPlayAudio(QzMusic audio);
	}
}
