/*
 * Shows the built-in guide pictures full-screen, with a close button in the top right corner that
 * finishes the activity. The orientation at creation picks the landscape or portrait picture set.
 * onConfigurationChanged only arrives when the manifest lets the activity handle orientation
 * changes itself; otherwise the activity is recreated and onCreate picks the set again. onDestroy
 * releases the GuideView.
 */
package com.galvovex.dps.base.guide;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galvovex.dps.founderreader.R;

public class GuideViewActivity extends Activity {

    private FrameLayout mContentLayout = null;

    private GuideView mGuideView = null;
    private Button mCloseButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view
        mContentLayout = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The layout is built in code: a FrameLayout filling the window, with the guide and the
        // button stacked inside it.
        setContentView(mContentLayout, layoutParams);

        // get screen mode
        boolean bHorizontal = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // create widget and add into content view
        mGuideView = new GuideView(getApplicationContext(), bHorizontal);
        // The guide view gets the application context, since it only loads resources and never
        // needs the activity.
        FrameLayout.LayoutParams guideParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mContentLayout.addView(mGuideView, guideParams);

        // create close widget and add into content view
        mCloseButton = new Button(this);
        mCloseButton.setBackgroundResource(R.drawable.icon_close);
        // Gravity.RIGHT with no vertical part keeps FrameLayout's default top edge, so with zero
        // margins the button sits in the top right corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        params.topMargin = 0;
        params.rightMargin = 0;
        mCloseButton.setLayoutParams(params);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close window
                finish();
            }
        });
        // Added after the guide view, so it is drawn on top of it.
        mContentLayout.addView(mCloseButton);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The same rule as onCreate: landscape takes the guide_h set, any other orientation the
        // guide_v set.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mGuideView.reloadResources(true);
        } else {
            mGuideView.reloadResources(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGuideView != null) {
            // Child views are removed first, then destroy drops the gallery, adapter and picture
            // list.
            mGuideView.removeAllViews();
            mGuideView.destroyDrawingCache();
            mGuideView.destroy();
            mGuideView = null;
        }
    }
}
