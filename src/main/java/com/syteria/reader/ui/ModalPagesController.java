/*
 * Stacks pages over a home view, wrapping each pushed page in one of two holders and dimming
 * whatever lies under the new top. PageHolder carries a width weight (1, or 0.618 for half pages
 * on HD) and pads its left side so that narrower pages sit at the right edge over a page that
 * stays visible. FloatingHolder fills the screen and only fades. Every push returns false and does
 * nothing when the page already has a holder. After each dim, goneInvisible hides covered pages,
 * and brightBehind reverses this when a page is detached or raised.
 */
package com.syteria.reader.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.UiUtils;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.ui.general.PagesController;
import com.syteria.reader.ui.general.StackedPagesController;

public class ModalPagesController extends StackedPagesController implements
		ThemeFeature {
	/**
	 * Returned by getTheme, so lists shown in this stack get zero bottom padding.
	 */
	private final Theme mTheme = new Theme() {
		@Override
		public int getListPaddingBottom() {
			return 0;
		}
	};

	public ModalPagesController(ManagedContextBase context) {
		super(context);
		// dimBehind fades lower pages instead of hiding them, and goneInvisible and brightBehind
		// set page visibility directly.
		setDeactiveVisibility(View.VISIBLE);
	}

	/**
	 * The weight 0.618 only applies when ReaderEnv reports HD; otherwise the page gets weight 1
	 * and is laid out like a normal full page. No animation is used and the duration is 0.
	 */
	public boolean pushHalfPage(Controller page) {
		boolean done = false;
		if (null == getPageHolder(page)) {
			pushPageHolderSmoothly(
					new PageHolder(getContext(), page,
							ReaderEnv.get().forHd() ? 0.618f : 1), null, 0,
					null);
			dimBehind(getTopPage());
			done = true;
		}
		return done;
	}

	/**
	 * Same as pushHalfPage, but it slides in using newPageAnimation(IN) over 300 ms, and onFinish
	 * is handed to pushPageHolderSmoothly.
	 */
	public boolean pushHalfPageSmoothly(Controller page, Runnable onFinish) {
		boolean done = false;
		if (null == getPageHolder(page)) {
			pushPageHolderSmoothly(
					new PageHolder(getContext(), page,
							ReaderEnv.get().forHd() ? 0.618f : 1),
					newPageAnimation(AnimationType.IN, page), 300, onFinish);
			dimBehind(getTopPage());
			done = true;
		}
		return done;
	}

	/**
	 * The holder is pushed with no animation, and the page beneath is then faded to fully
	 * transparent or to 0.3.
	 */
	public boolean pushFloatingPage(Controller page) {
		boolean done = false;
		if (null == getPageHolder(page)) {
			pushPageHolderSmoothly(new FloatingHolder(getContext(), page),
					null, 0, null);
			dimBehind(getTopPage());
			done = true;
		}
		return done;
	}

	/**
	 * Pushes the page in a FloatingHolder that fades in, then dims the page below.
	 */
	public boolean pushFloatingPageSmoothly(Controller page, Runnable onFinish) {
		boolean done = false;
		if (null == getPageHolder(page)) {
			pushPageHolderSmoothly(new FloatingHolder(getContext(), page),
					new AlphaAnimation(0, 1), 300, onFinish);
			dimBehind(getTopPage());
			done = true;
		}
		return done;
	}

	@Override
	public Theme getTheme() {
		return mTheme;
	}

	/**
	 * Full-weight version of pushHalfPage. A PageHolder of weight 1 always ends up with zero left
	 * padding in onMeasure.
	 */
	@Override
	public boolean pushPage(Controller page) {
		boolean done = false;
		if (null == getPageHolder(page)) {
			pushPageHolderSmoothly(new PageHolder(getContext(), page, 1), null,
					0, null);
			dimBehind(getTopPage());
			done = true;
		}
		return done;
	}

	@Override
	public boolean pushPageSmoothly(Controller page, Runnable onFinish) {
		boolean done = false;
		if (null == getPageHolder(page)) {
			pushPageHolderSmoothly(new PageHolder(getContext(), page, 1),
					newPageAnimation(AnimationType.IN, page), 300, onFinish);
			dimBehind(getTopPage());
			done = true;
		}
		return done;
	}

	/**
	 * The assignment inside the condition keeps the base result. brightBehind runs only when the
	 * base move succeeds.
	 */
	@Override
	public boolean bringPageToTopSmoothly(Controller page, Runnable onFinish) {
		boolean done = false;
		if (done = super.bringPageToTopSmoothly(page, onFinish)) {
			brightBehind(getNextPage(page));
		}
		return done;
	}

	@Override
	protected boolean onRequestDetach(Controller sub) {
		if (sub instanceof PageHolder || sub instanceof FloatingHolder) {
			brightBehind(((PagesController.PageHolder) sub).getPage());
		}
		return super.onRequestDetach(sub);
	}

	@Override
	protected Animation newPageAnimation(AnimationType type, Controller page) {
		Animation anim = null;
		if (isFloatingPage(page)) {
			switch (type) {
			case IN:
			case UP:
				anim = new AlphaAnimation(0, 1);
				break;
			case OUT:
			case DOWN:
				anim = new AlphaAnimation(1, 0);
				break;
			default:
				break;
			}
		} else {
			anim = super.newPageAnimation(type, page);
		}
		return anim;
	}

	@Override
	protected Animation newHomeAnimation(AnimationType type) {
		Animation anim = null;
		switch (type) {
		case UP:
			anim = new AlphaAnimation(0.3f, 1);
			break;
		case DOWN:
			anim = new AlphaAnimation(1, 0.3f);
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			break;
		default:
			break;
		}
		return anim;
	}

	/**
	 * Fades the page just below the given page over 300 ms, to 0 when that page floats or to 0.3
	 * otherwise. goneInvisible runs once the fade ends. If there is no page below, nothing
	 * happens.
	 */
	private void dimBehind(Controller page) {
		Controller behind = getPrevPage(page);
		if (null != behind) {
			View v = behind.getContentView();
			UiUtils.fadeView(v, 1, isFloatingPage(behind) ? 0 : 0.3f, 300,
					true, new Runnable() {
						@Override
						public void run() {
							goneInvisible();
						}
					});
		}
	}

	/**
	 * When the top is not floating, each PageHolder below it whose weight is less than or equal to
	 * the top weight is set to GONE. For example, a top of weight 1 hides every lower PageHolder,
	 * while a top of 0.618 hides lower 0.618 pages but leaves weight-1 pages showing to its left.
	 * The loop stops at n - 1, so the top holder itself is skipped.
	 */
	private void goneInvisible() {
		PagesController.PageHolder top = getTopPageHolder();
		if (!(top instanceof FloatingHolder)) {
			float weight = ((PageHolder) top).getWeight();
			for (int i = 0, n = getPageCount(); i < n - 1; ++i) {
				PagesController.PageHolder holder = getPageHolder(i);
				if (holder instanceof PageHolder) {
					float w = ((PageHolder) holder).getWeight();
					if (Float.compare(w, weight) <= 0) {
						holder.getContentView().setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Walks down from the page's own index, keeping the largest weight seen so far, which starts
	 * at 0. Each PageHolder heavier than that is made VISIBLE. For example, weights [1, 0.618,
	 * 0.618] walked from index 2 reveal index 2 (0.618 > 0), skip index 1 (not > 0.618), and
	 * reveal index 0 (1 > 0.618). The page just below is then faded back to 1 from the level
	 * dimBehind left it at.
	 */
	private void brightBehind(Controller page) {
		float minWeight = 0;
		for (int i = getPageIndex(page); i >= 0; --i) {
			Controller p = getPage(i);
			PagesController.PageHolder ph = getPageHolder(p);
			if (ph instanceof PageHolder) {
				float w = ((PageHolder) ph).getWeight();
				if (Float.compare(w, minWeight) > 0) {
					minWeight = w;
					ph.getContentView().setVisibility(View.VISIBLE);
				}
			}
		}

		Controller behind = getPrevPage(page);
		if (null != behind) {
			View v = behind.getContentView();
			UiUtils.fadeView(v, isFloatingPage(behind) ? 0 : 0.3f, 1, 300,
					false, null);
		}
	}

	private boolean isFloatingPage(Controller page) {
		PagesController.PageHolder holder = getPageHolder(page);
		return holder instanceof FloatingHolder;
	}

	/**
	 * A clickable view still consumes touches while disabled, so this full-size frame stops taps
	 * from reaching the pages beneath.
	 */
	private class FloatingHolder extends PagesController.PageHolder {
		private final FrameLayout mContentView;

		public FloatingHolder(ManagedContextBase context, Controller page) {
			super(context, page);
			mContentView = new FrameLayout(getContext());
			mContentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			mContentView.setClickable(true);
			mContentView.setEnabled(false);
			mContentView.addView(getPageView(), new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			setContentView(mContentView);
		}

		/**
		 * Returning true for every key except BACK means every key other than BACK is reported as
		 * handled. BACK alone is left unhandled.
		 */
		@Override
		protected boolean onKeyDown(int keyCode, KeyEvent event) {
			return keyCode != KeyEvent.KEYCODE_BACK;
		}

		@Override
		protected boolean onKeyUp(int keyCode, KeyEvent event) {
			return keyCode != KeyEvent.KEYCODE_BACK;
		}

		/**
		 * After the base detach, the frame releases the page view, so the page view no longer has
		 * this frame as its parent.
		 */
		@Override
		protected void onDetachFromStub() {
			super.onDetachFromStub();
			mContentView.removeAllViews();
		}
	}

	/**
	 * Fixed weight, that is, the share of display width the page is meant to take. Values below 1
	 * also enable tap-outside handling.
	 */
	private class PageHolder extends PagesController.PageHolder {
		private final float mWeight;
		private final FrameLayout mContentView;

		public PageHolder(ManagedContextBase context, Controller page,
				float weight) {
			super(context, page);
			mWeight = weight;
			// Sizing uses the display width rather than the measure spec. realWidth is the
			// weighted width, but never less than 420 dp, and the remainder becomes left padding
			// unless realWidth exceeds 80% of the width. For example, with a width of 1600 and
			// weight 0.618, realWidth is 989, which is at most 1280, so the left padding is 611.
			// If dip2px(420) gives 840 on a 720-wide screen, realWidth is 840, which is greater
			// than 576, so the padding is 0.
			mContentView = new FrameLayout(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec,
						int heightMeasureSpec) {
					int width = getResources().getDisplayMetrics().widthPixels;
					int realWidth = Math.max(
							Math.round(width * PageHolder.this.mWeight),
							UiUtils.dip2px(getContext(), 420));
					setPadding(
							(realWidth > Math.round(width * 0.8f)) ? 0 : width
									- realWidth, 0, 0, 0);
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			};
			mContentView
					.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			// An opaque black backing that shares the padded area with the page. It is added
			// before the page view, so it draws beneath it. Because it is clickable, it swallows
			// touches inside that area.
			View shadow = new View(getContext());
			shadow.setBackgroundColor(0xFF000000);
			shadow.setEnabled(false);
			shadow.setClickable(true);
			mContentView.addView(shadow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			mContentView.addView(getPageView(), new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			setContentView(mContentView);

			// The shadow and page view take touches in the page's own area, so this listener
			// effectively sees taps in the left padded strip. On release it scans from the top
			// down and raises the first floating page, or the first page whose weight differs from
			// this one. If neither is found, it raises home. For example, with [1, 0.618,
			// 0.618(this)], index 0 is raised. Every event is consumed.
			if (Float.compare(mWeight, 1) < 0) {
				mContentView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent evt) {
						if (evt.getActionMasked() == MotionEvent.ACTION_UP) {
							for (int i = ModalPagesController.this.getPageCount() - 1; i >= 0; --i) {
								PagesController.PageHolder holder = ModalPagesController.this.getPageHolder(i);
								if (holder instanceof FloatingHolder) {
									ModalPagesController.this.bringPageToTopSmoothly(holder.getPage(),
											null);
									return true;
								}
								if (Float.compare(
										((PageHolder) holder).getWeight(),
										mWeight) != 0) {
									ModalPagesController.this.bringPageToTopSmoothly(holder.getPage(),
											null);
									return true;
								}
							}
							ModalPagesController.this.bringHomeToTopSmoothly(null);
						}
						return true;
					}
				});
			}
		}

		public final float getWeight() {
			return mWeight;
		}

		@Override
		protected boolean onKeyDown(int keyCode, KeyEvent event) {
			return keyCode != KeyEvent.KEYCODE_BACK;
		}

		@Override
		protected boolean onKeyUp(int keyCode, KeyEvent event) {
			return keyCode != KeyEvent.KEYCODE_BACK;
		}

		@Override
		protected void onDetachFromStub() {
			super.onDetachFromStub();
			mContentView.removeAllViews();
		}
	}
}
