/*
 * Switches the reading screen in and out of read-aloud mode in response to reading-mode changes.
 * When ReadingMode.FLAG_PLAY_AUDIO_TEXT is set, it adds a floating menu button at the page frame's
 * bottom right, enables the audio-text gesture, and disables the menu, tap-to-turn and annotation
 * gestures. When the flag is clear, it reverses each of those steps. mIsWorked guards both
 * transitions, so repeated notifications in the same state change nothing.
 */
package com.syteria.reader.ui.reading;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.UiUtils;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.UmengManager;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.ui.reading.gestures.AudioTextGesture;
import com.syteria.reader.ui.reading.gestures.ClickTurnPageGesture;
import com.syteria.reader.ui.reading.gestures.MenuGesture;
import com.syteria.reader.ui.reading.gestures.ShowAnnotationGesture;
import com.syteria.readercore.R;

public class AudioTextController extends Controller implements ReadingListener
{

    private ReadingFeature mReadingFeature;
    private ReadingView mReadingView;
    private FrameLayout mShowMenuView;
    private AudioTextGesture mAudioTextGesture;

    /**
     * True from gotoWork until gotoRest. It ensures the menu button is added once and removed
     * once.
     */
    boolean mIsWorked = false;

    public AudioTextController(ManagedContextBase mumContext, ReadingFeature readingFeature, ReadingView readingView)
    {
        super(mumContext);

        mReadingView = readingView;
        mReadingFeature = readingFeature;

        mAudioTextGesture = new AudioTextGesture(readingFeature);
        // The gesture is registered once, here. Mode changes only toggle whether it is enabled.
        mAudioTextGesture.setIsEnabled(false);

        mReadingView.pushReadingGesture(mAudioTextGesture);

        mReadingFeature.addReadingListener(this);
    }

    /**
     * Only the current flag is checked. oldFlags and newFlags are ignored, so any mode
     * notification re-syncs the state.
     */
    @Override
    public void onReadingModeChanged(ReadingFeature view, int oldFlags, int newFlags)
    {
        // 16: 语音朗读模式标志
        boolean isOpen = mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_PLAY_AUDIO_TEXT);
        if (isOpen) {
            gotoWork();
        } else {
            gotoRest();
        }
    }

    private void gotoWork() {
        if (!mIsWorked) {
            mIsWorked = true;
            // 显示导航条的按钮
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.reading__shared__show_menu);
            imageView.setBackgroundResource(R.drawable.general__shared__button_circular_48dip);
            imageView.setScaleType(ImageView.ScaleType.CENTER);

            mShowMenuView = new FrameLayout(getContext());
            // The right and bottom padding, 10 and 30 dip, keep the button away from the page
            // frame's corner.
            mShowMenuView.setPadding(0, 0, UiUtils.dip2px(getContext(), 10), UiUtils.dip2px(getContext(), 30));
            mShowMenuView.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mReadingView.getPageFrameView().addView(mShowMenuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
            mShowMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UmengManager.get().onEvent("V2_READING_TOP_TOOLBUTTON", "Pron-Menu");

                    requestShowMenu();
                }
            });
            mAudioTextGesture.setIsEnabled(true);
            // gotoRest looks up the same three gesture classes, so exactly the gestures disabled
            // here are enabled again.
            ViewGesture[] viewGestures = mReadingFeature.findReadingGestures(MenuGesture.class, ClickTurnPageGesture.class, ShowAnnotationGesture.class);

            for (int i = 0; i < viewGestures.length; i++) {
                viewGestures[i].setIsEnabled(false);
            }
        }
    }

    private void gotoRest() {
        if (mIsWorked) {
            mIsWorked = false;
            // Removes the view created in gotoWork. A new button is built on the next entry.
            mReadingView.getPageFrameView().removeView(mShowMenuView);
            mAudioTextGesture.setIsEnabled(false);
            ViewGesture[] viewGestures = mReadingFeature.findReadingGestures(MenuGesture.class, ClickTurnPageGesture.class, ShowAnnotationGesture.class);

            for (int i = 0; i < viewGestures.length; i++) {
                viewGestures[i].setIsEnabled(true);
            }

        }
    }

    @Override
    public void onCurrentPageChanged(ReadingFeature view, PageAnchor oldAnchor, PageAnchor newAnchor)
    {

    }

    @Override
    public void onPaginating( ReadingFeature view, float percent )
    {
    }

    @Override
    public void onPageCountChanged( ReadingFeature view, long pageCount )
    {
    }

}
