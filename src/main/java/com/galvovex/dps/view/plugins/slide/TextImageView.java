/*
 * Shows one caption image per slide in a single ImageView added to the SlideView. The ImageView
 * starts at index 0, and each index change recycles the old bitmap before loading the caption for
 * the new index from its path.
 */
package com.galvovex.dps.view.plugins.slide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.slide.TextImage;
import com.galvovex.dps.utils.AndroidUtils;

import java.util.List;

public class TextImageView implements IItemChanged {
	private Context mContext;

	private SlideView mSlideshowView = null;

	private TextImage mImg = null;

	private List<String> mList = null;

	private ImageView mImageView = null;

	public TextImageView(Context context, SlideView view, TextImage img) {
		if (img != null) {
			mContext = context;
			mSlideshowView = view;
			mImg = img;
			mList = img.getTextImagePath();
			// Each path is passed to AndroidUtils.enDeCryption once, here, before any image is
			// loaded from it.
			for (int i = 0; i < mList.size(); i++) {
				AndroidUtils.enDeCryption(mList.get(i));
			}
			initTextImages();
		}
	}

	private void initTextImages() {
		// Runs once, so one shared view serves all captions.
		for (int i = 0; i < 1; i++) {
			mImageView = new ImageView(mContext);
			mImageView.setLayoutParams(Utils.getLayoutParams(mImg.getBox()));
			mImageView.setImageDrawable(getDrawableByIndex(0));

			mSlideshowView.addView(mImageView);
		}
	}

	@Override
	public void onItemChanged(int id) {
		// The old bitmap is recycled before the replacement loads.
		Utils.destoryImageViewSrc(mImageView);
		mImageView.setImageDrawable(getDrawableByIndex(id));
	}

	@Override
	public void onItemForceChanged(int id) {
		onItemChanged(id);
	}

	private Drawable getDrawableByIndex(int id) {
		// id must be within the list; SlideView wraps it with itemCount, which equals this list's
		// size when captions exist.
		return Drawable.createFromPath(mList.get(id));
	}

	public void releaseResource() {
		Utils.destoryImageViewSrc(mImageView);
		mImageView = null;
		if (mList != null) {
			mList.clear();
		}
		mList = null;
		mImg = null;
	}

	@Override
	public int getCurrentIndex() {
		return 0;
	}
}
