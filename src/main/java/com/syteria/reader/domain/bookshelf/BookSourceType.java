package com.syteria.reader.domain.bookshelf;

public class BookSourceType {
	// book source type definition
	public final static int Local = -1;
	public final static int QzBook = 0;
	public final static int QzSerial = 1;
	public final static int QzMagazine = 2;
	public final static int Cloud = 3;

	/**
	 * Cloud is supported here but is not counted by isFromMibenex. QzMagazine is the reverse.
	 */
	public final static int[] mSupportedBookSourceTypes = { QzBook,
	QzSerial,
	Cloud };

	public static boolean isFromMibenex(int bookSourceType) {
		switch (bookSourceType) {
		case QzBook:
		case QzSerial:
		case QzMagazine:
			return true;
		default:
			return false;
		}
	}
}
