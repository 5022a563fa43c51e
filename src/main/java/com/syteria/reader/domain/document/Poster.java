/*
 * A Picture that also gives a poster bitmap, a folded region, and which side is folded.
 */
package com.syteria.reader.domain.document;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface Poster extends Picture {

  Bitmap getPosterBitmap();
  
  Rect getFoldedRegion();
  
  boolean isLeftSideFolded();

  boolean isRightSideFolded();

}
