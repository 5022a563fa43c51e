/*
 * Keeps quiz attempt records in the test_record table, looked up by the pair of user id and quiz
 * id, through the inherited DPSSQLiteDatabase helper. insertOrUpdate checks for a row with
 * getTestRecord(userId, quizId) and then inserts a new row or updates every row of that pair. The
 * readers build TestRecord objects through getTestRecordByCursor, or pull out only the user ids of
 * one quiz. The delete methods remove rows either by user and quiz or by quiz_attempt_id. No
 * method here is synchronized, unlike the write methods of SubModuleSQLiteDatabase.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.cf.entity.TestRecord;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TestRecordSQLiteData extends DPSSQLiteDatabase {
    public TestRecordSQLiteData(Context mContext) {
        super(mContext);
    }



    public boolean insertOrUpdate(TestRecord mTestRecord) {
        // flag starts true and becomes false only when the insert gives no positive row id, the
        // insert throws, or the update changes no rows.
        boolean flag = true;

        ContentValues initialValues = new ContentValues();
        // A new random UUID is made on every call, so the update branch also replaces the stored
        // id; getTestRecordByCursor never reads id back.
        initialValues.put("id", UUID.randomUUID().toString());
        initialValues.put("quiz_attempt_id", mTestRecord.getQuizAttemptId());
        initialValues.put("user_id", mTestRecord.getUserId());
        initialValues.put("quiz_id", mTestRecord.getQuizId());
        initialValues.put("quiz_attempt", mTestRecord.getQuizAttempt());
        // Both review columns are written only when both review strings are non-empty; otherwise
        // an update keeps the stored review values and an insert leaves them out. equals is called
        // on both getter results, so a null value throws before anything is written.
        if (!mTestRecord.getReviewQuestionAttempt().equals("") && !mTestRecord.getReviewQuizAttempt().equals("")) {
            initialValues.put("review_question_attempt", mTestRecord.getReviewQuestionAttempt());
            initialValues.put("review_quiz_attempt", mTestRecord.getReviewQuizAttempt());
        }

        initialValues.put("question_attempt", mTestRecord.getQuestionAttempt());
        initialValues.put("finish_time", mTestRecord.getFinishTime());
        // Existence is decided by the user and quiz pair, not by id; a failed lookup also returns
        // null and so leads to an insert.
        if (getTestRecord(mTestRecord.getUserId(), mTestRecord.getQuizId()) == null) {
            try {
                LogTag.i("DPSSQLiteDatabase", "test_record插入数据成功!");
                long returnId = getWritableDatabase().insert(
                        "test_record", null, initialValues);
                if (returnId > 0)
                    flag = true;
                else
                    flag = false;
            } catch (Exception e) {
                LogTag.i("DPSSQLiteDatabase", "test_record插入数据失败！");
                flag = false;
            }
        } else {
            // The update is outside any try, so its exceptions reach the caller; every row
            // matching the pair receives the same values.
            int updateId = getWritableDatabase().update("test_record",
                    initialValues, "user_id=? AND quiz_id=?",
                    new String[]{mTestRecord.getUserId(), mTestRecord.getQuizId()});
            if (updateId <= 0)
                flag = false;
        }
        return flag;
    }

	/*
     * 根据userID和quizID，获取改用户的做题记录
	 */

    public TestRecord getTestRecord(String userID, String quizID) {
        TestRecord mt = null;
        String sql = "SELECT * FROM test_record WHERE user_id=? AND quiz_id=?";
        Cursor cursor = null;
        try {
            // Of all rows for the pair, the first in cursor order is returned, or null when there
            // are none.
            cursor = getReadableDatabase().rawQuery(sql, new String[]{userID, quizID});
            if (cursor != null && cursor.moveToFirst()) {
                List<TestRecord> records = new ArrayList<TestRecord>();
                do {
                    TestRecord testRecord = getTestRecordByCursor(cursor);
                    records.add(testRecord);
                } while (cursor.moveToNext());
                mt = records.get(0);
            }
        } catch (Exception e) {
            // Query or column errors give null, the same as having no record.
            mt = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mt;
    }

	/*
     * 根据quizID，获取此考试的所有答题记录
	 */

    public List<TestRecord> getTestRecord(String quizID) {
        // Returns null, not an empty list, when the quiz has no rows or the query fails.
        List<TestRecord> records = null;
        String sql = "SELECT * FROM test_record WHERE quiz_id=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{quizID});
            if (cursor != null && cursor.moveToFirst()) {
                records = new ArrayList<TestRecord>();
                do {
                    TestRecord testRecord = getTestRecordByCursor(cursor);
                    records.add(testRecord);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            records = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * 删除某一用户的考试记录
     *
     */
    public Boolean delTestRecord(String userID, String quizID) {
        // Returns true even when no row matched, because execSQL reports no row count; false means
        // only that an exception was thrown.
        Boolean flag = true;
        String SQLString = "DELETE FROM test_record WHERE user_id=? AND quiz_id=?";
        try {
            getWritableDatabase().execSQL(SQLString, new Object[]{userID, quizID});
            LogTag.i("DPSSQLiteDatabase", "test_record删除答题记录成功！");
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "test_record删除答题记录失败！");
            flag = false;
        }
        return flag;
    }

    private TestRecord getTestRecordByCursor(Cursor cursor) {
        // The id column is not read; every other column is read as a string, and a missing column
        // throws into the calling reader's catch.
        TestRecord testRecord = new TestRecord();
        testRecord.setUserId(cursor.getString(cursor
                .getColumnIndexOrThrow("user_id")));
        testRecord.setQuizAttempt(cursor.getString(cursor
                .getColumnIndexOrThrow("quiz_attempt")));
        testRecord.setQuestionAttempt(cursor.getString(cursor
                .getColumnIndexOrThrow("question_attempt")));
        testRecord.setQuizAttemptId(cursor.getString(cursor
                .getColumnIndexOrThrow("quiz_attempt_id")));
        testRecord.setQuizId(cursor.getString(cursor
                .getColumnIndexOrThrow("quiz_id")));
        testRecord.setReviewQuestionAttempt(cursor.getString(cursor
                .getColumnIndexOrThrow("review_question_attempt")));
        testRecord.setReviewQuizAttempt(cursor.getString(cursor
                .getColumnIndexOrThrow("review_quiz_attempt")));
        testRecord.setFinishTime(cursor.getString(cursor
                .getColumnIndexOrThrow("finish_time")));
        return testRecord;
    }

    public List<String> getAllUserIDByQuizID(String quizID){
        List<String> userIds = null;
        // One entry is added per matching row, so a user with two rows for the quiz appears twice;
        // null is returned when there are none.
        String sql = "SELECT user_id FROM test_record WHERE quiz_id=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{quizID});
            if (cursor != null && cursor.moveToFirst()) {
                userIds = new ArrayList<String>();
                do {
                    String userId = cursor.getString(cursor
                            .getColumnIndexOrThrow("user_id"));
                    userIds.add(userId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            userIds = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userIds;
    }

    public boolean delTestRecordByQuizAttemptId(String quizAttemptId) {
        boolean flag = true;
        // Removes every row carrying this quiz_attempt_id, whichever user or quiz it belongs to;
        // true is returned even when none matched.
        String SQLString = "DELETE FROM test_record WHERE quiz_attempt_id=?";
        try {
            getWritableDatabase().execSQL(SQLString, new Object[]{quizAttemptId});
            LogTag.i("DPSSQLiteDatabase", "test_record删除答题记录成功！");
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "test_record删除答题记录失败！");
            flag = false;
        }
        return flag;
    }
}
