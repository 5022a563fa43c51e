/*
 * Maps Question objects to and from rows of the questions table and creates that table. build
 * turns one cursor row into a Question, reading most columns by fixed position and title_name,
 * title_id and qst_no by name. deconstruct and deconstructInsert turn a Question into
 * ContentValues for writing. deconstruct leaves out the user's answer, counts and test sign, while
 * deconstructInsert includes them, so the two differ in which stored progress a write replaces.
 * Neither includes qst_id, which is left to the autoincrement key. buildDbs creates the table with
 * the same column order the fixed positions assume.
 */
package com.galvovex.mobile.study.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.mobile.study.data.db.OpenDbHelper;

public class QuestionDatabseBuilder extends DatabaseBuilder<Question> {

	/**
	 * These names serve both as table columns in buildDbs and as ContentValues keys, so renaming
	 * one changes the schema and the write keys together. build, however, looks up title_name,
	 * title_id and qst_no with literal strings.
	 */
	public static final String TABLE_NAME = "questions";
	public final String QST_ID = "qst_id";
	public final String QST_PAPER_ID = "paper_id";
	public final String QST_ORDER = "orderid";
	public final String QST_CATEGORY_ID = "category_id";
	public final String QST_CATEGORY_NAME = "category_name";
	public final String QST_KNOWLEDGE_ID = "knowledge_id";
	public final String QST_KNOWLEDGE_NAME = "knowledge_name";
	public final String QST_TYPE = "qtype";
	public final String QST_TYPE_NAME = "qtype_name";
	public final String QST_SCORE = "score";
	public final String QST_CONTENT = "content";
	public final String QST_OPTIONA = "option_a";
	public final String QST_OPTIONB = "option_b";
	public final String QST_OPTIONC = "option_c";
	public final String QST_OPTIOND = "option_d";
	public final String QST_OPTIONE = "option_e";
	public final String QST_OPTIONF = "option_f";

	public final String QST_ANSWER = "answer";
	public final String QST_ANALYSIS = "analysis";
	public final String QST_PARENT_ID = "parent_id";

	public final String QST_USER_ANSWER = "user_answer";
	public final String QST_USER_ERROR_COUNT = "user_error_count";
	public final String QST_USER_RIGHT_COUNT = "user_right_count";
	/**
	 * The column is spelled favourite_flag while the Java names use Favorite; a query written by
	 * hand must use the column's spelling.
	 */
	public final String QST_FAVORITE_FLAG = "favourite_flag";
	public final String QST_USER_TEST_SIGN = "user_test_sign";

	public final String QST_DIFFICULT_ID = "difficult_id";
	public final String QST_DIFFICULT_NAME = "difficult_name";

	public final String QST_TITLE_ID = "title_id";
	public final String QST_QST_NO = "qst_no";
	public final String QST_HAS_SUB = "has_sub";// 是否有子题
	public final String QST_TQ_ID = "tq_id";// 同一组试题id
	public final String QST_ANSWER_PUB_DATE = "answer_pub_date";

	/**
	 * Positions 0 to 31 match the column order in buildDbs one to one. build is therefore correct
	 * only for a cursor whose first 32 columns come in table order, as with a select of all
	 * columns of this table. A column added to the table must take the same position here as in
	 * the CREATE TABLE.
	 */
	public final int COLUMN_INDEX_QST_ID = 0;
	public final int COLUMN_INDEX_QST_PAPER_ID = 1;
	public final int COLUMN_INDEX_QST_ORDER = 2;
	public final int COLUMN_INDEX_QST_CATEGORY_ID = 3;
	public final int COLUMN_INDEX_QST_CATEGORY_NAME = 4;
	public final int COLUMN_INDEX_QST_KNOWLEDGE_ID = 5;
	public final int COLUMN_INDEX_QST_KNOWLEDGE_NAME = 6;
	public final int COLUMN_INDEX_QST_TYPE = 7;
	public final int COLUMN_INDEX_QST_TYPE_NAME = 8;
	public final int COLUMN_INDEX_QST_SCORE = 9;
	public final int COLUMN_INDEX_QST_CONTENT = 10;
	public final int COLUMN_INDEX_QST_OPTIONA = 11;
	public final int COLUMN_INDEX_QST_OPTIONB = 12;
	public final int COLUMN_INDEX_QST_OPTIONC = 13;
	public final int COLUMN_INDEX_QST_OPTIOND = 14;
	public final int COLUMN_INDEX_QST_OPTIONE = 15;
	public final int COLUMN_INDEX_QST_OPTIONF = 16;

	public final int COLUMN_INDEX_QST_ANSWER = 17;
	public final int COLUMN_INDEX_QST_ANALYSIS = 18;
	public final int COLUMN_INDEX_QST_PARENT_ID = 19;
	public final int COLUMN_INDEX_QST_USER_ANSWER = 20;
	public final int COLUMN_INDEX_QST_USER_ERROR_COUNT = 21;
	public final int COLUMN_INDEX_QST_USER_RIGHT_COUNT = 22;
	public final int COLUMN_INDEX_QST_FAVORITE_FLAG = 23;
	public final int COLUMN_INDEX_QST_USER_TEST_SIGN = 24;
	public final int COLUMN_INDEX_QST_DIFFICULT_ID = 25;
	public final int COLUMN_INDEX_QST_DIFFICULT_NAME = 26;

	public final int COLUMN_INDEX_QST_TITLE_ID = 27;
	public final int COLUMN_INDEX_QST_NO = 28;
	public final int COLUMN_INDEX_QST_HAS_SUB = 29;
	public final int COLUMN_INDEX_QST_TQ_ID = 30;
	public final int COLUMN_INDEX_QST_ANSWER_PUB_DATE = 31;

	@Override
	public Question build(Cursor c) { // 将cursor转化为对应的实体
		Question qst = new Question();
		qst.setQstId(c.getInt(COLUMN_INDEX_QST_ID));
		// paper_id is read as an int and widened into the long paperId.
		qst.setPaperId(c.getInt(COLUMN_INDEX_QST_PAPER_ID));
		qst.setOrderid(c.getInt(COLUMN_INDEX_QST_ORDER));
		qst.setCategoryId(c.getInt(COLUMN_INDEX_QST_CATEGORY_ID));
		qst.setCategoryNmae(c.getString(COLUMN_INDEX_QST_CATEGORY_NAME));
		qst.setKnowledgeId(c.getInt(COLUMN_INDEX_QST_KNOWLEDGE_ID));
		qst.setKnowledgeNmae(c.getString(COLUMN_INDEX_QST_KNOWLEDGE_NAME));
		qst.setType(c.getInt(COLUMN_INDEX_QST_TYPE));
		qst.setTypeName(c.getString(COLUMN_INDEX_QST_TYPE_NAME));
		qst.setScore(c.getInt(COLUMN_INDEX_QST_SCORE));
		qst.setContent(c.getString(COLUMN_INDEX_QST_CONTENT));
		qst.setOptionA(c.getString(COLUMN_INDEX_QST_OPTIONA));
		qst.setOptionB(c.getString(COLUMN_INDEX_QST_OPTIONB));
		qst.setOptionC(c.getString(COLUMN_INDEX_QST_OPTIONC));
		qst.setOptionD(c.getString(COLUMN_INDEX_QST_OPTIOND));
		qst.setOptionE(c.getString(COLUMN_INDEX_QST_OPTIONE));
		qst.setOptionF(c.getString(COLUMN_INDEX_QST_OPTIONF));
		qst.setAnswer(c.getString(COLUMN_INDEX_QST_ANSWER));
		qst.setAnalysis(c.getString(COLUMN_INDEX_QST_ANALYSIS));
		qst.setParentId(c.getString(COLUMN_INDEX_QST_PARENT_ID));
		qst.setUserAnswer(c.getString(COLUMN_INDEX_QST_USER_ANSWER));
		qst.setUserErrorCount(c.getInt(COLUMN_INDEX_QST_USER_ERROR_COUNT));
		qst.setUserRightCount(c.getInt(COLUMN_INDEX_QST_USER_RIGHT_COUNT));
		qst.setFavoriteFlag(c.getInt(COLUMN_INDEX_QST_FAVORITE_FLAG));
		qst.setUserTestSign(c.getInt(COLUMN_INDEX_QST_USER_TEST_SIGN));
		qst.setHasSub(c.getInt(COLUMN_INDEX_QST_HAS_SUB));
		qst.setDifficultId(c.getInt(COLUMN_INDEX_QST_DIFFICULT_ID));
		qst.setDifficultName(c.getString(COLUMN_INDEX_QST_DIFFICULT_NAME));

		// title_name is not a column of this table, so it is present only when the query adds such
		// a column. getColumnIndex returns -1 otherwise, and titleName then keeps its default
		// empty string.
		if (c.getColumnIndex("title_name") != -1) {
			qst.setTitleName(c.getString(c.getColumnIndex("title_name")));
		}
		// These are found by name rather than through positions 27 and 28, and without a -1 check,
		// so the cursor must contain columns named title_id and qst_no.
		qst.setTitleId(c.getInt(c.getColumnIndex("title_id")));
		qst.setQstNo(c.getInt(c.getColumnIndex("qst_no")));

		qst.setTqId(c.getString(COLUMN_INDEX_QST_TQ_ID));
		qst.setAnswerPubDate(c.getString(COLUMN_INDEX_QST_ANSWER_PUB_DATE));

		return qst;
	}

	@Override
	public ContentValues deconstruct(Question qst) { // 将实体转化为contentValues,不存试题id
		ContentValues contentValues = new ContentValues();
		// qst_id is never put, so an insert gets a new autoincrement id and an update must select
		// its row through the caller's where clause.
		contentValues.put(QST_PAPER_ID, qst.getPaperId());
		contentValues.put(QST_ORDER, qst.getOrderid());
		contentValues.put(QST_CATEGORY_ID, qst.getCategoryId());
		contentValues.put(QST_CATEGORY_NAME, qst.getCategoryNmae());
		contentValues.put(QST_KNOWLEDGE_ID, qst.getKnowledgeId());
		contentValues.put(QST_KNOWLEDGE_NAME, qst.getKnowledgeNmae());
		contentValues.put(QST_TYPE, qst.getType());
		contentValues.put(QST_TYPE_NAME, qst.getTypeName());
		contentValues.put(QST_SCORE, qst.getScore());
		contentValues.put(QST_CONTENT, qst.getContent());
		contentValues.put(QST_OPTIONA, qst.getOptionA());
		contentValues.put(QST_OPTIONB, qst.getOptionB());
		contentValues.put(QST_OPTIONC, qst.getOptionC());
		contentValues.put(QST_OPTIOND, qst.getOptionD());
		contentValues.put(QST_OPTIONE, qst.getOptionE());
		contentValues.put(QST_OPTIONF, qst.getOptionF());
		contentValues.put(QST_ANSWER, qst.getAnswer());
		contentValues.put(QST_ANALYSIS, qst.getAnalysis());
		contentValues.put(QST_PARENT_ID, qst.getParentId());
		contentValues.put(QST_FAVORITE_FLAG, qst.getFavoriteFlag());

		contentValues.put(QST_DIFFICULT_ID, qst.getDifficultId());
		contentValues.put(QST_DIFFICULT_NAME, qst.getDifficultName());

		contentValues.put(QST_TITLE_ID, qst.getTitleId());
		contentValues.put(QST_QST_NO, qst.getQstNo());
		contentValues.put(QST_HAS_SUB, qst.getHasSub());
		contentValues.put(QST_TQ_ID, qst.getTqId());
		contentValues.put(QST_ANSWER_PUB_DATE, qst.getAnswerPubDate());

		return contentValues;
	}

	/**
	 * Same columns as deconstruct plus the four user progress columns, so a row written with it
	 * carries the object's answer, right and wrong counts and test sign. qst_id is still left out,
	 * so a Question read from the table and inserted again gets a new id rather than its old one.
	 */
	public ContentValues deconstructInsert(Question qst) { // 将实体转化为contentValues
		ContentValues contentValues = new ContentValues();

		contentValues.put(QST_PAPER_ID, qst.getPaperId());
		contentValues.put(QST_ORDER, qst.getOrderid());
		contentValues.put(QST_CATEGORY_ID, qst.getCategoryId());
		contentValues.put(QST_CATEGORY_NAME, qst.getCategoryNmae());
		contentValues.put(QST_KNOWLEDGE_ID, qst.getKnowledgeId());
		contentValues.put(QST_KNOWLEDGE_NAME, qst.getKnowledgeNmae());
		contentValues.put(QST_TYPE, qst.getType());
		contentValues.put(QST_TYPE_NAME, qst.getTypeName());
		contentValues.put(QST_SCORE, qst.getScore());
		contentValues.put(QST_CONTENT, qst.getContent());
		contentValues.put(QST_OPTIONA, qst.getOptionA());
		contentValues.put(QST_OPTIONB, qst.getOptionB());
		contentValues.put(QST_OPTIONC, qst.getOptionC());
		contentValues.put(QST_OPTIOND, qst.getOptionD());
		contentValues.put(QST_OPTIONE, qst.getOptionE());
		contentValues.put(QST_OPTIONF, qst.getOptionF());
		contentValues.put(QST_ANSWER, qst.getAnswer());
		contentValues.put(QST_ANALYSIS, qst.getAnalysis());
		contentValues.put(QST_PARENT_ID, qst.getParentId());
		contentValues.put(QST_USER_ANSWER, qst.getUserAnswer());
		contentValues.put(QST_USER_ERROR_COUNT, qst.getUserErrorCount());
		contentValues.put(QST_USER_RIGHT_COUNT, qst.getUserRightCount());
		contentValues.put(QST_USER_TEST_SIGN, qst.getUserTestSign());
		contentValues.put(QST_FAVORITE_FLAG, qst.getFavoriteFlag());

		contentValues.put(QST_DIFFICULT_ID, qst.getDifficultId());
		contentValues.put(QST_DIFFICULT_NAME, qst.getDifficultName());

		contentValues.put(QST_TITLE_ID, qst.getTitleId());
		contentValues.put(QST_QST_NO, qst.getQstNo());
		contentValues.put(QST_HAS_SUB, qst.getHasSub());
		contentValues.put(QST_TQ_ID, qst.getTqId());
		contentValues.put(QST_ANSWER_PUB_DATE, qst.getAnswerPubDate());

		return contentValues;
	}

	@Override
	public void buildDbs() { // 创建表
		Log.i("mobile study", "数据库初始化，build db " + TABLE_NAME + " ");
		SQLiteDatabase db = OpenDbHelper.getDatabase();
		// IF NOT EXISTS turns the call into a no-op for an existing table, so column changes made
		// here do not reach a table already created in a database.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " ("
				+ QST_ID
				+ " integer primary key autoincrement,"
				+ QST_PAPER_ID
				+ " integer,"
				+ QST_ORDER
				+ " integer,"
				+ QST_CATEGORY_ID
				+ " integer,"
				+ QST_CATEGORY_NAME
				+ " text,"
				+ QST_KNOWLEDGE_ID
				+ " integer,"
				+ QST_KNOWLEDGE_NAME
				+ " text,"
				+ QST_TYPE
				+ " integer,"
				+ QST_TYPE_NAME
				+ " text,"
				+ QST_SCORE
				+ " text,"
				+ QST_CONTENT
				+ " text,"
				+ QST_OPTIONA
				+ " text,"
				+ QST_OPTIONB
				+ " text,"
				+ QST_OPTIONC
				+ " text,"
				+ QST_OPTIOND
				+ " text,"
				+ QST_OPTIONE
				+ " text,"
				+ QST_OPTIONF
				+ " text,"
				+ QST_ANSWER
				+ " text,"
				+ QST_ANALYSIS
				+ " text,"
				+ QST_PARENT_ID
				+ " text,"
				+ QST_USER_ANSWER
				+ " integer,"
				+ QST_USER_ERROR_COUNT
				+ " integer,"
				+ QST_USER_RIGHT_COUNT
				+ " integer,"
				+ QST_FAVORITE_FLAG
				+ " integer,"
				+ QST_USER_TEST_SIGN
				+ " integer,"
				+ QST_DIFFICULT_ID
				+ " integer,"
				+ QST_DIFFICULT_NAME
				+ " text,"
				+ QST_TITLE_ID
				+ " integer,"
				+ QST_QST_NO
				+ " integer,"
				+ QST_HAS_SUB
				+ " integer,"
				+ QST_TQ_ID
				+ " text,"
				+ QST_ANSWER_PUB_DATE
				+ " text"
				+ ");");
	}
}
