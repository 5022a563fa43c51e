/*
 * Builds the full reading menu on top of ReadingMenuBase: a top bar, a bottom bar with a page-seek
 * controller inside it, and a frame that replaces both bars with one sub-menu at a time. The
 * options, slide-mode and settings buttons open sub-menus through showSubMenu, while the search,
 * bookshelf and tools buttons call the ReadingFeature directly. onActive activates the seek
 * controller and flies both bars in; onDetachFromStub drops any sub-menu and flies the bars out. A
 * sub-menu counts as showing until detach clears mSubMenu.
 */
package com.syteria.reader.ui.reading;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.sys.MainThread;
import com.syteria.core.ui.UiUtils;
import com.syteria.readercore.R;

@SuppressWarnings("ConstantConditions")
abstract class ReadingMenu extends ReadingMenuBase {
    /**
     * Non-null exactly while a sub-menu is attached; showSubMenu sets it and onDetachFromStub
     * clears it.
     */
    private Controller mSubMenu = null;

    /**
     * Field initializers run after the ReadingMenuBase constructor has set the content view, so
     * these findViewById lookups resolve against that view.
     */
    private final SeekPageController mSeekPageController = new SeekPageController(getContext());
    private final View mTopView = findViewById(R.id.reading__reading_menu_view__top);
    private final View mMainView = findViewById(R.id.reading__reading_menu_bottom_view__main);
    private final FrameLayout mSubMenuFrameView;


    public ReadingMenu(ManagedContextBase mumContext) {
        super(mumContext);
        mSubMenuFrameView = (FrameLayout) findViewById(R.id.reading__reading_menu_bottom_view__sub_menu_frame);
        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.reading__reading_menu_bottom_view__seek_menu_frame);
        View view = mSeekPageController.getContentView();
        mainLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addSubController(mSeekPageController);
        // The seek controller is registered once here; onActive activates it again each time the
        // menu opens.
        activate(mSeekPageController);

        findViewById(R.id.reading__reading_menu_view__search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mReadingFeature.showSearchBar();
            }
        });

        findViewById(R.id.reading__reading_menu_view__shujia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                mReadingFeature.getReaderContext().goHome(null);
            }
        });

        findViewById(R.id.reading__reading_menu_bottom_view__options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubMenu(new ReadingOptionsController(getContext()), null);
            }
        });

        findViewById(R.id.reading__reading_menu_bottom_view__slidemode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubMenu(new ReadingSlideModeChangeController(getContext()), null);
            }
        });

        findViewById(R.id.reading__reading_menu_bottom_view__settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubMenu(new ReadingBrightnessSeekController(getContext()), null);
            }
        });

        findViewById(R.id.reading__reading_menu_bottom_view__tools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReadingFeature.clickToolBtn();
                hide();
            }
        });
    }

    /**
     * Keeps the sub-menu as a child controller and puts its view in the sub-menu frame. It then
     * hides the seek controller and both bars, fades the bars out and fades the frame in.
     */
    @Override
    protected void showSubMenu(Controller subMenu, View anchor) {
        mSubMenu = subMenu;
        addSubController(mSubMenu);
        mSubMenuFrameView.addView(mSubMenu.getContentView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSubMenuFrameView.setVisibility(View.VISIBLE);
        activate(mSubMenu);
        mSeekPageController.hide();
        // The bars become INVISIBLE rather than GONE, so they keep their layout space;
        // onDetachFromStub makes them VISIBLE again before flying them out.
        mTopView.setVisibility(View.INVISIBLE);
        mMainView.setVisibility(View.INVISIBLE);
        UiUtils.fadeViewOut(mTopView, null);
        UiUtils.fadeViewOut(mMainView, null);
        UiUtils.fadeViewIn(mSubMenuFrameView, null);
    }

    @Override
    protected boolean isSubMenuShowing() {
        return mSubMenu != null;
    }

    /**
     * The base version checks only content-view visibility; adding the sub-menu check keeps the
     * menu reported as showing, so hide() still detaches it.
     */
    @Override
    public boolean isShowing() {
        return super.isShowing() || isSubMenuShowing();
    }

    @Override
    protected void onActive(boolean firstActive) {
        activate(mSeekPageController);
        mSeekPageController.refresh();
        // The visibility change and the fly-in animations are posted through MainThread.runLater
        // instead of running inside this call.
        MainThread.runLater(new Runnable() {
            @Override
            public void run() {
                getContentView().setVisibility(View.VISIBLE);
                UiUtils.flyViewInFromTop(mTopView, null);
                UiUtils.flyViewInFromBottom(mMainView, null);
            }
        });
        super.onActive(firstActive);
    }

    /**
     * super runs first, and that runs any pending detach callback from ReadingMenuBase before the
     * sub-menu is torn down.
     */
    @Override
    protected void onDetachFromStub() {
        super.onDetachFromStub();
        mSeekPageController.hide();
        if (mSubMenu != null) {
            removeSubController(mSubMenu);
            mSubMenuFrameView.removeAllViews();
            mSubMenu = null;
        }

        mTopView.setVisibility(View.VISIBLE);
        mMainView.setVisibility(View.VISIBLE);
        MainThread.runLater(new Runnable() {
            @Override
            public void run() {
                UiUtils.flyViewOutToTop(mTopView, null);
                UiUtils.flyViewOutToBottom(mMainView, new Runnable() {
                    @Override
                    public void run() {
                        // The content view is hidden only when the bottom fly-out ends, so the
                        // base isShowing stays true until then.
                        getContentView().setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        mSubMenuFrameView.setVisibility(View.GONE);
        mSubMenuFrameView.removeAllViews();
    }

    @Override
    protected void refreshUi() {
        super.refreshUi();
    }
}
