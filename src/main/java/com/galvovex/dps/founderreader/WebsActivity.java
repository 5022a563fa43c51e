/*
 * Shows one page in a full-screen WebView with JavaScript on, and routes the back key through the
 * page history before leaving.
 */
package com.galvovex.dps.founderreader;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page (extra "web_url") under its title (extra "web_title").
 */
public class WebsActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("web_title"));
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		String url = getIntent().getStringExtra("web_url");
		// Without the extra, the view stays blank.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
