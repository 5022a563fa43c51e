/*
 * A FrameLayout that, once a foreground is set, uses it as an alpha mask over its background and
 * children. Each draw pass calls super.draw with bits set in mDrawFilters, and the wrapped
 * background, the wrapped foreground and drawChild check those bits to skip themselves. One pass
 * paints only the foreground into a mask bitmap, the other paints background and children into
 * mBitmap, and DST_IN combines them. The result is cached until the view size changes, a new
 * background or foreground is set, or a child invalidates.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.syteria.reader.common.bitmap.BitmapUtils;

public class MaskView extends FrameLayout
{

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        setWillNotCacheDrawing(false);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mMask != null) {
            // The cache follows the view's current size; a resize reallocates it and forces the
            // composite to be rebuilt.
            if (mBitmap == null || mBitmap.getWidth() != getWidth() || mBitmap.getHeight() != getHeight()) {
                recycleBitmap();
                mBitmap = BitmapUtils.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                mBitmapValid = false;
            }

            if (!mBitmapValid) {
                Bitmap maskBitmap = BitmapUtils.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);

                Canvas maskCanvas = new Canvas(maskBitmap);
                // Background and children are filtered out here, so only the foreground's pixels
                // and their alpha reach the mask.
                drawForeground(maskCanvas);

                Paint maskPaint = ReaderUi.tempPaints.acquire();
                Canvas newCanvas = new Canvas(mBitmap);
                // With only the foreground filtered out, this pass holds exactly the content the
                // mask will cut.
                drawChildrenWithBackground(newCanvas);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                newCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);

                if (isInEditMode() == false)
                    maskBitmap.recycle();
                mBitmapValid = true;
                ReaderUi.tempPaints.release(maskPaint);
            }

            // Only the cached composite is drawn, so children appear through it rather than
            // through the usual draw pass.
            canvas.drawBitmap(mBitmap, 0, 0, null);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public Drawable getBackground() {
        // Returns the caller's drawable, not the InsetDrawable wrapper handed to the superclass.
        return mBackground;
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        if (mBackground != background) {
            mBackground = background;
            mBitmapValid = false;
            super.setBackgroundDrawable(new InsetDrawable(mBackground, 0) {
                @Override
                public void draw(Canvas canvas) {
                    // The flag is checked at draw time, so the one installed wrapper serves both
                    // normal and filtered passes.
                    if (!((mDrawFilters & DRAW_FILTER_BACKGROUND) == DRAW_FILTER_BACKGROUND))
                        super.draw(canvas);
                }
            });
        }
    }

    @Override
    public void setForeground(Drawable foreground) {
        if (mMask != foreground) {
            mMask = foreground;
            mBitmapValid = false;
            super.setForeground(new InsetDrawable(mMask, 0) {
                @Override
                public void draw(Canvas canvas) {
                    if (!((mDrawFilters & DRAW_FILTER_FOREGROUND) == DRAW_FILTER_FOREGROUND))
                        super.draw(canvas);
                }
            });
        }
    }

    @Override
    public Drawable getForeground() {
        return mMask;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Returning false here skips the child during the mask pass.
        if ((mDrawFilters & DRAW_FILTER_CHILDREN) == DRAW_FILTER_CHILDREN) {
            return false;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // A change in a child makes the cached composite stale, so the flag is cleared and this
        // view's dirty region is invalidated to trigger a rebuild.
        mBitmapValid = false;
        invalidate(dirty);
        return super.invalidateChildInParent(location, dirty);
    }

    private void drawForeground(Canvas canvas) {
        // The flags are cleared right after super.draw; if left set, later normal draws would keep
        // skipping these parts.
        mDrawFilters |= DRAW_FILTER_BACKGROUND | DRAW_FILTER_CHILDREN;
        super.draw(canvas);
        mDrawFilters &= ~(DRAW_FILTER_BACKGROUND | DRAW_FILTER_CHILDREN);
    }

    private void drawChildrenWithBackground(Canvas canvas) {
        mDrawFilters |= DRAW_FILTER_FOREGROUND;
        super.draw(canvas);
        mDrawFilters &= ~DRAW_FILTER_FOREGROUND;
    }

    private void recycleBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Each filter uses a distinct bit, so several can be combined in mDrawFilters.
     */
    private static final int DRAW_FILTER_BACKGROUND = 1;
    private static final int DRAW_FILTER_FOREGROUND = 2;
    private static final int DRAW_FILTER_CHILDREN = 4;

    private Drawable mBackground;
    private Drawable mMask;
    private int mDrawFilters = 0;
    private Bitmap mBitmap = null;
    private boolean mBitmapValid = false;

}
