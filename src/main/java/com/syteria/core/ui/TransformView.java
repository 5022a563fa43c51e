package com.syteria.core.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A frame that moves, turns, scales and fades its children, written from its callers (ImagesView,
 * DocImagesView, PosterView). A child's layout transform turns it as laid out (the screen
 * rotation); its drawing transform is drawn on top of that: alpha, a translation from its laid-out
 * place, a turn about Z and about Y, and a scale, all about a centre given as fractions of its
 * size (the middle unless set). animate() moves a child to a new drawing transform.
 */
public class TransformView extends FrameLayout {

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(int width, int height, int gravity) {
			super(width, height, gravity);
		}
	}

	public static class DrawingTransform {
		float mAlpha = 1f, mX = 0f, mY = 0f, mRotationZ = 0f, mScaleX = 1f, mScaleY = 1f;
		float mRotationY = 0f, mCenterX = 0.5f, mCenterY = 0.5f;

		public DrawingTransform() {
		}

		public DrawingTransform(float alpha, float x, float y) {
			this(alpha, x, y, 0f, 1f, 1f);
		}

		public DrawingTransform(float alpha, float x, float y, float rotationZ, float scaleX, float scaleY) {
			mAlpha = alpha;
			mX = x;
			mY = y;
			mRotationZ = rotationZ;
			mScaleX = scaleX;
			mScaleY = scaleY;
		}

		/** The centre of turning and scaling, as fractions of the child's width and height. */
		public void setCenter(float cx, float cy) {
			mCenterX = cx;
			mCenterY = cy;
		}

		public void setRotationY(int degrees) {
			mRotationY = degrees;
		}
	}

	public static class LayoutTransform {
		private float mRotationZ = 0f;

		public LayoutTransform() {
		}

		public LayoutTransform(LayoutTransform other) {
			mRotationZ = other.mRotationZ;
		}

		public float getRotationZ() {
			return mRotationZ;
		}

		public void setRotationZ(float degrees) {
			mRotationZ = degrees;
		}
	}

	private final Map<View, DrawingTransform> mDrawing = new HashMap<View, DrawingTransform>();
	private final Map<View, LayoutTransform> mLayout = new HashMap<View, LayoutTransform>();

	public TransformView(Context context) {
		this(context, null);
	}

	public TransformView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawingTransform getChildDrawingTransform(View child) {
		DrawingTransform t = mDrawing.get(child);
		return t != null ? t : new DrawingTransform();
	}

	public void setChildDrawingTransform(View child, DrawingTransform transform) {
		child.animate().cancel();
		mDrawing.put(child, transform);
		apply(child);
	}

	public LayoutTransform getChildLayoutTransform(View child) {
		LayoutTransform t = mLayout.get(child);
		if (t == null) {
			t = new LayoutTransform();
			mLayout.put(child, t);
		}
		return t;
	}

	public void setChildLayoutTransform(View child, LayoutTransform transform) {
		mLayout.put(child, transform);
		apply(child);
	}

	public void animate(View child, DrawingTransform to, int duration) {
		animate(child, to, duration, null, null);
	}

	/** Moves the child to the drawing transform over duration ms; onCancel runs if it is stopped. */
	public void animate(final View child, final DrawingTransform to, int duration, final Runnable onFinish, final Runnable onCancel) {
		child.animate().cancel();
		mDrawing.put(child, to);
		child.setPivotX(to.mCenterX * child.getWidth());
		child.setPivotY(to.mCenterY * child.getHeight());
		child.animate().alpha(to.mAlpha).translationX(to.mX).translationY(to.mY)
				.rotation(getChildLayoutTransform(child).getRotationZ() + to.mRotationZ).rotationY(to.mRotationY)
				.scaleX(to.mScaleX).scaleY(to.mScaleY).setDuration(duration).setListener(new AnimatorListenerAdapter() {
					private boolean mCancelled = false;

					@Override
					public void onAnimationCancel(Animator animation) {
						mCancelled = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						child.animate().setListener(null);
						if (mCancelled) {
							if (onCancel != null)
								onCancel.run();
						} else if (onFinish != null) {
							onFinish.run();
						}
					}
				}).start();
	}

	@Override
	public void removeView(View view) {
		mDrawing.remove(view);
		mLayout.remove(view);
		super.removeView(view);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++)
			apply(getChildAt(i));
	}

	private void apply(View child) {
		DrawingTransform t = getChildDrawingTransform(child);
		child.setAlpha(t.mAlpha);
		child.setTranslationX(t.mX);
		child.setTranslationY(t.mY);
		child.setPivotX(t.mCenterX * child.getWidth());
		child.setPivotY(t.mCenterY * child.getHeight());
		child.setRotation(getChildLayoutTransform(child).getRotationZ() + t.mRotationZ);
		child.setRotationY(t.mRotationY);
		child.setScaleX(t.mScaleX);
		child.setScaleY(t.mScaleY);
	}
}
