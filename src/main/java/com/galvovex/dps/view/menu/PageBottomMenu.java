/*
 * Bottom bar of the reading page with previous, next, annotation, note and laser pen buttons.
 * Clicks are reported to a ReaderPageTopMenu.ButtonOnClick, and message 0 is scheduled on a
 * handler supplied by setHandler. Note and laser pen are toggles whose state is kept here in
 * isNoteShowing and laserViewShowing, and any other button first switches an open one off. Page
 * turns and closing the laser pen post message 0 three seconds later. Annotation posts it at once,
 * and opening the laser pen only cancels it. setAllButtonClick and setHandler must both be called
 * before any click.
 */
package com.galvovex.dps.view.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;

import java.lang.ref.WeakReference;

public class PageBottomMenu extends FrameLayout {
    /**
     * LOG_TAG
     */
    private static final String TAG = "PageBottomMenu";

    private Context context;
    private WeakReference<Context> mWeakContext;
    private LayoutInflater layoutInflater;
    private ReaderPageTopMenu.ButtonOnClick allButtonOnClick;
    private View btnViews;// 按钮布局

    private BitmapDrawable bitmapDrawable;

    private Handler mHandler;

    public void setAllButtonClick(ReaderPageTopMenu.ButtonOnClick btnButtonOnClick) {
        allButtonOnClick = btnButtonOnClick;
    }

    public Button btnextPage;
    public Button btprePage;
    public Button btnAnnotation;
    private Button mBtnNote;
    private Button mBtnLaserPen;

    /**
     * Time in milliseconds of the last touch on this bar, public so other classes can read it.
     */
    public long touchTime;

    private boolean isNoteShowing = false;
    private boolean laserViewShowing = false;

    public PageBottomMenu(Context context) {
        super(context);
        mWeakContext = new WeakReference<Context>(context);
        this.context = mWeakContext.get();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        btnViews = layoutInflater.inflate(R.layout.page_bottom_menu, null);
        btnAnnotation = (Button) btnViews.findViewById(R.id.btn_annotation);
        btnAnnotation.setOnClickListener(onClickListener);
        btprePage = (Button) btnViews.findViewById(R.id.prepage);
        btprePage.setOnClickListener(onClickListener);
        btnextPage = (Button) btnViews.findViewById(R.id.nextpage);
        btnextPage.setOnClickListener(onClickListener);

        mBtnNote = (Button) btnViews.findViewById(R.id.btn_note);
        mBtnNote.setOnClickListener(onClickListener);

        mBtnLaserPen = (Button) btnViews.findViewById(R.id.btn_laserpen);
        mBtnLaserPen.setOnClickListener(onClickListener);

        initViews();
    }

    /**
     * 按钮点击各类
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 点击其他按钮时,先关闭正在显示的激光笔或注释.
            if (v.getId() != R.id.btn_laserpen) {
                if (laserViewShowing) {
                    allButtonOnClick.buttonClick(R.id.btn_laserpen, false);
                    laserViewShowing = false;
                }
            }
            if (v.getId() != R.id.btn_note) {
                if (isNoteShowing) {
                    allButtonOnClick.buttonClick(R.id.btn_note, false);
                    isNoteShowing = false;
                }
            }

            switch (v.getId()) {
                case R.id.btn_note:
                    // Sends true to open and false to close, then flips the flag so the next tap
                    // does the reverse.
                    if (!isNoteShowing) {
                        allButtonOnClick.buttonClick(R.id.btn_note, true);
                    } else {
                        allButtonOnClick.buttonClick(R.id.btn_note, false);
                    }

                    isNoteShowing = !isNoteShowing;
                    break;
                case R.id.nextpage:
                    // Cancelling and then re-posting restarts the three-second timer, so repeated
                    // page turns keep pushing message 0 back.
                    mHandler.removeMessages(0);
                    allButtonOnClick.buttonClick(v.getId(), true);
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                    break;
                case R.id.prepage:
                    mHandler.removeMessages(0);
                    allButtonOnClick.buttonClick(v.getId(), true);
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                    break;
                case R.id.btn_annotation:
                    mHandler.removeMessages(0);
                    // A zero delay still queues the message, so the handler sees it only after
                    // buttonClick below has returned.
                    mHandler.sendEmptyMessageDelayed(0, 0);
                    allButtonOnClick.buttonClick(v.getId(), true);
                    break;
                case R.id.btn_laserpen:
                    mHandler.removeMessages(0);
                    // Opening sends true and posts nothing, so no message 0 is pending while the
                    // pen is on. Closing posts message 0 for three seconds later and sends false.
                    if (!laserViewShowing) {
                        allButtonOnClick.buttonClick(v.getId(), true);
                    } else {
                        mHandler.sendEmptyMessageDelayed(0, 3000);
                        allButtonOnClick.buttonClick(v.getId(), false);
                    }

                    laserViewShowing = !laserViewShowing;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化窗体
     */
    private void initViews() {
        // Full width, anchored to the bottom-right of this frame, and invisible until showView.
        addView(btnViews, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        setVisibility(View.INVISIBLE);
    }

    /**
     * 显示窗体
     */
    public void showView() {

        setVisibility(View.VISIBLE);
        Animation mAnimation = AnimationUtils.loadAnimation(context,
                com.syteria.readerx.R.anim.push_bottom_in);
        startAnimation(mAnimation);
    }

    /**
     * 隐藏窗体
     */
    public void clearView() {
        Animation mAnimation = AnimationUtils.loadAnimation(context,
                com.syteria.readerx.R.anim.push_bottom_out);
        startAnimation(mAnimation);
        setVisibility(View.INVISIBLE);
    }

    public boolean onTouchEvent(MotionEvent event) {
        touchTime = System.currentTimeMillis();
        LogTag.w("View", touchTime + "");
        return super.onTouchEvent(event);
    }

    public void releaseResource() {
        if (bitmapDrawable != null) {
            bitmapDrawable.getBitmap().recycle();
        }
        if (btnViews != null) {
            btnViews.destroyDrawingCache();
            btnViews.clearAnimation();
            // After this btnViews is null, though the button fields still point at its views.
            btnViews = null;
        }
    }

    public void setHandler(Handler h) {
        mHandler = h;
    }
}
