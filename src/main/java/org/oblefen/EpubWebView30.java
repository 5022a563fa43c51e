/*
 * Extends the older web view by wrapping its client: http requests are answered from fetch() as
 * WebResourceResponses labelled UTF-8. Navigation, page-finished and scale callbacks are forwarded
 * unchanged to the inherited client.
 */
package org.oblefen;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The book's web view: resource requests are answered from the book (or the bundled assets)
 * directly, without going through the local web server.
 */
public class EpubWebView30 extends EpubWebView23 {

    public EpubWebView30(Context context) {
        super(context);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // The parent client is built once and kept, so bridge handling and page-loaded reporting
        // stay in one place.
        final WebViewClient base = super.createWebViewClient();
        return new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // Non-http requests, and http ones for which fetch() returns null, fall back to
                // the web view's own loading.
                if (!"http".equals(uri.getScheme())) {
                    return null;
                }
                ResourceResponse response = fetch(uri);
                return response == null ? null
                        : new WebResourceResponse(response.getMimeType(), "UTF-8", response.getData());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return base.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                base.onPageFinished(view, url);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                base.onScaleChanged(view, oldScale, newScale);
            }
        };
    }
}
