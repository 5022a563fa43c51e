/*
 * Gives each fragment view a new WebView with JavaScript enabled and has the subclass start
 * loading it before the view is returned.
 */
package com.galvovex.dps.main.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A page of web content: the subclass says what mWebView loads.
 */
public abstract class BaseWebFragment extends Fragment {

	protected WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		loadUrl();
		return mWebView;
	}

	protected abstract void loadUrl();
}
