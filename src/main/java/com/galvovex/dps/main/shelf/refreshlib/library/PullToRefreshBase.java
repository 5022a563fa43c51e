/*
 * Puts a child view in a vertical LinearLayout between a header and a footer that stay at zero
 * height until a pull. onInterceptTouchEvent takes over a gesture once it passes the touch slop
 * toward an edge that the subclass reports as reached and mMode permits. onTouchEvent then grows
 * the header or footer to half the finger's travel. Letting go past the threshold enters
 * REFRESHING, which holds it open and calls the refresh listener until onRefreshComplete collapses
 * both. All label and height changes go through setState.
 */
package com.galvovex.dps.main.shelf.refreshlib.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view of type T with a header above it (and a footer below): pulling the view down from its
 * start (or up from its end) past the header's height and letting go starts a refresh, which the
 * listener runs and ends with onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * DISABLED and MANUAL_REFRESH_ONLY permit neither pull direction, and onInterceptTouchEvent
	 * ignores touches for both; setRefreshing still works under either.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		/** The old name of PULL_FROM_START. */
		public static Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
	}

	public enum AnimationStyle {
		ROTATE, FLIP
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/**
	 * The directions the user may pull in; pulling from the start is the default.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * The direction of the pull now under way, or of the last one; it is null until the first drag
	 * or setRefreshing, and current() treats null as the start.
	 */
	private Mode mCurrentMode;
	private State mState = State.RESET;
	private T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;
	/**
	 * Y at ACTION_DOWN. Pull distance is measured from here, so it includes the touch slop crossed
	 * before the drag was taken over.
	 */
	private float mInitialY;
	private float mLastY;
	private boolean mIsBeingDragged;
	private final int mTouchSlop;
	/**
	 * False while the constructor adds the header, frame and footer, so those go to this layout
	 * itself; afterwards, addView can reroute children.
	 */
	private boolean mBuilt;

	public PullToRefreshBase(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// The header and footer start at zero height; the frame between them takes all the
		// remaining space through weight 1.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// the refreshable view sits in a frame: shelf code gives it FrameLayout.LayoutParams (Utils)
		android.widget.FrameLayout frame = new android.widget.FrameLayout(context);
		frame.addView(mRefreshableView, new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mBuilt = true;
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context);
		mMode = mode;
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		// The animation style is not stored; only the mode is kept.
		this(context, mode);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Children given in a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		// AdapterView throws on addView, so for list-like views any extra children stay in this
		// layout instead.
		if (mBuilt && mRefreshableView instanceof android.view.ViewGroup
				&& !(mRefreshableView instanceof android.widget.AdapterView)) {
			((android.view.ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	/** Whether the view shows its first content, so a pull from the start may begin. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view shows its last content, so a pull from the end may begin. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final State getState() {
		return mState;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		// Setting either listener clears the other, so a refresh calls only one of them.
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		// includeEnd is not read; includeStart alone picks the header or the footer.
		return includeStart ? mHeader : mFooter;
	}

	/** Starts a refresh as if the user had pulled from the start. */
	public final void setRefreshing() {
		// Forces the header as the side to open, whatever direction was pulled last.
		mCurrentMode = Mode.PULL_FROM_START;
		setState(State.MANUAL_REFRESHING);
	}

	public final void onRefreshComplete() {
		// Skipping an already reset view keeps a second RESET from reaching the pull-event
		// listener.
		if (mState != State.RESET) {
			setState(State.RESET);
		}
	}

	private void setState(State state) {
		mState = state;
		switch (state) {
		case RESET:
			// setPull(0) collapses both the header and the footer, not only the current one.
			setPull(0);
			mHeader.setText(mHeader.pullLabel);
			mFooter.setText(mFooter.pullLabel);
			break;
		case PULL_TO_REFRESH:
			current().setText(current().pullLabel);
			break;
		case RELEASE_TO_REFRESH:
			current().setText(current().releaseLabel);
			break;
		case REFRESHING:
		case MANUAL_REFRESHING:
			// Holds the header or footer open at exactly the threshold height while the refresh
			// runs.
			setPull(current().threshold());
			current().setText(current().refreshingLabel);
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh(this);
			} else if (mOnRefreshListener2 != null) {
				// OnRefreshListener2 is told the direction: a pull from the end calls
				// onPullUpToRefresh, and anything else, setRefreshing included, calls
				// onPullDownToRefresh.
				if (mCurrentMode == Mode.PULL_FROM_END) {
					mOnRefreshListener2.onPullUpToRefresh(this);
				} else {
					mOnRefreshListener2.onPullDownToRefresh(this);
				}
			}
			break;
		default:
			break;
		}
		if (mOnPullEventListener != null) {
			// Runs after every state change, RESET included, with mCurrentMode, which is still
			// null if no pull or setRefreshing has happened.
			mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
		}
	}

	private LoadingLayout current() {
		// Both null and PULL_FROM_START pick the header.
		return mCurrentMode == Mode.PULL_FROM_END ? mFooter : mHeader;
	}

	private void setPull(int height) {
		LoadingLayout l = current();
		// These are the LinearLayout params given in the constructor, so the cast holds.
		LayoutParams lp = (LayoutParams) l.getLayoutParams();
		if (height == 0) {
			((LayoutParams) mHeader.getLayoutParams()).height = 0;
			((LayoutParams) mFooter.getLayoutParams()).height = 0;
		} else {
			lp.height = height;
		}
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a refresh runs, touches go to the child, so the header stays fixed until
		// onRefreshComplete.
		if (mMode == Mode.DISABLED || mMode == Mode.MANUAL_REFRESH_ONLY || isRefreshing()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = mLastY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			// Movement within the slop is left to the child, so taps and small scrolls still reach
			// it. Past the slop, a downward move needs a permitted start that the subclass reports
			// ready, and an upward move the same at the end; if neither holds, the check repeats
			// on the next move.
			if (Math.abs(dy) > mTouchSlop) {
				if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					mCurrentMode = Mode.PULL_FROM_START;
					mIsBeingDragged = true;
				} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					mCurrentMode = Mode.PULL_FROM_END;
					mIsBeingDragged = true;
				}
				mLastY = event.getY();
			}
			break;
		default:
			break;
		}
		// Once this returns true, the rest of the gesture comes to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsBeingDragged) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mLastY = event.getY();
			// The cast applies before the division, so travel is halved in whole pixels: 300px of
			// finger travel from mInitialY gives 150. Moving back past the start clamps to 0,
			// which collapses both views.
			int pulled = (int) Math.max(0, mCurrentMode == Mode.PULL_FROM_END ? mInitialY - mLastY : mLastY - mInitialY) / 2;
			setPull(pulled);
			// With the 56dp threshold at density 2 (112px), the label switches to release after
			// 224px of finger travel.
			State next = pulled >= current().threshold() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
			// setState is called only on a change, so the pull-event listener hears each
			// transition once instead of on every move.
			if (next != mState) {
				setState(next);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// ACTION_CANCEL is treated like a release: past the threshold it still starts a
			// refresh, and short of it the views collapse.
			setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
			return true;
		default:
			return true;
		}
	}

	/** The header or footer: one line of text that says what letting go will do. */
	static class LoadingLayout extends TextView implements ILoadingLayout {
		/**
		 * The labels are read by setState on each state change, so a label set through the setters
		 * shows from the next change on.
		 */
		CharSequence pullLabel = "下拉刷新";
		CharSequence releaseLabel = "松开刷新";
		CharSequence refreshingLabel = "正在加载...";
		CharSequence lastUpdatedLabel;

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setText(pullLabel);
		}

		int threshold() {
			// 56dp in pixels, truncated: 112 at density 2, 84 at density 1.5.
			return (int) (56 * getResources().getDisplayMetrics().density);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}

		@Override
		public void setPullLabel(CharSequence label) {
			// Like the other label setters, this only stores the text; it shows when setState next
			// picks this label.
			pullLabel = label;
		}

		@Override
		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			releaseLabel = label;
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			setTypeface(tf);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
		}
	}
}
