/*
 * WebView subclass whose client catches two kinds of special navigation, script bridge addresses
 * and page-over requests, and hands them to the inherited handlers instead of loading them. Other
 * addresses load normally. After an .htm or .xhtml page finishes, onPageLoaded is called, and
 * every scale change is recorded in mCurrentScale.
 */
package org.oblefen;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The book's web view for older systems: pages come from the local web server; script bridge
 * addresses (jsbridge://) are handled here instead of being loaded.
 */
public class EpubWebView23 extends EpubWebView {

    public EpubWebView23(Context context) {
        super(context);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isJSBridgeObj(url)) {
                    getJSBridgeObj(url);
                    // Returning true keeps the web view from navigating to the bridge address
                    // itself.
                    return true;
                }
                if (isJSPageOverRequest(url)) {
                    doJsPageOverProcess(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // contains(".htm") also matches .html addresses, so only finished book pages
                // count, not other resources that finish loading.
                if (url.contains(".htm") || url.endsWith(".xhtml")) {
                    onPageLoaded();
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                mCurrentScale = newScale;
            }
        };
    }

    @Override
    protected void addWebSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
    }

    @Override
    protected void LoadUri(Uri uri) {
        loadUrl(uri.toString());
    }
}
