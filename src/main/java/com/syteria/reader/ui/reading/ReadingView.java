/*
 * Builds the reading screen as a stack of child layers and routes listeners, colours, refreshes
 * and flip effects to the pages view the subclass supplies. Each of these calls goes through
 * getShowingPagesView at call time, so it reaches whichever view is showing then. The constructor
 * adds the layers in drawing order, and loadPages slots the pages view at the bottom of the page
 * frame. A gesture detector sees each touch first; once a gesture holds detection, the view takes
 * the touch from its children. Size changes are reported to the listener given at construction.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteria.core.ui.ViewGesture;
import com.syteria.core.ui.ViewGestureDetector;
import com.syteria.readercore.R;
import com.syteria.reader.ui.general.FlowPagesView;
import com.syteria.reader.ui.general.PagesView;
import com.syteria.core.ui.Scrollable;
import com.syteria.reader.ui.reading.curlpage.CurlFramelayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading screen's root view. From bottom to top it holds the pull-down background shown
 * behind the page while a bookmark is pulled, the page frame with the showing pages view, the
 * bookmark icon, the search panel and the navigation frame. Reading gestures see every touch
 * before the pages view; one that holds the detection takes the rest of the touch.
 */
public abstract class ReadingView extends FrameLayout {

	/**
	 * Called from onSizeChanged when the view gets a size that the page sizes did not already
	 * assume.
	 */
	public interface OnReadingSizeChangedListener {
		void onReadingSizeChanged();
	}

	private final OnReadingSizeChangedListener mSizeListener;
	/**
	 * Holds the reading gestures. Its hold-detecting gesture decides whether touches are taken
	 * from the children.
	 */
	private final ViewGestureDetector mReadingDetector = new ViewGestureDetector();
	private final FrameLayout mPageFrameView;
	/**
	 * Created the first time the curl effect is applied, then kept in the page frame.
	 */
	private CurlFramelayout mCurlView = null;
	/**
	 * Remembered so that loadPages can apply it again to a pages view that was not in place when
	 * it was set.
	 */
	private PageFlippingEffect mPageFlippingEffect = PageFlippingEffect.TRANSLATION;

	public ReadingView(Context context, OnReadingSizeChangedListener listener) {
		super(context);
		mSizeListener = listener;
		final int match = ViewGroup.LayoutParams.MATCH_PARENT;
		final int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Padding for the header and the hint: 10 dip in pixels.
		final int pad = dip(10);

		// Added first, so it lies under every other layer. It starts invisible.
		FrameLayout pullDown = new FrameLayout(context);
		pullDown.setId(R.id.reading__reading_view__pull_down_background);
		pullDown.setBackgroundColor(Color.rgb(0x5a, 0x5a, 0x5a));
		pullDown.setVisibility(View.INVISIBLE);
		ImageView logo = new ImageView(context);
		logo.setId(R.id.reading__reading_background_view__logo);
		logo.setImageResource(R.drawable.general__about_view__logo);
		pullDown.addView(logo, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER));
		LinearLayout header = new LinearLayout(context);
		header.setId(R.id.reading__reading_background_view__header);
		header.setGravity(Gravity.CENTER);
		header.setPadding(pad, pad, pad, pad);
		ImageView arrow = new ImageView(context);
		arrow.setId(R.id.reading__reading_background_view__arrow);
		arrow.setImageResource(R.drawable.down_arrow);
		header.addView(arrow, new LinearLayout.LayoutParams(wrap, wrap));
		TextView hint = new TextView(context);
		hint.setId(R.id.reading__reading_background_view__bookmark_hint);
		hint.setTextColor(Color.WHITE);
		hint.setPadding(pad, 0, 0, 0);
		header.addView(hint, new LinearLayout.LayoutParams(wrap, wrap));
		pullDown.addView(header, new FrameLayout.LayoutParams(match, wrap, Gravity.TOP));
		addView(pullDown, new FrameLayout.LayoutParams(match, match));

		// Second layer: the pages view and page overlays go here, above the pull-down background.
		mPageFrameView = new FrameLayout(context);
		addView(mPageFrameView, new FrameLayout.LayoutParams(match, match));

		ImageView bookmark = new ImageView(context);
		bookmark.setId(R.id.reading__reading_view__bookmark);
		bookmark.setImageResource(R.drawable.reading__shared__bookmark);
		addView(bookmark, new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.RIGHT));

		// Hidden (GONE) until shown. Its bar sits at the bottom, split 1:2:1 by weight between the
		// previous, search and next buttons.
		FrameLayout searchPanel = new FrameLayout(context);
		searchPanel.setId(R.id.reading__reading_view__search_panel);
		searchPanel.setVisibility(View.GONE);
		LinearLayout searchBar = new LinearLayout(context);
		searchBar.setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
		searchBar.addView(newButton(R.id.reading__reading_view__search_prev, "<"), new LinearLayout.LayoutParams(0, wrap, 1));
		searchBar.addView(newButton(R.id.reading__reading_view__show_search_bar,
				context.getString(R.string.reading__selection_bar_view__search)), new LinearLayout.LayoutParams(0, wrap, 2));
		searchBar.addView(newButton(R.id.reading__reading_view__search_next, ">"), new LinearLayout.LayoutParams(0, wrap, 1));
		searchPanel.addView(searchBar, new FrameLayout.LayoutParams(match, wrap, Gravity.BOTTOM));
		addView(searchPanel, new FrameLayout.LayoutParams(match, match));

		// Top layer, hidden until shown. It holds a back button at the right edge, centred
		// vertically.
		FrameLayout navigationFrame = new FrameLayout(context);
		navigationFrame.setId(R.id.reading__reading_view__navigation_frame);
		navigationFrame.setVisibility(View.GONE);
		ImageView back = new ImageView(context);
		back.setId(R.id.reading__reading_view__navigation_back);
		back.setImageResource(R.drawable.reading__reading_view__navigation_back);
		navigationFrame.addView(back, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
		addView(navigationFrame, new FrameLayout.LayoutParams(match, match));
	}

	/**
	 * Plain text views made clickable to serve as buttons; callers find them by id.
	 */
	private TextView newButton(int id, String text) {
		TextView button = new TextView(getContext());
		button.setId(id);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, dip(12), 0, dip(12));
		button.setClickable(true);
		return button;
	}

	private int dip(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	/** The frame holding the pages view; overlays over the pages (selection, comics) go here. */
	public FrameLayout getPageFrameView() {
		return mPageFrameView;
	}

	/** The pages view that shows the document; loadPages() puts it into the page frame. */
	public abstract PagesView getShowingPagesView();

	/**
	 * The cast is unchecked, so the subclass's pages view must also implement DocPresenter.
	 */
	public DocPresenter getShowingDocPresenter() {
		return (DocPresenter) getShowingPagesView();
	}

	/** Puts the showing pages view into the page frame (once) and applies the flipping effect. */
	public void loadPages() {
		PagesView pagesView = getShowingPagesView();
		// Added only when it has no parent, so repeated calls do not add it twice. Index 0 keeps
		// it under the curl layer and any overlays already in the frame.
		if (pagesView.getParent() == null) {
			mPageFrameView.addView(pagesView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		// Reapplied because the effect may have been set before this pages view was in place.
		setPageFlippingEffect(mPageFlippingEffect);
	}

	public void refreshPages(boolean forceRebuild) {
		// Passes the negation of forceRebuild to the pages view.
		getShowingPagesView().refreshPages(!forceRebuild);
	}

	/** The document will request no more data: pages still waiting for it are drawn again. */
	public void ifRerfeshPage() {
		// Redraws only when there is no current page or it is not ready; a ready page is left as
		// it is.
		PagesView.Page page = getShowingPagesView().getCurrentPage();
		if (page == null || !page.isReady()) {
			getShowingPagesView().refreshPages(true);
		}
	}

	public void setOnScrollListener(Scrollable.OnScrollListener listener) {
		getShowingPagesView().setOnScrollListener(listener);
	}

	public void setOnPageBroadcastListener(PagesView.OnPageBroadcastListener listener) {
		getShowingPagesView().setOnPageBroadcastListener(listener);
	}

	public void setOnCurrentPageChangeListener(PagesView.OnCurrentPageChangeListener listener) {
		getShowingPagesView().setOnCurrentPageChangeListener(listener);
	}

	public void setStatusColor(int color) {
		// Only page views that implement FilledViewListener take the colour; the others are
		// skipped.
		for (View pageView : getShowingPagesView().getPageViews()) {
			if (pageView instanceof FilledViewListener) {
				((FilledViewListener) pageView).setStatusColor(color);
			}
		}
	}

	public PageFlippingEffect getPageFlippingEffect() {
		return mPageFlippingEffect;
	}

	/** Maps the effect onto the flow pages view; the curl effect gets its curl layer over the pages. */
	public void setPageFlippingEffect(PageFlippingEffect effect) {
		mPageFlippingEffect = effect;
		PagesView pagesView = getShowingPagesView();
		// For any other pages view, only the stored effect changes and nothing is applied.
		if (!(pagesView instanceof FlowPagesView)) {
			return;
		}
		FlowPagesView.FlipEffect flipEffect;
		switch (effect) {
			case NONE:
				flipEffect = FlowPagesView.FlipEffect.NONE;
				break;
			case SLIDE_OUT:
				flipEffect = FlowPagesView.FlipEffect.OVERLAP;
				break;
			case FADE_OUT:
				flipEffect = FlowPagesView.FlipEffect.GRADIENT;
				break;
			case CURL_OUT:
				flipEffect = FlowPagesView.FlipEffect.CURL_OUT;
				break;
			// TRANSLATION and any effect not listed above map to TRANSLATE.
			default:
				flipEffect = FlowPagesView.FlipEffect.TRANSLATE;
				break;
		}
		// The curl layer is created and attached once, above the pages view, and handed to the
		// pages view. Switching to another effect leaves it in the frame.
		if (flipEffect == FlowPagesView.FlipEffect.CURL_OUT && mCurlView == null) {
			mCurlView = new CurlFramelayout(getContext(), null);
			mPageFrameView.addView(mCurlView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			pagesView.setCurlViewInstance(mCurlView);
		}
		((FlowPagesView) pagesView).setFlipEffect(flipEffect);
	}

	/** The document's page area: the view less its padding, or the screen before the first layout. */
	public int getPageWidth() {
		// Before the first layout the width is 0, so the screen width is used; e.g. a 1080 px
		// screen with 16 px padding on each side gives 1048.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return width - getPaddingLeft() - getPaddingRight();
	}

	public int getPageHeight() {
		int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		return height - getPaddingTop() - getPaddingBottom();
	}

	public boolean inCouplePageMode() {
		return getShowingDocPresenter().inCouplePageMode();
	}

	public boolean isLandscapeOriented() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes are not reported.
		if (w <= 0 || h <= 0) {
			return;
		}
		// The first layout only counts when it differs from the screen size assumed before it.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// E.g. on a 1080x1920 screen, a first size of 1080x1920 is not reported but 1080x1800 is.
		// Every later change with a known old size is reported.
		if (oldw > 0 && oldh > 0 || w != dm.widthPixels || h != dm.heightPixels) {
			mSizeListener.onReadingSizeChanged();
		}
	}

	/*
	 * reading gestures
	 */
	public void setReadingGestureListener(ViewGesture.GestureListener listener) {
		mReadingDetector.setGestureListener(listener);
	}

	public void pushReadingGesture(ViewGesture gesture) {
		mReadingDetector.pushGesture(gesture);
	}

	/**
	 * The break adds a gesture only once even when it matches several types. With no types given,
	 * the result is empty.
	 */
	public ViewGesture[] findReadingGestures(Class<?>... gestureTypes) {
		List<ViewGesture> found = new ArrayList<ViewGesture>();
		for (ViewGesture gesture : mReadingDetector.getGestures()) {
			for (Class<?> type : gestureTypes) {
				if (type.isInstance(gesture)) {
					found.add(gesture);
					break;
				}
			}
		}
		return found.toArray(new ViewGesture[found.size()]);
	}

	/** Enables every gesture but the given ones; returns those that were enabled already. */
	public ViewGesture[] enableAllReadingGesturesExcept(ViewGesture... gesturePreserved) {
		return setAllReadingGesturesEnabled(true, gesturePreserved);
	}

	/** Disables every gesture but the given ones; returns those that were disabled already. */
	public ViewGesture[] disableAllReadingGesturesExcept(ViewGesture... gesturePreserved) {
		return setAllReadingGesturesEnabled(false, gesturePreserved);
	}

	/**
	 * Returns the gestures whose state already equalled enabled before the call, preserved ones
	 * included. E.g. disabling all except A, when A and B are already disabled, returns A and B
	 * and leaves A disabled. Preserved gestures are matched by identity.
	 */
	private ViewGesture[] setAllReadingGesturesEnabled(boolean enabled, ViewGesture... gesturePreserved) {
		List<ViewGesture> unchanged = new ArrayList<ViewGesture>();
		for (ViewGesture gesture : mReadingDetector.getGestures()) {
			if (gesture.getIsEnabled() == enabled) {
				unchanged.add(gesture);
			}
			boolean preserved = false;
			for (ViewGesture each : gesturePreserved) {
				preserved |= each == gesture;
			}
			if (!preserved) {
				gesture.setIsEnabled(enabled);
			}
		}
		return unchanged.toArray(new ViewGesture[unchanged.size()]);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mReadingDetector.onIntercept(this, ev);
		// True takes the rest of the touch from the children and sends it to onTouchEvent.
		return mReadingDetector.getHoldDetectingGesture() != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A touch down was already seen by onInterceptTouchEvent.
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			mReadingDetector.onTouch(this, ev);
		}
		// Always true, so the later events of the touch keep coming here.
		return true;
	}
}
