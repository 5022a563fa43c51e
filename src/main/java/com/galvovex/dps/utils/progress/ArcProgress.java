/*
 * Draws a translucent black pie wedge over the part of the view that is not yet done. setProgress
 * turns 0–100 into degrees and posts a redraw. onDraw sweeps counterclockwise from 12 o'clock by
 * progress minus 360, so 0 covers the full circle and 100 draws nothing. The radius is half the
 * view's diagonal, so the circle reaches the corners.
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
 * 功能描述：模拟进环形度条<br>
 */
public class ArcProgress extends View
{
    private int mProgress;

    /**
     * Progress in degrees, for example 50 becomes 180.
     */
    private float mArcProgress;

    private Paint arcPaint;

    private RectF rectF;

    public ArcProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaint();
    }

    private void initPaint()
    {
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(Color.BLACK);
        // 120 of 255, so the wedge is translucent; the two-argument setProgress replaces it.
        arcPaint.setAlpha(120);
        rectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float cx = getWidth() / 2;
        float radius = (float) getRadius();
        rectF.left = cx - radius;
        // Top and bottom also use cx, so the circle's centre sits at y = width / 2.
        rectF.top = cx - radius;
        rectF.right = cx + radius;
        rectF.bottom = cx + radius;

        // Example: progress 25 gives a sweep of -270, so the 90 degrees clockwise from 12 o'clock
        // stay uncovered.
        canvas.drawArc(rectF, 270, mArcProgress - 360, true, arcPaint);
    }

    private double getRadius()
    {
        double w2 = getWidth() / 2;
        double h2 = getHeight() / 2;

        // For a 100x100 view this is sqrt(50² + 50²) ≈ 70.7, enough to reach the corners.
        return Math.sqrt(w2 * w2 + h2 * h2);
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
        mArcProgress = (float) (mProgress * 3.6);
        postInvalidate();
    }

    /**
     * 设置当前进度和透明度
     * 
     * @param progress
     *            0-100
     * @param alpha
     *            0-255
     */
    public void setProgress(int progress, int alpha)
    {
        mProgress = progress;
        mArcProgress = (float) (mProgress * 3.6);

        arcPaint.setAlpha(alpha);
        postInvalidate();
    }
}
