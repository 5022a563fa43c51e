/*
 * Enumerates the states a book on the shelf can be in.
 */
package com.syteria.reader.domain.bookshelf;

public enum BookState {
	NORMAL, CLOUDONLY, PULLING, UPGRADING
}
