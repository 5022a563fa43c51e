package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.BookFormat;
import com.syteria.readercore.R;

/**
 * Cover view of a fixed grid-cover size, read from dimension resources, that paints a default
 * cover drawable over everything the base class draws while the cover is to be blurred.
 */
public class BlurredCoverView extends BookCoverView
{
	private boolean mBlurCover = true;
	private Bitmap mBitmap = null;
	private boolean mBlurValid = false;
	private final Drawable mDefaultCover;
	private final int mCoverWidth, mCoverHeight;
	
	public BlurredCoverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// initialize the default cover
		mDefaultCover = getResources().getDrawable(R.drawable.general__blurred_cover_view__default_cover);
		mCoverWidth = Math.round(getResources().getDimension(R.dimen.general__shared__cover_grid_width));
		mCoverHeight = Math.round(getResources().getDimension(R.dimen.general__shared__cover_grid_height));

		setWillNotDraw(false);
		setWillNotCacheDrawing(false);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
	}
	
	public BlurredCoverView(Context context)
	{
		this(context, null);
	}
	
	/**
	 * Switch the blur state automatically according to the book format
	 * @see com.syteria.reader.ui.general.BookCoverView#setCover(com.syteria.reader.domain.bookshelf.Book)
	 */
	@Override
	public void setCover(Book book)
	{
		// Calls the base setCover to load the book's cover, name and frame state; the blur flag
		// follows the book format.
		super.setCover(book);
		mBlurCover = book.getBookFormat() == BookFormat.UNKOWN || book.getBookFormat() == BookFormat.EPUB;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// call super to draw the background and cover
		super.draw(canvas);

		// draw the default cover over a cover that is to be blurred
		if (!mBlurCover)
			return;
		mDefaultCover.setBounds(0, 0, getWidth(), getHeight());
		// Drawn after super.draw, so it covers the children and every overlay the base class
		// paints, across the whole view bounds.
		mDefaultCover.draw(canvas);
	}

	/**
	 * Change the view size for fixed size
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// measure the children with the fixed cover size
		final int exactWidthSpec = MeasureSpec.makeMeasureSpec(mCoverWidth, MeasureSpec.EXACTLY);
		final int exactHeightSpec = MeasureSpec.makeMeasureSpec(mCoverHeight, MeasureSpec.EXACTLY);

		// Children are measured at exactly the grid cover size, whatever the parent offers.
		super.onMeasure(exactWidthSpec, exactHeightSpec);

		// resolveSize lets an EXACTLY parent spec override the cover size and caps it under
		// AT_MOST.
		setMeasuredDimension(resolveSize(mCoverWidth, widthMeasureSpec), resolveSize(mCoverHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// Every child is placed at the origin at its measured size, ignoring padding and
			// gravity.
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		if (mBitmap != null)
			mBitmap.recycle();
		// Cleared after recycling so a later draw can't reach the recycled bitmap.
		mBitmap = null;
	}

	@Override
	public ViewParent invalidateChildInParent(final int[] location, final Rect dirty)
	{
		// Any child invalidation also invalidates this view, which marks the blur bitmap stale.
		invalidate();
		return super.invalidateChildInParent(location, dirty);
	}

	@Override
	public void invalidate()
	{
		super.invalidate();

		// ensure the blur bitmap invalid
		mBlurValid = false;
	}
}
