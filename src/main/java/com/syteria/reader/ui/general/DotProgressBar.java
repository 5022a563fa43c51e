/*
 * Draws a horizontal row of dot bitmaps that marks one position among mNums steps. The count comes
 * from setNums, or in adaptive mode from the view width on every onDraw; the position comes from
 * setCurrentIndex, or from setPercentage, which onDraw turns into an index on each draw.
 * measureXOffset shifts the row for the left, center or right position and must rerun whenever
 * width or count changes. A DrawStyle chosen once in the constructor paints the dots through
 * drawContinousDot.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.syteria.core.ui.UiUtils;
import com.syteria.reader.common.bitmap.BitmapUtils;
import com.syteria.readercore.R;

public class DotProgressBar extends View {
    private static final String DRAW_POSITION_LEFT = "left";
    private static final String DRAW_POSITION_RIGHT = "right";
    private static final String DRAW_POSITION_CENTER = "center";

    /**
     * In adaptive mode onDraw overwrites this on every draw, so a value from setNums lasts only
     * until then.
     */
    private int mNums = 0;
    private float mDrawXOffset = 0;

    private int mHeight = 0;
    private int mWidth = 0;

    private int mIndex = 0;
    private Float mPercent = null;

    private Paint mPaint = null;

    private boolean mDrawAdaptive = true;

    /**
     * Gap between neighbouring dots; with twice mRaduis it gives the stride from one dot's left
     * edge to the next.
     */
    private final float mSpliteWidth = UiUtils.dip2px(getContext(), 2);

    private final boolean mDrawContinuous;
    private final int mHighlightResource;
    private final int mNormalResource;
    private final String mDrawPostion;
    private final float mRaduis;
    private final DrawStyle mDrawStyle;

    private interface DrawStyle {
        void draw(Canvas canvas);
    }

    /**
     * Highlights every dot up to and including mIndex: with mIndex 2 and mNums 5, dots 0 to 2 get
     * the highlight bitmap and 3 to 4 the normal one, while mIndex -1 leaves the highlighted range
     * empty.
     */
    private final class ContinuousDrawStyle implements DrawStyle {

        @Override
        public void draw(Canvas canvas) {

            float offx = getPaddingLeft() + mDrawXOffset;

            drawContinousDot(canvas, false, offx, 0, Math.min(mIndex + 1, mNums));
            drawContinousDot(canvas, true, offx, mIndex + 1, mNums);
        }

    };

    private final class SkipDrawStyle implements DrawStyle {

        @Override
        public void draw(Canvas canvas) {
            float offx = getPaddingLeft() + mDrawXOffset;

            drawContinousDot(canvas, true, offx, 0, mIndex);
            drawContinousDot(canvas, false, offx, mIndex, mIndex + 1);
            drawContinousDot(canvas, true, offx, mIndex + 1, mNums);
        }

    };

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.DotProgressBar);
        // Attributes are read by their position in the DotProgressBar styleable array: 0
        // continuous, 1 position, 2 adaptive, 3 normal bitmap, 4 highlight bitmap.
        mDrawContinuous = typedArray.getBoolean(0, true);
        mHighlightResource = typedArray.getResourceId(4,
                R.drawable.general__shared__jindu_01);
        mNormalResource = typedArray.getResourceId(3,
                R.drawable.general__shared__jindu_02);
        mDrawPostion = getCorrectDrawPosition(typedArray.getString(1));
        mDrawAdaptive = typedArray.getBoolean(2, true);
        typedArray.recycle();

        // The style also fixes the radius, and with it the dot spacing: 5 dp for continuous, 9 dp
        // for skip.
        if (mDrawContinuous) {
            mDrawStyle = new ContinuousDrawStyle();
            mRaduis = UiUtils.dip2px(getContext(), 5);
        } else {
            mDrawStyle = new SkipDrawStyle();
            mRaduis = UiUtils.dip2px(getContext(), 9);
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public int getNums() {
        return mNums;
    }

    public void setNums(int nums) {
        assert mNums >= 0;

        this.mNums = nums;

        measureXOffset();

        invalidate();
    }

    /**
     * 0为第一个页 N-1为最后一页
     * 
     * @param index
     */
    public void setCurrentIndex(int index) {
        // The index is clamped to [-1, mNums - 1]. In adaptive mode a count still 0 is not known
        // yet, so the index is kept and onDraw clamps it to the count it works out.
        if (index < ALL_LIGHT_TAG)
            index = ALL_LIGHT_TAG;
        else if (index >= mNums && (mNums > 0 || !mDrawAdaptive))
            index = mNums - 1;

        if (mIndex != index) {
            mIndex = index;

            invalidate();
        }
    }

    /**
     * [0, 1]
     * 
     * @param percentage
     */
    public void setPercentage(float percentage) {
        // Nothing here clears the percentage, so from now on onDraw derives the index from it and
        // overrides later setCurrentIndex values.
        this.mPercent = percentage;

        invalidate();
    }

    private String getCorrectDrawPosition(String pos) {
        // A null or unrecognised position falls back to left; a valid one is kept as given, since
        // every comparison ignores case.
        return (null == pos 
                || (!pos.equalsIgnoreCase(DRAW_POSITION_LEFT)
                        && !pos.equalsIgnoreCase(DRAW_POSITION_CENTER) 
                        && !pos.equalsIgnoreCase(DRAW_POSITION_RIGHT))) 
                ? DRAW_POSITION_LEFT
                : pos;
    }

    private static final int ALL_LIGHT_TAG = -1;

    /**
     * Dot i is placed i strides past offx and centred vertically in the view height. The bitmap is
     * decoded on each call and recycled after the loop, so none is kept between draws.
     */
    private void drawContinousDot(Canvas canvas, boolean isNormalLight,
            float offx, int start, int end) {
        Bitmap bmp = null;
        if (isNormalLight) {
            bmp = BitmapUtils.decodeResource(getContext(), mNormalResource);
        } else {
            bmp = BitmapUtils.decodeResource(getContext(), mHighlightResource);
        }
        assert null != bmp;

        for (int i = start; i < end; ++i) {
            canvas.drawBitmap(bmp, i * (mSpliteWidth + mRaduis * 2) + offx,
                    mHeight / 2 - bmp.getHeight() / 2, null);
        }

        bmp.recycle();
    }

    private void measureXOffset() {
        float totalAvaiableWidth = mWidth - getPaddingLeft() - getPaddingRight();
        // With 5 dots, a 4 px gap and a 10 px radius this is 4*4 + 5*20 = 116; in 200 px of space,
        // center gives (200-116)/2 = 42 and right gives 84.
        float totalUseWidth = mSpliteWidth * (mNums - 1) + mNums * 2 * mRaduis;
        if (mDrawPostion.equalsIgnoreCase(DRAW_POSITION_LEFT)) {
            mDrawXOffset = 0;
        } else if (mDrawPostion.equalsIgnoreCase(DRAW_POSITION_CENTER)) {
            mDrawXOffset = (totalAvaiableWidth - totalUseWidth) / 2;
        } else {
            mDrawXOffset = totalAvaiableWidth - totalUseWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawAdaptive) {
            // Fits as many strides as the width holds, rounded, less one: 240 px with a 24 px
            // stride gives 10 - 1 = 9 dots.
            mNums = Math.round(mWidth / (mSpliteWidth + mRaduis * 2)) - 1;
            if (mIndex >= mNums) {
                mIndex = Math.max(ALL_LIGHT_TAG, mNums - 1);
            }
            measureXOffset();
        }

        if (null != mPercent) {
            // Below 0.005 no dot is chosen; otherwise the rounded product is lowered by one
            // strictly between 0.5 and 0.995. With 10 dots, 0.3 gives 3, 0.7 gives 7 - 1 = 6, and
            // 1.0 gives 10, which the continuous style draws with every dot lit.
            if (mPercent < 0.005) {
                mIndex = ALL_LIGHT_TAG;
            } else {
                mIndex = Math.round(mPercent * mNums);

                if (0.5 < mPercent && mPercent < 0.995) {
                    --mIndex;
                }
            }
        }

        mDrawStyle.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Size is stored only when the bounds change, and the offset depends on it.
        if (changed) {
            mWidth = right - left;
            mHeight = bottom - top;

            measureXOffset();
        }
    }
}
