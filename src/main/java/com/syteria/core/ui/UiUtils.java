/*
 * Small static helpers for view code. Four synchronized pools hand out scratch Rect, RectF, Paint
 * and Transformation objects; each object is cleared when it is given back, so the next caller
 * gets it empty. Alongside sit dip/pixel conversion, an unwrap from Context to Activity, and
 * drawing a drawable by gravity. A shared Animation-based fade and fly path sets the end
 * visibility, and a ValueAnimator-based resize changes layout params. Rect transforms pass through
 * screen coordinates.
 */
package com.syteria.core.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.syteria.core.sys.AsyncCache;

import java.util.ArrayList;

/**
 * View helpers: unit conversion, pools of scratch objects, fades and flies, coordinate transforms.
 */
public final class UiUtils {
	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private UiUtils() {
	}

	/** A pool of reusable scratch objects, for one thread of drawing code. */
	public abstract static class Pool<T> {
		/**
		 * Released items are stacked here and handed out last-in first-out; nothing bounds its
		 * size.
		 */
		private final ArrayList<T> mFree = new ArrayList<T>();

		protected abstract T create();

		protected void reset(T item) {
		}

		/**
		 * Takes the most recently released item, or builds a new one when the list is empty.
		 * Removing from the end avoids shifting the list.
		 */
		public synchronized T acquire() {
			return mFree.isEmpty() ? create() : mFree.remove(mFree.size() - 1);
		}

		public synchronized void release(T item) {
			// Resetting before the item goes back means acquire never returns stale state.
			reset(item);
			mFree.add(item);
		}
	}

	public static final Pool<Rect> tempRects = new Pool<Rect>() {
		@Override
		protected Rect create() {
			return new Rect();
		}

		@Override
		protected void reset(Rect r) {
			r.setEmpty();
		}
	};

	public static final Pool<RectF> tempRectFs = new Pool<RectF>() {
		@Override
		protected RectF create() {
			return new RectF();
		}

		@Override
		protected void reset(RectF r) {
			r.setEmpty();
		}
	};

	public static final Pool<Paint> tempPaints = new Pool<Paint>() {
		@Override
		protected Paint create() {
			return new Paint();
		}

		@Override
		protected void reset(Paint p) {
			p.reset();
		}
	};

	public static final Pool<Transformation> tempTransformations = new Pool<Transformation>() {
		@Override
		protected Transformation create() {
			return new Transformation();
		}

		@Override
		protected void reset(Transformation t) {
			t.clear();
		}
	};

	/** Bitmaps decoded for the reader's views. */
	public static final AsyncCache asyncCache = new AsyncCache();

	public static int dip2px(Context context, float dip) {
		// Rounds to the nearest pixel: at density 2.0, 10.3dip is 20.6 and becomes 21.
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}

	public static int px2dip(Context context, float px) {
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static Activity getActivity(Context context) {
		// Walks down the wrapper chain. If it reaches a context that is not a ContextWrapper
		// without meeting an Activity, it falls out and returns null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/** Draws the drawable at its intrinsic size, placed in bounds by gravity. */
	public static void drawDrawable(Canvas canvas, Drawable drawable, Rect bounds, int gravity) {
		if (drawable == null) {
			return;
		}
		// Every path from here reaches the release below, since the pool object is used only for
		// the destination rect.
		Rect dst = tempRects.acquire();
		// A negative intrinsic size, as for a plain colour, makes the drawable fill that axis of
		// bounds.
		int w = drawable.getIntrinsicWidth() < 0 ? bounds.width() : drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight() < 0 ? bounds.height() : drawable.getIntrinsicHeight();
		// With a 24x24 drawable in bounds (0,0,100,50) and CENTER, dst becomes (38,13,62,37).
		Gravity.apply(gravity, w, h, bounds, dst);
		drawable.setBounds(dst);
		drawable.draw(canvas);
		tempRects.release(dst);
	}

	/** Runs r once the view is laid out (at once when it already is). */
	public static void runAfterLayout(final View view, final Runnable r) {
		// Any nonzero size counts as laid out. Even then r is posted rather than run, so it runs
		// on a later turn of the view's message queue.
		if (view.getWidth() > 0 || view.getHeight() > 0) {
			view.post(r);
			return;
		}
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so r runs on the first layout pass only.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				r.run();
			}
		});
	}

	private static void animate(final View view, Animation animation, final int endVisibility, final Runnable onFinish) {
		// Replaces any listener the animation had, so onFinish and the end visibility are the only
		// end actions.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				view.setVisibility(endVisibility);
				if (onFinish != null) {
					onFinish.run();
				}
			}
		});
		// Made visible first, so a view that was hidden can be seen while fading or flying in.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	public static void fadeView(View view, float from, float to, int duration, boolean hideAfter, Runnable onFinish) {
		Animation a = new AlphaAnimation(from, to);
		a.setDuration(duration);
		animate(view, a, hideAfter ? View.INVISIBLE : View.VISIBLE, onFinish);
	}

	public static void fadeViewIn(View view, Runnable onFinish) {
		fadeView(view, 0, 1, 200, false, onFinish);
	}

	public static void fadeViewOut(View view, Runnable onFinish) {
		fadeView(view, 1, 0, 200, true, onFinish);
	}

	private static void fly(View view, float fromY, float toY, boolean hideAfter, Runnable onFinish) {
		// Offsets are fractions of the view's own height: -1 starts one full height above its
		// place, and 1 one full height below.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(200);
		animate(view, a, hideAfter ? View.INVISIBLE : View.VISIBLE, onFinish);
	}

	public static void flyViewInFromTop(View view, Runnable onFinish) {
		fly(view, -1, 0, false, onFinish);
	}

	public static void flyViewInFromBottom(View view, Runnable onFinish) {
		fly(view, 1, 0, false, onFinish);
	}

	public static void flyViewOutToTop(View view, Runnable onFinish) {
		fly(view, 0, -1, true, onFinish);
	}

	public static void flyViewOutToBottom(View view, Runnable onFinish) {
		fly(view, 0, 1, true, onFinish);
	}

	private static void resize(final View view, final Rect from, final Rect to, Animator.AnimatorListener listener) {
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				float f = (Float) a.getAnimatedValue();
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				// Only margin-based params can move. For other params, only the size is animated.
				if (lp instanceof ViewGroup.MarginLayoutParams) {
					((ViewGroup.MarginLayoutParams) lp).leftMargin = Math.round(from.left + (to.left - from.left) * f);
					((ViewGroup.MarginLayoutParams) lp).topMargin = Math.round(from.top + (to.top - from.top) * f);
				}
				if (lp != null) {
					// Linear between the two rects: width 100 to 300 at f = 0.5 gives 200.
					lp.width = Math.round(from.width() + (to.width() - from.width()) * f);
					lp.height = Math.round(from.height() + (to.height() - from.height()) * f);
					// The params object is reassigned on each frame so the view lays itself out
					// again.
					view.setLayoutParams(lp);
				}
			}
		});
		if (listener != null) {
			animator.addListener(listener);
		}
		animator.start();
	}

	/** Grows the view from its bounds to the full bounds. */
	public static void expand(View view, Rect full, Rect bounds, Animator.AnimatorListener listener) {
		resize(view, bounds, full, listener);
	}

	/** Shrinks the view from the full bounds back to its bounds. */
	public static void shrink(View view, Rect full, Rect bounds, Animator.AnimatorListener listener) {
		resize(view, full, bounds, listener);
	}

	/** Moves a rect from from's coordinates to to's (null means the screen). */
	public static Rect transformRect(Rect rect, View from, View to) {
		// Works in place on rect through screen coordinates. With from at screen (10,20) and to at
		// (0,100), rect (0,0,5,5) becomes (10,-80,15,-75).
		if (from != null) {
			transformRectToScreen(rect, from);
		}
		if (to != null) {
			transformRectFromScreen(rect, to);
		}
		return rect;
	}

	public static Rect transformRectToScreen(Rect rect, View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		rect.offset(loc[0], loc[1]);
		return rect;
	}

	public static Rect transformRectFromScreen(Rect rect, View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		rect.offset(-loc[0], -loc[1]);
		return rect;
	}
}
