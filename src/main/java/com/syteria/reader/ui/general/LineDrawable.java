/*
 * Draws one line along an edge of its bounds, picked by gravity (bottom by default), using an
 * anti-aliased paint whose color and stroke width callers set. Alpha is passed to the paint, while
 * color filters are ignored.
 */
package com.syteria.reader.ui.general;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class LineDrawable extends Drawable
{

    private Paint mPaint = new Paint();
    private int mGravity = Gravity.BOTTOM;

    public LineDrawable() {
        mPaint.setAntiAlias(true);
    }

    public void setStrokeWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /**
     * Stores the given bounds and gravity on this drawable before drawing, so they stay in effect
     * for later draw(Canvas) calls.
     */
    public void draw(Canvas canvas, Rect bounds, int gravity) {
        setBounds(bounds);
        setGravity(gravity);
        draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        // Bottom is tested first, then top, left and right, so a gravity holding both vertical
        // flags draws the bottom edge. A gravity matching none of them draws the diagonal from
        // top-left to bottom-right.
        if ((mGravity & Gravity.BOTTOM) == Gravity.BOTTOM)
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, mPaint);
        else if ((mGravity & Gravity.TOP) == Gravity.TOP)
            canvas.drawLine(rect.left, rect.top, rect.right, rect.top, mPaint);
        else if ((mGravity & Gravity.LEFT) == Gravity.LEFT)
            canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, mPaint);
        else if ((mGravity & Gravity.RIGHT) == Gravity.RIGHT)
            canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, mPaint);
        else
            canvas.drawLine(rect.left, rect.top, rect.right, rect.bottom, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

}
