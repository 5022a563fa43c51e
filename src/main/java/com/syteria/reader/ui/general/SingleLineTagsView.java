/*
 * Shows a single row of clickable tag text views, built from the word list during the first
 * measure pass with an exact width. Tags are placed left to right. The first tag whose width plus
 * gap reaches the line width is kept, measured with AT_MOST the remaining width and ellipsized,
 * and the words after it are dropped. setTags clears the views and forces a rebuild on the next
 * measure. onLayout places each child at the position recorded while building, and the measured
 * height is the vertical padding plus the tallest tag.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.List;

public class SingleLineTagsView extends FrameLayout
{

	public interface TagClickListener
	{
		/**
		 * indx is the word's position in the list given to setTags.
		 */
		void onTagClicked(String text, int indx);
	}

	private TagClickListener mListener;
	private int mTextColor;
	private float mTextSize;
	private int mTextSizeUnit;
	/**
	 * Both fields hold the sum of two sides; newDefaultTagView puts half on each side, and the
	 * horizontal sum is also the gap left after each tag.
	 */
	private int mTagViewVerPadding;
	private int mTagViewHorPadding;
	private int mTagViewBgDrawable = 0;

	private LineSlot mLineSlot;
	private List<String> mWords;

	private boolean mIsTagsLayout = false;

	/**
	 * Geometry of the one row: top y, content width available, tallest tag height, and the x width
	 * used so far.
	 */
	private class LineSlot
	{
		int mTop;
		int mWidth;
		int mHeight;
		int mUsedWidth = 0;
		List<TagView> mTags;
	}

	public SingleLineTagsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mWords = new LinkedList<String>();
	}

	public SingleLineTagsView(Context context)
	{
		this(context, null);
	}

	public void setTags(List<String> words)
	{
		mWords = words;
		mIsTagsLayout = false;
		removeAllViews();
	}

	/**
	 * Appearance setters affect only tags built later; existing tags keep their look until setTags
	 * forces a rebuild.
	 */
	public void setTagViewTextColor(int color)
	{
		mTextColor = color;
	}

	public void setTagViewTextSize(int unit, float size)
	{
		mTextSize = size;
		mTextSizeUnit = unit;
	}

	public void setTagViewPadding(int left, int top, int right, int buttom)
	{
		mTagViewVerPadding = top + buttom;
		mTagViewHorPadding = left + right;
	}

	public void setOnTagClickListener(TagClickListener listener)
	{
		mListener = listener;
	}

	public void setTagViewBackground(int resid)
	{
		mTagViewBgDrawable = resid;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		// fail back to super, unknown width spec
		if (widthMode != MeasureSpec.EXACTLY)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		// build slots only once the first time
		if (!mIsTagsLayout)
		{
			// A failed build (no words or zero width) leaves the flag false, so the next
			// exact-width pass tries again.
			mIsTagsLayout = buildTagsView(
					MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
		}

		super.onMeasure(
				widthMeasureSpec,
				mIsTagsLayout ? MeasureSpec.makeMeasureSpec(guessViewHeight(),
						MeasureSpec.EXACTLY) : heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			TagView child = (TagView) getChildAt(i);
			child.layout(child.getReckonLeft(),
					child.getReckonTop(), child.getReckonLeft() + child.getMeasuredWidth(),
					child.getReckonTop() + child.getMeasuredHeight());
		}
	}

	private int guessViewHeight()
	{
		int height = getPaddingTop() + getPaddingBottom();
		if (mLineSlot != null)
			height += mLineSlot.mHeight;
		return height;
	}

	private boolean buildTagsView(int width, int height)
	{
		if (mWords == null || mWords.isEmpty() || width <= 0)
			return false;

		removeAllViews();

		mLineSlot = new LineSlot();
		mLineSlot.mUsedWidth = 0;
		mLineSlot.mTop = getPaddingTop();
		mLineSlot.mTags = new LinkedList<TagView>();
		mLineSlot.mWidth = width - getPaddingLeft() - getPaddingRight();

		for (int i = 0; i < mWords.size(); i++)
		{
			TagView tv = newDefaultTagView();
			// The list index stored as the view tag lets the shared click handler look up the
			// word.
			tv.setTag(i);
			tv.setText(mWords.get(i));
			tv.setReckonTop(mLineSlot.mTop);
			tv.setReckonLeft(getPaddingLeft() + mLineSlot.mUsedWidth);

			if (mTagViewBgDrawable != 0)
				tv.setBackgroundResource(mTagViewBgDrawable);

			tv.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (mListener == null)
						return;
					TagView view = (TagView) v;
					int indx = (Integer) view.getTag();
					mListener.onTagClicked(mWords.get(indx), indx);
				}
			});

			// AT_MOST the remaining width lets the tag that closes the line shrink and ellipsize
			// instead of overflowing.
			tv.measure(MeasureSpec.makeMeasureSpec(mLineSlot.mWidth
					- mLineSlot.mUsedWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			addView(tv, new LayoutParams(tv.getMeasuredWidth(), tv
					.getMeasuredHeight()));

			// a tag reaching the line width is the last one on the line
			if ((mLineSlot.mUsedWidth + tv.getMeasuredWidth() >= mLineSlot.mWidth 
					|| (mLineSlot.mUsedWidth + tv.getMeasuredWidth() + mTagViewHorPadding) >= mLineSlot.mWidth)
					&& mLineSlot.mTags.size() > 0)
			{
				mLineSlot.mHeight = Math.max(mLineSlot.mHeight,
						tv.getMeasuredHeight());
				mLineSlot.mTags.add(tv);
				break; // finished if item added exceed line width
			}
			else
			{
				mLineSlot.mHeight = Math.max(mLineSlot.mHeight,
						tv.getMeasuredHeight());
				mLineSlot.mTags.add(tv);
				mLineSlot.mUsedWidth += tv.getMeasuredWidth()
						+ mTagViewHorPadding;
			}
		}
		// Reports success whenever at least one word exists, which stops rebuilding on later
		// measures.
		return true;
	}

	private TagView newDefaultTagView()
	{
		TagView tv = new TagView(getContext());
		tv.setTextSize(mTextSizeUnit, mTextSize);
		tv.setTextColor(mTextColor);
		tv.setSingleLine(true);
		tv.setGravity(Gravity.CENTER);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		// Odd padding sums lose a pixel here; a sum of 7 gives 3 on each side.
		tv.setPadding(mTagViewHorPadding >> 1,
				mTagViewVerPadding >> 1, mTagViewHorPadding >> 1,
				mTagViewVerPadding >> 1);
		return tv;
	}
}
