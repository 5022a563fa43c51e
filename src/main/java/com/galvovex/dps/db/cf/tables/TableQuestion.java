/*
 * Describes the question table: a TEXT question_id key that is not generated, a required
 * question_name and an optional qType, giving CREATE TABLE question (question_id TEXT PRIMARY KEY,
 * question_name TEXT NOT NULL,qType TEXT);
 */
package com.galvovex.dps.db.cf.tables;

public class TableQuestion extends AbsTable {

	public String getTableName() {
		return TABLE_NAME;
	}
	public static final String TABLE_NAME = "question";
	public static final String QUESTION_QUESTIONID = "question_id";
	public static final String QUESTION_QUESTIONNAME = "question_name";
	public static final String QUESTION_QTYPE = "qType";

	public String getCreateTableSQLString() {
		return "CREATE TABLE " + TABLE_NAME + " (" + QUESTION_QUESTIONID + " TEXT PRIMARY KEY, " + QUESTION_QUESTIONNAME + " TEXT NOT NULL"+","+QUESTION_QTYPE+" TEXT"+");";
	}
}
