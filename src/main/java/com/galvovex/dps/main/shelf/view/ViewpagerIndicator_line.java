/*
 * Makes each child of the inflated layout report its own index to one optional listener when
 * tapped.
 */
package com.galvovex.dps.main.shelf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The tab titles over a pager: a tap on the i-th child tells the listener i.
 */
public class ViewpagerIndicator_line extends LinearLayout {

	public interface OnTextClick {
		void textViewClick(int position);
	}

	private OnTextClick mOnTextClick;

	public ViewpagerIndicator_line(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextClick(OnTextClick onTextClick) {
		mOnTextClick = onTextClick;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs once after inflation, so only the children present then get a listener; a child
		// added later reports nothing. Each listener keeps its own copy of the index.
		for (int i = 0; i < getChildCount(); i++) {
			final int position = i;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnTextClick != null) {
						mOnTextClick.textViewClick(position);
					}
				}
			});
		}
	}
}
