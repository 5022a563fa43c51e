package org.oblefen;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a footnote of the book full screen: the extra "content" is its HTML and "baseUrl" the
 * address its links and pictures are resolved against.
 */
public class NoteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String content = getIntent().getStringExtra("content");
        webView.loadDataWithBaseURL(getIntent().getStringExtra("baseUrl"), content == null ? "" : content,
                "text/html", "UTF-8", null);
    }
}
