/*
 * A View that paints a caller-supplied Bitmap unscaled at its top-left corner; it expects
 * setBitmap before it is drawn, and releaseBitmap drops both the bitmap reference and the drawing
 * cache.
 */
package com.galvovex.dps.core.readerpage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

public class PageView extends View {

	public Bitmap bitmap;

	public PageView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		setDrawingCacheEnabled(false);
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void releaseBitmap() {
		if(bitmap != null){
			this.destroyDrawingCache();
			bitmap = null;
			Log.i("", "开始释放PageView的Bitmap");
		}
	}

}
