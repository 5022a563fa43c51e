// Stand-in for the PDF viewer library's open document (not served).
package org.ebookdroid.core.codec;

public interface CodecDocument {
	int getPageCount();

	/** The page at a zero-based index, or null when there is none. */
	CodecPage getPage(int pageIndex);

	boolean isRecycled();

	void recycle();
}
