/*
 * Wraps one ImageView stretched to the given size with FIT_XY. onNodeItemChanged swaps in the
 * image file at a new path, freeing the previous image and fading the new one in over 300 ms.
 * releaseResource frees it for good.
 */
package com.galvovex.dps.view.plugins.slideline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.plugins.slide.Utils;

/** The slide-line's picture area: shows a node image, fading the new one in. */
public class SlideImageSwitcher extends FrameLayout {
	private ImageView mImageView;
	private String mPath;

	public SlideImageSwitcher(Context context, int width, int height) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT));
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mImageView, new FrameLayout.LayoutParams(width, height));
	}

	public void onNodeItemChanged(String path) {
		// Repeating the current path does nothing, so the same node neither reloads nor flashes.
		if (mImageView == null || path == null || path.equals(mPath)) {
			return;
		}
		mPath = path;
		AndroidUtils.enDeCryption(path);
		Utils.destoryImageViewSrc(mImageView);
		// Drawable.createFromPath returns null when the file cannot be read, leaving the view
		// blank.
		mImageView.setImageDrawable(Drawable.createFromPath(path));
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(300);
		mImageView.startAnimation(fade);
	}

	public void releaseResource() {
		if (mImageView != null) {
			mImageView.clearAnimation();
			Utils.destoryImageViewSrc(mImageView);
			// With the view nulled, every later onNodeItemChanged returns at once.
			mImageView = null;
		}
	}
}
