/*
 * Turns single clicks in the outer bands of the view into page turns. The central half in each
 * direction is left alone. Which side pages forward depends on RTL mode and left-hand mode, both
 * read from ReadingFeature on each click. After any click the gesture clears keepDetecting, and it
 * sets skipNextDetecting only when a page turn happened.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.ClickGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.ui.reading.ReadingFeature;

public class ClickTurnPageGesture extends ViewGesture {

	protected final ClickGesture mClickGesture = new ClickGesture();
	protected final ReadingFeature mReadingFeature;

	public ClickTurnPageGesture(ReadingFeature readingFeature) {
		mReadingFeature = readingFeature;
	}

	@Override
	protected void doRestart(View view, boolean toStart) {
		// The inner click gesture also restarts when it has already stopped detecting, so a
		// finished click does not block the next one.
		mClickGesture.restart(view, toStart || !mClickGesture.keepDetecting());
	}

	@Override
	protected void doDetect(final View view, MotionEvent event, boolean intercepting, final GestureListener listener) {
		mClickGesture.detect(view, event, intercepting, new ClickGesture.GestureListener() {
			@Override
			public void onTouchDown(View view, PointF point) {
			}

			@Override
			public void onClick(ViewGesture gesture, View view, PointF point, int count) {
				float w = view.getWidth();
				float h = view.getHeight();
				RectF r = new RectF(0, 0, w, h);
				// Insetting by a quarter of each side leaves the middle half. For a 1080x1920 view
				// the rect becomes (270, 480, 810, 1440), so a tap at x = 100 falls in the left
				// band.
				r.inset(w / 4, h / 4);
				if (r.contains(point.x, point.y)) {
					keepDetecting(false);
				} else {
					// In left-to-right mode only x is tested. Clicks in the top or bottom band
					// inside the middle column turn no page.
					if (!mReadingFeature.inRtlMode()) {
						if (point.x < r.left) {
							if (!mReadingFeature.inLeftHandMode()) {
								mReadingFeature.pageUp();
								skipNextDetecting(true);
							} else if (mReadingFeature.inLeftHandMode()) {
								mReadingFeature.pageDown();
								skipNextDetecting(true);
							}
						} else if (point.x > r.right) {
							mReadingFeature.pageDown();
							skipNextDetecting(true);
						}
					} else {
						// In RTL mode the left band pages down and the right band pages up, unless
						// left-hand mode is on. The top and bottom bands are tested only when x
						// lies within the middle column.
						if (point.x < r.left) {
							mReadingFeature.pageDown();
							skipNextDetecting(true);
						} else if (point.x > r.right) {
							if (!mReadingFeature.inLeftHandMode()) {
								mReadingFeature.pageUp();
								skipNextDetecting(true);
							} else if (mReadingFeature.inLeftHandMode()) {
								mReadingFeature.pageDown();
								skipNextDetecting(true);
							}
						} else if (point.y < r.top) {
							mReadingFeature.pageUp();
							skipNextDetecting(true);
						} else if (point.y > r.bottom) {
							mReadingFeature.pageDown();
							skipNextDetecting(true);
						}
					}
					// Any click outside the centre clears keepDetecting, even when no band matched
					// and no page turned.
					keepDetecting(false);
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
