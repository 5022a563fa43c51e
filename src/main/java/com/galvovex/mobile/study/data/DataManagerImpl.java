/*
 * Implements DataManager as a lazily created singleton that writes study data to SQLite, either
 * through the question, paper and exam-result DAOs or with SQL on the database each method fetches
 * from OpenDbHelper. Paper import first removes the paper's old qst_titles rows via deletePaper,
 * then unpacks a zip under PAPER_BASE_PATH, parses its paper.XML with PaperParser and deletes the
 * archive. DaoFactory and DataProviderImpl.savePaperById reach it through getInstance.
 */
package com.galvovex.mobile.study.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.galvovex.mobile.study.data.db.ExamResultDaoImpl;
import com.galvovex.mobile.study.data.db.OpenDbHelper;
import com.galvovex.mobile.study.data.db.PaperDao;
import com.galvovex.mobile.study.data.db.PaperDaoImpl;
import com.galvovex.mobile.study.data.db.QuestionDao;
import com.galvovex.mobile.study.data.db.QuestionDaoImpl;
import com.galvovex.mobile.study.data.xml.PaperParser;
import com.galvovex.mobile.study.entity.ExamResult;
import com.galvovex.mobile.study.entity.ExamResultDatabaseBuilder;
import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.QTypeTitle;
import com.galvovex.mobile.study.entity.QTypeTitleDatabaseBuilder;
import com.galvovex.mobile.study.entity.Question;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.FileUtils;
import com.galvovex.mobile.study.util.IOUtils;
import com.galvovex.mobile.study.util.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class DataManagerImpl implements DataManager {

	QuestionDao questionDao = null;
	PaperDao paperDao = null;
	ExamResultDaoImpl examResultDao = null;
	/**
	 * Refetched from OpenDbHelper.getDatabase() at the start of each method that uses it, so no
	 * method depends on a value another one left.
	 */
	private SQLiteDatabase db;

	private static DataManager instance;
	public Context context;

	public static DataManager getInstance() {
		if (instance == null) {
			instance = new DataManagerImpl();
		}
		return instance;
	}

	private DataManagerImpl() {
		questionDao = new QuestionDaoImpl();
		paperDao = new PaperDaoImpl();
		examResultDao = new ExamResultDaoImpl();
	}

	public void clearPaperExamState(int paperid) {
		paperDao.clearPaperExamState(paperid);
	}

	public void setFavourite(Question cur, Integer favFlag) {
		questionDao.updateFavourte(cur, favFlag);
	}

	/**
	 * Overwrites the question's right and wrong counters in its row; the counts and qst_id are
	 * written into the SQL text.
	 */
	public void updateStatisticsInfo(Question question) {
		db = OpenDbHelper.getDatabase();
		db.execSQL("update questions set user_right_count = "
				+ question.getUserRightCount() + ",user_error_count =  "
				+ question.getUserErrorCount() + " where qst_id = "
				+ question.getQstId());
	}

	public void updatePaper(Paper paper) {
		db = OpenDbHelper.getDatabase();

		// The seven placeholders are filled in order by index 1 to 7, so paper_id, the WHERE key,
		// must stay last; the score is bound as getExamScore().intValue().
		SQLiteStatement stmt = db
				.compileStatement("update papers set exam_use_time = ?,exam_score = ?,order_rule = ?,finish_flag = ?,exit_qst_id = ?,exam_time=? where paper_id = ?");
		int index = 1;
		stmt.bindLong(index++, paper.getExamUseTime());
		stmt.bindLong(index++, paper.getExamScore().intValue());
		stmt.bindLong(index++, paper.getOrderRule());
		stmt.bindLong(index++, paper.getFinishFlag());
		stmt.bindLong(index++, paper.getExitQstId());
		stmt.bindString(index++, paper.getExamTime());
		stmt.bindLong(index++, paper.getPaperId());

		stmt.execute();
		stmt.close();
	}

	public void clearFavData() {
		db = OpenDbHelper.getDatabase();
		db.execSQL("update questions set favourite_flag = 0");
	}

	/**
	 * Resets all papers, not one: every answer becomes '-1', and every paper gets finish_flag 1
	 * and exam_score 0.
	 */
	public void clearExamData() {
		db = OpenDbHelper.getDatabase();
		db.execSQL("update questions set user_answer = '-1'");
		db.execSQL("update papers set finish_flag = 1");
		db.execSQL("update papers set exam_score = 0");
	}

	/**
	 * For paper 12 it blanks user_answer to '' on that paper's questions and sets finish_flag 1
	 * and exam_score 0 on its row, unlike the '-1' that clearExamData writes.
	 */
	public void clearPaper(int paperId) {
		Log.v("mobile study", "清空做题记录：" + paperId);
		db = OpenDbHelper.getDatabase();
		db.execSQL("update questions set user_answer = '' where paper_id = "
				+ paperId);
		db.execSQL("update papers set finish_flag = 1 where paper_id = "
				+ paperId);
		db.execSQL("update papers set exam_score = 0 where paper_id = "
				+ paperId);
	}

	public int getCategoryQuestionCount(int categoryId) {
		db = OpenDbHelper.getDatabase();
		String sql = "select count(qst_id) from questions where category_id = ?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { categoryId + "" });
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}
		return count;
	}

	/**
	 * Returns null when the stream is null, the written file is missing or empty, or unzip or
	 * parse throws; the stream is closed at the end on either branch.
	 */
	public Paper savePaperFromNet(String paperId,InputStream paperStream) {
		Paper paper = null;
		if (paperStream != null) {
			deletePaper(paperId);
			FileUtils fileUtils = new FileUtils();
			fileUtils.creatSDDir(Constants.PAPER_BASE_PATH);
			final String paperZip = Constants.PAPER_BASE_PATH + File.separator
					+ paperId;
			// 将zip流写入本地文件

			File file = fileUtils.write2SDFromInput(paperZip, paperId,paperStream);
			Log.d("mobile study", "下载的文件大小：" + (file == null ? 0 : file.length()));
			if (file != null && file.length() > 0) {
				try {
					// 解压
					ZipUtils.UnZipFolder(paperZip + "/" + paperId, paperZip);
					// 读取本地的xml文件
					File xml = new File(paperZip + File.separator + "paper.XML");
					// 获取xml文件输入流
					InputStream is = new FileInputStream(xml);

					PaperParser paperParser = new PaperParser();
					paper = paperParser.parserPaper(is, paperId);

					fileUtils.deleteFile(file);

				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		} else {
			Log.e("mobile study", "返回的试卷 zip stream为空");
		}
		IOUtils.closeQuilty(paperStream);
		return paper;

	}

	/**
	 * Same pipeline from an existing zip: for id 12 it unzips PAPER_BASE_PATH/12.zip into
	 * PAPER_BASE_PATH/12 and parses paper.XML there; null for a null id, a missing or empty zip,
	 * or any exception.
	 */
	public Paper savePaperFromLocal(String paperId) {
		Paper paper = null;

		if (paperId != null) {
			deletePaper(paperId);
			FileUtils fileUtils = new FileUtils();
			fileUtils.creatSDDir(Constants.PAPER_BASE_PATH);
			final String paperDir = Constants.PAPER_BASE_PATH + File.separator
					+ paperId;
			String filename = paperDir + ".zip";
			File file = new File(filename);
			Log.d("mobile study", "下载的文件：" + filename);
			Log.d("mobile study", "下载的文件 111：" + file.getName());
			Log.d("mobile study", "下载的文件大小：" + file.length());
			if (file != null && file.exists() && file.length() > 0) {
				try {
					// 解压
					ZipUtils.UnZipFolder(filename, paperDir);
					// 读取本地的xml文件
					File xml = new File(paperDir + File.separator + "paper.XML");
					// 获取xml文件输入流
					InputStream is = new FileInputStream(xml);

					PaperParser paperParser = new PaperParser();
					paper = paperParser.parserPaper(is, paperId);

					fileUtils.deleteFile(file);

				} catch (Exception e) {
					// Deleting the zip here too means a later call for the same id finds no zip
					// and returns null.
					e.printStackTrace();
					Log.i("", "paper delete: " + filename);
					fileUtils.deleteFile(file);
				}
			}

		} else {
			Log.e("mobile study", "参数错误");
		}

		return paper;
	}

	public long savePaper(Paper paper) {
		return paperDao.save(paper);
	}

	public Paper getPaperById(String paperId) {
		return paperDao.getPaperById(paperId);
	}

	/**
	 * Converts the title with QTypeTitleDatabaseBuilder and inserts a qst_titles row;
	 * insertOrThrow throws on failure instead of returning -1, and the new row id is returned.
	 */
	public long saveTitle(QTypeTitle title) {
		db = OpenDbHelper.getDatabase();
		QTypeTitleDatabaseBuilder qtdb = new QTypeTitleDatabaseBuilder();
		ContentValues values = qtdb.deconstruct(title);
		return db.insertOrThrow("qst_titles", "", values);
	}

	public long saveQuestion(Question question) {
		return questionDao.save(question);
	}

	/**
	 * Removes only the paper's qst_titles rows; papers, questions and exam_results have their own
	 * delete methods.
	 */
	public void deletePaper(String paperId) {
		deleteTitleByPaperid(paperId);
	}

	public long deletePaperByPaperid(String paperId) {
		return paperDao.DeletePaper(paperId);
	}

	/**
	 * Returns the number of qst_titles rows removed for the bound paper id; any exception is
	 * caught and yields 0.
	 */
	public long deleteTitleByPaperid(String paperId) {
		Log.i("", "delete paper id: " + paperId);
		db = OpenDbHelper.getDatabase();
		String[] nulls = { paperId };

		long flag = 0;
		try {
			flag = db.delete("qst_titles", "paper_id=?", nulls);
		} catch (Exception e) {

		}
		return flag;
	}

	public long deleteQuestionByPaperid(String paperId) {
		return questionDao.DeleteByPaperid(paperId);
	}

	public void updateUserAnswer(Question currentQuestion, String userAnswer) {
		questionDao.updateUserAnswer(currentQuestion, userAnswer);
	}

	/**
	 * Same builder and insertOrThrow path as saveTitle, into exam_results, with the row id
	 * dropped.
	 */
	public void saveExamResult(ExamResult result) {
		db = OpenDbHelper.getDatabase();
		ExamResultDatabaseBuilder qtdb = new ExamResultDatabaseBuilder();
		ContentValues values = qtdb.deconstruct(result);
		db.insertOrThrow("exam_results", "", values);
	}

	public long deleteExamResultByPaperid(String paperId) {
		Log.i("", "deleteExamResultByPaperid : " + paperId);
		db = OpenDbHelper.getDatabase();
		String[] nulls = { paperId };
		return db.delete("exam_results", "paper_id=?", nulls);
	}

	/**
	 * Clears every favourite flag, then deletes all stored exam results through the exam-result
	 * DAO.
	 */
	@Override
	public void clearCache() {
		clearFavData();
		examResultDao.deleteAllResultList();
	}

}
