/*
 * Declares a call that turns a picture file, bitmap config and key into a Bitmap.
 */
package com.syteria.reader.ui.general;

import android.graphics.Bitmap;

public interface PicDecoder {
	public Bitmap decodePic(String picFile, Bitmap.Config config, String key);
}
