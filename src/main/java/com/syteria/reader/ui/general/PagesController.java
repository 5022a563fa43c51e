/*
 * Keeps a stack of page controllers as full-size children of one FrameLayout, with an optional
 * home view at the bottom. Pushing adds the page's view on top and registers its holder as a sub
 * controller. Once the in-animation ends, it activates the new page and deactivates the page it
 * covers. Bringing a holder, or home as null, to the top strips every holder above it: their views
 * are hidden and animated out, and the target is made visible and animated up. The stripped
 * holders are removed from view, sub controllers and list only after that animation ends, or after
 * a posted delay when there is no view to bring up. Subclasses supply the animations; none are
 * given by default.
 */
package com.syteria.reader.ui.general;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.sys.MainThread;

import java.util.ArrayList;
import java.util.Iterator;

public class PagesController extends PopupsController {

	public enum AnimationType {
		IN,		// new page, active, visible
		OUT,	// old top page closed
		UP,		// home or old page brought back to top
		DOWN	// home or old page covered, could be hidden
	}

	/**
	 * Ordered bottom to top; the last entry is the top page.
	 */
	private final ArrayList<PageHolder> mHolderList = new ArrayList<PageHolder>();
	private View mHomeView = null;
	/**
	 * Visibility given to a page or the home view when another page is pushed over it.
	 */
	private int mDeactiveVisibility = View.GONE;
	private final FrameLayout mContentView = new FrameLayout(getContext());

	public PagesController(ManagedContextBase managedContext) {
		super(managedContext);
		setContentView(mContentView);
	}

	// ----- Pages -----

	public final View getHomeView() {
		return mHomeView;
	}

	public final void setHomeView(View view) {
		if (mHomeView != null) {
			mContentView.removeView(mHomeView);
			mHomeView = null;
		}
		if (view != null) {
			mHomeView = view;
			// Inserted at child index 0 so it always sits beneath every page view.
			mContentView.addView(mHomeView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public final Controller getTopPage() {
		return getPageCount() < 1 ? null : getPage(getPageCount() - 1);
	}

	public final Controller getPage(int index) {
		return index < 0 || index >= getPageCount() ? null : mHolderList.get(index).getPage();
	}

	public final Controller getPrevPage(Controller page) {
		final int index = getPageIndex(page);
		// The index is -1 for an unknown page and 0 for the bottom page; both give null.
		return index < 1 ? null : mHolderList.get(index - 1).getPage();
	}

	public final Controller getNextPage(Controller page) {
		final int index = getPageIndex(page);
		return index < 0 || index >= getPageCount() - 1 ? null : mHolderList.get(index + 1).getPage();
	}

	public final int getPageIndex(Controller page) {
		for (int i = 0; i < mHolderList.size(); ++i) {
			final PageHolder each = mHolderList.get(i);
			// Matching uses containsDirectly, so the result is the first holder that accepts the
			// page.
			if (each.containsDirectly(page))
				return i;
		}
		return -1;
	}

	public final int getPageCount() {
		return mHolderList.size();
	}

	public final int getDeactiveVisibility() {
		return mDeactiveVisibility;
	}

	public final void setDeactiveVisibility(int visibility) {
		mDeactiveVisibility = visibility;
	}

	// Override to change animation to you want
	protected Animation newPageAnimation(AnimationType type, Controller page) {
		// A null result makes applyAnimation run a zero translation, so the change shows instantly
		// but completion still waits for that animation's end.
		return null;
	}

	// Override to change animation to you want
	protected Animation newHomeAnimation(AnimationType type) {
		return null;
	}

	public boolean pushPage(Controller page) {
		// Returns false for a page already held, so this method never pushes one page twice.
		if (getPageHolder(page) != null)
			return false;
		pushPageHolderSmoothly(new PageHolder(getContext(), page), null, 0, null);
		return true;
	}

	public boolean pushPageSmoothly(Controller page, Runnable onfinish) {
		if (getPageHolder(page) != null)
			return false;
		pushPageHolderSmoothly(new PageHolder(getContext(), page), newPageAnimation(AnimationType.IN, page), 300, onfinish);
		return true;
	}

	public boolean bringPageToTopSmoothly(Controller page, Runnable onfinish) {
		// False when the page is already on top or not held; otherwise every page above it is
		// removed.
		if (getTopPage() == page)
			return false;
		final PageHolder holder = getPageHolder(page);
		if (holder == null)
			return false;
		bringPageHolderToTopSmoothly(holder, 300, onfinish);
		return true;
	}

	public boolean bringHomeToTop() {
		if (getTopPage() == null)
			return false;
		bringPageHolderToTopSmoothly(null, 0, null);
		return true;
	}

	public boolean bringHomeToTopSmoothly(Runnable onfinish) {
		// onfinish runs even when there is nothing to close.
		if (getTopPage() == null) {
			if (onfinish != null)
				onfinish.run();
			return false;
		}
		bringPageHolderToTopSmoothly(null, 300, onfinish);
		return true;
	}

	@Override
	protected boolean onBack() {
		final PageHolder topHolder = getTopPageHolder();
		if (topHolder != null) {
			final View topView = topHolder.getContentView();
			// Back is consumed but has no effect while the top page still animates; a detach is
			// requested only once its view has no running animation.
			if (topView.getAnimation() == null || topView.getAnimation().hasEnded())
				topHolder.requestDetach();
			return true;
		}
		return super.onBack();
	}

	@Override
	protected boolean onRequestDetach(Controller sub) {
		if (sub instanceof PageHolder) {
			// Brings the previous holder up, which removes the requester and everything above it.
			// In stack A, B, C, B detaching leaves A; a bottom page detaching leaves home.
			bringPageHolderToTopSmoothly(getPrevPageHolder((PageHolder) sub), 300, null);
			return true;
		}
		return super.onRequestDetach(sub);
	}

	protected final void pushPageHolderSmoothly(final PageHolder inHolder, Animation inAnim, int duration, final Runnable onfinish) {
		final PageHolder downHolder = getTopPageHolder(); // may be null
		final View downView = downHolder == null ? mHomeView : downHolder.getContentView();
		final View inView = inHolder.getContentView();
		// Views without layout params get match-parent params; others keep theirs.
		if (inView.getLayoutParams() == null)
			mContentView.addView(inView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		else
			mContentView.addView(inView);
		mHolderList.add(inHolder);
		addSubController(inHolder);
		final Runnable doFinish = new Runnable() {
			@Override
			public void run() {
				// Activation of the new page and deactivation of the covered one wait for the
				// in-animation's end.
				activate(inHolder);
				if (downHolder != null)
					deactivate(downHolder);
				if (onfinish != null)
					onfinish.run();
			}
		};
		// push new animation
		inView.setVisibility(View.VISIBLE);
		applyAnimation(inView, inAnim, duration, doFinish);
		// down old animation
		if (downView != null) {
			final Animation downAnim = downView == mHomeView ? newHomeAnimation(AnimationType.DOWN) : newPageAnimation(AnimationType.DOWN, downHolder.getPage());
			downView.setVisibility(mDeactiveVisibility);
			// The covered view animates as long as the new one, or zero when there is no
			// in-animation.
			applyAnimation(downView, downAnim, inAnim == null ? 0 : duration, null);
		}
	}

	protected final void bringPageHolderToTopSmoothly(final PageHolder holder, int duration, final Runnable onfinish) {
		final ArrayList<PageHolder> outHolderList = new ArrayList<PageHolder>(mHolderList.size());
		// Walks from the top down and stops at the target. A null or unknown target collects every
		// holder, which brings home to the top.
		for (int i = mHolderList.size() - 1; i >= 0; --i) {
			final PageHolder each = mHolderList.get(i);
			if (each == holder)
				break;
			outHolderList.add(each);
		}
		// Nothing above the target: returns without running onfinish.
		if (outHolderList.size() < 1)
			return;
		final PageHolder outHolder = outHolderList.get(0);
		final View outView = outHolder.getContentView();
		final PageHolder upHolder = holder; // may be null
		final View upView = upHolder == null ? mHomeView : upHolder.getContentView();
		final Runnable doFinish = new Runnable() {
			@Override
			public void run() {
				assert (outHolder != null);
				assert (outView != null);
				if (upHolder != null)
					activate(upHolder);
				for (int i = 0; i < outHolderList.size(); ++i) {
					final PageHolder each = outHolderList.get(i);
					removeHolder(each);
				}
				if (onfinish != null)
					onfinish.run();
			}
		};
		boolean hasAnim = false;
		for (int i = 0; i < outHolderList.size(); ++i) {
			final PageHolder each = outHolderList.get(i);
			final Animation outAnim = newPageAnimation(AnimationType.OUT, each.getPage());
			each.getContentView().setVisibility(View.GONE);
			applyAnimation(each.getContentView(), outAnim, duration, null);
			// If every out animation is null, the up animation gets duration zero.
			hasAnim = hasAnim || outAnim != null;
		}
		if (upView == null) {
			// No home view and no target: finish is posted on the content view instead of waiting
			// on an animation.
			mContentView.postDelayed(doFinish, hasAnim ? duration : 0);
			return;
		}
		final Animation upAnim = (upView == mHomeView) ? newHomeAnimation(AnimationType.UP) : newPageAnimation(AnimationType.UP, upHolder.getPage());
		upView.setVisibility(View.VISIBLE);
		applyAnimation(upView, upAnim, hasAnim ? duration : 0, doFinish);
	}

	// ----- Pages Details -----

	protected final void applyAnimation(final View view, Animation anim, int duration, final Runnable onfinish) {
		if (anim == null)
			anim = new TranslateAnimation(0, 0, 0, 0);
		anim.setDuration(duration);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				MainThread.runLater(onfinish);
			}
		});
		view.startAnimation(anim);
	}

	protected final void removeHolder(PageHolder holder) {
		// Deactivates before detaching the view and the controller and dropping the holder from
		// the stack.
		deactivate(holder);
		mContentView.removeView(holder.getContentView());
		removeSubController(holder);
		mHolderList.remove(holder);
	}

	protected final PageHolder getTopPageHolder() {
		return mHolderList.size() < 1 ? null : mHolderList.get(mHolderList.size() - 1);
	}

	protected final PageHolder getPrevPageHolder(PageHolder holder) {
		final int index = getPageHolderIndex(holder);
		return index < 1 ? null : mHolderList.get(index - 1);
	}

	protected final PageHolder getNextPageHolder(PageHolder holder) {
		final int index = getPageHolderIndex(holder);
		return index < 0 || index >= getPageCount() - 1 ? null : mHolderList.get(index + 1);
	}

	protected final int getPageHolderIndex(PageHolder holder) {
		return mHolderList.indexOf(holder);
	}

	protected final PageHolder getPageHolder(int index) {
		return index < 0 || index >= mHolderList.size() ? null : mHolderList.get(index);
	}

	protected final PageHolder getPageHolder(Controller page) {
		Iterator<PageHolder> iterator = mHolderList.iterator();
		while (iterator.hasNext()) {
			final PageHolder each = iterator.next();
			if (each.containsDirectly(page))
				return each;
		}
		return null;
	}

	// ----- Inner Class -----

	public class PageHolder extends Controller {
		private final Controller mPage;

		/**
		 * Wraps a page so it can sit in the stack: the holder shows the page's own content view
		 * and owns the page as a sub controller.
		 */
		public PageHolder(ManagedContextBase context, Controller page) {
			super(context);
			mPage = page;
			setContentView(mPage.getContentView());
			addSubController(mPage);
		}

		public final Controller getPage() {
			return mPage;
		}

		public final View getPageView() {
			return mPage.getContentView();
		}

		@Override
		protected void onActive(boolean firstActive) {
			// The page is activated only on the holder's first activation; later activations leave
			// it alone.
			if (firstActive)
				activate(mPage);
		}

	}

}
