// Stand-in for the PDF viewer library's document model (not served): the open document and its current page.
package org.ebookdroid.core.models;

import org.ebookdroid.common.bitmaps.BitmapRef;
import org.ebookdroid.core.Page;
import org.ebookdroid.core.PageIndex;
import org.ebookdroid.core.codec.CodecDocument;
import org.ebookdroid.core.codec.CodecPage;

import android.graphics.RectF;

public class DocumentModel {
	private CodecDocument document;
	private Page current = new Page(new PageIndex(0, 0));

	public void setDocument(CodecDocument document) {
		this.document = document;
	}

	public CodecDocument getDocument() {
		return document;
	}

	public int getPageCount() {
		return document == null ? 0 : document.getPageCount();
	}

	public PageIndex getCurrentIndex() {
		return current.index;
	}

	public Page getCurrentPageObject() {
		return current;
	}

	public void setCurrentPageIndex(int index) {
		current = new Page(new PageIndex(index, index));
	}

	/** The current page rendered to fit a width x height box at the given zoom. */
	public BitmapRef getCurrentPageImage(float zoom, int width, int height) {
		CodecPage page = document == null ? null : document.getPage(current.index.docIndex);
		if (page == null || page.getWidth() <= 0 || page.getHeight() <= 0)
			return null;
		float scale = zoom * Math.min((float) width / page.getWidth(), (float) height / page.getHeight());
		return page.renderBitmap(null, Math.max(1, (int) (page.getWidth() * scale)),
				Math.max(1, (int) (page.getHeight() * scale)), new RectF(0, 0, 1, 1));
	}

	public void releasePageImage(BitmapRef image) {
		if (image != null)
			image.recycle();
	}
}
