/*
 * A FrameLayout that keeps its right half as padding, so its children are laid out in the left
 * half.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syteria.core.app.ManagedContext;

/**
 * 章节控件2级父控件
 */
public class NavigationFrameView extends FrameLayout {

    private final ReadingFeature mReadingFeature;

    public NavigationFrameView(Context context) {
        this(context, null);
    }


    public NavigationFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);


        mReadingFeature = isInEditMode() ? null : ManagedContext.of(getContext()).queryFeature(ReadingFeature.class);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding is reset and the view measured again only when half the width changed. For
        // example, a 1080 px width gives 540 px right padding, and left, top and bottom padding
        // become 0.
        final int width = isInEditMode() ? 0 : getMeasuredWidth() / 2;
        if (getPaddingRight() != width) {
            setPadding(0, 0, width, 0);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
