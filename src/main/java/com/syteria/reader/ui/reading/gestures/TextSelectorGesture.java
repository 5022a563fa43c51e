/*
 * Recognizes a long press that starts text selection and follows it through to release.
 * LongPressGesture watches the touch until the press fires. After that, movement beyond the touch
 * slop switches to shortcut selection with start, repeat and end callbacks. A release without such
 * movement reports a plain selection instead. A copy of the down event is the reference for
 * distances and callbacks, and doResetGesture clears it along with both flags.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.LongPressGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.ui.reading.ReadingFeature;

public class TextSelectorGesture extends ViewGesture {
	public interface OnTextSelectorListener {
		public void onTextSelector(MotionEvent downEvent, MotionEvent event);

		public void onShortCutTextSelectorStart(MotionEvent downEvent, MotionEvent event);
		public void onShortCutTextSelectorRepeat(MotionEvent downEvent, MotionEvent event);
		public void onShortCutTextSelectorEnd(MotionEvent downEvent, MotionEvent event);

		public void onTrigTextSelector(PointF touch);
	}

	private LongPressGesture mLongPressGesture = new LongPressGesture();
	private MotionEvent mDownEvent;
	private OnTextSelectorListener mListener;
	private boolean mSelectorIsTrigged = false;
	private boolean mShortCutSelectorIsTrigged = false;
	private final ReadingFeature mReadingFeature;

	public TextSelectorGesture(ReadingFeature readingFeature, OnTextSelectorListener listener) {
		mListener = listener;
		mReadingFeature = readingFeature;
	}

	@Override
	public void doDetect(final View view, final MotionEvent ev, boolean firstDetection, final GestureListener listener) {
		if (mListener == null) {
			keepDetecting(false);
			return;
		}

		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A copy is kept because Android may recycle the dispatched event after delivery.
			mDownEvent = MotionEvent.obtain(ev);
			mSelectorIsTrigged = false;
			mShortCutSelectorIsTrigged = false;
		}

		if (!mSelectorIsTrigged) {
			mLongPressGesture.detect(view, ev, firstDetection, new LongPressGesture.GestureListener() {

				@Override
				public void onTouchDown(View view, PointF down) {
				}

				@Override
				public void onTouchCancel(View view, PointF tap) {
				}

				@Override
				public void onTouchUp(View view, PointF up) {
					// Lifting before the long press fires means no selection, so detection stops.
					keepDetecting(false);
				}

				@Override
				public void onLongPress(View view, PointF down) {
					mSelectorIsTrigged = true;
					mListener.onTrigTextSelector(down);
					holdDetecting(true);

					// A press on a gallery view reports a selection at once, with the down event
					// as both arguments, then resets. Because detection stops, the move and up
					// branches below are skipped.
					if (mReadingFeature.hitTestGalleryView((int) down.x, (int) down.y) != null) {
						mListener.onTextSelector(mDownEvent, mDownEvent);

						doResetGesture(view, true);
						keepDetecting(false);
					}
				}
			});
		}

		if (keepDetecting() && ev.getActionMasked() == MotionEvent.ACTION_MOVE && mSelectorIsTrigged) {
			if (!holdDetecting()) {
				holdDetecting(true);
			}

			if (!mShortCutSelectorIsTrigged) {
				int deltaXX = (int) (ev.getX() - mDownEvent.getX());
				int deltaYY = (int) (ev.getY() - mDownEvent.getY());
				// Deltas are truncated to int and compared squared to avoid a square root: with a
				// slop of 8, a move of (6,6) gives 72 > 64 and starts shortcut selection.
				int distanceSquared = deltaXX * deltaXX + deltaYY * deltaYY;

				if (distanceSquared > (getScaledTouchSlop(view) * getScaledTouchSlop(view))) {
					mListener.onShortCutTextSelectorStart(mDownEvent, ev);
					mShortCutSelectorIsTrigged = true;
				}
			} else {
				mListener.onShortCutTextSelectorRepeat(mDownEvent, ev);
			}
		}

		if (keepDetecting() && ev.getActionMasked() == MotionEvent.ACTION_UP && mSelectorIsTrigged) {
			if (mShortCutSelectorIsTrigged) {
				mListener.onShortCutTextSelectorEnd(mDownEvent, ev);
			} else {
				mListener.onTextSelector(mDownEvent, ev);
			}
			doResetGesture(view, true);
		}
	}

	@Override
	public void doRestart(View view, boolean fullRestart) {
		// A restart while a selection is in progress is ignored, so the drag keeps its state until
		// release.
		if (!mSelectorIsTrigged) {
			doResetGesture(view, fullRestart);
		}
	}

	private void doResetGesture(View view, boolean fullRestart) {
		mDownEvent = null;
		mSelectorIsTrigged = false;
		mShortCutSelectorIsTrigged = false;
		mLongPressGesture.restart(view, fullRestart);
	}

}
