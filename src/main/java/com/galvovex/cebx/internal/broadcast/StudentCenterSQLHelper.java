/*
 * Opens the student-center database and, the first time the file is created, creates the
 * test-paper table keyed by title.
 */
package com.galvovex.cebx.internal.broadcast;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StudentCenterSQLHelper extends SQLiteOpenHelper{
	
	private String type;
	
	private static final String createStudentTest =
	"CREATE TABLE "+StudentCenterInfo.DB_StudentTest+"(" //试卷
	+"title  TEXT  PRIMARY KEY, "
	+"_id  INTEGER ,"
	+"name  TEXT,"
	+"classNum  TEXT,"
	+"answer  TEXT,"
	+"url  TEXT)";
	
	
	public StudentCenterSQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,String type) {
		super(context, name, factory, version);
		this.type=type;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not yet exist, so the table is made only
		// if that first open passes type 7; type 5 and other types create nothing.
		if(type!=null){//7试卷5作业
			if(this.type.equals("7"))
			db.execSQL(createStudentTest);
			
			else if(this.type.equals("5")){
			}
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
