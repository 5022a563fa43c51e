/*
 * Maps ExamResult to and from the exam_results SQLite table. buildDbs creates the table with
 * CREATE TABLE IF NOT EXISTS, so calling it again has no effect once the table exists. build reads
 * a cursor row by fixed column positions into a new ExamResult. deconstruct turns an ExamResult
 * into ContentValues for writing back. The column names and positions below have to match the
 * order in buildDbs for build to read the right values.
 */
package com.galvovex.mobile.study.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.galvovex.mobile.study.data.db.OpenDbHelper;

/**
 * 关系映射与实体转换 - 考试结果
 */
public class ExamResultDatabaseBuilder extends DatabaseBuilder<ExamResult> {

    public static final String TABLE_NAME = "exam_results";

    /**
     * These column names are instance fields, not static, so code needs a builder instance to
     * refer to them. TABLE_NAME is the only static one.
     */
    public final String RESULT_ID = "id";                          // 主键id
    public final String RESULT_PAPER_ID = "paper_id";              // 卷 id
    public final String RESULT_EXAM_DATETIME = "exam_datetime";    // 考试时间
    public final String RESULT_EXAM_USE_TIME = "exam_use_time";    // 耗时
    public final String RESULT_USER_SCORE = "user_score";          // 得分
    public final String RESULT_RESULT_CONTENT = "result_content";  // 结果数据
    public final String RESULT_PAPER_TITLE = "paper_title";        // 试卷名
    public final String RESULT_PAPER_SCORE = "paper_score";        // 卷总分

    /**
     * These positions follow the column order in buildDbs: 0 is id and 7 is paper_score. They are
     * correct only when the cursor returns every column in table order, such as from a SELECT *.
     */
    public final int COLUMN_INDEX_RESULT_ID = 0;
    public final int COLUMN_INDEX_RESULT_PAPER_ID = 1;
    public final int COLUMN_INDEX_RESULT_EXAM_DATETIME = 2;
    public final int COLUMN_INDEX_EXAM_USE_TIME = 3;
    public final int COLUMN_INDEX_RESULT_USER_SCORE = 4;
    public final int COLUMN_INDEX_RESULT_RESULT_CONTENT = 5;
    public final int COLUMN_INDEX_RESULT_PAPER_TITLE = 6;
    public final int COLUMN_INDEX_RESULT_PAPER_SCORE = 7;

    /**
     * 创建数据表
     */
    @Override
    public void buildDbs() {
        Log.i("mobile study", "数据库初始化，build db " + TABLE_NAME + " ");

        // 考试结果表
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME).append(" (")
                .append(RESULT_ID).append(" integer primary key autoincrement,")
                .append(RESULT_PAPER_ID).append(" integer,")
                .append(RESULT_EXAM_DATETIME).append(" text,")
                .append(RESULT_EXAM_USE_TIME).append(" text,")
                .append(RESULT_USER_SCORE).append(" integer,")
                .append(RESULT_RESULT_CONTENT).append(" text,")
                .append(RESULT_PAPER_TITLE).append(" text,")
                .append(RESULT_PAPER_SCORE).append(" integer")
                .append(");");

        OpenDbHelper.getDatabase().execSQL(sb.toString());
    }

    /**
     * 组装cursor -> entity
     */
    @Override
    public ExamResult build(Cursor cursor) {
        ExamResult result = new ExamResult();

        // Positions, not names, are used here. For example, index 4 is user_score, the fifth
        // column created in buildDbs.
        result.id = cursor.getLong(COLUMN_INDEX_RESULT_ID);
        result.paperId = cursor.getLong(COLUMN_INDEX_RESULT_PAPER_ID);
        result.examDatetime = cursor.getString(COLUMN_INDEX_RESULT_EXAM_DATETIME);
        result.useTime = cursor.getString(COLUMN_INDEX_EXAM_USE_TIME);
        result.userScore = cursor.getInt(COLUMN_INDEX_RESULT_USER_SCORE);
        result.resultContent = cursor.getString(COLUMN_INDEX_RESULT_RESULT_CONTENT);
        result.paperTitle = cursor.getString(COLUMN_INDEX_RESULT_PAPER_TITLE);
        result.paperScore = cursor.getInt(COLUMN_INDEX_RESULT_PAPER_SCORE);

        return result;
    }

    /**
     * 拆解：entity -> cv
     */
    @Override
    public ContentValues deconstruct(ExamResult entity) {
        ContentValues cv = new ContentValues();

        // The id column is not written, so an insert leaves it to SQLite's autoincrement and the
        // entity's own id is ignored.
        cv.put(RESULT_PAPER_ID, entity.paperId);
        cv.put(RESULT_EXAM_DATETIME, entity.examDatetime);
        cv.put(RESULT_EXAM_USE_TIME, entity.useTime);
        cv.put(RESULT_USER_SCORE, entity.userScore);
        cv.put(RESULT_RESULT_CONTENT, entity.resultContent);
        cv.put(RESULT_PAPER_TITLE, entity.paperTitle);
        cv.put(RESULT_PAPER_SCORE, entity.paperScore);

        return cv;
    }
}
