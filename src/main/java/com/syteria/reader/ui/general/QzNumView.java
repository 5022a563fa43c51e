/*
 * TextView that draws its text in the app's number typeface from ReaderEnv and keeps any textStyle
 * given in XML.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syteria.reader.ReaderEnv;

public class QzNumView extends TextView {

    private final Typeface mNumTypeface;
    
    public QzNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            // The environment lookup is skipped in the layout editor preview, so the default
            // typeface is kept there.
            mNumTypeface = null;
        } else {
            mNumTypeface = ReaderEnv.get().getAppNumFontFace();
        }
        TypedArray attrArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textStyle });
        if (mNumTypeface != null) {
            // The textStyle attribute defaults to 0, the normal style, so bold or italic set in
            // XML still applies to the number font.
            setTypeface(mNumTypeface, attrArray.getInt(0, 0));
        }
        attrArray.recycle();
    }
}
