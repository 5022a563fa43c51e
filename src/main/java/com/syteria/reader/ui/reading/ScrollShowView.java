/*
 * A bare FrameLayout subclass whose single constructor only hands the context to its parent.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.widget.FrameLayout;

public class ScrollShowView extends FrameLayout {

    public ScrollShowView(Context context) {
        super(context);
    }
}
