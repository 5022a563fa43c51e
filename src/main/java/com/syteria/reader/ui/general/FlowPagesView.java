/*
 * Shows pages as a horizontally scrolling strip that only ever holds three cells, used as a ring.
 * Each cell is either the previous, the current or the next page. When a scroll brings a neighbour
 * fully into the viewport, onScroll makes it current and shifts the ring, and the adapter rebinds
 * only the slot that now lies on the far side. The ProxyAdapter builds each slot's page from the
 * current anchor moved by -1, 0 or +1. The Scroller snaps the viewport to page boundaries and
 * stops it at the first and last page. The flip effects move or fade cells on top of the plain
 * scroll.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syteria.core.ui.ItemsView;
import com.syteria.core.ui.Scrollable;

public class FlowPagesView extends PagesView
{
	public static abstract class PageAdapter extends PagesView.PageAdapter
	{
		/**
		 * Final and returns null because cell views come from ProxyAdapter.getItemView, which asks
		 * the page adapter for a Page and uses its page view.
		 */
		@Override
		public final View getItemView(int position, View convertView, ViewGroup parent)
		{
			return null;
		}
	}

	public abstract class Page implements PagesView.Page
	{
		@Override
		public void requestVisible(Rect rect)
		{
		}

		@Override
		public Rect getVisibleBounds()
		{
			// Maps the page view's full rectangle into this view's coordinates so it can be
			// clipped against this view's own size.
			Rect bounds = ReaderUi.transformRect(new Rect(0, 0, getPageView().getWidth(), getPageView().getHeight()), getPageView(), FlowPagesView.this);
			if (!bounds.intersect(0, 0, FlowPagesView.this.getWidth(), FlowPagesView.this.getHeight()))
				bounds.setEmpty();
			if (bounds.isEmpty())
				return new Rect();
			else
			{
				// Maps the clipped rectangle back into page-view coordinates before view2page
				// converts it into page coordinates.
				bounds = ReaderUi.transformRect(new Rect(bounds), FlowPagesView.this, getPageView());
				return view2page(new Rect(bounds));
			}
		}
	}

	/**
	 * Ring of three slots; a slot holds whichever page was last bound to it, and calcItemIndex
	 * turns a relative position into a slot.
	 */
	private final Page[] mPages = new Page[3];
	/**
	 * Ring slot of the current page; moving it by one is the only change needed to rotate the
	 * ring.
	 */
	private int mCurrItemIndex = 0;
	/**
	 * Content x of the current cell's left edge; neighbour cells are laid out one mCellWidth away
	 * from it, mirrored in RTL.
	 */
	private int mCurrCellLeft = 0;
	/**
	 * Width of the view plus both page shadows, set in onStruct, so the page area inside a cell
	 * matches the view width.
	 */
	private int mCellWidth = 0;
	private int mCellHeight = 0;
	private FlipEffect mFlipEffect = FlipEffect.TRANSLATE;
	
	public FlowPagesView(Context context)
	{
		this(context, null);
	}
	
	public FlowPagesView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final FlipEffect getFlipEffect()
	{
		return mFlipEffect;
	}

	public final void setFlipEffect(FlipEffect flipEffect)
	{
		mFlipEffect = flipEffect;
	}
	
	@Override
	public void onScroll(boolean by)
	{
		super.onScroll(by);
		// Rotation needs all three pages bound and a current page, otherwise the mPages lookups
		// below could return empty slots.
		if (getItemCount() < 3|| getCellsView().getChildCount() < 3 || getCurrentPage() == null)
			return;
		applyFlipEffect();
		// In LTR the previous page is in place once its left edge reaches the viewport's left edge
		// or lies beyond it, meaning the scroll has fully finished.
		if (prevPageInPlace())
		{
			Page page = mPages[calcItemIndex(-1)];
			assert page != null;
			// The anchor and ring index must both move before the notify below, because
			// getItemView works out each slot's anchor from them.
			setCurrentPageAnchor(page.getPageAnchor());
			setCurrentPage(page);
			mCurrCellLeft = calcCellLeft(-1);
			mCurrItemIndex = calcItemIndex(-1);
			getCellsView().superInvalidateArrange();
			// After rotation, slot calcItemIndex(-1) still holds the page that was next. Marking
			// it modified rebinds it to the current anchor moved by -1.
			getProxyAdapter().notifyItemsModified(calcItemIndex(-1), 1);
		}
		else if (nextPageInPlace())
		{
			Page page = mPages[calcItemIndex(1)];
			assert page != null;
			setCurrentPageAnchor(page.getPageAnchor());
			setCurrentPage(page);
			mCurrCellLeft = calcCellLeft(1);
			mCurrItemIndex = calcItemIndex(1);
			getCellsView().superInvalidateArrange();
			// The slot that was previous is now two pages ahead of current, so it is rebound to
			// the new current anchor moved by +1.
			getProxyAdapter().notifyItemsModified(calcItemIndex(1), 1);
		}
	}

	@Override
	protected void doZoomTo(int x, int y, float zoom)
	{
		
	}

	@Override
	protected void doGotoPage(PageAnchor anchor)
	{
		// The anchor must be set first: getItemCount reports 3 only when it is non-null, so
		// notifyItemsChanged rebuilds all three slots around it.
		setCurrentPageAnchor(anchor);
		getProxyAdapter().getPageAdapter().notifyItemsChanged();
		getCellsView().superVisualize();
		getCellsView().requestItemVisible(calcItemIndex(0));
		
		// A null anchor leaves zero items, so there is no slot to read a current page from.
		if (getCurrentPageAnchor() != null)
			setCurrentPage(mPages[calcItemIndex(0)]);
		else
			setCurrentPage(null);
	}

	@Override
	protected void doPageDown(boolean fromGoogle, Runnable onComplete, Runnable onCancel)
	{
		Page page = (Page)getCurrentPage();
		if (page == null || !page.isReady())
			return;
		
		PageAdapter adapter = (PageAdapter)getAdapter();
		// At the last page nothing scrolls; the adapter's listener is told, and onCancel reports
		// that the request did not go ahead.
		if (adapter != null && adapter.isLastPage(page))
		{
			notifyReachLastPage();
			if (onCancel != null)
				onCancel.run();
		}
		else
		{
			int duration = 300;
			if (mFlipEffect == FlipEffect.CURL_OUT)
			{
				// With CURL_OUT the page flip is handed to the curl view, so the request is
				// dropped while that view is not ready.
				if (!mCurlView.isReady())
					return;
				
				mCurlView.doPageDown();
				duration = 400;
			}
			
			// Scrolling by exactly one cell width puts the next page in place, which then triggers
			// the rotation in onScroll.
			if (!inRtlLayout())
				getCellsView().scrollSmoothlyBy(mCellWidth, 0, duration, onComplete, onCancel);
			else
				getCellsView().scrollSmoothlyBy(-mCellWidth, 0, duration, onComplete, onCancel);
		}
	}

	@Override
	protected void doPageUp(boolean fromGoogle, Runnable onComplete, Runnable onCancel)
	{
		Page page = (Page)getCurrentPage();
		if (page == null || !page.isReady())
			return;
		
		PageAdapter adapter = (PageAdapter)getAdapter();
		if (adapter != null && adapter.isFirstPage(page))
		{
			notifyReachFirstPage();
			if (onCancel != null)
				onCancel.run();
		}
		else
		{
			int duration = 300;
			if (mFlipEffect == FlipEffect.CURL_OUT)
			{
				if (!mCurlView.isReady())
					return;

				mCurlView.doPageUp();
				duration = 400;
			}
			
			// The mirror of doPageDown: minus one cell moves back in LTR, plus one cell moves back
			// in RTL.
			if (!inRtlLayout())
				getCellsView().scrollSmoothlyBy(-mCellWidth, 0, duration, onComplete, onCancel);
			else
				getCellsView().scrollSmoothlyBy(mCellWidth, 0, duration, onComplete, onCancel);
		}
	}

	@Override
	protected void doRefreshPages(boolean fixSelection)
	{
		
	}

	@Override
	protected ProxyAdapter newProxyAdapter()
	{
		return new ProxyAdapter();
	}

	@Override
	protected PageCellsView newCellsView()
	{
		return new PageCellsView(getContext());
	}
	
	/**
	 * Draw order (see getChildDrawingOrder) puts next at the bottom, current in the middle and
	 * previous on top. Each effect offsets cells by the viewport's distance from their own left
	 * edge, which pins them to the screen while another cell slides.
	 */
	private void applyFlipEffect()
	{
		Rect viewportBounds = getViewportBounds();
		if (mFlipEffect == FlipEffect.OVERLAP)
		{
			if (nextPageVisible())
			{
				// OVERLAP going forward: the next page is pinned under the viewport while the
				// current page slides away over it.
				int delta = viewportBounds.left - calcPageLeft(1);
				getCellsView().setItemOffset(calcItemIndex(1), delta, 0);
				getCellsView().setItemOffset(calcItemIndex(0), 0, 0);
				getCellsView().setItemOffset(calcItemIndex(-1), 0, 0);
			}
			else if (prevPageVisible())
			{
				// OVERLAP going back: the current page is pinned while the previous page, drawn on
				// top, slides in over it.
				int delta = viewportBounds.left - calcPageLeft(0);
				getCellsView().setItemOffset(calcItemIndex(0), delta, 0);
				getCellsView().setItemOffset(calcItemIndex(1), 0, 0);
				getCellsView().setItemOffset(calcItemIndex(-1), 0, 0);
			}
			else
			{
				getCellsView().setItemOffset(calcItemIndex(-1), 0, 0);
				getCellsView().setItemOffset(calcItemIndex(0), 0, 0);
				getCellsView().setItemOffset(calcItemIndex(1), 0, 0);
			}
		}
		else if (mFlipEffect == FlipEffect.GRADIENT)
		{
			if (nextPageVisible())
			{
				int delta = viewportBounds.left - calcPageLeft(0);
				getCellsView().setItemOffset(calcItemIndex(0), delta, 0);
				// Current page fades as the viewport moves on. With mCellWidth 1000 and the
				// viewport 250 past current, alpha is 1 - 250/1000 = 0.75.
				getCellsView().setItemAlpha(calcItemIndex(0), 1.0f - (float)Math.abs(delta) / mCellWidth);
				delta = viewportBounds.left - calcPageLeft(1);
				getCellsView().setItemOffset(calcItemIndex(1), delta, 0);
				getCellsView().setItemAlpha(calcItemIndex(1), 1.0f);
				getCellsView().setItemOffset(calcItemIndex(-1), 0, 0);
				getCellsView().setItemAlpha(calcItemIndex(-1), 1.0f);
			}
			else if (prevPageVisible())
			{
				int delta = viewportBounds.left - calcPageLeft(0);
				getCellsView().setItemOffset(calcItemIndex(0), delta, 0);
				getCellsView().setItemAlpha(calcItemIndex(0), 1.0f);
				delta = viewportBounds.left - calcPageLeft(-1);
				getCellsView().setItemOffset(calcItemIndex(-1), delta, 0);
				// The previous page fades in as the viewport nears it: |delta| starts near
				// mCellWidth, so alpha is about 0, and reaches 1 when the page is in place.
				getCellsView().setItemAlpha(calcItemIndex(-1), 1.0f - (float)Math.abs(delta) / mCellWidth);
				getCellsView().setItemOffset(calcItemIndex(1), 0, 0);
				getCellsView().setItemAlpha(calcItemIndex(1), 1.0f);
			}
			else
			{
				getCellsView().setItemOffset(calcItemIndex(0), 0, 0);
				getCellsView().setItemAlpha(calcItemIndex(0), 1.0f);
				getCellsView().setItemOffset(calcItemIndex(-1), 0, 0);
				getCellsView().setItemAlpha(calcItemIndex(-1), 1.0f);
				getCellsView().setItemOffset(calcItemIndex(1), 0, 0);
				getCellsView().setItemAlpha(calcItemIndex(1), 1.0f);
			}
		}
	}
	
	private boolean prevPageInPlace()
	{
		if (!inRtlLayout())
			return calcPageLeft(-1) >= getViewportBounds().left;
		else
			return calcPageLeft(-1) <= getViewportBounds().left;
	}
	
	private boolean prevPageVisible()
	{
		return prevPageVisible(getViewportBounds().left - calcPageLeft(0));
	}
	
	/**
	 * delta is the viewport's left minus the current page's left; negative means moving back in
	 * LTR, and the sign flips in RTL.
	 */
	private boolean prevPageVisible(int delta)
	{
		if (!inRtlLayout())
			return delta < 0;
		else
			return delta > 0;
	}
	
	private boolean nextPageInPlace()
	{
		if (!inRtlLayout())
			return calcPageLeft(1) <= getViewportBounds().left;
		else
			return calcPageLeft(1) >= getViewportBounds().left;
	}
	
	private boolean nextPageVisible()
	{
		return nextPageVisible(getViewportBounds().left - calcPageLeft(0));
	}
	
	private boolean nextPageVisible(int delta)
	{
		if (!inRtlLayout())
			return delta > 0;
		else
			return delta < 0;
	}
	
	private int calcPageRight(int position)
	{
		// Right edge of the page content in cell `position`, which is the cell's right edge minus
		// the right shadow.
		return calcCellLeft(position) + mCellWidth - getPageRightShadowWidth();
	}
	
	private int calcPageLeft(int position)
	{
		return calcCellLeft(position) + getPageLeftShadowWidth();
	}
	
	/**
	 * position is relative to the current cell (-1 previous, +1 next), and RTL mirrors the
	 * direction in content x.
	 */
	private int calcCellLeft(int position)
	{
		if (!inRtlLayout())
			return mCurrCellLeft + mCellWidth * position;
		else
			return mCurrCellLeft - mCellWidth * position;
	}
	
	private boolean inRtlLayout()
	{
		return getPageLayout() == PageLayout.RIGHT_TO_LEFT;
	}
	
	/**
	 * Wraps the relative position into 0..2. With mCurrItemIndex 0, position -1 gives -1 + 3 = 2;
	 * with mCurrItemIndex 2, position +1 gives 3 - 3 = 0.
	 */
	private int calcItemIndex(int position)
	{
		assert getItemCount() > 0;
		int index = mCurrItemIndex + position;
		while (index < 0 || index > 2)
		{
			if (index < 0)
				index += 3;
			else if (index > 2)
				index -= 3;
		}
		return index;
	}

	private int getItemCount()
	{
		// The view always exposes exactly three slots once an anchor exists, and none before.
		return getCurrentPageAnchor() == null ? 0 : 3;
	}
	
	private class ProxyAdapter extends PagesView.ProxyAdapter
	{
		@Override
		public int getItemCount()
		{
			return FlowPagesView.this.getItemCount();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent)
		{
			PageAnchor anchor;
			assert FlowPagesView.this.getCurrentPageAnchor() != null;
			// Which anchor a slot gets depends on where it lies relative to the current slot, so
			// the same slot number can mean a different page after rotation.
			if (position == calcItemIndex(-1))
				anchor = FlowPagesView.this.getCurrentPageAnchor().move(-1);
			else if (position == calcItemIndex(1))
				anchor = FlowPagesView.this.getCurrentPageAnchor().move(1);
			else
				anchor = FlowPagesView.this.getCurrentPageAnchor();
			
			Page page = (Page)mPageAdapter.getPage(getPageContext(), anchor, convertView, parent);
			View view = page.getPageView();
			view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// Records the page in its slot so onScroll and doGotoPage can later make it current
			// without rebinding.
			mPages[position] = page;
			notifyPageInit(page);
			if (position == calcItemIndex(0))
				FlowPagesView.this.setCurrentPage(page);
			return view;
		}

		@Override
		public void onItemsChanged(int count)
		{
			notifyItemsChanged();
			if (getItemCount() > 0)
			{
				assert count == 3;
				// Forces all three cells to be visualized, since the neighbours lie outside the
				// viewport but must be ready for the next scroll.
				FlowPagesView.this.getCellsView().forceItemVisual(0, true);
				FlowPagesView.this.getCellsView().forceItemVisual(1, true);
				FlowPagesView.this.getCellsView().forceItemVisual(2, true);
			}
		}

		@Override
		public void onItemsMoved(int itemStart, int count, int moveDelta)
		{
		}

		@Override
		public void onItemsModified(int itemStart, int count)
		{
		}
	}
	
	private class PageCellsView extends PagesView.PageCellsView
	{
		public PageCellsView(Context context)
		{
			super(context);
			setChildrenDrawingOrderEnabled(true);
		}

		@Override
		protected int hitTestCell(Point pt)
		{
			int count = getItemCount();
			for (int i = 0; i < count; ++i)
			{
				if (inCell(i, pt))
					return i;
			}
			return -1;
		}
		
		@Override
		protected int[] hitTestCells(Rect rform)
		{
			int count = getItemCount();
			int start = -1, end = -1;
			for (int i = 0; i < count; ++i)
			{
				boolean intersects = intersectsCell(i, rform);
				if (intersects)
				{
					if (start < 0)
						start = i;
					else
						end = i;
				}
			}
			// Returns the first intersecting cell and, if there are more, the last one, so the
			// result has zero, one or two entries.
			return start < 0 ? new int[0] : end < 0 ? new int[]{start} : new int[]{start, end};
		}

		@Override
		protected int onStruct(int measureSpecW, int measureSpecH)
		{
			if (getItemCount() < 1)
				return -1;
			
			// Widening the cell by both shadows makes calcPageLeft(0) a viewport position where
			// the page area fills the view exactly.
			mCellWidth = MeasureSpec.getSize(measureSpecW) + getPageLeftShadowWidth() + getPageRightShadowWidth();
			mCellHeight = MeasureSpec.getSize(measureSpecH);
			// Content bounds are effectively unbounded, halved so that adding cell offsets cannot
			// overflow int. The Scroller narrows them at the first and last page.
			setContentBounds(-Integer.MAX_VALUE / 2, 0, Integer.MAX_VALUE / 2, mCellHeight);
			return 0;
		}
		
		@Override
		protected void onArrange(int actWidth, int actHeight)
		{
			for (int i = -1; i < 2; i++)
			{
				int index = calcItemIndex(i);
				int left = calcCellLeft(i);
				// Lays out the previous, current and next cells side by side, each at its ring
				// slot, with exact size specs so every cell matches mCellWidth by mCellHeight.
				arrangeCell(index, left, 0, left + mCellWidth, mCellHeight);
				setCellWidthMeasureSpec(index, MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY));
				setCellHeightMeasureSpec(index, MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY));
			}
		}
		
		@Override
		protected int getChildDrawingOrder(int childCount, int i)
		{
			// Drawing pass i = 0, 1, 2 gives relative positions +1, 0, -1, so the previous page is
			// drawn last and ends up on top.
			return calcItemIndex(-(i - 1));
		}
		
		@Override
		protected ItemsView.Scroller newScroller()
		{
			class ScrollerImpl extends ItemsView.Scroller
			{
				@Override
				protected void adjustViewport(Scrollable.ScrollState nextState, RectF viewportBounds)
				{
					Page page = (Page)getCurrentPage();
					if (page == null)
						return;
					
					if (!page.isReady())
					{
						// While the current page is not ready, the viewport is held on it so no
						// flip can begin.
						viewportBounds.offsetTo(calcPageLeft(0), viewportBounds.top);
						return;
					}
					
					boolean pvs = prevPageVisible((int)viewportBounds.left - calcPageLeft(0));
					boolean nvs = nextPageVisible((int)viewportBounds.left - calcPageLeft(0));
					
					if (pvs)
					{
						// Scrolling toward a missing or unreachable previous page is undone by
						// snapping back to the current page.
						if (getProxyAdapter().getPageAdapter().isFirstPage(page) || !previousPageReachable())
							viewportBounds.offsetTo(calcPageLeft(0), viewportBounds.top);
					}
					else if (nvs)
					{
						if (getProxyAdapter().getPageAdapter().isLastPage(page) || !nextPageReachable())
							viewportBounds.offsetTo(calcPageLeft(0), viewportBounds.top);
					}
					
					// The scroll range is limited only on a side where there is no further page.
					// In RTL the first page limits the right side instead of the left.
					int left = -Integer.MAX_VALUE / 2;
					int right = Integer.MAX_VALUE / 2;
					if (!inRtlLayout())
					{
						if (getProxyAdapter().getPageAdapter().isFirstPage(page))
							left = calcPageLeft(0);
						if (getProxyAdapter().getPageAdapter().isLastPage(page))
							right = calcPageRight(0);
					}
					else
					{
						if (getProxyAdapter().getPageAdapter().isFirstPage(page))
							right = calcPageRight(0);
						if (getProxyAdapter().getPageAdapter().isLastPage(page))
							left = calcPageLeft(0);
					}
					setContentBounds(left, 0, right, mCellHeight);
				}

				@Override
				protected void onDrag(float dx, float dy)
				{
					// Under these effects a drag does not move the viewport. Pages change only by
					// fling, slide or page commands.
					if (mFlipEffect == FlipEffect.GRADIENT || mFlipEffect == FlipEffect.NONE || mFlipEffect == FlipEffect.CURL_OUT)
						return;
					
					super.onDrag(dx, dy);
					Rect viewportBounds = getViewportBounds();
					// Edge notices fire only while the viewport sits exactly on the current page.
					// A negative dx moves the viewport opposite to the finger.
					if (Float.compare(viewportBounds.left, calcPageLeft(0)) == 0 && getCurrentPage().isReady())
					{
						if (prevPageVisible((int)-dx) && getProxyAdapter().getPageAdapter().isFirstPage(getCurrentPage()))
							notifyReachFirstPage();
						else if (nextPageVisible((int)-dx) && getProxyAdapter().getPageAdapter().isLastPage(getCurrentPage()))
							notifyReachLastPage();
					}
				}

				@Override
				protected void onDragEnd(Scrollable.ScrollState newState, float vx, float vy)
				{
					if (newState != Scrollable.ScrollState.IDLE)
						return;

					// When a drag ends with the viewport partly past the current page, the flip is
					// finished toward whichever neighbour is showing.
					if (nextPageVisible())
					{
						int x = calcPageLeft(1);
						slide(smoothVx(0, x), 0, x, x, 0, 0, null, null);
					}
					else if (prevPageVisible())
					{
						int x = calcPageLeft(-1);
						slide(smoothVx(0, x), 0, x, x, 0, 0, null, null);
					}
				}

				@Override
				protected void onFling(float downX, float downY, float vx, float vy, Runnable onComplete, Runnable onCancel)
				{
					int x;
					int index = getCellsView().hitTestItemCell((int)downX, (int)downY);
					// A fling goes one page in its own direction, unless the viewport already
					// leans the other way, in which case it snaps back to current.
					if (nextPageVisible((int)-vx) && !prevPageVisible())
					{
						// If the touch started on the next cell, which is already partly shown,
						// the fling goes on to the page after it.
						if (index == calcItemIndex(1))
							x = calcPageLeft(2);
						else
							x = calcPageLeft(1);
					}
					else if (prevPageVisible((int)-vx) && !nextPageVisible())
					{
						if (index == calcItemIndex(-1))
							x = calcPageLeft(-2);
						else
							x = calcPageLeft(-1);
					}
					else
						x = calcPageLeft(0);
					
					// With NONE or CURL_OUT the viewport jumps by the full distance, because a
					// duration of 0 is passed.
					if (mFlipEffect == FlipEffect.NONE || mFlipEffect == FlipEffect.CURL_OUT)
						super.slide(x - getViewportBounds().left, 0, 0, false, onComplete, onCancel);
					else
						super.slide(smoothVx(-vx, x), vy, x, x, 0, 0, onComplete, onCancel);
				}

				@Override
				protected void slide(float vx, float vy, Runnable onComplete, Runnable onCancel)
				{
					int x;
					// Moves to a neighbour only when the velocity and the current offset point the
					// same way; otherwise it snaps back to the current page.
					if (nextPageVisible((int)vx) && nextPageVisible())
						x = calcPageLeft(1);
					else if (prevPageVisible((int)vx) && prevPageVisible())
						x = calcPageLeft(-1);
					else
						x = calcPageLeft(0);
					super.slide(smoothVx(vx, x), vy, x, x, 0, 0, onComplete, onCancel);
				}

				@Override
				protected void slide(float dx, float dy, int duration, boolean addOffset, Runnable onComplete, Runnable onCancel)
				{
					// NONE and CURL_OUT force a zero duration, so every slide under those effects
					// takes the viewport straight to its target.
					super.slide(dx, dy, mFlipEffect == FlipEffect.NONE || mFlipEffect == FlipEffect.CURL_OUT ? 0 : duration, addOffset, onComplete, onCancel);
				}
			}
			return new ScrollerImpl();
		}
	}
}
