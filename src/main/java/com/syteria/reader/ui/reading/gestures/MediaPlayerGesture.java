/*
 * Feeds each event first to a TapGesture and then to a ScaleGesture, and forwards their results to
 * the listener given to the constructor. This lets a tap and a pinch on the media player be
 * recognised side by side. It ignores the detectorListener argument and makes no page-readiness
 * check. The listener's onTap return value decides the skipNextDetecting flag, while a scale
 * always sets it. doRestart resets both inner detectors together.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.ScaleGesture;
import com.syteria.core.ui.TapGesture;
import com.syteria.core.ui.ViewGesture;

/**
 * Detects tap and scale gestures on the media player, fire an event when detected
 */
public class MediaPlayerGesture extends ViewGesture {

	/**
	 * Standalone interface, unlike the page gestures' listeners, so it is passed through the
	 * constructor rather than as the detectorListener.
	 */
	public static interface GestureListener {
		void onTouchDown(View hostView, PointF touchPoint);
		void onTouchUp(View hostView, PointF touchPoint);
		boolean onTap(View hostView, PointF touchPoint);
		void onScale(View hostView, PointF center, float ratio);
	}
	
	private TapGesture mTapGesture = new TapGesture();
	private ScaleGesture mScaleGesture = new ScaleGesture(); 
	/**
	 * Must not be null: the tap and scale callbacks call it without a check.
	 */
	private MediaPlayerGesture.GestureListener mListener;
	
	public MediaPlayerGesture(MediaPlayerGesture.GestureListener listener) {
		mListener = listener;
	}
	
	@Override
	protected void doRestart(View hostView, boolean holding) {
		mTapGesture.restart(hostView, holding);
		// Both detectors are reset together so that neither keeps a half-finished sequence from
		// before the restart.
		mScaleGesture.restart(hostView, holding);
	}

	@Override
	protected void doDetect(View hostView, MotionEvent event, boolean holding, ViewGesture.GestureListener detectorListener) {
		// Detect tap gesture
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

			// The listener's return value is passed straight to skipNextDetecting, so returning
			// false leaves that flag cleared.
			@Override
			public void onTap(ViewGesture gesture, View hostView, PointF touchPoint) {
				// notify the listener that we detected
				skipNextDetecting(mListener.onTap(hostView, touchPoint));
			}
		});
		// Detect scale gesture
		mScaleGesture.detect(hostView, event, holding, new ScaleGesture.GestureListener() {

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
			public void onScale(ViewGesture gesture, View hostView, PointF center, float ratio) {
				// The ratio and center come from ScaleGesture unchanged, and every scale step sets
				// skipNextDetecting.
				mListener.onScale(hostView, center, ratio);
				skipNextDetecting(true);
			}
		});
	}
}
