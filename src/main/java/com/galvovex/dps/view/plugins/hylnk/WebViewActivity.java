/*
 * Full-screen activity, started by HyperlinksView, that shows a hyperlink's address in a WebView
 * with close, home, back and forward buttons. onCreate reads the is_local_file, uri and base_uri
 * extras, builds the address, applies the configured orientation and loads it. Each load goes
 * through loadUrl, which posts a message to mLoadHandler to show the spinner dialog. The chrome
 * client posts the hide message once progress reaches 100.
 */
package com.galvovex.dps.view.plugins.hylnk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galvovex.cebx.api.CebxEngine;
import com.galvovex.cebx.api.Configuration;
import com.galvovex.dps.founderreader.R;

import java.io.File;

/**
 * WebViewActivity.
 * 
 * 
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	private static final int HANDLER_LOADING_URL = 0;

	private static final int HANDLER_FINISHED_URL = 1;

	private WebView mWebView;

	private ProgressDialog mProgressIndicator;

	private String mUri;

	private boolean mIsLocalFile;

	private String mBaseUri;

	/**
	 * Created with the activity on the main thread, so dialog show and hide run on that thread
	 * even when posted from WebView callbacks.
	 */
	private Handler mLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LOADING_URL:
				// 展示progressbar
				mProgressIndicator.show();
				break;
			case HANDLER_FINISHED_URL:
				// 隐藏progressbar
				mProgressIndicator.hide();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws an exception.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.webview_activity);

		// 设置四个控制按钮响应
		this.findViewById(R.id.close_button).setOnClickListener(this);
		this.findViewById(R.id.home_button).setOnClickListener(this);
		this.findViewById(R.id.backward_button).setOnClickListener(this);
		this.findViewById(R.id.forward_button).setOnClickListener(this);

		// 获取传递进来的uri
		// uri表示本地文件的相对路径，如果是http文件则为URL
		mIsLocalFile = getIntent().getExtras().getBoolean("is_local_file");
		// The extras must be present. HyperlinksView always supplies is_local_file and uri, and
		// adds base_uri for local files.
		mUri = getIntent().getExtras().getString("uri");
		if (mIsLocalFile) {
			// 获取当前文本文件存放目录地址的根目录
			mBaseUri = getIntent().getExtras().getString("base_uri");
			// 匹配过来的uri对应的文件以获得绝对路径
			mUri = "file://" + mBaseUri + File.separator + mUri;
		}

		// 默认显示进度条
		mProgressIndicator = new ProgressDialog(this);
		mProgressIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner is visible from the start and is hidden only once a page reports 100 percent
		// progress.
		mProgressIndicator.show();

		// 获取webview 控件
		mWebView = (WebView) findViewById(com.syteria.readerx.R.id.webview);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);

		// 处理分页点击
		mWebView.setWebViewClient(new WebViewClient() {
			// Returning true stops the WebView from loading the link itself. loadUrl loads it
			// instead, so the spinner also appears for in-page links.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mLoadHandler.sendEmptyMessage(HANDLER_LOADING_URL);
				loadUrl(view, url);
				return true;
			}
		});

		// 显示进度条
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					mLoadHandler.sendEmptyMessage(HANDLER_FINISHED_URL);
				}
				super.onProgressChanged(view, progress);
			}
		});

		/*通过配置提取方向，并设置*/
		setDirection();
		
		loadUrl(mWebView, mUri);
	}
	
	/**
	 * 设置阅读方向
	 */
	private void setDirection() {
		//读取设定的阅读方向
		CebxEngine engine = Configuration.getCebxEngine();
		int pageDirection = engine.getJournalService().getPageDirection();
		// 0 locks portrait, 1 locks landscape and 2 follows the user's setting; other values leave
		// the orientation unchanged.
		switch (pageDirection) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		// Pending show and hide messages are dropped first, so none reaches the dialog after it is
		// dismissed.
		mLoadHandler.removeCallbacksAndMessages(null);
		mProgressIndicator.dismiss();
		super.onDestroy();
	}

	/**
	 * 返回键直接关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly instead of stepping back in WebView history; the
		// backward button does that.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 用url加载webView，在加载之前显示ProgressBar.
	 */
	private void loadUrl(WebView webView, String url) {
		mLoadHandler.sendEmptyMessage(HANDLER_LOADING_URL);
		webView.loadUrl(url);
	}

	/**
	 * 设置工具栏按钮点击响应函数
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close_button:
			finish();
			break;
		case R.id.backward_button:
			// 跳回上一页
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				Toast.makeText(WebViewActivity.this, "亲，没有上一页了哦～～～", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.forward_button:
			// 跳回下一页
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			} else {
				Toast.makeText(WebViewActivity.this, "亲，没有下一页了哦～～～", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.home_button:
			// 跳回到首页
			mWebView.loadUrl(mUri);
			break;
		default:
			break;
		}
	}
}
