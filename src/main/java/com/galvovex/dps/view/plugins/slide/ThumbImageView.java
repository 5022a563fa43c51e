/*
 * Builds clickable thumbnails on the SlideView and highlights the one for the current slide. Each
 * tag stores the thumbnail's index, normal path and highlight path; the helpers parse these back.
 * A click forces SlideView to that index, which calls back onItemChanged. That restores the
 * previous thumbnail's normal image and shows the new one's highlight image if the file exists.
 */
package com.galvovex.dps.view.plugins.slide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.slide.ThumbImage;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ThumbImageView implements IItemChanged {
	private Context mContext;

	private ImageView mCurrentImage = null;

	private SlideView mView = null;

	private List<ThumbImage> mList = null;

	private ImageView[] imgs = null;

	private int mPluginId = -1;

	public ThumbImageView(Context context, SlideView view,
			List<ThumbImage> list, int pluginId) {
		mPluginId = pluginId;
		if (list != null) {
			mList = list;
			mView = view;
			mContext = context;
			imgs = new ImageView[list.size()];
			initThumbImages();
		}

	}

	private void initThumbImages() {
		int count = mList.size();

		for (int i = 0; i < count; i++) {
			ThumbImage th = mList.get(i);
			ImageView img = new ImageView(mContext);
			img.setLayoutParams(Utils.getLayoutParams(th.getBox()));
			AndroidUtils.enDeCryption(th.getImagePath());
			img.setImageBitmap(BitmapFactory.decodeFile(th.getImagePath()));
			// Tag format "index#imagePath$highlightPath", e.g. "2#a.png$b.png".
			img.setTag(i + "#" + th.getImagePath() + "$"+ th.getHighlightPath());
			imgs[i] = img;

			// The first thumbnail starts highlighted; if its highlight bitmap fails to decode, its
			// normal image remains.
			if (i == 0 && mCurrentImage == null) {
				mCurrentImage = imgs[i];
				AndroidUtils.enDeCryption(th.getHighlightPath());
				Bitmap bp = BitmapFactory.decodeFile(th.getHighlightPath());				
				if (bp != null) {
					mCurrentImage.setImageBitmap(bp);
				}
			}
			img.setOnClickListener(new ButtonOnClickListener() {
				@Override
				public void onClick(View view) {
					HashMap<String, Object> behaviorParam = new HashMap<String, Object>();
					// 手动播放
					behaviorParam.put("PlayMode", 1);
					// 触屏点击
					behaviorParam.put("TouchMode", 0);
					readPluginInfo(4, behaviorParam, mPluginId);
					// 点击小图
					int oldindex = getThumbImageIndex(mCurrentImage.getTag()
							.toString());
					int newindex = getThumbImageIndex(view.getTag().toString());

					// Clicking the thumbnail already highlighted does nothing.
					if (oldindex != newindex) {
						mView.onItemForceChanged(newindex);
					}

				}
			});
			mView.addView(img);
		}
	}

	private int getThumbImageIndex(String property) {
		return Integer.parseInt(property.substring(0, property.indexOf("#")));
	}

	private String getImagepath(String property) {
		// Takes the text between '#' and '$': "2#a.png$b.png" gives "a.png".
		String path = property.substring(property.indexOf("#") + 1,
				property.indexOf("$"));
		AndroidUtils.enDeCryption(path);
		return path;
	}

	private String getHighlightPath(String property) {
		// Takes everything after '$': "2#a.png$b.png" gives "b.png".
		String path = property.substring(property.indexOf("$") + 1,
				property.length());
		AndroidUtils.enDeCryption(path);
		return path;
	}

	@Override
	public void onItemChanged(int id) {
		if (mCurrentImage != null) {
			// Restores the old thumbnail to its normal image before the highlight moves.
			Utils.destoryImageViewSrc(mCurrentImage);
			mCurrentImage.setImageBitmap(BitmapFactory.decodeFile(getImagepath(mCurrentImage.getTag().toString())));
			
		}
		// Wrapped by the thumbnail count, which can differ from SlideView's itemCount; with 4
		// thumbnails, id 5 selects 1.
		id = id % imgs.length;
		mCurrentImage = imgs[id];
		try {
			String filePath = getHighlightPath(imgs[id].getTag().toString());
			File file = new File(filePath);
			// With no highlight file, the new thumbnail keeps the bitmap it already shows.
			if(file.exists()){
				mCurrentImage.setImageBitmap(BitmapFactory.decodeFile(filePath));
			}
		} catch (Exception e) {
			// On an exception, the thumbnail falls back to its normal image.
			LogTag.w("ThumbImageView", "高亮图片不存在");
			mCurrentImage.setImageBitmap(BitmapFactory.decodeFile(getImagepath(imgs[id].getTag().toString())));
		}
	}

	@Override
	public void onItemForceChanged(int id) {
		onItemChanged(id);
	}

	public void releaseResource() {
		if (mList != null) {
			for (ImageView img : imgs)
				AndroidUtils.releaseResourceOfImageView(img);
			
			imgs = null;
		}
	}

	@Override
	public int getCurrentIndex() {
		return 0;
	}
}
