/*
 * Maps Paper to and from the papers SQLite table. buildDbs creates sixteen columns if the table is
 * missing. build reads all of them from a cursor by position into a new Paper. Two methods produce
 * ContentValues for writing. deconstructInsert writes every column. deconstruct writes twelve,
 * leaving out exam_time, exam_use_time, finish_flag and exit_qst_id, so values built by it carry
 * nothing for those four columns. Column names, index constants and the order in buildDbs must
 * stay in step when columns are added or moved.
 */
package com.galvovex.mobile.study.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.galvovex.mobile.study.data.db.OpenDbHelper;

/**
 * 关系映射与实体转换 - paper
 */
public class PaperDatabaseBuilder extends DatabaseBuilder<Paper> {

    public static final String TABLE_NAME = "papers";

    /**
     * Column names are instance fields. Only TABLE_NAME is static, so the rest need a builder
     * instance.
     */
    public final String PAPER_ID = "paper_id";     // 卷id
    public final String PAPER_ORDER = "orderid";    // 排序id
    public final String PAPER_TITLE = "title";     // 卷名称
    public final String PAPER_TIME = "time";       // 卷耗时
    public final String PAPER_SCORE = "score";     // 卷总分
    public final String PAPER_AUTHOR = "author";   // 卷提供者
    public final String PAPER_EXAM_TIME="exam_time";
    public final String PAPER_EXAM_USE_TIME = "exam_use_time";
    public final String PAPER_EXAM_SCORE = "exam_score";
    public final String PAPER_ORDER_RULE = "order_rule";
    public final String PAPER_FINISH_FLAG = "finish_flag";
    public final String PAPER_EXIT_QST_ID = "exit_qst_id";
    public final String PAPER_TYPE = "type";
    public final String PAPER_SCOURCE = "source";
    public final String PAPER_REMARK = "remark";
    public final String PAPER_CODE = "code";

    /**
     * Each position matches the column order in buildDbs, from paper_id at 0 to code at 15. build
     * relies on a cursor that returns all columns in that order.
     */
    public final int COLUMN_INDEX_PAPER_ID = 0;
    public final int COLUMN_INDEX_PAPER_ORDER = 1;
    public final int COLUMN_INDEX_PAPER_TITLE = 2;
    public final int COLUMN_INDEX_PAPER_TIME = 3;
    public final int COLUMN_INDEX_PAPER_SCORE = 4;
    public final int COLUMN_INDEX_PAPER_AUTHOR = 5;
    public final int COLUMN_INDEX_PAPER_EXAM_TIME=6;
    public final int COLUMN_INDEX_PAPER_EXAM_USE_TIME = 7;
    public final int COLUMN_INDEX_PAPER_EXAM_SCORE = 8;
    public final int COLUMN_INDEX_PAPER_ORDER_RULE = 9;
    public final int COLUMN_INDEX_PAPER_FINISH_FLAG = 10;
    public final int COLUMN_INDEX_PAPER_EXIT_QST_ID = 11;
    public final int COLUMN_INDEX_PAPER_TYPE = 12;
    public final int COLUMN_INDEX_PAPER_SCOURCE = 13;
    public final int COLUMN_INDEX_PAPER_REMARK = 14;
    public final int COLUMN_INDEX_PAPER_CODE = 15;

    /**
     * 创建数据表
     */
    @Override
    public void buildDbs() {
        Log.i("mobile study", "数据库初始化，build db " + TABLE_NAME + " ");

        // Paper表
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME).append(" (")
                .append(PAPER_ID).append(" integer primary key,")
                .append(PAPER_ORDER).append(" integer,")
                .append(PAPER_TITLE).append(" text,")
                .append(PAPER_TIME).append(" integer,")
                .append(PAPER_SCORE).append(" integer,")
                .append(PAPER_AUTHOR).append(" text,")
                .append(PAPER_EXAM_TIME).append(" text,")
                .append(PAPER_EXAM_USE_TIME).append(" integer,")
                .append(PAPER_EXAM_SCORE).append(" integer,")
                .append(PAPER_ORDER_RULE).append(" integer,")
                .append(PAPER_FINISH_FLAG).append(" integer,")
                .append(PAPER_EXIT_QST_ID).append(" integer,")
                .append(PAPER_TYPE).append(" integer,")
                .append(PAPER_SCOURCE).append(" text,")
                .append(PAPER_REMARK).append(" text,")
                .append(PAPER_CODE).append(" text")
                .append(");");

        OpenDbHelper.getDatabase().execSQL(sb.toString());
    }

    /**
     * 组装：cursor -> entity
     */
    @Override
    public Paper build(Cursor cursor) {
        Paper paper = new Paper();

        // Each value is read by its position constant, so the order of the calls here does not
        // matter; only the index values do.
        paper.setPaperId(cursor.getLong(COLUMN_INDEX_PAPER_ID));
        paper.setOrder(cursor.getInt(COLUMN_INDEX_PAPER_ORDER));
        paper.setTitle(cursor.getString(COLUMN_INDEX_PAPER_TITLE));
        paper.setTime(cursor.getInt(COLUMN_INDEX_PAPER_TIME));
        paper.setScore(cursor.getInt(COLUMN_INDEX_PAPER_SCORE));
        paper.setAuthor(cursor.getString(COLUMN_INDEX_PAPER_AUTHOR));
        paper.setRemark(cursor.getString(COLUMN_INDEX_PAPER_REMARK));

        paper.setExamTime(cursor.getString(COLUMN_INDEX_PAPER_EXAM_TIME));
        paper.setExamUseTime(cursor.getLong(COLUMN_INDEX_PAPER_EXAM_USE_TIME));
        paper.setExamScore(cursor.getInt(COLUMN_INDEX_PAPER_EXAM_SCORE));
        paper.setOrderRule(cursor.getInt(COLUMN_INDEX_PAPER_ORDER_RULE));
        paper.setFinishFlag(cursor.getInt(COLUMN_INDEX_PAPER_FINISH_FLAG));
        paper.setExitQstId(cursor.getInt(COLUMN_INDEX_PAPER_EXIT_QST_ID));
        paper.setType(cursor.getInt(COLUMN_INDEX_PAPER_TYPE));
        paper.setSource(cursor.getString(COLUMN_INDEX_PAPER_SCOURCE));
        paper.setRemark(cursor.getString(COLUMN_INDEX_PAPER_REMARK));
        paper.setCode(cursor.getString(COLUMN_INDEX_PAPER_CODE));

        return paper;
    }

    /**
     * 拆解: entity -> cv
     */
    @Override
    public ContentValues deconstruct(Paper entity) {
        ContentValues cv = new ContentValues();

        // Twelve columns are written here. exam_time, exam_use_time, finish_flag and exit_qst_id
        // are not included, so they are not part of these values.
        cv.put(PAPER_ID, entity.getPaperId());      // 卷id
        cv.put(PAPER_ORDER, entity.getOrder());
        cv.put(PAPER_TITLE, entity.getTitle());
        cv.put(PAPER_TIME, entity.getTime());
        cv.put(PAPER_SCORE, entity.getScore());
        cv.put(PAPER_AUTHOR, entity.getAuthor());

        cv.put(PAPER_EXAM_SCORE, entity.getExamScore());
        cv.put(PAPER_ORDER_RULE, entity.getOrderRule());
        cv.put(PAPER_TYPE, entity.getType());
        cv.put(PAPER_SCOURCE, entity.getSource());
        cv.put(PAPER_REMARK, entity.getRemark());
        cv.put(PAPER_CODE, entity.getCode());

        return cv;
    }

    /**
     * 拆解: entity -> cv
     */
    public ContentValues deconstructInsert(Paper entity) {
        ContentValues cv = new ContentValues();

        // All sixteen columns are written, including the four that deconstruct leaves out, and
        // paper_id is taken from the entity because the table does not generate it.
        cv.put(PAPER_ID, entity.getPaperId());      // 卷id
        cv.put(PAPER_ORDER, entity.getOrder());
        cv.put(PAPER_TITLE, entity.getTitle());
        cv.put(PAPER_TIME, entity.getTime());
        cv.put(PAPER_SCORE, entity.getScore());
        cv.put(PAPER_AUTHOR, entity.getAuthor());

        cv.put(PAPER_EXAM_SCORE, entity.getExamScore());
        cv.put(PAPER_ORDER_RULE, entity.getOrderRule());
        cv.put(PAPER_EXAM_TIME, entity.getExamTime());
        cv.put(PAPER_EXAM_USE_TIME, entity.getExamUseTime());
        cv.put(PAPER_FINISH_FLAG, entity.getFinishFlag());
        cv.put(PAPER_EXIT_QST_ID, entity.getExitQstId());
        cv.put(PAPER_TYPE, entity.getType());
        cv.put(PAPER_SCOURCE, entity.getSource());
        cv.put(PAPER_REMARK, entity.getRemark());
        cv.put(PAPER_CODE, entity.getCode());

        return cv;
    }
}
