/*
 * Describes the epubbook_settings table: its column names as constants and the CREATE TABLE
 * statement that builds it. Each row ties a user and a textbook to a page uri and holds forty page
 * count columns, a background color, two bookmark values, a font size and a line height. The
 * static getTableSQLString and the overridden getCreateTableSQLString build the statement from the
 * same constants and give the same text while getTableName returns TABLE_NAME. A column change
 * must therefore be made in both.
 */
package org.oblefen.db;

import com.galvovex.dps.db.cf.tables.AbsTable;

public class TableBookSettings extends AbsTable {
    /***
     * 数据库表及字段名
     */
    public static final String TABLE_NAME             = "epubbook_settings";
    /**
     * Row id. As an AUTOINCREMENT key, its values are never reused by SQLite, even after their
     * rows are deleted.
     */
    public static final String ID                     = "id";
    public static final String USER_ID                = "user_id";
    public static final String TEXTBOOK_ID            = "textbook_id";
    public static final String BOOK_PAGEURI           = "book_page_uri";
    /**
     * The forty page count names follow one pattern: a digit from 1 to 5, an optional _1, then no
     * suffix or lh1, lh2 or lh3, giving 5 × 2 × 4 = 40. Their columns have text affinity, so the
     * counts are stored as strings.
     */
    public static final String BOOK_PAGECOUNT_1       = "book_pagecount_1";
    public static final String BOOK_PAGECOUNT_2       = "book_pagecount_2";
    public static final String BOOK_PAGECOUNT_3       = "book_pagecount_3";
    public static final String BOOK_PAGECOUNT_4       = "book_pagecount_4";
    public static final String BOOK_PAGECOUNT_5       = "book_pagecount_5";
    public static final String BOOK_PAGECOUNT_1_1     = "book_pagecount_1_1";
    public static final String BOOK_PAGECOUNT_2_1     = "book_pagecount_2_1";
    public static final String BOOK_PAGECOUNT_3_1     = "book_pagecount_3_1";
    public static final String BOOK_PAGECOUNT_4_1     = "book_pagecount_4_1";
    public static final String BOOK_PAGECOUNT_5_1     = "book_pagecount_5_1";
    public static final String BOOK_PAGECOUNT_1_LH1   = "book_pagecount_1_lh1";
    public static final String BOOK_PAGECOUNT_2_LH1   = "book_pagecount_2_lh1";
    public static final String BOOK_PAGECOUNT_3_LH1   = "book_pagecount_3_lh1";
    public static final String BOOK_PAGECOUNT_4_LH1   = "book_pagecount_4_lh1";
    public static final String BOOK_PAGECOUNT_5_LH1   = "book_pagecount_5_lh1";
    public static final String BOOK_PAGECOUNT_1_1_LH1 = "book_pagecount_1_1_lh1";
    public static final String BOOK_PAGECOUNT_2_1_LH1 = "book_pagecount_2_1_lh1";
    public static final String BOOK_PAGECOUNT_3_1_LH1 = "book_pagecount_3_1_lh1";
    public static final String BOOK_PAGECOUNT_4_1_LH1 = "book_pagecount_4_1_lh1";
    public static final String BOOK_PAGECOUNT_5_1_LH1 = "book_pagecount_5_1_lh1";
    public static final String BOOK_PAGECOUNT_1_LH2   = "book_pagecount_1_lh2";
    public static final String BOOK_PAGECOUNT_2_LH2   = "book_pagecount_2_lh2";
    public static final String BOOK_PAGECOUNT_3_LH2   = "book_pagecount_3_lh2";
    public static final String BOOK_PAGECOUNT_4_LH2   = "book_pagecount_4_lh2";
    public static final String BOOK_PAGECOUNT_5_LH2   = "book_pagecount_5_lh2";
    public static final String BOOK_PAGECOUNT_1_1_LH2 = "book_pagecount_1_1_lh2";
    public static final String BOOK_PAGECOUNT_2_1_LH2 = "book_pagecount_2_1_lh2";
    public static final String BOOK_PAGECOUNT_3_1_LH2 = "book_pagecount_3_1_lh2";
    public static final String BOOK_PAGECOUNT_4_1_LH2 = "book_pagecount_4_1_lh2";
    public static final String BOOK_PAGECOUNT_5_1_LH2 = "book_pagecount_5_1_lh2";
    public static final String BOOK_PAGECOUNT_1_LH3   = "book_pagecount_1_lh3";
    public static final String BOOK_PAGECOUNT_2_LH3   = "book_pagecount_2_lh3";
    public static final String BOOK_PAGECOUNT_3_LH3   = "book_pagecount_3_lh3";
    public static final String BOOK_PAGECOUNT_4_LH3   = "book_pagecount_4_lh3";
    public static final String BOOK_PAGECOUNT_5_LH3   = "book_pagecount_5_lh3";
    public static final String BOOK_PAGECOUNT_1_1_LH3 = "book_pagecount_1_1_lh3";
    public static final String BOOK_PAGECOUNT_2_1_LH3 = "book_pagecount_2_1_lh3";
    public static final String BOOK_PAGECOUNT_3_1_LH3 = "book_pagecount_3_1_lh3";
    public static final String BOOK_PAGECOUNT_4_1_LH3 = "book_pagecount_4_1_lh3";
    public static final String BOOK_PAGECOUNT_5_1_LH3 = "book_pagecount_5_1_lh3";
    public static final String BG_COLOR               = "bg_color";
    /**
     * BOOK_MARK, BOOK_MARK_1 and FONT_SIZE are INTEGER NOT NULL with default 0. An insert that
     * leaves them out stores 0, while an explicit null is rejected.
     */
    public static final String BOOK_MARK              = "book_mark";
    public static final String BOOK_MARK_1            = "book_mark_1";
    public static final String FONT_SIZE              = "font_size";
    /**
     * The only REAL column. Its default of 0 also applies when an insert omits it.
     */
    public static final String LINE_HEIGHT            = "line_height";

    /**
     * Static form of the create statement, usable without an instance; it takes the name straight
     * from TABLE_NAME instead of getTableName(). In SQLite, nvarchar(n) only gives a column text
     * affinity and the length is not enforced. So the 4000 limit on book_page_uri and the 200
     * limits elsewhere are not checked by the database.
     */
    public static String getTableSQLString() {
		// user_id, textbook_id and book_page_uri are NOT NULL, so a row lacking any of them cannot
		// be inserted. The closing FOREIGN KEY clause links textbook_id to textbook(textbook_id).
		// SQLite checks it only when foreign key enforcement is turned on for the connection.
		final String sqlString = "CREATE TABLE " + TABLE_NAME + " ("
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ USER_ID + " nvarchar(200) NOT NULL,"
				+ TEXTBOOK_ID + " nvarchar(200) NOT NULL,"
				+ BOOK_PAGEURI + " nvarchar(4000) NOT NULL,"
				+ BOOK_PAGECOUNT_1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_1_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_1_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_1_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_1_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_1_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_1_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_1_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_1_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_1_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_1_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_1_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_1_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_1_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_1_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_1_LH3 + " nvarchar(200),"
				+ BG_COLOR + " nvarchar(200),"
				+ BOOK_MARK + " INTEGER DEFAULT 0 NOT NULL,"
				+ BOOK_MARK_1 + " INTEGER DEFAULT 0 NOT NULL,"
				+ FONT_SIZE + " INTEGER DEFAULT 0 NOT NULL,"
				+ LINE_HEIGHT + " REAL DEFAULT 0 NOT NULL, FOREIGN KEY("+TEXTBOOK_ID+")"+
				"REFERENCES textbook(textbook_id)"
				+ ");";

		// The statement has no IF NOT EXISTS, so running it on a database that already has this
		// table fails.
		return sqlString;
	}

    /**
     * Returns TABLE_NAME, the same name the static statement uses directly.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

	/**
	 * Builds the same statement as getTableSQLString but takes the name from getTableName(), so a
	 * subclass that overrides the name changes only this version. Like the static form, it fails
	 * if the table already exists.
	 */
	@Override
	public String getCreateTableSQLString() {
		final String SQL_STRING = "CREATE TABLE " + getTableName() + " ("
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ USER_ID + " nvarchar(200) NOT NULL,"
				+ TEXTBOOK_ID + " nvarchar(200) NOT NULL,"
				+ BOOK_PAGEURI + " nvarchar(4000) NOT NULL,"
				+ BOOK_PAGECOUNT_1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_1_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_1_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_1_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_1_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_1_LH1 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_1_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_1_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_1_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_1_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_1_LH2 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_1_1_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_2_1_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_3_1_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_4_1_LH3 + " nvarchar(200),"
				+ BOOK_PAGECOUNT_5_1_LH3 + " nvarchar(200),"
				+ BG_COLOR + " nvarchar(200),"
				+ BOOK_MARK + " INTEGER DEFAULT 0 NOT NULL,"
				+ BOOK_MARK_1 + " INTEGER DEFAULT 0 NOT NULL,"
				+ FONT_SIZE + " INTEGER DEFAULT 0 NOT NULL,"
				+ LINE_HEIGHT + " REAL DEFAULT 0 NOT NULL, FOREIGN KEY("+TEXTBOOK_ID+")"+
				"REFERENCES textbook(textbook_id)"
				+ ");";
		return SQL_STRING;
	}


}
