// Stand-in for the PDF viewer library's MuPDF codec (not served): opens and renders PDF files
// with the platform's android.graphics.pdf.PdfRenderer. Password-protected files are not opened.
package org.ebookdroid.droids.mupdf.codec;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.ebookdroid.common.bitmaps.BitmapRef;
import org.ebookdroid.core.codec.CodecDocument;
import org.ebookdroid.core.codec.CodecPage;

import java.io.File;

public class PdfContext {
	private boolean recycled;

	/** Opens the file, or returns null when it can't be read as a PDF. */
	public CodecDocument openDocument(String fileName, String password) {
		try {
			ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(fileName), ParcelFileDescriptor.MODE_READ_ONLY);
			return new Document(new PdfRenderer(fd));
		} catch (Exception | LinkageError e) {
			Log.w("PdfContext", "cannot open " + fileName + ": " + e);
			return null;
		}
	}

	public boolean isRecycled() {
		return recycled;
	}

	public void recycle() {
		recycled = true;
	}

	/** Whether the page holds the text (the platform renderer searches text from Android 15 on). */
	public static boolean hasText(CodecDocument doc, int index, String text) {
		if (!(doc instanceof Document) || doc.isRecycled())
			return false;
		PdfRenderer renderer = ((Document) doc).renderer;
		synchronized (renderer) {
			PdfRenderer.Page page = renderer.openPage(index);
			try {
				return !page.searchText(text).isEmpty();
			} finally {
				page.close();
			}
		}
	}

	private static class Document implements CodecDocument {
		final PdfRenderer renderer;
		private boolean recycled;

		Document(PdfRenderer renderer) {
			this.renderer = renderer;
		}

		@Override
		public int getPageCount() {
			return recycled ? 0 : renderer.getPageCount();
		}

		@Override
		public CodecPage getPage(int index) {
			if (index < 0 || index >= getPageCount())
				return null;
			synchronized (renderer) {
				PdfRenderer.Page page = renderer.openPage(index);
				try {
					return new Page(this, index, page.getWidth(), page.getHeight());
				} finally {
					page.close();
				}
			}
		}

		@Override
		public boolean isRecycled() {
			return recycled;
		}

		@Override
		public void recycle() {
			if (!recycled) {
				recycled = true;
				synchronized (renderer) {
					renderer.close();
				}
			}
		}
	}

	private static class Page implements CodecPage {
		private final Document doc;
		private final int index, width, height;

		Page(Document doc, int index, int width, int height) {
			this.doc = doc;
			this.index = index;
			this.width = width;
			this.height = height;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public BitmapRef renderBitmap(Object viewState, int w, int h, RectF slice) {
			if (doc.recycled || w <= 0 || h <= 0)
				return null;
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(Color.WHITE);
			Matrix m = new Matrix();
			m.setTranslate(-slice.left * width, -slice.top * height);
			m.postScale(w / (slice.width() * width), h / (slice.height() * height));
			synchronized (doc.renderer) {
				PdfRenderer.Page page = doc.renderer.openPage(index);
				try {
					page.render(bmp, null, m, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				} finally {
					page.close();
				}
			}
			return new BitmapRef(bmp);
		}
	}
}
