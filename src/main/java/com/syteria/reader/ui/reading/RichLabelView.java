package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.syteria.reader.domain.document.RichTextBlock;

/**
 * A view that shows a rich-text block (a footnote), written from its caller (NoteTextWindow): the
 * block is laid out at the view's maximum width, the view is as big as the laid-out text, and the
 * text is rendered into a bitmap that the view draws.
 */
public class RichLabelView extends View {
	private final RichTextBlock mText;
	private Bitmap mBitmap = null;

	public RichLabelView(Context context, RichTextBlock text) {
		super(context);
		mText = text;
	}

	public void setTextSize(int size) {
		mText.setTextSize(size);
		dropBitmap();
		requestLayout();
	}

	public void setTextColor(int color) {
		mText.setTextColor(color);
		dropBitmap();
		invalidate();
	}

	public void setMaxWidth(int width) {
		mText.setMaxWidth(width);
		dropBitmap();
		requestLayout();
	}

	private void dropBitmap() {
		if (mBitmap != null)
			mBitmap.recycle();
		mBitmap = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mText.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mText.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = mText.getMeasuredWidth(), h = mText.getMeasuredHeight();
		if (w <= 0 || h <= 0)
			return;
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mText.render(mBitmap, new Rect(0, 0, w, h));
		}
		canvas.drawBitmap(mBitmap, getPaddingLeft(), getPaddingTop(), null);
	}
}
