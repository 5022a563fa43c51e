/*
 * Supplies a grid with twelve fixed colour swatches. colors, drawable_unse and drawable_se are
 * parallel arrays indexed by position, and getView gives the selected drawable only to
 * mCurrentPosition. Selection changes only through setCurrentPosition, and the grid redraws only
 * after the caller calls notifyDataSetChanged.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

public class ColorAdapter extends BaseAdapter {
	private Context mContext;
	private int mCurrentPosition = 0;
	/**
	 * Opaque ARGB values (alpha 0xff). getCount uses this length to index both drawable arrays, so
	 * all three arrays must keep the same length and order.
	 */
	public static final int[] colors = new int[] { 0xffff0000, 0xfffe4e02,
			0xfffcb501, 0xfffadc00, 0xff30a12b, 0xff03968c, 0xff034883,
			0xff0b2b82, 0xff5e13b8, 0xff9f017c, 0xff000000, 0xffffffff, };
	public static final int[] drawable_unse = { R.drawable.draw_red_unse,
			R.drawable.draw_pink_unse, R.drawable.draw_orange_unse,
			R.drawable.draw_yellow_unse, R.drawable.draw_green_unse,
			R.drawable.draw_cyan_unse, R.drawable.draw_blue_unse,
			R.drawable.draw_darkblue_unse, R.drawable.draw_purple_unse,
			R.drawable.draw_fuchsia_unse, R.drawable.draw_black_unse,
			R.drawable.draw_white_unse, };
	public static final int[] drawable_se = { R.drawable.draw_red_se,
			R.drawable.draw_pink_se, R.drawable.draw_orange_se,
			R.drawable.draw_yellow_se, R.drawable.draw_green_se,
			R.drawable.draw_cyan_se, R.drawable.draw_blue_se,
			R.drawable.draw_darkblue_se, R.drawable.draw_purple_se,
			R.drawable.draw_fuchsia_se, R.drawable.draw_black_se,
			R.drawable.draw_white_se, };

	private static final int WIDTH = AndroidUtils.transform(32);
	private static final int HEIGHT = AndroidUtils.transform(32);

	public ColorAdapter(Context context) {
		this.mContext = context;
	}

	public int getCount() {
		return colors.length;
	}

	/**
	 * Returns the colour boxed as an Integer.
	 */
	public Object getItem(int position) {
		return colors[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled view keeps its fixed size, and its background is reset for every position, so a
	 * swatch that was selected before is redrawn as unselected.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new View(mContext);
			convertView.setLayoutParams(new AbsListView.LayoutParams(WIDTH,
					HEIGHT));
		}
		if (mCurrentPosition == position) {
			convertView.setBackgroundResource(drawable_se[position]);
		} else {
			convertView.setBackgroundResource(drawable_unse[position]);
		}
		return convertView;
	}

	/**
	 * No bounds check is made; a position outside 0 to 11 matches no swatch, so every swatch is
	 * drawn unselected.
	 */
	public void setCurrentPosition(int position) {
		mCurrentPosition = position;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}
}
