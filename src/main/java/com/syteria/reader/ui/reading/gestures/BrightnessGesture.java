/*
 * Maps a two-finger, mostly vertical drag to a brightness value sent to the main listener. restart
 * limits the TranslateGesture to angles from 45 to 135 degrees and sets the paging touch slop.
 * Each translate event is then either reported or ends detection, depending on how many pointers
 * are down.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.TranslateGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.ui.general.ReaderUi;

public class BrightnessGesture extends ViewGesture {

	/**
	 * Drag distance, in dips, that maps to one whole unit of brightness.
	 */
	private static final int DIP_PER_BRIGHTNESS = 200;

	private final TranslateGesture mTranslateGesture = new TranslateGesture();

	@Override
	protected void doRestart(View view, boolean toStart) {
		mTranslateGesture.restart(view, toStart);
		mTranslateGesture.setMinAngle(45f);
		mTranslateGesture.setMaxAngle(135f);
		mTranslateGesture.setTranslateSlop(ReaderUi.getScaledPagingTouchSlop(view.getContext()));
	}

	@Override
	protected void doDetect(final View view, final MotionEvent event, boolean intercepting, ViewGesture.GestureListener mainListener) {
		// The main listener must implement the nested interface, because only it has
		// onAdjustBrightness. Otherwise this gesture stops at once.
		if (!(mainListener instanceof GestureListener)) {
			keepDetecting(false);
			return;
		}
		final GestureListener listener = (GestureListener) mainListener;
		mTranslateGesture.detect(view, event, intercepting, new TranslateGesture.GestureListener() {
			@Override
			public void onTouchDown(View view, PointF point) {
			}

			@Override
			public void onTranslate(ViewGesture gesture, View view, PointF origin, PointF translation) {
				// The pointer count is read from the outer event, so a drag with one finger or
				// three fingers ends the gesture instead of adjusting.
				if (event.getPointerCount() != 2) {
					keepDetecting(false);
				} else {
					// Upward movement has a negative y, so negating it makes dragging up brighten.
					// A translation of -100 dp divided by 200 dp gives +0.5.
					float brightness = -translation.y / dip2px(view, DIP_PER_BRIGHTNESS);
					listener.onAdjustBrightness(brightness);
					holdDetecting(true);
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

	public static interface GestureListener extends ViewGesture.GestureListener {

		void onAdjustBrightness(float brightness);
	}
}
