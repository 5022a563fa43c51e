/*
 * Names of the SQLite file, its note table and the content column that NoteSQL queries use.
 */
package com.galvovex.dps.view.plugins.wordsInput.dataSource;

public class DataBaseInfo {
	public static final String DB_NAME      = "notebook.db";        //数据库的名字
	public static final String NOTE_TABLE   = "note_items";         //表明
	public static final String N_CONTENT    = "mcontent";           //歌词内容
}
