/*
 * WebView that, once a TextView is set, hands a finished tap to it through performClick; with no
 * TextView set it behaves as a normal WebView.
 */
package com.galvovex.mobile.study.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * 选项内容的 WebView: 点击交给同一行的 TextView, 由它的监听器选中选项
 */
public class MyWebview extends WebView {

    private TextView mTextView;

    public MyWebview(Context context) {
        super(context);
    }

    public MyWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmTextView(TextView textView) {
        this.mTextView = textView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTextView != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mTextView.performClick();
            }
            // Consuming every action, not only ACTION_UP, keeps the WebView from scrolling or
            // selecting text while a TextView is set.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
