/*
 * Uses a ViewFlipper as a navigation stack: pushView appends a child and advances to it with
 * left-push animations, showPrevious goes back with right-push animations, and popView removes the
 * last child. The four animations are loaded once. showNext and showPrevious reinstall them on
 * each call, because the no-animation variants set the flipper's animations to null. Callers can
 * follow the in animation of a push or back move through a one-shot listener.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.syteria.readercore.R;

/**
 * Stack view which can be pushed by a view.
 * */
public class QzStackView extends ViewFlipper {

    private final Animation mLeftInAnimation;
    private final Animation mLeftOutAnimation;
    private final Animation mRightInAnimation;
    private final Animation mRightOutAnimation;

    public QzStackView(Context context) {
        this(context, null);
    }

    public QzStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeftInAnimation = AnimationUtils.loadAnimation(context, R.anim.page_push_left_in);
        mLeftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.page_push_left_out);
        mRightInAnimation = AnimationUtils.loadAnimation(context, R.anim.page_push_right_in);
        mRightOutAnimation = AnimationUtils.loadAnimation(context, R.anim.page_push_right_out);
    }

    public void showPreviousWithoutAnimation() {
        setInAnimation(null);
        setOutAnimation(null);
        super.showPrevious();
    }

    public void showNextWithoutAnimation() {
        setInAnimation(null);
        setOutAnimation(null);
        super.showNext();
    }

    public void pushView(View view, boolean animated) {
        pushView(view, animated, null);
    }

    public void pushView(View view, boolean animated, final Animation.AnimationListener listener) {
        // The wrapper forwards events to the caller's listener and detaches itself on end, so a
        // later push without a listener does not call it again.
        if (animated && listener != null) {
            mLeftInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    listener.onAnimationRepeat(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onAnimationEnd(animation);
                    mLeftInAnimation.setAnimationListener(null);
                }
            });
        }
        // The view goes to the end of the children. showNext moves one position forward and
        // ViewFlipper wraps from last to first, so the new view is displayed only when the last
        // child was showing before the push.
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        if (animated) {
            showNext();
        } else {
            showNextWithoutAnimation();
            // Without animation, the end callback fires at once with a null Animation argument, so
            // listeners must accept null.
            if (listener != null)
                listener.onAnimationEnd(null);
        }
    }

    /**
     * Removes and returns the child at the highest index, or returns null with no children. This
     * method itself calls neither showPrevious nor showNext.
     */
    public View popView() {
        View view = null;
        int count = getChildCount();
        if (count > 0) {
            view = getChildAt(count - 1);
            removeView(view);
        }
        return view;
    }

    public void showPrevious(boolean animated, final Animation.AnimationListener listener) {
        if (animated) {
            if (listener != null) {
                // Same one-shot wrapping as in pushView, on the right-in animation used when
                // moving back.
                mRightInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        listener.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        listener.onAnimationRepeat(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        listener.onAnimationEnd(animation);
                        mRightInAnimation.setAnimationListener(null);
                    }
                });
            }
            showPrevious();
        } else {
            // No listener is called on this path, unlike the unanimated push.
            showPreviousWithoutAnimation();
        }
    }

    @Override
    public void showNext() {
        // Set on every call because the without-animation methods leave the flipper's animations
        // as null.
        setInAnimation(mLeftInAnimation);
        setOutAnimation(mLeftOutAnimation);
        super.showNext();
    }

    @Override
    public void showPrevious() {
        setInAnimation(mRightInAnimation);
        setOutAnimation(mRightOutAnimation);
        super.showPrevious();
    }

}
