/*
 * Draws a translucent black rectangle from a progress-dependent height down to the bottom of the
 * view. As progress rises from 0 to 100, the covered area shrinks from the top until nothing is
 * drawn. setProgress stores the value and posts a redraw.
 */
package com.galvovex.dps.utils.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 * 功能描述：竖形进度条<br>
 */
public class VerticalProgress extends View
{
    private int mProgress;

    private Paint bgPaint;

    private RectF rectF;

    public VerticalProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaint();
    }

    private void initPaint()
    {
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.BLACK);
        bgPaint.setAlpha(120);
        rectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        rectF.left = 0;
        // Integer arithmetic, multiplying before dividing. Example: height 200 and progress 30
        // give top 60, so rows 60 to 200 are covered.
        rectF.top = getHeight() * mProgress / 100;
        rectF.right = getWidth();
        rectF.bottom = getHeight();

        canvas.drawRect(rectF, bgPaint);
    }

    /**
     * 设置当前进度
     *
     * @param progress
     *            0-100
     */
    public void setProgress(int progress)
    {
        mProgress = progress;
        postInvalidate();
    }

}
