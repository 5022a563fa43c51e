/*
 * Static helpers for the slide views: recycling an ImageView's bitmap and turning a Box into
 * absolute FrameLayout placement.
 */
package com.galvovex.dps.view.plugins.slide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.dps.utils.LogTag;

public class Utils {
	public static void destoryImageViewSrc(ImageView image) {
		if (image != null) {
			try {
				// A drawable that is not a BitmapDrawable, or a null one, throws here and is only
				// logged.
				BitmapDrawable bd = (BitmapDrawable) image.getDrawable();
				bd.setCallback(null);
				Bitmap bm = bd.getBitmap();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}catch (Exception e) {
				LogTag.w("Founder DPSClient", "destoryImageViewSrc:"+e.getMessage());
			}
		}
	}
	

	public static FrameLayout.LayoutParams getLayoutParams(Box box) {

		// Sized to the box and placed by left and top margins from the top-left corner.
		FrameLayout.LayoutParams layout = new  FrameLayout.LayoutParams(box.getWidth(), box.getHeight(),Gravity.LEFT);
		layout.leftMargin = box.getLeftMargin();
		layout.topMargin = box.getTopMargin();
		return layout;
	}
}
