/*
 * Shows a string as a vertical column of bold TextViews, one per character and separated by a
 * fixed gap, and shows selection by recolouring those characters.
 */
package com.galvovex.dps.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;

public class VerticalTextView extends LinearLayout {
    /**
     * Bottom padding under every character except the last: 20dp converted to pixels for this
     * display.
     */
    public final int DEFAULT_PADDING = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                    .getDisplayMetrics());

    private String text;
    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Replaces all existing children on each call; null leaves the view empty.
     */
    public void setText(String text) {
        this.text = text;
        addText();
    }

    private void addText() {
        removeAllViews();
        if (text != null) {
            char[] chars = text.toCharArray();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // One TextView per character, stacked vertically
            for (int i = 0; i < chars.length; i++) {
                TextView tv = new TextView(getContext());
                tv.setText(text.substring(i, i + 1));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv.getPaint().setFakeBoldText(true);
                // The last character gets no bottom padding, so the column ends flush with its
                // text.
                if (i != chars.length - 1) {
                    tv.setPadding(0, 0, 0, DEFAULT_PADDING);
                }
                addView(tv, lp);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        for (int i=0;i<getChildCount();i++) {
            TextView tv = (TextView)getChildAt(i);
            tv.setTextColor(getResources().getColor(selected ? R.color.category_name_item_selected : R.color.category_name_item_unselected));
        }
    }
}
