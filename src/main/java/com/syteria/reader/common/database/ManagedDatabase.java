/*
 * Wraps one SQLite file. Every operation goes through db(), which opens the file on its first call
 * and keeps it open until close(). After close(), the next call opens it again. db() and close()
 * are synchronized, so the file is opened once at a time, but the forwarding methods take no lock
 * of their own.
 */
package com.syteria.reader.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A SQLite database file, opened (and created) at its path on first use. The second path names
 * where a backup copy of the file may be found: when the database file is missing and the backup
 * exists, the backup is copied in before opening.
 */
public class ManagedDatabase {
	private final String mPath;
	private final String mBackupPath;
	private SQLiteDatabase mDb = null;

	public ManagedDatabase(String path, String backupPath) {
		mPath = path;
		mBackupPath = backupPath;
	}

	private synchronized SQLiteDatabase db() {
		if (mDb == null) {
			File file = new File(mPath);
			// Creates the missing parent folders so that openOrCreateDatabase can create the file
			// there.
			file.getParentFile().mkdirs();
			// The backup is copied only when the database file is missing and the backup path
			// names an existing regular file. An existing database file is never overwritten.
			if (!file.exists() && mBackupPath != null && mBackupPath.length() > 0 && new File(mBackupPath).isFile()) {
				copy(new File(mBackupPath), file);
			}
			mDb = SQLiteDatabase.openOrCreateDatabase(file, null);
		}
		return mDb;
	}

	private static void copy(File from, File to) {
		try (java.io.InputStream in = new java.io.FileInputStream(from);
				java.io.OutputStream out = new java.io.FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
			// A failed copy deletes the partial file so that a truncated database is not opened
			// later. It then throws SQLiteException, so db() fails instead of creating an empty
			// database.
			to.delete();
			throw new android.database.sqlite.SQLiteException("Could not copy " + from, e);
		}
	}

	public String getPath() {
		return mPath;
	}

	public int getVersion() {
		return db().getVersion();
	}

	public void setVersion(int version) {
		db().setVersion(version);
	}

	public void beginTransaction() {
		db().beginTransaction();
	}

	public void setTransactionSuccessful() {
		db().setTransactionSuccessful();
	}

	public void endTransaction() {
		db().endTransaction();
	}

	public void execSQL(String sql) {
		db().execSQL(sql);
	}

	public void execSQL(String sql, Object[] args) {
		db().execSQL(sql, args);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return db().rawQuery(sql, args);
	}

	public Cursor query(String table, String[] columns, String selection, String[] args, String groupBy,
			String having, String orderBy) {
		return db().query(table, columns, selection, args, groupBy, having, orderBy);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db().insert(table, nullColumnHack, values);
	}

	public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflict) {
		return db().insertWithOnConflict(table, nullColumnHack, values, conflict);
	}

	public long replace(String table, String nullColumnHack, ContentValues values) {
		return db().replace(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return db().update(table, values, where, args);
	}

	public int delete(String table, String where, String[] args) {
		return db().delete(table, where, args);
	}

	public synchronized void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}
}
