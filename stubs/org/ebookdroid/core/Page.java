// Stand-in for the PDF viewer library's page of the open document (not served).
package org.ebookdroid.core;

public class Page {
	public final PageIndex index;

	public Page(PageIndex index) {
		this.index = index;
	}
}
