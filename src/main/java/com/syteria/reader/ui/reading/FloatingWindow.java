/*
 * Shows content in a full-screen dialog whose bubble popup points at a region of the page. The
 * constructor inflates the bubble, loads the note layout as its center and picks light or night
 * background and arrow drawables from the reading feature's mode. Callers add content with
 * setChildView, then call show with focus rectangles, which positions the bubble and opens the
 * dialog if it is hidden. A touch release that reaches the dialog dismisses it, and dismiss then
 * runs any registered callback.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syteria.core.ui.LinearScrollView;
import com.syteria.reader.ui.general.BubbleFloatingView;
import com.syteria.reader.ui.general.FullScreenDialog;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

public class FloatingWindow extends FullScreenDialog {
	private final ReadingFeature mReadingFeature;
	private LinearScrollView mContentScrollView;
	private Runnable mDismissCallback;
	private BubbleFloatingView mBubbleFloatingView;
	private ViewGroup mCenterView;

	public FloatingWindow(Context context, ReadingFeature readingFeature) {
		super(context, true);
		mReadingFeature = readingFeature;
		mBubbleFloatingView = (BubbleFloatingView) LayoutInflater.from(context).inflate(R.layout.general__bubble_floating_view, null);
		setContentView(mBubbleFloatingView);
		mBubbleFloatingView.setCenterViewResource(R.layout.reading__note_view);
		mCenterView = (ViewGroup) mBubbleFloatingView.getCenterView();
		if (mReadingFeature.inNightMode()) {
			mCenterView.setBackgroundResource(R.drawable.reading__shared__floating_background2);
			// The shadow insets are identical in both modes; only the background and arrow
			// drawables differ.
			mBubbleFloatingView.setCenterViewShadow(PublicFunc.dip2px(getContext(), 13.75f), PublicFunc.dip2px(getContext(), 7.75f), 
					PublicFunc.dip2px(getContext(), 13.75f), PublicFunc.dip2px(getContext(), 10.75f));
			mBubbleFloatingView.setUpArrow(R.drawable.reading__shared__floating_top_pointer2);
			mBubbleFloatingView.setDownArrow(R.drawable.reading__shared__floating_bottom_pointer2);
		} else {
			mCenterView.setBackgroundResource(R.drawable.reading__shared__floating_background1);
			mBubbleFloatingView.setCenterViewShadow(PublicFunc.dip2px(getContext(), 13.75f), PublicFunc.dip2px(getContext(), 7.75f), 
					PublicFunc.dip2px(getContext(), 13.75f), PublicFunc.dip2px(getContext(), 10.75f));
			mBubbleFloatingView.setUpArrow(R.drawable.reading__shared__floating_top_pointer1);
			mBubbleFloatingView.setDownArrow(R.drawable.reading__shared__floating_bottom_pointer1);
		}
	}

	public FloatingWindow(Context context, View.OnClickListener listener, ReadingFeature readingFeature) {
		this(context, readingFeature);
		// A click listener makes the center view consume its taps, so taps on the bubble go to the
		// listener instead of reaching onTouchEvent and dismissing the dialog.
		mCenterView.setOnClickListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean r = false;
		// DOWN returns true so the dialog keeps receiving the gesture, UP closes it, and every
		// other action, such as move or cancel, falls through to default handling.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				r = true;
				break;
			case MotionEvent.ACTION_UP:
				r = true;
				dismiss();
				break;
			default:
				r = super.onTouchEvent(event);
				break;
		}
		return r;
	}

	public void setChildView(View v, int width, int height, boolean isScrollSensitive) {
		// A new scroll view is built on each call, and removeAllViews below discards the previous
		// content, so only the last child passed in is shown.
		mContentScrollView = new LinearScrollView(getContext());
		mContentScrollView.setFadingEdgeLength(0);
		mContentScrollView.setClipChildren(true);
		mContentScrollView.setBackgroundColor(0x0);
		mContentScrollView.setPadding(PublicFunc.dip2px(getContext(), 8.0f), 0, PublicFunc.dip2px(getContext(), 8.0f), 0);
		mContentScrollView.setOrientation(LinearLayout.VERTICAL);
		mContentScrollView.addView(v, new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		mContentScrollView.setScrollSensitive(v, isScrollSensitive);
		mCenterView.removeAllViews();
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Cap the content height at a third of the screen
		if (height > metrics.heightPixels / 3) {
			mCenterView.addView(mContentScrollView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				metrics.heightPixels / 3);
		} else {
			mCenterView.addView(mContentScrollView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Replaces the drawables that the constructor chose for day or night mode.
	 */
	public void setBackgroundResource(int mainbg, int uparrow, int downarrow) {
		mCenterView.setBackgroundResource(mainbg);
		mBubbleFloatingView.setUpArrow(uparrow);
		mBubbleFloatingView.setDownArrow(downarrow);
	}

	public void setContentViewPadding(int left, int top, int right, int bottom) {
		// Padding goes to the scroll view once setChildView has run, otherwise to the bare center
		// view.
		if (mContentScrollView != null) {
			mContentScrollView.setPadding(left, top, right, bottom);
		} else {
			mCenterView.setPadding(left, top, right, bottom);
		}
	}

	public void show(Rect[] focus) {
		// The dialog is only shown when hidden, so calling this again while visible updates the
		// bubble without reopening the dialog.
		mBubbleFloatingView.show(focus, true, 500);
		if (!isShowing())
			show();
	}

	public void setDismissCallBack(Runnable runnable) {
		mDismissCallback = runnable;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The callback runs after the dialog closes on every dismiss, including one triggered by a
		// touch release.
		if (mDismissCallback != null)
			mDismissCallback.run();
	}
}
