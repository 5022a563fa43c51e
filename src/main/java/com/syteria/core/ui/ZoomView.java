package com.syteria.core.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds one content view, measured at its own size, and shows it scaled, moved and turned. One
 * finger drags the content, two fingers pinch it; on release it settles back inside its bounds.
 * The state is the zoom factor, the view position of the content's centre and the angle.
 */
public class ZoomView extends FrameLayout {

	public enum ZoomState {
		IDLE, DRAG, PINCH
	}

	public interface OnZoomListener {
		void onZoomStateChanged(ZoomView who, ZoomState oldState, ZoomState newState);

		void onZoom(ZoomView who);
	}

	private View mContentView = null;
	private OnZoomListener mListener = null;
	private ZoomState mZoomState = ZoomState.IDLE;
	private ValueAnimator mAnimator = null;

	private float mZoomFactor = 1;
	private float mMinZoomFactor = 1;
	private float mZoomAngle = 0;
	private float mCenterX = 0;
	private float mCenterY = 0;

	private float mLastX;
	private float mLastY;
	private float mLastSpan;
	private float mLastFocusX;
	private float mLastFocusY;

	public ZoomView(Context context) {
		super(context);
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		removeAllViews();
		mContentView = view;
		if (view != null) {
			addView(view, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public View getContentView() {
		return mContentView;
	}

	public void setZoomListener(OnZoomListener listener) {
		mListener = listener;
	}

	public ZoomState getZoomState() {
		return mZoomState;
	}

	public float getZoomFactor() {
		return mZoomFactor;
	}

	public float getMinZoomFactor() {
		return mMinZoomFactor;
	}

	public float getZoomAngle() {
		return mZoomAngle;
	}

	public void setZoomAngle(float angle) {
		mZoomAngle = angle;
		applyTransform();
	}

	/**
	 * Shows the content at the given factor with its centre at (centerX, centerY) of this view.
	 */
	public void zoomTo(final float factor, final float centerX, final float centerY, boolean smoothly) {
		stopAnimation();
		if (!smoothly) {
			setTransform(factor, centerX, centerY);
			return;
		}
		final float f0 = mZoomFactor;
		final float x0 = mCenterX;
		final float y0 = mCenterY;
		mAnimator = ValueAnimator.ofFloat(0, 1);
		mAnimator.setDuration(300);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = animation.getAnimatedFraction();
				setTransform(f0 + (factor - f0) * t, x0 + (centerX - x0) * t, y0 + (centerY - y0) * t);
			}
		});
		mAnimator.start();
	}

	protected void setMinZoomFactor(float factor) {
		mMinZoomFactor = factor;
	}

	protected int getContentWidth() {
		return mContentView == null ? 0 : mContentView.getMeasuredWidth();
	}

	protected int getContentHeight() {
		return mContentView == null ? 0 : mContentView.getMeasuredHeight();
	}

	/**
	 * One finger moved by (dx, dy) while dragging: the content follows.
	 */
	protected void onDrag(float dx, float dy) {
		setTransform(mZoomFactor, mCenterX + dx, mCenterY + dy);
	}

	/**
	 * All fingers are up: the factor goes back between the minimum and four times it, and the
	 * content back over the view (centred on an axis where it is smaller than the view).
	 */
	protected void onRelease() {
		float f = Math.max(mMinZoomFactor, Math.min(mMinZoomFactor * 4, mZoomFactor));
		float cx = getWidth() / 2f + (mCenterX - getWidth() / 2f) * f / mZoomFactor;
		float cy = getHeight() / 2f + (mCenterY - getHeight() / 2f) * f / mZoomFactor;
		zoomTo(f, clampCenter(cx, getContentWidth() * f, getWidth()), clampCenter(cy, getContentHeight() * f, getHeight()), true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// The content takes its own size; the specs still carry this view's size for it to read.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		applyTransform();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mContentView == null || (!isEnabled() && mZoomState == ZoomState.IDLE)) {
			return false;
		}
		switch (isEnabled() ? event.getActionMasked() : MotionEvent.ACTION_CANCEL) {
		case MotionEvent.ACTION_DOWN:
			stopAnimation();
			mLastX = event.getX();
			mLastY = event.getY();
			setZoomState(ZoomState.DRAG);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mLastSpan = span(event);
				mLastFocusX = (event.getX(0) + event.getX(1)) / 2;
				mLastFocusY = (event.getY(0) + event.getY(1)) / 2;
				setZoomState(ZoomState.PINCH);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mZoomState == ZoomState.PINCH && event.getPointerCount() >= 2) {
				float span = span(event);
				float fx = (event.getX(0) + event.getX(1)) / 2;
				float fy = (event.getY(0) + event.getY(1)) / 2;
				if (mLastSpan > 0 && span > 0) {
					// Below the minimum a pinch may go down to a quarter of it, so that the
					// owner can take a shrinking pinch as a request to close.
					float f = Math.max(mMinZoomFactor / 4, Math.min(mMinZoomFactor * 4, mZoomFactor * span / mLastSpan));
					float ratio = f / mZoomFactor;
					setTransform(f, fx + (mCenterX - mLastFocusX) * ratio, fy + (mCenterY - mLastFocusY) * ratio);
				}
				mLastSpan = span;
				mLastFocusX = fx;
				mLastFocusY = fy;
			} else if (mZoomState == ZoomState.DRAG) {
				onDrag(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (event.getPointerCount() == 2) {
				// The finger left goes on dragging.
				int rest = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(rest);
				mLastY = event.getY(rest);
				setZoomState(ZoomState.DRAG);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setZoomState(ZoomState.IDLE);
			// Disabled while the gesture ran (the owner closed): nothing to settle.
			if (isEnabled()) {
				onRelease();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void setZoomState(ZoomState state) {
		if (state != mZoomState) {
			ZoomState old = mZoomState;
			mZoomState = state;
			if (mListener != null) {
				mListener.onZoomStateChanged(this, old, state);
			}
		}
	}

	private void setTransform(float factor, float centerX, float centerY) {
		mZoomFactor = factor;
		mCenterX = centerX;
		mCenterY = centerY;
		applyTransform();
		if (mListener != null) {
			mListener.onZoom(this);
		}
	}

	private void applyTransform() {
		if (mContentView == null) {
			return;
		}
		// The content is laid out at (0, 0) and turned and scaled about its own centre.
		float halfW = mContentView.getMeasuredWidth() / 2f;
		float halfH = mContentView.getMeasuredHeight() / 2f;
		mContentView.setPivotX(halfW);
		mContentView.setPivotY(halfH);
		mContentView.setScaleX(mZoomFactor);
		mContentView.setScaleY(mZoomFactor);
		mContentView.setRotation(mZoomAngle);
		mContentView.setTranslationX(mCenterX - halfW);
		mContentView.setTranslationY(mCenterY - halfH);
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private static float span(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private static float clampCenter(float center, float size, int viewSize) {
		if (size <= viewSize) {
			return viewSize / 2f;
		}
		return Math.max(viewSize - size / 2, Math.min(size / 2, center));
	}
}
