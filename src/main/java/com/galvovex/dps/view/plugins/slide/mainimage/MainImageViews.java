package com.galvovex.dps.view.plugins.slide.mainimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.slide.MainImage;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.plugins.slide.IAnimationChangedListener;
import com.galvovex.dps.view.plugins.slide.IItemChanged;
import com.galvovex.dps.view.plugins.slide.SlideView;
import com.galvovex.dps.view.plugins.slide.Utils;

import java.util.List;

/**
 * The slide show's main picture: one ImageView in the main image box showing the current item.
 * A normal item change slides the new picture in when the animation is on (from the right when
 * rightToLeft, else from the left); a forced change swaps it at once.
 */
public class MainImageViews implements IItemChanged, IAnimationChangedListener {

	private static final long SLIDE_MS = 500;

	private Context mContext;
	private SlideView mSlideView;
	private List<String> mList;
	private ImageView mImageView;
	private int mPluginId;
	private int mCurrent = 0;
	private boolean mAnimationOn = true;
	private boolean mRightToLeft = true;

	public MainImageViews(Context context, SlideView view, MainImage img, int pluginId) {
		mContext = context;
		mSlideView = view;
		mPluginId = pluginId;
		mList = img.getImagePaths();
		for (int i = 0; i < mList.size(); i++) {
			AndroidUtils.enDeCryption(mList.get(i));
		}
		mImageView = new ImageView(mContext);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setLayoutParams(Utils.getLayoutParams(img.getBox()));
		mImageView.setImageDrawable(Drawable.createFromPath(mList.get(0)));
		mSlideView.addView(mImageView);
	}

	@Override
	public void onItemChanged(int id) {
		show(id, mAnimationOn);
	}

	@Override
	public void onItemForceChanged(int id) {
		show(id, false);
	}

	private void show(int id, boolean animate) {
		if (mImageView == null || id < 0 || id >= mList.size()) {
			return;
		}
		mCurrent = id;
		mImageView.clearAnimation();
		Utils.destoryImageViewSrc(mImageView);
		mImageView.setImageDrawable(Drawable.createFromPath(mList.get(id)));
		if (animate) {
			float from = mRightToLeft ? 1f : -1f;
			TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			slide.setDuration(SLIDE_MS);
			mImageView.startAnimation(slide);
		}
	}

	@Override
	public void onAnimationChanged(boolean isAnimationOn, boolean rightToLeft) {
		mAnimationOn = isAnimationOn;
		mRightToLeft = rightToLeft;
	}

	/** Stops a running slide. */
	public void pause() {
		if (mImageView != null) {
			mImageView.clearAnimation();
		}
	}

	public void releaseResource() {
		if (mImageView != null) {
			mImageView.clearAnimation();
			Utils.destoryImageViewSrc(mImageView);
			mImageView = null;
		}
	}

	@Override
	public int getCurrentIndex() {
		return mCurrent;
	}
}
