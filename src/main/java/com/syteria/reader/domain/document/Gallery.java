/*
 * Abstract picture gallery. Subclasses supply its size, background, pictures and thumbnails by
 * index, bounds, media lists and text hit testing. The public fields hold the slide direction, a
 * slide flag and a shadow flag.
 */
package com.syteria.reader.domain.document;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class Gallery {

    public static enum GalleryDirection {
        left, right, top, bottom, unknow
    }

    /**
     * Direction starts as unknow until one is assigned; the shadow flag starts on and the slide
     * flag starts off.
     */
    public GalleryDirection mDirection = GalleryDirection.unknow;
    public boolean mSlideStatus;
    public boolean mShadowStatus = true;

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Drawable getBackgroundDrawable();

    public abstract Picture getPicture(int index);

    public abstract Picture getThumbPicture(int index);

    public abstract int getShowingPictureIndex();

    public abstract int getStaticPictureCount();

    public abstract int getThumbPictureCount();

    public abstract int getPictureCount();

    public abstract int getCellType(int lineNumber);

    public abstract Rect getPictureListBounds();

    public abstract Rect getPicturesBounds();
    
    public abstract Rect getPictureBounds(int index);
    /**
     * These are raw, untyped lists, so callers must cast each element themselves.
     */
    public abstract ArrayList getPicArray();
    public abstract ArrayList getVideoArray();
    public abstract ArrayList getGifArray();

    public abstract TextAnchor hitTestText(Point startPoint, Point endPoint);

    public abstract void setShowingPictureIndex(int index);

}
