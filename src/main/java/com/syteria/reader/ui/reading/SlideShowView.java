package com.syteria.reader.ui.reading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Shows one slide frame at a time, fitted into the view over a black background. The frame can be
 * scaled (1 means fitted) and moved; start and end of a show animate between a frame's bounds on
 * the page and the fitted frame, and a smooth switch cross-fades the old frame into the new one.
 * Every animation runs its end action once, also when it is aborted.
 */
public class SlideShowView extends View {

	private static final long ANIMATION_DURATION = 300;
	private static final float MAX_FRAME_SCALE = 4.0f;
	/** A fling carries the frame on for this many seconds of its start velocity. */
	private static final float FLING_SECONDS = 0.25f;

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private SlideFrame mFrame;
	private Bitmap mBitmap;
	private Bitmap mOldBitmap;
	private final RectF mFrameRect = new RectF();
	private final RectF mOldFrameRect = new RectF();
	private int mBackgroundAlpha = 0;
	private float mSwitchProgress = 1.0f;
	private ValueAnimator mAnimator;

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Grows the frame from its bounds on the page to the fitted frame. */
	public void startShow(SlideFrame frame, Rect fromBounds, Runnable onShown) {
		stopAnimation();
		setFrame(frame);
		runAnimation(new RectF(fromBounds), fitRect(), 0, 255, false, onShown);
	}

	/** Shrinks the showing frame onto its bounds on the page, then drops it. */
	public void endShow(Rect toBounds, final Runnable onEnded) {
		runAnimation(new RectF(mFrameRect), new RectF(toBounds), mBackgroundAlpha, 0, false, new Runnable() {
			public void run() {
				mFrame = null;
				mBitmap = null;
				mOldBitmap = null;
				if (onEnded != null) {
					onEnded.run();
				}
			}
		});
	}

	public void switchFrame(SlideFrame frame, boolean smoothly, Runnable onSwitched) {
		stopAnimation();
		mOldBitmap = mBitmap;
		mOldFrameRect.set(mFrameRect);
		setFrame(frame);
		if (smoothly && mOldBitmap != null) {
			runAnimation(fitRect(), fitRect(), mBackgroundAlpha, mBackgroundAlpha, true, onSwitched);
		} else {
			mOldBitmap = null;
			invalidate();
			if (onSwitched != null) {
				onSwitched.run();
			}
		}
	}

	public boolean isFrameSwitching() {
		return mOldBitmap != null && mAnimator != null;
	}

	/** The showing size over the fitted size. */
	public float getFrameScale() {
		RectF fit = fitRect();
		return fit.width() > 0 ? mFrameRect.width() / fit.width() : 1.0f;
	}

	/** Moves the frame; (0, 0) without smoothing just stops a running animation. */
	public void transformFrameByOffset(int dx, int dy, boolean smoothly) {
		stopAnimation();
		RectF target = new RectF(mFrameRect);
		target.offset(dx, dy);
		transformTo(target, smoothly);
	}

	public void scaleAt(Point center, float scale) {
		stopAnimation();
		mFrameRect.set(center.x - (center.x - mFrameRect.left) * scale, center.y - (center.y - mFrameRect.top) * scale,
				center.x + (mFrameRect.right - center.x) * scale, center.y + (mFrameRect.bottom - center.y) * scale);
		invalidate();
	}

	/** Carries a fling on with deceleration, stopping inside the bounds springFrameBack keeps. */
	public void transformFrameByVelocity(float vx, float vy) {
		stopAnimation();
		RectF target = new RectF(mFrameRect);
		target.offset(vx * FLING_SECONDS, vy * FLING_SECONDS);
		transformTo(constrain(target), true);
	}

	/** Centres the frame at center with the given scale (1 means fitted). */
	public void transformFrameTo(Point center, float scale, boolean smoothly) {
		stopAnimation();
		RectF fit = fitRect();
		float halfWidth = fit.width() * scale / 2;
		float halfHeight = fit.height() * scale / 2;
		transformTo(new RectF(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight), smoothly);
	}

	/** Brings the scale back between 1 and the maximum and leaves no gap at an edge. */
	public void springFrameBack() {
		stopAnimation();
		transformTo(constrain(new RectF(mFrameRect)), true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mFrame != null && mAnimator == null) {
			setFrame(mFrame);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.argb(mBackgroundAlpha, 0, 0, 0));
		if (mOldBitmap != null) {
			mPaint.setAlpha((int) (255 * (1.0f - mSwitchProgress)));
			canvas.drawBitmap(mOldBitmap, null, mOldFrameRect, mPaint);
			mPaint.setAlpha((int) (255 * mSwitchProgress));
		} else {
			mPaint.setAlpha(255);
		}
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, null, mFrameRect, mPaint);
		}
	}

	private void setFrame(SlideFrame frame) {
		mFrame = frame;
		RectF fit = fitRect();
		mBitmap = frame.renderFrameBitmap(Math.max(1, Math.round(fit.width())), Math.max(1, Math.round(fit.height())));
		mFrameRect.set(fit);
	}

	/** The frame fitted into the view with its aspect kept, centred; the frame's own size before layout. */
	private RectF fitRect() {
		if (mFrame == null || mFrame.getWidth() <= 0 || mFrame.getHeight() <= 0) {
			return new RectF(mFrameRect);
		}
		float frameWidth = mFrame.getWidth();
		float frameHeight = mFrame.getHeight();
		if (getWidth() <= 0 || getHeight() <= 0) {
			return new RectF(0, 0, frameWidth, frameHeight);
		}
		float s = Math.min(getWidth() / frameWidth, getHeight() / frameHeight);
		float left = (getWidth() - frameWidth * s) / 2;
		float top = (getHeight() - frameHeight * s) / 2;
		return new RectF(left, top, left + frameWidth * s, top + frameHeight * s);
	}

	private RectF constrain(RectF r) {
		RectF fit = fitRect();
		if (fit.width() <= 0 || r.width() <= fit.width()) {
			return fit;
		}
		float scale = r.width() / fit.width();
		if (scale > MAX_FRAME_SCALE) {
			float k = MAX_FRAME_SCALE / scale;
			r.set(r.centerX() - r.width() * k / 2, r.centerY() - r.height() * k / 2,
					r.centerX() + r.width() * k / 2, r.centerY() + r.height() * k / 2);
		}
		r.offset(edgeOffset(r.left, r.right, getWidth()), edgeOffset(r.top, r.bottom, getHeight()));
		return r;
	}

	/** Centres a side that fits in the view, or moves it so it leaves no gap at either edge. */
	private static float edgeOffset(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	private void transformTo(RectF target, boolean smoothly) {
		if (smoothly) {
			runAnimation(new RectF(mFrameRect), target, mBackgroundAlpha, mBackgroundAlpha, false, null);
		} else {
			mFrameRect.set(target);
			invalidate();
		}
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
	}

	private void runAnimation(final RectF from, final RectF to, final int alphaFrom, final int alphaTo,
			final boolean switching, final Runnable onEnd) {
		stopAnimation();
		final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		animator.setDuration(ANIMATION_DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				mFrameRect.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
						from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
				mBackgroundAlpha = (int) (alphaFrom + (alphaTo - alphaFrom) * f);
				if (switching) {
					mSwitchProgress = f;
				}
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator == animator) {
					mAnimator = null;
				}
				if (switching) {
					mOldBitmap = null;
					mSwitchProgress = 1.0f;
				}
				invalidate();
				if (onEnd != null) {
					onEnd.run();
				}
			}
		});
		mAnimator = animator;
		animator.start();
	}
}
