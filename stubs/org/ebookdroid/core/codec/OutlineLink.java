// Stand-in for the PDF viewer library's outline entry (not served).
package org.ebookdroid.core.codec;

public class OutlineLink {
	public final String title;
	/** One-based page number, or -1 when the entry points nowhere. */
	public final int targetPage;

	public OutlineLink(String title, int targetPage) {
		this.title = title;
		this.targetPage = targetPage;
	}
}
