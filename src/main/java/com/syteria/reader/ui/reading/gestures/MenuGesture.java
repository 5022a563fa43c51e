/*
 * Watches taps with an inner click detector and asks the listener for the menu when a click lands
 * in the middle half of the view; any click ends detection for the touch.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.ClickGesture;
import com.syteria.core.ui.ViewGesture;

/**
 * A tap in the middle of the page (inside its middle half, where ClickTurnPageGesture does not
 * turn pages) asks for the reading menu.
 */
public class MenuGesture extends ViewGesture {

	public interface GestureListener extends ViewGesture.GestureListener {
		void onShowMenu();
	}

	private final ClickGesture mClickGesture = new ClickGesture();

	@Override
	protected void doRestart(View view, boolean toStart) {
		// Restarts the click detector fresh on a start, or when it has stopped detecting;
		// otherwise it carries on.
		mClickGesture.restart(view, toStart || !mClickGesture.keepDetecting());
	}

	@Override
	protected void doDetect(View view, MotionEvent event, boolean intercepting, ViewGesture.GestureListener mainListener) {
		// Only a listener that can show the menu is served; any other listener stops this gesture.
		if (!(mainListener instanceof GestureListener)) {
			keepDetecting(false);
			return;
		}
		final GestureListener listener = (GestureListener) mainListener;
		mClickGesture.detect(view, event, intercepting, new ClickGesture.GestureListener() {
			@Override
			public void onClick(ViewGesture gesture, View v, PointF point, int clickCount) {
				RectF middle = new RectF(0, 0, v.getWidth(), v.getHeight());
				// Insetting by a quarter on each side leaves the middle half; e.g. a 1000x2000
				// view gives x 250..750 and y 500..1500.
				middle.inset(v.getWidth() / 4f, v.getHeight() / 4f);
				if (middle.contains(point.x, point.y)) {
					listener.onShowMenu();
					skipNextDetecting(true);
				}
				// Reached for every click, inside the middle or not.
				keepDetecting(false);
			}

			@Override
			public void onTouchDown(View v, PointF point) {
			}

			@Override
			public void onTouchUp(View v, PointF point) {
			}

			@Override
			public void onTouchCancel(View v, PointF point) {
			}
		});
	}
}
