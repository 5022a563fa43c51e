/*
 * Shows a scrolling set of item cells whose rectangles a subclass works out in content
 * coordinates. When the structure is invalid, onMeasure resizes the per-item slots to the
 * adapter's item count, swaps in the empty view and calls onStruct; when the arrangement is
 * invalid it calls onArrange. Then fillCells gives each cell in the viewport, or forced to show,
 * its item view, and placeCells lays cells out at their rectangle minus the viewport origin. Every
 * scroll, whether a drag from ScrollGesture, an animated slide from the Scroller or a forced jump,
 * goes through moveViewportTo. That method lets the Scroller adjust the viewport, updates the
 * scroll state, re-shows the cells and tells the listener.
 */
package com.syteria.core.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A scrolling view of item cells, written from its callers (PagesView, FlowPagesView). A subclass
 * lays the cells out in content coordinates (onStruct sets the content bounds, onArrange places the
 * cells); the view shows the part of the content under its viewport, filling each visible cell with
 * the adapter's item view. Dragging and flinging move the viewport through the Scroller, whose hooks
 * a subclass overrides.
 */
public abstract class ItemsView extends FrameLayout implements Scrollable {

	/**
	 * Holds one item view as its only child; getItemView reads child 0, and fillCells swaps that
	 * child when the adapter gives a different view.
	 */
	public class ItemCellView extends FrameLayout {
		public ItemCellView(Context context) {
			super(context);
		}
	}

	/** Moves the viewport; the hooks are the scrolling policy of a subclass. */
	public class Scroller {
		/**
		 * The running slide, or null; the update listener ignores any animator that is no longer
		 * this one, so stopping or replacing a slide silences the old animator.
		 */
		private ValueAnimator mAnimator = null;
		/**
		 * Run by stop when a slide is cut short; cleared when a slide ends normally, so it never
		 * runs after onComplete.
		 */
		private Runnable mOnCancel = null;

		/** Last chance to change the viewport that a scroll is about to show. */
		protected void adjustViewport(ScrollState nextState, RectF viewportBounds) {
		}

		/**
		 * A finger moving by (dx, dy) carries the content with it, so the viewport moves the
		 * opposite way; the base hooks do not clamp, so a drag may pull past the content until
		 * onDragEnd springs back.
		 */
		protected void onDrag(float dx, float dy) {
			moveViewportTo(ScrollState.DRAG, mViewport.left - dx, mViewport.top - dy);
		}

		/**
		 * After a slow release (IDLE) the viewport slides back inside the content; after a fling
		 * the slide has already clamped its end, so the base does nothing more.
		 */
		protected void onDragEnd(ScrollState newState, float vx, float vy) {
			if (newState == ScrollState.IDLE)
				springBackSmoothly();
		}

		/**
		 * downX and downY are the view point where the drag began; the base policy passes only the
		 * velocity on.
		 */
		protected void onFling(float downX, float downY, float vx, float vy, Runnable onComplete, Runnable onCancel) {
			slide(vx, vy, onComplete, onCancel);
		}

		protected void slide(float vx, float vy, Runnable onComplete, Runnable onCancel) {
			// The range is the content bounds less the view size; Math.max keeps the maximum from
			// falling below the minimum, e.g. content 0..300 in a 500-wide view gives the range
			// [0, 0].
			slide(vx, vy, mContentBounds.left, Math.max(mContentBounds.left, mContentBounds.right - getWidth()),
					mContentBounds.top, Math.max(mContentBounds.top, mContentBounds.bottom - getHeight()), onComplete, onCancel);
		}

		/** Slides by the fling velocity, the end clamped to [minX, maxX] x [minY, maxY]. */
		protected void slide(float vx, float vy, int minX, int maxX, int minY, int maxY, Runnable onComplete, Runnable onCancel) {
			// Projects the fling a quarter second ahead, negated because the viewport moves
			// against the finger: vx = -2000 px/s from left 100 gives 100 + 500 = 600 before
			// clamping.
			int x = clamp(Math.round(mViewport.left - vx * 0.25f), minX, maxX);
			int y = clamp(Math.round(mViewport.top - vy * 0.25f), minY, maxY);
			float v = Math.max(Math.abs(vx), Math.abs(vy));
			int dist = Math.max(Math.abs(x - mViewport.left), Math.abs(y - mViewport.top));
			// Duration is the time the fling speed needs to cover the distance, held to [100,
			// mScrollTime]: 500 px at 2000 px/s gives 250 ms. A speed below 1 uses mScrollTime,
			// which also avoids dividing by zero.
			int duration = v < 1 ? mScrollTime : clamp((int) (dist * 1000 / v), 100, mScrollTime);
			slide(x - mViewport.left, y - mViewport.top, duration, false, onComplete, onCancel);
		}

		/** Moves the viewport by (dx, dy) in duration ms; addOffset adds to the end of a slide under way. */
		protected void slide(float dx, float dy, int duration, boolean addOffset, Runnable onComplete, Runnable onCancel) {
			float fromX = mViewport.left, fromY = mViewport.top;
			// With addOffset during a running slide, the new target builds on that slide's end, so
			// repeated scrollBy calls add up instead of losing distance; the start is still the
			// current position.
			float toX = (addOffset && mAnimator != null ? mScrollFinal.x : fromX) + dx;
			float toY = (addOffset && mAnimator != null ? mScrollFinal.y : fromY) + dy;
			scrollTo(fromX, fromY, toX, toY, duration, onComplete, onCancel);
		}

		final void scrollTo(final float fromX, final float fromY, final float toX, final float toY, int duration,
				final Runnable onComplete, Runnable onCancel) {
			// Stops any running slide first, so its onCancel runs before this slide records its
			// own.
			stop();
			// Recorded before the jump or the animation, so getScrollFinalX and getScrollFinalY
			// report the target while the state is SMOOTH.
			mScrollFinal.set(Math.round(toX), Math.round(toY));
			// A zero or negative duration jumps at once, ends in IDLE and runs onComplete before
			// returning.
			if (duration <= 0) {
				moveViewportTo(ScrollState.IDLE, toX, toY);
				if (onComplete != null)
					onComplete.run();
				return;
			}
			mOnCancel = onCancel;
			final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(duration);
			animator.setInterpolator(mInterpolator);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator a) {
					// Drops updates from an animator that stop or a later slide has replaced.
					if (mAnimator != animator)
						return;
					float f = (Float) a.getAnimatedValue();
					// Only the frame where the fraction reaches 1 moves with the IDLE state;
					// earlier frames report SMOOTH, so listeners see SMOOTH and then IDLE.
					boolean end = f >= 1f;
					moveViewportTo(end ? ScrollState.IDLE : ScrollState.SMOOTH, fromX + (toX - fromX) * f, fromY + (toY - fromY) * f);
					if (end) {
						// Cleared before onComplete runs, so a callback that starts another slide
						// does not trigger this slide's onCancel through stop.
						mAnimator = null;
						mOnCancel = null;
						if (onComplete != null)
							onComplete.run();
					}
				}
			});
			// Set before start, so the identity check in the listener already matches this
			// animator.
			mAnimator = animator;
			animator.start();
		}

		final void stop() {
			if (mAnimator == null)
				return;
			// The fields are cleared before cancel and onCancel run, so a callback that starts a
			// new slide is neither stopped nor overwritten by this one.
			ValueAnimator animator = mAnimator;
			Runnable onCancel = mOnCancel;
			mAnimator = null;
			mOnCancel = null;
			animator.cancel();
			if (onCancel != null)
				onCancel.run();
		}
	}

	private ItemsAdapter mAdapter = null;
	/**
	 * Turns adapter notices into invalidation: a count change or a move rebuilds the whole
	 * structure, while a modification only marks those items for fresh views and rearranges.
	 */
	private final ItemsObserver mObserver = new ItemsObserver() {
		@Override
		public void onItemsChanged(int count) {
			invalidateStruct();
		}

		@Override
		public void onItemsMoved(int itemStart, int count, int moveDelta) {
			invalidateStruct();
		}

		@Override
		public void onItemsModified(int itemStart, int count) {
			// itemStart 3 with count 2 marks items 3 and 4; fillCells clears each mark when it
			// asks the adapter again.
			for (int i = itemStart; i < itemStart + count; i++)
				mModifiedItems.add(i);
			invalidateArrange();
		}
	};

	/**
	 * One cell per item index, null until the item first needs showing; cells that leave the
	 * viewport are hidden and kept, not removed.
	 */
	private final List<ItemCellView> mCells = new ArrayList<ItemCellView>();
	/**
	 * Arranged rectangle of each item in content coordinates; the index matches mCellStates and
	 * mCellAlphas, and onMeasure resizes all three together.
	 */
	private final List<Rect> mCellRects = new ArrayList<Rect>();
	/**
	 * The specs hold 0 when unset, which measures the cell to its arranged rectangle exactly.
	 */
	private final List<int[]> mCellStates = new ArrayList<int[]>(); // width spec, height spec, dx, dy, forced
	private final List<Float> mCellAlphas = new ArrayList<Float>();
	/**
	 * Set by onStruct; emptied when onStruct returns a negative value.
	 */
	private final Rect mContentBounds = new Rect();
	/**
	 * The shown part of the content in content coordinates: left and top are the scroll position,
	 * and the size follows the measured view size.
	 */
	private final Rect mViewport = new Rect();
	/**
	 * End point of the last slide, rounded; reported only while the state is SMOOTH.
	 */
	private final Point mScrollFinal = new Point();
	/**
	 * Cleared by invalidation and rebuilt lazily in onMeasure; invalidating the structure also
	 * clears the arrangement.
	 */
	private boolean mStructValid = false;
	private boolean mArrangeValid = false;
	private boolean mItemsValid = false; // the cells' item views are the adapter's current ones
	private final Set<Integer> mModifiedItems = new HashSet<Integer>(); // items the adapter modified since their views were taken
	private View mEmptyView = null; // the adapter's empty view, shown while it has no items
	private ScrollState mScrollState = ScrollState.IDLE;
	private OnScrollListener mOnScrollListener = null;
	private Interpolator mInterpolator = new DecelerateInterpolator();
	private int mScrollTime = 300;
	/**
	 * When the state last became IDLE, for getIdleTime.
	 */
	private long mIdleSince = System.currentTimeMillis();
	/**
	 * This class only stores and returns these thumb, seek and over-scroll settings.
	 */
	private boolean mThumbEnabled = false, mSeekEnabled = false;
	private final Rect mHorzThumbMargin = new Rect(), mVertThumbMargin = new Rect();
	private Drawable mHorzThumb, mVertThumb, mHorzSeek, mVertSeek;
	private OverScrollMode mHorzOverScroll = OverScrollMode.AUTO, mVertOverScroll = OverScrollMode.AUTO;
	private int mMaxOverScrollWidth = 0, mMaxOverScrollHeight = 0;
	/**
	 * Made by newScroller in the constructor, so a subclass can supply its own scroll policy.
	 */
	private final Scroller mScroller;
	private final ViewGestureDetector mScrollDetector = new ViewGestureDetector();
	private final ViewGesture mScrollGesture = new ScrollGesture();

	public ItemsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// newScroller runs inside this constructor, before a subclass's own field initializers
		// have run.
		mScroller = newScroller();
		// Pushing the scroll gesture and attaching the detector to this view makes touches on it
		// drive ScrollGesture.
		mScrollDetector.pushGesture(mScrollGesture);
		mScrollDetector.attach(this);
	}

	protected ItemCellView newCellView() {
		return new ItemCellView(getContext());
	}

	protected Scroller newScroller() {
		return new Scroller();
	}

	/** The cell under the content point, or -1. */
	protected abstract int hitTestCell(Point pt);

	/** The cells meeting the content rectangle. */
	protected abstract int[] hitTestCells(Rect rect);

	/** Sets the content bounds for the measure specs; -1 when there is nothing to lay out. */
	protected abstract int onStruct(int measureSpecW, int measureSpecH);

	/** Places the cells (arrangeCell) for the actual size. */
	protected abstract void onArrange(int actWidth, int actHeight);

	// adapter and cells

	public ItemsAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ItemsAdapter adapter) {
		// Moves the observer from the old adapter to the new one, so only the current adapter's
		// notices invalidate this view.
		if (mAdapter != null)
			mAdapter.removeObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.addObserver(mObserver);
		// Drops every cell and the empty view, so the next measure takes all item views fresh; the
		// rect, state and alpha lists stay and are resized then.
		removeAllViews();
		mCells.clear();
		mEmptyView = null;
		invalidateStruct();
	}

	public int getItemCount() {
		return mAdapter == null ? 0 : mAdapter.getItemCount();
	}

	protected void invalidateStruct() {
		// Clearing mItemsValid makes fillCells ask the adapter again for every item it shows,
		// rather than keeping the old views.
		mItemsValid = false;
		mStructValid = false;
		mArrangeValid = false;
		requestLayout();
		invalidate();
	}

	protected void invalidateArrange() {
		// Keeps item views and slots; only onArrange reruns on the next measure.
		mArrangeValid = false;
		requestLayout();
		invalidate();
	}

	protected final void setContentBounds(int left, int top, int right, int bottom) {
		mContentBounds.set(left, top, right, bottom);
	}

	protected final void arrangeCell(int index, int left, int top, int right, int bottom) {
		// Indexes outside the current slots are ignored.
		if (index >= 0 && index < mCellRects.size())
			mCellRects.get(index).set(left, top, right, bottom);
	}

	protected final void setCellWidthMeasureSpec(int index, int spec) {
		// A nonzero spec replaces the exact arranged width when the cell is measured.
		if (index >= 0 && index < mCellStates.size())
			mCellStates.get(index)[0] = spec;
	}

	protected final void setCellHeightMeasureSpec(int index, int spec) {
		if (index >= 0 && index < mCellStates.size())
			mCellStates.get(index)[1] = spec;
	}

	/** Shifts the shown cell by (dx, dy) from its arranged place. */
	public final void setItemOffset(int index, int dx, int dy) {
		// The offset is applied only when the cell is placed, so it shifts the shown cell without
		// moving its arranged rectangle or changing hit testing.
		if (index < 0 || index >= mCellStates.size())
			return;
		mCellStates.get(index)[2] = dx;
		mCellStates.get(index)[3] = dy;
		visualize();
	}

	public final void setItemAlpha(int index, float alpha) {
		if (index < 0 || index >= mCellAlphas.size())
			return;
		// Stored as well as applied, because fillCells reapplies it whenever the cell is filled or
		// shown.
		mCellAlphas.set(index, alpha);
		ItemCellView cell = cellAt(index);
		if (cell != null)
			cell.setAlpha(alpha);
	}

	/** A forced cell is kept filled and shown even out of the viewport. */
	public final void forceItemVisual(int index, boolean force) {
		if (index < 0 || index >= getItemCount())
			return;
		// the item may be newer than the last measure: its slot is made now, so the flag stays
		while (mCellStates.size() <= index) {
			mCellRects.add(new Rect());
			mCellStates.add(new int[5]);
			mCellAlphas.add(1f);
		}
		// A forced cell counts as showing wherever it lies, so visualize fills and shows it even
		// outside the viewport.
		mCellStates.get(index)[4] = force ? 1 : 0;
		visualize();
	}

	protected final boolean inCell(int index, Point pt) {
		return index >= 0 && index < mCellRects.size() && mCellRects.get(index).contains(pt.x, pt.y);
	}

	protected final boolean intersectsCell(int index, Rect rect) {
		return index >= 0 && index < mCellRects.size() && Rect.intersects(mCellRects.get(index), rect);
	}

	/** The cell under the view point, or -1. */
	public final int hitTestItemCell(int x, int y) {
		// Adds the viewport origin first: at scroll (0, 400), view point (10, 20) tests content
		// point (10, 420).
		return hitTestCell(view2content(new Point(x, y)));
	}

	public final int[] hitTestItemCells(Rect rect) {
		return hitTestCells(view2content(new Rect(rect)));
	}

	public final View getItemView(int index) {
		ItemCellView cell = cellAt(index);
		// Null for an item whose cell was never made or never filled.
		return cell == null || cell.getChildCount() < 1 ? null : cell.getChildAt(0);
	}

	public final View[] getItemViews() {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < mCells.size(); i++) {
			View view = getItemView(i);
			if (view != null)
				views.add(view);
		}
		return views.toArray(new View[0]);
	}

	public final View[] getVisibleItemViews() {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < mCells.size(); i++) {
			View view = getItemView(i);
			// A forced cell outside the viewport is VISIBLE too and so counts here.
			if (view != null && mCells.get(i).getVisibility() == VISIBLE)
				views.add(view);
		}
		return views.toArray(new View[0]);
	}

	/** Scrolls so that the cell is in the viewport. */
	public void requestItemVisible(int index) {
		// Needs a slot from the last measure, so an item added since then is skipped.
		if (index < 0 || index >= mCellRects.size() || index >= getItemCount())
			return;
		Rect r = mCellRects.get(index);
		int x = mViewport.left, y = mViewport.top;
		// A cell wider than the view, or left of the viewport, aligns its left edge; otherwise a
		// cell past the right edge aligns its right edge. E.g. cell 900..1100 with a 500-wide
		// viewport at 400 gives x = 600.
		if (r.left < mViewport.left || r.width() > getWidth())
			x = r.left;
		else if (r.right > mViewport.left + getWidth())
			x = r.right - getWidth();
		if (r.top < mViewport.top || r.height() > getHeight())
			y = r.top;
		else if (r.bottom > mViewport.top + getHeight())
			y = r.bottom - getHeight();
		// Jumps without animation and stops any running slide.
		forceScrollTo(x, y);
	}

	private ItemCellView cellAt(int index) {
		return index >= 0 && index < mCells.size() ? mCells.get(index) : null;
	}

	// layout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view always takes the full spec sizes; content bigger than that is reached by
		// scrolling, not by growing the view.
		int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		if (!mStructValid) {
			int count = getItemCount();
			// Slots follow the item count: new ones start with an empty rectangle, zero specs and
			// offsets, not forced, and alpha 1.
			while (mCellRects.size() < count) {
				mCellRects.add(new Rect());
				mCellStates.add(new int[5]);
				mCellAlphas.add(1f);
			}
			while (mCellRects.size() > count) {
				mCellRects.remove(mCellRects.size() - 1);
				mCellStates.remove(mCellStates.size() - 1);
				mCellAlphas.remove(mCellAlphas.size() - 1);
			}
			// Cells past the item count leave the view hierarchy; the rest are kept for refilling.
			while (mCells.size() > count)
				removeView(mCells.remove(mCells.size() - 1));
			// The empty view is asked for only when there are no items; the current one is passed
			// in, so an adapter that returns it again keeps it attached.
			View empty = count == 0 && mAdapter != null ? mAdapter.getEmptyView(mEmptyView, this) : null;
			if (empty != mEmptyView) {
				if (mEmptyView != null)
					removeView(mEmptyView);
				mEmptyView = empty;
				if (empty != null)
					addView(empty);
			}
			// The structure is laid out with exact specs of the view's own size, whatever the
			// parent's spec modes were.
			if (onStruct(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)) < 0)
				mContentBounds.setEmpty();
			mStructValid = true;
		}
		if (!mArrangeValid) {
			onArrange(w, h);
			mArrangeValid = true;
		}
		// The viewport keeps its scroll position and takes the new size.
		mViewport.set(mViewport.left, mViewport.top, mViewport.left + w, mViewport.top + h);
		// Filling comes before measuring, so cells made in this pass are measured in it too.
		fillCells();
		for (int i = 0; i < mCells.size(); i++) {
			ItemCellView cell = mCells.get(i);
			if (cell == null || cell.getVisibility() != VISIBLE)
				continue;
			int[] state = mCellStates.get(i);
			Rect r = mCellRects.get(i);
			cell.measure(state[0] != 0 ? state[0] : MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
					state[1] != 0 ? state[1] : MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
		}
		// The empty view spans the width and at most the height; onLayout centres it vertically.
		if (mEmptyView != null)
			mEmptyView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		placeCells();
		if (mEmptyView != null) {
			// A view 800 high with an empty view 200 high places it at top 300.
			int t = (bottom - top - mEmptyView.getMeasuredHeight()) / 2;
			mEmptyView.layout(0, t, mEmptyView.getMeasuredWidth(), t + mEmptyView.getMeasuredHeight());
		}
	}

	/** Shows the cells that the viewport (or a forced visual) holds, and hides the others. */
	protected void visualize() {
		// Until structure and arrangement are rebuilt the slots may not match the items, so a
		// layout is requested instead of filling.
		if (!mStructValid || !mArrangeValid) {
			requestLayout();
			return;
		}
		// Cells that were added, refilled or shown need measuring, so a layout pass follows;
		// otherwise the cells are only repositioned, which keeps scrolling cheap.
		boolean filled = fillCells();
		if (filled)
			requestLayout();
		else
			placeCells();
		invalidate();
	}

	private boolean isCellVisual(int index) {
		// A forced cell always counts; any other cell counts when its rectangle meets the
		// viewport.
		return mCellStates.get(index)[4] != 0 || Rect.intersects(mCellRects.get(index), mViewport);
	}

	/** Gives each visual cell its item view; true when a view was added. */
	private boolean fillCells() {
		boolean added = false;
		for (int i = 0; i < mCellRects.size(); i++) {
			// Grows the cell list with null entries until it covers every slot.
			while (mCells.size() <= i)
				mCells.add(null);
			boolean visual = isCellVisual(i);
			ItemCellView cell = mCells.get(i);
			if (!visual) {
				if (cell != null)
					cell.setVisibility(INVISIBLE);
				continue;
			}
			if (cell == null) {
				cell = newCellView();
				mCells.set(i, cell);
				addView(cell);
				added = true;
			}
			View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
			// a plain re-measure keeps the item views the adapter gave; only changed items are asked again
			View item = !mModifiedItems.remove(i) && old != null && mItemsValid ? old : mAdapter.getItemView(i, old, cell);
			// The adapter may hand back the old view; only a different view replaces the child and
			// marks the pass as needing a layout.
			if (item != old) {
				cell.removeAllViews();
				if (item != null)
					cell.addView(item, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				added = true;
			}
			cell.setAlpha(mCellAlphas.get(i));
			if (cell.getVisibility() != VISIBLE) {
				cell.setVisibility(VISIBLE);
				added = true;
			}
		}
		mItemsValid = true;
		return added;
	}

	private void placeCells() {
		// Bounded by both lists, so a cell without a slot is skipped.
		for (int i = 0; i < mCells.size() && i < mCellRects.size(); i++) {
			ItemCellView cell = mCells.get(i);
			if (cell == null || cell.getVisibility() != VISIBLE)
				continue;
			int[] state = mCellStates.get(i);
			Rect r = mCellRects.get(i);
			// From content to view coordinates: a rectangle at 1000 with the viewport at 800 and
			// offset 20 is laid out at 220.
			int l = r.left - mViewport.left + state[2], t = r.top - mViewport.top + state[3];
			cell.layout(l, t, l + cell.getMeasuredWidth(), t + cell.getMeasuredHeight());
		}
	}

	// scrolling

	private static int clamp(int v, int min, int max) {
		// If min exceeds max, min wins; the callers here guard their maxima with Math.max.
		return Math.max(min, Math.min(max, v));
	}

	/**
	 * Every scroll passes through here: the Scroller may adjust the proposed viewport, the
	 * position is rounded, and the state is set even when nothing moved.
	 */
	final void moveViewportTo(ScrollState state, float x, float y) {
		RectF next = new RectF(x, y, x + getWidth(), y + getHeight());
		mScroller.adjustViewport(state, next);
		boolean changed = Math.round(next.left) != mViewport.left || Math.round(next.top) != mViewport.top;
		mViewport.offsetTo(Math.round(next.left), Math.round(next.top));
		// The state is set before the scroll notice, so onScrollStateChanged comes before
		// onScroll.
		setScrollState(state);
		// Only a real move re-shows cells and calls onScroll.
		if (changed) {
			visualize();
			if (mOnScrollListener != null)
				mOnScrollListener.onScroll(this, true);
		}
	}

	private void setScrollState(ScrollState state) {
		// Setting the same state again reports nothing.
		if (state == mScrollState)
			return;
		ScrollState old = mScrollState;
		mScrollState = state;
		if (state == ScrollState.IDLE)
			mIdleSince = System.currentTimeMillis();
		if (mOnScrollListener != null)
			mOnScrollListener.onScrollStateChanged(this, old, state);
	}

	/**
	 * Follows one touch sequence: past an 8 dip slop it drags the viewport by each move's change;
	 * on release a speed above 300 dip/s flings, and any slower release goes to the drag-end hook.
	 */
	private class ScrollGesture extends ViewGesture {
		private VelocityTracker mTracker = null;
		private final PointF mDown = new PointF();
		private final PointF mLast = new PointF();
		private boolean mDragging = false;

		@Override
		protected void doRestart(View v, boolean reset) {
			// Resets the drag flag and gives the velocity tracker back, so the next sequence
			// starts with a fresh one.
			mDragging = false;
			if (mTracker != null) {
				mTracker.recycle();
				mTracker = null;
			}
		}

		@Override
		protected void doDetect(View v, MotionEvent m, boolean firstDetecting, GestureListener listener) {
			if (mTracker == null)
				mTracker = VelocityTracker.obtain();
			mTracker.addMovement(m);
			switch (m.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A touch-down catches a running slide; a state still SMOOTH with no animator left
				// is set to IDLE.
				mScroller.stop();
				if (mScrollState == ScrollState.SMOOTH && mScroller.mAnimator == null)
					setScrollState(ScrollState.IDLE);
				mDown.set(m.getX(), m.getY());
				mLast.set(mDown);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = m.getX() - mLast.x, dy = m.getY() - mLast.y;
				// Moves within 8 dip of the down point are ignored; mLast stays at the down point,
				// so the first drag step includes the slop distance.
				if (!mDragging && Math.hypot(m.getX() - mDown.x, m.getY() - mDown.y) < UiUtils.dip2px(getContext(), 8))
					break;
				mDragging = true;
				holdDetecting(true);
				mLast.set(m.getX(), m.getY());
				// An axis the content cannot scroll along adds no movement.
				mScroller.onDrag(canScrollHorizontally() ? dx : 0, canScrollVertically() ? dy : 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mDragging)
					break;
				// Velocity in pixels per second; an axis that cannot scroll is zeroed, so it
				// neither starts nor feeds a fling.
				mTracker.computeCurrentVelocity(1000);
				float vx = canScrollHorizontally() ? mTracker.getXVelocity() : 0;
				float vy = canScrollVertically() ? mTracker.getYVelocity() : 0;
				if (Math.max(Math.abs(vx), Math.abs(vy)) > UiUtils.dip2px(getContext(), 300)) {
					// SMOOTH is set before the fling hook, so a hook that jumps at once leaves its
					// own IDLE state in place.
					setScrollState(ScrollState.SMOOTH);
					mScroller.onFling(mDown.x, mDown.y, vx, vy, null, null);
					mScroller.onDragEnd(ScrollState.SMOOTH, vx, vy);
				} else {
					mScroller.onDragEnd(ScrollState.IDLE, vx, vy);
				}
				mDragging = false;
				keepDetecting(false);
				break;
			}
		}
	}

	// Scrollable

	@Override
	public int getContentWidth() {
		return mContentBounds.width();
	}

	@Override
	public int getContentHeight() {
		return mContentBounds.height();
	}

	@Override
	public boolean getThumbEnabled() {
		return mThumbEnabled;
	}

	@Override
	public void setThumbEnabled(boolean enabled) {
		mThumbEnabled = enabled;
	}

	@Override
	public boolean getSeekEnabled() {
		return mSeekEnabled;
	}

	@Override
	public void setSeekEnabled(boolean enabled) {
		mSeekEnabled = enabled;
	}

	@Override
	public int getHorizontalThumbMarginLeft() {
		return mHorzThumbMargin.left;
	}

	@Override
	public int getHorizontalThumbMarginTop() {
		return mHorzThumbMargin.top;
	}

	@Override
	public int getHorizontalThumbMarginRight() {
		return mHorzThumbMargin.right;
	}

	@Override
	public int getHorizontalThumbMarginBottom() {
		return mHorzThumbMargin.bottom;
	}

	@Override
	public void setHorizontalThumbMargin(int left, int top, int right, int bottom) {
		mHorzThumbMargin.set(left, top, right, bottom);
	}

	@Override
	public int getVerticalThumbMarginLeft() {
		return mVertThumbMargin.left;
	}

	@Override
	public int getVerticalThumbMarginTop() {
		return mVertThumbMargin.top;
	}

	@Override
	public int getVerticalThumbMarginRight() {
		return mVertThumbMargin.right;
	}

	@Override
	public int getVerticalThumbMarginBottom() {
		return mVertThumbMargin.bottom;
	}

	@Override
	public void setVerticalThumbMargin(int left, int top, int right, int bottom) {
		mVertThumbMargin.set(left, top, right, bottom);
	}

	@Override
	public Drawable getHorizontalThumbDrawable() {
		return mHorzThumb;
	}

	@Override
	public void setHorizontalThumbDrawable(Drawable thumb) {
		mHorzThumb = thumb;
	}

	@Override
	public Drawable getVerticalThumbDrawable() {
		return mVertThumb;
	}

	@Override
	public void setVerticalThumbDrawable(Drawable thumb) {
		mVertThumb = thumb;
	}

	@Override
	public Drawable getHorizontalSeekDrawable() {
		return mHorzSeek;
	}

	@Override
	public void setHorizontalSeekDrawable(Drawable seek) {
		mHorzSeek = seek;
	}

	@Override
	public Drawable getVerticalSeekDrawable() {
		return mVertSeek;
	}

	@Override
	public void setVerticalSeekDrawable(Drawable seek) {
		mVertSeek = seek;
	}

	@Override
	public ViewGestureDetector getScrollDetector() {
		return mScrollDetector;
	}

	@Override
	public ViewGesture getScrollGesture() {
		return mScrollGesture;
	}

	@Override
	public ScrollState getScrollState() {
		return mScrollState;
	}

	@Override
	public int getIdleTime() {
		// Milliseconds since the state last became IDLE, or 0 while dragging or sliding.
		return mScrollState == ScrollState.IDLE ? (int) (System.currentTimeMillis() - mIdleSince) : 0;
	}

	@Override
	public int getScrollTime() {
		return mScrollTime;
	}

	@Override
	public int getScrollFinalX() {
		// While a slide runs, where it will stop; otherwise the current position.
		return mScrollState == ScrollState.SMOOTH ? mScrollFinal.x : mViewport.left;
	}

	@Override
	public int getScrollFinalY() {
		return mScrollState == ScrollState.SMOOTH ? mScrollFinal.y : mViewport.top;
	}

	@Override
	public void setScrollInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	@Override
	public void setScrollSensitive(View wrapper, boolean sensitive) {
		// Attaching the detector to the wrapper lets touches on it scroll this view.
		if (sensitive)
			mScrollDetector.attach(wrapper);
		else
			mScrollDetector.detach(wrapper);
	}

	@Override
	public OverScrollMode getHorizontalOverScrollMode() {
		return mHorzOverScroll;
	}

	@Override
	public void setHorizontalOverScrollMode(OverScrollMode mode) {
		mHorzOverScroll = mode;
	}

	@Override
	public OverScrollMode getVerticalOverScrollMode() {
		return mVertOverScroll;
	}

	@Override
	public void setVerticalOverScrollMode(OverScrollMode mode) {
		mVertOverScroll = mode;
	}

	@Override
	public int getMaxOverScrollWidth() {
		return mMaxOverScrollWidth;
	}

	@Override
	public void setMaxOverScrollWidth(int width) {
		mMaxOverScrollWidth = width;
	}

	@Override
	public int getMaxOverScrollHeight() {
		return mMaxOverScrollHeight;
	}

	@Override
	public void setMaxOverScrollHeight(int height) {
		mMaxOverScrollHeight = height;
	}

	@Override
	public Rect getViewportBounds() {
		// Returns the field itself, which later scrolls change; copyViewportBounds returns a
		// snapshot.
		return mViewport;
	}

	@Override
	public Rect copyViewportBounds() {
		return new Rect(mViewport);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public boolean canScrollHorizontally() {
		// True only when the content is larger than the view along that axis; equal sizes do not
		// scroll.
		return mContentBounds.width() > getWidth();
	}

	@Override
	public boolean canScrollVertically() {
		return mContentBounds.height() > getHeight();
	}

	@Override
	public boolean reachesContentLeft() {
		// These edge tests also hold when a drag has pulled the viewport past the edge.
		return mViewport.left <= mContentBounds.left;
	}

	@Override
	public boolean reachesContentRight() {
		return mViewport.right >= mContentBounds.right;
	}

	@Override
	public boolean reachesContentTop() {
		return mViewport.top <= mContentBounds.top;
	}

	@Override
	public boolean reachesContentBottom() {
		return mViewport.bottom >= mContentBounds.bottom;
	}

	@Override
	public boolean isChildViewable(int childIndex) {
		// The index runs over all children, cells and empty view alike; true for a visible child
		// that overlaps the view's own area.
		View child = getChildAt(childIndex);
		return child != null && child.getVisibility() == VISIBLE && child.getRight() > 0 && child.getLeft() < getWidth()
				&& child.getBottom() > 0 && child.getTop() < getHeight();
	}

	@Override
	public void scrollSmoothly(float vx, float vy, Runnable onFinish, Runnable onCancel) {
		// Fling-like slide whose end is clamped to the scroll range.
		mScroller.slide(vx, vy, onFinish, onCancel);
	}

	@Override
	public void scrollSmoothlyTo(int x, int y, int duration, Runnable onFinish, Runnable onCancel) {
		// Made relative with addOffset false, so it ends at (x, y) even during another slide; it
		// goes through the slide hook, unlike forceScrollSmoothlyTo.
		mScroller.slide(x - mViewport.left, y - mViewport.top, duration, false, onFinish, onCancel);
	}

	@Override
	public void scrollSmoothlyBy(int dx, int dy, int duration, Runnable onFinish, Runnable onCancel) {
		// With addOffset true, calls made during a running slide add to its end.
		mScroller.slide(dx, dy, duration, true, onFinish, onCancel);
	}

	@Override
	public void forceScrollTo(int x, int y) {
		mScroller.stop();
		moveViewportTo(ScrollState.IDLE, x, y);
	}

	@Override
	public void forceScrollSmoothlyTo(int x, int y, int duration, Runnable onFinish, Runnable onCancel) {
		// Goes straight to scrollTo, past the slide hooks a subclass may override.
		mScroller.scrollTo(mViewport.left, mViewport.top, x, y, duration, onFinish, onCancel);
	}

	@Override
	public void springBack() {
		Point p = springPoint();
		forceScrollTo(p.x, p.y);
	}

	@Override
	public void springBackSmoothly() {
		Point p = springPoint();
		forceScrollSmoothlyTo(p.x, p.y, mScrollTime, null, null);
	}

	private Point springPoint() {
		// The nearest origin inside the scroll range: left -80 with range [0, 400] gives 0, and
		// 450 gives 400.
		return new Point(clamp(mViewport.left, mContentBounds.left, Math.max(mContentBounds.left, mContentBounds.right - getWidth())),
				clamp(mViewport.top, mContentBounds.top, Math.max(mContentBounds.top, mContentBounds.bottom - getHeight())));
	}

	@Override
	public Point content2view(Point p) {
		return new Point(p.x - mViewport.left, p.y - mViewport.top);
	}

	@Override
	public Rect content2view(Rect r) {
		Rect out = new Rect(r);
		out.offset(-mViewport.left, -mViewport.top);
		return out;
	}

	@Override
	public Point view2content(Point p) {
		return new Point(p.x + mViewport.left, p.y + mViewport.top);
	}

	@Override
	public Rect view2content(Rect r) {
		Rect out = new Rect(r);
		out.offset(mViewport.left, mViewport.top);
		return out;
	}

	@Override
	public void scrollBy(int x, int y) {
		// Moves this view's own viewport and stops any slide, rather than changing the View scroll
		// offset.
		forceScrollTo(mViewport.left + x, mViewport.top + y);
	}
}
