/*
 * Describes the note table, whose rows hold note_content, a required createtime and an id column
 * that references course_item.
 */
package com.galvovex.dps.db.cf.tables;

public class TableNote extends AbsTable {

	public String getTableName() {
		return null;
	}

	public static final String TABLE_NAME = "note";
	public static final String NOTE_CONTENT = "note_content";
	public static final String ID = "note_id";
	public static final String CREATETIME = "createtime";

	@Override
	public String getCreateTableSQLString() {
		// The column named by TableCourseItem.COURSE_ITEM_ID is "id" and defaults to 0, while the
		// note's own key is note_id, so the two names do not clash.
		return "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NOTE_CONTENT + " NVARCHAR(1000),"
				+ CREATETIME + " LONG NOT NULL," + TableCourseItem.COURSE_ITEM_ID + " INTEGER DEFAULT 0, " +
                "FOREIGN KEY("+ TableCourseItem.COURSE_ITEM_ID+")REFERENCES "+ TableCourseItem.TABLE_NAME+"("+ TableCourseItem.COURSE_ITEM_ID+")" +");";
	}

}
