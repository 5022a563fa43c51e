/*
 * Shows five built-in guide drawables in a Gallery that fills this FrameLayout, taking the guide_h
 * set when the flag is true and the guide_v set otherwise. reloadResources swaps in the set for a
 * new orientation and redraws the adapter. destroy drops the gallery, adapter and list, after
 * which neither reloadResources nor destroy can be called again.
 */
package com.galvovex.dps.base.guide;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Gallery;

import com.galvovex.dps.founderreader.R;

import java.util.ArrayList;

public class GuideView extends FrameLayout {

    private Context mContext = null;

    private Gallery mGuideView = null;

    private GuideViewAdapter mGuideAdapter = null;

    /**
     * Starts empty; the constructor fills it with exactly five drawable ids.
     */
    private ArrayList<Integer> mGuideImages = new ArrayList<Integer>();

    public GuideView(Context context, boolean bHorizontal) {
        super(context);
        mContext = context;

        // create content view
        mGuideView = new Gallery(mContext);
        // Both sizes are MATCH_PARENT, so the gallery fills this view.
        Gallery.LayoutParams guideParams = new Gallery.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        if (bHorizontal) {
            mGuideImages.add(R.drawable.guide_h_01);
            mGuideImages.add(R.drawable.guide_h_02);
            mGuideImages.add(R.drawable.guide_h_03);
            mGuideImages.add(R.drawable.guide_h_04);
            mGuideImages.add(R.drawable.guide_h_05);
        } else {
            mGuideImages.add(R.drawable.guide_v_01);
            mGuideImages.add(R.drawable.guide_v_02);
            mGuideImages.add(R.drawable.guide_v_03);
            mGuideImages.add(R.drawable.guide_v_04);
            mGuideImages.add(R.drawable.guide_v_05);
        }
        // The adapter is created once here; reloadResources only hands it new lists.
        mGuideAdapter = new GuideViewAdapter(mContext, mGuideImages);
        mGuideView.setAdapter(mGuideAdapter);
        addView(mGuideView, guideParams);
    }

    public void reloadResources(boolean bHorizontal) {
        // reset resource
        mGuideImages.clear();
        // The new list reaches the adapter only through setList below, and notifyDataSetChanged
        // then makes the gallery draw it.
        mGuideImages = new ArrayList<Integer>();
        if (bHorizontal) {
            mGuideImages.add(R.drawable.guide_h_01);
            mGuideImages.add(R.drawable.guide_h_02);
            mGuideImages.add(R.drawable.guide_h_03);
            mGuideImages.add(R.drawable.guide_h_04);
            mGuideImages.add(R.drawable.guide_h_05);
        } else {
            mGuideImages.add(R.drawable.guide_v_01);
            mGuideImages.add(R.drawable.guide_v_02);
            mGuideImages.add(R.drawable.guide_v_03);
            mGuideImages.add(R.drawable.guide_v_04);
            mGuideImages.add(R.drawable.guide_v_05);
        }

        mGuideAdapter.setList(mGuideImages);
        mGuideAdapter.notifyDataSetChanged();
    }

    /**
     * Every field used by reloadResources is nulled here, so calling it or destroy again
     * afterwards throws NullPointerException.
     */
    public void destroy() {
        mGuideView.destroyDrawingCache();
        mGuideView = null;
        mGuideAdapter = null;
        mGuideImages.clear();
        mGuideImages = null;
    }
}
