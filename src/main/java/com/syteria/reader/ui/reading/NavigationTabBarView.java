/*
 * A tab bar that draws a thin vertical divider between tabs. Its indicator draws a top border line
 * plus a bottom border with an upward notch under the tab center, all in the color given to
 * setBorderColor.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.syteria.core.ui.TabBarView;
import com.syteria.reader.ui.general.VertLineDrawable;
import com.syteria.util.PublicFunc;

/**
 * 目录viewpager头部的Tab控件
 */
public class NavigationTabBarView extends TabBarView {

    /**
     * Starts at 0, a fully transparent color, until setBorderColor is called; the indicator reads
     * it at every draw.
     */
    private int mBorderColor = 0;
    private final VertLineDrawable mDivider;


    public NavigationTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDivider = new VertLineDrawable(mBorderColor);
        setMiddleDividerDrawable(mDivider);
        setDividerScaleType(ImageView.ScaleType.CENTER);
        setIndicatorGravity(Gravity.FILL);
        setIndicatorDrawable(new Drawable() {
            private Paint mPaint = new Paint();
            private Path mPath = new Path();


            public void draw(Canvas canvas) {
                // The lines run from the bar's left padding to its width minus right padding,
                // while the notch centers on the indicator bounds. With 10 dp = 30 px, bounds
                // centered at 200 and bottom 48, the bottom line runs at y 47, rises from x 170 to
                // a peak at (200, 18) and falls back at 230.
                Rect bound = getBounds();
                int left = getPaddingLeft();
                int right = getPaddingRight();
                float cx = bound.centerX();
                float cy = bound.bottom - PublicFunc.dip2px(getContext(), 10);
                float bottom = bound.bottom - 1;
                mPath.reset();
                mPath.moveTo(left, 0);
                mPath.lineTo(getWidth() - right, 0);
                mPath.moveTo(left, bottom);
                mPath.lineTo(cx - PublicFunc.dip2px(getContext(), 10), bottom);
                mPath.lineTo(cx, cy);
                mPath.lineTo(cx + PublicFunc.dip2px(getContext(), 10), bottom);
                mPath.lineTo(getWidth() - right, bottom);
                mPaint.setColor(mBorderColor);
                mPaint.setAntiAlias(true);
                // A stroke width of 0 draws a hairline.
                mPaint.setStrokeWidth(0);
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(mPath, mPaint);
            }


            public int getIntrinsicHeight() {
                return 1;
            }


            public int getMinimumHeight() {
                return 1;
            }


            public void setAlpha(int alpha) {
            }


            public void setColorFilter(ColorFilter cf) {
            }


            public int getOpacity() {
                return 0;
            }
        });
    }


    /**
     * Updates the divider directly; the indicator picks up the new color on the redraw that
     * invalidate requests.
     */
    public void setBorderColor(int color) {
        mBorderColor = color;
        mDivider.setColor(color);
        invalidate();
    }

}
