/*
 * Abstract text block that measures and lays itself out lazily, only when a result is needed.
 * Setters that change geometry clear both the measure and the layout flags. Reading the measured
 * size runs doMeasure once. render runs measure, then layout, then doRender, so each step runs at
 * most once until a later change clears the flags. Subclasses report their size from doMeasure
 * through setMeasuredSize.
 */
package com.syteria.reader.domain.document;

import android.graphics.Bitmap;
import android.graphics.Rect;

public abstract class RichTextBlock {
	
	/**
	 * True once doMeasure has run for the current settings; requestMeasure clears it.
	 */
	private boolean mMeasureValid = false;
	/**
	 * Layout is only valid on top of a valid measure, so requestMeasure clears this flag together
	 * with mMeasureValid.
	 */
	private boolean mLayoutValid = false;
	
	private int mMaxWidth = 0;
	private int mMeasuredWidth = 0;
	private int mMeasuredHeight = 0;
	
	private float mLineGap = 1.2f;
	private float mParaSpacing = 0;
	private float mTabStop = 4;
	private float mFirstLineIndent = 0;
	
	private int mTextSize = 12;
	private int mTextColor = 0;
	
	public RichTextBlock() {
	}
	
	
	public int getMaxWidth() {
		return mMaxWidth;
	}
	public void setMaxWidth(int maxWidth) {
		// Setting an unchanged value keeps the cached measure and layout, which avoids redundant
		// doMeasure and doLayout passes.
		if (mMaxWidth != maxWidth) {
			mMaxWidth = maxWidth;
			requestMeasure();
		}
	}
	public int getMeasuredWidth() {
		ensureMeasureValid();
		return mMeasuredWidth;
	}
	public int getMeasuredHeight() {
		ensureMeasureValid();
		return mMeasuredHeight;
	}
	public float getLineGap() {
		return mLineGap;
	}
	public void setLineGap(float lineGap) {
		if (mLineGap != lineGap) {
			mLineGap = lineGap;
			requestMeasure();
		}
	}
	public float getParaSpacing() {
		return mParaSpacing;
	}
	public void setParaSpacing(float paraSpacing) {
		if (mParaSpacing != paraSpacing) {
			mParaSpacing = paraSpacing;
			requestMeasure();
		}
	}
	public float getTabStop() {
		return mTabStop;
	}
	public void setTabStop(float tabStop) {
		if (mTabStop != tabStop) {
			mTabStop = tabStop;
			requestMeasure();
		}
	}
	public float getFirstLineIndent() {
		return mFirstLineIndent;
	}
	public void setFirstLineIndent(float firstLineIndent) {
		if (mFirstLineIndent != firstLineIndent) {
			mFirstLineIndent = firstLineIndent;
			requestMeasure();
		}
	}
	
	public float getTextSize() {
		return mTextSize;
	}
	public void setTextSize(int fontSize) {
		if (mTextSize != fontSize) {
			mTextSize = fontSize;
			requestMeasure();
		}
	}
	
	public int getTextColor() {
		return mTextColor;
	}
	public void setTextColor(int textColor) {
		// The colour does not affect size, so unlike the other setters this one leaves measure and
		// layout valid.
		mTextColor = textColor;
	}
	
	
	
	public void render(Bitmap bitmap, Rect srcRect) {
		ensureLayoutValid();
		doRender(bitmap, srcRect);
	}
	
	private void ensureLayoutValid() {
		// Measure first, because doLayout works on the sizes that doMeasure produced.
		ensureMeasureValid();
		if (!mLayoutValid) {
			doLayout();
			mLayoutValid = true;
		}
	}
	
	private void ensureMeasureValid() {
		if (!mMeasureValid) {
			doMeasure();
			mMeasureValid = true;
		}
	}
	
	private void requestMeasure() {
		mMeasureValid = false;
		mLayoutValid = false;
	}
	
	
	/**
	 * Meant to be called from doMeasure. If it is not called, the getters keep returning the
	 * earlier values, which start at 0.
	 */
	protected void setMeasuredSize(int width, int height) {
		mMeasuredWidth = width;
		mMeasuredHeight = height;
	}
	
	
	
	
	protected abstract void doMeasure();
	protected abstract void doLayout();
	protected abstract void doRender(Bitmap bitmap, Rect srcRect);
}
