// Stand-in for the PDF viewer library's per-book settings (not served).
package org.ebookdroid.common.settings.books;

public class BookSettings {
	public String fileName;
}
