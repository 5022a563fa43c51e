/*
 * Page-embedded panorama plugin: a framed poster that opens the full-screen viewer when clicked.
 * initialize reads the entity's bounding box to size and place the view, and runs enDeCryption
 * over every face image, plus the poster and logo when given. It then draws a scaled poster and an
 * optional logo, and installs a click handler that stays inactive until onRender. A click passes
 * the six face paths and four view limits to PanoramaActivity. releaseResources runs encodeRes
 * over the same files and frees the poster bitmaps, so it pairs with initialize.
 */
package com.galvovex.dps.view.plugins.panor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.panor.Panorama;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.common.ViewUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 全景渲染
 */
public class PanoramaView extends PluginFrameLayout implements
		PluginView<Panorama> {
	private static final String TAG = "PanoramaView";

	private Panorama panorama;

	private Context context;

	private AnimationPair mAnimationPair;

	private Box mBox;

	/**
	 * bmpPre holds the full-size decoded poster and bmp its scaled copy. releaseResources recycles
	 * both.
	 */
	private Bitmap bmp;

	private Bitmap bmpPre;

	public PanoramaView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void initialize(Panorama entity) {
		panorama = entity;

		// Built here and read by playAnimation, so playAnimation must follow initialize.
		mAnimationPair = AnimationUtil.getAnimationPair(
				entity.getPluginAnimations(), entity.getPageWidth(),
				entity.getPageHeight());

		/* 获取边框信息 */
		mBox = panorama.getBoundBox();

		/* 设置边框位置 */
		setLayout(mBox);

		/* 解密图片 */
		decryption();

		/* 获取图片成生poster */
		setPoster();

		// 初始化logo层
		if (StringUtils.isNotBlank(panorama.getLogoLoc())) {
			// The logo file is processed before initLogo loads it. releaseResources applies
			// encodeRes to the same path.
			AndroidUtils.enDeCryption(panorama.getLogoLoc());
			initLogo();
		}

		setViewClickElement();
	}

	/**
	 * 函数功能：初始化边框大小和位置
	 */
	private void setLayout(Box box) {
		FrameLayout.LayoutParams layoutParams;
		layoutParams = new FrameLayout.LayoutParams(box.getWidth(),
				box.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
		setLayoutParams(layoutParams);
	}

	/**
	 * poster大小同box相适应算法 获得图片宽高 适应box 等比缩放 剪切
	 */
	private void setPoster() {
		// Runs after decryption in initialize, so a blank posterLoc falls back to the front face
		// image, which decryption has already processed. A given poster is processed here instead.
		String posterLoc = panorama.getPosterLoc();
		if (StringUtils.isBlank(posterLoc)) {
			posterLoc = panorama.getImages().get(PanoramaActivity.PANORAMA_FRONT);

		} else {
			AndroidUtils.enDeCryption(posterLoc);
		}

		// 获取图片本地路径
		bmpPre = BitmapFactory.decodeFile(posterLoc);
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// decoded. The full decode follows once the scale is known.
		mOptions.inJustDecodeBounds = true;
		bmpPre = BitmapFactory.decodeFile(posterLoc, mOptions);
		float bWidth = mOptions.outWidth;
		float bHeight = mOptions.outHeight;
		// 缩放比例计算
		float fW = mBox.getWidth() / bWidth;
		float fH = mBox.getHeight() / bHeight;
		// 保持长宽比
		float fBWH = (float) mBox.getWidth() / (float) mBox.getHeight();
		float fWH = bWidth / bHeight;
		float scaleWH;
		// Picks the factor that fits the whole image inside the box. For example, a 400x300 box
		// (ratio 1.33) with an 800x400 image (ratio 2) takes fW = 0.5, giving 400x200. A 600x900
		// image (ratio 0.67) takes fH = 300/900 ≈ 0.33, giving 200x300.
		if (fBWH > fWH) {
			scaleWH = fH;
		} else {
			scaleWH = fW;
		}
		/* 算法结束 */
		Matrix mMatrix = new Matrix();
		mMatrix.postScale(scaleWH, scaleWH);
		mOptions.inJustDecodeBounds = false;
		bmpPre = BitmapFactory.decodeFile(posterLoc, mOptions);
		// The matrix scales the full decoded width and height, so bmp comes out at the fitted
		// size.
		bmp = Bitmap.createBitmap(bmpPre, 0, 0, (int) bWidth, (int) bHeight,
				mMatrix, false);

		// 绘制poster
		ImageView bimage = new ImageView(context);
		// The ImageView is box-sized and centred, so the scaled poster sits inside the frame.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mBox.getWidth(),
				mBox.getHeight());
		params.gravity = Gravity.CENTER;
		bimage.setImageBitmap(bmp);
		addView(bimage, params);
	}

	private void initLogo() {
		ImageView logoView = new ImageView(context);
		logoView.setScaleType(ImageView.ScaleType.CENTER);
		BitmapUtils.loadBitmapByPx(logoView, panorama.getLogoLoc());
		FrameLayout.LayoutParams mParms = getLogoParams(panorama.getLogoPos());
		addView(logoView, mParms);
	}

	/**
	 * 根据取得的logoPos取得logo的位置
	 * 
	 * @param strType
	 * @return
	 */

	private FrameLayout.LayoutParams getLogoParams(String strType) {
		FrameLayout.LayoutParams params;
		int iW;
		int iH;
		iW = FrameLayout.LayoutParams.WRAP_CONTENT;
		iH = FrameLayout.LayoutParams.WRAP_CONTENT;

		params = new FrameLayout.LayoutParams(iW, iH);
		params.gravity = ViewUtils.getLogoLocation(strType);
		return params;
	}

	/**
	 * 设置控件中的点击事件
	 */
	private void setViewClickElement() {
		setClickable(false);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				readPluginInfo(0, null, panorama.getId());

				FullScreenPanorama();
			}
		});
		// setOnClickListener makes a view clickable, so clickability is cleared again here.
		// onRender turns it back on, so the viewer only opens once the page has rendered.
		setClickable(false);
	}

	@Override
	public void onRender() {
		setClickable(true);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void destroy() {
		// Only stops the animation and disables clicks. Bitmaps and file processing are left to
		// releaseResources.
		LogTag.i(TAG, "销毁PanoramaView 组件");
		this.getView().clearAnimation();
		this.setClickable(false);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	public void decryption() {
		// Applies enDeCryption to each path value in the panorama's image map. Each value is cast
		// to String, so the map must hold only String values.
		Iterator<?> iter = panorama.getImages().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String path = (String) entry.getValue();
			AndroidUtils.enDeCryption(path);
		}
	}

	public void encryption() {
		// Walks the same map as decryption but applies encodeRes. releaseResources calls it.
		Iterator<?> iter = panorama.getImages().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String path = (String) entry.getValue();
			AndroidUtils.encodeRes(path);
		}
	}

	/**
	 * 全屏显示 可旋转的全景
	 */
	private void FullScreenPanorama() {

		// The keys match what PanoramaActivity.getIntentData reads. A face missing from the map is
		// sent as null, and the four limits go in as ints.
		Intent intent = new Intent(context, PanoramaActivity.class);
		Bundle bundle = new Bundle();

		// 获取六张图的路径
		HashMap<String, String> images = new HashMap<String, String>();
		images = panorama.getImages();

		bundle.putString(PanoramaActivity.PANORAMA_BACK, images.get(PanoramaActivity.PANORAMA_BACK));
		bundle.putString(PanoramaActivity.PANORAMA_BOTTOM, images.get(PanoramaActivity.PANORAMA_BOTTOM));
		bundle.putString(PanoramaActivity.PANORAMA_FRONT, images.get(PanoramaActivity.PANORAMA_FRONT));
		bundle.putString(PanoramaActivity.PANORAMA_LEFT, images.get(PanoramaActivity.PANORAMA_LEFT));
		bundle.putString(PanoramaActivity.PANORAMA_RIGHT, images.get(PanoramaActivity.PANORAMA_RIGHT));
		bundle.putString(PanoramaActivity.PANORAMA_TOP, images.get(PanoramaActivity.PANORAMA_TOP));

		bundle.putInt("topLimit", panorama.getTopLimit());
		bundle.putInt("bottomLimit", panorama.getBottomLimit());
		bundle.putInt("leftLimit", panorama.getLeftLimit());
		bundle.putInt("rightLimit", panorama.getRightLimit());

		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void releaseResources() {
		// Runs encodeRes on the face images, logo and poster that initialize processed, then frees the
		// poster bitmaps. The null and isRecycled checks keep a second release harmless.
		encryption();

		if (StringUtils.isNotBlank(panorama.getLogoLoc())) {
			AndroidUtils.encodeRes(panorama.getLogoLoc());
		}

		if (StringUtils.isNotBlank(panorama.getPosterLoc())) {
			AndroidUtils.encodeRes(panorama.getPosterLoc());
		}

		// 释放bmp bmpPre
		if (bmpPre != null && !bmpPre.isRecycled()) {
			bmpPre.recycle();
			bmpPre = null;
			System.gc();
		}

		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}

		// Removes the poster and logo views added in initialize and clears any background.
		removeAllViews();
		setBackgroundDrawable(null);

		if (bmpPre != null && !bmpPre.isRecycled()) {
			bmpPre.recycle();
			bmpPre = null;
			System.gc();
		}

		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}

		removeAllViews();
		setBackgroundDrawable(null);
	}
}
