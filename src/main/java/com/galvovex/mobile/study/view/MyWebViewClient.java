/*
 * Keeps every link inside the same WebView: it loads the url itself and returns true so the system
 * opens nothing elsewhere.
 */
package com.galvovex.mobile.study.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在当前 WebView 中打开链接
 */
public class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
