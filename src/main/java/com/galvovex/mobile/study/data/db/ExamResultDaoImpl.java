/*
 * Reads and wipes the exam_results table over OpenDbHelper's shared connection, building each row
 * into an ExamResult with ExamResultDatabaseBuilder.
 */
package com.galvovex.mobile.study.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.mobile.study.entity.ExamResult;
import com.galvovex.mobile.study.entity.ExamResultDatabaseBuilder;

import java.util.ArrayList;

public class ExamResultDaoImpl {
    SQLiteDatabase db = null;
    
    private final String SQL_GET_ALL = "select * from exam_results order by id desc";
	
	/**
	 * Returns results with the newest id first; an empty table gives an empty list, not null.
	 */
	public ArrayList<ExamResult> getResultList() {
		db = OpenDbHelper.getDatabase();
		ArrayList<ExamResult> list = new ArrayList<ExamResult>();
		ExamResult examResult = null;
		Cursor c = db.rawQuery(SQL_GET_ALL, null);
        ExamResultDatabaseBuilder builder = new ExamResultDatabaseBuilder();
        while (c.moveToNext()) {
            examResult = builder.build(c);
            list.add(examResult);  
        } 
		if (!c.isClosed()) {
            c.close();
        }
		return list;
	}
	
	public boolean deleteAllResultList() {
		db = OpenDbHelper.getDatabase();
		// The where clause "1" matches every row; the result is true only if at least one row was
		// deleted.
		return db.delete("exam_results", "1", null)>0?true:false;
	}
}
