/*
 * Deprecated page renderer whose one method returns an Android Bitmap.
 */
package com.galvovex.cebx.api;

import android.graphics.Bitmap;

@Deprecated
public interface PageService {
    public Bitmap renderPage();
}
