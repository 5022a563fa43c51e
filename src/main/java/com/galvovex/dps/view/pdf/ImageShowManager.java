/*
 * Serves page thumbnails from an in-memory LruCache keyed by page index, falling back to
 * BitmapUtilities, which reads the disk cache or renders the page. It must be created on the main
 * thread. init must run before getImage, because it opens the book and points the disk cache at a
 * folder named after the book ID, and destroy clears both so init is needed again.
 */
package com.galvovex.dps.view.pdf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.galvovex.dps.utils.Constant;

import java.io.File;

public class ImageShowManager {

	private String mBookID = "";
	private Application myApp;
	private BitmapUtilities mBitmapUtilities;
	public static final int bitmap_width = 300;
	public static final int bitmap_height = 300;

	private LruCache<Integer, Bitmap> mMemoryCache;

	public ImageShowManager(Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}
		if (myApp == null)
			myApp = (Application) context.getApplicationContext();

		initManager(myApp);
	}

	public void init(String bookName, String bookID, String passport, int pageNumber) {
		if (mBitmapUtilities == null)
			mBitmapUtilities = new BitmapUtilities();

		// The PDF is reopened only for a new book ID, and bookName is passed as the file path to
		// open.
		if (mBookID.length() <= 0 || !mBookID.equalsIgnoreCase(bookID)) {
			mBookID = bookID;
			String path = Constant.TEXTBOOK_PDFPATH + File.separator + mBookID;
			mBitmapUtilities.setPath(path);
			mBitmapUtilities.openPDF(mBookID, bookName, passport);
		}
	}

	public Bitmap getImage(int position) {
		Bitmap image = getBitmapFromMemory(position);
		if (image == null) {
			image = mBitmapUtilities.getBitmapThumbnail(position, bitmap_width,
					bitmap_height);
			if (image != null)
				putBitmapToMemery(position, image);
		} else {
			return image;
		}

		return image;
	}

	private void initManager(Context context) {
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass();

		// The cache gets one eighth of the memory class, capped at 32 MB. A 64 MB class therefore
		// gives 4 MiB, which holds about 11 thumbnails of 300x300 at 4 bytes per pixel (360000
		// bytes each).
		if (memClass > 32) {
			memClass = 32;
		}

		int Cache_Memory_Size = 1024 * 1024 * memClass / 8;
		mMemoryCache = new LruCache<Integer, Bitmap>(Cache_Memory_Size) {
			@Override
			protected int sizeOf(Integer key, Bitmap bitmap) {
				// Entries are weighed in bytes, so the limit above is a byte budget.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public Bitmap getBitmapFromMemory(int url) {
		return mMemoryCache.get(url);
	}

	public void putBitmapToMemery(int url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	public void destroy() {
		if (mMemoryCache != null && mMemoryCache.size() > 0) {
			mMemoryCache.evictAll();
		}

		mBitmapUtilities.recycle();
		mBitmapUtilities = null;
		mBookID = "";
	}
}
