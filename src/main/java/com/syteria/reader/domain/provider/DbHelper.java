/*
 * Builds the bookshelf database schema in one transaction, and only when upgrade finds the stored
 * version below DB_VERSION. It creates the books, tag, tag-map, category, annotation and
 * reading-progress tables, then inserts the predefined main category. Last, it records the
 * version. serialize turns a Java object into the bytes kept in BLOB columns; here that is the
 * main category's empty item list.
 */
package com.syteria.reader.domain.provider;

import android.content.ContentValues;
import android.content.Context;

import com.syteria.reader.common.database.ManagedDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Creates the tables of the bookshelf's main database, with its main category. The books table keeps its columns in the
 * order Book reads them by index.
 */
public final class DbHelper {
	/**
	 * The version the schema reaches after upgrade; a database already at or above it is left
	 * untouched.
	 */
	public static final int DB_VERSION = 1;
	private static final long MAIN_CATEGORY_ID = -9;

	private DbHelper() {
	}

	/**
	 * Java-serializes value for a BLOB column. An IOException is rethrown unchecked, so it passes
	 * through upgrade's finally block like any other failure.
	 */
	private static byte[] serialize(Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			// Closing flushes the object stream's buffered bytes into bytes before toByteArray
			// reads them.
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void upgrade(Context context, ManagedDatabase db) {
		if (db.getVersion() >= DB_VERSION) {
			return;
		}
		db.beginTransaction();
		try {
			// Each CREATE uses IF NOT EXISTS, so a database that already holds a table but reports
			// an older version does not fail here.
			db.execSQL("CREATE TABLE IF NOT EXISTS books (_id INTEGER PRIMARY KEY, book_uri TEXT, online_cover_uri TEXT, "
					+ "book_name TEXT, book_type TEXT, book_format TEXT, book_detail TEXT, drm TEXT, added_date LONG, "
					+ "added_from TEXT, author TEXT, content_encoding TEXT, file_size LONG, last_reading_position TEXT, "
					+ "last_reading_date LONG, reading_statistics TEXT, cloud TEXT, order_uuid TEXT, book_uuid TEXT, "
					+ "book_revision TEXT, book_price FLOAT, task_priority LONG, serial_fetches BLOB, "
					+ "serial_chapters BLOB, serial_prices BLOB, serial_detail TEXT, book_state TEXT, "
					+ "serial_invaild BLOB, finish_reading_date LONG, book_content TEXT, download_info TEXT, "
					+ "read_total_time LONG)");
			// The UNIQUE tag_name keeps one row per tag name, and book_tag_map's UNIQUE pair stops
			// one book being mapped to the same tag twice.
			db.execSQL("CREATE TABLE IF NOT EXISTS book_tags (_id INTEGER PRIMARY KEY, tag_name TEXT UNIQUE, tag_type TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS book_tag_map (_id INTEGER PRIMARY KEY, book_id INTEGER, tag_id INTEGER, "
					+ "UNIQUE (book_id, tag_id))");
			db.execSQL("CREATE TABLE IF NOT EXISTS book_categories (_id INTEGER PRIMARY KEY, category_name TEXT, "
					+ "category_type TEXT, category_items BLOB)");
			db.execSQL("CREATE TABLE IF NOT EXISTS annotations (_id INTEGER PRIMARY KEY, book_id INTEGER, "
					+ "annotation_uuid TEXT, annotation_type TEXT, annotation_range TEXT, annotation_sample TEXT, "
					+ "annotation_body TEXT, added_date LONG, modified_date LONG)");
			db.execSQL("CREATE TABLE IF NOT EXISTS booksreadprogress (_id INTEGER PRIMARY KEY, book_uuid TEXT, "
					+ "book_total_para LONG, book_read_info TEXT)");
			// the main category (id -9, see Bookshelf.getMainCategory) holds every book and category
			ContentValues main = new ContentValues();
			main.put("_id", MAIN_CATEGORY_ID);
			main.put("category_name", "");
			main.put("category_type", "PREDEFINED");
			// The item list starts as an empty int array, stored serialized, so readers of
			// category_items must deserialize an int[].
			main.put("category_items", serialize(new int[0]));
			db.insert("book_categories", null, main);
			// Version and success are set only after every statement above has run. An exception
			// from any of them skips both, and endTransaction then runs without the success mark.
			db.setVersion(DB_VERSION);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
