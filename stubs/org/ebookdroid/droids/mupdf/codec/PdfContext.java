// Stand-in for the PDF viewer library's MuPDF codec (not served): opens and renders PDF files
// with the platform's android.graphics.pdf.PdfRenderer. Where the platform renderer can't open a
// file (a password-protected one, or a host without it such as the JVM), Apache PDFBox opens it
// with the password, reads its pages, text and outline, and renders it.
package org.ebookdroid.droids.mupdf.codec;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.ebookdroid.common.bitmaps.BitmapRef;
import org.ebookdroid.core.codec.CodecDocument;
import org.ebookdroid.core.codec.CodecPage;
import org.ebookdroid.core.codec.OutlineLink;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native MuPDF decoding: openDocument wraps an android.graphics.pdf.PdfRenderer
 * in Document or, when that throws, a PDFBox PDDocument in BoxDocument, and outline and hasText
 * branch on which of the two they receive. Each page open, render or text read locks on its
 * renderer or PDDocument, since PdfRenderer allows only one open page at a time. Both renderBitmap
 * versions fill the bitmap white first, then scale so the requested slice of the page, given in
 * 0..1 fractions, fills w x h.
 */
public class PdfContext {
	private boolean recycled;

	/** Opens the file, or returns null when it can't be read as a PDF. */
	public CodecDocument openDocument(String fileName, String password) {
		try {
			ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(fileName), ParcelFileDescriptor.MODE_READ_ONLY);
			return new Document(new PdfRenderer(fd));
		} catch (Exception | LinkageError e) {
			Log.w("PdfContext", "platform renderer cannot open " + fileName + ": " + e);
		}
		try {
			return new BoxDocument(Loader.loadPDF(new File(fileName), password));
		} catch (Exception e) {
			Log.w("PdfContext", "cannot open " + fileName + ": " + e);
			return null;
		}
	}

	/** The document's outline in reading order, children after their parent; the platform renderer reads none. */
	public static List<OutlineLink> outline(CodecDocument doc) {
		List<OutlineLink> links = new ArrayList<OutlineLink>();
		if (doc instanceof BoxDocument && !doc.isRecycled())
			((BoxDocument) doc).outline(((BoxDocument) doc).pdf.getDocumentCatalog().getDocumentOutline(), links);
		return links;
	}

	public boolean isRecycled() {
		return recycled;
	}

	public void recycle() {
		recycled = true;
	}

	/** Whether the page holds the text (the platform renderer searches text from Android 15 on). */
	public static boolean hasText(CodecDocument doc, int index, String text) {
		if (doc instanceof BoxDocument && !doc.isRecycled())
			return ((BoxDocument) doc).text(index).toLowerCase().contains(text.toLowerCase());
		if (!(doc instanceof Document) || doc.isRecycled() || Build.VERSION.SDK_INT < 35)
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

	private static class BoxDocument implements CodecDocument {
		final PDDocument pdf;
		private boolean recycled;

		BoxDocument(PDDocument pdf) {
			this.pdf = pdf;
		}

		@Override
		public int getPageCount() {
			return recycled ? 0 : pdf.getNumberOfPages();
		}

		@Override
		public CodecPage getPage(final int index) {
			if (index < 0 || index >= getPageCount())
				return null;
			final PDPage page = pdf.getPage(index);
			return new CodecPage() {
				@Override
				public int getWidth() {
					return (int) page.getMediaBox().getWidth();
				}

				@Override
				public int getHeight() {
					return (int) page.getMediaBox().getHeight();
				}

				@Override
				public BitmapRef renderBitmap(Object viewState, int w, int h, RectF slice) {
					if (recycled || w <= 0 || h <= 0)
						return null;
					float sx = w / (slice.width() * getWidth()), sy = h / (slice.height() * getHeight());
					BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = image.createGraphics();
					g.setColor(java.awt.Color.WHITE);
					g.fillRect(0, 0, w, h);
					g.translate(-slice.left * getWidth() * sx, -slice.top * getHeight() * sy);
					try {
						synchronized (pdf) {
							new PDFRenderer(pdf).renderPageToGraphics(index, g, sx, sy);
						}
					} catch (Exception e) {
						Log.w("PdfContext", "cannot render page " + index + ": " + e);
					} finally {
						g.dispose();
					}
					return new BitmapRef(Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
				}
			};
		}

		String text(int index) {
			try {
				PDFTextStripper stripper = new PDFTextStripper();
				stripper.setStartPage(index + 1);
				stripper.setEndPage(index + 1);
				synchronized (pdf) {
					return stripper.getText(pdf);
				}
			} catch (Exception e) {
				return "";
			}
		}

		void outline(PDOutlineNode node, List<OutlineLink> links) {
			if (node == null)
				return;
			for (PDOutlineItem item : node.children()) {
				int page = -1;
				try {
					PDPage target = item.findDestinationPage(pdf);
					if (target != null)
						page = pdf.getPages().indexOf(target) + 1;
				} catch (Exception e) {
					// an entry whose destination can't be read points nowhere
				}
				links.add(new OutlineLink(item.getTitle(), page > 0 ? page : -1));
				outline(item, links);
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
				try {
					pdf.close();
				} catch (Exception e) {
					Log.w("PdfContext", "close: " + e);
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
