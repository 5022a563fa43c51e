/*
 * Web view for online content that decides where each link the page follows goes. Bridge links ask
 * the page script for data. Plain http links outside the server's admin path open in
 * Html5DialogActivity. All other links load in place. Data from the page arrives through
 * setJsonData, registered with the page as JsonData, and is handed to a HandleWebRequest built in
 * the constructor. The server address read from the "data" preferences decides which links count
 * as admin pages.
 */
package com.galvovex.dps.view.html5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovex.dps.utils.LogTag;

public class OnlineHTML5WebView extends HTML5WebView {
    private HandleWebRequest mHandleWebRequest;
    private SharedPreferences mSp;
    private String mServerIP = "";

    public OnlineHTML5WebView(Context context) {
        super(context);
        mHandleWebRequest = new HandleWebRequest(context, this);
        mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        mServerIP = mSp.getString("serverIP", "");
        // The field initializer for mWebViewClient has already run by the time this body runs
        // after super, so the client set here is not null.
        this.setWebViewClient(mWebViewClient);
        this.addJavascriptInterface(this, "JsonData");
        this.getSettings().setUserAgentString(this.getSettings().getUserAgentString() + "webview");
    }

    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogTag.i("Webview", "shouldOverrideUrlLoading:" + url);

            // The || stops at the first filter that handles the link, so bridge links never reach
            // the dialog filter. Returning true in every case means the view never loads a link on
            // its own.
            if (!(utlFilter(view, url) || utlHtml5DialogFilter(view, url))) {
                if (!"about:blank".equals(url)) {
                    view.loadUrl(url);
                }

                refreshHistoryControllerData();
                refreshButton();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("", "start");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("", "Finishek");
        }
    };

    /**
     * Reachable from page script under the name JsonData; it hands the JSON text to
     * HandleWebRequest.handlerEvent.
     */
    public void setJsonData(String jsonData) {
        mHandleWebRequest.handlerEvent(jsonData);
        Log.i("获取的json数据是:", jsonData);
    }

    private boolean utlFilter(WebView view, String url) {
        boolean toReturn = false;
        if (url.contains("JSBridge://")) {
            toReturn = true;
            // The method id is everything after the last '=': a link ending in "?id=7" makes the
            // page run the bridge function with 7.
            String methodId = url.substring(url.lastIndexOf("=") + 1);
            view.loadUrl("javascript:JSBridge_getJsonStringForObjectWithIdForAndroid(" + methodId + ")");
        }
        return toReturn;
    }

    /**
     * Opens http links outside the server's admin pages in Html5DialogActivity.
     *
     * @param view
     * @param url
     */
    private boolean utlHtml5DialogFilter(WebView view, String url) {
        boolean toReturn = false;
        // With no server address saved, mServerIP is empty, so any http link whose text contains
        // "/admin" stays in place. https links never match this prefix and load in this view.
        if (url.startsWith("http://")
                && !url.contains(mServerIP + "/admin")) {
            Intent intent = new Intent(mContext, Html5DialogActivity.class);
            intent.putExtra(Html5DialogActivity.URL, url);
            mContext.startActivity(intent);
            toReturn = true;
        }
        return toReturn;
    }

    public void callLocalBrowser() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.baidu.com");
        intent.setData(content_url);
        mContext.startActivity(intent);
    }
}
