/*
 * Each construction writes at most one record. It opens the student-center database through the
 * helper, inserts a test-paper row when the map's type is "7", and then closes the helper.
 */
package com.galvovex.cebx.internal.broadcast;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class StudentCenterSQL {
	
	private final String dataBaseName = StudentCenterInfo.DB_NAME;
	private StudentCenterSQLHelper mStudentCenterSQLHelper;
	private SQLiteDatabase mSQLiteDatabase;
	
	public StudentCenterSQL(Context mContext,HashMap<String, String> map){
		// The map supplies type, and for type 7 also stuID, title, classNum, answer and url.
		String type = map.get("type");
		 this.mStudentCenterSQLHelper = new StudentCenterSQLHelper
		 (mContext,dataBaseName, null, 1, type);
		 this.mSQLiteDatabase = mStudentCenterSQLHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		
		if(type.equals("7")){//试卷
			cv.put("_id", map.get("stuID"));
			cv.put("title", map.get("title"));
			cv.put("classNum", map.get("classNum"));
			cv.put("answer", map.get("answer"));
			cv.put("url", map.get("url"));
		// SQLiteDatabase.insert returns -1 on failure, for example a repeated title primary key,
		// instead of throwing.
		this.mSQLiteDatabase.insert(StudentCenterInfo.DB_StudentTest, null, cv);
		}
		// Closing the helper also closes the database it opened, so mSQLiteDatabase is no longer
		// usable after construction.
		this.mStudentCenterSQLHelper.close();
	}
	
	 public StudentCenterMessage getMessage(String type,String title){
		 return new StudentCenterMessage();
	 }
	
}
