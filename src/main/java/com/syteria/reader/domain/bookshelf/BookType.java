/*
 * Enumerates the kinds of book the shelf distinguishes: normal, trial, serial or timed.
 */
package com.syteria.reader.domain.bookshelf;

public enum BookType {
	NORMAL,

	TRIAL,

	SERIAL,

	TIMED
}
