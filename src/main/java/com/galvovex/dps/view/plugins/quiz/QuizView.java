/*
 * Shows a quiz plugin as an HTML5 page from the app assets and connects that page to native data.
 * initialize decrypts media under the entity's index location, reads user and book values from the
 * "data" preferences, loads data.json and Base64-encodes it, then loads the exam page. When each
 * page finishes loading, the WebViewClient injects the user object, the encoded quiz and the base
 * folder URL through JavaScript; on a summary page it asks the script for record data instead. The
 * page calls setJsonData through the "JsonData" bridge, which saves the result and, on Wi-Fi,
 * starts the uploads.
 */
package com.galvovex.dps.view.plugins.quiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.quiz.QUIZ;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.base64.Base64;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.eduactionrecord.sync.UploadQuizzHandler;
import com.galvovex.dps.view.html5.HTML5WebView;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizView extends PluginFrameLayout implements PluginView<QUIZ> {

	private Context mContext;

	private static final String TAG = "QuizView";
	private QUIZ mEntity;
	private FrameLayout mWebViewLayout;
	/**
	 * JSON text of the form {"id":...,"name":...,"role":"student"}, built in initWebView and
	 * passed as the first argument of initUserAndQuizData.
	 */
	private String userObjStr = "";
	/**
	 * Holds the contents of data.json with its line breaks dropped, then Base64 text, which
	 * onPageFinished places inside a single-quoted JavaScript argument.
	 */
	private String examStr;
	private String mBaseSite;
	private ProgressDialog mProgressIndicator;

	/**
	 * Message codes read by mLoadHandler: 0 shows the progress dialog and 1 hides it.
	 */
	private static final int HANDLER_LOADING_URL = 0;
	private static final int HANDLER_FINISHED_URL = 1;
	private String userId;
	private String userName;
	private String bookId;
	private String bookName;
	private String mUri;
	
	private AnimationPair mAnimationPair;
	
	public HTML5WebView mWebView;

	// 根据消息显示或隐藏加载进度框
	private Handler mLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LOADING_URL:
				mProgressIndicator.show();
				break;
			case HANDLER_FINISHED_URL:
				mProgressIndicator.hide();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public QuizView(Context context) {
		super(context);
		mContext = context;
		mProgressIndicator = new ProgressDialog(mContext);
		mProgressIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	public void initialize(QUIZ entity) {

		// The same asset page serves every quiz; what differs is the data injected after the page
		// loads.
		mUri = "file:///android_asset/SupportForQuiz/student/exam.html";

		mEntity = entity;
		// playAnimation uses this pair, so initialize must run before any animation is played.
		mAnimationPair = AnimationUtil.getAnimationPair(entity
				.getPluginAnimations(), entity.getPageWidth(), entity
				.getPageHeight());
		initWebView(entity);
		setLayout(entity.getBoundBox());
	}

	private void initWebView(QUIZ entity) {
		mWebView = new HTML5WebView(mContext);
		mWebViewLayout = mWebView.getLayout();
		addView(mWebViewLayout);

		// 解密目录下的音视频和图片文件
		decryptionFileList(entity.getIndex_Loc());

		// Exposes this object to page scripts under the name JsonData; setJsonData is the method
		// the page calls.
		mWebView.addJavascriptInterface(this, "JsonData");

		// Each value falls back to an empty string when the key is missing; UploadQuiz reads the
		// same "data" preferences file.
		SharedPreferences sp = mContext.getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		userName = sp.getString("user_name", "");
		bookId = sp.getString("bookID", "");
		bookName = sp.getString("book_name", "");

		userObjStr = "{\"id\":\"" + userId + "\",\"name\":\"" + userName
				+ "\",\"role\":\"student\"}";

		examStr = readQuizData(entity.getIndex_Loc() + File.separator
				+ "data.json");
		examStr = Base64.encode(examStr);

		mBaseSite = "file://"
				+ entity.getIndex_Loc().substring(0,
						entity.getIndex_Loc().lastIndexOf("/") + 1);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// JSBridge URLs are answered by utlFilter and never loaded; any other URL is
				// loaded in this same view, and a summary page first triggers readPluginInfo with
				// this plugin's id.
				if (!utlFilter(view, url)) {
					if (url.contains("summary.html")) {
						readPluginInfo(20, null, mEntity.getId());
					}
					view.loadUrl(url);
				}
				// Returning true stops the WebView from loading the URL on its own, because the
				// loadUrl call above has already handled it.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for every page that finishes loading: summary pages get the record-data
				// call, and all other pages get the user and quiz data, with '1' as the last
				// argument.
				if (url.contains("summary.html")) {
					mWebView.loadUrl("javascript:$.QuizQuestion.getRecordDataFromSummary()");
				} else {
					mWebView.loadUrl("javascript:$.QuizQuestion.initUserAndQuizData('"
							+ userObjStr
							+ "','"
							+ examStr
							+ "','"
							+ mBaseSite
							+ "','1')");
				}
				super.onPageFinished(view, url);
			}

		});

		mWebView.loadUrl(mUri);
	}

	/**
	 * 获取题目json串;
	 */

	private String readQuizData(String filePath) {
		BufferedReader reader = null;
		// Lines are joined without separators, so "a" and "b" on two lines become "ab"; on
		// IOException the text read so far is returned, which is empty when the file is missing.
		String laststr = "";
		try {
			File file = new File(filePath);
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				laststr += tempString;
			}
			// The finally block closes the reader again; closing an already closed reader has no
			// effect.
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return laststr;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onRender() {
		// Marks this view as the current quiz in the QuizManager singleton each time it is
		// rendered.
		QuizManager.getQuizManagerInstance().setCurrentQuizView(this);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void destroy() {
		getView().clearAnimation();
	}

	@Override
	public void releaseResources() {
		// The null check, together with setting the field to null at the end, makes repeated
		// release calls do nothing.
		if (mWebView != null) {
			mWebView.clearHistory();
			mWebView.removeAllViews();
			mWebView.clearFocus();
			mWebView.freeMemory();
			mWebView.clearAnimation();
			mWebView.clearCache(true);
			mWebView.clearFormData();
			mWebView.clearHistory();
			mWebView.clearView();
			mWebView.clearMatches();
			mWebView.clearDisappearingChildren();
			mWebView.destroy();
			mWebView.destroyDrawingCache();
			mWebView = null;
		}
	}

	/**
	 * Sizes and positions this view from the plugin's bounding box, left-aligned with the box's
	 * left and top margins.
	 */
	private void setLayout(Box box) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(box.getWidth(), box
				.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
		setLayoutParams(layoutParams);

	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	/**
	 * Expects quiz_id, quiz_attempt and question_attempt to be objects that each hold a "value";
	 * for example {"quiz_id":{"value":7},...} is stored as {"quiz_id":7,...,"userid":...}. A
	 * missing key throws JSONException, which skips the file write, but the upload step below
	 * still runs.
	 */
	public void setJsonData(String datajson) {

		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsondata = new JSONObject(datajson);
			JSONObject objId = (JSONObject) jsondata.get("quiz_id");
			JSONObject questionID = (JSONObject) jsondata.get("quiz_attempt");
			JSONObject userAnswer = (JSONObject) jsondata
					.get("question_attempt");

			map.put("quiz_id", objId.get("value"));
			map.put("quiz_attempt", questionID.get("value"));
			map.put("question_attempt", userAnswer.get("value"));
			map.put("userid", userId);
			// Writes to UploadQuiz.quizPath, the file that the UploadQuiz thread posts.
			FileHelper
					.writeSDJSONFile(UploadQuiz.quizPath, new JSONObject(map)
							.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Wi-Fi is checked here and again inside UploadQuiz.uploadFile.
		boolean isWifiConnected = HttpUtils.checkWiFiActive(mContext);
		if (isWifiConnected) {
			// The result file is posted on a new thread, while doUpload below runs on the calling
			// thread at the same time.
			UploadQuiz uploadquiz = new UploadQuiz(mContext);
			Thread t = new Thread(uploadquiz);
			t.start();

			UploadQuizzHandler mUploadHandler = new UploadQuizzHandler(userId,
					bookId, bookName);
			// The upload name is the last path segment of the index location.
			File enel = new File(mEntity.getIndex_Loc());
			String name = enel.getName();
			mUploadHandler.doUpload(mEntity.getIndex_Loc(), name + "",
					mEntity.getPageIndex());
		}

	}

	/**
	 * 拦截JSBridge请求并调用对应的js方法；
	 */
	private boolean utlFilter(WebView view, String url) {
		boolean exectued = false;
		if (url.contains("JSBridge://")) {
			exectued = true;
			String index = url.substring(url.lastIndexOf("=") + 1);

			view.loadUrl("javascript:JSBridge_getJsonStringForObjectWithIdForAndroid("
					+ index + ")");

		}
		return exectued;
	}

	// 文件目录解密
	public static void decryptionFileList(String strPath) {
		// Walks the folder tree depth-first; listFiles returns null for a path that is not a
		// readable directory, and the loop is then skipped.
		File dir = new File(strPath);
		File[] files = dir.listFiles(); // 该文件目录下文件全部放入数组

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) { // 判断是文件还是文件夹
					String sourcePath = files[i].getAbsolutePath();
					decryptionFileList(sourcePath);
				} else {
					String latPath = files[i].getAbsolutePath();

					// The match uses contains on the whole absolute path and only these exact case
					// forms, so a file named .Mp4 is not matched.
					if (latPath.contains(".mp4") || latPath.contains(".MP4")
							|| latPath.contains(".mp3")
							|| latPath.contains(".MP3")
							|| latPath.contains(".jpg")
							|| latPath.contains(".JPG")) {
						// 解密
						AndroidUtils.enDeCryption(latPath);
					}
				}
			} // 结束循环
		}
	}
}
