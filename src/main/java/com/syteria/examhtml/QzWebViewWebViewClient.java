/*
 * Bridges WebView loading events to optional views and callbacks: a loading view shown while a
 * page loads, an error view shown on failure, and listeners for the current URL, finished pages
 * and clicked links. Every link click is consumed here and goes either to the link listener or
 * straight back into the WebView. The WebView seen in onPageStarted and the last failing URL are
 * kept so that reConnect can retry.
 */
package com.syteria.examhtml;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class QzWebViewWebViewClient extends WebViewClient {
	private Context context;
	private String failingUrl;
	private boolean errorflag=false;
	private WebView mWebView;
	private View mLoadingView;
	private View mErrorView;
	private LoadJsFunction mLoadJsFunction;
	private shouldOverrideUrlLoadingListener mCutUrlListener;
	private CurrentUrlListener mCurrentUrlListener;
	
	public QzWebViewWebViewClient(Context context){
		this.context = context;
	}
	
	public QzWebViewWebViewClient(Context context,View loadingView) {
		this.context = context;
		mLoadingView = loadingView;
	}
	
	public void setLoadingView(View view){
		mLoadingView = view;
	}
	
	public void setErrorView(View view){
		mErrorView = view;
	}
	
	@Override
	public void onPageStarted(WebView view, String loadUrl, Bitmap favicon) {
		// errorflag starts every load as false. onReceivedError and onPageFinished each flip it,
		// so a clean load ends as true and a failed load ends as false.
		errorflag=false;
		mWebView = view;
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		if (mCurrentUrlListener!=null) {
			mCurrentUrlListener.currentUrl(loadUrl);
		}
		super.onPageStarted(view, loadUrl, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String cutUrl) {
		if (mCutUrlListener!=null) {
			// With a listener set, the listener alone decides what loads, and the loading view is
			// hidden first.
			if (mLoadingView!=null&&mLoadingView.getVisibility()==View.VISIBLE) {
				mLoadingView.setVisibility(View.GONE);
			}
			mCutUrlListener.cutOutUrl(cutUrl);
		}else {
			view.loadUrl(cutUrl);
		}
		// Returning true means the WebView never follows a link on its own.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mLoadJsFunction!=null) {
			mLoadJsFunction.loadJs(url);
		}
		// Clean load: the flag goes from false to true here, so a visible error view is hidden.
		// Failed load: the error flips it to true, then this line sets it back to false, so the
		// error view stays shown.
		errorflag=!errorflag;
		if (mLoadingView!=null) {
			mLoadingView.setVisibility(View.GONE);
		}
		if (mErrorView!=null&&mErrorView.getVisibility()==View.VISIBLE&&errorflag) {
			mErrorView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (mLoadingView!=null) {
			mLoadingView.setVisibility(View.GONE);
		}
		errorflag=!errorflag;
		if (mErrorView!=null) {
			mErrorView.setVisibility(View.VISIBLE);
		}
		this.failingUrl=failingUrl;
	}
	
	/**
	 * Precondition: onPageStarted must have run, otherwise mWebView is null. failingUrl stays null
	 * until an error has been reported.
	 */
	public void reConnect(){
		mWebView.loadUrl(failingUrl);
	}

	public void setLoadJsFunctionListener(LoadJsFunction mLoadJsFunction) {
		this.mLoadJsFunction = mLoadJsFunction;
	}
	
	public void setShouldOverrideUrlListener(shouldOverrideUrlLoadingListener mOverrideUrlLoadingListener){
		this.mCutUrlListener=mOverrideUrlLoadingListener;
	}
	
	public void setCurrentUrlListener(CurrentUrlListener mCurrentUrlListener){
		this.mCurrentUrlListener=mCurrentUrlListener;
	}

	/**
	 * Receives each URL as its load starts.
	 */
	public interface CurrentUrlListener{
		void currentUrl(String url);
	}
	
	/**
	 * Called with the URL after each page finishes, before the loading and error views are
	 * updated.
	 */
	public interface LoadJsFunction {
		void loadJs(String loadUrl);
	}
	
	/**
	 * Receives every clicked URL. The WebView loads nothing unless the listener loads it.
	 */
	public interface shouldOverrideUrlLoadingListener{
		void cutOutUrl(String cutUrl);
	}

}
