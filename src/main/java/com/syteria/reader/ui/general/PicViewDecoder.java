/*
 * Declares a call that decodes a network picture stream, with a key, into a Bitmap.
 */
package com.syteria.reader.ui.general;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface PicViewDecoder {
	public Bitmap decodePic(String key, InputStream networkPicStream);
}
