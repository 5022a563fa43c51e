/*
 * Image view for an illustration. It adds the main title and subtitle as white labels stacked in
 * an extra view, opens an IllustrationWatchingView for close viewing, and reports zoom relative to
 * that view's minimum.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syteria.reader.domain.document.Illustration;
import com.syteria.reader.domain.document.Picture;
import com.syteria.reader.ui.general.QzLabelView;

public class IllustrationView extends DocImageView {

    public IllustrationView(Context context, Rect bounds, Picture content) {
        super(context, bounds, content);

        // content must be an Illustration; any other Picture fails this cast.
        Illustration illuContent = (Illustration) content;

        String title = illuContent.getImageContent().getMainTitle().toString();
        String detail = illuContent.getImageContent().getSubTitle().toString();

        LinearLayout ll = new LinearLayout(this.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        // An empty title or subtitle adds no label, so the column may hold two, one or no labels.
        // The title uses 18 dp text and the subtitle 14 dp.
        if (!TextUtils.isEmpty(title)) {
            QzLabelView titleView = new QzLabelView(context);
            titleView.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
            titleView.setText(title);
            titleView.setTextColor(0xffffffff);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.addView(titleView, titleParams);
        }

        if (!TextUtils.isEmpty(detail)) {
            QzLabelView detailView = new QzLabelView(context);
            detailView.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
            detailView.setText(detail);
            detailView.setTextColor(0xffffffff);
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            FrameLayout.LayoutParams detailParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.addView(detailView, detailParams);
        }
        // The column is handed to DocImageView even when it holds no labels.
        setExtraView(ll, null);
    }

    @Override
    public DocImageWatchingView newWatchingView(Picture image) {
        return new IllustrationWatchingView(getContext(), (Illustration) image);
    }

    @Override
    public float getZoomFactor() {
        // Zoom as a multiple of the minimum. A current factor of 3 with a minimum of 1.5 reports
        // 2, and the minimum zoom reports 1.
        return getWatchingView().getZoomFactor()
                / getWatchingView().getMinZoomFactor();
    }

}
