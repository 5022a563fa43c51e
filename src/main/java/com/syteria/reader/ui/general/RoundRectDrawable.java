/*
 * Fills its bounds with the paint colour as a rectangle whose chosen corners are rounded with
 * radii rx and ry. Corners are picked by OR-ing the CORNER_ bit flags. draw uses a plain rectangle
 * for no corners and one rounded rectangle for all four. Otherwise it paints a centre, four edge
 * strips and four corner boxes, and each corner is either cut from the full rounded shape or left
 * square.
 */
package com.syteria.reader.ui.general;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {

	public static final int CORNER_DRAW_NONE = 0;
	public static final int CORNER_LEFT_TOP = 1;
	public static final int CORNER_RIGHT_TOP = 2;
	public static final int CORNER_LEFT_BOTTOM = 4;
	public static final int CORNER_RIGHT_BOTTOM = 8;
	/**
	 * All four corner bits together: 1 | 2 | 4 | 8 = 15.
	 */
	public static final int CORNER_DRAW_ALL = 15;

	private Paint mPaint = new Paint();
	private float mRx;
	private float mRy;
	/**
	 * Bit mask of CORNER_ flags; for example CORNER_LEFT_TOP | CORNER_RIGHT_TOP = 3 rounds only
	 * the top edge.
	 */
	private int mCorners;

	public RoundRectDrawable(float rx, float ry, int color) {
		mRx = rx;
		mRy = ry;
		mPaint.setColor(color);
		mPaint.setAntiAlias(true);
		mCorners = CORNER_DRAW_ALL;
	}
	
	public RoundRectDrawable() {
		// Radii of 5 in each direction and opaque black.
		this(5f, 5f, 0xff000000);
	}
	
	/**
	 * Changes only the paint's alpha; a later setColor replaces it with the new colour's own
	 * alpha.
	 */
	public void setDrawAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}
	
	public void setDrawCorners(int corners) {
		mCorners = corners;
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		RectF r = new RectF(getBounds());
		// Bits above 15 are masked off by the all-corners test, so a value of 31 still draws one
		// rounded rectangle.
		if(mCorners == CORNER_DRAW_NONE)
			canvas.drawRect(r, mPaint);
		else if((mCorners & CORNER_DRAW_ALL) == CORNER_DRAW_ALL)
			canvas.drawRoundRect(r, mRx, mRy, mPaint);
		else {
			// center
			canvas.drawRect(r.left + mRx, r.top + mRy, r.right - mRx, r.bottom - mRy, mPaint);
			// left
			canvas.drawRect(r.left, r.top + mRy, r.left + mRx, r.bottom - mRy, mPaint);
			// top
			canvas.drawRect(r.left + mRx, r.top, r.right - mRx, r.top + mRy, mPaint);
			// bottom
			canvas.drawRect(r.left + mRx, r.bottom - mRy, r.right - mRx, r.bottom, mPaint);
			// right
			canvas.drawRect(r.right - mRx, r.top + mRy, r.right, r.bottom - mRy, mPaint);
			// corners
			if((mCorners & CORNER_LEFT_TOP) == CORNER_LEFT_TOP) {
				// Clipping the whole rounded rectangle to the rx by ry corner box leaves just that
				// curved corner, and restore drops the clip before the next piece. The pieces tile
				// the bounds without overlap only while 2*rx fits in the width and 2*ry fits in
				// the height.
				canvas.save();
				canvas.clipRect(r.left, r.top, r.left + mRx, r.top + mRy);
				canvas.drawRoundRect(r, mRx, mRy, mPaint);
				canvas.restore();
			}
			else
				canvas.drawRect(r.left, r.top, r.left + mRx, r.top + mRy, mPaint);
			if((mCorners & CORNER_RIGHT_TOP) == CORNER_RIGHT_TOP) {
				canvas.save();
				canvas.clipRect(r.right - mRx, r.top, r.right, r.top + mRy);
				canvas.drawRoundRect(r, mRx, mRy, mPaint);
				canvas.restore();
			}
			else
				canvas.drawRect(r.right - mRx, r.top, r.right, r.top + mRy, mPaint);
			if((mCorners & CORNER_LEFT_BOTTOM) == CORNER_LEFT_BOTTOM) {
				canvas.save();
				canvas.clipRect(r.left, r.bottom - mRy, r.left + mRx, r.bottom);
				canvas.drawRoundRect(r, mRx, mRy, mPaint);
				canvas.restore();
			}
			else
				canvas.drawRect(r.left, r.bottom - mRy, r.left + mRx, r.bottom, mPaint);
			if((mCorners & CORNER_RIGHT_BOTTOM) == CORNER_RIGHT_BOTTOM) {
				canvas.save();
				canvas.clipRect(r.right - mRx, r.bottom - mRy, r.right, r.bottom);
				canvas.drawRoundRect(r, mRx, mRy, mPaint);
				canvas.restore();
			}
			else
				canvas.drawRect(r.right - mRx, r.bottom - mRy, r.right, r.bottom, mPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}
	
	public void setColor(int color) {
		mPaint.setColor(color);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}
	
	@Override
	public Drawable mutate() {
		// Each instance already has its own Paint and corner state, so this one is returned.
		return this;
	}
}
