/*
 * Animates this frame from its previous bounds to its new bounds over 200 ms whenever it asks for
 * a fresh layout while attached. requestLayout saves the old frame and starts an AlphaAnimation
 * that serves only as a 0-to-1 progress value. Each draw turns that progress into mDrawingBounds,
 * in local coordinates. drawChild clips every child to those bounds, and the wrapped background is
 * drawn into the same rectangle, so content and background grow or shrink together.
 */
package com.syteria.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.syteria.core.sys.MainThread;

public class ExtendView extends FrameLayout {

	public ExtendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FrameLayout skips draw by default; draw must run so the bounds are recomputed every
		// frame.
		setWillNotDraw(false);
	}

	public ExtendView(Context context) {
		this(context, null);
	}

	@Override
	public Drawable getBackground() {
		// Returns the caller's drawable, not the InsetDrawable wrapper actually installed on the
		// view.
		return mBackground;
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		if (mBackground != background) {
			mBackground = background;
			setupBackground();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (mExtendAnim != null) {
			if (mExtendAnim.hasStarted() == false) {
				// Starting on the first draw makes the 200 ms count from the first frame shown,
				// not from the layout request.
				mExtendAnim.start();
				invalidate();
			} else if (mExtendAnim.hasEnded() == false) {
				// Later frames repaint only the area computed on the previous frame.
				invalidate(mDrawingBounds);
			}
			
			// Borrowed from a shared pool and returned below, so no Transformation is allocated
			// per frame.
			final Transformation tm = UiUtils.tempTransformations.acquire();
			mExtendAnim.getTransformation(getDrawingTime(), tm);
			
			// Interpolates from old edge to new edge, then shifts into local coordinates. Example:
			// old left 100, new left 0, progress 0.5 gives round(100 - 50 - 0) = 50.
			mDrawingBounds.left = Math.round(mExtendFrom.left	+ (getLeft() - mExtendFrom.left) * tm.getAlpha()	- getLeft());
			mDrawingBounds.top = Math.round(mExtendFrom.top		+ (getTop() - mExtendFrom.top) * tm.getAlpha()		- getTop());
			mDrawingBounds.right = Math.round(mExtendFrom.right	+ (getRight() - mExtendFrom.right) * tm.getAlpha()	- getLeft());
			mDrawingBounds.bottom = Math.round(mExtendFrom.bottom	+ (getBottom() - mExtendFrom.bottom) * tm.getAlpha()	- getTop());
			
			UiUtils.tempTransformations.release(tm);
		} else {
			// With no animation, the whole view is visible.
			mDrawingBounds.set(0, 0, getWidth(), getHeight());
		}

		super.draw(canvas);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		canvas.save();

		// The clip is also inset by padding, so children never draw into the padding.
		canvas.clipRect(mDrawingBounds.left + getPaddingLeft(),		mDrawingBounds.top + getPaddingTop(),
						mDrawingBounds.right - getPaddingRight(),	mDrawingBounds.bottom - getPaddingBottom());

		boolean redraw = super.drawChild(canvas, child, drawingTime);

		canvas.restore();

		return redraw;
	}

	@Override
	public void requestLayout() {
		// Starts at most one animation. It needs the view attached and no layout already pending
		// here or in the parent, so several requests in one pass start it only once.
		if (mExtendAnim == null && getWindowToken() != null
				&& isLayoutRequested() == false && getParent().isLayoutRequested() == false) {
			
			AlphaAnimation anim = new AlphaAnimation(0, 1);
			// The animation must be initialized before getTransformation; sizes are irrelevant to
			// alpha.
			anim.initialize(0, 0, 0, 0);
			anim.setDuration(200L);
			
			// Captured before super.requestLayout, so it still holds the pre-layout frame in
			// parent coordinates.
			mExtendFrom.set(getLeft(), getTop(), getRight(), getBottom());
			
			mExtendAnim = anim;
			mExtendAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing mExtendAnim allows the next requestLayout to start a new animation.
					MainThread.runLater(new Runnable() {

						@Override
						public void run() {mExtendAnim = null;}
					});
				}
			});
		}

		super.requestLayout();
	}

	private void setupBackground() {
		if (mBackground == null) {
			super.setBackgroundDrawable(null);
		} else {
			// 包装背景，使其按当前动画的绘制区域绘制
			super.setBackgroundDrawable(new InsetDrawable(mBackground, 0) {

				@Override
				public void draw(Canvas canvas) {
					mBackground.setBounds(mDrawingBounds);
					mBackground.draw(canvas);
				}
			});
		}
	}

	private final Rect mDrawingBounds = new Rect();
	private final Rect mExtendFrom = new Rect();
	private Animation mExtendAnim = null;
	private Drawable mBackground;
}
