package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A bubble that floats next to focus rectangles, written from its callers (FloatingWindow,
 * SelectionBarController, SelectedImageController): a center view with an arrow pointing at the
 * focus. show() puts the bubble above the focus when it fits there (or when below is asked for and
 * does not fit), otherwise below it, centred on the focus and kept inside this view; it fades in
 * over the given duration. The shadow insets are the parts of the center view's background that
 * lie outside its visible box; the arrow is drawn over them.
 */
public class BubbleFloatingView extends FrameLayout {
	private View mCenterView = null;
	private final ImageView mUpArrow, mDownArrow;
	private final Rect mShadow = new Rect();
	private Rect[] mFocus = null;
	private boolean mPreferAbove = true;

	public BubbleFloatingView(Context context) {
		this(context, null);
	}

	public BubbleFloatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mUpArrow = new ImageView(context);
		mDownArrow = new ImageView(context);
		addView(mUpArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mDownArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setCenterViewResource(int layoutId) {
		setCenterView(LayoutInflater.from(getContext()).inflate(layoutId, this, false), null);
	}

	public void setCenterView(View view, ViewGroup.LayoutParams params) {
		if (mCenterView != null)
			removeView(mCenterView);
		mCenterView = view;
		if (params == null)
			params = view.getLayoutParams() != null ? view.getLayoutParams() : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(view, 0, params);
	}

	public View getCenterView() {
		return mCenterView;
	}

	public void setCenterViewShadow(int left, int top, int right, int bottom) {
		mShadow.set(left, top, right, bottom);
		requestLayout();
	}

	public void setUpArrow(int resId) {
		mUpArrow.setImageResource(resId);
	}

	public void setDownArrow(int resId) {
		mDownArrow.setImageResource(resId);
	}

	/** Places the bubble against the focus rectangles (in this view's coordinates). */
	public void show(Rect[] focus, boolean above, int duration) {
		mFocus = focus;
		mPreferAbove = above;
		requestLayout();
		if (mCenterView != null && duration > 0) {
			setAlpha(0f);
			animate().alpha(1f).setDuration(duration).start();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mCenterView == null || mFocus == null || mFocus.length == 0) {
			mUpArrow.setVisibility(INVISIBLE);
			mDownArrow.setVisibility(INVISIBLE);
			return;
		}
		Rect focus = new Rect(mFocus[0]);
		for (Rect each : mFocus)
			focus.union(each);
		int width = right - left, height = bottom - top;
		int w = mCenterView.getMeasuredWidth(), h = mCenterView.getMeasuredHeight();
		int arrowH = Math.max(mUpArrow.getMeasuredHeight(), mDownArrow.getMeasuredHeight());
		boolean fitsAbove = focus.top - h - arrowH + mShadow.bottom >= 0;
		boolean fitsBelow = focus.bottom + h + arrowH - mShadow.top <= height;
		boolean above = mPreferAbove ? fitsAbove || !fitsBelow : fitsAbove && !fitsBelow;
		int x = Math.max(0, Math.min(focus.centerX() - w / 2, width - w));
		int y = above ? focus.top - arrowH - h + mShadow.bottom : focus.bottom + arrowH - mShadow.top;
		y = Math.max(0, Math.min(y, height - h));
		mCenterView.layout(x, y, x + w, y + h);
		ImageView arrow = above ? mDownArrow : mUpArrow;
		int aw = arrow.getMeasuredWidth(), ah = arrow.getMeasuredHeight();
		int ax = Math.max(x + mShadow.left, Math.min(focus.centerX() - aw / 2, x + w - mShadow.right - aw));
		int ay = above ? y + h - mShadow.bottom : y + mShadow.top - ah;
		arrow.setVisibility(VISIBLE);
		(above ? mUpArrow : mDownArrow).setVisibility(INVISIBLE);
		arrow.layout(ax, ay, ax + aw, ay + ah);
	}
}
