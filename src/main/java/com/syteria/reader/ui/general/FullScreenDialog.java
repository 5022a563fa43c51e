/*
 * Hosts a full-window dialog whose content sits in a FrameLayout beneath an overlay layer that
 * places balloon views beside anchor views. Key and touch events that the dialog's own views leave
 * unhandled go down to the next lower managed dialog or, at the bottom, to the activity, when the
 * matching pass flag is set; trackball events are passed on without such a flag. Back acts on
 * key-up through onBack. The status bar choice is tri-state: this dialog's own value wins, then
 * that of the nearest lower FullScreenDialog with a value, then the activity's window flags, and
 * showing, dismissing or changing it re-applies the flags on inheriting dialogs above.
 */
package com.syteria.reader.ui.general;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.syteria.core.sys.Optional;
import com.syteria.core.ui.BalloonView;
import com.syteria.core.ui.ManagedDialog;
import com.syteria.core.ui.TopLevelDialog;
import com.syteria.core.ui.UiUtils;
import com.syteria.readercore.R;

import java.lang.ref.WeakReference;

public class FullScreenDialog extends TopLevelDialog {
	// members
	private final boolean mIsTranslucent;
	/**
	 * Topmost ancestor of the content frame; it is handed to the dialog window as its content and
	 * takes the background colour.
	 */
	private final ViewGroup mRootView;
	private final BalloonLayerView mBalloonLayerView;
	/**
	 * Key events are kept by default, while touch events fall through to what lies beneath.
	 */
	private boolean mPassKeyEvents = false;
	private boolean mPassTouchEvents = true;
	private boolean mCancelable = true;
	private View mContentView = null;
	private final FrameLayout mContentFrameView;
	private boolean mClipContent = true;
	private int mGravity = Gravity.FILL;
	/**
	 * Set on a back key-down seen here, so that a back key-up acts only when its key-down also
	 * arrived at this dialog.
	 */
	private boolean mBackTracking = false;
	/**
	 * An empty value means the status bar setting is inherited, as worked out in setupScreenFlags.
	 */
	private Optional<Boolean> mShowStatusBar = new Optional<Boolean>();

	// setup methods
	public FullScreenDialog(Context context, boolean translucent) {
		this(context, translucent, UiUtils.getActivity(context).getWindow());
	}
	public FullScreenDialog(Context context, boolean translucent, Window window) {
		super(context, R.style.general__shared__full_screen_dialog, window);
		// get the real root view
		mContentFrameView = newFrameView(getContext());
		ViewGroup root = mContentFrameView;
		// newFrameView may be overridden to return a frame nested in other views, so the loop
		// climbs to the outermost one; for a plain FrameLayout the root is the frame itself.
		while (root.getParent() != null)
			root = (ViewGroup)root.getParent();
		mRootView = root;

		// set up the window
		mIsTranslucent = translucent;
		getWindow().setFormat(mIsTranslucent ? PixelFormat.TRANSLUCENT
				: PixelFormat.OPAQUE);
		
		// set up balloon overlays
		mBalloonLayerView = new BalloonLayerView(context);
		mBalloonLayerView.setClipChildren(false);
		// The balloon layer goes in first, and content is later inserted at index 0, so balloons
		// are always drawn above the content.
		mContentFrameView.addView(mBalloonLayerView,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		// invoke super
		super.setContentView(mRootView,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// public
	public final boolean getIsTranslucent() {
		return mIsTranslucent;
	}

	public final void setBackgroundColor(int color) {
		mRootView.setBackgroundColor(color);
	}

	public final View getContentView() {
		return (mContentView);
	}

	public final boolean getPassKeyEvents() {
		return (mPassKeyEvents);
	}
	public final void setPassKeyEvents(boolean yes) {
		mPassKeyEvents = yes;
	}

	public final boolean getPassTouchEvents() {
		return (mPassTouchEvents);
	}
	public final void setPassTouchEvnets(boolean yes) {
		mPassTouchEvents = yes;
	}

	public final boolean getCancelable() {
		return (mCancelable);
	}
	@Override
	public void setCancelable(boolean cancelable) {
		// Only stores the flag that onBack reads; the superclass method is not called.
		mCancelable = cancelable;
	}

	public final boolean getClipContent() {
		return (mClipContent);
	}
	public final void setClipContent(boolean clip) {
		mClipContent = clip;
		mContentFrameView.setClipChildren(mClipContent);
	}

	public final int getGravity() {
		return (mGravity);
	}
	public final void setGravity(int gravity) {
		mGravity = gravity;
		setupGravity(mGravity);
	}

	public final int getBalloonViewCount() {
		return (mBalloonLayerView.getChildCount());
	}

	public final Optional<Boolean> getShowStatusBar() {
		return (mShowStatusBar);
	}
	public final void setShowStatusBar(Optional<Boolean> value) {
		// Flags are re-applied only while showing; otherwise prepareShow picks up the new value
		// when the dialog is shown.
		if (!mShowStatusBar.equals(value)) {
			mShowStatusBar = value;
			if (isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				setupScreenFlags(lp);
				getWindow().setAttributes(lp);
				adjustHigherDialogs();
			}
		}
	}

	public final void showBalloonView(BalloonView balloonView, View anchor) {
		// The balloon's own layout params may be null, in which case the layer's default
		// wrap-content params are used.
		showBalloonView(balloonView, anchor, balloonView.getLayoutParams());
	}
	public final void showBalloonView(BalloonView balloonView, View anchor,
			ViewGroup.LayoutParams layoutParams) {
		BalloonLayerView.LayoutParams lp;
		if (layoutParams == null)
			lp = mBalloonLayerView.generateDefaultLayoutParams();
		else
			lp = mBalloonLayerView.generateLayoutParams(layoutParams);

		mBalloonLayerView.addView(balloonView, lp);
		// Setting the anchor after addView still takes effect, because the anchor is read only in
		// onDelayLayout, which runs after layout.
		lp.anchorRef = new WeakReference<View>(anchor);
	}
	public final BalloonView getBalloonView(int index) {
		return ((BalloonView)mBalloonLayerView.getChildAt(index));
	}
	public final void removeBalloonView(BalloonView balloonView) {
		mBalloonLayerView.removeView(balloonView);
	}

	public final void setBalloonPadding(int left, int top, int right,
			int bottom) {
		mBalloonLayerView.setPadding(left, top, right, bottom);
	}

	/**
	 * Returning false leaves the event unconsumed, so dispatchKeyEvent can still forward it below.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// do NOT consume these events
		return (false);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// do NOT consume these events
		return (false);
	}

	/**
	 * Back is handled instead in dispatchKeyEvent, on key-up, through onBack.
	 */
	@Override
	public final void onBackPressed() {
		// decline to respond to standard onBackPressed events
	}

	@Override
	public void setContentView(int layoutId) {
		setContentView(LayoutInflater.from(getContext()).inflate(layoutId,
				mContentFrameView, false));
	}
	@Override
	public void setContentView(View view) {
		// A view without layout params fills the whole frame.
		setContentView(
				view,
				view.getLayoutParams() != null ? view.getLayoutParams()
						: new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
	}
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The previous content is removed first; a null view just clears the content.
		if (mContentView != null)
			mContentFrameView.removeView(mContentView);
		mContentView = null;
		if (view != null) {
			mContentView = view;
			// addView converts params to FrameLayout params, which setupGravity relies on when it
			// casts them.
			mContentFrameView.addView(mContentView, 0, params);
			setupGravity(mGravity);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// hack back button handling
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				mBackTracking = true;
		} else
			mBackTracking = false;

		// handle event
		boolean handled = super.dispatchKeyEvent(event);
		if (!handled) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
					event.getAction() == KeyEvent.ACTION_UP &&
					mBackTracking) {
				mBackTracking = false;
				handled = onBack();
			}
			// When onBack has handled the event or passing is off, the else branch marks it
			// handled, so nothing below the dialog receives it.
			if (!handled && mPassKeyEvents) {
				ManagedDialog ld = getLowerDialog();
				if (ld != null)
					handled = ld.dispatchKeyEvent(event);
				else
					handled = getActivity().dispatchKeyEvent(event);
			} else
				// events that are not passed on are consumed here
				handled = true;
		} else
			mBackTracking = false;
		return (handled);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = true;
		// Returns true when passing is off, so touches never reach what lies beneath in that case.
		if (!super.dispatchTouchEvent(event) && mPassTouchEvents) {
			ManagedDialog ld = getLowerDialog();
			if (ld != null)
				handled = ld.dispatchTouchEvent(event);
			else
				handled = getActivity().dispatchTouchEvent(event);
		}
		return (handled);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		boolean ret = true;

		// Trackball events are forwarded whatever the pass flags say.
		if (!super.dispatchTrackballEvent(event)) {
			ManagedDialog ld = getLowerDialog();
			// if there is another dialog below, allow it
			if (ld != null)
				ret = ld.dispatchTrackballEvent(event);
			else
				// we are the last dialog, try to allow the activity,
				ret = getActivity().dispatchTrackballEvent(event);
		}
		return (ret);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void prepareShow(WindowManager.LayoutParams params) {
		super.prepareShow(params);
		// The window always fills the screen; only the status bar flags vary.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		setupScreenFlags(params);
	}

	@Override
	protected void onShow() {
		super.onShow();
		// Dialogs above this one that inherit the status bar setting may depend on this dialog, so
		// they are re-evaluated.
		adjustHigherDialogs();
	}
	@Override
	protected void onDismiss() {
		super.onDismiss();
		// After dismissal the inheriting dialogs above look further down the stack, so their flags
		// are recomputed.
		adjustHigherDialogs();
	}

	// internals
	protected FrameLayout newFrameView(Context context) {
		return(new FrameLayout(context));
	}
	protected boolean onBack() {
		// Returns true only when the dialog was cancelled; a non-cancelable dialog returns false
		// and the back key may then be forwarded below.
		boolean handled = false;
		if (mCancelable) {
			cancel();
			handled = true;
		}
		return (handled);
	}

	/**
	 * Walks from the top dialog down to this one, re-applying flags only on FullScreenDialogs
	 * without their own value; if this dialog is not in the stack, the whole stack is walked.
	 */
	private final void adjustHigherDialogs() {
		ManagedDialog top =
				ManagedDialog.getTopDialog(getActivity());
		while (top != null && top != this) {
			if (top instanceof FullScreenDialog) {
				FullScreenDialog fsd = (FullScreenDialog)top;
				if (!fsd.getShowStatusBar().hasValue()) {
					WindowManager.LayoutParams lp =
							fsd.getWindow().getAttributes();
					fsd.setupScreenFlags(lp);
					fsd.getWindow().setAttributes(lp);
				}
			}
			top = top.getLowerDialog();
		}
	}
	private final void setupScreenFlags(WindowManager.LayoutParams lp) {
		// find inherited showStatusBar
		Optional<Boolean> showStatusBar =
				new Optional<Boolean>(mShowStatusBar);
		if (!showStatusBar.hasValue()) {
			// While showing, the search starts below this dialog; before showing, this dialog will
			// become the top, so the current top is the nearest dialog below it.
			ManagedDialog dialog = isShowing() ?
					getLowerDialog() :
					ManagedDialog.getTopDialog(getActivity());
			while (dialog != null) {
				if (dialog instanceof FullScreenDialog) {
					FullScreenDialog fsd = (FullScreenDialog)dialog;
					if (fsd.getShowStatusBar().hasValue()) {
						showStatusBar.set(fsd.getShowStatusBar());
						break;
					}
				}
				dialog = dialog.getLowerDialog();
			}
		}
		// inherit from activity
		if (!showStatusBar.hasValue()) {
			// Only FLAG_FULLSCREEN hides the bar; both other branches show it, so
			// FLAG_FORCE_NOT_FULLSCREEN makes no difference here.
			int actFlags = getActivity().getWindow().getAttributes().flags;
			boolean fullScreen = (actFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ==
					WindowManager.LayoutParams.FLAG_FULLSCREEN;
			boolean requestFullScreen = (actFlags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) ==
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
			if (fullScreen)
				showStatusBar.setValue(false);
			else if (requestFullScreen)
				showStatusBar.setValue(true);
			else
				showStatusBar.setValue(true);
		}
		// apply
		assert (showStatusBar.hasValue());
		// clear the relevant flags
		lp.flags &= ~(
				WindowManager.LayoutParams.FLAG_FULLSCREEN |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
				WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// set them based up on the calculated value
		if (showStatusBar.equalsValue(true))
			lp.flags |=
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN |
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
					WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		else
			lp.flags |=
					WindowManager.LayoutParams.FLAG_FULLSCREEN |
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
	}

	private final void setupGravity(int gravity) {
		// Gravity is applied only when content exists and differs, so an unchanged value causes no
		// relayout.
		if (mContentView != null) {
			FrameLayout.LayoutParams lp =
					(FrameLayout.LayoutParams)mContentView.getLayoutParams();
			if (lp.gravity != gravity) {
				lp.gravity = gravity;
				mContentView.requestLayout();
			}
		}
	}

	// classes
	private static class BalloonLayerView extends ViewGroup {
		// constructor
		public BalloonLayerView(Context context) {
			super(context);
		}

		/**
		 * Positioning is deferred until after the current layout pass, so anchors elsewhere in the
		 * window already have their final bounds when balloons are placed.
		 */
		@Override
		@SuppressLint("DrawAllocation")
		protected void onLayout(final boolean changed, final int l, final int t,
				final int r, final int b) {
			// post layout and relayout for the tricky part
			UiUtils.runAfterLayout(this, new Runnable() {
				@Override
				public void run() {
					onDelayLayout(changed, l, t, r, b);
				}
			});
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The layer always takes the full size offered, so balloons are placed against the
			// whole dialog area.
			setMeasuredDimension(
					MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
		}

		/**
		 * While onDelayLayout measures and places balloons, layout requests are ignored; otherwise
		 * each pass would schedule another deferred layout.
		 */
		private boolean mInLayout = false;
		@Override
		public void forceLayout() {
			if (!mInLayout)
				super.forceLayout();
		}
		@Override
		public void requestLayout() {
			if (!mInLayout)
				super.requestLayout();
		}

		// generate layouts
		public static class LayoutParams extends ViewGroup.MarginLayoutParams {
			public final Rect anchorRect = new Rect();
			public WeakReference<View> anchorRef = null;
			public LayoutParams(int width, int height) {
				super(width, height);
			}
			public LayoutParams(Context c, AttributeSet attrSet) {
				super(c, attrSet);
			}
			public LayoutParams(ViewGroup.LayoutParams lp) {
				super(lp);
			}
			public LayoutParams(ViewGroup.MarginLayoutParams lp) {
				super(lp);
			}
		}

		@Override
		public BalloonLayerView.LayoutParams generateLayoutParams(
				AttributeSet attrs) {
			return (new BalloonLayerView.LayoutParams(getContext(), attrs));
		}
		@Override
		protected BalloonLayerView.LayoutParams generateDefaultLayoutParams() {
			return (
					new BalloonLayerView.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		@Override
		protected BalloonLayerView.LayoutParams generateLayoutParams(
				ViewGroup.LayoutParams p) {
			// Margins are kept when the incoming params already carry them.
			return (
					p instanceof ViewGroup.MarginLayoutParams ?
							new BalloonLayerView.LayoutParams((
									ViewGroup.MarginLayoutParams)p) :
							new BalloonLayerView.LayoutParams(p));
		}

		// delayed layout
		final void onDelayLayout(boolean changed, int l, int t, int r, int b) {
			// prepare
			mInLayout = true;
			final int width = getWidth();
			final int height = getHeight();
			for (int i = 0 ; i < getChildCount() ; ++i) {
				BalloonView child = (BalloonView)getChildAt(i);
				BalloonLayerView.LayoutParams lp =
						(BalloonLayerView.LayoutParams)child.getLayoutParams();
				// If the anchor is gone, the rectangle keeps its last computed bounds, or stays
				// empty if it was never set.
				Rect rect = lp.anchorRect;
				View anchor = lp.anchorRef == null ? null : lp.anchorRef.get();
				if (anchor != null) {
					rect.set(0, 0, anchor.getWidth(), anchor.getHeight());
					UiUtils.transformRect(rect, anchor, this);
				}
				// discover the starting point for layout out the balloon
				// view
				int[] order;
				// Candidates are the preferred side, then the opposite side, then centre; any
				// other gravity is treated as centre only.
				switch (child.getGravity()) {
				default:
				case Gravity.CENTER:
					order = new int[] {
							Gravity.CENTER };
					break;
				case Gravity.TOP:
					order = new int[] {
							Gravity.TOP,
							Gravity.BOTTOM,
							Gravity.CENTER };
					break;
				case Gravity.BOTTOM:
					order = new int[] {
							Gravity.BOTTOM,
							Gravity.TOP,
							Gravity.CENTER };
					break;
				case Gravity.LEFT:
					order = new int[] {
							Gravity.LEFT,
							Gravity.RIGHT,
							Gravity.CENTER };
					break;
				case Gravity.RIGHT:
					order = new int[] {
							Gravity.RIGHT,
							Gravity.LEFT,
							Gravity.CENTER };
					break;
				}
				// measure it
				measureBalloon(child, order);
				// get the left, top
				int cl, ct;
				int minL = getPaddingLeft() + lp.leftMargin;
				int maxL = width - getPaddingRight() - lp.rightMargin -
						child.getMeasuredWidth();
				int minT = getPaddingTop() + lp.topMargin;
				int maxT = height - getPaddingBottom() - lp.bottomMargin -
						child.getMeasuredHeight();
				// For example, with TOP, a width of 1000, no padding or margins, a balloon 300
				// wide and an anchor spanning 900 to 1000, the centred left of 800 is clamped to
				// maxL 700, and the balloon sits just below the anchor.
				switch (child.getGravity()) {
				default:
				case Gravity.CENTER:
					cl = (rect.left + rect.right - child.getMeasuredWidth()) / 2 +
						lp.leftMargin - lp.rightMargin;
					ct = (rect.top + rect.bottom - child.getMeasuredHeight()) / 2 +
						lp.topMargin - lp.bottomMargin;
					break;
				case Gravity.TOP:
					cl = Math.max(minL, Math.min(
							(rect.left + rect.right - child.getMeasuredWidth()) / 2 +
							lp.leftMargin - lp.rightMargin, maxL));
					ct = rect.bottom + lp.topMargin;
					break;
				case Gravity.BOTTOM:
					cl = Math.max(minL, Math.min(
							(rect.left + rect.right - child.getMeasuredWidth()) / 2 +
							lp.leftMargin - lp.rightMargin, maxL));
					ct = rect.top - lp.bottomMargin - child.getMeasuredHeight();
					break;
				case Gravity.LEFT:
					cl = rect.right + lp.leftMargin;
					ct = Math.max(minT, Math.min(
							(rect.top + rect.bottom - child.getMeasuredHeight()) / 2 +
							lp.topMargin - lp.bottomMargin, maxT));
					break;
				case Gravity.RIGHT:
					cl = rect.left - lp.rightMargin - child.getMeasuredWidth();
					ct = Math.max(minT, Math.min(
							(rect.top + rect.bottom - child.getMeasuredHeight()) / 2 +
							lp.topMargin - lp.bottomMargin, maxT));
					break;
				}
				// layout the child
				child.layout(cl, ct, cl + child.getMeasuredWidth(),
						ct + child.getMeasuredHeight());
				// Shifts the indicator so it points at the anchor's centre; in the example above,
				// with an indicator x of 150, the offset is 950 - (150 + 700) = 100.
				switch (child.getGravity()) {
				case Gravity.CENTER:
					break;
				case Gravity.TOP:
				case Gravity.BOTTOM:
					// snap indicator
					child.offsetIndicator(rect.centerX() -
							(child.getIndicatorPosition().x + child.getLeft()));
					break;
				case Gravity.LEFT:
				case Gravity.RIGHT:
					// snap indicator
					child.offsetIndicator(rect.centerY() -
							(child.getIndicatorPosition().y + child.getTop()));
					break;
				}
				child.invalidate();
			}
			mInLayout = false;
		}
		private void measureBalloon(BalloonView balloonView, int[] gravities) {
			BalloonLayerView.LayoutParams lp =
					(BalloonLayerView.LayoutParams)
					balloonView.getLayoutParams();
			// discover the best place to place it
			int[] priorities = new int[gravities.length];
			// Candidates get default priorities of 3, 2 and 1 in order, and a candidate that does
			// not fit gets its negative shortfall instead. If TOP lacks 20 pixels (-20) and BOTTOM
			// fits (2), BOTTOM wins; if none fits, the smallest shortfall wins, and ties go to the
			// earlier entry because the comparison is strict.
			for (int i = 0; i < gravities.length; ++i)
				priorities[i] = measureBalloon(balloonView, gravities[i],
						gravities.length - i);
			// figure out what it decided
			int maxPriority = 0;
			for (int i = 0; i < gravities.length; ++i )
				if (priorities[i] > priorities[maxPriority])
					maxPriority = i;
			// measure it again
			int gravity = gravities[maxPriority];
			int ph = 0;
			int pv = 0;
			// The second measurement counts the space on the anchor's side as used, so for TOP the
			// balloon is limited to the height below the anchor.
			switch (gravity) {
			case Gravity.TOP:
				pv = lp.anchorRect.bottom;
				break;
			case Gravity.BOTTOM:
				pv = getHeight() - lp.anchorRect.top;
				break;
			case Gravity.LEFT:
				ph = lp.anchorRect.right;
				break;
			case Gravity.RIGHT:
				ph = getWidth() - lp.anchorRect.left;
				break;
			default:
				ph = getWidth() - lp.anchorRect.width();
				pv = getHeight() - lp.anchorRect.height();
				break;
			}
			balloonView.setGravity(gravity);
			measureChildWithMargins(balloonView, MeasureSpec.makeMeasureSpec(
					getWidth(), MeasureSpec.AT_MOST), ph, MeasureSpec.makeMeasureSpec(
					getHeight(), MeasureSpec.AT_MOST), pv);
		}
		private int measureBalloon(BalloonView balloonView, int gravity,
				int defaultPriority) {
			BalloonLayerView.LayoutParams lp =
					(BalloonLayerView.LayoutParams)
					balloonView.getLayoutParams();
			int priority = defaultPriority;
			balloonView.setGravity(gravity);
			measureChildWithMargins(balloonView, MeasureSpec.makeMeasureSpec(
					getWidth(), MeasureSpec.AT_MOST), 0, MeasureSpec.makeMeasureSpec(
					getHeight(), MeasureSpec.AT_MOST), 0);
			int margins;
			switch (gravity) {
			default:
			case Gravity.CENTER:
				// For centre, the free space is whatever remains inside the anchor rectangle,
				// taking the tighter of the two dimensions.
				margins = Math.min(
						lp.anchorRect.width()
						- getPaddingLeft() - getPaddingRight()
						- lp.leftMargin - lp.rightMargin
						- balloonView.getMeasuredWidth(),
						lp.anchorRect.height()
						- getPaddingTop() - getPaddingBottom()
						- lp.topMargin - lp.bottomMargin
						- balloonView.getMeasuredHeight());
				break;
			case Gravity.TOP:
				margins = getHeight() - lp.anchorRect.bottom
						- getPaddingBottom()
						- lp.topMargin - lp.bottomMargin
						- balloonView.getMeasuredHeight();
				break;
			case Gravity.BOTTOM:
				margins = lp.anchorRect.top - getPaddingTop()
						- lp.topMargin - lp.bottomMargin
						- balloonView.getMeasuredHeight();
				break;
			case Gravity.LEFT:
				margins = getWidth() - lp.anchorRect.right
						- getPaddingRight()
						- lp.leftMargin - lp.rightMargin
						- balloonView.getMeasuredWidth();
				break;
			case Gravity.RIGHT:
				margins = lp.anchorRect.left - getPaddingLeft() -
						lp.leftMargin - lp.rightMargin -
						balloonView.getMeasuredWidth();
				break;
			}
			// A negative value means the balloon does not fit on that side, and it becomes the
			// priority so that smaller shortfalls rank higher.
			if (margins < 0)
				priority = margins;
			return priority;
		}
	}
}
