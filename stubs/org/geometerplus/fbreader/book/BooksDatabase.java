/* Stand-in for the outside reader library (FBReader-style, not served): where bookmarks and selections are kept. */
package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.library.BookSelection;

public abstract class BooksDatabase {
	private static BooksDatabase ourInstance;

	public static BooksDatabase Instance() {
		return ourInstance;
	}

	protected BooksDatabase() {
		ourInstance = this;
	}

	/** Inserts a new bookmark (giving it its id) or updates a stored one; true when a row was written. */
	public abstract boolean saveBookmark2(Bookmark bookmark);

	public void saveBookmark(Bookmark bookmark) {
		saveBookmark2(bookmark);
	}

	public abstract boolean hasBookmark(String uid);

	/** Inserts the selection and returns its new id. */
	public abstract long saveBookSelection(BookSelection selection);

	public abstract void updateBookSelection(BookSelection selection);

	/** Id of the book's selection that starts in that paragraph, or -1. */
	public abstract long selectionIdAt(String bookId, int paragraphIndex);
}
