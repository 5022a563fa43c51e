// Stand-in for the PDF viewer library's page index (not served): the page's place in the document and in the view.
package org.ebookdroid.core;

public class PageIndex {
	public final int docIndex;
	public final int viewIndex;

	public PageIndex(int docIndex, int viewIndex) {
		this.docIndex = docIndex;
		this.viewIndex = viewIndex;
	}
}
