/*
 * Defines the note_record table that NoteRecordSQLiteDatabase reads and writes: its column names
 * as constants and its CREATE TABLE statement, returned through the AbsTable overrides.
 */
package org.oblefen.db;

import com.galvovex.dps.db.cf.tables.AbsTable;

public class TableNoteRecord extends AbsTable {

    public static final String TABLE_NAME = "note_record";
    /**
     * Auto-assigned row id. NoteRecordSQLiteDatabase neither writes nor reads it, and finds notes
     * by user, textbook, uri and note index instead.
     */
    public static final String NOTE_ID = "note_id";
    public static final String USER_ID = "user_id";
    public static final String TEXTBOOK_ID = "textbook_id";
    public static final String HT_COLOR = "ht_color";
    public static final String SERIALIZED_HIGHLIGHTS = "serialized_highlights";
    public static final String URI = "uri";
    /**
     * The column is named note_index; INDEX is a reserved word in SQLite and would need quoting as
     * a bare column name.
     */
    public static final String INDEX = "note_index";
    public static final String CLS = "cls";
    public static final String MARK = "mark";
    public static final String CREATE_TIME = "create_time";
    public static final String HT_CONTENT = "ht_content";
    public static final String HT_PARCONTENT = "ht_parcontent";
    public static final String HT_STARTINDEX = "ht_startindex";
    public static final String LAND_LEFT = "land_left";
    public static final String LAND_TOP = "land_top";
    public static final String PORT_LEFT = "port_left";
    public static final String PORT_TOP = "port_top";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableSQLString() {

        // user_id, textbook_id, uri, create_time and note_index are NOT NULL, so a NoteRecord
        // missing any of them cannot be inserted. No UNIQUE constraint covers the four key
        // columns, so one row per key holds only while callers use insertNoteOrUpdate.
        final String SQL_STRING = "CREATE TABLE " + getTableName() + " ("
                + NOTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_ID
                + " nvarchar(200) NOT NULL," + TEXTBOOK_ID
                + " nvarchar(200) NOT NULL," + HT_COLOR
                + " nvarchar(100)," + SERIALIZED_HIGHLIGHTS
                + " nvarchar(300)," + URI + " nvarchar(200) NOT NULL,"
                + CREATE_TIME + " nvarchar(100) NOT NULL," + INDEX
                + " nvarchar(100) NOT NULL," + CLS + " nvarchar(200)," + MARK
                + " nvarchar(500)," + HT_CONTENT + " nvarchar(500),"
                + HT_PARCONTENT + " nvarchar(1000)," + HT_STARTINDEX
                + " nvarchar(100)," + LAND_LEFT + " nvarchar(100)," + LAND_TOP
                + " nvarchar(100)," + PORT_LEFT + " nvarchar(100)," + PORT_TOP
                + " nvarchar(100), FOREIGN KEY(" + TEXTBOOK_ID
                + ")REFERENCES textbook(textbook_id)" + ");";
        return SQL_STRING;
    }
}
