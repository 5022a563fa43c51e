/*
 * A TextView subclass whose three constructors only forward to TextView. Each of the five setters
 * has an empty body, so calling one leaves the view and its drawing unchanged.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;

public class QzTextView extends TextView {

    public QzTextView(Context context) {
        super(context);
    }

    public QzTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QzTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUseBitmapCache(boolean flag) {
    }

    public void setUsePartialDraw(boolean flag) {
    }

    public void setEnTypefaceFile(File file) {
    }

    public void setZHTypefaceFile(File file) {
    }

    public void setChsToChtChars(boolean set) {
    }

}
