/*
 * Pairs a horizontal bar of equal-width title tabs with a paged FlipperView and keeps the two in
 * step. Tapping a tab, or calling setSelectedTabIndex, marks that tab selected and asks the pages
 * view to scroll smoothly to the matching page. The stored index and the listener are updated only
 * when the scroll listener sees the state change to IDLE. Every scroll callback invalidates the
 * bar, so each tab recomputes its scale and alpha from how far its page sits from the viewport
 * centre, and the underline is redrawn at a position and width that follow the scroll. Tabs and
 * pages share indexes, so addPage must add them together.
 */
package com.syteria.reader.ui.general;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteria.core.ui.Scrollable;
import com.syteria.core.ui.UiUtils;
import com.syteria.readercore.R;

import java.util.List;

public class TabGroup {

	public interface SelectedTabChangedListener {
		void onSelectedTabChanged(int newIndex, int oldIndex);
	}

	private final Context mContext;
	private final FlipperView mPagesView;
	private int mSelectedTabIndex = 0;
	private final TabBar mTabBarView;

	private SelectedTabChangedListener mListener;

	/**
	 * Text sizes in pixels; tabs are laid out at mTextSize and shrunk toward mMinTextSize by
	 * matrix scaling, not by changing the font size.
	 */
	private float mTextSize;
	private float mMinTextSize;
	/**
	 * Smallest scale applied to a tab; for example, a 40 px normal size and a 30 px minimum give
	 * 0.75.
	 */
	private final float mSizeRate;
	private int mTextColor;
	/**
	 * Opacity of tabs whose page is off screen; tabs of visible pages fade from this value up to 1
	 * as their page nears the viewport centre.
	 */
	private final static float mAlphaRate = 0.8f;

	public TabGroup(Context context) {
		mContext = context;
		mTextSize = context.getResources().getDimensionPixelSize(R.dimen.general_font__shared__b);
		mMinTextSize = context.getResources().getDimensionPixelSize(R.dimen.general_font__shared__c);
		mSizeRate = mMinTextSize / mTextSize;
		mTextColor = 0xffffffff;

		mTabBarView = new TabBar(context);

		mPagesView = newFlipperView(context);
		// The bar is drawn from the pages' scroll position, so it must redraw on every scroll
		// event.
		mPagesView.addOnScrollListener(new Scrollable.OnScrollListener() {
			@Override
			public void onScrollStateChanged(Scrollable view,
					Scrollable.ScrollState oldState, Scrollable.ScrollState newState) {
				mTabBarView.invalidate();

				// Reporting only on the change into IDLE gives one callback per settled scroll,
				// not one per frame.
				if (newState != oldState) {
					if (newState == Scrollable.ScrollState.IDLE) {
						notifyOnSelectedTabChanged();
					}
				}
			}

			@Override
			public void onScroll(Scrollable view, boolean sizeChanged) {
				mTabBarView.invalidate();
			}
		});
	}

	/**
	 * Each page fills the pages view. The tab built here reads the current text colour and size,
	 * so setTabTextColor only affects tabs added afterwards, apart from the tint applied to
	 * off-screen tabs while drawing.
	 */
	public void addPage(View pageView, String title) {
		mTabBarView.addTabView(new TabView(mContext, title));
		mPagesView.addPageView(pageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 获得选项卡滑块
	 */
	public View getTabBar() {
		return mTabBarView;
	}

	/**
	 * 获得个个选卡的内容view
	 */
	public View getPagesView() {
		return mPagesView;
	}

	public void setSelectedTabChangedListener(SelectedTabChangedListener listener) {
		mListener = listener;
	}

	public void setTabTextColor(int textColor) {
		mTextColor = textColor;
	}

	/**
	 * Out-of-range indexes are ignored. The selection goes through the same path as a tap, so
	 * mSelectedTabIndex and the listener change only after the scroll settles.
	 */
	public void setSelectedTabIndex(int index) {
		if (index >= 0 && index < mTabBarView.getChildCount()) {
			mTabBarView.onTabViewSelected(mTabBarView.getChildAt(index));
		}
	}

	/**
	 * Factory hook that lets a subclass supply a different FlipperView; it is called from the
	 * constructor, before the scroll listener is attached.
	 */
	protected FlipperView newFlipperView(Context context) {
		return new FlipperView(context);
	}

	/**
	 * Takes the new index from the page the pages view is showing, not from the tapped tab, so
	 * swipes and taps are reported the same way.
	 */
	private void notifyOnSelectedTabChanged() {
		final int oldIndex = mSelectedTabIndex;
		mSelectedTabIndex = mPagesView.getShowingChildIndex();
		if (mListener != null) {
			mListener.onSelectedTabChanged(mSelectedTabIndex, oldIndex);
		}
	}

	/**
	 * No scroll starts when the target is already the stored index; otherwise the listener fires
	 * later, from the IDLE transition.
	 */
	private void onSelectedTabChanged(int index) {
		if (index != mSelectedTabIndex) {
			mPagesView.smoothShowChild(index, null, null);
		}
	}

	private class TabBar extends LinearLayout {

		private Paint mPaint;

		public TabBar(Context context) {
			super(context);

			setOrientation(HORIZONTAL);
			// ViewGroups skip their own drawing by default; this is needed for draw() to paint the
			// indicator.
			setWillNotDraw(false);

			mPaint = new Paint();
			mPaint.setColor(mTextColor);
			mPaint.setAlpha(mTextColor);

			// Without this, getChildStaticTransformation is never called and the tabs would not
			// scale or fade.
			setStaticTransformationsEnabled(true);
		}

		public void addTabView(TabView tabView) {
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabViewSelected(v);
				}
			});

			// Zero width with weight 1 gives every tab an equal share of the bar.
			LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			layPar.gravity = Gravity.CENTER_VERTICAL;
			addView(tabView, layPar);
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			final int width = getIndicatorWidth();
			if (width > 0) {
				final int center = centerOfIndicator();
				// A 2 px strip ending one pixel above the bar's bottom edge, centred on the
				// computed indicator centre.
				canvas.drawRect(center - width / 2, getBottom() - getTop() - 3, center + width / 2, getBottom() - getTop() - 1, mPaint);
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected boolean getChildStaticTransformation(View child, Transformation t) {
			final Rect port = mPagesView.getViewportBounds();
			final List<Integer> indexList = mPagesView.getVisiableViewIndex();

			t.clear();
			t.setTransformationType(Transformation.TYPE_BOTH);
			final Matrix matrix = t.getMatrix();

			// With no visible pages, every tab takes the resting look. It is scaled to mSizeRate,
			// shifted right by half the width it lost so it stays centred, and shifted down by the
			// height it lost so it sits on the bottom; a 200 px tab at 0.75 shifts 25 px.
			if (indexList.size() == 0) {
				matrix.preScale(mSizeRate, mSizeRate);
				matrix.postTranslate(child.getWidth() * (1 - mSizeRate) / 2, this.getHeight() * (1 - mSizeRate));

				TabView tabView = (TabView) child;
				tabView.setTextColor(mTextColor);

				t.setAlpha(mAlphaRate);
			} else {
				int index = indexOfChild(child);
				if (!indexList.contains(index)) {
					matrix.preScale(mSizeRate, mSizeRate);
					matrix.postTranslate(child.getWidth() * (1 - mSizeRate) / 2, this.getHeight() * (1 - mSizeRate));

					TabView tabView = (TabView) child;
					tabView.setTextColor(mTextColor);

					t.setAlpha(mAlphaRate);
				} else {
					View pageView = mPagesView.getChildAt(index);
					Rect pageRect = new Rect(pageView.getLeft(), pageView.getTop(), pageView.getRight(), pageView.getBottom());

					// 动态计算缩放属性
					int i = Math.abs(pageRect.centerX() - port.centerX());
					// The scale falls linearly with the distance of the page centre from the
					// viewport centre. With a rate of 0.75 and a 1000 px viewport, offsets of 0,
					// 500 and 1000 give 1.0, 0.875 and 0.75; alpha goes 1.0, 0.9, 0.8 the same
					// way.
					float sx = mSizeRate + (1 - mSizeRate) * (1 - 1.0f * i / port.width());
					float sy = mSizeRate + (1 - mSizeRate) * (1 - 1.0f * i / port.width());
					float alp = mAlphaRate + (1 - mAlphaRate) * (1 - 1.0f * i / port.width());
					matrix.preScale(sx, sy);
					matrix.postTranslate(child.getWidth() * (1 - sx) / 2, child.getHeight() * (1 - sy));
					t.setAlpha(alp);
				}
			}

			// Returning true makes the parent apply this transformation to the child.
			return true;
		}

		@Override
		public void invalidate() {
			super.invalidate();

			final int count = this.getChildCount();
			for (int i = 0; i < count; ++i) {
				View child = this.getChildAt(i);
				child.invalidate();
			}
		}

		/**
		 * Slides the indicator from the first label centre to the last in proportion to scroll;
		 * port.right - port.width() is the viewport's left edge. With three 1000 px pages (content
		 * 3000) and the left edge at 1000, rate is 0.5 and the centre lies halfway. Equal-weight
		 * tabs with centred labels keep label centres evenly spaced, so intermediate tabs line up.
		 */
		private int centerOfIndicator() {
			TabView firstTab = (TabView) getChildAt(0);
			TabView lastTab = (TabView) getChildAt(getChildCount() - 1);
			Rect port = mPagesView.getViewportBounds();
			int startOffset = firstTab.getLeft() + firstTab.centerOfContent();
			int endOffset = lastTab.getLeft() + lastTab.centerOfContent();
			float rate = 1.0f * (port.right - port.width()) / (mPagesView.getContentWidth() - port.width());
			return Math.round((endOffset - startOffset) * rate) + startOffset;
		}

		/**
		 * The width follows the visible labels. No visible label gives 0, so nothing is drawn; one
		 * gives that label's width; two blend between their widths; more than two also gives 0.
		 */
		private int getIndicatorWidth() {
			int nIndicatorWidth = 0;

			Rect port = mPagesView.getViewportBounds();
			List<Integer> indexList = mPagesView.getVisiableViewIndex();
			if (indexList.size() == 0) {
				nIndicatorWidth = 0;
			} else if (indexList.size() == 1) {
				TabView tabView = (TabView) getChildAt(indexList.get(0));
				nIndicatorWidth = tabView.getContentWidth();
			} else if (indexList.size() == 2) {
				TabView lastTabView = (TabView) getChildAt(indexList.get(0));
				int lastTabWidth = lastTabView.getContentWidth();

				TabView nextTabView = (TabView) getChildAt(indexList.get(1));
				int nextTabWidth = nextTabView.getContentWidth();

				if (lastTabWidth != nextTabWidth) {
					int indexOfLongTabPage = lastTabWidth < nextTabWidth ? indexList.get(1) : indexList.get(0);
					View pageView = mPagesView.getChildAt(indexOfLongTabPage);
					Rect pageRect = new Rect(pageView.getLeft(), pageView.getTop(), pageView.getRight(), pageView.getBottom());
					float rate = 0;
					// rate is the fraction of the viewport covered by the page of the longer
					// label, on whichever side that page sits. For example, labels of 60 and 100
					// px with that page covering 30% give 60 + 40 × 0.3 = 72.
					if (pageRect.left < port.left) {
						rate = 1.0f * (pageRect.right - port.left) / port.width();
					} else {
						rate = 1.0f * (port.right - pageRect.left) / port.width();
					}
					nIndicatorWidth = Math.round(Math.min(lastTabWidth, nextTabWidth) + Math.abs(lastTabWidth - nextTabWidth) * rate);
				} else {
					nIndicatorWidth = lastTabWidth;
				}
			}

			return nIndicatorWidth;
		}

		/**
		 * Marks only the matching child as selected, clears the rest, then passes on its index.
		 */
		private void onTabViewSelected(View view) {
			int count = getChildCount();
			int nSelectIndex = -1;
			for (int i = 0; i < count; i++) {
				View v = getChildAt(i);
				getChildAt(i).setSelected(v == view);
				if (v == view) {
					nSelectIndex = i;
				}
			}
			onSelectedTabChanged(nSelectIndex);
		}

	}

	/**
	 * Tab cell holding one single-line label centred horizontally, with 5 dp of padding below the
	 * text.
	 */
	private class TabView extends FrameLayout {

		private final TextView mContentView;

		public TabView(Context context, String title) {
			super(context);
			mContentView = new QzLabelView(mContext);

			mContentView.setIncludeFontPadding(false);
			mContentView.setTextColor(mTextColor);
			mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			mContentView.setText(title);
			mContentView.setSingleLine(true);
			int bottomPadding = UiUtils.dip2px(getContext(), 5);
			mContentView.setPadding(0, 0, 0, bottomPadding);

			addView(mContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		}

		/**
		 * Label centre in the tab's own coordinates; centerOfIndicator adds the tab's left edge to
		 * get bar coordinates.
		 */
		private int centerOfContent() {
			return mContentView.getLeft() + mContentView.getWidth() / 2;
		}

		private int getContentWidth() {
			return mContentView.getWidth();
		}

		private void setTextColor(int textColor) {
			mContentView.setTextColor(textColor);
		}
	}

}
