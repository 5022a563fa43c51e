/*
 * Enumerates the kinds of content a book on the shelf can have.
 */
package com.syteria.reader.domain.bookshelf;

public enum BookContent {
	NORMAL, COMICS, PDF, AUDIOBOOK
}
