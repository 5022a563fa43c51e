/*
 * Stand-in for the outside reader library (FBReader-style, not served): bookmarks and text
 * selections in the app's SQLite database "books.db".
 */
package org.geometerplus.android.fbreader.libraryService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BooksDatabase;
import org.geometerplus.fbreader.library.BookSelection;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public final class SQLiteBooksDatabase extends BooksDatabase {
	private static final String BOOKMARK_COLUMNS = "bookmark_id, book_id, uid, original_text, bookmark_text, "
		+ "paragraph, word, char, creation_time, selection_id";
	private static final String SELECTION_COLUMNS = "selection_id, book_id, owner, paragraph, word, char, "
		+ "end_paragraph, end_word, end_index, selection_text, line_color";
	private final SQLiteDatabase myDatabase;

	public SQLiteBooksDatabase(Context context) {
		myDatabase = context.openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
		// The tables are made with IF NOT EXISTS and carry no schema version, unlike FBReader,
		// which migrates its books.db by version.
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks(bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "book_id TEXT, uid TEXT, original_text TEXT, bookmark_text TEXT, paragraph INTEGER, word INTEGER, "
			+ "char INTEGER, creation_time INTEGER, selection_id INTEGER)");
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookSelections(selection_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "book_id TEXT, owner TEXT, paragraph INTEGER, word INTEGER, char INTEGER, end_paragraph INTEGER, "
			+ "end_word INTEGER, end_index INTEGER, selection_text TEXT, line_color TEXT)");
	}

	public static SQLiteBooksDatabase Instance() {
		return (SQLiteBooksDatabase) BooksDatabase.Instance();
	}

	@Override
	public boolean saveBookmark2(Bookmark bookmark) {
		final ContentValues values = new ContentValues();
		values.put("book_id", bookmark.BookId);
		values.put("uid", bookmark.Uid);
		values.put("original_text", bookmark.getOriginalText());
		values.put("bookmark_text", bookmark.getText());
		values.put("paragraph", bookmark.ParagraphIndex);
		values.put("word", bookmark.ElementIndex);
		values.put("char", bookmark.CharIndex);
		values.put("creation_time", bookmark.CreationTimestamp);
		values.put("selection_id", bookmark.getMyId());
		if (bookmark.getId() == -1) {
			bookmark.setId(myDatabase.insert("Bookmarks", null, values));
			return bookmark.getId() != -1;
		}
		return myDatabase.update("Bookmarks", values, "bookmark_id = ?", new String[] { String.valueOf(bookmark.getId()) }) > 0;
	}

	@Override
	public boolean hasBookmark(String uid) {
		final Cursor cursor = myDatabase.rawQuery("SELECT 1 FROM Bookmarks WHERE uid = ?", new String[] { uid });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** The book's bookmarks in that paragraph, oldest first; with notesOnly, only those with a note text. */
	public ArrayList<Bookmark> getBookmarkList(String bookId, int paragraphIndex, boolean notesOnly) {
		final Cursor cursor = myDatabase.rawQuery("SELECT " + BOOKMARK_COLUMNS + " FROM Bookmarks WHERE book_id = ? AND paragraph = ?"
			+ (notesOnly ? " AND bookmark_text <> ''" : "") + " ORDER BY creation_time",
			new String[] { bookId, String.valueOf(paragraphIndex) });
		final ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		try {
			while (cursor.moveToNext()) {
				final Bookmark bookmark = new Bookmark(cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), new ZLTextPosition(cursor.getInt(5), cursor.getInt(6), cursor.getInt(7)),
					cursor.getLong(8), cursor.getLong(9));
				bookmark.setId(cursor.getLong(0));
				list.add(bookmark);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public BookSelection getBookSelectionById(long id) {
		final Cursor cursor = myDatabase.rawQuery("SELECT " + SELECTION_COLUMNS + " FROM BookSelections WHERE selection_id = ?",
			new String[] { String.valueOf(id) });
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			final BookSelection selection = new BookSelection(cursor.getString(1), cursor.getString(2),
				new ZLTextPosition(cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)), cursor.getInt(6), cursor.getInt(7),
				cursor.getString(9), cursor.getString(10));
			selection.setMyId(cursor.getLong(0));
			selection.setMyIndex(cursor.getInt(8));
			return selection;
		} finally {
			cursor.close();
		}
	}

	private static ContentValues values(BookSelection selection) {
		final ContentValues values = new ContentValues();
		values.put("book_id", selection.BookId);
		values.put("owner", selection.Owner);
		values.put("paragraph", selection.ParagraphIndex);
		values.put("word", selection.ElementIndex);
		values.put("char", selection.CharIndex);
		values.put("end_paragraph", selection.getMyEndParagraphIndex());
		values.put("end_word", selection.getMyEndElementIndex());
		values.put("end_index", selection.getMyIndex());
		values.put("selection_text", selection.Text);
		values.put("line_color", selection.LineColor);
		return values;
	}

	@Override
	public long saveBookSelection(BookSelection selection) {
		return myDatabase.insert("BookSelections", null, values(selection));
	}

	@Override
	public void updateBookSelection(BookSelection selection) {
		myDatabase.update("BookSelections", values(selection), "selection_id = ?",
			new String[] { String.valueOf(selection.getMyId()) });
	}

	@Override
	public long selectionIdAt(String bookId, int paragraphIndex) {
		final Cursor cursor = myDatabase.rawQuery("SELECT selection_id FROM BookSelections WHERE book_id = ? AND paragraph = ? "
			+ "ORDER BY selection_id DESC", new String[] { bookId, String.valueOf(paragraphIndex) });
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
