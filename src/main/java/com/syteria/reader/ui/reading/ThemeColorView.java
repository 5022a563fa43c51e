/*
 * Draws one color as a swatch: an inner mask view filled with that color and covered by a mask
 * drawable, centered at its own size, beneath a frame drawable set as the outer view's centered
 * foreground.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.syteria.reader.ui.general.MaskView;
import com.syteria.readercore.R;

class ThemeColorView extends FrameLayout {

    /**
     * Field initializers run after super(context), so getContext() already returns the
     * constructor's context here.
     */
    private final MaskView mMaskView = new MaskView(getContext());

    public ThemeColorView(Context context, int color) {
        super(context);
        mMaskView.setBackgroundColor(color);
        mMaskView.setForeground(getResources().getDrawable(R.drawable.reading__color_view__mask));
        addView(mMaskView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setForeground(getResources().getDrawable(R.drawable.reading__theme_color_view__background));
        setForegroundGravity(Gravity.CENTER);
    }

}
