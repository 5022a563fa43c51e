package com.syteria.reader.common.database;

import android.database.Cursor;

/**
 * Cursor reads that give a default for NULL: "" for text, 0 for numbers.
 */
public final class DbUtils {
	private DbUtils() {
	}

	public static String getString(Cursor cursor, int column) {
		return cursor.isNull(column) ? "" : cursor.getString(column);
	}

	public static long getLong(Cursor cursor, int column) {
		return cursor.isNull(column) ? 0 : cursor.getLong(column);
	}

	public static float getFloat(Cursor cursor, int column) {
		return cursor.isNull(column) ? 0 : cursor.getFloat(column);
	}
}
