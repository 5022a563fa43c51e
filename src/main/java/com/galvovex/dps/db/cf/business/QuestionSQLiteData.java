/*
 * Stores question rows in the question table, keyed by question_id. insertOrUpdate looks the id up
 * through getQuiz, then inserts when nothing is found and updates otherwise. getQuestionByCursor
 * turns each result row back into a Question. deleteQuestion removes rows by id and reports only
 * whether the SQL ran without throwing.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.cf.entity.Question;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class QuestionSQLiteData extends DPSSQLiteDatabase{
	
	private static final String TAG = "DPSSQLiteDatabase";

	
	public QuestionSQLiteData(Context context) {
		super(context);
	}
	
	/**
	 * Returns true only when the write touched a row. The insert path counts a row id of zero or
	 * less as failure, and the update path counts zero changed rows as failure. Exceptions are
	 * caught only on the insert path.
	 */
	public boolean insertOrUpdate(Question question) {
		boolean isSuccess = true;
		ContentValues value = new ContentValues();
		value.put("question_id", question.getQuestionId());
		value.put("question_name", question.getQuestionName());
		value.put("qType", question.getqType());
		// getQuiz returns null both when no row has this id and when the query throws, so either
		// case takes the insert branch.
		List<Question> list = getQuiz(question.getQuestionId());
		if (list == null) {
			try {
				LogTag.i(TAG, "question插入数据成功!");
				
				long i = getWritableDatabase().insert("question",null, value);
				if (i <= 0) {
					isSuccess = false;
				}
				
			} catch (Exception e) {
				LogTag.i(TAG, "question插入数据失败！");
				isSuccess = false;
			}
		} else {
			int i = getWritableDatabase().update("question", value, "question_id=?",
					new String[] { question.getQuestionId() });
			if (i <= 0) {
				isSuccess = false;
			}
		}

		return isSuccess;	
	}

	/**
	 * Gathers every row matching the id into a list, but returns null instead of an empty list, so
	 * callers treat null as no match.
	 */
	private List<Question> getQuiz(String questionId) {
		List<Question> questions = null;
		String SQLString = "SELECT * FROM question WHERE question_id=?";
		try {
			Cursor cursor = getReadableDatabase().rawQuery(SQLString, new String[] { questionId });
			if (cursor != null && cursor.moveToFirst()) {
				try {
					questions = new ArrayList<Question>();
					do {
						questions.add(getQuestionByCursor(cursor));
					} while (cursor.moveToNext());
				} finally {
					cursor.close();
				}
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			questions = null;
		}
		return questions;
	}

	/**
	 * Succeeds whenever execSQL does not throw, so deleting an id that has no row still returns
	 * true.
	 */
	public boolean deleteQuestion(String questionId) {
		boolean isSuccuss = false;
		String SQLString = "DELETE FROM question WHERE question_id=?";
		try {
			getWritableDatabase().execSQL(SQLString, new Object[] { questionId });
			isSuccuss = true;
			LogTag.i(TAG, "question删除答题记录成功！");
		} catch (Exception e) {
			LogTag.w(TAG, "question删除答题记录失败！");
		}
		return isSuccuss;
	}

	/**
	 * Columns are looked up by name, and getColumnIndexOrThrow throws IllegalArgumentException if
	 * the cursor lacks any of the three.
	 */
	private Question getQuestionByCursor(Cursor cursor) {
		Question question = new Question();
		question.setQuestionId(cursor.getString(cursor.getColumnIndexOrThrow("question_id")));
		question.setQuestionName(cursor.getString(cursor.getColumnIndexOrThrow("question_name")));
		question.setqType(cursor.getString(cursor.getColumnIndexOrThrow("qType")));
		return question;
	}
}
