/*
 * Shows a web page in a centered window sized to 90% of the screen, with back, forward and exit
 * buttons around an HTML5WebView that sits in the layout's frame. onCreate sizes the window first.
 * Then initView builds the web view and wires its clients and buttons. Only after that is the
 * address from the launching intent loaded through go, because go needs the view that initView
 * creates. Links clicked in the page load in the same view, and page progress drives the view's
 * progress bar.
 */
package com.galvovex.dps.view.html5;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galvovex.dps.founderreader.R;

public class Html5DialogActivity extends Activity {
    /**
     * Intent extra key for the address to open; OnlineHTML5WebView fills it when it launches this
     * activity.
     */
    public static final String URL = "url";
    private WebViewClient mWebViewClient;
    private HTML5WebView html5WebView;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html5_dialog);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width and height are 90% of the display, truncated by the int cast: a 1080 by 1920
        // display gives a 972 by 1728 window.
        p.width = (int) (d.getWidth() * 0.9);
        p.height = (int) (d.getHeight() * 0.9);
        p.alpha = 1.0f;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);

        initView();

        // Without this extra, a fixed fallback address is loaded and a short toast is shown, so
        // the window never opens with no page.
        if (getIntent().hasExtra(URL)) {
            url = getIntent().getStringExtra(URL);
        } else {
            url = "http://www.baidu.com";
            Toast.makeText(this, "网络地址错误！", Toast.LENGTH_SHORT).show();
        }
        go(url);
    }

    private void initView() {
        FrameLayout mLayout = (FrameLayout) findViewById(R.id.html5dialog_webview);
        Button mBackBtn = (Button) findViewById(R.id.html5dialog_back_btn);
        Button mForwardBtn = (Button) findViewById(R.id.html5dialog_forward_btn);
        Button mExitBtn = (Button) findViewById(R.id.html5dialog_exit_btn);

        // Loading the link here and returning true keeps every navigation inside this view instead
        // of handing it to another app.
        mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (html5WebView != null && html5WebView.progressbar != null) {
                    // At 100 the bar is hidden; any lower value shows a hidden bar again and sets
                    // its level, so each new page load brings the bar back.
                    if (newProgress == 100) {
                        html5WebView.progressbar.setVisibility(View.GONE);
                    } else {
                        if (html5WebView.progressbar.getVisibility() == View.GONE) {
                            html5WebView.progressbar.setVisibility(View.VISIBLE);
                        }
                        html5WebView.progressbar.setProgress(newProgress);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        };

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (html5WebView.canGoBack()) {
                    html5WebView.goBack();
                }
            }
        });

        mForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (html5WebView.canGoForward()) {
                    html5WebView.goForward();
                }
            }
        });

        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (html5WebView != null) {
                    html5WebView = null;
                }
                Html5DialogActivity.this.finish();
            }
        });

        ViewGroup.LayoutParams mFrameLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        html5WebView = new HTML5WebView(this);
        html5WebView.setWebViewClient(mWebViewClient);
        html5WebView.setWebChromeClient(webChromeClient);
        // The view returned by getLayout, not the web view itself, goes into the frame and fills
        // it in both directions.
        mLayout.addView(html5WebView.getLayout(), mFrameLayoutParams);
    }

    /**
     * Loads the address into the web view; it can only be called after initView has created that
     * view.
     */
    public void go(String url) {
        html5WebView.loadUrl(url);
    }

}
