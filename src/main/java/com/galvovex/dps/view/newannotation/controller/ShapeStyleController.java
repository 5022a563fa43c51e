/*
 * Shows a popup grid of shape choices and remembers which one is highlighted. Keys, shapes and the
 * three drawable arrays are parallel, so a grid position picks the same shape in each of them.
 * Tapping a cell stores its position in mCurrentPosition and passes the matching key to the
 * onShapeStyleSelected listener. If the listener accepts it, the anchor view takes the shape's
 * icon as its background. show() clears the highlight when the view helper's current command is
 * not a shape, then drops the popup centred under its anchor.
 */
package com.galvovex.dps.view.newannotation.controller;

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
import com.galvovex.dps.view.newannotation.interfaces.IBaseAnnotationImpl;

public class ShapeStyleController {

	private Context mContext;
	private PopupWindow mShapeStylePopupWindow;
	private GridView mShapeStyleGridView;
	
	private View mShapeStyleView;
	
	/**
	 * Popup width in transformed units. show() also uses it to centre the popup under its anchor.
	 */
	private static final int WIDTH = AndroidUtils.transform(390);
	private static final int SPACE = 30;
	/**
	 * The number of grid columns assumed when sizing the popup. It is combined with
	 * EveryLineHeight and SPACE in initLayout.
	 */
	private static final int EveryLineCount = 5;
	private IBaseAnnotationImpl mBaseAnnotationImpl;
	
	private onShapeStyleSelected onStyleSelected;
	
	private static final int EveryLineHeight = 75;
	private ShapeStyleAdapter mShapeStyleAdapter;
	
	/**
	 * Parallel arrays indexed by grid position, each with 20 entries. Adding a shape means
	 * inserting it at the same index in Keys, shapes and all three drawable arrays, or clicks will
	 * pick a mismatched key or icon.
	 */
	public final String[] Keys = {"line", "rect", "square", "ellipse","circle", "triangle", "diamond", "polygon", "parallel", "quadrangle",
									"lines", "grid", "cuboid", "cube", "cylinder",
									"halfcylinder", "torus", "halftorus", "arc_compass", "arc_cse"}; 
	
	public final String[] shapes = {"直线段", "矩形", "正方形", "椭圆", "圆", "三角形", "菱形", "多边形", "平行四边形", "四边形",
			"折线", "网格", "长方体", "正方体", "圆柱体",
			"半圆柱体", "圆环体", "半圆环体", "圆规圆弧", "圆心圆弧"};
	
	public final int[] drawables_unse = {R.drawable.draw_line_unse, R.drawable.draw_rect_unse, R.drawable.draw_square_unse, R.drawable.draw_ellipse_unse,
				R.drawable.draw_circle_unse, R.drawable.draw_triangle_unse, R.drawable.draw_diamond_unse, R.drawable.draw_polygon_unse,
				R.drawable.draw_parallelogram_unse, R.drawable.draw_quadrangle_unse,
				R.drawable.draw_lines_unse, R.drawable.draw_grid_unse, R.drawable.draw_cuboid_unse, R.drawable.draw_cube_unse,
				R.drawable.draw_cylinder_unse, R.drawable.draw_halfcylinder_unse, R.drawable.draw_torus_unse, R.drawable.draw_halftorus_unse,
				R.drawable.draw_arc_compass_unse, R.drawable.draw_arc_cse_unse};
		
		public final int[] drawables_se = {R.drawable.draw_line_se, R.drawable.draw_rect_se, R.drawable.draw_square_se, R.drawable.draw_ellipse_se,
				R.drawable.draw_circle_se, R.drawable.draw_triangle_se, R.drawable.draw_diamond_se, R.drawable.draw_polygon_se,
				R.drawable.draw_parallelogram_se, R.drawable.draw_quadrangle_se,
				R.drawable.draw_lines_se, R.drawable.draw_grid_se, R.drawable.draw_cuboid_se, R.drawable.draw_cube_se,
				R.drawable.draw_cylinder_se, R.drawable.draw_halfcylinder_se, R.drawable.draw_torus_se, R.drawable.draw_halftorus_se,
				R.drawable.draw_arc_compass_se, R.drawable.draw_arc_cse_se};
		
		public final int[] drawables_icon = {R.drawable.draw_line_icon, R.drawable.draw_rect_icon, R.drawable.draw_square_icon, R.drawable.draw_ellipse_icon,
				R.drawable.draw_circle_icon, R.drawable.draw_triangle_icon, R.drawable.draw_diamond_icon, R.drawable.draw_polygon_icon,
				R.drawable.draw_parallelogram_icon, R.drawable.draw_quadrangle_icon,
				R.drawable.draw_lines_icon, R.drawable.draw_grid_icon, R.drawable.draw_cuboid_icon, R.drawable.draw_cube_icon ,
				R.drawable.draw_cylinder_icon, R.drawable.draw_halfcylinder_icon, R.drawable.draw_torus_icon, R.drawable.draw_halftorus_icon,
				R.drawable.draw_arc_compass_icon, R.drawable.draw_arc_cse_icon};
	
	
	public ShapeStyleController(Context context, IBaseAnnotationImpl baseAnnotationImpl, View shareStyleView){
		mContext = context;
		mBaseAnnotationImpl = baseAnnotationImpl;
		mShapeStyleView = shareStyleView;
		initLayout();
		// The default listener forwards the key as a view-helper command. It returns false when
		// there is no helper, so the anchor icon stays unchanged.
		setShapeStyleSelected(new onShapeStyleSelected(){

			@Override
			public boolean onStyleSelected(String command) {
				if(mBaseAnnotationImpl.getViewHelper() != null){
		        	return mBaseAnnotationImpl.getViewHelper().setCommand(command);
		        }
		        return false;
			}
			
		});
	}

	/**
	 * Replaces the default listener. A null listener makes grid clicks do nothing, because onClick
	 * checks it first.
	 */
	public void setShapeStyleSelected(onShapeStyleSelected onListsener) {
		onStyleSelected = onListsener;
	}

	private void initLayout() {
		LayoutInflater ll = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = ll.inflate(R.layout.annotation_linestyle_grid, null);
		 
		mShapeStyleGridView = (GridView) v.findViewById(R.id.shapeGridView);

		if(mShapeStyleAdapter == null){
			mShapeStyleAdapter = new ShapeStyleAdapter(mContext);
		}
		mShapeStyleGridView.setAdapter(mShapeStyleAdapter);
		mShapeStylePopupWindow = new PopupWindow(mContext);
		mShapeStylePopupWindow.setContentView(v);
		mShapeStylePopupWindow.setWidth(WIDTH);
		// Popup height is rows times row height plus padding: 20 keys at 5 per row gives 4 rows,
		// and 4*75+30 = 330 before transform. The count comes from Keys.length, while the grid
		// shows shapes.length items.
		int height = AndroidUtils.transform(getLines(Keys.length, EveryLineCount)*EveryLineHeight + SPACE);
		mShapeStylePopupWindow.setHeight(height);
		mShapeStylePopupWindow.setOutsideTouchable(false);
		mShapeStylePopupWindow.setFocusable(true);
		mShapeStylePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mShapeStylePopupWindow.update();
	}
	
	/**
	 * Ceiling division: (20, 5) gives 4 rows and (21, 5) gives 4+1 = 5. An every_line_count of 0
	 * throws ArithmeticException.
	 */
	int getLines(int counts, int every_line_count){
		int lines = 0;
		if(counts % every_line_count == 0){
			lines = counts / every_line_count;
		}else{
			lines = counts / every_line_count + 1;
		}
		return lines;
	}
	
	public void show(View parent, PopupWindow.OnDismissListener onDismissListener){
		setOnDismissListener(onDismissListener);
		// With no view helper, the fallback "splines" counts as a non-shape command, so the
		// highlight is cleared.
		String command = "splines";
		if(mBaseAnnotationImpl.getViewHelper() != null){
			command = mBaseAnnotationImpl.getViewHelper().getCommand();
		}
		// Selecting, spline drawing and erasing are not grid shapes, so no cell stays highlighted
		// while they are active.
		if(command!= null && (command.equals("select") || command.equals("splines") || command.equals("earser"))){
			mCurrentPosition = -1;
		}
		// The x offset centres the popup on the anchor: for an anchor 100 wide, x = -WIDTH/2 + 50.
		// The y offset drops it 5 px below the anchor.
		mShapeStylePopupWindow.showAsDropDown(parent, -WIDTH/2 + parent.getWidth()/2, 5);
	}
	
	/**
	 * Unlike show(), this neither resets the highlight nor sets a dismiss listener.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y){
		mShapeStylePopupWindow.showAtLocation(parent, gravity, x, y);
	}
	
	 public void dismiss() {
		 mShapeStylePopupWindow.dismiss();
	 }
	 
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		mShapeStylePopupWindow.setOnDismissListener(onDismissListener);
	}

	/**
	 * Binds each grid cell to the selected or unselected drawable for its position, and routes its
	 * clicks.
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
	    public Object getItem( int position) {
	        return shapes[position];
	    }
	
	    @Override
	    public long getItemId( int position) {
	        return position;
	    }
	
	    class ViewHolder{
	    	public ImageView imageView ;
	    }
	    
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder ;
			// Recycled cells reuse the ImageView cached in the tag, which saves a findViewById on
			// every bind.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.annotation_linestyle_grid_item, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.shapestyle_imageView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The background is set in both branches, so a recycled cell never keeps another
			// position's highlight.
			if(mCurrentPosition == position){
				viewHolder.imageView.setBackgroundResource(drawables_se[position]);
			}else{
				viewHolder.imageView.setBackgroundResource(drawables_unse[position]);
			}
			
			// The listener is reattached on each bind, so a recycled cell always reports the
			// position it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onStyleSelected != null){
						// The highlight moves before the listener answers, so it moves even when
						// the command is rejected. notifyDataSetChanged then rebinds every cell,
						// which clears the old highlight.
						mCurrentPosition = position;
						if(onStyleSelected.onStyleSelected(Keys[position])){
							mShapeStyleView.setBackgroundResource(drawables_icon[position]);
						}
						notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Returns -1 when nothing is highlighted.
	 */
	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public void setCurrentPasition(int currentPosition) {
		this.mCurrentPosition = currentPosition;
	}
	
	/**
	 * Shared by the controller and the adapter. A value of -1 means no cell uses its selected
	 * drawable.
	 */
	private int mCurrentPosition = -1;

	public void resetCurrentPosition() {
		mCurrentPosition = -1;
	}
	
	/**
	 * Implementations return true when the command was accepted. Only then does the anchor view
	 * take the shape's icon.
	 */
	public interface onShapeStyleSelected{
		public boolean onStyleSelected(String command);
	}
}
