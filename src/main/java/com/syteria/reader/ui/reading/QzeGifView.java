/*
 * A GIF image view with an enum of display modes, each tied to a fixed int, and discard(), which
 * runs the superclass detach handling while the view is still attached.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;

import pl.droidsonroids.gif.GifImageView;

public class QzeGifView extends GifImageView {

	public enum GifModel 
	{
	      QZE_SHOW_GIF_STATIC(0),
	      QZE_SHOW_GIF_CLICK(1),
	      QZE_SHOW_GIF_UNKNOW(2);
		
		private final int value;
		private GifModel(int value2)
		{
			value = value2;
		}
		public int getValue()
		{
			return value;
		}
	}
	
	public QzeGifView(Context context) {
		super(context);
	}
	
    public void discard() {
        onDetachedFromWindow(); 
    }

}
