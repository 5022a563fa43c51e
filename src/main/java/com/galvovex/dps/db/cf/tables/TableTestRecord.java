/*
 * Describes the test_record table, whose rows tie a quiz_id and user_id to quiz attempt, question
 * attempt and review data plus a finish_time, all stored as TEXT.
 */
package com.galvovex.dps.db.cf.tables;

public class TableTestRecord extends AbsTable {
    public static final String TABLE_NAME = "test_record";
    public static final String CreateTime= "createTime";

    public static final String TEST_RECORD_ID = "id";
    public static final String TEST_RECORD_QUIZ_ID = "quiz_id";
    public static final String TEST_RECORD_USER_ID = "user_id";
    public static final String TEST_RECORD_QUIZ_ATTEMPT_ID = "quiz_attempt_id";
    public static final String TEST_RECORD_QUIZ_ATTEMPT = "quiz_attempt";
    public static final String TEST_RECORD_QUESTION_ATTEMPT = "question_attempt";
    public static final String TEST_RECORD_REVIEW_QUIZ_ATTEMPT = "review_quiz_attempt";
    public static final String TEST_RECORD_REVIEW_QUESTION_ATTEMPT = "review_question_attempt";
    public static final String TEST_RECORD_FINISH_TIME = "finish_time";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableSQLString() {
        // id is a TEXT key that is not generated. quiz_id, user_id and finish_time are NOT NULL
        // with no defaults, so an insert must set all three, while the five attempt and review
        // columns may be null. quiz_id carries no foreign key to the quiz table.
        return "CREATE TABLE " + TABLE_NAME + " (" + TEST_RECORD_ID + " TEXT PRIMARY KEY, " +
                TEST_RECORD_QUIZ_ID + " TEXT NOT NULL," + TEST_RECORD_USER_ID +
                " TEXT NOT NULL," + TEST_RECORD_QUIZ_ATTEMPT_ID + " TEXT," +
                TEST_RECORD_QUIZ_ATTEMPT + " TEXT," + TEST_RECORD_QUESTION_ATTEMPT +
                " TEXT," + TEST_RECORD_REVIEW_QUIZ_ATTEMPT + " TEXT," +
                TEST_RECORD_REVIEW_QUESTION_ATTEMPT +
                " TEXT," + TEST_RECORD_FINISH_TIME + " TEXT NOT NULL" + ");";
    }
}
