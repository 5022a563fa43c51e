/*
 * Configures GridItemsView as a single-column list with its thumb enabled and an over-scroll
 * height taken from ReaderUi, scaled for this context.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;

import com.syteria.core.ui.GridItemsView;

public class QzListView extends GridItemsView {
    
    public QzListView(Context context) {
        this(context, null);
    }

    public QzListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(1);
        setThumbEnabled(true);
        setMaxOverScrollHeight(ReaderUi.getScaledOverScrollHeight(getContext()));
    }
}
