/*
 * Shows a code block image when the user taps one on a ready page. The main listener must
 * implement the nested GestureListener, or the gesture stops immediately. A tap from the
 * TapGesture delegate is hit-tested against the current page drawable. A returned bitmap goes to
 * onShowCodeBlock, and skipNextDetecting is set.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.TapGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.ui.reading.ReadingFeature;

public class CodeBlockGesture extends ViewGesture {

	private final TapGesture mTapGesture = new TapGesture();
	private final ReadingFeature mReadingFeature;

	public CodeBlockGesture(ReadingFeature readingFeature) {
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
					// Float coordinates are rounded, not truncated, before hit-testing, so 10.6
					// becomes 11.
					Bitmap codePic = HitTestCodeBlock(new Point(Math.round(point.x), Math.round(point.y)));
					if (codePic != null) {
						listener.onShowCodeBlock(codePic);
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
	 * Hit-tests three points in order: the tap itself, half a font size above it, and half a font
	 * size below it. The offsets help taps that land just between lines. With mFontSize 32 and a
	 * tap at y = 500, the tested points are 500, 484 and 516. The half size uses integer division.
	 * The method returns null when no page drawable exists or all three points miss.
	 */
	protected Bitmap HitTestCodeBlock(Point point) {
		PageDrawable pageDrawable = mReadingFeature.getCurrentPageDrawable();
		if (pageDrawable == null)
			return null;

		Bitmap bmpCodeBlock = pageDrawable.hitTestCodeBlock(point);
		if (bmpCodeBlock == null) {
			Point tmpPoint = new Point(point.x, point.y - pageDrawable.getLayoutParams().mFontSize / 2);
			bmpCodeBlock = pageDrawable.hitTestCodeBlock(tmpPoint);
		}

		if (bmpCodeBlock == null) {
			Point tmpPoint = new Point(point.x, point.y + pageDrawable.getLayoutParams().mFontSize / 2);
			bmpCodeBlock = pageDrawable.hitTestCodeBlock(tmpPoint);
		}

		return bmpCodeBlock;
	}

	/**
	 * Implemented by the main listener to receive the bitmap of a tapped code block.
	 */
	public static interface GestureListener extends ViewGesture.GestureListener {

		void onShowCodeBlock(Bitmap codeBlock);
	}
}
