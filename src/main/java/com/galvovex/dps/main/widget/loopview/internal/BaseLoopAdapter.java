/*
 * Builds one ImageView per pager page, loads its picture by URL through the shared ImageLoader,
 * and maps each pager position back to a real item by remainder. With two or more items the count
 * is ROUNDS times the item count, so the pager can move a long way in one direction; with zero or
 * one item the count equals the item count. Replacing the data rebuilds every page, because no
 * page object is ever reported as still in place.
 */
package com.galvovex.dps.main.widget.loopview.internal;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pages of a loop banner: one picture per item, many times over so the pager can keep going
 * forward; a tap reports the item's position.
 */
public class BaseLoopAdapter extends PagerAdapter {

	/** How many rounds of the items the pager holds. */
	static final int ROUNDS = 1000;

	public interface OnItemClickListener {
		void onItemClick(PagerAdapter parent, View view, int position, int realPosition);
	}

	private final Context mContext;
	private LoopData mLoopData;
	private OnItemClickListener mOnItemClickListener;

	public BaseLoopAdapter(Context context, LoopData loopData) {
		mContext = context;
		mLoopData = loopData;
	}

	public void setLoopData(LoopData loopData) {
		mLoopData = loopData;
		notifyDataSetChanged();
	}

	public LoopData getLoopData() {
		return mLoopData;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public int getRealCount() {
		return mLoopData == null || mLoopData.items == null ? 0 : mLoopData.items.size();
	}

	@Override
	public int getCount() {
		return getRealCount() <= 1 ? getRealCount() : getRealCount() * ROUNDS;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// For example, with 3 items, pager position 1501 gives item 1. The pager only asks for
		// positions below getCount, so the real count is at least 1 here.
		final int realPosition = position % getRealCount();
		final ImageView view = new ImageView(mContext);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(mLoopData.items.get(realPosition).imgUrl, view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(BaseLoopAdapter.this, v, position, realPosition);
				}
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
