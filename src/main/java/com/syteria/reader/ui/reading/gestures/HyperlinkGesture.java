/*
 * Turns a tap on the current page into a hyperlink event. The wrapped TapGesture recognises the
 * tap, and hitTestHyperlink looks for a link at the rounded tap point. When a link is found,
 * onShowHyperlink is called with this gesture as its source. The search also catches taps landing
 * just above or below a line of text by retrying half a font size up and then down. Detection
 * needs a listener of the nested GestureListener type and a ready current page.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.TapGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.domain.document.Hyperlink;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.ui.reading.ReadingFeature;

/**
 * Detects a tap on a hyperlink, fire an event when detected
 */
public class HyperlinkGesture extends ViewGesture {

	public static interface GestureListener extends ViewGesture.GestureListener {
		void onShowHyperlink(ViewGesture gesture, View hostView, Hyperlink hyperlink);
	}
	
	private final ReadingFeature mReadingFeature;
	private final TapGesture mTapGesture = new TapGesture();
	
	public HyperlinkGesture(ReadingFeature readingFeature) {
		mReadingFeature = readingFeature;
	}
	
	@Override
	protected void doRestart(View hostView, boolean holding) {
		mTapGesture.restart(hostView, holding);
	}

	@Override
	protected void doDetect(View hostView, MotionEvent event, boolean holding, ViewGesture.GestureListener detectorListener) {
		if (!(detectorListener instanceof GestureListener)) {
			// Other listener types cannot receive onShowHyperlink, so detection is switched off
			// rather than left running.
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
				Point tapPoint = new Point(Math.round(touchPoint.x), Math.round(touchPoint.y));
				Hyperlink hyperlink = hitTestHyperlink(tapPoint);
				if (hyperlink != null) {
					// Passes the outer HyperlinkGesture, not the inner tap gesture given to onTap,
					// as the gesture argument.
					listener.onShowHyperlink(HyperlinkGesture.this, hostView, hyperlink);
					skipNextDetecting(true);
				}
			}
		});
	}
	
	/**
	 * Probes at most three points and returns the first link found, or null when there is no page
	 * drawable or every probe misses.
	 */
	private Hyperlink hitTestHyperlink(Point point) {
		Hyperlink hyperlink;
		PageDrawable pageDrawable = mReadingFeature.getCurrentPageDrawable();
		if (pageDrawable == null) {
			return null;
		}
		// 先点文字
		hyperlink = pageDrawable.hitTestHyperlink(point);
		if (hyperlink == null) {
			// Uses integer halving, e.g. font size 31 and a tap at y=400 gives probes at 400, then
			// 385, then 415.
			Point p = new Point(point.x, point.y - pageDrawable.getLayoutParams().mFontSize / 2);
			// 上移半个字高
			hyperlink = pageDrawable.hitTestHyperlink(p);
		}
		if (hyperlink == null) {
			Point p = new Point(point.x, point.y + pageDrawable.getLayoutParams().mFontSize/2);
			// 下移半个字高
			hyperlink = pageDrawable.hitTestHyperlink(p);
		}
		return hyperlink;
	}
}
