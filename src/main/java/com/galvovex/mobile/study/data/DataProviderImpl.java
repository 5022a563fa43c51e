/*
 * Implements DataProvider as a lazily created singleton that reads study data from two sources.
 * Network lists and details come from one HttpHelper, whose request cache is installed in the
 * constructor, and the network methods declare WSError and pass it on. Local data comes from the
 * paper, question and exam-result DAOs or from SQL on OpenDbHelper's database. Importing a paper
 * is handed to DataManagerImpl.
 */
package com.galvovex.mobile.study.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.mobile.study.data.db.ExamResultDaoImpl;
import com.galvovex.mobile.study.data.db.OpenDbHelper;
import com.galvovex.mobile.study.data.db.PaperDao;
import com.galvovex.mobile.study.data.db.PaperDaoImpl;
import com.galvovex.mobile.study.data.db.QuestionDao;
import com.galvovex.mobile.study.data.db.QuestionDaoImpl;
import com.galvovex.mobile.study.data.exception.WSError;
import com.galvovex.mobile.study.data.net.HttpHelper;
import com.galvovex.mobile.study.data.net.util.RequestCache;
import com.galvovex.mobile.study.entity.Book;
import com.galvovex.mobile.study.entity.ExamResult;
import com.galvovex.mobile.study.entity.Favourite;
import com.galvovex.mobile.study.entity.Information;
import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.QTypeTitle;
import com.galvovex.mobile.study.entity.Question;
import com.galvovex.mobile.study.entity.UpdateInfo;
import com.galvovex.mobile.study.entity.User;

import java.util.ArrayList;

public class DataProviderImpl implements DataProvider {
	
	PaperDao paperDao = null;
	QuestionDao questionDao = null;
	ExamResultDaoImpl examResultDao = null;
	Context mContext;
	HttpHelper httpHelper = null;
	
	private static DataProviderImpl instance;
	private SQLiteDatabase db;
	
	
	public static DataProviderImpl getInstance() {
        if (instance == null) {
            instance = new DataProviderImpl();
        }
        return instance;
    }
	
	
	
	private DataProviderImpl() {
		httpHelper = new HttpHelper();
		// The lists fetched online are kept in memory by their request url.
		HttpHelper.setRequestCache(new RequestCache());
		this.paperDao = new PaperDaoImpl();
		questionDao = new QuestionDaoImpl();
		examResultDao = new ExamResultDaoImpl();
	}
	
	@Override
	public User getUser(String userName, String password) throws WSError {
		Log.d("mobile study", "获取用户登录信息。");
		return httpHelper.getUser(userName, password);
	}
	
	
	@Override
	public ArrayList<Book> getCourses(boolean update) throws WSError {
		Log.d("mobile study", "获取视频课程数据信息。");
		return httpHelper.getCourseList(update);
	}

	@Override
	public ArrayList<Book> getExercises(boolean update) throws WSError {
		Log.d("mobile study", "获取同步练习数据信息。");
		return httpHelper.getExercises(update);
	}
	

	@Override
	public ArrayList<Book> getPaperList(boolean update) throws WSError {
		Log.d("mobile study", "获取试题数据信息。");
		return httpHelper.getPaperList(update);
	}
	
	
	@Override
	public Information getExamInfo(boolean update) throws WSError {
		Log.d("mobile study", "获取考试资讯信息。");
		return httpHelper.getExamInfo(update);
	}
	
	
	@Override
	public String getExamInfoContent(String uuid) throws WSError {
		Log.d("mobile study", "获取考试资讯信息详细。");
		return httpHelper.getExamInfoContent(uuid);
	}
	
	
	@Override
	public ArrayList<Question> getQuestionListByPaperId(String paperId) {
        return questionDao.getQuestionListByPaperId(paperId);
	}
	
	/**
	 * Reads only from the local database, through a fresh PaperDaoImpl rather than the field; no
	 * network call is made despite the declared WSError.
	 */
	@Override
	public Paper getPaperById(String paperId) throws WSError {
		PaperDao paperDao = new PaperDaoImpl();
		Paper p = null;
		Log.i("","load paper from database");
		p = paperDao.getPaperById(paperId);
			
		return p;
	}
	
	
	@Override
	public Paper savePaperById(String paperId) {
		Log.d("mobile study", "解析试卷zip。");
		DataManager manager = DataManagerImpl.getInstance();
		return manager.savePaperFromLocal(paperId);
	}
	
	
	@Override
	public ArrayList<Favourite> getFavouriteList() {
		ArrayList<Favourite> list = new ArrayList<Favourite>();
		db = OpenDbHelper.getDatabase();

		String sql = "select distinct(category_id),category_name from questions where favourite_flag > 0";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int categoryId = cursor.getInt(0);
			String categoryName = cursor.getString(1);
			if (categoryName == null || "".equals(categoryName)) {
				categoryName = "其它";
			}
			Favourite obj = new Favourite();
			obj.categoryId = categoryId;
			obj.categoryName = categoryName;
			// The category id goes in as a string bind argument, e.g. category 3 becomes {"3"}.
			obj.favCount = getFavouriteCount(new String[] { String
					.valueOf(String.valueOf(categoryId)) });
			list.add(obj);

		}
		cursor.close();
		return list;
	}
	
	/**
	 * Counts questions with favourite_flag above 0 in the category given as the single bind
	 * argument; 0 if no row comes back.
	 */
	private int getFavouriteCount(String[] args) {
		db = OpenDbHelper.getDatabase();
		String sql = "select count(qst_id) from questions where favourite_flag >0 and category_id = ?";
		Cursor cursor2 = db.rawQuery(sql, args);
		int count = 0;
		if (cursor2.moveToNext()) {
			count = cursor2.getInt(0);

		}
		cursor2.close();
		return count;
	}
	
	@Override
	public ArrayList<Question> getFavouriteListByCategoryId(String categoryId) {
		
		return questionDao.getFavouriteListByCategoryId(categoryId);
	}
	
	
	@Override
	public ArrayList<ExamResult> getResultList() {
		return examResultDao.getResultList();
	}

	
	@Override
	public ArrayList<QTypeTitle> getPaperTitles(String paperId) {
		return paperDao.getPaperTitles(paperId);
	}
	
	@Override
	public UpdateInfo getServerApkVersion() throws WSError {
		Log.d("mobile study", "获取服务器端apk信息");
		return httpHelper.getServerApkVersion();
	}

	@Override
	public boolean isLocalAvailable(String paperId) {
		// Availability means only that the paper's row can be read from the database; the zip and
		// extracted files are not checked.
		return paperDao.getPaperById(paperId) != null;
	}

	@Override
	public boolean deleteAllResultList() {
		return examResultDao.deleteAllResultList();
	}
	
	@Override
    public void setContext(Context context) {
		mContext = context;
    }

}
