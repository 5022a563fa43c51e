/*
 * Draws a horizontal download bar: a black rectangle centred horizontally, with a white fill from
 * its left edge in proportion to a progress value from 0 to 100. The bar's width and height come
 * from AndroidUtils.transform, with a wider bar when DPSApplication.isPad is set. setWidth and
 * setHeight can replace them. setProgress stores the value and posts a redraw.
 */
package com.galvovex.dps.utils.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.AndroidUtils;

/**
 *
 * 功能描述：下载进度条<br>
 */
public class DownloadProgress extends View {
    private Paint textPaint;

    /**
     * add() steps this by 36; after reaching 360 the next call sets it to 36, not 0.
     */
    int angle=0;
    private int mCircleWidth=6;
    private int centerCircleColor=Color.YELLOW;
    private int ringColor=Color.GREEN;
    private int textColor=Color.BLACK;
    private RectF rectF;
    private RectF progressRectF;

    private float mProgress;

    private Paint rectPaint;
    private Paint bgPaint;

    private int mWidth;
    private int mHeight;
    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pad width 180 against 80 otherwise; the height is 5 in both, before transform.
        if (DPSApplication.isPad){
            mWidth = AndroidUtils.transform(180);
            mHeight = AndroidUtils.transform(5);
        }else{
            mWidth = AndroidUtils.transform(80);
            mHeight = AndroidUtils.transform(5);
        }

        initPaint();
    }

    private void initPaint() {
        textPaint = new TextPaint(0);
        textPaint.setColor(textColor);
        textPaint.setTextSize(40);
        textPaint.setTextAlign(Paint.Align.CENTER);

        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.WHITE);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.BLACK);
        rectF = new RectF();
        progressRectF = new RectF();
    }

    /**
     * Does not invalidate; the new size shows on the next draw.
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int curCenterX = getWidth() / 2;

        rectF.left = curCenterX - mWidth / 2;
        // Top is half the view's width, and the bar is twice mHeight tall, for example 10 when
        // mHeight is 5.
        rectF.top = curCenterX;
        rectF.right = curCenterX + mWidth / 2;
        rectF.bottom = curCenterX + mHeight * 2;

        // Fractional progress is truncated before scaling.
        int result = (int) mProgress;

        canvas.drawRect(rectF, bgPaint);

        progressRectF.left = rectF.left;
        progressRectF.top = rectF.top;
        // Example: left 20, right 180, progress 40 gives 20 + 160 * 40 / 100 = 84.
        progressRectF.right = rectF.left + (rectF.right - rectF.left) * result / 100;
        progressRectF.bottom = rectF.bottom;

        canvas.drawRect(progressRectF, rectPaint);
    }

    /**
     * 设置当前进度
     *
     * @param progress
     *
     */
    public void setProgress(int progress) {
        this.mProgress = progress * 1;
        postInvalidate();
    }

    public void add() {
        if (angle >= 360) {
            angle=36;
            postInvalidate();
        } else {
            angle=angle+36;
            postInvalidate();
        }
    }


}
