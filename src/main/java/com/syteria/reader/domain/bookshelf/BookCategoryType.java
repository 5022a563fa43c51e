/*
 * Separates predefined categories from custom ones; new categories start as CUSTOM.
 */
package com.syteria.reader.domain.bookshelf;

public enum BookCategoryType {
	PREDEFINED, CUSTOM,
}
