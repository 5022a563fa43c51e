/*
 * FrameLayout that inflates the loading layout into itself and exposes a setter for that layout's
 * text view.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syteria.readercore.R;

public class QzLoadingView extends FrameLayout {
    
    private TextView mTextView;

    public QzLoadingView(Context context) {
        this(context, null);
    }

    public QzLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QzLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation is done here in the three-argument constructor, which the other two
        // constructors chain to, so every instance has mTextView set before setText is called.
        inflate(context, R.layout.general__dk_loading_view, this);
        mTextView = (TextView)findViewById(R.id.general__dk_loading_view__text);
    }
    
    public void setText(String text) {
        mTextView.setText(text);
    }

}
