/*
 * Shows an HTML exam that was unpacked to a folder. The folder path arrives in the intent, every
 * path found under it that contains index.html is loaded as a file URL into a WebView, and clicked
 * links are routed through QzWebViewWebViewClient. Back steps through the page history first. On
 * destroy the WebView is torn down and the folder is deleted.
 */
package com.syteria.examhtml;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

import java.io.File;
import java.util.ArrayList;

/**
 * 测验管理中心
 * 
 *用法:
 *Intent intent = new Intent(this, QzExamActivity.class);
 *intent.putExtra(QzExamActivity.EXAM_PATH,解压后的压缩包路径);
 *intent.putExtra(QzExamActivity.EXAM_PASSWORD, "");
 */
public class QzExamActivity extends Activity {

	private WebView webview;
	/** 测验解压路径*/
	public static final String EXAM_PATH = "exampath"; 
	/** 测验密码*/
	public static final String EXAM_PASSWORD = "exampw";
	private String unZip;
	private String pw;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qz_exam_webview);
		// The same folder is handed to PublicFunc.deleteDirectory in onDestroy, so callers must
		// pass a directory the activity may remove.
		unZip =getIntent().getStringExtra(EXAM_PATH);
		pw = getIntent().getStringExtra(EXAM_PASSWORD);
		if (unZip.isEmpty()) finish();
		webview  = (WebView) findViewById(R.id.WV_webview);
		// The WebView settings are applied here, before any URL is loaded below.
		init();
		QzWebViewWebViewClient  webViewClient = new QzWebViewWebViewClient(QzExamActivity.this);
		webViewClient.setShouldOverrideUrlListener(new QzWebViewWebViewClient.shouldOverrideUrlLoadingListener() {
			
			@Override
			public void cutOutUrl(String cutUrl) {
				// A URL containing backToBookShelf closes the exam instead of navigating. Every
				// other URL is loaded into the same WebView, which keeps it in the back history.
				if (cutUrl.contains("backToBookShelf")) {
					QzExamActivity.this.finish();
				}else {
					webview.loadUrl(cutUrl);
				}
			}
			
		});
			webview.setWebViewClient(webViewClient);
			ArrayList<File> filterIndexPath = PublicFunc.filterIndexPath(new File(unZip));
			for (File file : filterIndexPath) {
				if (file.getAbsolutePath().contains("index.html")) {
					String url = "file://"+file.getAbsolutePath();
					Log.i("xmf", "url:"+url);
					webview.loadUrl(url);
				}
			}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initJavaScript() {
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		// 设置可以支持缩放
		ws.setBuiltInZoomControls(true);
		// 设置是否启用文件资源
		ws.setAllowFileAccess(true);
		// 不使用缓存
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置是否允许webview使用File协议
		ws.setAllowFileAccess(true);
		ws.setAppCacheEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setSupportZoom(true);
	}

	public void init() { // 设置webview的基本信息
		initJavaScript();
		// 滚动条覆盖在内容区域内
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only once there is no page history left does the default handling run and close the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
       if (webview!=null) {
		// The page and its history are blanked, then the view is detached from its parent, so
		// destroy is always called on a WebView that is out of the layout.
		webview.loadDataWithBaseURL(null,"","text/html","utf-8",null);
		webview.clearHistory();
		((ViewGroup)webview.getParent()).removeView(webview);
		webview.destroy();
		webview=null;
		// Deletion runs only inside the non-null WebView branch, and only for a non-empty path.
		if (unZip!=null&&!unZip.isEmpty()) {
			PublicFunc.deleteDirectory(unZip);
		}
	}
		super.onDestroy();

	}

}
