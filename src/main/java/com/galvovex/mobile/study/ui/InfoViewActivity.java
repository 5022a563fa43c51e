/*
 * Shows one exam-info page from the URL extra in a WebView, while checking in the background that
 * the account is still bound to this device. The device check builds a URL from the stored user
 * id, fetches the device number the server holds, and sends the user to the login screen with
 * LOGOFF set if it differs from this device's id. The page load starts right away without waiting
 * for that check.
 */
package com.galvovex.mobile.study.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.exception.WSError;
import com.galvovex.mobile.study.data.net.util.Caller;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.IOUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * 信息显示
 * 
 * 
 */
public class InfoViewActivity extends Activity {

	/**
	 * Must match the extra key InfoListActivity.onChildClick uses when starting this screen.
	 */
	private static final String URL = "URL";
	private WebView htmlWebView;
	private TextView emptyView;

	private Button backHomeButton;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_view_activity);

		htmlWebView = (WebView) findViewById(R.id.info_view);
		emptyView = (TextView) findViewById(R.id.empty_view);
		backHomeButton = (Button) findViewById(R.id.btn_back);
		backHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), InfoListActivity.class);
				// With CLEAR_TOP, an existing InfoListActivity in the task is brought forward and
				// the activities above it, including this one, are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// 设备验证
		final String checkUrl = Constants.IP_ADDRESS + Constants.urlMap.get("get_device_num") + Constants.user.getUserId();
		// Depends on Constants.user having been set by a web login, since its user id ends the
		// URL.
		Log.d("mobile study", "getServerDeviceNum URL：" + checkUrl);
		// The request runs off the UI thread; a login elsewhere is reported back on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Service errors and I/O errors are only printed; the page stays open and
					// usable.
					try {
						String serverDeviceNum = IOUtils.getString(Caller.doGet(checkUrl), "utf-8");
						// The trimmed server reply is compared case-insensitively, so " ABC12\n"
						// matches "abc12"; a null reply skips the check.
						if (serverDeviceNum != null && !serverDeviceNum.trim().equalsIgnoreCase(Constants.deviceNum)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), getString(R.string.login_other), Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(InfoViewActivity.this, LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("LOGOFF", "true");
									startActivity(intent);
								}
							});
						}
					} catch (WSError e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// Runs right after the check thread starts, so the page loads while the check is still in
		// flight.
		initView();

	}

	private void initView() {
		// Requires the launching intent to carry extras; the URL extra is read from them.
		String url = getIntent().getExtras().getString(URL);
		Log.d("mobile study", "显示考试资讯内容，url:" + url);
		// The client is attached before loadUrl so onPageFinished fires for this load, and links
		// open inside the WebView.
		htmlWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Once the page is loaded, the empty view is hidden and the WebView shown.
				emptyView.setVisibility(View.GONE);
				htmlWebView.setVisibility(View.VISIBLE);
			}
		});
		htmlWebView.loadUrl(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
