/*
 * Static helpers that decode images from files, resources and HTTP responses, scale and blur them,
 * and write them out as PNG or JPEG files or into the system gallery. Decoding to a size takes two
 * passes: bounds first, then a power-of-two sample size from sampleSize. The file writers all go
 * through save, which creates missing parent folders and closes the stream.
 */
package com.galvovex.dps.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.galvovex.dps.db.cloudplatforms.utils.HttpClientHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图的读入、缩放、保存与下载。
 */
public class BitmapUtils {

	/** 读入图片文件，不存在或不是图片时为 null。 */
	public static Bitmap getBitmapByPath(String path) {
		// A null path, a missing file or a directory gives null before any decoding.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getBitMap(String path) {
		return getBitmapByPath(path);
	}

	/** 按图片原始像素大小显示：ImageView 显示为图片，其他视图设为背景。 */
	public static void loadBitmapByPx(View view, String path) {
		Bitmap bitmap = getBitmapByPath(path);
		if (view == null || bitmap == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int size = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return size;
		}
		// Doubles while halving once more would keep both sides at or above the request. For
		// 4000x3000 asked at 800x600, it goes to 2, then 4 (1000x750), and stops before 8
		// (500x375), so the result is 4. A non-positive request gives 1, which means full size.
		while (width / (size * 2) >= reqWidth && height / (size * 2) >= reqHeight) {
			size *= 2;
		}
		return size;
	}

	/** 按要求的大小取样读入（只缩小到不小于要求的大小）。 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bounds pass fills outWidth and outHeight, and the flag must be cleared before the
		// second decode or no bitmap comes back. For an undecodable file the sizes are -1, the
		// sample is 1 and the second decode gives null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, opts);
	}

	/** 读入图片并缩放到 width x height，文件不是图片时为 null。 */
	public static Bitmap scaleImageFile(String path, int width, int height) {
		Bitmap src = decodeSampledBitmapFromFile(path, width, height);
		if (src == null || width <= 0 || height <= 0) {
			return src;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
		// createScaledBitmap may return the source itself when the size already matches, so the
		// source is recycled only when a new bitmap was made.
		if (scaled != src) {
			src.recycle();
		}
		return scaled;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// Width and height scale separately, so the aspect ratio is not kept: 200x100 to 100x100
		// uses factors 0.5 and 1.0.
		matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void releaseBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** PNG 编码后的字节。 */
	public static byte[] getBytesFromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** 保存为 PNG。 */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		save(bitmap, path, Bitmap.CompressFormat.PNG, 100);
	}

	/** 按给定质量保存为 JPEG。 */
	public static void saveFileByQuality(Bitmap bitmap, String path, int quality) throws IOException {
		save(bitmap, path, Bitmap.CompressFormat.JPEG, quality);
	}

	private static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality)
			throws IOException {
		if (bitmap == null) {
			// A null bitmap becomes an IOException, so callers see every failure as one exception
			// type.
			throw new IOException("no bitmap for " + path);
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(format, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 把位图存到 dir/fileName，format 为 "PNG" 或 "JPEG"（其他按 JPEG）；返回文件路径，失败时返回目录。
	 */
	public static String storeInSD(Bitmap bitmap, String dir, String fileName, String bitmapType, String format) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		try {
			save(bitmap, file.getAbsolutePath(),
					"PNG".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return dir;
		}
	}

	/** 下载图片，失败时为 null。 */
	public static Bitmap DownloadImage(String url) {
		try {
			HttpResponse response = HttpClientHelper.getHttpClient().execute(new HttpGet(url));
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			// The body is read before the status is checked. A non-200 status, a missing body, an
			// undecodable body or any exception gives null.
			if (response.getStatusLine().getStatusCode() != 200 || data == null) {
				return null;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 下载图片存为 localPath 下的 bitmapType_id，返回文件路径；没有得到图片时为 null。
	 */
	public static String loadImg(String id, String url, String localPath, String bitmapType)
			throws ClientProtocolException, IOException {
		// Unlike DownloadImage, network and read errors here propagate to the caller; only a
		// non-200 status or bytes that do not decode give null.
		HttpResponse response = HttpClientHelper.getHttpClient().execute(new HttpGet(url));
		byte[] data = EntityUtils.toByteArray(response.getEntity());
		if (response.getStatusLine().getStatusCode() != 200 || data == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		// The file is named bitmapType_id with no extension and is written as PNG; for example,
		// type cover and id 12 give cover_12 in localPath.
		File file = new File(localPath, bitmapType + "_" + id);
		saveBitmap(bitmap, file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	/** 把位图加入系统图库。 */
	public static String saveBitmapInStore(Context context, String title, Bitmap bitmap) {
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title);
	}

	/** 把图片文件加入系统图库。 */
	public static String saveBitmapInStore(Context context, String path) throws FileNotFoundException {
		String name = new File(path).getName();
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// An undecodable file is reported as FileNotFoundException; the file name becomes both the
		// title and the description.
		if (bitmap == null) {
			throw new FileNotFoundException(path);
		}
		return saveBitmapInStore(context, name, bitmap);
	}

	/** 毛玻璃效果：缩小后做两遍方框模糊再放大。 */
	public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}
		// Blurs at a quarter of each side, at least 1 px, which costs less and widens the blur.
		// 1080x720 becomes 270x180, where radius 4 acts like about 16 px at full size.
		int w = Math.max(1, bitmap.getWidth() / 4);
		int h = Math.max(1, bitmap.getHeight() / 4);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		int radius = 4;
		for (int pass = 0; pass < 2; pass++) {
			pixels = boxBlur(pixels, w, h, radius, true);
			pixels = boxBlur(pixels, w, h, radius, false);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		// Scaling back up with filtering returns a bitmap of the original size and softens it
		// further.
		return Bitmap.createScaledBitmap(out, bitmap.getWidth(), bitmap.getHeight(), true);
	}

	private static int[] boxBlur(int[] src, int w, int h, int r, boolean horizontal) {
		int[] dst = new int[src.length];
		int outer = horizontal ? h : w;
		int inner = horizontal ? w : h;
		// In horizontal passes o is a row and i a column (index o*w+i); in vertical passes the
		// roles swap (index i*w+o).
		for (int o = 0; o < outer; o++) {
			for (int i = 0; i < inner; i++) {
				int a = 0, rr = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges and n counts only the pixels taken, so edge
				// pixels average fewer neighbours rather than padding. For example, i 0 with r 4
				// averages k 0..4, so n is 5.
				for (int k = Math.max(0, i - r); k <= Math.min(inner - 1, i + r); k++) {
					int p = horizontal ? src[o * w + k] : src[k * w + o];
					// Alpha uses >>> so the top byte is not sign-extended. Each channel is summed
					// separately, and the integer averages truncate.
					a += p >>> 24;
					rr += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				dst[horizontal ? o * w + i : i * w + o] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return dst;
	}
}
