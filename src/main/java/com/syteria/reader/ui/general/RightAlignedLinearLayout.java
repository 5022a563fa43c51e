/*
 * A horizontal LinearLayout for two children that gives the second child its full desired width
 * and lets the first take what remains.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RightAlignedLinearLayout extends LinearLayout {

    public RightAlignedLinearLayout(Context context) {
        super(context);
    }

    public RightAlignedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        assert this.getChildCount() == 2;
        // After the normal LinearLayout pass, both children are measured again below, and these
        // later sizes replace the ones it computed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View leftView = this.getChildAt(0);
        View rightView = this.getChildAt(1);
        // measure the right view
        measureChildWithMargins(rightView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        LinearLayout.LayoutParams rightParams = (LayoutParams) rightView.getLayoutParams();
        // measure the left view
        measureChildWithMargins(leftView, widthMeasureSpec,
                rightView.getMeasuredWidth() + rightParams.leftMargin + rightParams.rightMargin,
                heightMeasureSpec, 0);
        // For a 400 px width with the right view measuring 100 and margins 8 and 8, the left view
        // is measured with 116 px already used, so it gets at most 284 minus padding and its own
        // margins. The height is the taller of the two children.
        int totalHeight = rightView.getMeasuredHeight() > leftView.getMeasuredHeight() ?
                rightView.getMeasuredHeight() : leftView.getMeasuredHeight();
        // The width takes the spec size whatever the children measured.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight);
    }

}
