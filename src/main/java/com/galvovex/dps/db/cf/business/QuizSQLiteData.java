/*
 * Keeps quiz rows in the quiz table keyed by quiz_id, with lookups by id or by course item.
 * insertOrUpdate checks whether the row exists through getQuiz and then chooses insert or update.
 * Both read methods build Quiz objects through getQuizByCursor. They return null, not an empty
 * list, when nothing matches or the query fails. deleteQuiz deletes by id and reports whether
 * execSQL completed.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.cf.entity.Quiz;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class QuizSQLiteData extends DPSSQLiteDatabase{

	private static final String TAG = "DPSSQLiteDatabase";

	public QuizSQLiteData(Context context) {
		super(context);
	}
	
	/**
	 * The same ContentValues serve both branches, so an update rewrites all eight columns,
	 * finished and meta included, with whatever the Quiz currently holds.
	 */
	public boolean insertOrUpdate(Quiz quiz) {
		boolean isSuccess = true;
		ContentValues value = new ContentValues();
		value.put("quiz_id", quiz.getQuizId());
		value.put("quiz_name", quiz.getQuizName());
		value.put("is_released", quiz.getIsReleased());
		value.put("time_created", quiz.getTimeCreated());
		value.put("file_path", quiz.getFilePath());
		value.put("courseitem_id", quiz.getCourseItemId());
		value.put("finished", quiz.getFinish());
		value.put("meta", quiz.getMeta());
		
		// A null list (no row, or a failed query) sends the quiz to insert. Any non-null list
		// means at least one row exists, and that row is updated in place.
		List<Quiz> list = getQuiz(quiz.getQuizId());
		if (list == null) {
			try {
				LogTag.i(TAG, "quiz插入数据成功!");
				long i = getWritableDatabase().insert("quiz", null, value);
				if (i <= 0) {
					isSuccess = false;
				}
			} catch (Exception e) {
				LogTag.i(TAG, "quiz插入数据失败！");
				isSuccess = false;
			}
		} else {

			// Unlike the insert branch, this update is not wrapped in try, so its exceptions reach
			// the caller. Zero changed rows yields false.
			int i = getWritableDatabase().update("quiz", value, "quiz_id=?",
					new String[] { quiz.getQuizId() });
			if (i <= 0) {
				isSuccess = false;
			}
		}

		return isSuccess;

	}
	
	public boolean deleteQuiz(String quizId) {
		boolean isSuccuss = false;
		String SQLString = "DELETE FROM quiz WHERE quiz_id=?";
		try {
			getWritableDatabase().execSQL(SQLString, new Object[] { quizId });
			isSuccuss = true;
			LogTag.i(TAG, "quiz删除答题记录成功！");
		} catch (Exception e) {
			LogTag.w(TAG, "quiz删除答题记录失败！");
		}
		return isSuccuss;
	}
	
	/**
	 * Public, so callers can also use it as an existence check. A non-null result always holds at
	 * least one element.
	 */
	public List<Quiz> getQuiz(String quizId) {
		List<Quiz> quizes = null;
		String SQLString = "SELECT * FROM quiz WHERE quiz_id=?";
		try {
			Cursor cursor = getReadableDatabase().rawQuery(SQLString, new String[] { quizId });
			if (cursor != null && cursor.moveToFirst()) {
				try {
					quizes = new ArrayList<Quiz>();
					do {
						quizes.add(getQuizByCursor(cursor));
					} while (cursor.moveToNext());
				} finally {
					cursor.close();
				}
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			quizes = null;
		}
		return quizes;
	}
	
	/**
	 * finished is the only column read with getInt. Every other column is read as a string.
	 */
	private Quiz getQuizByCursor(Cursor cursor) {
		Quiz quiz = new Quiz();
		quiz.setQuizId(cursor.getString(cursor.getColumnIndexOrThrow("quiz_id")));
		quiz.setCourseItemId(cursor.getString(cursor.getColumnIndexOrThrow("courseitem_id")));
		quiz.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
		quiz.setIsReleased(cursor.getString(cursor.getColumnIndexOrThrow("is_released")));
		quiz.setQuizName(cursor.getString(cursor.getColumnIndexOrThrow("quiz_name")));
		quiz.setTimeCreated(cursor.getString(cursor.getColumnIndexOrThrow("time_created")));
		quiz.setFinish(cursor.getInt(cursor.getColumnIndexOrThrow("finished")));
		quiz.setMeta(cursor.getString(cursor.getColumnIndexOrThrow("meta")));
		return quiz;
	}
	

	/**
	 * Returns every quiz linked to the course item. The query has no ORDER BY, so the order is not
	 * specified. Returns null when nothing matches or the query throws.
	 */
	public List<Quiz> getQuizByCourseItemId(String courseItemId) {
		List<Quiz> quizes = null;
		String SQLString = "SELECT * FROM quiz WHERE courseitem_id=?";
		try {
			Cursor cursor = getReadableDatabase().rawQuery(SQLString, new String[] { courseItemId });
			if (cursor != null && cursor.moveToFirst()) {
				try {
					quizes = new ArrayList<Quiz>();
					do {
						quizes.add(getQuizByCursor(cursor));
					} while (cursor.moveToNext());
				} finally {
					cursor.close();
				}
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			quizes = null;
		}
		return quizes;
	}
}
