/*
 * Describes the note_widget table, where each note is tied to a textbook through a textbook_id
 * foreign key and records its page, user, share state, hor_v and point.
 */
package com.galvovex.dps.db.cf.tables;

public class TableNoteWidget extends AbsTable {

    public String getTableName() {
        return TABLE_NAME;
    }

    public static final String TABLE_NAME = "note_widget";

    public static final String NOTE_ID = "id";
    public static final String NOTE_CREATE_TIME = "create_time";
    public static final String NOTE_PAGE_NUM = "page_num";
    public static final String NOTE_CONTENT = "content";
    public static final String NOTE_USER_ID = "user_id";
    public static final String NOTE_SHARE_STATE = "share_state";
    public static final String NOTE_HOR_V = "hor_v";
    public static final String NOTE_POINT = "point";

    public String getCreateTableSQLString() {
        // id is generated. textbook_id, page_num and user_id are NOT NULL without defaults, so
        // inserts must set them, while create_time falls back to 0 when omitted and the remaining
        // columns may be null.
        return "CREATE TABLE " + TABLE_NAME + " (" + NOTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                TableTextBook.TEXTBOOK_ID + " NVARCHAR(200)  NOT NULL," + NOTE_CREATE_TIME + " LONG DEFAULT 0 NOT NULL," +
                NOTE_PAGE_NUM + " INTEGER NOT NULL," + NOTE_CONTENT + " NVARCHAR(1000)," +
                NOTE_USER_ID + " NVARCHAR(200) NOT NULL," + NOTE_SHARE_STATE + " TINYINT," +
                NOTE_HOR_V + " TINYINT," + NOTE_POINT + " VARCHAR(50)," +
                "FOREIGN KEY(" + TableTextBook.TEXTBOOK_ID + ")REFERENCES " + TableTextBook.TABLE_NAME + "(" + TableTextBook.TEXTBOOK_ID + ")" + ");";
    }
}
