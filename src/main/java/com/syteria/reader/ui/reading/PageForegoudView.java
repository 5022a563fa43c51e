/*
 * A FrameLayout stacking three full-size children in fixed order: an inflated ads action layout at
 * the bottom, then two serial chapter views. Getters hand out each child, and reset hides all
 * three.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.syteria.readercore.R;

//页面前景：广告操作页，两个连载章节页
public class PageForegoudView extends FrameLayout {
    public PageForegoudView(Context context) {
        super(context);
        mFirstSerialView = new SerialChapterView(context, null);
        mSecondSerialView = new SerialChapterView(context, null);
        // Inflated with no parent, so the layout params passed to addView below decide its size.
        mAdsActionView = LayoutInflater.from(context).inflate(R.layout.reading__screen_ads_action_view, null);

        // Later children draw over earlier ones, so a visible second serial view covers the first
        // and the ads view.
        addView(mAdsActionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        addView(mFirstSerialView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        addView(mSecondSerialView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    }


    public View getAdsActionView() {
        return mAdsActionView;
    }


    public SerialChapterView getFirstSerialChapterView() {
        return mFirstSerialView;
    }


    public SerialChapterView getSecondSerialChapterView() {
        return mSecondSerialView;
    }


    public void reset() {
        // INVISIBLE rather than GONE keeps each child's layout space.
        mAdsActionView.setVisibility(View.INVISIBLE);
        mFirstSerialView.setVisibility(View.INVISIBLE);
        mSecondSerialView.setVisibility(View.INVISIBLE);
    }

    private final View mAdsActionView;
    private final SerialChapterView mFirstSerialView;
    private final SerialChapterView mSecondSerialView;
}
