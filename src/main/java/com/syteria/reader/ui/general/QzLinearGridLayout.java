/*
 * LinearLayout that rewrites its children's layout params on every measure so that they fill the
 * layout evenly. In vertical orientation each child spans the full width. In horizontal
 * orientation the children split the width equally, and this overrides any widths set in XML.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class QzLinearGridLayout extends LinearLayout {

    public QzLinearGridLayout(Context context) {
        super(context);
    }

    public QzLinearGridLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getOrientation() == LinearLayout.VERTICAL) {
            for (int i = 0; i < getChildCount(); ++i) {
                View childView = getChildAt(i);
                LinearLayout.LayoutParams layoutParams = 
                    (LinearLayout.LayoutParams)childView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                childView.setLayoutParams(layoutParams);
            }
        } else {
            for (int i = 0; i < getChildCount(); ++i) {
                View childView = getChildAt(i);
                LinearLayout.LayoutParams layoutParams = 
                    (LinearLayout.LayoutParams)childView.getLayoutParams();
                // A width of 0 with a weight of 1 for every child shares the space equally: three
                // children in 300 px get 100 px each, before padding and margins.
                layoutParams.width = 0;
                layoutParams.weight = 1;
                childView.setLayoutParams(layoutParams);
            }
        }
        // The parent measure runs after the params are rewritten so that it lays the children out
        // with the new values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
