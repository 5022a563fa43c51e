/*
 * Shows one gallery picture at a time and steps through them as a finger drags sideways. An
 * adapter supplies the page count and bitmaps. Every OFFSET_UNIT pixels of drag moves the index by
 * one, wrapping around when the gallery's mSlideStatus is true and clamping otherwise. During a
 * gesture it clears ReaderEnv.mCanIntercept and sets it back on up or cancel, and it reports down,
 * move and up to the TouchListener.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.syteria.reader.ReaderEnv;
import com.syteria.reader.domain.document.Gallery;

public class SequenceImageView extends ImageView {
	private SequenceBaseAdapter mAdapter;
	private int mCurPageIndex;
	private float mOldX;
	private static final int OFFSET_UNIT = 10;
	private TouchListener mTouchListener;
	private Gallery mGallery;
	private DocPageView mPageView;

	public interface TouchListener {
		public void onActionDown();

		public void onActionUp(int bitmapPage);

		public void onActionMove(int bitmapPage);
	}

	public abstract static class SequenceBaseAdapter {
		public abstract int getTotalPage();

		public abstract Bitmap getBitmapItem(int bitmapPage);
	}

	private MotionEvent mOldEvent;

	public SequenceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOldEvent = null;
		mCurPageIndex = 0;
		mAdapter = null;
		mGallery = null;
		mPageView = null;
	}

	public SequenceImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SequenceImageView(Context context, Gallery gallery, DocPageView pageView) {
		super(context);
		mOldEvent = null;
		mCurPageIndex = 0;
		mAdapter = null;
		mGallery = gallery;
		mPageView = pageView;
	}

	/**
	 * Shows page 0 at once, so the adapter must not be null.
	 */
	public void setAdapter(SequenceBaseAdapter adapter) {
		mAdapter = adapter;
		setImageBitmap(mAdapter.getBitmapItem(0));
	}

	public void setTouchListener(TouchListener listener) {
		mTouchListener = listener;
	}

	public void setCurPageIndex(int pageIndex) {
		mCurPageIndex = pageIndex;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is always the gallery's width and height, whatever the parent's measure specs
		// say.
		setMeasuredDimension(mGallery.getWidth(), mGallery.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// With no adapter, touches fall back to ordinary ImageView handling.
		if (mAdapter == null) {
			result = super.onTouchEvent(event);
		} else if (event.getPointerCount() > 1) {
			// multi-touch events are not handled
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mOldX = event.getX();
				ReaderEnv.mCanIntercept = false;
				if (mTouchListener != null) {
					mTouchListener.onActionDown();
				}
				result = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// A move that arrives while mOldEvent is null is only stored, and paging starts
				// from the next move.
				if (mOldEvent != null) {
					int left = Math.round(event.getX() - mOldX);
					// Integer division truncates toward zero. A 25px drag right gives 2 pages
					// back, but a 9px drag gives 0, so mOldX is not reset and the distance keeps
					// building up.
					int offset_page = left / OFFSET_UNIT;
					if (offset_page != 0) {
						mCurPageIndex -= offset_page;
						// With 5 pages, index 1 and a 3-page step back, the index becomes -2. When
						// looping it jumps to 4, the last page, whatever the overshoot; otherwise
						// it becomes 0.
						if (mCurPageIndex < 0) {
							if (mGallery.mSlideStatus == true) {
								mCurPageIndex = mAdapter.getTotalPage() - 1;
							} else {
								mCurPageIndex = 0;
							}
						}
						if (mCurPageIndex >= mAdapter.getTotalPage()) {
							if (mGallery.mSlideStatus == true) {
								mCurPageIndex = 0;
							} else {
								mCurPageIndex = mAdapter.getTotalPage() - 1;
							}
						}

						setImageBitmap(mAdapter.getBitmapItem(mCurPageIndex));
						invalidate();
						mOldX = event.getX();
						if (mTouchListener != null) {
							mTouchListener.onActionMove(mCurPageIndex);
						}
					}
				} else {
					mOldEvent = event;
				}
			}

			// Checked separately from the down and move branches, so ending a gesture always
			// restores interception and reports the final index.
			if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				ReaderEnv.mCanIntercept = true;
				if (mTouchListener != null) {
					mTouchListener.onActionUp(mCurPageIndex);
				}
			}
			// Every single-pointer event is consumed once an adapter is set.
			result = true;

		}

		return result;
	}

}
