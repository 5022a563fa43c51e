/*
 * Enumerates the file formats a book can be tagged with, including UNKOWN.
 */
package com.syteria.reader.domain.bookshelf;

public enum BookFormat {
	UNKOWN, EPUB, TXT, PDF
}
