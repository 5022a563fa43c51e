/*
 * An abstract paged reader surface: a FrameLayout whose only child, a PageCellsView filling the
 * frame, shows pages as scrollable cells. Pages come from a PageAdapter wrapped by a ProxyAdapter
 * that the cells view reads from. Swapping the page adapter moves the proxy's observer
 * registration to the new adapter and then calls onPageAdapterChange. Nearly every Scrollable
 * method forwards to the cells view, and its scroll events reach this view's own hooks before any
 * outside listener. Subclasses supply the proxy, the cells view, navigation, zooming and
 * refreshing, while this base holds the current page and anchor, zoom factor, fling velocity
 * limits and the shadow drawables the cells draw.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.syteria.core.ui.ItemsAdapterBase;
import com.syteria.core.ui.ItemsObserver;
import com.syteria.core.ui.ItemsView;
import com.syteria.core.ui.Scrollable;
import com.syteria.core.ui.ViewGesture;
import com.syteria.core.ui.ViewGestureDetector;
import com.syteria.reader.ui.reading.curlpage.CurlFramelayout;

public abstract class PagesView extends FrameLayout implements Scrollable {
	/*
	 * interfaces
	 */
	public static interface OnCurrentPageChangeListener {
		/**
		 * Fired from setCurrentPage only when the page reference changes; oldCurrPage is null the
		 * first time a page is set.
		 */
		public void onCurrentPageChange(PagesView view, Page oldCurrPage,
				Page newCurrPage);
	}

	/**
	 * Handed to PageAdapter.getPage so a page can report its progress; the view's own instance
	 * forwards both calls to onPageInit and onPageReady, which in turn broadcast them.
	 */
	public static interface PageContext {
		public void onPageInit(Page page);

		public void onPageReady(Page page);
	}

	/**
	 * Receives the events sent by the notify methods; each of those is a no-op when no listener is
	 * set.
	 */
	public static interface OnPageBroadcastListener {
		public void onReachFirstPage(PagesView view);

		public void onReachLastPage(PagesView view);

		public void onPageInit(PagesView view, Page page);

		public void onPageReady(PagesView view, Page page);
	}

	/**
	 * Asked by nextPageReachable and previousPageReachable with the current page; when no callback
	 * is set both count as reachable.
	 */
	public static interface PageCallback {
		public boolean nextPageReachable(PagesView view, Page currPage);

		public boolean previousPageReachable(PagesView view, Page currPage);
	}

	/*
	 * enumerations
	 */
	public static enum FlipEffect {
		NONE, TRANSLATE, OVERLAP, GRADIENT, CURL_OUT
	}

	public static enum PageLayout {
		/**
		 * Stored by setPageLayout, which also rebuilds the cells view so cells can be placed
		 * again.
		 */
		LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM
	}

	/*
	 * interfaces
	 */
	public static interface Page {
		public View getPageView();

		public boolean isReady();

		public void requestVisible(Rect bounds);

		public Rect getVisibleBounds();

		public Point view2page(Point point);

		public Point page2view(Point point);

		public Rect view2page(Rect rect);

		public Rect page2view(Rect rect);

		public PageAnchor getPageAnchor();
	}

	public static interface PageAnchor {
		public PageAnchor move(int offset);
	}

	/*
	 * classes
	 */
	public abstract class ProxyAdapter extends ItemsAdapterBase implements ItemsObserver {
		/**
		 * Null until a page adapter is set; while non-null this proxy is registered as its
		 * observer.
		 */
		protected PageAdapter mPageAdapter;

		protected ProxyAdapter() {
			mPageAdapter = null;
		}

		public PageAdapter getPageAdapter() {
			return mPageAdapter;
		}

		/**
		 * Order matters: the old adapter loses this observer before the new one gains it, so only
		 * one adapter notifies the proxy at a time. Passing the same adapter removes and re-adds
		 * the observer. Passing null leaves no observer registered, and the hook still fires.
		 */
		public void setPageAdapter(PageAdapter pageAdapter) {
			if (mPageAdapter != null)
				mPageAdapter.removeObserver(this);
			mPageAdapter = pageAdapter;
			if (mPageAdapter != null)
				mPageAdapter.addObserver(this);
			// ProxyAdapter is a non-static inner class, so each proxy is bound to the PagesView
			// that created it.
			PagesView.this.onPageAdapterChange(pageAdapter);
		}
	}

	/*
	 * abstracts
	 */
	public static abstract class PageAdapter extends ItemsAdapterBase {
		/**
		 * Final and fixed at -1, so a PageAdapter cannot expose pages by position; pages are
		 * served only by anchor through getPage, and getItem likewise always returns null.
		 */
		@Override
		public final int getItemCount() {
			return -1;
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		/**
		 * Builds or reuses the page for an anchor; the context it receives is the view's
		 * PageContext, which the page uses to report init and ready.
		 */
		protected abstract Page getPage(PageContext context, PageAnchor anchor, View convertView,
				ViewGroup parent);

		public abstract boolean isFirstPage(Page page);

		public abstract boolean isLastPage(Page page);
	}

	/*
	 * views
	 */
	public abstract class PageCellsView extends ItemsView {
		/**
		 * Built without attributes, so it takes no XML styling of its own.
		 */
		public PageCellsView(Context context) {
			super(context, null);
		}

		@Override
		protected ItemCellView newCellView() {
			return new PageCellView(getContext());
		}

		/**
		 * Calls ItemsView's invalidateStruct directly, bypassing any override in a subclass of
		 * PageCellsView; the outer view uses these wrappers when layout or shadows change.
		 */
		protected final void superInvalidateStruct() {
			super.invalidateStruct();
		}

		protected final void superInvalidateArrange() {
			super.invalidateArrange();
		}

		protected final void superVisualize() {
			super.visualize();
		}

		protected class PageCellView extends ItemCellView {
			public PageCellView(Context context) {
				super(context);
				// ViewGroups skip their own drawing by default; clearing the flag lets draw paint
				// the page shadows.
				setWillNotDraw(false);
			}

			@Override
			public void draw(Canvas canvas) {
				// Shadows are painted after the children so they overlay the page edges. A width
				// of 0 means no drawable is set, so that side is skipped; for example, a 12 px
				// left shadow gets bounds 0..12 over the full height, and an 8 px right shadow on
				// a 500 px cell gets 492..500.
				super.draw(canvas);
				if (PagesView.this.getPageLeftShadowWidth() != 0) {
					mPageLeftShadow.setBounds(0, 0,
							PagesView.this.getPageLeftShadowWidth(), getHeight());
					mPageLeftShadow.draw(canvas);
				}
				if (PagesView.this.getPageRightShadowWidth() != 0) {
					mPageRightShadow.setBounds(getWidth()
							- PagesView.this.getPageRightShadowWidth(), 0, getWidth(),
							getHeight());
					mPageRightShadow.draw(canvas);
				}
			}

			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				for (int n = 0; n < getChildCount(); n++) {
					View view = getChildAt(n);
					// Each child fills the cell minus the shadow insets; for a 500x800 cell with a
					// 12 px left and 8 px right shadow, the child spans x 12..492 and the full
					// height, since the top and bottom insets are 0 unless overridden.
					int width = (right - left) - PagesView.this.getPageLeftShadowWidth()
							- PagesView.this.getPageRightShadowWidth();
					int height = (bottom - top) - PagesView.this.getPageTopShadowHeight()
							- PagesView.this.getPageBottomShadowHeight();
					view.layout(PagesView.this.getPageLeftShadowWidth(),
							PagesView.this.getPageTopShadowHeight(),
							PagesView.this.getPageLeftShadowWidth() + width,
							PagesView.this.getPageTopShadowHeight() + height);
				}
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Children are measured in the area left after the shadows, then the shadows are
				// added back. For example, an EXACTLY 500 width with 20 px of shadow measures
				// children at 480, and the cell still reports 500. UNSPECIFIED specs are passed
				// through unchanged because they carry no bound to shrink.
				int widthMode = MeasureSpec.getMode(widthMeasureSpec);
				int widthSize = MeasureSpec.getSize(widthMeasureSpec);
				int heightMode = MeasureSpec.getMode(heightMeasureSpec);
				int heightSize = MeasureSpec.getSize(heightMeasureSpec);

				int widthShadow = PagesView.this.getPageLeftShadowWidth()
						+ PagesView.this.getPageRightShadowWidth();
				int heightShadow = PagesView.this.getPageTopShadowHeight()
						+ PagesView.this.getPageBottomShadowHeight();

				if (widthMode != MeasureSpec.UNSPECIFIED)
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize - widthShadow, widthMode);
				if (heightMode != MeasureSpec.UNSPECIFIED)
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize - heightShadow, heightMode);

				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

				// super.onMeasure already set the inner size; widening it here keeps the parent's
				// view of the cell including the shadow strips that onLayout and draw rely on.
				setMeasuredDimension(getMeasuredWidth() + widthShadow, getMeasuredHeight()
						+ heightShadow);
			}
		}
	}

	/*
	 * fields
	 */
	private final PageContext mPageContext;
	/**
	 * Both are built in the constructor through the abstract factories and never replaced.
	 */
	private final ProxyAdapter mProxyAdapter;
	private final PageCellsView mPageCellsView;

	/**
	 * Fling speed bounds in pixels per second, recomputed from the view size on every layout and
	 * zero before the first layout.
	 */
	private final Point mMinVelocity = new Point();
	private final Point mMaxVelocity = new Point();

	/**
	 * Only setZoomFactor writes this, so getZoomFactor reflects a zoom only if the subclass's
	 * doZoomTo stores it there.
	 */
	private float mZoomFactor = 1.0f;

	private PageLayout mPageLayout = PageLayout.LEFT_TO_RIGHT;

	private Drawable mPageLeftShadow = null;
	private Drawable mPageRightShadow = null;

	/**
	 * Maintained by subclasses through setCurrentPage and setCurrentPageAnchor.
	 */
	private Page mCurrPage = null;
	private PageAnchor mCurrPageAnchor = null;

	private OnScrollListener mOnScrollListener = null;
	private OnCurrentPageChangeListener mOnCurrPageChangeListener = null;
	private OnPageBroadcastListener mOnPageBroadcastListener = null;
	private PageCallback mPageCallback = null;

	/**
	 * Token of the active smooth zoom. A posted zoom step keeps running only while it is still
	 * stored here, so replacing or clearing the field stops it at its next run.
	 */
	private Runnable mSmoothZoom = null;
	
	/**
	 * Set from outside through setCurlViewInstance and left for subclasses to use.
	 */
	protected CurlFramelayout mCurlView;

	/*
	 * constructors
	 */
	public PagesView(Context context) {
		this(context, null);
	}

	public PagesView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The factories run inside the superclass constructor, before a subclass's own field
		// initialisers, so their overrides must not depend on subclass fields; mPageContext is
		// also still null at this point. The proxy is made first because the cells view is bound
		// to it right away.
		mProxyAdapter = newProxyAdapter();
		mPageCellsView = newCellsView();
		mPageCellsView.setAdapter(mProxyAdapter);

		mPageContext = new PageContext() {
			@Override
			public void onPageInit(Page page) {
				PagesView.this.onPageInit(page);
			}

			@Override
			public void onPageReady(Page page) {
				PagesView.this.onPageReady(page);
			}
		};

		// Each event goes to this view's protected hook first and then to the outside listener.
		// The field is read on every event, so a later setOnScrollListener takes effect without
		// rewiring.
		mPageCellsView.setOnScrollListener(new Scrollable.OnScrollListener() {
			@Override
			public void onScrollStateChanged(Scrollable scrollable, ScrollState oldState,
					ScrollState newState) {
				PagesView.this.onScrollStateChange(oldState, newState);
				if (mOnScrollListener != null)
					mOnScrollListener.onScrollStateChanged(scrollable, oldState, newState);
			}

			@Override
			public void onScroll(Scrollable scrollable, boolean viewportChanged) {
				PagesView.this.onScroll(viewportChanged);
				if (mOnScrollListener != null)
					mOnScrollListener.onScroll(scrollable, viewportChanged);
			}
		});

		addView(mPageCellsView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
	}

	/*
	 * instance creators
	 */
	protected abstract ProxyAdapter newProxyAdapter();

	protected abstract PageCellsView newCellsView();

	/*
	 * getters & setters
	 */
	public final PageAdapter getAdapter() {
		// Null when no page adapter has been set.
		return mProxyAdapter.getPageAdapter();
	}

	public final void setAdapter(PageAdapter pageAdapter) {
		mProxyAdapter.setPageAdapter(pageAdapter);
	}

	public final Page getCurrentPage() {
		return mCurrPage;
	}

	public final float getZoomFactor() {
		return mZoomFactor;
	}

	public final void setOnCurrentPageChangeListener(OnCurrentPageChangeListener listener) {
		mOnCurrPageChangeListener = listener;
	}

	public final void setOnPageBroadcastListener(OnPageBroadcastListener listener) {
		mOnPageBroadcastListener = listener;
	}

	public final void setPageCallback(PageCallback pageCallback) {
		mPageCallback = pageCallback;
	}

	public final PageLayout getPageLayout() {
		return mPageLayout;
	}

	public final void setPageLayout(PageLayout layout) {
		mPageLayout = layout;
		// The wrapper reaches ItemsView's own invalidateStruct even if the cells subclass
		// overrides it.
		mPageCellsView.superInvalidateStruct();
	}

	public final Drawable getPageLeftShadow() {
		return mPageLeftShadow;
	}

	public final void setPageLeftShadow(int drawableId) {
		setPageLeftShadow(getResources().getDrawable(drawableId));
	}

	public final void setPageLeftShadow(Drawable leftShadow) {
		mPageLeftShadow = leftShadow;
		// A new shadow changes the cell insets used in measure and layout, so the structure is
		// rebuilt rather than only redrawn.
		mPageCellsView.superInvalidateStruct();
	}

	public final Drawable getPageRightShadow() {
		return mPageRightShadow;
	}

	public final void setPageRightShadow(int drawableId) {
		setPageRightShadow(getResources().getDrawable(drawableId));
	}

	public final void setPageRightShadow(Drawable rightShadow) {
		mPageRightShadow = rightShadow;
		mPageCellsView.superInvalidateStruct();
	}

	public final View[] getPageViews() {
		return mPageCellsView.getItemViews();
	}

	public final View[] getVisiblePageViews() {
		return mPageCellsView.getVisibleItemViews();
	}

	public final View hitTestPageView(int x, int y) {
		int index = mPageCellsView.hitTestItemCell(x, y);
		// A negative index from the hit test means no cell is under the point.
		return index < 0 ? null : mPageCellsView.getItemView(index);
	}

	public final View[] hitTestPageViews(int left, int top, int right, int bottom) {
		// The result has one view per hit index, in the same order, and is empty when nothing is
		// hit.
		int[] indexes = mPageCellsView.hitTestItemCells(new Rect(left, top, right, bottom));
		View[] pages = new View[indexes.length];
		for (int n = 0; n < pages.length; n++)
			pages[n] = mPageCellsView.getItemView(indexes[n]);
		return pages;
	}

	public final void hide() {
		// INVISIBLE keeps the cells in layout; only the cells present now are affected, so cells
		// added later stay visible.
		for (int n = 0, cnt = mPageCellsView.getChildCount(); n < cnt; n++)
			mPageCellsView.getChildAt(n).setVisibility(INVISIBLE);
	}

	public final void show() {
		for (int n = 0, cnt = mPageCellsView.getChildCount(); n < cnt; n++)
			mPageCellsView.getChildAt(n).setVisibility(VISIBLE);
	}

	public final PageCellsView getPageCellsView() {
		return mPageCellsView;
	}

	/*
	 * page navigations
	 */
	public final void gotoPage(PageAnchor anchor) {
		doGotoPage(anchor);
	}

	public final void gotoPreviousPage() {
	}

	public final void gotoNextPage() {
	}

	protected abstract void doGotoPage(PageAnchor anchor);

	public final void pageUp() {
		// Requests made while the cells view is scrolling or flinging are dropped, and neither
		// onFinish nor onCancel is called for them.
		if (mPageCellsView.getScrollState() == ScrollState.IDLE)
			doPageUp(false, null, null);
	}

	public final void pageUpSmoothly(Runnable onFinish, Runnable onCancel) {
		if (mPageCellsView.getScrollState() == ScrollState.IDLE)
			doPageUp(true, onFinish, onCancel);
	}

	protected abstract void doPageUp(boolean smoothly, Runnable onFinish, Runnable onCancel);

	public final void pageDown() {
		if (mPageCellsView.getScrollState() == ScrollState.IDLE)
			doPageDown(false, null, null);
	}

	public final void pageDownSmoothly(Runnable onFinish, Runnable onCancel) {
		// As with pageUpSmoothly, nothing runs and no callback fires unless scrolling is idle.
		if (mPageCellsView.getScrollState() == ScrollState.IDLE)
			doPageDown(true, onFinish, onCancel);
	}

	protected abstract void doPageDown(boolean smoothly, Runnable onFinish, Runnable onCancel);

	/*
	 * page zooming
	 */
	public final void zoomTo(int x, int y, final float zoomFactor) {
		doZoomTo(x, y, zoomFactor);
		// Clearing the token makes any smooth zoom still in flight stop at its next step instead
		// of overriding this jump.
		mSmoothZoom = null;
	}

	public final void zoomSmoothlyTo(final int x, final int y, final float zoomFactor) {
		// The starting factor is captured now, at call time, not when the first step runs.
		final float zoomFactor1 = getZoomFactor();
		final float zoomFactor2 = zoomFactor;
		// The alpha animation serves only as a 0 to 1 timed progress value; sizes passed to
		// initialize are zero because alpha ignores them.
		final AlphaAnimation animation = new AlphaAnimation(0, 1);
		final Transformation transformation = new Transformation();

		animation.initialize(0, 0, 0, 0);

		mSmoothZoom = new Runnable() {
			@Override
			public void run() {
				// A newer zoomSmoothlyTo or zoomTo replaced or cleared the token, so this older
				// run does nothing and stops.
				if (mSmoothZoom == this) {
					// Stops at once when the factor already equals the target exactly, e.g.
					// zooming to the current factor.
					if (Float.compare(PagesView.this.getZoomFactor(), zoomFactor2) == 0)
						mSmoothZoom = null;
					else {
						final long ticks;

						// Starting on the first run makes the 300 ms accelerate-decelerate curve
						// begin when the first step executes, not when it was posted.
						if (!animation.hasStarted()) {
							animation.setInterpolator(new AccelerateDecelerateInterpolator());
							animation.setDuration(300);
							animation.start();
						}

						ticks = AnimationUtils.currentAnimationTimeMillis();
						animation.getTransformation(ticks, transformation);

						final float alpha = transformation.getAlpha();
						// Linear blend by eased progress; from 1.0 to 2.0, an alpha of 0.5 gives k
						// = 1.5.
						final float k = zoomFactor1 + (zoomFactor2 - zoomFactor1) * alpha;

						doZoomTo(x, y, k);

						// Reposts itself once per UI loop pass until the animation reports it has
						// ended, then clears the token.
						if (!animation.hasEnded())
							PagesView.this.post(this);
						else
							mSmoothZoom = null;
					}
				}
			}
		};

		post(mSmoothZoom);
	}

	protected abstract void doZoomTo(int x, int y, float zoomFactor);

	/*
	 * page refreshing
	 */
	public final void refreshPages(boolean ignoreUnchangedPages) {
		doRefreshPages(ignoreUnchangedPages);
	}

	protected abstract void doRefreshPages(boolean ignoreUnchangedPages);

	/*
	 * settings
	 */
	public void setPagesExtraColor(int extraColor) {
	}

	/*
	 * properties
	 */
	@Override
	public int getContentWidth() {
		// This and the following Scrollable methods forward unchanged to the cells view, which
		// holds the real scroll state, content size, thumbs and over-scroll settings.
		return mPageCellsView.getContentWidth();
	}

	@Override
	public int getContentHeight() {
		return mPageCellsView.getContentHeight();
	}

	@Override
	public boolean getThumbEnabled() {
		return mPageCellsView.getThumbEnabled();
	}

	@Override
	public void setThumbEnabled(boolean enabled) {
		mPageCellsView.setThumbEnabled(enabled);
	}

	@Override
	public boolean getSeekEnabled() {
		return mPageCellsView.getSeekEnabled();
	}

	@Override
	public void setSeekEnabled(boolean enabled) {
		mPageCellsView.setSeekEnabled(enabled);
	}

	@Override
	public int getHorizontalThumbMarginLeft() {
		return mPageCellsView.getHorizontalThumbMarginLeft();
	}

	@Override
	public int getHorizontalThumbMarginTop() {
		return mPageCellsView.getHorizontalThumbMarginTop();
	}

	@Override
	public int getHorizontalThumbMarginRight() {
		return mPageCellsView.getHorizontalThumbMarginRight();
	}

	@Override
	public int getHorizontalThumbMarginBottom() {
		return mPageCellsView.getHorizontalThumbMarginBottom();
	}

	@Override
	public void setHorizontalThumbMargin(int left, int top, int right, int bottom) {
		mPageCellsView.setHorizontalThumbMargin(left, top, right, bottom);
	}

	@Override
	public int getVerticalThumbMarginLeft() {
		return mPageCellsView.getVerticalThumbMarginLeft();
	}

	@Override
	public int getVerticalThumbMarginTop() {
		return mPageCellsView.getVerticalThumbMarginTop();
	}

	@Override
	public int getVerticalThumbMarginRight() {
		return mPageCellsView.getVerticalThumbMarginRight();
	}

	@Override
	public int getVerticalThumbMarginBottom() {
		return mPageCellsView.getVerticalThumbMarginBottom();
	}

	@Override
	public void setVerticalThumbMargin(int left, int top, int right, int bottom) {
		mPageCellsView.setVerticalThumbMargin(left, top, right, bottom);
	}

	@Override
	public Drawable getHorizontalThumbDrawable() {
		return mPageCellsView.getHorizontalThumbDrawable();
	}

	@Override
	public void setHorizontalThumbDrawable(Drawable thumb) {
		mPageCellsView.setHorizontalThumbDrawable(thumb);
	}

	@Override
	public Drawable getVerticalThumbDrawable() {
		return mPageCellsView.getVerticalThumbDrawable();
	}

	@Override
	public void setVerticalThumbDrawable(Drawable thumb) {
		mPageCellsView.setVerticalThumbDrawable(thumb);
	}

	@Override
	public Drawable getHorizontalSeekDrawable() {
		return mPageCellsView.getHorizontalSeekDrawable();
	}

	@Override
	public void setHorizontalSeekDrawable(Drawable seek) {
		mPageCellsView.setHorizontalSeekDrawable(seek);
	}

	@Override
	public Drawable getVerticalSeekDrawable() {
		return mPageCellsView.getVerticalSeekDrawable();
	}

	@Override
	public void setVerticalSeekDrawable(Drawable seek) {
		mPageCellsView.setVerticalSeekDrawable(seek);
	}

	@Override
	public ViewGestureDetector getScrollDetector() {
		return mPageCellsView.getScrollDetector();
	}

	@Override
	public ViewGesture getScrollGesture() {
		return mPageCellsView.getScrollGesture();
	}

	@Override
	public final ScrollState getScrollState() {
		return mPageCellsView.getScrollState();
	}

	@Override
	public final int getIdleTime() {
		return mPageCellsView.getIdleTime();
	}

	@Override
	public final int getScrollTime() {
		return mPageCellsView.getScrollTime();
	}

	@Override
	public int getScrollFinalX() {
		return mPageCellsView.getScrollFinalX();
	}

	@Override
	public int getScrollFinalY() {
		return mPageCellsView.getScrollFinalY();
	}

	@Override
	public final void setScrollInterpolator(Interpolator interpolator) {
		mPageCellsView.setScrollInterpolator(interpolator);
	}

	@Override
	public void setScrollSensitive(View wrapper, boolean sensitive) {
		mPageCellsView.setScrollSensitive(wrapper, sensitive);
	}

	@Override
	public OverScrollMode getHorizontalOverScrollMode() {
		return mPageCellsView.getHorizontalOverScrollMode();
	}
	
	@Override
	public void setHorizontalOverScrollMode(OverScrollMode horizontalOverScrollMode) {
		mPageCellsView.setHorizontalOverScrollMode(horizontalOverScrollMode);
	}
	
	@Override
	public OverScrollMode getVerticalOverScrollMode() {
		return mPageCellsView.getVerticalOverScrollMode();
	}
	
	@Override
	public void setVerticalOverScrollMode(OverScrollMode verticalOverScrollMode) {
		mPageCellsView.setVerticalOverScrollMode(verticalOverScrollMode);
	}

	@Override
	public final int getMaxOverScrollWidth() {
		return mPageCellsView.getMaxOverScrollWidth();
	}

	@Override
	public final void setMaxOverScrollWidth(int maxOverScrollWidth) {
		mPageCellsView.setMaxOverScrollWidth(maxOverScrollWidth);
	}

	@Override
	public final int getMaxOverScrollHeight() {
		return mPageCellsView.getMaxOverScrollHeight();
	}

	@Override
	public final void setMaxOverScrollHeight(int maxOverScrollHeight) {
		mPageCellsView.setMaxOverScrollHeight(maxOverScrollHeight);
	}

	@Override
	public final Rect getViewportBounds() {
		return mPageCellsView.getViewportBounds();
	}

	@Override
	public final Rect copyViewportBounds() {
		return mPageCellsView.copyViewportBounds();
	}

	/*
	 * events
	 */
	@Override
	public final void setOnScrollListener(OnScrollListener onScrollListener) {
		// Stored here rather than on the cells view, because the cells view's listener is the
		// internal forwarder set in the constructor.
		mOnScrollListener = onScrollListener;
	}

	/*
	 * scrolling
	 */
	@Override
	public final boolean canScrollHorizontally() {
		return mPageCellsView.canScrollHorizontally();
	}

	@Override
	public final boolean canScrollVertically() {
		return mPageCellsView.canScrollVertically();
	}

	@Override
	public final boolean reachesContentLeft() {
		return mPageCellsView.reachesContentLeft();
	}

	@Override
	public final boolean reachesContentRight() {
		return mPageCellsView.reachesContentRight();
	}

	@Override
	public final boolean reachesContentTop() {
		return mPageCellsView.reachesContentTop();
	}

	@Override
	public final boolean reachesContentBottom() {
		return mPageCellsView.reachesContentBottom();
	}

	@Override
	public final boolean isChildViewable(int childIndex) {
		return mPageCellsView.isChildViewable(childIndex);
	}

	@Override
	public void scrollSmoothly(float vx, float vy, Runnable onFinish, Runnable onCancel) {
		mPageCellsView.scrollSmoothly(vx, vy, onFinish, onCancel);
	}

	@Override
	public final void scrollSmoothlyTo(int x, int y, int duration, Runnable onFinish,
			Runnable onCancel) {
		mPageCellsView.scrollSmoothlyTo(x, y, duration, onFinish, onCancel);
	}

	@Override
	public final void scrollSmoothlyBy(int dx, int dy, int duration, Runnable onFinish,
			Runnable onCancel) {
		mPageCellsView.scrollSmoothlyBy(dx, dy, duration, onFinish, onCancel);
	}

	@Override
	public void forceScrollTo(int x, int y) {
		mPageCellsView.forceScrollTo(x, y);
	}

	@Override
	public void forceScrollSmoothlyTo(int x, int y, int duration, Runnable onFinish,
			Runnable onCancel) {
		mPageCellsView.forceScrollSmoothlyTo(x, y, duration, onFinish, onCancel);
	}

	@Override
	public void springBack() {
		mPageCellsView.springBack();
	}

	@Override
	public void springBackSmoothly() {
		mPageCellsView.springBackSmoothly();
	}

	@Override
	public Point content2view(Point p) {
		return mPageCellsView.content2view(p);
	}

	@Override
	public Rect content2view(Rect r) {
		return mPageCellsView.content2view(r);
	}

	@Override
	public Point view2content(Point p) {
		return mPageCellsView.view2content(p);
	}

	@Override
	public Rect view2content(Rect r) {
		return mPageCellsView.view2content(r);
	}

	/*
	 * view cycles
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// FrameLayout does not pass enabled state to children, so the cells view is updated
		// explicitly.
		mPageCellsView.setEnabled(enabled);
	}

	@Override
	public void scrollBy(int x, int y) {
		// Scrolling is done by the cells view; the frame itself keeps no scroll offset.
		mPageCellsView.scrollBy(x, y);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Velocities are in pixels per second: minimum crosses the view in 0.3 s, maximum in 0.2
		// s. A 600 px wide view gives min x 2000 and max x 3000.
		mMinVelocity.x = (int) (getWidth() / 300.0f * 1000);
		mMinVelocity.y = (int) (getHeight() / 300.0f * 1000);
		mMaxVelocity.x = (int) (getWidth() / 200.0f * 1000);
		mMaxVelocity.y = (int) (getHeight() / 200.0f * 1000);
		// Only the cells view is laid out here, over the whole frame.
		mPageCellsView.layout(0, 0, right - left, bottom - top);
	}

	/*
	 * event handlers
	 */
	protected void onPageInit(Page page) {
		// Subclasses overriding this or onPageReady should call super to keep the broadcast.
		notifyPageInit(page);
	}

	protected void onPageReady(Page page) {
		notifyPageReady(page);
	}

	/**
	 * Called after the proxy has moved its observer to the new adapter, which may be null.
	 */
	protected void onPageAdapterChange(PageAdapter pageAdapter) {
	}

	protected void onScrollStateChange(ScrollState oldState, ScrollState newState) {
	}

	protected void onScroll(boolean viewportChanged) {
	}

	/*
	 * internal methods - setters
	 */
	protected void setZoomFactor(float zoomFactor) {
		mZoomFactor = zoomFactor;
	}

	/*
	 * internal methods - scrolling velocity calculations
	 */
	protected float smoothVx(float v) {
		// Clamps the magnitude to at most the max velocity and keeps the sign; with max x 3000,
		// -4500 becomes -3000 and 1200 stays 1200.
		float absV = Math.max(0, Math.min(Math.abs(v), mMaxVelocity.x));
		if (Float.compare(v, 0) < 0)
			absV = -absV;
		return absV;
	}

	protected float smoothVy(float v) {
		float absV = Math.max(0, Math.min(Math.abs(v), mMaxVelocity.y));
		if (Float.compare(v, 0) < 0)
			absV = -absV;
		return absV;
	}

	/**
	 * The input sign is ignored: the magnitude is clamped to the min..max range and the direction
	 * comes from the viewport's left edge versus finalX. With min 2000, max 3000 and v 500, left
	 * 100 to finalX 400 gives 2000, left 400 to 100 gives -2000, and equal positions give 0.
	 */
	protected float smoothVx(float v, int finalX) {
		int x1 = getViewportBounds().left;
		int x2 = finalX;
		v = Math.max(mMinVelocity.x, Math.min(Math.abs(v), mMaxVelocity.x));
		if (x1 > x2)
			v = -v;
		else if (x1 >= x2)
			v = 0;
		return v;
	}

	/**
	 * Same rule as smoothVx(float, int), using the viewport top and the vertical limits.
	 */
	protected float smoothVy(float v, int finalY) {
		int y1 = getViewportBounds().top;
		int y2 = finalY;
		v = Math.max(mMinVelocity.y, Math.min(Math.abs(v), mMaxVelocity.y));
		if (y1 > y2)
			v = -v;
		else if (y1 >= y2)
			v = 0;
		return v;
	}

	/*
	 * internal methods - setters & notifiers
	 */
	protected void setCurrentPage(Page page) {
		// Compared by reference, so setting the page already current sends no event; the listener
		// sees the field already updated.
		if (mCurrPage != page) {
			Page oldCurrPage = mCurrPage;
			mCurrPage = page;
			if (mOnCurrPageChangeListener != null)
				mOnCurrPageChangeListener.onCurrentPageChange(this, oldCurrPage, mCurrPage);
		}
	}

	public PageAnchor getCurrentPageAnchor() {
		return mCurrPageAnchor;
	}

	protected void setCurrentPageAnchor(PageAnchor anchor) {
		mCurrPageAnchor = anchor;
	}

	protected void notifyReachFirstPage() {
		if (mOnPageBroadcastListener != null)
			mOnPageBroadcastListener.onReachFirstPage(this);
	}

	public void notifyReachLastPage() {
		if (mOnPageBroadcastListener != null)
			mOnPageBroadcastListener.onReachLastPage(this);
	}

	protected void notifyPageInit(Page page) {
		if (mOnPageBroadcastListener != null)
			mOnPageBroadcastListener.onPageInit(this, page);
	}

	protected void notifyPageReady(Page page) {
		if (mOnPageBroadcastListener != null)
			mOnPageBroadcastListener.onPageReady(this, page);
	}

	/*
	 * page manipulations
	 */
	protected boolean nextPageReachable() {
		// With no callback the next page counts as reachable; the callback receives the current
		// page, which may be null.
		return mPageCallback != null ? mPageCallback.nextPageReachable(this, mCurrPage) : true;
	}

	protected boolean previousPageReachable() {
		return mPageCallback != null ? mPageCallback.previousPageReachable(this, mCurrPage) : true;
	}

	/*
	 * page attributes
	 */
	protected int getPageLeftShadowWidth() {
		// Widths come from the drawable's intrinsic width and are 0 when none is set, which makes
		// the cell skip that shadow in draw, measure and layout.
		return mPageLeftShadow != null ? mPageLeftShadow.getIntrinsicWidth() : 0;
	}

	protected int getPageRightShadowWidth() {
		return mPageRightShadow != null ? mPageRightShadow.getIntrinsicWidth() : 0;
	}

	/**
	 * Always 0 here; subclasses may override to add vertical insets, which the cell measure and
	 * layout already subtract.
	 */
	protected int getPageTopShadowHeight() {
		return 0;
	}

	protected int getPageBottomShadowHeight() {
		return 0;
	}

	/*
	 * internal methods - getters
	 */
	protected PageCellsView getCellsView() {
		// Same instance getPageCellsView returns.
		return mPageCellsView;
	}

	protected ProxyAdapter getProxyAdapter() {
		return mProxyAdapter;
	}

	protected PageContext getPageContext() {
		return mPageContext;
	}
	
	public void setCurlViewInstance (CurlFramelayout curlcurlView) {
		// Only stores the reference; nothing in this class reads it.
		mCurlView = curlcurlView;
	}

}
