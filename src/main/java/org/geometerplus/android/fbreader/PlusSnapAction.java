/*
 * Takes a screenshot of the activity window and opens it in the crop view. run hides the plus menu
 * first. After a 200 ms delay it copies the decor view's drawing cache into a bitmap and shows
 * that bitmap in the CropImageView.
 */
package org.geometerplus.android.fbreader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.velrevio.CropImageView;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.ui.android.R;

class PlusSnapAction extends FBAndroidAction {
	protected FBReader mActivity;

	PlusSnapAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
		mActivity = baseActivity;
	}

	protected void run(Object... params) {
		mActivity.links_menu_plus.setVisibility(View.GONE);
		// The delay gives the window time to redraw without the hidden menu before the capture.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				View dView = mActivity.getWindow().getDecorView();
				dView.setDrawingCacheEnabled(true);
				dView.buildDrawingCache();
				Bitmap cache = dView.getDrawingCache();
				// If the cache could not be built, the crop view stays hidden.
				Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
				if (bitmap != null) {
					CropImageView imageCroppingView = (CropImageView) mActivity
							.findViewById(R.id.cropImageView);
					imageCroppingView.setDrawable(new BitmapDrawable(bitmap),
							100, 100);
					imageCroppingView.setVisibility(View.VISIBLE);
				}

			}
		}, 200);
	}
}
