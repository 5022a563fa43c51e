/*
 * Label that carries a precomputed left offset for TagCloud's layout and estimates its own width
 * before it is measured.
 */
package com.syteria.reader.ui.general;

import android.content.Context;

public class TagView extends QzLabelView {

	private int mLeft;
	private int mTop;

	public TagView(Context context) {
		super(context, null);
	}

	public void setReckonLeft(int x) {
		mLeft = x;
	}

	public void setReckonTop(int y) {
		mTop = y;
	}

	public int getReckonLeft() {
		return mLeft;
	}

	public int getReckonTop() {
		return mTop;
	}

	/**
	 * Text width from the current paint plus both side paddings, so the text size and padding must
	 * be set first.
	 */
	public int getReckonWidth() {
		float textWidth = getPaint().measureText(getText().toString());
		return getPaddingLeft() + getPaddingRight() + Math.round(textWidth);
	}

	public int getReckonWidth(String text) {
		float textWidth = getPaint().measureText(text);
		return getPaddingLeft() + getPaddingRight() + Math.round(textWidth);
	}
}
