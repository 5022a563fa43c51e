/*
 * Decodes image files at a requested size and builds cover effects on new bitmaps: a faded mirror
 * reflection below the image and a dark offset shadow. Decoding reads the bounds first and picks a
 * power-of-two sample size that keeps the image at least as large as the target. It then scales
 * exactly to the target size.
 */
package com.galvovex.dps.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import java.io.File;
import java.io.IOException;

/**
 * 封面与页面图片的处理：按大小解码、倒影、阴影。
 */
public class ImageUtils {

	/** 倒影高度占图片高度的比例 */
	private static final float REFLECTION_RATIO = 0.25f;

	/** 解码并缩放到 width x height，文件不是图片时为 null。 */
	public static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this only fills outWidth and outHeight and allocates no
		// pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while halving once more would still cover the target; for example, a
		// 2000x1500 image for 400x300 gives sample 4 (500x375), which is then scaled to 400x300.
		// With a width or height of 0 or less, the file is decoded at full size and left unscaled.
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
				&& opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 按宽度等比缩放读入页面图片。 */
	public static Bitmap getCalculateBitmap(String path, int width) throws IOException {
		if (!new File(path).isFile()) {
			throw new IOException("no image: " + path);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new IOException("not an image: " + path);
		}
		// The height keeps the aspect ratio, and the long multiply avoids int overflow; for
		// example, 1200x1800 at width 600 gives 900.
		int height = (int) ((long) opts.outHeight * width / opts.outWidth);
		return decodeFile(path, width, height);
	}

	/** 书架封面：读入图片，读不到时用 loading 图。 */
	public static Bitmap getCoverDrawable(String path, Bitmap loading) {
		// decodeFile returns null for a file it cannot read, which falls back to the loading
		// bitmap.
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		return bitmap != null ? bitmap : loading;
	}

	/** 图片缩放到 width x height，下方加渐隐的倒影。 */
	public static Bitmap createReflectedImage(String path, int width, int height) {
		Bitmap src = decodeFile(path, width, height);
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// For example, a 200x300 image gets a 75-pixel reflection and a 200x375 result.
		int rh = (int) (h * REFLECTION_RATIO);
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		// Flipping the bottom rh rows vertically makes them mirror the image's lower edge.
		Bitmap reflection = Bitmap.createBitmap(src, 0, h - rh, w, rh, flip, false);
		Bitmap out = Bitmap.createBitmap(w, h + rh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflection, 0, h, null);
		Paint paint = new Paint();
		// With DST_IN, the reflection keeps its pixels scaled by the gradient's alpha, fading from
		// 0x70 at the join to fully transparent at the bottom.
		paint.setShader(new LinearGradient(0, h, 0, h + rh, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, h, w, h + rh, paint);
		return out;
	}

	/** 在图片右边和下边加一道阴影。 */
	public static Bitmap drawImageShadow(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}
		// 4 dp converted to pixels and rounded; for example, density 2.0 gives 8 px.
		int shadow = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth() + shadow, bitmap.getHeight() + shadow,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setColor(Color.argb(0x60, 0, 0, 0));
		// The shadow is drawn first, offset by shadow pixels, so the image drawn over it leaves
		// only a strip on the right and bottom.
		canvas.drawRect(shadow, shadow, out.getWidth(), out.getHeight(), paint);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return out;
	}
}
