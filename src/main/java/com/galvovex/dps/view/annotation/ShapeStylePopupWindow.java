/*
 * Shows a grid popup of twenty drawing shapes. Tapping one reports its key to an
 * onShapeStyleSelected callback, sets the anchor view's background to that shape's icon and
 * redraws the grid so the tapped cell is highlighted. Keys, shapes and the three drawable arrays
 * are parallel and indexed by the same grid position. mCurrentPosition holds the highlighted cell,
 * with -1 meaning none; show resets it to -1 for the select, splines and earser modes. One
 * constructor forwards selections to OnClickButtonsListener.onShapeStyleSelected; the other takes
 * the callback directly.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

public class ShapeStylePopupWindow {
	private Context mContext;

	private GridView mShapeStyleGridView;

	private PopupWindow mShapeStylePopupWindow;

	/**
	 * Set only by the first constructor and used only by the wrapper callback it installs.
	 */
	private OnClickButtonsListener onCkickButtonsListener;

	private ShapeStyleAdapter mShapeStyleAdapter;

	/**
	 * Popup width in transformed units, also used to center the popup under its anchor.
	 */
	private static final int WIDTH = AndroidUtils.transform(390);

	/**
	 * Grid columns per row, used with EveryLineHeight and SPACE to size the popup height.
	 */
	private static final int EveryLineCount = 5;

	private static final int EveryLineHeight = 75;

	private static final int SPACE = 30;

	private View mShapeStyleView;

	// 记录当前被选中样式的位置
	private int mCurrentPosition = -1;

	/**
	 * If this is null, taps on grid cells do nothing, not even change the highlight.
	 */
	private onShapeStyleSelected onStyleSelected;

	/**
	 * Keys passed to the selection callback. Index i here must match index i in shapes and in all
	 * three drawable arrays.
	 */
	public final String[] Keys = { "line", "rect", "square", "ellipse", "circle",
            "triangle", "diamond", "polygon", "parallelogram", "quadrangle", "lines", "grid", "cuboid", "cube",
            "cylinder", "halfcylinder", "torus", "halftorus","arc_compass","arc_cse"};

	/**
	 * Chinese display labels; the adapter uses this array's length as the grid's item count.
	 */
	public final String[] shapes = { "直线段", "矩形", "正方形", "椭圆", "圆", "三角形",
            "菱形", "多边形", "平行四边形", "四边形", "折线", "网格", "长方体", "正方体", "圆柱体", "半圆柱体", "圆环体",
            "半圆环体","圆规圆弧","圆心圆弧"};

	/**
	 * Unselected cell images.
	 */
	public final int[] drawables_unse = { R.drawable.draw_line_unse, R.drawable.draw_rect_unse,
            R.drawable.draw_square_unse, R.drawable.draw_ellipse_unse, R.drawable.draw_circle_unse,
            R.drawable.draw_triangle_unse, R.drawable.draw_diamond_unse, R.drawable.draw_polygon_unse,
            R.drawable.draw_parallelogram_unse, R.drawable.draw_quadrangle_unse, R.drawable.draw_lines_unse,
            R.drawable.draw_grid_unse, R.drawable.draw_cuboid_unse, R.drawable.draw_cube_unse,
            R.drawable.draw_cylinder_unse, R.drawable.draw_halfcylinder_unse, R.drawable.draw_torus_unse,
            R.drawable.draw_halftorus_unse,R.drawable.draw_arc_compass_unse,R.drawable.draw_arc_cse_unse };

	/**
	 * Highlighted cell images, shown for the cell at mCurrentPosition.
	 */
	public final int[] drawables_se = { R.drawable.draw_line_se, R.drawable.draw_rect_se,
            R.drawable.draw_square_se, R.drawable.draw_ellipse_se, R.drawable.draw_circle_se,
            R.drawable.draw_triangle_se, R.drawable.draw_diamond_se, R.drawable.draw_polygon_se,
            R.drawable.draw_parallelogram_se, R.drawable.draw_quadrangle_se, R.drawable.draw_lines_se,
            R.drawable.draw_grid_se, R.drawable.draw_cuboid_se, R.drawable.draw_cube_se,
            R.drawable.draw_cylinder_se, R.drawable.draw_halfcylinder_se, R.drawable.draw_torus_se,
            R.drawable.draw_halftorus_se,R.drawable.draw_arc_compass_se,R.drawable.draw_arc_cse_se };

	/**
	 * Icons put on the anchor view after a shape is picked.
	 */
	public final int[] drawables_icon = { R.drawable.draw_line_icon, R.drawable.draw_rect_icon,
            R.drawable.draw_square_icon, R.drawable.draw_ellipse_icon, R.drawable.draw_circle_icon,
            R.drawable.draw_triangle_icon, R.drawable.draw_diamond_icon, R.drawable.draw_polygon_icon,
            R.drawable.draw_parallelogram_icon, R.drawable.draw_quadrangle_icon, R.drawable.draw_lines_icon,
            R.drawable.draw_grid_icon, R.drawable.draw_cuboid_icon, R.drawable.draw_cube_icon,
            R.drawable.draw_cylinder_icon, R.drawable.draw_halfcylinder_icon, R.drawable.draw_torus_icon,
            R.drawable.draw_halftorus_icon,R.drawable.draw_arc_compass_icon,R.drawable.draw_arc_cse_icon};

	public ShapeStylePopupWindow(Context context, OnClickButtonsListener onListener, View v) {
		this.mContext = context;
		this.onCkickButtonsListener = onListener;
		this.mShapeStyleView = v;

		initLayout();

		// Wraps the outer listener so grid taps reach OnClickButtonsListener.onShapeStyleSelected.
		setShapeStyleSelected(new onShapeStyleSelected() {

			@Override
			public void onStyleSelected(String shape) {
				onCkickButtonsListener.onShapeStyleSelected(shape);
			}
		});
	}

	/**
	 * Leaves onCkickButtonsListener null; the callback given here is called directly.
	 */
	public ShapeStylePopupWindow(Context context, onShapeStyleSelected onShapeStyleSelected, View v) {
		this.mContext = context;
		this.mShapeStyleView = v;

		initLayout();
		setShapeStyleSelected(onShapeStyleSelected);
	}

	/*
	 * 设置样式被选中后的回调
	 */
	public void setShapeStyleSelected(onShapeStyleSelected onSelected) {
		this.onStyleSelected = onSelected;
	}

	private void initLayout() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.annotation_linestyle_grid, null);

		mShapeStyleGridView = (GridView) view.findViewById(R.id.shapeGridView);

		// initLayout runs once per constructor, so the adapter is always created here.
		if (mShapeStyleAdapter == null) {
			mShapeStyleAdapter = new ShapeStyleAdapter(mContext);
		}

		mShapeStyleGridView.setAdapter(mShapeStyleAdapter);

		mShapeStylePopupWindow = new PopupWindow(mContext);
		mShapeStylePopupWindow.setContentView(view);

		mShapeStylePopupWindow.setWidth(WIDTH);

		// With 20 keys and 5 per row, getLines gives 4, so the height is transform(4 * 75 + 30) =
		// transform(330).
		int PopupWindowHeight = AndroidUtils.transform(getLines(Keys.length, EveryLineCount) * EveryLineHeight + SPACE);

		mShapeStylePopupWindow.setHeight(PopupWindowHeight);

		mShapeStylePopupWindow.setOutsideTouchable(false);
		mShapeStylePopupWindow.setFocusable(true);
		mShapeStylePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mShapeStylePopupWindow.update();
	}

	/*
	 * 得到Gridview的行数
	 */
	int getLines(int counts, int every_line_count) {
		// Ceiling division: 20 items at 5 per row give 4 rows, 21 give 5, and 0 gives 0.
		if (counts % every_line_count == 0) {
			return counts / every_line_count;
		} else {
			return counts / every_line_count + 1;
		}
	}

	public void show(View v, String currentShapes) {

		// A null shape or any shape other than the three listed keeps the previous highlight.
		if (currentShapes != null) {
			if (currentShapes.equals("select") || currentShapes.equals("splines")
					|| currentShapes.equals("earser")) {
				mCurrentPosition = -1;
			}
		}

		// Centers the popup under the anchor, 5 pixels below it.
		mShapeStylePopupWindow.showAsDropDown(v, -(WIDTH / 2) + v.getWidth() / 2, 5);
	}
	
	/**
	 * Unlike show, this never resets the highlighted position.
	 */
	public void showAtLocation(View parent,int gravity, int x, int y){
		this.mShapeStylePopupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		this.mShapeStylePopupWindow.dismiss();
	}

	/**
	 * Binds each grid cell to the highlighted or plain drawable and installs that cell's click
	 * handler. Recycled views reuse their ViewHolder instead of looking the ImageView up again.
	 */
	class ShapeStyleAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public ShapeStyleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return shapes.length;
		}

		@Override
		public Object getItem(int position) {
			return shapes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.annotation_linestyle_grid_item, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.shapestyle_imageView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (mCurrentPosition == position) {
				viewHolder.imageView.setBackgroundResource(drawables_se[position]);
			} else {
				viewHolder.imageView.setBackgroundResource(drawables_unse[position]);
			}

			// A new listener is attached on every bind so it captures this cell's position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onStyleSelected != null) {
						mCurrentPosition = position;
						onStyleSelected.onStyleSelected(Keys[position]);
						mShapeStyleView.setBackgroundResource(drawables_icon[position]);
						// Redraws all cells so the old highlight clears and the new one shows.
						notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			public ImageView imageView;
		}
	}

	public interface onShapeStyleSelected {
		void onStyleSelected(String style);
	}

	/*
	 * 直接设置PopWindow消失时的监听
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		this.mShapeStylePopupWindow.setOnDismissListener(onDismissListener);
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	/**
	 * Does not refresh the grid; the new highlight appears the next time cells are bound.
	 */
	public void setCurrentPasition(int position) {
		mCurrentPosition = position;
	}

	public void resetCurrentPosition() {
		mCurrentPosition = -1;
	}

}
