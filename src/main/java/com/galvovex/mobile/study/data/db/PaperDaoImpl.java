/*
 * Implements PaperDao on the papers, qst_titles and questions tables. Each method first fetches
 * the shared connection from OpenDbHelper and stores it in db. PaperDatabaseBuilder and
 * QTypeTitleDatabaseBuilder turn rows into objects, and PaperDatabaseBuilder also turns a Paper
 * back into ContentValues. save looks the paper up with getPaperById to choose between update and
 * insert.
 */
package com.galvovex.mobile.study.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.PaperDatabaseBuilder;
import com.galvovex.mobile.study.entity.QTypeTitle;
import com.galvovex.mobile.study.entity.QTypeTitleDatabaseBuilder;

import java.util.ArrayList;

public class PaperDaoImpl implements PaperDao{
	SQLiteDatabase db = null; 
	@Override
	public ArrayList<Paper> getPaperList(int type) {
		db = OpenDbHelper.getDatabase();
		
		Paper paper = null;
		ArrayList<Paper> paperList = new ArrayList<Paper>();
		Cursor c = db.rawQuery("select * from papers where type = "+type +" order by orderid",null);
		
        PaperDatabaseBuilder builder = new PaperDatabaseBuilder(); 
        while (c.moveToNext()) {
        	paper = builder.build(c);
        	paperList.add(paper);
        }
		c.close();
		return paperList;
	}

	@Override
	public void clearPaperExamState(int paperId) {
		Log.v("mobile study","清空做题记录："+paperId);
		db = OpenDbHelper.getDatabase();
		String sql = "update questions set user_answer = ''"
				+ " where paper_id = "+ paperId;
		db.execSQL(sql);
	}
	
	@Override
	public Paper getPaperById(String paperid) {
		Paper paper = null;
		db = OpenDbHelper.getDatabase();
		Cursor c = db.rawQuery("select * from papers where paper_id = ?",new String[]{paperid});
        PaperDatabaseBuilder builder = new PaperDatabaseBuilder(); 
        // With several rows for one paper_id the last one wins; with no match the method returns
        // null.
        while (c.moveToNext()) {
        	paper = builder.build(c);
        }
		c.close();
		return paper;
	}

	@Override
	public long save(Paper paper) {
		db = OpenDbHelper.getDatabase();
		//用paperid来判断是否已经保存过了
		long n = 0;
        PaperDatabaseBuilder builder = new PaperDatabaseBuilder(); 
		ContentValues values = builder.deconstruct(paper);
		// An existing paper_id gets an update with deconstruct's values and the updated row count
		// is returned; otherwise deconstructInsert's values are inserted and the new row id is
		// returned, so the result means different things per branch.
		if(getPaperById(String.valueOf(paper.getPaperId())) != null){//update
			String[] ids = {String.valueOf(paper.getPaperId())};
			n = db.update("papers", values, "paper_id=?", ids);
		}else{//insert
			values = builder.deconstructInsert(paper);
			// insertOrThrow throws an SQLException on failure instead of returning -1.
			n = db.insertOrThrow("papers", "", values);
		}
		return n;
	}

	@Override
	public ArrayList<QTypeTitle> getPaperTitles(String paperid) {
		db = OpenDbHelper.getDatabase();

		ArrayList<QTypeTitle> list = new ArrayList<QTypeTitle>();
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append("qst_titles").append(" where paper_id = ?");
		// No order by is given, so titles come back in whatever order SQLite returns them.
		Cursor c = db.rawQuery(sb.toString(),new String[]{paperid});
        QTypeTitleDatabaseBuilder builder = new QTypeTitleDatabaseBuilder(); 
        while (c.moveToNext()) {
        	QTypeTitle sub = builder.build(c);
        	list.add(sub);  
        }
        c.close();
		return list;
	}

	@Override
	public int DeletePaper(String paperid) {
		Log.i("","DeletePaper paper id: "+paperid);
		db = OpenDbHelper.getDatabase();
		String[] ids = {paperid};
		// Removes only the papers row and returns how many were deleted; question rows are handled
		// by QuestionDao.DeleteByPaperid.
		return db.delete("papers", "paper_id=?", ids);
	}
}
