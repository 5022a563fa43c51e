/*
 * Creates, decodes, copies, scales and saves Android bitmaps, and reports their sizes. Most of the
 * creating and decoding methods wrap their work in a BitmapCreator callback and pass it to the
 * private createBitmap(Context, BitmapCreator, Options). That method runs the callback and, after
 * an OutOfMemoryError, asks every registered BitmapsRecycler to free bitmaps, waits, and runs the
 * callback once more. It also retries once when a full decode returns null and a Context was
 * given, first recycling if the heap is above 90% of the large memory class. The recycler list is
 * static and shared, and every access locks on the list.
 */
package com.syteria.reader.common.bitmap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * 位图相关的一些工具函数
 * 
 */
public class BitmapUtils {

	/**
	 * Registered recyclers, shared by all callers; every read and write synchronizes on this list
	 * object.
	 */
	private static final LinkedList<BitmapsRecycler> mRecyclers = new LinkedList<BitmapsRecycler>();

	private BitmapUtils() {
	}

	@SuppressLint("NewApi")
	public static int getBitmapByteCount(Bitmap bitmap) {
		// getByteCount needs API 12, so older devices use row stride times height, which counts
		// any row padding.
		if (Build.VERSION.SDK_INT < 12) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		} else {
			return bitmap.getByteCount();
		}
	}

	/**
	 * Only four configs are known here; any other value, including null, throws
	 * IllegalArgumentException, whereas pixelBytes falls back to 4.
	 */
	public static int getPixelByteCount(Bitmap.Config config) {
		int byteCountOnePixel = 0;
		if (config == Bitmap.Config.ALPHA_8)
			byteCountOnePixel = 1;
		else if (config == Bitmap.Config.ARGB_4444)
			byteCountOnePixel = 2;
		else if (config == Bitmap.Config.ARGB_8888)
			byteCountOnePixel = 4;
		else if (config == Bitmap.Config.RGB_565)
			byteCountOnePixel = 2;
		else
			throw new IllegalArgumentException("config");
		return byteCountOnePixel;
	}

	public static int sizeOfBitmap(int width, int height, Bitmap.Config config) {
		// Uses width times height rather than row bytes, e.g. 100x50 in ARGB_8888 gives 100*50*4 =
		// 20000 bytes.
		return width * height * pixelBytes(config);
	}

	public static int sizeOfBitmap(Bitmap bitmap) {
		// A null bitmap counts as zero bytes.
		if (bitmap == null)
			return 0;
		else
			return bitmap.getWidth() * bitmap.getHeight() * pixelBytes(bitmap.getConfig());
	}

	public static int pixelBytes(Bitmap.Config config) {
		// Switching on a null config throws NullPointerException, so a bitmap whose getConfig() is
		// null fails in sizeOfBitmap.
		switch (config) {
		case ALPHA_8:
			return 1;
		case ARGB_4444:
			return 2;
		case ARGB_8888:
			return 4;
		case RGB_565:
			return 2;
		default:
			// The assertion only fires when assertions are enabled; otherwise an unknown config is
			// sized at 4 bytes, the largest of the listed sizes.
			assert false;
			return 4;
		}
	}

	@TargetApi(14)
	public static int getMaxBitmapWidth(Canvas canvas) {
		// The canvas limit query exists from API 14; earlier versions get a fixed 2048.
		if (Build.VERSION.SDK_INT >= 14) {
			return canvas.getMaximumBitmapWidth();
		} else {
			return 2048;
		}
	}

	@TargetApi(14)
	public static int getMaxBitmapHeight(Canvas canvas) {
		if (Build.VERSION.SDK_INT >= 14) {
			return canvas.getMaximumBitmapHeight();
		} else {
			return 2048;
		}
	}

	/**
	 * Returns false for a null file or when any exception is thrown, after printing it; otherwise
	 * returns what compress reports.
	 */
	public static boolean saveBitmapAs(File saveAsFile, Bitmap bitmap, Bitmap.CompressFormat compressFormat, int compressQuality) {
		boolean result = false;
		if (saveAsFile != null) {
			FileOutputStream fileOut = null;
			try {
				fileOut = new FileOutputStream(saveAsFile);
				// Holding the bitmap's monitor keeps compression from overlapping other code that
				// synchronizes on the same bitmap object.
				synchronized (bitmap) {
					result = bitmap.compress(compressFormat, compressQuality, fileOut);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					fileOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Buffers the file output, maps any Throwable to false, and removes the file whenever the save
	 * did not succeed, so a failed save leaves no partial file behind.
	 */
	public static final boolean saveBitmapToFile(Bitmap bitmap, File outFile, Bitmap.CompressFormat format, int quality) {
		if (outFile == null)
			return false;
		BufferedOutputStream bos = null;
		boolean result = false;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(outFile));
			result = saveBitmapToStream(bitmap, bos, format, quality);
		} catch (Throwable t) {
			result = false;
		} finally {
			try {
				if (bos != null)
					bos.close();
			} catch (Throwable e) {
			}
			// Deletion comes after close so the stream has released the file first.
			if (!result) {
				outFile.delete();
			}
		}
		return result;
	}

	/**
	 * compress either returns false or throws; both cases become false here.
	 */
	public static final boolean saveBitmapToStream(Bitmap bitmap, OutputStream outStream, Bitmap.CompressFormat format, int quality) {
		boolean result = false;
		try {
			result = bitmap.compress(format, quality, outStream);
		} catch (Throwable e) {
			result = false;
		}
		return result;
	}

	/**
	 * The contains check makes registering the same recycler twice a no-op, as judged by equals.
	 */
	public static void registerBitmapRecycler(BitmapsRecycler recycler) {
		synchronized (mRecyclers) {
			if (!mRecyclers.contains(recycler)) {
				mRecyclers.add(recycler);
			}
		}
	}

	public static void unregisterBitmapRecycler(BitmapsRecycler recycler) {
		synchronized (mRecyclers) {
			mRecyclers.remove(recycler);
		}
	}

	/**
	 * Captures the view through its drawing cache, temporarily enabling caching and a transparent
	 * cache background and restoring both on each return path. Focus and pressed state are cleared
	 * first and are not restored.
	 */
	public static Bitmap getBitmapFromView(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		// A cache built with a non-zero background colour is dropped so it gets rebuilt with the
		// transparent one.
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
			return null;
		}

		// The cache bitmap belongs to the view, so a copy is taken before destroyDrawingCache so
		// that the returned bitmap outlives it.
		Bitmap bitmap = copyBitmap(cacheBitmap);
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);
		return bitmap;
	}

	/**
	 * Buffers the whole stream in memory, then decodes it with inSampleSize set to minification;
	 * for example, 2 yields half the width and half the height. The stream is not closed here.
	 */
	public static Bitmap getZoomedBitmap(Context context, InputStream bmpInputStream, int minification) {
		Bitmap extractBitmap = null;
		if (bmpInputStream != null) {
			final byte[] data = readStreamBytes(bmpInputStream);
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);

			// Then extract real image
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = minification;
			extractBitmap = decodeByteArray(context, data, 0, data.length, opts);
		}
		return extractBitmap;
	}

	/**
	 * A read error is printed and the bytes read so far are returned, which may be an empty array.
	 */
	private static byte[] readStreamBytes(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * Clamps the size to at least 1x1 and returns only once creation succeeds. Each
	 * OutOfMemoryError that escapes createBitmap's own retry leads to a GC and a sleep that grows
	 * by 50 ms per try: 50, 100, 150 ms and so on.
	 */
	public static Bitmap safeCreateBitmap(final int width, final int height, final Bitmap.Config config) {
		final int w = Math.max(width, 1);
		final int h = Math.max(height, 1);
		for (int tryCount = 0; true; tryCount++) {
			try {
				return createBitmap(w, h, config);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				try {
					System.gc();
					Thread.sleep(50 * (tryCount + 1));
				} catch (InterruptedException e2) {
				}
			}
		}
	}

	/**
	 * Holds the actual allocation or decode so the retry logic can run it a second time.
	 */
	private static interface BitmapCreator {
		Bitmap create();
	}

	/**
	 * Passing a null Context means a null result is not retried; only the OutOfMemoryError path
	 * recycles and retries.
	 */
	public static Bitmap createBitmap(final int width, final int height, final Bitmap.Config config) {
		return createBitmap(null, new BitmapCreator() {
			@Override
			public Bitmap create() {
				return Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), config);
			}
		}, null);
	}

	public static Bitmap createBitmap(final int[] colors, final int width, final int height, final Bitmap.Config config) {
		return createBitmap(null, new BitmapCreator() {
			@Override
			public Bitmap create() {
				return Bitmap.createBitmap(colors, Math.max(width, 1), Math.max(height, 1), config);
			}
		}, null);
	}

	/**
	 * Bitmap.createBitmap(src) may return the source object itself, whereas createNewCopyOfBitmap
	 * always asks for a new mutable copy in the same config.
	 */
	public static Bitmap copyBitmap(final Bitmap src) {
		return createBitmap(null, new BitmapCreator() {
			@Override
			public Bitmap create() {
				return Bitmap.createBitmap(src);
			}
		}, null);
	}

	public static Bitmap createNewCopyOfBitmap(final Bitmap src) {
		return createBitmap(null, new BitmapCreator() {
			@Override
			public Bitmap create() {
				return src.copy(src.getConfig(), true);
			}
		}, null);
	}

	/**
	 * Stretches the whole source over the whole destination, e.g. 100x100 into 200x50 scales x by
	 * 2 and y by 0.5. The destination must be mutable for Canvas.
	 */
	public static void copyBitmap(Bitmap srcBitmap, Bitmap dstBitmap) {
		assert (srcBitmap != null);
		assert (dstBitmap != null);

		Canvas dstCanvas = new Canvas(dstBitmap);
		dstCanvas.drawBitmap(srcBitmap, new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight()),
				new Rect(0, 0, dstBitmap.getWidth(), dstBitmap.getHeight()), new Paint());
	}

	public static Bitmap decodeStream(Context context, final InputStream stream) {
		return decodeStream(context, stream, null);
	}

	/**
	 * Without a Context only the OutOfMemoryError recovery applies.
	 */
	public static Bitmap decodeStream(final InputStream stream, final BitmapFactory.Options options) {
		return decodeStream(null, stream, options);
	}

	public static Bitmap decodeStream(Context context, final InputStream stream, final BitmapFactory.Options options) {
		return createBitmap(context, new BitmapCreator() {
			@Override
			public Bitmap create() {
				return BitmapFactory.decodeStream(stream, null, options);
			}
		}, options);
	}

	public static Bitmap decodeResource(Context context, final int resId) {
		return decodeResource(context, resId, null);
	}

	/**
	 * An empty or null type defaults to "drawable", and the name is resolved against this app's
	 * package.
	 */
	public static Bitmap decodeResource(Context context, String defType, String resname) {
		if (defType == null || defType.isEmpty()) {
			defType = "drawable";
		}
		int resId = context.getResources().getIdentifier(resname, defType, context.getPackageName());
		return decodeResource(context, resId, null);
	}

	public static Bitmap decodeResource(final Context context, final int resId, final BitmapFactory.Options options) {
		return createBitmap(context, new BitmapCreator() {
			@Override
			public Bitmap create() {
				return BitmapFactory.decodeResource(context.getResources(), resId, options);
			}
		}, options);
	}

	/**
	 * Decodes at a reduced size that fits within width by height, in RGB_565.
	 */
	public static Bitmap decodeFile(final Context context, final String filePath, final int width, final int height) {
		return createBitmap(context, new BitmapCreator() {
			@Override
			public Bitmap create() {
				return internalDecodeFile(context, filePath, width, height);
			}
		}, null);
	}

	private static Bitmap internalDecodeFile(Context context, String filePath, int width, int height) {
		BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
		sBitmapOptionsCache.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, sBitmapOptionsCache);

		int nextWidth = sBitmapOptionsCache.outWidth;
		int nextHeight = sBitmapOptionsCache.outHeight;
		int sampleSize = 1;
		// Raises the sample size by one until both divided sizes fit. For example, 1000x600 into
		// 300x300 gives 500x300 at 2 and 333x200 at 3, then fits at 4 with 250x150.
		while (nextWidth > width || nextHeight > height) {
			sampleSize++;
			nextWidth = sBitmapOptionsCache.outWidth / sampleSize;
			nextHeight = sBitmapOptionsCache.outHeight / sampleSize;
		}
		sBitmapOptionsCache.inSampleSize = sampleSize;
		sBitmapOptionsCache.inJustDecodeBounds = false;
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
		sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;

		return BitmapFactory.decodeFile(filePath, sBitmapOptionsCache);
	}

	public static Bitmap decodeFileDescriptor(Context context, final FileDescriptor fd, final Rect outPadding, final int srcWidth,
			final int srcHeight, final BitmapFactory.Options opts) {
		return createBitmap(context, new BitmapCreator() {
			@SuppressLint("NewApi")
			@Override
			public Bitmap create() {
				Bitmap bitmap;
				// Decoding into a reused inBitmap is only attempted on API 16 and above; otherwise
				// the field is cleared where it exists (API 11+). opts is dereferenced, so it must
				// not be null.
				if ((Build.VERSION.SDK_INT >= 16) && (opts.inBitmap != null)) {
					bitmap = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
				} else {
					if (Build.VERSION.SDK_INT >= 11) {
						opts.inBitmap = null;
					}
					bitmap = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
				}
				return bitmap;
			}
		}, opts);
	}

	public static Bitmap decodeFile(Context context, final String filePath) {
		return createBitmap(context, new BitmapCreator() {
			@Override
			public Bitmap create() {
				return BitmapFactory.decodeFile(filePath);
			}
		}, null);
	}

	public static Bitmap decodeByteArray(Context context, final byte[] data, final int offset, final int length) {
		return decodeByteArray(context, data, offset, length, null);
	}

	/**
	 * Applies the same inBitmap rule as decodeFileDescriptor but also accepts null options.
	 */
	public static Bitmap decodeByteArray(Context context, final byte[] data, final int offset, final int length, final BitmapFactory.Options opts) {
		return createBitmap(context, new BitmapCreator() {
			@Override
			public Bitmap create() {
				Bitmap bitmap;
				if ((Build.VERSION.SDK_INT >= 16) && (opts != null) && (opts.inBitmap != null)) {
					bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
				} else {
					if (opts != null && Build.VERSION.SDK_INT >= 11) {
						opts.inBitmap = null;
					}
					bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
				}
				return bitmap;
			}
		}, opts);
	}

	private static Bitmap createBitmap(Context context, BitmapCreator creator, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		try {
			bitmap = creator.create();
			// 解码失败且内存紧张时，先回收位图再重试一次
			if ((options == null || !options.inJustDecodeBounds) && bitmap == null && context != null) {
				long heapUsage = getHeapUsage(context);
				long maxHeapSize = getMaxHeapSize(context);
				// Compares PSS heap use with the large memory class, e.g. 180 MB of 192 MB is
				// 0.9375 and triggers recycling.
				if ((float) heapUsage / (float) maxHeapSize > 0.9f) {
					recycleBitmaps(BitmapsRecycler.RecycleReason.OutOfMemory);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				// The second attempt runs whether or not recycling took place.
				bitmap = creator.create();
			}
		} catch (OutOfMemoryError e) {
			recycleBitmaps(BitmapsRecycler.RecycleReason.OutOfMemory);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
			}
			// This attempt lies outside the try, so a further OutOfMemoryError reaches the caller.
			bitmap = creator.create();
		}
		return bitmap;
	}

	private static long getHeapUsage(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int pids[] = new int[] { android.os.Process.myPid() };
		Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(pids);
		// Only this process's pid is queried, so the single entry is read; dalvikPss is in
		// kilobytes and is converted to bytes.
		return memInfos[0].dalvikPss * 1024L;
	}

	@SuppressLint("NewApi")
	private static long getMaxHeapSize(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Memory class values are in megabytes; the large class is used from API 11.
		return 1024L * 1024 * (Build.VERSION.SDK_INT >= 11 ? activityManager.getLargeMemoryClass() : activityManager.getMemoryClass());
	}

	public static void recycleBitmaps(BitmapsRecycler.RecycleReason reason) {
		LinkedList<BitmapsRecycler> recyclers = null;
		synchronized (mRecyclers) {
			// Copying under the lock lets recyclers register or unregister during their callbacks
			// without breaking iteration, and the lock is not held while they run.
			recyclers = new LinkedList<BitmapsRecycler>(mRecyclers);
		}
		for (BitmapsRecycler recycler : recyclers) {
			recycler.recycleBitmaps(reason);
		}
		System.gc();
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap oldbmp = bitmap;
		Matrix matrix = new Matrix();
		// Each axis is scaled separately, so the aspect ratio is not kept, e.g. 200x100 to 100x100
		// uses 0.5 and 1.0; filtering is on for smoother results.
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Non-opaque drawables get ARGB_8888 to keep alpha; opaque ones use RGB_565. The
		// drawable's bounds are left set to its intrinsic size.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
