/*
 * Both public helpers build an Android view animation and pass it to play. play sets the duration
 * and whether the view keeps the last frame, attaches a listener that runs the optional callback
 * at the end, and starts the animation on the view.
 */
package com.syteria.reader.common;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Plays simple view animations and runs a callback when they end.
 */
public final class AnimationHelper {
	private AnimationHelper() {
	}

	/**
	 * onEnd may be null, in which case the animation just plays. Each caller passes a new
	 * Animation, so the listener set here is the only one on it.
	 */
	private static void play(View view, Animation animation, long duration, boolean fillAfter, final Runnable onEnd) {
		animation.setDuration(duration);
		animation.setFillAfter(fillAfter);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				if (onEnd != null) {
					onEnd.run();
				}
			}
		});
		view.startAnimation(animation);
	}

	/** Fades the view from one opacity to another. */
	public static void AlphaView(View view, float fromAlpha, float toAlpha, long duration, boolean fillAfter, Runnable onEnd) {
		play(view, new AlphaAnimation(fromAlpha, toAlpha), duration, fillAfter, onEnd);
	}

	/** Scales the view about its centre. */
	public static void scaleView(View view, float fromX, float toX, float fromY, float toY, long duration,
			boolean fillAfter, Runnable onEnd) {
		// A pivot of 0.5 relative to self on both axes puts the centre at the middle of the view.
		// For example, scaling from 1 to 0 shrinks the view toward its centre.
		play(view, new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f), duration, fillAfter, onEnd);
	}
}
