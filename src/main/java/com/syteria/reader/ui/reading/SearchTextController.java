/*
 * A concrete search panel that takes its text, background and divider colours from the document's
 * render parameters each time it attaches, and then lets the base class apply them. Fixed mode
 * always gets a white background.
 */
package com.syteria.reader.ui.reading;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.syteria.core.app.ManagedContextBase;
import com.syteria.reader.domain.document.DocRenderParams;

class SearchTextController extends SearchTextControllerBase {

    public SearchTextController(ManagedContextBase context, final Listener listener) {
        super(context, listener);
    }

    @Override
    protected void onAttachToStub() {
        final DocRenderParams rp = mDocument.getRenderParams();
        // An explicit nonzero text colour wins. Otherwise night mode uses white with mNightAlpha
        // scaled to 0–255 (0.5 gives 128), and day mode uses black.
        mTextColor = (rp.mTextColor != 0) ? rp.mTextColor : (rp.mOptimizeForNight ? Color.argb(Math
                .round(255 * rp.mNightAlpha), 255, 255, 255) : Color.BLACK);
        getContentView().setBackgroundDrawable(getContext().queryFeature(ReadingFeature.class).inFixedMode()
                ? new ColorDrawable(Color.WHITE) : rp.mBackgroundDrawable.mutate());
        // The divider is the text colour at 20% alpha, which is round(51.0) = 51.
        mDividerColor =
                Color.argb(Math.round(0.2f * 255), Color.red(mTextColor), Color.green(mTextColor), Color.blue(mTextColor));
        // The colours must be set before this call, because the base builds the row divider from
        // mDividerColor here.
        super.onAttachToStub();
    }
}
