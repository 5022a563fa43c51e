/*
 * Lays its children out in a line that may run past its own size along the orientation, and
 * scrolls through them with View scrolling. onMeasure measures the children unlimited along the
 * orientation to learn the content size, then sizes the view to what the parent allows; onLayout
 * lays out the whole content and pulls the scroll back into range. A touch that moves past the
 * slop is taken from the children and drags the content, clamped to its edges, and
 * scrollSmoothlyTo animates to a clamped target. Scroll and state changes go to the listener with
 * a null source.
 */
package com.syteria.core.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * A LinearLayout whose children may run past its size along its orientation, written from its
 * callers (GalleryView, FloatingWindow, DotScrollerView): a drag scrolls the content, the viewport
 * is the shown part of it, and scroll changes go to a Scrollable.OnScrollListener.
 */
public class LinearScrollView extends LinearLayout {
	/**
	 * Measured size of all children, set in onMeasure.
	 */
	private int mContentWidth = 0, mContentHeight = 0;
	/**
	 * Reused by getViewportBounds on each call.
	 */
	private final Rect mViewport = new Rect();
	private Scrollable.OnScrollListener mOnScrollListener = null;
	private Scrollable.ScrollState mScrollState = Scrollable.ScrollState.IDLE;
	private boolean mThumbEnabled = true;
	private ValueAnimator mAnimator = null;
	/**
	 * Last touch point; each drag step scrolls by the change from it.
	 */
	private float mLastX, mLastY;
	private final int mTouchSlop;
	/**
	 * Children that setScrollSensitive made unclickable, to be made clickable again later.
	 */
	private final Set<View> mUnclickedChildren = new HashSet<View>();

	public LinearScrollView(Context context) {
		this(context, null);
	}

	public LinearScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setThumbEnabled(boolean enabled) {
		// Thumb display maps to the platform scrollbars on both axes.
		mThumbEnabled = enabled;
		setVerticalScrollBarEnabled(enabled);
		setHorizontalScrollBarEnabled(enabled);
	}

	public void setOnScrollListener(Scrollable.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/**
	 * A sensitive child lets drags that start on it scroll this view too; made insensitive again, a
	 * child that was clickable is clickable again.
	 */
	public void setScrollSensitive(View child, boolean sensitive) {
		// Only children that this method turned unclickable are turned back on; a child that was
		// not clickable when made sensitive stays unclickable.
		if (sensitive && child.isClickable())
			mUnclickedChildren.add(child);
		else if (!sensitive && mUnclickedChildren.remove(child))
			child.setClickable(true);
		// A sensitive child ends unclickable so its touches reach this view; an insensitive child
		// keeps whatever clickability it has now.
		child.setClickable(!sensitive && child.isClickable());
	}

	public int getContentWidth() {
		return mContentWidth;
	}

	public int getContentHeight() {
		return mContentHeight;
	}

	public Rect getViewportBounds() {
		// Recomputed from the scroll position on each call; the returned rect is shared and
		// overwritten by the next call.
		mViewport.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
		return mViewport;
	}

	public boolean canScrollHorizontally() {
		return mContentWidth > getWidth();
	}

	public boolean canScrollVertically() {
		return mContentHeight > getHeight();
	}

	public boolean reachesContentLeft() {
		return getScrollX() <= 0;
	}

	public boolean reachesContentRight() {
		return getScrollX() + getWidth() >= mContentWidth;
	}

	public void scrollSmoothlyTo(int x, int y, int duration, final Runnable onFinish, final Runnable onCancel) {
		// Cancelling the previous animator runs its onCancel through its cancel listener.
		if (mAnimator != null)
			mAnimator.cancel();
		final int fromX = getScrollX(), fromY = getScrollY();
		// The target is clamped, so a request past the content stops at its edges.
		final int toX = clampX(x), toY = clampY(y);
		// A negative duration is treated as zero.
		final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(0, duration));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				// An animator that is no longer current stops itself and reports cancellation.
				if (mAnimator != animator) {
					a.removeAllListeners();
					a.cancel();
					if (onCancel != null)
						onCancel.run();
					return;
				}
				float f = (Float) a.getAnimatedValue();
				// SMOOTH until the last frame, which sets IDLE.
				setScrollState(f < 1f ? Scrollable.ScrollState.SMOOTH : Scrollable.ScrollState.IDLE);
				scrollTo(Math.round(fromX + (toX - fromX) * f), Math.round(fromY + (toY - fromY) * f));
				if (f >= 1f) {
					mAnimator = null;
					if (onFinish != null)
						onFinish.run();
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator a) {
				if (onCancel != null)
					onCancel.run();
			}
		});
		mAnimator = animator;
		animator.start();
	}

	/** Called when a drag ends. */
	protected void onDragEnd() {
	}

	private int clampX(int x) {
		// Math.max(0, ...) is applied last, so content smaller than the view pins the scroll at 0:
		// content 300 in a 500-wide view gives min(x, -200), then 0.
		return Math.max(0, Math.min(x, mContentWidth - getWidth()));
	}

	private int clampY(int y) {
		return Math.max(0, Math.min(y, mContentHeight - getHeight()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean vertical = getOrientation() == VERTICAL;
		// Along the orientation the children are measured without limit, so their total length
		// becomes the content size.
		int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		super.onMeasure(vertical ? widthMeasureSpec : free, vertical ? free : heightMeasureSpec);
		mContentWidth = getMeasuredWidth();
		mContentHeight = getMeasuredHeight();
		// The view takes the content size where the parent allows it, otherwise the parent's
		// limit.
		setMeasuredDimension(resolveSize(mContentWidth, widthMeasureSpec), resolveSize(mContentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Lays the children out over the whole content, not just the view size, so parts off
		// screen are placed and can be scrolled to.
		super.onLayout(changed, l, t, l + Math.max(r - l, mContentWidth), t + Math.max(b - t, mContentHeight));
		// After a resize, the scroll position is pulled back into the new range.
		scrollTo(clampX(getScrollX()), clampY(getScrollY()));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A null source, because this view is not a Scrollable.
		if (mOnScrollListener != null)
			mOnScrollListener.onScroll(null, true);
	}

	private void setScrollState(Scrollable.ScrollState state) {
		if (state == mScrollState)
			return;
		Scrollable.ScrollState old = mScrollState;
		mScrollState = state;
		if (mOnScrollListener != null)
			mOnScrollListener.onScrollStateChanged(null, old, state);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
			mLastY = ev.getY();
			return false;
		}
		// The down goes to the children; a later move farther than the touch slop from it is taken
		// over, but only if the content can scroll.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.hypot(ev.getX() - mLastX, ev.getY() - mLastY) > mTouchSlop && (canScrollHorizontally() || canScrollVertically());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			// Claims the touch only when there is something to scroll.
			return canScrollHorizontally() || canScrollVertically();
		case MotionEvent.ACTION_MOVE:
			// A drag stops a running animation, and its cancel listener runs onCancel.
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
			setScrollState(Scrollable.ScrollState.DRAG);
			// Scrolls against the finger's movement, clamped so the drag never passes the content
			// edges.
			scrollTo(clampX(getScrollX() - Math.round(ev.getX() - mLastX)), clampY(getScrollY() - Math.round(ev.getY() - mLastY)));
			mLastX = ev.getX();
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setScrollState(Scrollable.ScrollState.IDLE);
			// onDragEnd runs after the state is back to IDLE.
			onDragEnd();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
