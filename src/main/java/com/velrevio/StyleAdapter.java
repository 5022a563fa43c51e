/*
 * Adapter that supplies eight colour swatches, one per entry of colorList. Each cell is built
 * fresh as a frame holding a selector-backed layout beneath a coloured text view, both filling the
 * frame.
 */
package com.velrevio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.geometerplus.zlibrary.ui.android.R;

public class StyleAdapter extends BaseAdapter {

    /**
     * Position indexes straight into this array, so its length must match getCount.
     */
    int[] colorList = new int[]{
            R.color.style_1,R.color.style_2,R.color.style_3,R.color.style_4
            ,R.color.style_5,R.color.style_6,R.color.style_7,R.color.style_8
    };

    Context c;
    public StyleAdapter(Context c){
        this.c = c;
    }
    @Override
    public int getCount() {
        // Fixed at eight to match colorList; a larger count would make getView index past the
        // array.
        return 8; //返回点阵的大小
    }
    @Override
    public Object getItem(int position) {
        // There is no item object; getItemId returns the position instead.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused; a new frame is built on every call.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);

        FrameLayout frameLayout = new FrameLayout(c);
        LinearLayout lay = new LinearLayout(c);

        TextView textView = new TextView(c);
        textView.setBackgroundResource(colorList[position]);
        textView.setText("  ");

        lay.setBackgroundResource(R.drawable.selector_font_size);
        frameLayout.addView(lay,flp);



        // Added second so the coloured text view sits above the selector layout in the frame.
        frameLayout.addView(textView,flp);

        return frameLayout;
    }

}
