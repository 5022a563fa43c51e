/*
 * Declares a callback that reports a picture error on a given PicView.
 */
package com.syteria.reader.ui.general;

public interface PicViewListener {
	public void onPicError(PicView view);
}
