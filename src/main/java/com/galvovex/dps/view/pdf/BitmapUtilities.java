/*
 * Produces page thumbnails for one PDF at a time. getBitmapThumbnail first decodes a PNG named
 * after the page index from the directory set by setPath. If there is no such PNG, it renders the
 * page with createThrumb and saves that PNG for next time. The directory is static, so all
 * instances share the last path set. setPath and openPDF must come before any thumbnail request,
 * and recycle expects an open document.
 */
package com.galvovex.dps.view.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;

import com.galvovex.dps.utils.file.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.ebookdroid.common.bitmaps.BitmapManager;
import org.ebookdroid.common.bitmaps.BitmapRef;
import org.ebookdroid.core.codec.CodecDocument;
import org.ebookdroid.core.codec.CodecPage;
import org.ebookdroid.droids.mupdf.codec.PdfContext;

public class BitmapUtilities {
	private PdfContext context;
	private CodecDocument document;
	private CodecPage page;
	private static String mPath;
	private String mBookID;

	public BitmapUtilities() {
		this.context = new PdfContext();
	}

	public void recycle() {
		if (!document.isRecycled()) {
			document.recycle();
		}
		document = null;
		if (!context.isRecycled()) {
			context.recycle();
		}
		context = null;
	}

	public void setPath(String path) {
		mPath = path;
	}

	/**
	 * open pdf.
	 * 
	 * @param bookID
	 *            bookID.
	 * @param path
	 *            pdf path.
	 * @param passwd
	 *            pdf password.
	 * */
	public void openPDF(String bookID, String path, String passwd) {
		// A new PDF is opened only when none is open or the book ID differs ignoring case, so the
		// same ID with a different path keeps the current document.
		if (document == null) {
			mBookID = bookID;
			document = context.openDocument(path, passwd);
		} else if (mBookID.equalsIgnoreCase(bookID) == false) {
			mBookID = bookID;
			if (!document.isRecycled())
				document.recycle();
			document = null;
			document = context.openDocument(path, passwd);
		}
	}

	/**
	 * get thumb of page.
	 * 
	 * @param pageNum
	 *            page number.
	 * @param width
	 *            thumb width.
	 * @param height
	 *            thumb height.
	 * @return thumb.
	 * */
	public Bitmap getBitmapThumbnail(int pageNum, int width, int height) {

		Bitmap img = null;
		// An empty directory string disables both the disk cache and rendering, and null is
		// returned.
		if (mPath.length() <= 0)
			return null;

		// 先读本地图片
		Log.i("pdf", "load page num is： " + String.valueOf(pageNum));
		String fileName = String.valueOf(pageNum) + ".PNG";
		File file = new File(mPath, fileName);
		if (file.exists()) {
			// A cached file under 10 bytes is deleted, and the page is rendered again instead of
			// decoded.
			if (file.length() < 10)
				file.delete();
			else
				return loadFromFile(file, width, height);
		}

		// 本地图片不存在则生成图片
		img = createThrumb(pageNum);
		if (img != null)
			FileHelper.saveBitmap(mPath + File.separator + fileName, img);
		return img;
	}

	protected Bitmap loadFromFile(File f, int width, int height) {
		Bitmap b = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			FileInputStream fis1 = new FileInputStream(f);
			BitmapFactory.decodeStream(fis1, null, opts);
			fis1.close();
			int size = 0;
			// The first pass reads only the dimensions, and the sample factor comes from the
			// longer side using integer division before rounding. For example, an 800x600 image
			// with width 300 gives 800/300 = 2, so decoding yields 400x300, and a factor of 0 or 1
			// decodes at full size.
			if (opts.outHeight > opts.outWidth) {
				size = Math.round(opts.outHeight / height);
			} else {
				size = Math.round(opts.outWidth / width);
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = size;
			FileInputStream fis2 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis2, null, opts);
			fis2.close();
		} catch (IOException e) {
		}

		return b;
	}

	protected Bitmap createThrumb(int pageNum) {
		if (document == null)
			return null;
		Bitmap thumb = null;
		RectF pageSliceBounds = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
		page = document.getPage(pageNum);
		if (page == null)
			return null;

		int width = ImageShowManager.bitmap_width;
		int height = ImageShowManager.bitmap_height;
		float pageWidth = page.getWidth();
		float pageHeight = page.getHeight();

		// The longer page side gets the full 300 pixels and the other side is scaled to keep the
		// aspect ratio, so a 600x800 page renders at 225x300 and an 800x600 page at 300x225.
		if (pageHeight > pageWidth) {
			width = (int) (ImageShowManager.bitmap_width * pageWidth / pageHeight);
		} else {
			height = (int) (ImageShowManager.bitmap_height * pageHeight / pageWidth);
		}
		BitmapRef bitmapBuf = page.renderBitmap(null, width, height,
				pageSliceBounds);
		if (bitmapBuf != null) {
			// The Bitmap is taken out before the ref is recycled and handed to
			// BitmapManager.release.
			thumb = bitmapBuf.getBitmap();
			bitmapBuf.recycle();
			BitmapManager.release(bitmapBuf);
		}

		return thumb;
	}
}
