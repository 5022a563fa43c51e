/*
 * WebViewClient that shows a loading view while a page loads and hides it on finish or error. It
 * keeps optional back and forward buttons in step with the WebView's history and makes the view
 * visible once a page finishes. onPageStarted records the WebView and onReceivedError records the
 * failing URL. reConnect needs both, so it must follow at least one onPageStarted.
 */
package com.syteria.reader.domain.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class QzWebViewClient extends WebViewClient {

	private Context context;

	private String failingUrl;
	
	private ImageView mBack;
	private ImageView mForward;

	private View mLoadingView;
	
	private WebView mWebView;
	
	public QzWebViewClient(Context context) {
		super();
		this.context = context;
	}

	public QzWebViewClient(Context context, View loadingView) {
		super();
		this.context = context;
		this.mLoadingView = loadingView;
	}
	
	public void setLoadingView(View loadingView) {
		this.mLoadingView = loadingView;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mWebView = view;
		super.onPageStarted(view, url, favicon);
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only http and https links load, in the same view; returning true for every URL keeps the
		// WebView from handling any link itself, so links with other schemes go nowhere.
		if (url.startsWith("http:") || url.startsWith("https:")) {
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		if (mBack != null) {
			// A button is disabled and shown at half alpha when there is no history in its
			// direction.
			if (view.canGoBack()) {
				mBack.setEnabled(true);
				mBack.setAlpha(1f);
			} else {
				mBack.setEnabled(false);
				mBack.setAlpha(0.5f);
			}
		}
		if (mForward != null) {
			if(view.canGoForward()){
				mForward.setEnabled(true);
				mForward.setAlpha(1f);
			}else{
				mForward.setEnabled(false);
				mForward.setAlpha(0.5f);
			}
		}
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		this.failingUrl = failingUrl;
	}

	public void reConnect(){
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		// Reloads the last URL recorded by onReceivedError; mWebView is set only in onPageStarted.
		mWebView.loadUrl(failingUrl);
	}

	
	public void setbackandforwardView(ImageView preViewImg, ImageView nextViewImg) {
		mBack=preViewImg;
		mForward=nextViewImg;
	}
	
}
