/*
 * Holds the app's shared constants and a few mutable globals in static fields that other code
 * reads directly. The path fields are built from the external storage directory when the class is
 * first loaded, so every storage path and file URL shares one root that ends in a slash. Paired
 * groups line up by index or key: font labels match font sizes by position, and the two menu maps
 * tie the same integer keys to an activity class and to an icon. Fields that are not final can be
 * reassigned at runtime, and every reader sees the change; these include the logged-in user, the
 * server address and the app titles.
 */
package com.galvovex.mobile.study.util;

import android.os.Environment;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.entity.User;
import com.galvovex.mobile.study.ui.CourseListActivity;
import com.galvovex.mobile.study.ui.ExerciseListActivity;
import com.galvovex.mobile.study.ui.FavoriteListActivity;
import com.galvovex.mobile.study.ui.InfoListActivity;
import com.galvovex.mobile.study.ui.PaperListActivity;
import com.galvovex.mobile.study.ui.ResultListActivity;
import com.galvovex.mobile.study.ui.SettingActivity;

import java.util.HashMap;

public class Constants {

	public static final String LOGTAG = "mobile study";

	public static final int DATAVERSION = 5;

	/**
	 * Index-aligned with fontSizeDatas: picking entry 1 of this list selects size 19 from that
	 * array, so both arrays must keep the same length.
	 */
	public static CharSequence[] dlgFountSize = { "小", "中", "大" };
	public static int[] fontSizeDatas = new int[] { 16, 19, 22 };
	/**
	 * user置为全局变量，存放登陆用户信息
	 */
	public static User user = new User();

	public static boolean LOCAL_LOGIN_FLAG = true;

	public static String deviceNum;
	public final static int MODULE_EXERCISE = 0;
	public final static int MODULE_PAPER = 1;

	/**
	 * Exam modes are plain int codes compared by value, so the four values must stay distinct.
	 */
	public static final int EXAM_MODE_TEST = 0;
	public static final int EXAM_MODE_VIEW = 1;
	public static final int EXAM_MODE_VIEW_RESULT = 2;
	public static final int EXAM_MODE_EXERCISE = 3;

	public static final int EXAM_FINISH_FLAG_FALSE = 0;
	public static final int EXAM_FINISH_FLAG_TRUE = 1;

	public static final int FAVOURITE_FALSE = 0;
	public static final int FAVOURITE_TRUE = 1;

	public static final int HAS_SUB_FALSE = 0;
	public static final int HAS_SUB_TRUE = 1;

	public final static String CONFIG_FILE = "config.xml";

	public final static int QUESTION_DEFAULT_SCORE = 1;

	public final static String PREFERENCE_NAME = "founder.mobilestudy";
	/**
	 * Preference keys; changing one of these strings makes values already saved under the old key
	 * unreachable.
	 */
	public final static String PREFERENCE_DATA_VERSION = "dataVersion";// 数据版本
	public final static String PREFERENCE_DATA_UPDATE_DATE = "updateDate";// 数据更新时间
	public final static String PREFERENCE_FILE_VERSION = "fileVersion";// 文件版本
	public final static String PREFERENCE_AUTO_UPDATE = "autoUpdate";// 自动更新
	public final static String PREFERENCE_FILE_NEEDUPDATE = "needUpdate";// 文件版本需要更新

	/**
	 * Bare file names with no directory part.
	 */
	public final static String CACHED_FILENAME_PAPERS = "paper_list";
	public final static String CACHED_FILENAME_EXERCISE = "exercise_list";
	public final static String CACHED_FILENAME_EXAMINFO = "examinfo_list";
	public final static String CACHED_FILENAME_COURSES = "course_list";

	/**
	 * Evaluated once at class initialization. The trailing slash lets the paths below append a
	 * subfolder name directly, for example root + "cache/".
	 */
	public static final String SDCardDiretory = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/mobilestudy/";

	public static final String APK_BASE_PATH = Constants.SDCardDiretory
			+ "apk";
	public static final String apkName = "MobileStudy.apk";
	public final static String CACHE_PATH = Constants.SDCardDiretory + "cache/";
	public final static String PAPER_BASE_PATH = Constants.SDCardDiretory
			+ "papers/";

	/**
	 * File URL form of the storage root plus a subfolder, unlike PAPER_BASE_PATH, which is a plain
	 * filesystem path.
	 */
	public final static String HTML_BASE_PATH = "file://"
			+ Constants.SDCardDiretory + "/papers/";

	public static final String IMAGE_BASE_PATH = "file://"
			+ Constants.SDCardDiretory + "/image/";

	public static final String ARTICLE_BASE_PATH = "file://"
			+ Constants.SDCardDiretory + "/article/";

	public static final String SAMPLE_BASE_PATH = "file://"
			+ Constants.SDCardDiretory + "/sample/";

	public static final String INFORMATION_BASE_PATH = "file://"
			+ Constants.SDCardDiretory + "/information/";

	public static final String QST_TEMPLATE_ANSWER = "tpl_answer.html";
	public static final String QST_TEMPLATE_CONTENT = "tpl_content.html";
	public static final String QST_TEMPLATE_CONTENT_BLANK = "tpl_content_blank.html";
	public static final String QST_TEMPLATE_VIEW = "tpl_view.html";

	public static final String LABEL_CONTENT = "_content_";
	public static final String LABEL_ANSWER = "_standard_answer_";
	public static final String LABEL_USER_ANSWER = "_user_answer_";
	public static final String LABEL_ANYLISIS = "_analysis_";
	public static final String LABEL_OPTIONS = "_options_";
	public static final String LABEL_CATEGORY = "_category_";
	public static final String LABEL_SUB_QUESTION = "_sub_question_";
	public static final String LABEL_DIFFICULT = "_difficult_";
	public static final String LABEL_FONTSIZE = "_fontsize_";
	public static final String LABEL_QSTINDEX = "_qstIndex_";

	public static final String LABEL_PAPER_CONTENT = "__paper_content__";

	public static final String GESTURE_NEXT = "next";
	public static final String GESTURE_PREVIOUS = "previous";
	public static final String GESTURE_SHOWANSWER = "showanswer";

	public static final String BROADCAST_CLOSE_GRID = "close_grid_activity";
	public static final String BROADCAST_CLOSE_LOGIN = "close_login_activity";

	/**
	 * Option labels by position: index 0 gives "A" and index 5 gives "F"; an index of 6 or more
	 * falls outside the array.
	 */
	public final static String[] CHOICES_ORDER = { "A", "B", "C", "D", "E", "F" };

	/**
	 * Fully qualified class names are held as strings, so renaming one of those classes is not
	 * caught at compile time.
	 */
	public static final String[] DATABASE_BUILDERS = {
			"com.galvovex.mobile.study.entity.PaperDatabaseBuilder",
			"com.galvovex.mobile.study.entity.QuestionDatabseBuilder",
			"com.galvovex.mobile.study.entity.QTypeTitleDatabaseBuilder",
			"com.galvovex.mobile.study.entity.ExamResultDatabaseBuilder" };

	public static final String[] STATIC_FILES_IMG = { "btn_check_off_selected_png",
			"btn_check_on_selected_png", "btn_radio_off_selected_png",
			"btn_radio_on_selected_png", "exam_right_png", "exam_wrong_png" };

	/**
	 * 试卷排序规则
	 */
	public final static int PAPER_ORDER_RULE_QUESTION = 0;
	public final static int PAPER_ORDER_RULE_ALL = 1;

	/**
	 * 试卷类型
	 */
	public final static int PAPER_TYPE_REAL = 0;
	public final static int PAPER_TYPE_SIMULATE = 1;

	public final static int ACTION_PAPER_EXAM = 0;
	public final static int ACTION_PAPER_VIEW = 1;
	public final static int ACTION_PAPER_REDOERROR = 2;

	/**
	 * Filled once in the static blocks below. Only the references are final, so the maps
	 * themselves stay mutable.
	 */
	public final static HashMap<Integer, Class> operatorMap = new HashMap<Integer, Class>();
	public final static HashMap<Integer, Integer> iconMap = new HashMap<Integer, Integer>();
	public final static HashMap<String, String> urlMap = new HashMap<String, String>();
	static {
		operatorMap.put(1, CourseListActivity.class);
		operatorMap.put(2, ExerciseListActivity.class);
		operatorMap.put(3, PaperListActivity.class);
		operatorMap.put(4, FavoriteListActivity.class);
		operatorMap.put(5, ResultListActivity.class);
		operatorMap.put(6, SettingActivity.class);
		operatorMap.put(7, InfoListActivity.class);
	}
	static {
		// Uses the same keys as operatorMap except 6, so iconMap.get(6) returns null.
		iconMap.put(1, R.drawable.menu_icon_1);
		iconMap.put(2, R.drawable.menu_icon_2);
		iconMap.put(3, R.drawable.menu_icon_3);
		iconMap.put(4, R.drawable.menu_icon_4);
		iconMap.put(5, R.drawable.menu_icon_5);
		iconMap.put(7, R.drawable.menu_icon_7);
	}

	/**
	 * Not final, so it can be replaced at runtime to point at another server.
	 */
	public static String IP_ADDRESS = "http://exam.example/";

	/**
	 * These start empty and are not final, so readers see "" until some code assigns them.
	 */
	public static String APP_TITLE = "";
	public static String APP_SUB_TITLE = "";
	public static String ABOUT_CONTENT = "";
	public static String SHARE_TITLE = "";
	public static String SHARE_URL = "";

}
