/*
 * Slides a navigation panel in from the left over the reading pages and back out. It is driven by
 * drag gestures, the back button, the back key, or calls to showNavigateView and
 * backToReadingView. Each move runs three steps in order. onBookNavigatInfoStart fixes the start
 * offsets of both views, onBookNavigatInfo shifts both by the clamped drag total, and
 * onBookNavigatInfoEnd animates them open or closed by the sign of the last non-zero drag step.
 * Only the end animation's listener changes mNavigationShown, the views' visibility and whether
 * gestures are on.
 */
package com.syteria.reader.ui.reading;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.UiUtils;
import com.syteria.core.ui.ViewGestureDetector;
import com.syteria.reader.ReaderFeature;
import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Bookmark;
import com.syteria.reader.domain.bookshelf.Comment;
import com.syteria.reader.domain.document.ContentEntry;
import com.syteria.reader.ui.reading.gestures.HorizontalTranGesture;
import com.syteria.reader.ui.reading.gestures.NavigationGesture;
import com.syteria.readercore.R;

import java.util.List;

/**
 * 章节列表界面控制器
 */
public class NavigationController extends Controller implements NavigationGesture.OnBookNavigatInfoListener {
    public static interface BookNavigationManagerListener {
        public void updateNavigationViewState();
    }

    /**
     * Time in milliseconds for a slide over the full panel width; onBookNavigatInfoEnd scales it
     * by the share of the width still left to travel.
     */
    private static final int ANIM_DURATION = 500;
    // 章节列表控件是否已显示
    private boolean mNavigationShown = false;
    // 动画偏移量
    private int mAnimOffset;
    // 上次动画偏移量
    private float mLastAnimOffset;
    /**
     * X translations the panel frame and the pages start from in the current gesture: -width and 0
     * while closed, 0 and width while open.
     */
    private int mNavigateViewOriginOffset;
    private int mPageViewOriginOffset;
    // gesture detection
    private ViewGestureDetector mGestureDetector = new ViewGestureDetector();

    private final FrameLayout mNavigationFrameView;
    private final NavigationView mNavigationView;
    private final ReadingView mReadingView;
    private final ImageView mBackView;

    private final ReadingFeature mReadingFeature;
    private final ReaderFeature mReaderFeature;

    /**
     * The gesture detector sits on the panel frame and stays off until an opening slide ends, so
     * drags over the frame only act while the panel is open.
     */
    public NavigationController(ManagedContextBase context, ReadingView readingView) {
        super(context);
        mReadingFeature = getContext().queryFeature(ReadingFeature.class);
        mReaderFeature = getContext().queryFeature(ReaderFeature.class);
        mNavigationFrameView = (FrameLayout) readingView.findViewById(R.id.reading__reading_view__navigation_frame);
        mReadingView = readingView;

        NavigationGesture bookNavigatInfoGesture = new NavigationGesture(this);
        mGestureDetector.pushGesture(bookNavigatInfoGesture);
        // Forwards to the same three steps as NavigationGesture, so either gesture drives one
        // slide.
        mGestureDetector.pushGesture(new HorizontalTranGesture(new HorizontalTranGesture.OnHorizontalTranListener() {

            @Override
            public void onHorizontalTranStart() {
                onBookNavigatInfoStart();
            }


            @Override
            public void onHorizontalTranRepeat(float dx, float dy) {
                onBookNavigatInfo(dx, dy);
            }


            @Override
            public void onHorizontalTranEnd() {
                onBookNavigatInfoEnd();
            }

        }));
        mGestureDetector.attach(mNavigationFrameView);
        // 默认禁止touch事件
        mGestureDetector.setIsEnabled(false);

        mNavigationView = new NavigationView(getActivity(), null, mReadingFeature, new NavigationView.OnCommandListener() {

            @Override
            public void onExportComments(List<? extends Annotation> acts, List<ContentEntry> videos) {
            }


            @Override
            public void onChapterPurchase(int chapterIndex) {

            }


            @Override
            public void onBookmarkLongClick(List<? extends Annotation> annotationList, Bookmark annotation) {

            }


            @Override
            public void onCommentLongClikc(List<? extends Annotation> annotationList, Comment annotation) {

            }
        });

        mNavigationView.setViewGestureDetector(mGestureDetector);
        // Inserted at index 0, the child position getNavigationView reads back.
        mNavigationFrameView.addView(mNavigationView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mNavigationFrameView);

        mBackView = (ImageView) findViewById(R.id.reading__reading_view__navigation_back);
        mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToReadingView();
            }
        });
    }

    public NavigationView getNavigationView() {
        return (NavigationView) mNavigationFrameView.getChildAt(0);
    }

    public boolean isNavigationShowing() {
        return mNavigationShown;
    }

    /**
     * Ignored while the frame still has an animation, which the end listener clears. A negative
     * last step makes the end step close the panel: from fully open the pages start at the panel
     * width with no drag, so the slide takes width / width * 500 = 500 ms; from closed the
     * distance, and so the duration, is 0.
     */
    public void backToReadingView() {
        if (mNavigationFrameView.getAnimation() == null) {
            onBookNavigatInfoStart();
            // 直接结束动画
            mLastAnimOffset = -1;
            onBookNavigatInfoEnd();
        }
    }

    /**
     * Like backToReadingView, but a positive last step opens the panel; from closed the pages
     * start at 0, so the full width remains and the slide takes 500 ms.
     */
    public void showNavigateView() {
        if (mNavigationFrameView.getAnimation() == null) {
            onBookNavigatInfoStart();
            // 直接结束动画
            mLastAnimOffset = 1;
            onBookNavigatInfoEnd();
        }
    }

    @Override
    protected void onActivityConfigurationChanged(Configuration newConfig) {
        // Waits for the new layout so the panel width is current, then moves the pages to that
        // width again if the panel is open; after an open slide the last step is positive, giving
        // the full width.
        UiUtils.runAfterLayout(mNavigationFrameView, new Runnable() {

            @Override
            public void run() {
                if (mNavigationShown) {
                    final int offset = (Float.compare(mLastAnimOffset, 0.0f) <= 0 ? 0 : mNavigationView.getWidth());
                    animateView(mReadingView.getShowingPagesView(), offset, offset, 0, 0, 0, null);
                }
            }
        });
    }

    /**
     * Takes the back key only while the panel is shown; otherwise returns false so it passes on.
     */
    @Override
    protected boolean onBack() {
        boolean consumed = false;
        if (isNavigationShowing()) {
            // 接管back事件, 直接返回正文
            backToReadingView();
            consumed = true;
        }

        return consumed;
    }

    @Override
    public void onBookNavigatInfoStart() {
        // Any reading mode other than normal or slide show is switched to normal before the panel
        // moves.
        if (!mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_NORMAL) && !mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
            mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
        }

        // 初始化偏移量
        mAnimOffset = 0;
        // A start followed directly by an end, with no drag between, leaves the last step at 0,
        // which the end step treats as closing.
        mLastAnimOffset = 0;
        // When closed, the panel is made visible, initialised and parked one panel width to the
        // left. When open, the pages start shifted right by that width, and refreshPages is called
        // because they were hidden while the panel was open.
        if (!mNavigationShown) {
            mNavigationFrameView.setVisibility(View.VISIBLE);
            mNavigationView.init();
            // 初始化偏移
            mPageViewOriginOffset = 0;
            mNavigateViewOriginOffset = -mNavigationView.getWidth();
            // 按日夜模式设置返回按钮图标
            if (mReadingFeature.inNightMode()) {
                mBackView.setImageResource(R.drawable.reading__reading_view__navigation_back_night);
            } else {
                mBackView.setImageResource(R.drawable.reading__reading_view__navigation_back);
            }
        } else {
            mPageViewOriginOffset = mNavigationView.getWidth();
            mNavigateViewOriginOffset = 0;
            mReadingFeature.refreshPages();
        }

        // Zero-duration animations with fill-after put both views at their start offsets at once.
        animateView(mReadingView.getShowingPagesView(), mPageViewOriginOffset, mPageViewOriginOffset, 0, 0, 0, null);
        animateView(mNavigationFrameView, mNavigateViewOriginOffset, mNavigateViewOriginOffset, 0, 0, 0, null);
    }

    @Override
    public void onBookNavigatInfo(float dx, float dy) {
        // The compound assignment truncates the sum to an int, and a zero step keeps the earlier
        // direction.
        mAnimOffset += dx;
        mLastAnimOffset = (Float.compare(dx, 0.0f) == 0 ? mLastAnimOffset : dx);
        // Clamping keeps both views between the open and closed positions: while open the total
        // stays in [-width, 0], while closed in [0, width]. For a closed 600 px panel, drags
        // adding up to 700 give 600, putting the pages at 600 and the panel at -600 + 600 = 0,
        // fully open.
        if (mNavigationShown) {
            mAnimOffset = (mAnimOffset <= 0 ? mAnimOffset : 0);
            mAnimOffset = (mAnimOffset < -mNavigationView.getWidth() ? -mNavigationView.getWidth() : mAnimOffset);
        } else {
            mAnimOffset = (mAnimOffset >= 0 ? mAnimOffset : 0);
            mAnimOffset = (mAnimOffset > mNavigationView.getWidth() ? mNavigationView.getWidth() : mAnimOffset);
        }

        animateView(mReadingView.getShowingPagesView(), mPageViewOriginOffset + mAnimOffset, mPageViewOriginOffset + mAnimOffset, 0, 0, 0, null);
        animateView(mNavigationFrameView, mNavigateViewOriginOffset + mAnimOffset, mNavigateViewOriginOffset + mAnimOffset, 0, 0, 0, null);
    }

    @Override
    public void onBookNavigatInfoEnd() {
        // A positive last step targets open (pages at width, panel at 0); zero or negative targets
        // closed (pages at 0, panel at -width).
        int toX = (Float.compare(mLastAnimOffset, 0.0f) <= 0 ? 0 : mNavigationView.getWidth());
        int toXNavigate = (Float.compare(mLastAnimOffset, 0.0f) <= 0 ? -mNavigationView.getWidth() : 0);
        // 动画执行时间: 根据距离总长度比来确定时间
        float durartion = (Float.compare(mLastAnimOffset, 0.0f) <= 0 ? (mPageViewOriginOffset + mAnimOffset) : (mNavigationView.getWidth() - (mPageViewOriginOffset + mAnimOffset)));
        // Duration is the remaining distance over the width, times 500 ms. For a 600 px panel
        // dragged 450 px from closed and released opening, 150 px remain: 150 / 600 * 500 = 125
        // ms; released toward closed, 450 px remain, giving 375 ms.
        durartion = durartion * 1.0f / mNavigationView.getWidth() * ANIM_DURATION;

        animateView(mReadingView.getShowingPagesView(), mPageViewOriginOffset + mAnimOffset, toX, 0, 0, (long) durartion, null);
        // Only the panel's animation gets a listener; the pages' animation runs the same duration
        // without one.
        animateView(mNavigationFrameView, mNavigateViewOriginOffset + mAnimOffset, toXNavigate, 0, 0, (long) durartion, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }


            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing drops the fill-after translation, leaving the frame at its layout
                // position, and lets backToReadingView and showNavigateView run again.
                mNavigationFrameView.clearAnimation();
                mNavigationShown = (Float.compare(mLastAnimOffset, 0.0f) > 0);

                // While open, the pages are hidden and the panel takes gestures; while closed it
                // is the reverse, and the pages' translation is dropped so they sit at their
                // layout position.
                if (mNavigationShown) {
                    mGestureDetector.setIsEnabled(true);
                    mReadingView.getShowingPagesView().setVisibility(View.INVISIBLE);
                    mNavigationFrameView.setVisibility(View.VISIBLE);
                } else {
                    // 禁止gesture detector事件
                    mGestureDetector.setIsEnabled(false);
                    mNavigationFrameView.setVisibility(View.INVISIBLE);
                    mReadingView.getShowingPagesView().setVisibility(View.VISIBLE);
                    // 恢复正文原始状态
                    mReadingView.getShowingPagesView().clearAnimation();
                }
            }

        });
    }

    /**
     * Runs one TranslateAnimation on the view, replacing any it already runs. Fill-after keeps the
     * end position, which is how zero-duration calls act as a plain position change; the shift is
     * only drawn and does not move the view's layout.
     */
    private void animateView(View view, float offsetX, float toX, float offsetY, float toY, long duration, final Animation.AnimationListener animListener) {
        TranslateAnimation anim = new TranslateAnimation(offsetX, toX, offsetY, toY);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setAnimationListener(animListener);
        view.startAnimation(anim);
    }
}
