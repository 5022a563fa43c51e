/*
 * Abstract media item with a title, poster bitmaps, video and audio flags, and MediaSource
 * entries.
 */
package com.syteria.reader.domain.document;

import android.graphics.Bitmap;

public abstract class Media {

    public abstract String getTitle();

    public abstract Bitmap[] getPosterBitmaps();

    public abstract boolean isVideo();

    public abstract boolean isAudio();

    public abstract MediaSource[] getMediaSources();

}
