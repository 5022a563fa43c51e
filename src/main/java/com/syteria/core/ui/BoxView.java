package com.syteria.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose height can be capped, written from its callers (SelectionBarController,
 * SearchTextControllerBase): it measures its content as a FrameLayout does, never taller than the
 * maximum height.
 */
public class BoxView extends FrameLayout {
	private int mMaxHeight = Integer.MAX_VALUE;

	public BoxView(Context context) {
		this(context, null);
	}

	public BoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxHeight(int height) {
		mMaxHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(heightMeasureSpec), size = MeasureSpec.getSize(heightMeasureSpec);
		if (mode == MeasureSpec.UNSPECIFIED)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight == Integer.MAX_VALUE ? 0 : mMaxHeight,
					mMaxHeight == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		else if (size > mMaxHeight)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, mode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
