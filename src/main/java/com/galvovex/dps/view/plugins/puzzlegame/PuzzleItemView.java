package com.galvovex.dps.view.plugins.puzzlegame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Class:拼图Item
 */
public class PuzzleItemView extends ImageView{
	/** 该方块拼图最终所在位置的编号 */
	public int mPositionIndex;
	/** 该方块拼图原始时所在位置的编号 */
	public int mViewIndex;

	/**
	 * 构造器
	 */
	public PuzzleItemView(Context context) {
		// Both index fields stay 0 until their setters are called.
		super(context);
	}
	
	public PuzzleItemView(Context context, AttributeSet attrs) {
		// The XML inflation path, with the default style fixed at 0.
		super(context, attrs, 0);
	}

	public PuzzleItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @return the mPositionIndex
	 */
	public int getmPositionIndex() {
		return mPositionIndex;
	}

	/**
	 * @param mPositionIndex
	 *            the mPositionIndex to set
	 */
	public void setmPositionIndex(int mPositionIndex) {
		this.mPositionIndex = mPositionIndex;
	}

	/**
	 * @return the mViewIndex
	 */
	public int getmViewIndex() {
		return mViewIndex;
	}

	/**
	 * @param mViewIndex
	 *            the mViewIndex to set
	 */
	public void setmViewIndex(int mViewIndex) {
		this.mViewIndex = mViewIndex;
	}
}
