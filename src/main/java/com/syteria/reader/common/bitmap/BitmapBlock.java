/*
 * Groups a bitmap with a source rectangle and a target rectangle for it.
 */
package com.syteria.reader.common.bitmap;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface BitmapBlock {
    Bitmap getBitmapSlab();
    Rect getSourceRect();
    Rect getTargetRect();
}
