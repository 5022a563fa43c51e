/*
 * A FrameLayout that fades an alpha value between 0 and 1 over at most 200 ms. toShow and toHide
 * start an animation from the current alpha. needReDraw advances it, and getAnimateRate exposes
 * the current alpha. Nothing in this class applies the alpha, so the caller must call needReDraw
 * on each frame and use the rate itself.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class AnimateFrameView extends FrameLayout {
	private final static long ANIMATE_DURATION = 200;

	private float mAlpha = 1f;
	private boolean mToShow = true;
	private AlphaAnimation mAnimation;
	private Transformation mDrawingTransform = new Transformation();

	public AnimateFrameView(Context context) {
		super(context);
		// Turns off the FrameLayout skip-draw optimisation, so invalidate() leads to a draw pass
		// that can drive the animation.
		setWillNotDraw(false);
	}

	public void toShow() {
		if (!mToShow) {
			mToShow = true;
			mAnimation = new AlphaAnimation(mAlpha, 1f);
			// The duration scales with the remaining distance: from alpha 0.5, showing takes
			// round(200 × 0.5) = 100 ms.
			mAnimation.setDuration(Math.round(ANIMATE_DURATION
					* (1f - mAlpha)));
			invalidate();
		}
	}

	public void toHide() {
		if (mToShow) {
			mToShow = false;
			mAnimation = new AlphaAnimation(mAlpha, 0f);
			mAnimation.setDuration(Math.round(ANIMATE_DURATION * mAlpha));
			invalidate();
		}
	}

	public void forceHide() {
		mAlpha = 0f;
		mToShow = false;
		mAnimation = null;
		invalidate();
	}

	public void forceShow() {
		mAlpha = 1f;
		mToShow = true;
		mAnimation = null;
		invalidate();
	}

	public float getAnimateRate() {
		return mAlpha;
	}

	/**
	 * Starts the animation at the first call after it is created and copies the current alpha into
	 * mAlpha. It returns true while the animation is running, meaning another frame is needed.
	 */
	public boolean needReDraw() {
		boolean animated = false;
		long currentTime = AnimationUtils.currentAnimationTimeMillis();
		if (mAnimation != null && !mAnimation.hasEnded()) {
			animated = true;
			if (!mAnimation.hasStarted())
				mAnimation.setStartTime(currentTime);
			mAnimation.getTransformation(currentTime, mDrawingTransform);
			mAlpha = mDrawingTransform.getAlpha();
		}
		return animated;
	}
}
