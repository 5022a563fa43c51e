/*
 * Keeps the masked result in a cached bitmap sized to the bounds, rebuilding it when the bounds
 * size changes or after invalidateSelf marks it stale. With no mask it draws like a plain
 * InsetDrawable.
 */
package com.syteria.reader.ui.general;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import com.syteria.reader.common.bitmap.BitmapUtils;

/**
 * Draws the wrapped drawable clipped by the alpha channel of a mask drawable.
 */
public class MaskDrawable extends InsetDrawable
{

    private Drawable mMask = null;
    private Bitmap mBitmap = null;
    private boolean mBitmapValid = false;

    public MaskDrawable(Drawable drawable, int l, int t, int r, int b) {
        super(drawable, l, t, r, b);
    }

    public MaskDrawable(Drawable drawable) {
        this(drawable, 0);
    }

    public MaskDrawable(Drawable drawable, int insets) {
        this(drawable, insets, insets, insets, insets);
    }

    public Drawable getMask() {
        return mMask;
    }

    public void setMask(Drawable mask) {
        if (mMask != mask) {
            mMask = mask;
            // Clearing the mask frees the cached bitmap, because the unmasked path never uses it.
            if (mMask == null)
                recycleBitmap();
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A bitmap needs at least 1x1 pixels, so empty bounds draw nothing.
        if (bounds.width() < 1 || bounds.height() < 1)
            return;

        if (mMask != null) {
            if (mBitmap == null || mBitmap.getWidth() != bounds.width() || mBitmap.getHeight() != bounds.height()) {
                recycleBitmap();
                mBitmap = BitmapUtils.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                mBitmapValid = false;
            }

            if (!mBitmapValid) {
                Bitmap maskBitmap = BitmapUtils.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);

                Canvas maskCanvas = new Canvas(maskBitmap);
                mMask.setBounds(0, 0, bounds.width(), bounds.height());
                mMask.draw(maskCanvas);

                Paint maskPaint = ReaderUi.tempPaints.acquire();
                Canvas newCanvas = new Canvas(mBitmap);
                // super.draw paints at getBounds() coordinates, so shifting by the bounds origin
                // lands the content at the bitmap's top-left; bounds at (10, 20) map to (0, 0).
                newCanvas.translate(-bounds.left, -bounds.top);
                super.draw(newCanvas);
                // DST_IN keeps the content only where the mask is opaque, scaled by the mask's
                // alpha. The mask is drawn at the bounds origin so the translation brings it to
                // (0, 0), aligned with the content.
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                newCanvas.drawBitmap(maskBitmap, bounds.left, bounds.top, maskPaint);

                // The mask bitmap is needed only for this composite; only mBitmap is kept between
                // draws.
                maskBitmap.recycle();
                mBitmapValid = true;
                ReaderUi.tempPaints.release(maskPaint);
            }

            canvas.drawBitmap(mBitmap, bounds.left, bounds.top, null);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void invalidateSelf() {
        // Any invalidation may mean the wrapped content changed, so the cache is rebuilt on the
        // next draw.
        mBitmapValid = false;
        super.invalidateSelf();
    }

    private void recycleBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

}
