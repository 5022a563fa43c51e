/*
 * Shows a popup grid of shape tools and reports which one the user taps. Five parallel arrays are
 * indexed by grid position: Keys gives the string sent to the listener, shapes gives the item
 * count, and the three drawable arrays give the unselected, selected and toolbar icon images. A
 * tap stores its position in mCurrentPosition, reports Keys[position], puts the matching icon on
 * the external shape button and redraws the grid so only that cell shows its selected image. The
 * popup is built once in the constructor, so show, dismiss and the position setters only change
 * that existing window and its selection state.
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

public class PdfShapeStylePopupWindow {
	private Context mContext;
	private View mShapeStyleView;
	private GridView mShapeStyleGridView;
	private ShapeStyleAdapter mShapeStyleAdapter;
	private PopupWindow mShapeStylePopupWindow;
	private onShapeStyleSelected onStyleSelected;
	private PdfOnClickButtonsListener onCkickButtonsListener;
	/**
	 * -1 means no item is highlighted, because no grid position ever equals it.
	 */
	private int mCurrentPosition = -1;// 选中形状选项位置，默认为-1

	/**
	 * Used only to work out the row count for the popup height; the GridView's own column count
	 * comes from its layout.
	 */
	private static final int EveryLineCount = 5;// 每行5个view
	private static final int SPACE = 30;// 每行的间距
	/**
	 * The value has already passed through AndroidUtils.transform. The same constant is used again
	 * by show() to centre the popup under its anchor.
	 */
	private static final int WIDTH = AndroidUtils.transform(390);// PopupWindow的宽度
	/**
	 * Row height and spacing are left untransformed here and pass through AndroidUtils.transform
	 * together in initLayout.
	 */
	private static final int EveryLineHeight = 75;
	/**
	 * Each array below must keep this same length and order, because every one is read with the
	 * same grid position. Each has 20 entries now.
	 */
	public final String[] Keys = { "line", "rect", "square", "ellipse",
			"circle", "triangle", "diamond", "polygon", "parallelogram",
			"quadrangle", "lines", "grid", "cuboid", "cube", "cylinder",
			"halfcylinder", "torus", "halftorus", "arc_compass", "arc_cse", };
	public final String[] shapes = { "直线段", "矩形", "正方形", "椭圆", "圆", "三角形", "菱形",
			"多边形", "平行四边形", "四边形", "折线", "网格", "长方体", "正方体", "圆柱体", "半圆柱体", "圆环体",
			"半圆环体", "圆规圆弧", "圆心圆弧" };
	public final int[] drawables_unse = { R.drawable.draw_line_unse,
			R.drawable.draw_rect_unse, R.drawable.draw_square_unse,
			R.drawable.draw_ellipse_unse, R.drawable.draw_circle_unse,
			R.drawable.draw_triangle_unse, R.drawable.draw_diamond_unse,
			R.drawable.draw_polygon_unse, R.drawable.draw_parallelogram_unse,
			R.drawable.draw_quadrangle_unse, R.drawable.draw_lines_unse,
			R.drawable.draw_grid_unse, R.drawable.draw_cuboid_unse,
			R.drawable.draw_cube_unse, R.drawable.draw_cylinder_unse,
			R.drawable.draw_halfcylinder_unse, R.drawable.draw_torus_unse,
			R.drawable.draw_halftorus_unse, R.drawable.draw_arc_compass_unse,
			R.drawable.draw_arc_cse_unse };
	public final int[] drawables_se = { R.drawable.draw_line_se,
			R.drawable.draw_rect_se, R.drawable.draw_square_se,
			R.drawable.draw_ellipse_se, R.drawable.draw_circle_se,
			R.drawable.draw_triangle_se, R.drawable.draw_diamond_se,
			R.drawable.draw_polygon_se, R.drawable.draw_parallelogram_se,
			R.drawable.draw_quadrangle_se, R.drawable.draw_lines_se,
			R.drawable.draw_grid_se, R.drawable.draw_cuboid_se,
			R.drawable.draw_cube_se, R.drawable.draw_cylinder_se,
			R.drawable.draw_halfcylinder_se, R.drawable.draw_torus_se,
			R.drawable.draw_halftorus_se, R.drawable.draw_arc_compass_se,
			R.drawable.draw_arc_cse_se };

	public final int[] drawables_icon = { R.drawable.draw_line_icon,
			R.drawable.draw_rect_icon, R.drawable.draw_square_icon,
			R.drawable.draw_ellipse_icon, R.drawable.draw_circle_icon,
			R.drawable.draw_triangle_icon, R.drawable.draw_diamond_icon,
			R.drawable.draw_polygon_icon, R.drawable.draw_parallelogram_icon,
			R.drawable.draw_quadrangle_icon, R.drawable.draw_lines_icon,
			R.drawable.draw_grid_icon, R.drawable.draw_cuboid_icon,
			R.drawable.draw_cube_icon, R.drawable.draw_cylinder_icon,
			R.drawable.draw_halfcylinder_icon, R.drawable.draw_torus_icon,
			R.drawable.draw_halftorus_icon, R.drawable.draw_arc_compass_icon,
			R.drawable.draw_arc_cse_icon };

	/**
	 * Forwards each chosen key to the button listener's onShapeStyleSelected. initLayout must run
	 * before any show call, because it creates the PopupWindow.
	 */
	public PdfShapeStylePopupWindow(final Context mContext,
			PdfOnClickButtonsListener onCkickButtonsListener,
			View mShapeStyleView) {
		super();
		this.mContext = mContext;
		this.onCkickButtonsListener = onCkickButtonsListener;
		this.mShapeStyleView = mShapeStyleView;
		initLayout();
		setShapeStyleSelected(new onShapeStyleSelected() {
			@Override
			public void onStyleSelected(String shapeStyle) {
				PdfShapeStylePopupWindow.this.onCkickButtonsListener
						.onShapeStyleSelected(shapeStyle);
			}
		});
	}
	
	/**
	 * Takes the selection callback directly and leaves onCkickButtonsListener unset.
	 */
	public PdfShapeStylePopupWindow(Context context,
			onShapeStyleSelected selected, View shapeStyleView) {
		mContext = context;
		mShapeStyleView = shapeStyleView;
		initLayout();
		setShapeStyleSelected(selected);
	}

	/**
	 * 提供外部调用的接口，用来监听选择了什么样式的笔或者形状，返回一个String， 具体对应参考 public final String[] Keys
	 * 
	 * @param onStyleSelected
	 */
	public void setShapeStyleSelected(onShapeStyleSelected onStyleSelected) {
		// If this is null, taps on grid items do nothing at all, and the highlight does not change
		// either.
		this.onStyleSelected = onStyleSelected;
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = layoutInflater.inflate(
				R.layout.annotation_linestyle_grid, null);
		mShapeStyleGridView = (GridView) layoutView
				.findViewById(R.id.shapeGridView);
		// Only creates the adapter if it is still null, so a second call would reuse the existing
		// adapter and its selection state.
		if (mShapeStyleAdapter == null)
			mShapeStyleAdapter = new ShapeStyleAdapter(mContext);
		mShapeStyleGridView.setAdapter(mShapeStyleAdapter);

		mShapeStylePopupWindow = new PopupWindow(mContext);// 实例化弹出窗口
		mShapeStylePopupWindow.setContentView(layoutView);
		mShapeStylePopupWindow.setWidth(WIDTH);
		// With 20 keys and 5 per row this gives 4 rows, so the height passed to transform is 4 *
		// 75 + 30 = 330.
		int lines = getLines(Keys.length, EveryLineCount);
		int height = AndroidUtils.transform(lines * EveryLineHeight + SPACE);
		mShapeStylePopupWindow.setHeight(height);
		mShapeStylePopupWindow.setOutsideTouchable(false);
		mShapeStylePopupWindow.setFocusable(true);
		mShapeStylePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mShapeStylePopupWindow.update();
	}

	/**
	 * Gives the grid one cell per entry in shapes. Each cell's background depends on
	 * mCurrentPosition, so calling notifyDataSetChanged redraws the old highlight and the new one.
	 */
	class ShapeStyleAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public ShapeStyleAdapter(final Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return shapes.length;
		}

		@Override
		public Object getItem(final int position) {
			return shapes[position];
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Recycled cells keep their ImageView in a tag so findViewById runs only when a cell
			// is first inflated.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.annotation_linestyle_grid_item, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.shapestyle_imageView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 根据选中位置设置背景图片
			if (mCurrentPosition == position)
				viewHolder.imageView.setBackgroundResource(drawables_se[position]);
			else
				viewHolder.imageView.setBackgroundResource(drawables_unse[position]);
			// The listener is set again on every bind, even for a recycled view. It captures this
			// call's position, so the recycled view cannot keep a stale position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (onStyleSelected != null) {
						// The position is stored before the callback runs and before the redraw.
						// The redraw then shows the selected drawable for this cell and the
						// unselected one for all other cells.
						mCurrentPosition = position;
						onStyleSelected.onStyleSelected(Keys[position]);
						mShapeStyleView
								.setBackgroundResource(drawables_icon[position]);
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

	/**
	 * 对外接口监听形状笔完成选择
	 */
	public interface onShapeStyleSelected {
		public void onStyleSelected(final String shapeStyle);
	}

	/**
	 * Ceiling division: 20 items at 5 per row gives 4 rows, and 21 items would give 4 + 1 = 5
	 * rows.
	 */
	int getLines(int counts, int every_line_count) {
		return counts % every_line_count == 0 ? counts / every_line_count
				: counts / every_line_count + 1;
	}

	/**
	 * 在锚点下方居中显示
	 * 
	 * @param anchor
	 */
	public void show(final View anchor, String shapeName) {
		// 把被中断的标志位置重新为-1
		if (shapeName != null
				&& (shapeName.equals("select") || shapeName.equals("splines") || shapeName
						.equals("earser")))
			mCurrentPosition = -1;
		// The x offset moves the popup's left edge left by half its width and right by half the
		// anchor's width, so the two centres line up. For example, a 390 px popup under a 100 px
		// anchor gets x = -195 + 50 = -145, and y = 5 drops it slightly below the anchor. Any
		// other shapeName, or null, keeps the current highlight.
		mShapeStylePopupWindow.showAsDropDown(anchor,
				-(WIDTH / 2) + (anchor.getWidth() / 2), 5);
	}

	public void showAtLocation(final View parent, int gravity, int x, int y) {
		mShapeStylePopupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mShapeStylePopupWindow.dismiss();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		mShapeStylePopupWindow.setOnDismissListener(onDismissListener);
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	/**
	 * No range check is made. A value outside 0 to 19 simply matches no cell, so every cell shows
	 * its unselected image.
	 */
	public void setCurrentPasition(int currentPosition) {
		this.mCurrentPosition = currentPosition;
	}
	public void resetCurrentPosition(){
		mCurrentPosition = -1;
	}
}
