/*
 * A category name cell that inflates a layout holding a vertical text view and passes text and
 * selection through to it, so that view must exist in the layout before setText or setSelected
 * runs.
 */
package com.galvovex.dps.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.galvovex.dps.founderreader.R;

public class CategoryNameItemView extends RelativeLayout {

	private VerticalTextView mNameTv;
	
	public CategoryNameItemView(Context context) {
		super(context);
		initView(context);
	}
	public CategoryNameItemView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.category_name_item_view, this);
		mNameTv = (VerticalTextView) findViewById(R.id.category_name_item_vtv);
	}
	
	public void setText(String text){
		mNameTv.setText(text);
	}
	
	/**
	 * Selection goes to the inner text view so its own selected state follows, and the background
	 * changes with it: a drawable when selected, a plain colour when not.
	 */
	@Override
	public void setSelected(boolean selected) {
		mNameTv.setSelected(selected);
		if (selected) {
			setBackgroundResource(R.drawable.category_name_selected_bg);
		}else {
			setBackgroundColor(getResources().getColor(R.color.category_name_item_bg_unselected));
		}
	}
}
