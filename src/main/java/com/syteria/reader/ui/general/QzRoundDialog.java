/*
 * Builds a bottom-sheet style popup on a Controller: a full-screen black backdrop that fades to
 * half opacity, and a panel pinned to the bottom that holds caller content with a shadow strip
 * above it. A private state field gates the moves DISMISS or HIDE to TOSHOW to SHOW, then SHOW to
 * TOHIDE to HIDE, then HIDE to DISMISS. Calls made in any other state are ignored, including while
 * an animation is still running. The first activation shows the panel, and dismissing from SHOW
 * hides the panel first, then finishes on the main-thread handler.
 */
package com.syteria.reader.ui.general;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.BoxView;
import com.syteria.reader.common.AnimationHelper;
import com.syteria.readercore.R;

/**
 * 弹出窗口的父类
 * */
public class QzRoundDialog extends Controller {

    protected SpirtControllerListener mListener = null;
    /**
     * Main-thread handler used to post callbacks so they run after the current animation callback
     * returns, not inside it.
     */
    protected final Handler mNotifier = new Handler(Looper.getMainLooper());
    private FrameLayout mDarkBgView; // 半透明窗口背景
    private LinearLayout mSpirtContentContainer; // 用来承载具体内容的容器
    private View mShadowView; // 半透明窗口的阴影
    private RelativeLayout mContentLayout; // 半透明窗口容器
    private enum ControllerState {TOSHOW, SHOW, TOHIDE, HIDE, DISMISS};
    /**
     * Starts at DISMISS so that the first showSpirtContent call is accepted.
     */
    private ControllerState mState = ControllerState.DISMISS;

    public QzRoundDialog(ManagedContextBase context) {
        super(context);
        FrameLayout mainLayout = new FrameLayout(getActivity());
        mDarkBgView = new FrameLayout(getActivity());
        mDarkBgView.setBackgroundColor(Color.BLACK);
        BoxView contentContainer = new BoxView(getActivity(), null);
        mSpirtContentContainer = new LinearLayout(getActivity());
        mSpirtContentContainer.setBackgroundResource(R.drawable.general__shared__menu_bg);
        mSpirtContentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.addView(mSpirtContentContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mShadowView = new ImageView(getActivity());
        mShadowView.setBackgroundResource(R.drawable.general__shared__menu_shadow);
        // The shadow stays hidden until a show begins.
        mShadowView.setVisibility(View.INVISIBLE);
        mContentLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This id lets the shadow's ABOVE rule below refer to the container, so both must use the
        // same value.
        contentContainer.setId(1);
        mContentLayout.addView(contentContainer, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ABOVE, 1);
        mContentLayout.addView(mShadowView, layoutParams);
        mainLayout.addView(mDarkBgView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        mainLayout.addView(mContentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(mainLayout);
    }

    public void setSpirtContent(View view) {
        mSpirtContentContainer.removeAllViews();
        // Removing first keeps at most one content view in the panel, so each call replaces the
        // previous content.
        mSpirtContentContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setSpirtControllerListener(SpirtControllerListener listener) {
        mListener = listener;
    }

    public ControllerState getControllerState() {
        return mState;
    }

    @Override
    protected void onActive(boolean firstActive) {
        // Only the first activation starts the show, and later reactivations leave the current
        // state alone.
        if (firstActive) {
            showSpirtContent();
        }
    }

    protected void dismiss(final Runnable runnable) {
        // 只有hide后再执行dismiss。
        if (mState == ControllerState.HIDE) {
            mState = ControllerState.DISMISS;
            // The listener hears of the dismissal before the runnable, and the runnable is posted
            // rather than run, so it executes after this call returns.
            if (mListener != null) mListener.onDismiss(this);
            if (runnable != null) mNotifier.post(runnable);
        } else if (mState == ControllerState.SHOW) {
            // From SHOW the panel is hidden first with delay on, and the callback re-enters
            // dismiss once the state is HIDE, which then takes the branch above. In TOSHOW or
            // TOHIDE nothing happens and the runnable is dropped.
            hideSpritContent(new Runnable(){
                @Override
                public void run() {
                    dismiss(runnable);
                }
            }, true);
        }
    }

    protected void showSpirtContent() {
        // 只有dismiss或者是hide后执行show。
        if (mState == ControllerState.DISMISS || mState == ControllerState.HIDE) {
            mState = ControllerState.TOSHOW;
            // The panel slides in while the backdrop fades from 0 to 0.5 alpha over the same
            // duration, so both finish together.
            final Animation contentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.general__shared__push_down_in);
            mContentLayout.startAnimation(contentAnimation);
            mShadowView.setVisibility(View.VISIBLE);
            // The state becomes SHOW only when this runs, and until then it stays TOSHOW, so hide
            // and dismiss requests are ignored.
            final Runnable finishRunnable = new Runnable() {
                @Override
                public void run() {
                    mContentLayout.setVisibility(View.VISIBLE);
                    mState = ControllerState.SHOW;
                }
            };
            AnimationHelper.AlphaView(mDarkBgView, 0, 0.5f, contentAnimation.getDuration(), true, finishRunnable);
        }
    }

    protected void hideSpritContent(final Runnable runnable, final boolean delay) {
        // 只有shown后才执行hide。
        if (mState == ControllerState.SHOW) {
            mState = ControllerState.TOHIDE;
            final Animation contentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.general__shared__push_down_out);
            mContentLayout.startAnimation(contentAnimation);
            // The backdrop fades back from 0.5 to 0 alpha over the panel animation's duration and
            // needs no callback, because the panel's own end listener drives the state.
            AnimationHelper.AlphaView(mDarkBgView, 0.5f, 0, contentAnimation.getDuration(), true, null);
            contentAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The state becomes HIDE before the callback runs, so a callback that calls
                    // dismiss finds HIDE and completes.
                    mShadowView.setVisibility(View.INVISIBLE);
                    mState = ControllerState.HIDE;
                    mContentLayout.setVisibility(View.INVISIBLE);
                    if (runnable != null) {
                        // With delay on, the callback is posted to the main handler and runs after
                        // this listener returns. Without it, the callback runs inside the
                        // animation end.
                        if (delay) mNotifier.post(runnable);
                        else runnable.run();
                    }
                }
            });
        }
    }

    /**
     * 窗口关闭后的监听接口
     * */
    public interface SpirtControllerListener {
        /**
         * Called for each dismiss that reaches the HIDE to DISMISS step, before the dismiss
         * runnable is posted.
         */
        public void onDismiss(QzRoundDialog controller);
    }

}
