/*
 * Describes the quiz table, keyed by a TEXT quiz_id that is not generated.
 */
package com.galvovex.dps.db.cf.tables;

public class TableQuiz extends AbsTable {

    public String getTableName() {
        return TABLE_NAME;
    }

    public static final String TABLE_NAME = "quiz";
    public static final String QUIZ_META = "meta";
    public static final String QUIZ_QUIZID = "quiz_id";
    public static final String QUIZ_QUIZ_NAME = "quiz_name";
    public static final String QUIZ_TIME_CREATED = "time_created";
    public static final String QUIZ_IS_RELEASED = "is_released";
    public static final String QUIZ_FINISHED = "finished";
    public static final String QUIZ_FILE_PATH = "file_path";
    public static final String QUIZ_COURSEITEM_ID = "courseitem_id";

    public String getCreateTableSQLString() {
        // quiz_name and time_created are required; is_released, file_path, courseitem_id and meta
        // are optional text, and finished is an INTEGER. The columns appear in a different order
        // from the constants, with finished after courseitem_id, so read them by name, not by
        // position.
        return "CREATE TABLE " + TABLE_NAME + " (" + QUIZ_QUIZID + " TEXT PRIMARY KEY, " +
                QUIZ_QUIZ_NAME + " TEXT NOT NULL," + QUIZ_TIME_CREATED + " TEXT NOT NULL," +
                QUIZ_IS_RELEASED + " TEXT," + QUIZ_FILE_PATH + " TEXT," + QUIZ_COURSEITEM_ID + " TEXT," +
                QUIZ_FINISHED + " INTEGER," + QUIZ_META + " TEXT" + ");";
    }
}
