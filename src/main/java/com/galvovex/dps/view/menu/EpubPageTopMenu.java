/*
 * Top bar of the book reading page: an inflated row of back, search, catalog, font and bookmark
 * buttons, hidden until showView slides it in. Back and bookmark clicks go to the ButtonOnClick
 * set through setAllButtonClick. Search and font open popups placed at the clicked button.
 * Catalog, search and font also remove message 0 from the handler given by setHandler, which
 * EpubPageMenu uses to hide the bar. The callback and the handler must both be set before these
 * buttons are pressed. The bookmark icon follows the EpubActivity's ismark state.
 */
package com.galvovex.dps.view.menu;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.menu.font.EpubMenuFontDialog;
import com.galvovex.dps.view.menu.outline.EpubMenuDropDialog;
import com.galvovex.dps.view.menu.search.EpubMenuSearchDialog;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;
import com.galvovex.dps.view.screenshot.ScreenShotManager;

public class EpubPageTopMenu extends FrameLayout {
    /**
     * 所有按钮的单击事件
     */
    public interface ButtonOnClick {
        /**
         * Receives the clicked button's view id and a flag; every call in this class passes true
         * and ignores the result.
         */
        boolean buttonClick(int id, boolean on);
    }

    private Context context;
    private LayoutInflater layoutInflater;
    private ButtonOnClick allButtonOnClick;
    private ScreenShotManager mScreenShotManager;
    private Handler mHandler;
    /**
     * Time in milliseconds of the last touch on this bar, public so other classes can read it.
     */
    public long touchTime;
    private Cover mCover;

    public Cover getCover() {
        return mCover;
    }

    public void setCover(Cover cover) {
        mCover = cover;
    }

    // 图书目录
    private EpubMenuDropDialog mDropDialog = null;
    private EpubMenuSearchDialog mSearchDialog = null;
    private EpubMenuFontDialog mFontDialog = null;

    /**
     * Reused for every getLocationOnScreen call; index 0 holds x and index 1 holds y.
     */
    private int[] location = new int[2];


    private RelativeLayout btnViews;// 按钮布局

    public EpubPageTopMenu(Context context) {
        super(context);
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        btnViews = (RelativeLayout) layoutInflater.inflate(R.layout.page_top_menu_epubreader, null);

        Button btnBack = (Button) btnViews.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClickListener);
        Button btnSearch = (Button) btnViews.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(onClickListener);
        Button btnCatalog = (Button) btnViews.findViewById(R.id.btn_catalog);
        btnCatalog.setOnClickListener(onClickListener);
        Button btnFont = (Button) btnViews.findViewById(R.id.btn_font);
        btnFont.setOnClickListener(onClickListener);
        Button btnMark = (Button) btnViews.findViewById(R.id.btn_mark);
        btnMark.setOnClickListener(onClickListener);

        initViews();
    }


    /**
     * 初始化窗体
     */
    private void initViews() {
        // The bar fills the width at a height of AndroidUtils.transform(48) and starts invisible,
        // so nothing shows until showView.
        addView(btnViews, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtils.transform(48)));
        setVisibility(View.INVISIBLE);
    }


    /**
     * 显示窗体
     */
    public void showView() {
        Log.i("showview", "visible=====>>>>>");
        Animation mAnimation = AnimationUtils.loadAnimation(context, com.syteria.readerx.R.anim.push_top_in);
        startAnimation(mAnimation);
        setVisibility(View.VISIBLE);
        // The bookmark icon is refreshed on every show, since the mark state can change while the
        // bar is hidden.
        updateButtonState();
    }

    /**
     * 隐藏窗体
     */
    public void clearView() {
        Animation mAnimation = AnimationUtils.loadAnimation(context, com.syteria.readerx.R.anim.push_top_out);
        startAnimation(mAnimation);
        setVisibility(View.INVISIBLE);
    }

    public boolean onTouchEvent(MotionEvent event) {
        touchTime = System.currentTimeMillis();
        LogTag.w("View", touchTime + "");
        return super.onTouchEvent(event);
    }

    public void releaseResource() {
        // Call this only once the bar is no longer used: showView and the bookmark click both read
        // btnViews, which is null afterwards.
        if (btnViews != null) {
            btnViews.destroyDrawingCache();
            btnViews.clearAnimation();
            btnViews = null;
        }
    }



    /**
     * 所有按钮的单击事件
     *
     * @param btnButtonOnClick
     */
    public void setAllButtonClick(ButtonOnClick btnButtonOnClick) {
        allButtonOnClick = btnButtonOnClick;
    }

    ButtonOnClickListener onClickListener = new ButtonOnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    allButtonOnClick.buttonClick(v.getId(), true);
                    break;
                case R.id.btn_catalog:
                    // Catalog only cancels the pending auto-hide; this branch opens no dialog.
                    mHandler.removeMessages(0);
                    break;

                case R.id.btn_search:
                    mHandler.removeMessages(0);
                    v.getLocationOnScreen(location);
                    // The popup is built once, using the button's screen position from the first
                    // click, and then reused. Later clicks show it at that same position.
                    if (mSearchDialog == null)
                        mSearchDialog = new EpubMenuSearchDialog(EpubPageTopMenu.this, location[0], location[1], context);
                    mSearchDialog.showPopupWindow();
                    break;
                case R.id.btn_font:
                    mHandler.removeMessages(0);
                    v.getLocationOnScreen(location);
                    if (mFontDialog == null)
                        mFontDialog = new EpubMenuFontDialog(EpubPageTopMenu.this, location[0], location[1], context);
                    mFontDialog.showPopupWindow();
                    break;
                case R.id.btn_mark:
                    // The callback runs first, and the icon is then chosen from ismark() as it
                    // stands after the callback.
                    allButtonOnClick.buttonClick(v.getId(), true);
                    Button mBtn = (Button) btnViews.findViewById(R.id.btn_mark);
                    if (((EpubActivity) context).ismark()) {
                        mBtn.setBackgroundResource(R.drawable.topmenu_bookmark);
                    } else {
                        mBtn.setBackgroundResource(R.drawable.topmenu_bookmark_marked);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A marked page shows topmenu_bookmark_marked and an unmarked one shows topmenu_bookmark; this
     * needs btnViews, so it cannot run after releaseResource.
     */
    public void updateButtonState() {
        Button mBtn = (Button) btnViews.findViewById(R.id.btn_mark);
        if (((EpubActivity) context).ismark()) {
            mBtn.setBackgroundResource(R.drawable.topmenu_bookmark_marked);
        } else {
            mBtn.setBackgroundResource(R.drawable.topmenu_bookmark);
        }
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }
}
