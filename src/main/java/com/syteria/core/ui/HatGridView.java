/*
 * Keeps a vertical LinearLayout hat as a child of the grid, holding the tip, body and brim views
 * in that order. onStruct measures the hat at full width and uses its height as the grid's top
 * space, so the rows start below it. onLayout and visualize move the hat to minus the viewport
 * top, so it scrolls with the items. Item taps and long presses are passed to the listeners along
 * with the item's view.
 */
package com.syteria.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A grid with a "hat" above its items that scrolls with them, written from its callers
 * (NavigationView, SearchTextControllerBase): the hat holds a tip view, a body view and a brim
 * view, one above the other. Item taps and long presses go to the listeners.
 */
public class HatGridView extends GridItemsView {

	public interface OnItemClickListener {
		void onItemClick(HatGridView gridView, View itemView, int index);
	}

	public interface OnItemLongPressListener {
		void onItemLongPress(HatGridView gridView, View itemView, int index);
	}

	public static abstract class GridAdapter extends ItemsAdapterBase {
	}

	/**
	 * Created in the constructor and added as a child at once. setAdapter re-adds it if it has
	 * lost its parent.
	 */
	private final LinearLayout mHatView;
	private View mHatTipView = null, mHatBodyView = null, mBrimView = null;
	private OnItemClickListener mOnItemClickListener = null;
	private OnItemLongPressListener mOnItemLongPressListener = null;

	public HatGridView(Context context) {
		this(context, null);
	}

	public HatGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHatView = new LinearLayout(context);
		mHatView.setOrientation(LinearLayout.VERTICAL);
		addView(mHatView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongPressListener(OnItemLongPressListener listener) {
		mOnItemLongPressListener = listener;
	}

	public void setHatTipView(int layoutId) {
		// Inflating without attaching gives the view layout params from mHatView. setHatPart then
		// adds it.
		setHatPart(0, LayoutInflater.from(getContext()).inflate(layoutId, mHatView, false));
	}

	public void setHatBodyView(int layoutId) {
		setHatPart(1, LayoutInflater.from(getContext()).inflate(layoutId, mHatView, false));
	}

	public View getHatBodyView() {
		return mHatBodyView;
	}

	public void setBrimView(View brimView) {
		setHatPart(2, brimView);
	}

	private void setHatPart(int part, View view) {
		// Rebuilds the order tip, body, brim whatever part is being set. part must be 0, 1 or 2.
		View[] parts = { mHatTipView, mHatBodyView, mBrimView };
		parts[part] = view;
		mHatTipView = parts[0];
		mHatBodyView = parts[1];
		mBrimView = parts[2];
		// Every part is removed and the non-null ones are re-added in order. Passing null
		// therefore removes that part.
		mHatView.removeAllViews();
		for (View each : parts) {
			if (each != null)
				mHatView.addView(each);
		}
		invalidateStruct();
	}

	@Override
	public void setAdapter(ItemsAdapter adapter) {
		super.setAdapter(adapter);
		// The hat is added again if it has no parent after the adapter is set.
		if (mHatView.getParent() == null)
			addView(mHatView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected int onStruct(int measureSpecW, int measureSpecH) {
		mHatView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureSpecW), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// setTopSpace is called only when the hat height changes, which avoids asking for another
		// restructure while one is in progress.
		setTopSpaceQuietly(mHatView.getMeasuredHeight());
		return super.onStruct(measureSpecW, measureSpecH);
	}

	/**
	 * Starts at -1, so the first measured height, even 0, is passed to setTopSpace.
	 */
	private int mHatHeight = -1;

	private void setTopSpaceQuietly(int height) {
		if (height != mHatHeight) {
			mHatHeight = height;
			setTopSpace(height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// For example, with the viewport scrolled to top 150, the hat is laid out at y=-150 and is
		// partly or wholly scrolled off.
		int y = -getViewportBounds().top;
		mHatView.layout(0, y, right - left, y + mHatView.getMeasuredHeight());
	}

	@Override
	protected void visualize() {
		super.visualize();
		// The hat is placed again on each visualize, but only while it is this view's child and
		// has been measured to a nonzero height.
		if (mHatView.getParent() == this && mHatView.getMeasuredHeight() > 0) {
			int y = -getViewportBounds().top;
			mHatView.layout(0, y, getWidth(), y + mHatView.getMeasuredHeight());
		}
	}

	@Override
	protected void onItemTapped(int index) {
		if (mOnItemClickListener != null)
			mOnItemClickListener.onItemClick(this, getItemView(index), index);
	}

	@Override
	protected void onItemLongPressed(int index) {
		if (mOnItemLongPressListener != null)
			mOnItemLongPressListener.onItemLongPress(this, getItemView(index), index);
	}
}
