package com.galvovex.dps.view.dragLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A side-menu layout: its first child is the menu, its last child the main content. Dragging the
 * content to the right (or open()) uncovers the menu; dragging it back (or close()) hides it.
 */
public class DragLayout extends FrameLayout {

	public enum Status {
		Drag, Open, Close
	}

	public interface OnDragChangeListener {
		void onOpen();

		void onClose();

		void onDraing(float fraction);
	}

	private OnDragChangeListener mListener;
	private Status mStatus = Status.Close;
	private final int mTouchSlop;
	private float mDownX, mLastX;
	private boolean mDragging;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnDragChangeListener(OnDragChangeListener listener) {
		mListener = listener;
	}

	public Status getStatus() {
		return mStatus;
	}

	public void open() {
		moveTo(getRange());
	}

	public void close() {
		moveTo(0);
	}

	/** How far the content moves when open: 60% of the width. */
	private int getRange() {
		return (int) (getWidth() * 0.6f);
	}

	private View getMain() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	private void moveTo(float left) {
		View main = getMain();
		if (main == null) {
			return;
		}
		int range = getRange();
		left = Math.max(0, Math.min(left, range));
		main.setTranslationX(left);
		float fraction = range > 0 ? left / range : 0;
		if (mListener != null) {
			mListener.onDraing(fraction);
		}
		Status last = mStatus;
		mStatus = fraction == 0 ? Status.Close : fraction == 1 ? Status.Open : Status.Drag;
		if (mListener != null && mStatus != last) {
			if (mStatus == Status.Open) {
				mListener.onOpen();
			} else if (mStatus == Status.Close) {
				mListener.onClose();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (getChildCount() > 1 && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View main = getMain();
		if (main == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveTo(main.getTranslationX() + ev.getX() - mLastX);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (main.getTranslationX() > getRange() / 2f) {
				open();
			} else {
				close();
			}
			break;
		}
		return true;
	}
}
