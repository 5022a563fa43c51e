/* Stand-in for the outside reader library (FBReader-style, not served): the book and bookmark extras of the reader's intent. */
package org.links.reader.core;

import android.content.Intent;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;

public final class FBReaderIntents {
	public static final String BOOK_KEY = "fbreader.book";
	public static final String BOOKMARK_KEY = "fbreader.bookmark";

	public static void putBookExtra(Intent intent, Book book) {
		intent.putExtra(BOOK_KEY, book);
	}

	public static Book getBookExtra(Intent intent) {
		return (Book) intent.getSerializableExtra(BOOK_KEY);
	}

	public static void putBookmarkExtra(Intent intent, Bookmark bookmark) {
		intent.putExtra(BOOKMARK_KEY, bookmark);
	}

	public static Bookmark getBookmarkExtra(Intent intent) {
		return (Bookmark) intent.getSerializableExtra(BOOKMARK_KEY);
	}
}
