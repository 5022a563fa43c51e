/*
 * Static helper that builds a cache key for a cloud book id by prefixing a marker chosen by source
 * type; for example, QzSerial with id "42" gives "__QzSerial__42". Local or any unlisted type
 * throws IllegalArgumentException.
 */
package com.syteria.reader.domain.bookshelf;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class BookshelfHelper {

	private BookshelfHelper() {
	}

	public static String getUniqueBookIdAtCloudForCache(int bookSourceType,
			String bookIdAtCloud) {
		String bookSourceText = null;
		switch (bookSourceType) {
		case BookSourceType.QzBook:
			bookSourceText = "__QzBook__";
			break;
		case BookSourceType.QzSerial:
			bookSourceText = "__QzSerial__";
			break;
		case BookSourceType.QzMagazine:
			bookSourceText = "__QzMagazine__";
			break;
		case BookSourceType.Cloud:
			bookSourceText = "__CloudBook__";
			break;
		default:
			throw new IllegalArgumentException();
		}

		return bookSourceText + bookIdAtCloud;
	}
}
