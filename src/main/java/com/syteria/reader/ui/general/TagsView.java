/*
 * Lays out a list of words as clickable tag views wrapped into rows that fit the view's exact
 * width. onMeasure drives the work: when the words or width change it packs each word into the
 * first row with room (getRightLineSlot), widens the tags of every row but the last to fill
 * leftover width, then attaches the tags of rows up to mShowMaxLine. Each tag carries a
 * precomputed left and top that onLayout applies directly, and the view's height comes from the
 * row heights plus spacing. The text, background and line setters do not reset the layout flag, so
 * they take effect only at the next rebuild.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.List;

public class TagsView extends FrameLayout
{

	/**
	 * Rows at or beyond this index are neither attached nor counted in the height; the default
	 * shows every row.
	 */
	private int mShowMaxLine = Integer.MAX_VALUE;
	/**
	 * Rows from the last layout pass in top-to-bottom order; null when there were no words or no
	 * width.
	 */
	private List<LineSlot> mLineSlots;
	private TagClickListener mListener;
	private List<String> mWords;
	/**
	 * Cleared by setTags and by a width change; while true, onMeasure reuses the existing rows and
	 * children instead of rebuilding.
	 */
	private boolean mIsTagsLayout = false;
	private Drawable[] mTagViewBgDrawables;
	private float mTextSize = 20;
	private int mTextColor = Color.BLACK;
	/**
	 * Last exact width seen by onMeasure, kept to detect when the rows must be rebuilt.
	 */
	private int mMaxWith = 0;
	private int mTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;

	public final int TAG_VERTICAL_SPACE;
	public final int TAG_HORIZONTAL_SPACE;
	public final int TAG_VERTICAL_PADDING;
	public final int TAG_MIN_HORIZONTAL_PADDING;

	public interface TagClickListener
	{
		void onTagClicked( final String word );
	}

	private class LineSlot
	{
		int mHeight;
		int mWidth;
		int mUsedWidth;
		int mTop;
		List<TagView> mTags;
	}

	public TagsView( final Context context )
	{
		this( context, null );
	}

	public TagsView( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		// The row and tag gaps, plus the inner tag padding, of which half goes to each side of a
		// tag.
		TAG_VERTICAL_SPACE = ReaderUi.dip2px( context, 10 );
		TAG_HORIZONTAL_SPACE = ReaderUi.dip2px( context, 10 );
		TAG_VERTICAL_PADDING = ReaderUi.dip2px( context, 15 );
		TAG_MIN_HORIZONTAL_PADDING = ReaderUi.dip2px( context, 30 );

	}

	/**
	 * Only stores the list and drops the current children; rows are rebuilt on the next measure
	 * pass with an exact width.
	 */
	public void setTags( final List<String> words )
	{
		mWords = words;
		mIsTagsLayout = false;
		removeAllViews( );
	}

	/**
	 * This and the following style setters only store values, used when tags are next created.
	 */
	public void setTagViewTextColor( final int textColor )
	{
		mTextColor = textColor;
	}

	public void setTagViewTextSize( final int unit, final float size )
	{
		mTextSize = size;
		mTextSizeUnit = unit;
	}

	public void setTagViewBackground( final Drawable... drawables )
	{
		mTagViewBgDrawables = drawables;
	}

	public void setShowMaxLine( final int maxLine )
	{
		mShowMaxLine = maxLine;
	}

	public void setOnTagClickLinster( final TagClickListener linster )
	{
		mListener = linster;
	}

	/**
	 * Children go to the coordinates computed during measuring, ignoring the bounds arguments;
	 * every child is cast to TagView.
	 */
	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b )
	{
		for (int i = 0; i < getChildCount( ); i++)
		{
			TagView view = (TagView) getChildAt( i );
			view.layout( view.getReckonLeft( ), view.getReckonTop( ), view.getReckonLeft( ) + view.getMeasuredWidth( ), view.getReckonTop( ) + view.getMeasuredHeight( ) );
		}
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		final int mode = MeasureSpec.getMode( widthMeasureSpec );
		// With a non-exact width no rows are built and the view measures as a plain FrameLayout.
		if (mode != MeasureSpec.EXACTLY)
		{
			super.onMeasure( widthMeasureSpec, heightMeasureSpec );
			return;
		}

		int maxWith = MeasureSpec.getSize( widthMeasureSpec );
		if (mMaxWith != maxWith)
		{
			mMaxWith = maxWith;
			mIsTagsLayout = false;
		}
		int maxHeight = MeasureSpec.getSize( heightMeasureSpec );
		if (!mIsTagsLayout)
		{
			buildTagsView( maxWith, maxHeight );
			mIsTagsLayout = true;
			// The height spec passed in is replaced by the computed height, so rows hidden by
			// mShowMaxLine add nothing.
			super.measure( widthMeasureSpec, MeasureSpec.makeMeasureSpec( guessViewHeight( ), MeasureSpec.EXACTLY ) );
		}
		else
		{
			super.onMeasure( widthMeasureSpec, mIsTagsLayout ? MeasureSpec.makeMeasureSpec( guessViewHeight( ), MeasureSpec.EXACTLY ) : heightMeasureSpec );
		}
	}

	/**
	 * Returns a fresh copy of the background cycled by index, e.g. three drawables and index 4
	 * give drawables[1]; newDrawable and mutate give each tag its own instance, and with no
	 * backgrounds a transparent drawable is used.
	 */
	protected Drawable getTagViewBgDrawable( final int index )
	{
		if (mTagViewBgDrawables == null || mTagViewBgDrawables.length == 0)
		{
			return new ColorDrawable( Color.TRANSPARENT );
		}
		final Drawable drawable = mTagViewBgDrawables[index % mTagViewBgDrawables.length];
		final Drawable.ConstantState state = drawable.getConstantState( );
		return ( state != null ? state.newDrawable( ).mutate( ) : drawable.mutate( ) );
	}

	private boolean buildTagsView( final int maxWith, final int maxHeight )
	{
		// Without words or width the rows are cleared, so guessViewHeight returns only the
		// vertical padding.
		if (mWords == null || mWords.isEmpty( ) || maxWith <= 0)
		{
			mLineSlots = null;
			return false;
		}
		mLineSlots = new LinkedList<LineSlot>( );
		layoutTagsView( maxWith, maxHeight );
		return true;
	}

	/**
	 * Height is the vertical padding plus each visible row's height plus one vertical space per
	 * visible row, with at least one; e.g. two rows of 40 px, a 10 px space and no padding give 40
	 * + 40 + 20 = 100.
	 */
	private int guessViewHeight( )
	{
		int height = getPaddingTop( ) + getPaddingBottom( );
		if (mLineSlots == null || mLineSlots.size( ) <= 0)
		{
			return height;
		}
		for (int i = 0; i < mLineSlots.size( ); i++)
		{
			if (i >= mShowMaxLine)
			{
				break;
			}
			final LineSlot slot = mLineSlots.get( i );
			height += slot.mHeight;
		}
		height += Math.max( 1, Math.min( mLineSlots.size( ), mShowMaxLine ) ) * TAG_VERTICAL_SPACE;
		return height;
	}

	/**
	 * Tags of rows past mShowMaxLine stay in their slots but are not added as children.
	 */
	private void attachTagView( )
	{
		removeAllViews( );
		for (int i = 0; i < mLineSlots.size( ); i++)
		{
			if (i >= mShowMaxLine)
			{
				break;
			}
			final LineSlot slot = mLineSlots.get( i );
			for (final TagView t : slot.mTags)
			{
				addView( t, new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
			}
		}
	}

	/**
	 * One probe TagView, styled and padded like the real tags, is reused to size each word; its
	 * height, measured with a single space, serves as every row's height, and it stays a child
	 * only until attachTagView removes all views.
	 */
	private void layoutTagsView( final int maxWith, final int maxHeight )
	{

		final TagView view = new TagView( getContext( ) );
		view.setTextSize( mTextSizeUnit, mTextSize );
		view.setTextColor( mTextColor );
		view.setSingleLine( true );
		view.setPadding( TAG_MIN_HORIZONTAL_PADDING >> 1, TAG_VERTICAL_PADDING >> 1, TAG_MIN_HORIZONTAL_PADDING >> 1, TAG_VERTICAL_PADDING >> 1 );
		view.setText( " " );
		removeAllViews( );
		addView( view );
		view.measure( MeasureSpec.makeMeasureSpec( maxWith, MeasureSpec.AT_MOST ), MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE, MeasureSpec.AT_MOST ) );
		for (int i = 0; i < mWords.size( ); i++)
		{
			view.setText( mWords.get( i ) );
			int mNeedWidth = view.getReckonWidth( );
			// Null means the word is wider than an empty row's usable width, so the word is
			// skipped.
			final LineSlot slot = getRightLineSlot( mNeedWidth, maxWith, view.getMeasuredHeight( ) );
			if (slot == null)
			{
				continue;
			}
			final TagView tag = new TagView( getContext( ) );
			tag.setTextSize( mTextSizeUnit, mTextSize );
			tag.setTextColor( mTextColor );
			tag.setText( mWords.get( i ) );
			tag.setGravity( Gravity.CENTER );
			tag.setSingleLine( true );
			tag.setBackgroundDrawable( getTagViewBgDrawable( i ) );
			tag.setReckonTop( slot.mTop );
			// The first tag of a row starts at the left padding; each later one starts one
			// horizontal space past the row's used width.
			tag.setReckonLeft( slot.mTags.size( ) == 0 ? getPaddingLeft( ) : slot.mUsedWidth + TAG_HORIZONTAL_SPACE );
			tag.setPadding( TAG_MIN_HORIZONTAL_PADDING >> 1, TAG_VERTICAL_PADDING >> 1, TAG_MIN_HORIZONTAL_PADDING >> 1, TAG_VERTICAL_PADDING >> 1 );
			tag.setOnClickListener( new View.OnClickListener( ) {

				@Override
				public void onClick( View v )
				{
					if (mListener != null)
					{
						mListener.onTagClicked( ( (TagView) v ).getText( ).toString( ) );
					}
				}
			} );

			slot.mHeight = view.getMeasuredHeight( );
			// Used width is the x of this tag's right edge, so it includes the left padding and
			// the gaps before it.
			slot.mUsedWidth = tag.getReckonLeft( ) + view.getReckonWidth( );
			slot.mTags.add( slot.mTags.size( ), tag );
		}
		makeHorizontalLayoutBeautify( );
		attachTagView( );
	}

	/**
	 * First-fit row search: returns the first row whose used width plus a space plus the word fits
	 * the usable width, otherwise appends a new row, or returns null if the word cannot fit at
	 * all. A new row's top is the top padding plus index times (row height + space); e.g. with no
	 * padding, height 40 and space 10, the third row starts at 100.
	 */
	private LineSlot getRightLineSlot( final int needWidth, final int maxWith, final int mViewHeight )
	{
		final int mFactWidth = maxWith - getPaddingLeft( ) - getPaddingRight( );
		if (needWidth <= mFactWidth)
		{
			for (final LineSlot slot : mLineSlots)
			{
				if (slot.mUsedWidth + TAG_HORIZONTAL_SPACE + needWidth <= mFactWidth)
				{
					return slot;
				}
			}
		}
		else
		{
			return null;
		}
		final LineSlot slot = new LineSlot( );
		slot.mWidth = mFactWidth;
		slot.mUsedWidth = 0;
		slot.mTags = new LinkedList<TagView>( );
		slot.mTop = getPaddingTop( ) + Math.round( mLineSlots.size( ) * ( mViewHeight + TAG_VERTICAL_SPACE ) );
		mLineSlots.add( mLineSlots.size( ), slot );
		return slot;
	}

	/**
	 * For each row except the last, leftover width is shared equally among its tags: each tag
	 * gains half a share of padding per side and moves right by j shares. E.g. 60 px left over and
	 * 3 tags give 20 px shares, so the third tag moves 40 px. Rows with negative leftover and the
	 * last row keep their natural spacing.
	 */
	private void makeHorizontalLayoutBeautify( )
	{
		for (int i = 0; i < mLineSlots.size( ) - 1; i++)
		{
			final LineSlot slot = mLineSlots.get( i );
			final int tagNum = slot.mTags.size( );
			final int usesWith = slot.mWidth - slot.mUsedWidth;
			if (tagNum <= 0 || usesWith < 0)
			{
				continue;
			}
			final float averageWith = ( 1.f * usesWith ) / tagNum;
			for (int j = 0; j < tagNum; j++)
			{
				final TagView view = slot.mTags.get( j );
				view.setPadding( Math.round( TAG_MIN_HORIZONTAL_PADDING / 2 + averageWith / 2 ), TAG_VERTICAL_PADDING / 2, Math.round( TAG_MIN_HORIZONTAL_PADDING / 2 + averageWith / 2 ), TAG_VERTICAL_PADDING / 2 );
				view.setReckonLeft( view.getReckonLeft( ) + Math.round( j * averageWith ) );
			}
		}
	}
}
