/*
 * Shows a quiz stored in a local folder inside a full-screen web view, and connects it to storage
 * and upload. On creation it reads the folder path, page index and plugin id from the intent. It
 * runs the folder's media files through AndroidUtils.enDeCryption and loads the bundled exam page.
 * When that page finishes, it passes in the user, the Base64-encoded quiz data, the folder URL and
 * the config, then any saved attempt. The page calls back through setJsonData, which saves the
 * attempt for the next visit, builds per-question answers in jsonO and starts uploads on Wi-Fi.
 * jsonO is written to the answer file when the user leaves by the back key or the return button.
 */
package com.galvovex.dps.view.plugins.quiz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.base64.Base64;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;
import com.galvovex.dps.view.eduactionrecord.sync.UploadHworkManager;
import com.galvovex.dps.view.eduactionrecord.sync.UploadQuizzHandler;
import com.galvovex.dps.view.html5.HTML5WebView;
import com.galvovex.dps.view.plugins.quiz.entity.Question;
import com.galvovex.dps.view.plugins.quiz.entity.QuestionAnswer;
import com.galvovex.dps.view.plugins.quiz.entity.QuestionSummary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends Activity {
	

	public static final String INDEX_LOC = "Index_Loc";
	public static final String PAGE_INDEX = "page_index";
	public static final String PLUGIN_ID = "plugin_id";

    private String mBaseSite;
    private String mUri;
	public HTML5WebView mWebView;
	private FrameLayout mMianLayout;
	private String mIndexLoc;
	/**
	 * Stays -1 only until getIntentData runs; a missing extra gives 0.
	 */
	private int mPageIndex = -1;
	private String userId;
	private String userName;
	private String bookId;
	private String bookName;
	private String userObjStr = "";
	private String examStr;
	private String quizRecord;
	private String questionRecord;
	private String config;
	private Gson gson;
	private Button returnButton;
	private int mPluginId;
	private QuestionSummary questionSummary;
	/**
	 * Created with the activity, so delayed tasks run on the UI thread that owns the web view.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Null until setJsonData first reaches its answers-building step; the leave paths only save it
	 * when it is set.
	 */
	JSONObject jsonO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.quiz);
		gson = new Gson();

		getIntentData();
		initWebView();
	}

	/**
	 * The launching intent must carry extras, or the Bundle lookups fail.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		Bundle mBundle = intent.getExtras();
		mIndexLoc = mBundle.getString(INDEX_LOC);
		mPageIndex = mBundle.getInt(PAGE_INDEX);
		mPluginId = mBundle.getInt(PLUGIN_ID);
	}

	private void initWebView() {
		returnButton = (Button) findViewById(R.id.retrun);
        returnButton.setOnClickListener(mReturnClickListener);
		mMianLayout = (FrameLayout) findViewById(R.id.display_area);
		mWebView = new HTML5WebView(QuizActivity.this);
		mMianLayout.addView(mWebView.getLayout());
		
		// Runs before the page loads, so the media files are processed before the page references
		// them.
		decryptionFileList(mIndexLoc);
		
		// Lets the page call setJsonData and setLog through the name JsonData.
		mWebView.addJavascriptInterface(this, "JsonData");
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		userName = sp.getString("user_name", "");
		bookId = sp.getString("bookID", "");
		bookName = sp.getString("book_name", "");
		// JSONObject.quote escapes the stored id and name, so quotes in them cannot break the JSON
		// object.
		userObjStr = "{\"id\":" + JSONObject.quote(userId) + ",\"name\":" + JSONObject.quote(userName) + ",\"role\":\"student\"}";
		
		config = getConfig();
		examStr = readQuizData(mIndexLoc+File.separator+"data.json");
		questionSummary = gson.fromJson(examStr, QuestionSummary.class);
		examStr = Base64.encode(examStr);
		// The quiz id is the last path segment, e.g. "/sdcard/book/quiz7" gives "quiz7".
		String quizId = mIndexLoc.substring(mIndexLoc.lastIndexOf("/") + 1);
		Log.i("", "quizId: " + quizId);
		// For that id the record file is quizResultPath + "quiz7_quiz_result.log", the same path
		// setJsonData writes to.
		UploadQuiz.quizPath = UploadQuiz.quizResultPath + quizId + "_quiz_result.log";
		
		// E.g. page 3 and quiz name "Unit1" give ".../3_quiz_Unit1_quiz7.txt"; the leave paths
		// write jsonO here.
		UploadQuiz.quizPath_Answer = UploadHworkManager.hworkPath_answer+"/"+mPageIndex+"_quiz_"+questionSummary.getName()+"_"+quizId+".txt";

		String data = readQuizData(UploadQuiz.quizPath);
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				// The result is discarded, but a record without "userid" throws here, so the whole
				// saved record is ignored.
				jsonObject.getString("userid");
				String quiz_id = jsonObject.getString("quiz_id");
				String quiz_attempt = jsonObject.getString("quiz_attempt");
				String question_attempt = jsonObject.getString("question_attempt");
				quizRecord = quiz_attempt;
				questionRecord = question_attempt;
				Log.i("", "QUIZ_ID: " + quiz_id);
				Log.i("", "quizrecord: " + quizRecord);
				Log.i("", "questionRecord: " + questionRecord);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mBaseSite = "file://" + mIndexLoc.substring(0, mIndexLoc.lastIndexOf("/")+1);
		
		mUri = "file:///android_asset/SupportForQuiz/student/exam.html";
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the web view never loads URLs by itself. Bridge URLs are
				// handled by utlFilter, and every other URL is reloaded explicitly, logging a
				// statistic first for the summary page.
				if (!utlFilter(view,url)) {
					if (url.contains("summary.html")) {
						StatisticDataUtil.readPluginInfo(20, System.currentTimeMillis(), null, mPluginId, ReaderPageView.PAGE_NUM_INDEX);
					}
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (url.contains("summary.html")) {
				 mWebView.loadUrl("javascript:$.QuizQuestion.getRecordDataFromSummary()");
				} else {
					// Every argument goes through toJsString, because each is placed inside a
					// single-quoted JavaScript literal.
					mWebView .loadUrl("javascript:$.QuizQuestion.initUserAndQuizData('"+ toJsString(userObjStr) + "','" + toJsString(examStr) + "','" + toJsString(mBaseSite) + "','1','" + toJsString(config) + "')");
					// The saved attempt is sent 200 ms later, after the init call above has been
					// issued.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							setRecord();
						}
					}, 200);
				}
				super.onPageFinished(view, url);
			}
		});
		mWebView.loadUrl(mUri);
	}
	
	/**
	 * 遍历所有目录及子目录的文件，如果有目录，递归
	 * @param strPath  指定目录路径名.
	 */
	public static void decryptionFileList(String strPath) {
		
		File dir = new File(strPath);
		
		File[] files = dir.listFiles();
		
		if (files == null) {
			return;
		}
		
		for (int i = 0; i < files.length; i++) {

			if (files[i].isDirectory()) { // 判断是文件还是文件夹
				decryptionFileList(files[i].getAbsolutePath());
			} else {
				
				String fileName = files[i].getAbsolutePath(); // 获取文件绝对路径
				String extensionName;

				extensionName = fileName;
				if (extensionName.contains(".mp4")||extensionName.contains(".MP4")) {
					AndroidUtils.enDeCryption(fileName);
				} else if (extensionName.contains(".mp3")||extensionName.contains(".MP3")) {
					AndroidUtils.enDeCryption(fileName);
				} else if (extensionName.contains(".jpg")||extensionName.contains(".JPG")) {
					AndroidUtils.enDeCryption(fileName);
				}
			}
		}
		return;
	}
	
	/**
	 * Joins lines without separators, so line breaks are dropped. A missing file or a read error
	 * gives "" or whatever was read so far.
	 */
	private String readQuizData(String strPath) {
		String rs = "";
		File file = new File(strPath);
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String tempString = null;
				while ((tempString = reader.readLine()) != null) {
					rs += tempString;
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return rs;
	}
	
	@JavascriptInterface
	public void setJsonData(String data) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONObject quiz_id = (JSONObject) jsonObject.get("quiz_id");
			JSONObject quiz_attempt = (JSONObject) jsonObject.get("quiz_attempt");
			JSONObject question_attempt = (JSONObject) jsonObject.get("question_attempt");
			map.put("quiz_id", quiz_id.get("value"));
			map.put("quiz_attempt", quiz_attempt.get("value"));
			map.put("question_attempt", question_attempt.get("value"));
			map.put("userid", userId);
			Log.i("", "save QUIZ_ID: " + quiz_id.get("value"));
			Log.i("", "save quizrecord: " + quiz_attempt.get("value"));
			Log.i("", "save questionRecord: " + question_attempt.get("value"));
			FileHelper.writeSDJSONFile(UploadQuiz.quizPath,new JSONObject(map).toString());
			
			// question_attempt's value is Base64 text of a JSON list of Question objects.
			String s = Base64.decode(question_attempt.get("value").toString());
			
			List<Question> questions = gson.fromJson(s,
					new TypeToken<List<Question>>() {
					}.getType());
			
			List<QuestionAnswer> answers = new ArrayList<QuestionAnswer>();
			// Answers follow the order of the summary's questions. Each summary question gets one
			// entry per attempt with the same id, and unanswered questions get none.
			for (int i = 0; i < questionSummary.getQuestions().size(); i++) {
				QuestionAnswer info = new QuestionAnswer();
				for(int j =0;j < questions.size();j++){
					if (questionSummary.getQuestions().get(i).getId().equals(questions.get(j).getQuestion_id())) {
						info.setQuestionId(questions.get(j).getQuestion_id());
						info.setName(questionSummary.getQuestions().get(i).getName());
						info.setAnswer(questions.get(j).getUserAnswer());
						info.setAnswerIds(questions.get(j).getResponse_summary());
						answers.add(info);
					}
				}
			}
			
			jsonO = new JSONObject();
			jsonO.put("paperId", quiz_id.get("value"));
			jsonO.put("paperName", questionSummary.getName()+" ");
			jsonO.put("pageNum", mPageIndex);
			JSONArray array = new JSONArray();
			for (int i = 0; i < answers.size(); i++) {
				JSONObject qstObj = new JSONObject();
				qstObj.put("questionId", answers.get(i).getQuestionId());
				qstObj.put("questionNo", answers.get(i).getName());
				qstObj.put("answerIds", answers.get(i).getAnswerIds());
				qstObj.put("answer", answers.get(i).getAnswer());
				array.put(i, qstObj);
			}
			jsonO.put("answers", array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Uploads only when HttpUtils reports Wi-Fi. UploadQuiz runs on its own thread, while
		// UploadQuizzHandler is started from this call.
		if(HttpUtils.checkWiFiActive(this)){
			UploadQuiz up = new UploadQuiz(this);
			Thread thread = new Thread(up);
			thread.start();
			UploadQuizzHandler upload = new UploadQuizzHandler(userId, bookId, bookName);
			File file=new File(mIndexLoc);
			upload.doUpload(mIndexLoc, file.getName()+"", mPageIndex);
		}
		
	}

	/**
	 * Does nothing until both parts of a saved attempt were read from the record file.
	 */
	public void setRecord() {
		if (mWebView != null && !TextUtils.isEmpty(quizRecord) && !TextUtils.isEmpty(questionRecord)) {
			mWebView.loadUrl("javascript:$.QuizQuestion.initRecordData('"+ toJsString(quizRecord)+ "','"+ toJsString(questionRecord)+ "','"+ ""+ "','"+ ""+"')");
		}
	}

	private static String toJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '_' || c == '-' || c == '/' || c == ':' || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@JavascriptInterface
	public void setLog(String str) {
		Log.i("", "" + str);
	}

	private String getConfig() {
		// Both flags take Y or N; this always yields {"checkAnswerShow":"N","allAnswerShow":"N"}.
		String checkAnswerShow = "N";// Y,N
		String allAnswerShow = "N";// Y,N
		String config = "{" + "\"checkAnswerShow\":\"" + checkAnswerShow
				+ "\"," + "\"allAnswerShow\":\"" + allAnswerShow + "\"" + "}";
		return config;
	}

	private boolean utlFilter(WebView wv,String uri) {
		boolean res = false;
		if (uri.contains("jsbridge://") || uri.contains("JSBridge://")) {
			String index = uri.substring(uri.lastIndexOf("=") + 1);
			wv.loadUrl("javascript:JSBridge_getJsonStringForObjectWithIdForAndroid("
					+ index + ")");
			res = true;
		}
		return res;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The return button may already have destroyed and cleared the web view, hence the null
		// check.
		if (mWebView != null) {
			mWebView.stopLoading();

			ViewGroup vg = (ViewGroup) mWebView.getParent();
			if (vg != null) {
				vg.removeView(mWebView);
			}

			mWebView.destroy();
			mWebView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// The save happens before the custom-view check, so it runs on every back press.
			if (jsonO != null) {// 自动保存作业完成情况
				FileHelper.writeSDJSONFile(UploadQuiz.quizPath_Answer,	jsonO.toString());
				UploadHworkManager.getInstance().updateSaveTime();
			}
			// While a custom view is shown, back only closes it and the activity stays open.
			if (mWebView.inCustomView()) {
				mWebView.hideCustomView();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		if (mWebView != null) {
			mWebView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mWebView != null) {
			mWebView.onPause();
		}

		super.onPause();
	}
	
	View.OnClickListener mReturnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The web view is torn down here, before finish, so onDestroy finds it null.
			if (mWebView != null) {
				mWebView.stopLoading();

				ViewGroup vg = (ViewGroup) mWebView.getParent();
				if (vg != null) {
					vg.removeView(mWebView);
				}

				mWebView.destroy();
				mWebView = null;
			}
			if (jsonO != null) {
				FileHelper.writeSDJSONFile(UploadQuiz.quizPath_Answer, jsonO.toString());
				UploadHworkManager.getInstance().updateSaveTime();
			}
			QuizActivity.this.finish();
		}
	};
}
