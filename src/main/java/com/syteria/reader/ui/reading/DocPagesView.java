/*
 * Shows a Document as flowing pages. setDocument installs a DocPageAdapter, whose getPage wraps
 * each pager anchor in a DocFlowPage over an EpubPageView that is handed this view. gotoPage turns
 * any Anchor into a document page anchor, coupled in couple-page mode, and passes it to the base
 * pager. Selection, highlights, annotations and active text are held here, and each setter
 * invalidates the page views so they redraw. Hit tests and text geometry use the ready
 * PageDrawable of the current page or of the page under the point, mapping points and rects
 * between this view and that page view.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.document.Anchor;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.Gallery;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.domain.document.RangeAnchor;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.ui.general.FlowPagesView;
import com.syteria.reader.ui.general.PagesView;
import com.syteria.reader.ui.general.ReaderUi;
import com.syteria.readercore.R;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The flowing pages of a document: one EpubPageView per page anchor, with the selection,
 * highlights, annotations and active text they draw. Coordinates are this view's.
 */
public class DocPagesView extends FlowPagesView implements DocPresenter {

	/**
	 * Null until setDocument gets a document; gotoPage does nothing while it is null.
	 */
	private Document mDocument = null;
	/**
	 * While true, gotoPage turns every resolved single-page anchor into the couple-page anchor
	 * that holds it.
	 */
	private boolean mCouplePageMode = false;
	/**
	 * Never null, because setAnnotations replaces null with an empty array.
	 */
	private Annotation[] mAnnotations = new Annotation[0];
	private TextAnchor mSelection = null;
	private Drawable mSelectionDrawable = null;
	private boolean mShowSelectionIndicators = false;
	private TextAnchor mActiveColorText = null;
	/**
	 * Keyed by the cached decor drawable of a style, so all highlights of one style share one
	 * list; insertion order of the styles is kept.
	 */
	private final Map<Drawable, List<TextAnchor>> mHighlights = new LinkedHashMap<Drawable, List<TextAnchor>>();
	/**
	 * Filled lazily by getDecorDrawable, one entry per style.
	 */
	private final Map<DecorDrawableStyle, Drawable> mDecorDrawables = new EnumMap<DecorDrawableStyle, Drawable>(DecorDrawableStyle.class);

	public DocPagesView(Context context) {
		super(context);
		// The default selection drawable is the cached SELECTION_HIGHLIGHT_RECT instance until
		// setSelectionDrawable replaces it.
		mSelectionDrawable = getDecorDrawable(DecorDrawableStyle.SELECTION_HIGHLIGHT_RECT);
	}

	/** A pager anchor over a document page anchor; moving asks the document. */
	private class DocPagerAnchor implements PagesView.PageAnchor {
		/**
		 * Fully qualified because PagesView.PageAnchor has the same simple name.
		 */
		final com.syteria.reader.domain.document.PageAnchor mAnchor;

		DocPagerAnchor(com.syteria.reader.domain.document.PageAnchor anchor) {
			mAnchor = anchor;
		}

		@Override
		public PagesView.PageAnchor move(int offset) {
			// Reads mDocument when called, so moving uses whatever document is current at that
			// moment.
			return new DocPagerAnchor(mDocument.getPageAnchor(mAnchor, offset));
		}
	}

	/**
	 * Page and view coordinates are the same here: all four conversions return their argument
	 * unchanged.
	 */
	private class DocFlowPage extends FlowPagesView.Page implements DocPage {
		private final DocPageView mView;
		private final DocPagerAnchor mAnchor;
		/**
		 * Fetched from the document on the first getDocPageDrawable call and kept for the rest of
		 * this page's life.
		 */
		private PageDrawable mDrawable = null;

		DocFlowPage(DocPageView view, DocPagerAnchor anchor) {
			mView = view;
			mAnchor = anchor;
		}

		@Override
		public View getPageView() {
			return mView;
		}

		@Override
		public boolean isReady() {
			return mView.isReady();
		}

		@Override
		public Point view2page(Point point) {
			return point;
		}

		@Override
		public Point page2view(Point point) {
			return point;
		}

		@Override
		public Rect view2page(Rect rect) {
			return rect;
		}

		@Override
		public Rect page2view(Rect rect) {
			return rect;
		}

		@Override
		public PagesView.PageAnchor getPageAnchor() {
			return mAnchor;
		}

		@Override
		public com.syteria.reader.domain.document.PageAnchor getDocPageAnchor() {
			return mAnchor.mAnchor;
		}

		@Override
		public PageDrawable getDocPageDrawable() {
			if (mDrawable == null) {
				mDrawable = mDocument.getPageDrawable(mAnchor.mAnchor);
			}
			return mDrawable;
		}
	}

	private class DocPageAdapter extends FlowPagesView.PageAdapter {
		@Override
		protected PagesView.Page getPage(PagesView.PageContext context, PagesView.PageAnchor anchor, View convertView, ViewGroup parent) {
			// A convertView is reused only when it is an EpubPageView; any other view, or null,
			// gets a new EpubPageView. setPage then binds the new page to the view.
			DocPageView view = convertView instanceof EpubPageView ? (DocPageView) convertView
					: new EpubPageView(getContext(), context, DocPagesView.this);
			DocFlowPage page = new DocFlowPage(view, (DocPagerAnchor) anchor);
			view.setPage(page);
			return page;
		}

		@Override
		public boolean isFirstPage(PagesView.Page page) {
			// The cast holds because every page comes from getPage above, which makes DocFlowPage
			// objects.
			return mDocument.isFirstPageAnchor(((DocPage) page).getDocPageAnchor());
		}

		@Override
		public boolean isLastPage(PagesView.Page page) {
			return mDocument.isLastPageAnchor(((DocPage) page).getDocPageAnchor());
		}
	}

	@Override
	public Document getDocument() {
		return mDocument;
	}

	@Override
	public void setDocument(Document document, Anchor initialAnchor) {
		// With an adapter already set, the pager is first moved to no page while mDocument still
		// holds the old document.
		if (getAdapter() != null) {
			gotoPage((PagesView.PageAnchor) null);
		}
		mDocument = document;
		// A null document leaves the old adapter in place and the pager on no page.
		if (document == null) {
			return;
		}
		setAdapter(new DocPageAdapter());
		gotoPage(initialAnchor);
	}

	@Override
	public void gotoPage(Anchor anchor) {
		if (mDocument == null) {
			return;
		}
		// For example, a RangeAnchor goes to the page of its start anchor, and null or any other
		// anchor type goes to the first page.
		com.syteria.reader.domain.document.PageAnchor pageAnchor;
		if (anchor instanceof com.syteria.reader.domain.document.PageAnchor) {
			pageAnchor = (com.syteria.reader.domain.document.PageAnchor) anchor;
		} else if (anchor instanceof PointAnchor) {
			pageAnchor = mDocument.getSinglePageAnchor((PointAnchor) anchor);
		} else if (anchor instanceof RangeAnchor) {
			pageAnchor = mDocument.getSinglePageAnchor(((RangeAnchor) anchor).getStartAnchor());
		} else {
			pageAnchor = mDocument.getFirstSinglePageAnchor();
		}
		if (mCouplePageMode) {
			// The anchor is first reduced to a single page, so an anchor that is already a couple
			// page is regrouped the same way.
			pageAnchor = mDocument.getCouplePageAnchor(mDocument.getSinglePageAnchor(pageAnchor));
		}
		gotoPage(new DocPagerAnchor(pageAnchor));
	}

	/**
	 * Takes the pages again, from the current page's first character, out of the document's newest
	 * layout; the shown pages first give back their drawables, which hold the old layout.
	 */
	@Override
	protected void doRefreshPages(boolean ignoreUnchangedPages) {
		DocPage page = (DocPage) getCurrentPage();
		// With no current page there is nothing to refresh.
		if (page == null) {
			return;
		}
		for (View view : getPageViews()) {
			if (view instanceof DocPageView) {
				((DocPageView) view).setPage(null);
			}
		}
		gotoPage(page.getDocPageAnchor().getStartAnchor());
	}

	@Override
	public boolean isPageScrolling() {
		return getScrollState() != ScrollState.IDLE;
	}

	@Override
	public boolean inCouplePageMode() {
		return mCouplePageMode;
	}

	@Override
	public void setCouplePageMode(boolean on) {
		// Setting the same mode again returns early, so the current page is not resolved again.
		if (mCouplePageMode == on) {
			return;
		}
		mCouplePageMode = on;
		DocPage page = (DocPage) getCurrentPage();
		if (page != null) {
			// The current anchor may be a couple page; reducing it to a single page lets gotoPage
			// couple it again or leave it single under the new mode.
			gotoPage(mDocument.getSinglePageAnchor(page.getDocPageAnchor()));
		}
	}

	@Override
	public Annotation[] getAnnotations() {
		return mAnnotations;
	}

	@Override
	public void setAnnotations(Annotation[] annotations) {
		mAnnotations = annotations == null ? new Annotation[0] : annotations;
		invalidatePages();
	}

	@Override
	public TextAnchor getSelection() {
		return mSelection;
	}

	@Override
	public void setSelection(TextAnchor selection) {
		mSelection = selection;
		invalidatePages();
	}

	@Override
	public Drawable getSelectionDrawable() {
		return mSelectionDrawable;
	}

	@Override
	public void setSelectionDrawable(Drawable selectionDrawable) {
		mSelectionDrawable = selectionDrawable;
		invalidatePages();
	}

	@Override
	public boolean isShowSelectionIndicators() {
		return mShowSelectionIndicators;
	}

	@Override
	public void setShowSelectionIndicators(boolean shown) {
		mShowSelectionIndicators = shown;
		invalidatePages();
	}

	@Override
	public Rect getSelectionStartIndicatorBounds() {
		// The first ready page view with non-empty bounds wins, and its bounds are mapped into
		// this view; an empty Rect means no page shows the indicator.
		for (DocPageView view : readyPageViews()) {
			Rect bounds = view.getSelectionStartIndicatorBounds();
			if (!bounds.isEmpty()) {
				return ReaderUi.transformRect(bounds, view, this);
			}
		}
		return new Rect();
	}

	@Override
	public Rect getSelectionEndIndicatorBounds() {
		for (DocPageView view : readyPageViews()) {
			Rect bounds = view.getSelectionEndIndicatorBounds();
			if (!bounds.isEmpty()) {
				return ReaderUi.transformRect(bounds, view, this);
			}
		}
		return new Rect();
	}

	/** One drawable per style, made once; the highlights are keyed by it. */
	@Override
	public Drawable getDecorDrawable(DecorDrawableStyle style) {
		Drawable drawable = mDecorDrawables.get(style);
		if (drawable != null) {
			return drawable;
		}
		// The base size is 12 density-independent pixels; at density 2 it is 24 px, so MEDIA_PLAY
		// is 96 px and the default shape 48 px.
		int size = Math.round(12 * getResources().getDisplayMetrics().density);
		switch (style) {
			case BOOK_MARK:
				drawable = getResources().getDrawable(R.drawable.reading__shared__bookmark, null);
				break;
			case SELECTION_INDICATOR_START:
			case SELECTION_INDICATOR_END:
				drawable = shape(GradientDrawable.OVAL, Color.rgb(0x21, 0x96, 0xf3), size, size);
				break;
			case SELECTION_HIGHLIGHT_RECT:
				// A size of -1 gives the shape no intrinsic size, so it fills whatever bounds it
				// is drawn into.
				drawable = shape(GradientDrawable.RECTANGLE, Color.argb(0x60, 0x21, 0x96, 0xf3), -1, -1);
				break;
			case SELECTION_HIGHLIGHT_LINE:
				drawable = shape(GradientDrawable.RECTANGLE, Color.argb(0x60, 0xff, 0x98, 0x00), -1, -1);
				break;
			case AUDIO_TEXT_HIGHLIGHT:
				drawable = shape(GradientDrawable.RECTANGLE, Color.argb(0x60, 0x4c, 0xaf, 0x50), -1, -1);
				break;
			case BOOK_NOTE:
				drawable = shape(GradientDrawable.RECTANGLE, Color.rgb(0xff, 0xc1, 0x07), size, size);
				break;
			case MEDIA_PLAY:
				drawable = shape(GradientDrawable.OVAL, Color.argb(0xc0, 0x30, 0x30, 0x30), size * 4, size * 4);
				break;
			default:
				drawable = shape(GradientDrawable.RECTANGLE, Color.argb(0x40, 0x80, 0x80, 0x80), size * 2, size * 2);
				break;
		}
		// Caching returns the same instance for a style on later calls, which mHighlights needs to
		// find a style's list by its drawable.
		mDecorDrawables.put(style, drawable);
		return drawable;
	}

	private static Drawable shape(int shape, int color, int width, int height) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(shape);
		drawable.setColor(color);
		drawable.setSize(width, height);
		return drawable;
	}

	@Override
	public void addHighlight(TextAnchor textAnchor, DecorDrawableStyle style) {
		Drawable drawable = getDecorDrawable(style);
		List<TextAnchor> anchors = mHighlights.get(drawable);
		if (anchors == null) {
			anchors = new LinkedList<TextAnchor>();
			mHighlights.put(drawable, anchors);
		}
		// No duplicate check: the same anchor added twice is stored twice.
		anchors.add(textAnchor);
		invalidatePages();
	}

	@Override
	public void removeHighlight(TextAnchor textAnchor, DecorDrawableStyle style) {
		List<TextAnchor> anchors = mHighlights.get(getDecorDrawable(style));
		// List.remove drops only the first equal anchor, and pages are invalidated only when
		// something was removed.
		if (anchors != null && anchors.remove(textAnchor)) {
			invalidatePages();
		}
	}

	@Override
	public Map<Drawable, List<TextAnchor>> getHighlights() {
		// The field map itself is returned, so changes through it bypass invalidatePages.
		return mHighlights;
	}

	@Override
	public TextAnchor getActiveColorText() {
		return mActiveColorText;
	}

	@Override
	public void setActiveColorText(TextAnchor word) {
		mActiveColorText = word;
		invalidatePages();
	}

	/** Turns to the page of the text's start unless the current page holds it. */
	@Override
	public void requestTextVisiable(TextAnchor textAnchor) {
		DocPage page = (DocPage) getCurrentPage();
		// && binds tighter than ||: it returns when the text is null or when a current page holds
		// its start; with no current page it always turns.
		if (textAnchor == null || page != null && page.getDocPageAnchor().contains(textAnchor.getStartAnchor())) {
			return;
		}
		gotoPage(textAnchor.getStartAnchor());
	}

	@Override
	public TextAnchor hitTestText(int x, int y) {
		DocPageView view = readyPageViewAt(x, y);
		// The point is mapped into the page view's coordinates first; null means no ready page
		// view lies under it.
		return view == null ? null : view.getPageDrawable().hitTestText(toPageView(view, x, y));
	}

	@Override
	public TextAnchor hitTestText(int x0, int y0, int x1, int y1) {
		DocPageView view = readyPageViewAt(x0, y0);
		// Both ends are mapped into the page view under the first point, even when the second
		// point lies over another page.
		return view == null ? null : view.getPageDrawable().hitTestText(toPageView(view, x0, y0), toPageView(view, x1, y1));
	}

	@Override
	public int hitTestGallery(TextAnchor textAnchor) {
		PageDrawable drawable = currentReadyDrawable();
		// -1 when the current page has no ready drawable.
		return drawable == null ? -1 : drawable.hitTestGallery(textAnchor);
	}

	@Override
	public Gallery getGallery(int galleryIndex) {
		PageDrawable drawable = currentReadyDrawable();
		return drawable == null ? null : drawable.getGallery(galleryIndex);
	}

	/** The point lies before the current page's first text: above it, or on its line to its left. */
	@Override
	public boolean nearPrevVisiableText(int x, int y) {
		PageDrawable drawable = currentReadyDrawable();
		if (drawable == null || drawable.getTextAnchor().isEmpty()) {
			return false;
		}
		// Example: first text top 100, start point (40, 120); the point (10, 110) is not above 100
		// but lies above 120 and left of 40, so the result is true.
		Point pt = toPageView((DocPageView) getCurrentPage().getPageView(), x, y);
		Rect first = drawable.getTextBounds(drawable.getTextAnchor());
		Point start = drawable.getTextStartPoint(drawable.getTextAnchor());
		return pt.y < first.top || pt.y < start.y && pt.x < start.x;
	}

	/** The point lies after the current page's last text: below it, or on its line to its right. */
	@Override
	public boolean nearNextVisiableText(int x, int y) {
		PageDrawable drawable = currentReadyDrawable();
		if (drawable == null || drawable.getTextAnchor().isEmpty()) {
			return false;
		}
		Point pt = toPageView((DocPageView) getCurrentPage().getPageView(), x, y);
		Rect all = drawable.getTextBounds(drawable.getTextAnchor());
		Point end = drawable.getTextEndPoint(drawable.getTextAnchor());
		// Example: text bottom 500, end point (300, 480); the point (350, 490) is not below 500
		// but lies below 480 and right of 300, so the result is true.
		return pt.y > all.bottom || pt.y > end.y && pt.x > end.x;
	}

	/** The rects of the text's part on the current page, in this view's coordinates. */
	@Override
	public Rect[] getTextRects(TextAnchor textAnchor) {
		PageDrawable drawable = currentReadyDrawable();
		if (drawable == null || textAnchor == null) {
			return new Rect[0];
		}
		// Only the part of the text on the current page is measured; text wholly off the page
		// gives an empty array.
		TextAnchor onPage = textAnchor.intersect(drawable.getTextAnchor());
		if (onPage.isEmpty()) {
			return new Rect[0];
		}
		View view = getCurrentPage().getPageView();
		Rect[] rects = drawable.getTextRects(onPage);
		Rect[] result = new Rect[rects.length];
		for (int i = 0; i < rects.length; i++) {
			// Each rect is passed as a new copy, so the drawable's own rects stay untouched
			// whatever transformRect does with its argument.
			result[i] = ReaderUi.transformRect(new Rect(rects[i]), view, this);
		}
		return result;
	}

	private List<DocPageView> readyPageViews() {
		// Keeps only page views whose drawable exists and is ready, in getPageViews order.
		List<DocPageView> views = new LinkedList<DocPageView>();
		for (View view : getPageViews()) {
			if (view instanceof DocPageView && ((DocPageView) view).getPageDrawable() != null
					&& ((DocPageView) view).getPageDrawable().isReady()) {
				views.add((DocPageView) view);
			}
		}
		return views;
	}

	private DocPageView readyPageViewAt(int x, int y) {
		// Null when the point hits no DocPageView or when that view's drawable is missing or not
		// ready.
		View view = hitTestPageView(x, y);
		if (!(view instanceof DocPageView)) {
			return null;
		}
		PageDrawable drawable = ((DocPageView) view).getPageDrawable();
		return drawable != null && drawable.isReady() ? (DocPageView) view : null;
	}

	private PageDrawable currentReadyDrawable() {
		DocPage page = (DocPage) getCurrentPage();
		// Null when there is no current page, its view is not a DocPageView, or its drawable is
		// missing or not ready.
		if (page == null || !(page.getPageView() instanceof DocPageView)) {
			return null;
		}
		PageDrawable drawable = ((DocPageView) page.getPageView()).getPageDrawable();
		return drawable != null && drawable.isReady() ? drawable : null;
	}

	private Point toPageView(View pageView, int x, int y) {
		// The point is mapped as a zero-size rect and read back from its top-left corner.
		Rect rect = ReaderUi.transformRect(new Rect(x, y, x, y), this, pageView);
		return new Point(rect.left, rect.top);
	}

	private void invalidatePages() {
		for (View view : getPageViews()) {
			view.invalidate();
			if (view instanceof ViewGroup) {
				// Only direct children are invalidated, not deeper descendants.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					((ViewGroup) view).getChildAt(i).invalidate();
				}
			}
		}
	}
}
