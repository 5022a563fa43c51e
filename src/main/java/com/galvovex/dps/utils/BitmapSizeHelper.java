/*
 * Decodes an image sampled near the target size, then hands it to ScalingUtilities with the
 * matching crop or fit logic.
 */
package com.galvovex.dps.utils;

import android.graphics.Bitmap;

import com.galvovex.dps.view.eduactionrecord.util.ScalingUtilities;

/**
 * 按目标大小读入图片（缩放规则同 {@link ScalingUtilities}）。
 */
public class BitmapSizeHelper {

	public enum ScalingLogic {
		CROP, FIT
	}

	public static Bitmap getBitmapFromPath(String path, int width, int height, ScalingLogic logic) {
		Bitmap src = BitmapUtils.decodeSampledBitmapFromFile(path, width, height);
		// A failed decode or a non-positive target size returns the sampled bitmap unscaled.
		if (src == null || width <= 0 || height <= 0) {
			return src;
		}
		return ScalingUtilities.createScaledBitmap(src, width, height,
				logic == ScalingLogic.CROP ? ScalingUtilities.ScalingLogic.CROP : ScalingUtilities.ScalingLogic.FIT);
	}
}
