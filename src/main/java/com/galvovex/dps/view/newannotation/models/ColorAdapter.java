/*
 * Feeds a grid or list of color swatches for picking a pen color. Each position indexes three
 * parallel arrays: the color value, an unselected drawable and a selected drawable; getView shows
 * the selected drawable only at mCurrentPosition.
 */
package com.galvovex.dps.view.newannotation.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

public class ColorAdapter extends BaseAdapter {

	/**
	 * All three arrays hold 12 entries in matching order; getCount uses colors.length, so a new
	 * color needs drawables at the same index in both drawable arrays, or getView throws.
	 */
	public final static int[] colors = { -65536, -111102, -215807,
			-336896, -13590229, -16542068, -16562045, -16045182,
			-10611784, -6356612, -16777216, -1 };
	public final static int[] drawable_unse = { R.drawable.draw_red_unse,
			R.drawable.draw_pink_unse, R.drawable.draw_orange_unse,
			R.drawable.draw_yellow_unse, R.drawable.draw_green_unse,
			R.drawable.draw_cyan_unse, R.drawable.draw_blue_unse,
			R.drawable.draw_darkblue_unse, R.drawable.draw_purple_unse,
			R.drawable.draw_fuchsia_unse, R.drawable.draw_black_unse,
			R.drawable.draw_white_unse };
	public final static int[] drawable_se = { R.drawable.draw_red_se,
			R.drawable.draw_pink_se, R.drawable.draw_orange_se,
			R.drawable.draw_yellow_se, R.drawable.draw_green_se,
			R.drawable.draw_cyan_se, R.drawable.draw_blue_se,
			R.drawable.draw_darkblue_se, R.drawable.draw_purple_se,
			R.drawable.draw_fuchsia_se, R.drawable.draw_black_se,
			R.drawable.draw_white_se };

	private Context mContext;

	/**
	 * Swatch cells are square, each side from AndroidUtils.transform(32).
	 */
	private static final int WIDTH = AndroidUtils.transform(32);
	private static final int HEIGHT = AndroidUtils.transform(32);

	/**
	 * Starts at 0, so the first swatch shows as selected until setCurrentPosition is called.
	 */
	private int mCurrentPosition = 0;

	public ColorAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Layout params are set only on new views; a recycled view keeps its params and only its
		// background is updated below.
		if (convertView == null) {
			convertView = new View(mContext);
			AbsListView.LayoutParams mLp = new AbsListView.LayoutParams(WIDTH,
					HEIGHT);
			convertView.setLayoutParams(mLp);
		}
		if (mCurrentPosition == position) {
			convertView.setBackgroundResource(drawable_se[position]);
		} else {
			convertView.setBackgroundResource(drawable_unse[position]);
		}
		return convertView;
	}

	/**
	 * Only stores the index; existing cells keep their old background until the list rebinds them,
	 * for example after notifyDataSetChanged.
	 */
	public void setCurrentPosition(int mCurrentPosition) {
		this.mCurrentPosition = mCurrentPosition;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

}
