/*
 * Shows the cloud platform's web registration page in a WebView and returns to login once the page
 * signals success. onCreate turns caching off and JavaScript and DOM storage on, and exposes this
 * activity to page scripts as JsonData. It then loads the registration page built from
 * DPSApplication.cloudPlatformIPAddress. BrowserWebViewClient intercepts every navigation; a URL
 * containing reg=true ends registration, and a centered progress bar is shown over the page frame
 * while each page loads.
 */
package com.galvovex.dps.base.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.MyAlertMessage;

public class RegisterActivity2 extends Activity{
	
	private LinearLayout mMainView;
	private WebView  mWebView;
	private Context mContext;
	private ProgressBar                            mStartupProgressBar;
    private FrameLayout 							mPageLayout;
    private Button back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mMainView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.regiester, null);
		setContentView(mMainView);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mPageLayout = (FrameLayout) findViewById(R.id.page);
		mWebView = (WebView) findViewById(com.syteria.readerx.R.id.webview);
        // Cache is cleared and loading is set to no-cache, so the registration page is fetched
        // from the server each time.
        mWebView.clearCache(true);
        mWebView.requestFocus();
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLightTouchEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Page scripts reach this activity through the name JsonData.
        mWebView.addJavascriptInterface(this, "JsonData");
		mWebView.setWebViewClient(new BrowserWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        mWebView.clearCache(true);
        mWebView.requestFocus();
        mWebView.setPressed(true);
        // Formater.formatUrl joins the configured cloud platform address with the registration
        // page path.
        mWebView.loadUrl(Formater.formatUrl(DPSApplication.cloudPlatformIPAddress,"userCenter/sso/Reg.jsp"));
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	/**
	 * Does not finish this activity; the web client calls finish itself right after.
	 */
	public void goToLoginView() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	private class BrowserWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.contains("reg=true")){
				MyAlertMessage.showToast("注册成功", mContext);
				goToLoginView();
				finish();
			}
			return true;
		}
		
		@Override
        public void onPageFinished(WebView view, String url) {
			mPageLayout.removeView(mStartupProgressBar);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mStartupProgressBar = new ProgressBar(mContext);
            mStartupProgressBar.setBackgroundResource(com.galvovex.mobile.study.R.drawable.progressbar);
            FrameLayout.LayoutParams progressBarLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            progressBarLayout.gravity = Gravity.CENTER;
            mStartupProgressBar.setLayoutParams(progressBarLayout);
            mPageLayout.addView(mStartupProgressBar);
        }
	}
}
