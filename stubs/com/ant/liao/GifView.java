// Stand-in for the GifView library (not served): shows GIF bytes as a playing GifDrawable at the
// size it is given.
package com.ant.liao;

import android.content.Context;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class GifView extends ImageView {
	public enum GifImageType {
		WAIT_FINISH, SYNC_DECODER, COVER
	}

	private int showWidth = -1, showHeight = -1;

	public GifView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	/** Frames are drawn as they are decoded whatever the type: the platform decoder reads the whole file at once. */
	public void setGifImageType(GifImageType type) {
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
		requestLayout();
	}

	public void setGifImage(byte[] gif) {
		try {
			setImageDrawable(new GifDrawable(new ByteArrayInputStream(gif)));
		} catch (IOException e) {
			setImageDrawable(null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (showWidth > 0 && showHeight > 0)
			setMeasuredDimension(showWidth, showHeight);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
