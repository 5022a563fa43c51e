/*
 * Image view that, when selected through setSelect, draws a 2px stroked rectangle in a fixed color
 * just inside its clip bounds, on top of the image.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BorderImageView extends ImageView{

	private boolean mSelect = false;
	private final int mBorderColor = Color.parseColor("#ed6c00");
	private Paint mPaint = new Paint();
	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPaint.setColor(mBorderColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
	}
	
	public boolean isSelect() {
		return mSelect;
	}

	public void setSelect(boolean select) {
		this.mSelect = select;
		// Invalidating makes onDraw run again, so the border appears or disappears right away.
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (!mSelect)
			return;
		
		// draw border
		Rect rect = canvas.getClipBounds();
		// Pulling each edge in by 1px keeps the 2px stroke, which is centered on the rectangle's
		// edges, inside the drawing area.
		rect.top += 1;
		rect.left += 1;
		rect.bottom -= 1;
		rect.right -= 1;
		canvas.drawRect(rect, mPaint);
	}
}
