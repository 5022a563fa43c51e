/*
 * Hosts one icon annotation's popup. initialize builds an IconButton for each icon box and a
 * PopupContainer for each status. respondByClickIconButton then routes a button's action (jump to
 * a position, next, previous, or none) to those containers. mPopupContainerIndex tracks the
 * NEXT/PREV position, and mLstClickBtn tracks the last shown container; resetAll and resetExcept
 * use mLstClickBtn to reset that container and destroy its matching icon button. setCloseButton
 * must run before initialize for the buttons to get the close image, and initialize must run
 * before onRender, releaseResources or destroy.
 */
package com.galvovex.dps.view.plugins.popup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.popup.IconAnnotation;
import com.galvovex.cebx.internal.domain.plugin.popup.MultiStatusInfo;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.outline.OutlineView;
import com.galvovex.dps.view.plugins.panim.MultiOrientationScrollView;

import java.util.ArrayList;

/**
 * 弹窗view
 * 
 */
public class PopupContentView extends FrameLayout implements PluginView<IconAnnotation> {
    private final String TAG = "PopupContentView";
    /**
     * Action strings compared in respondByClickIconButton; any other non-null action does nothing
     * there.
     */
    public static final String ACTION_POS = "ACTION_POS";
    public static final String ACTION_NEXT = "ACTION_NEXT";
    public static final String ACTION_PREV = "ACTION_PREV";
    private IconAnnotation mIconAnnotationEntity;
    private Context mContext;
    /** 画板宽度 和 高度 */
    private int mPageWidth;
    private int mPageHeight;

    private MultiOrientationScrollView mMultiOrientationScrollView;
    private OutlineView.OutlineOnClickListener mOutlineOnClickListener;

    /** 关闭弹窗状态的按钮 */
    private ImageView ivClosedButton;

    /** 弹窗按钮的数目 */
    private int mIconButtonNum;
    private ArrayList<IconButton> mIconButtons;
    /** 弹窗内容按钮的是不是显示第一个 */
    private boolean isShowFirstStatus;

    /**不同弹窗内容之间是否是互斥的*/
    private boolean isMutex;
    /** 弹窗背景是否是按钮才关闭 */
    private boolean isCloseByButton;
    /** 弹窗背景的数目 */
    private int mPopupContainerNum;
    private ArrayList<PopupContainer> mPopupContainers;

    /** 背景弹窗多态展现的索引 */
    private int mPopupContainerIndex;

    /** 记录最近点击的按钮 */
    private int mLstClickBtn = -1;

    private ReaderLayout mReaderLayout;

    /**
     * pw and ph are stored as the page size and handed to every PopupContainer built in
     * initialize.
     */
    public PopupContentView(Context context, int pw, int ph, OutlineView.OutlineOnClickListener outlineOnClickListener) {
        super(context);
        mContext = context;
        mPageWidth = pw;
        mPageHeight = ph;
        mOutlineOnClickListener = outlineOnClickListener;

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void initialize(IconAnnotation data) {
        this.mIconAnnotationEntity = data;
        // 初始时不是可见的，让它隐藏
        if (!mIconAnnotationEntity.isFirstVisible()) {
            setVisibility(View.INVISIBLE);
        }
        // The loop reads this many entries of getIconBoxs, so that list must hold at least
        // getIcoNum boxes.
        mIconButtonNum = mIconAnnotationEntity.getIcoNum();
        LogTag.d(TAG, "弹出内容按钮的数目： " + mIconButtonNum);
        mIconButtons = new ArrayList<IconButton>();
        // 初始化所有的弹窗按钮
        for (int i = 0; i < mIconButtonNum; i++) {
            IconButton tIconButton = new IconButton(this, mContext,
                    mIconAnnotationEntity.getIconBoxs().get(i),
                    mIconAnnotationEntity.isIcoFlash(), mIconAnnotationEntity.getId());
            // Passes whatever setCloseButton stored; if it has not been called yet, each button
            // gets null.
            tIconButton.setCloseButton(ivClosedButton);
            mIconButtons.add(tIconButton);
            this.addView(mIconButtons.get(i));
        }

        // Highlights the first button; with zero icon boxes this get(0) throws
        // IndexOutOfBoundsException.
        mIconButtons.get(0).setIconHightlight();
        // 初始化弹窗展示内容
        MultiStatusInfo tMSI = mIconAnnotationEntity.getMuliStatusInfo();
        isMutex = tMSI.isMutex();
        isCloseByButton = tMSI.isCloseByButton();
        isShowFirstStatus = tMSI.isShowFirstStatus();
        mPopupContainerNum = tMSI.getStatusNum();
        LogTag.d(TAG, " 弹邮内容状态数： " + mPopupContainerNum + ";是否允许按钮关闭：" + isCloseByButton);

        mPopupContainers = new ArrayList<PopupContainer>();
        for (int i = 0; i < mPopupContainerNum; i++) {
            PopupContainer tPopupCotainer = new PopupContainer(this, mContext,
                    tMSI.getPopupObjects().get(i), mOutlineOnClickListener, mPageWidth, mPageHeight);
            mPopupContainers.add(tPopupCotainer);
        }
        // -1 means no status is selected, so the first NEXT shows container 0 and the first PREV
        // wraps to the last container.
        mPopupContainerIndex = -1;
    }

    /**
     * 根据按钮动作的类型 和 动作执行的目的地做出响应
     *
     * @param action
     *            动作的类型
     * @param index
     *            动作执行的目的地
     */
    public void respondByClickIconButton(String action, int index) {
        LogTag.d(TAG, "index: " + index);
        LogTag.d(TAG, "状态之间是否互斥" + isMutex);
        LogTag.d(TAG, "按钮的类型" + action);
        LogTag.d(TAG, "当 " + "状态的索引： " + mPopupContainerIndex + ",  状态的总数： " + mPopupContainerNum);
        // POS shows container index directly; in mutex mode resetExcept first resets the
        // previously shown container and records index as the last click.
        if (ACTION_POS.equals(action)) {
            if (isMutex) {
                resetExcept(index);
            }
            mPopupContainers.get(index).respond();
        } else if (ACTION_NEXT.equals(action)) {
            // With a single status, NEXT calls respond on container 0 and leaves the index
            // untouched.
            if (mPopupContainerNum == 1) {
                mPopupContainers.get(0).respond();
            } else if (isMutex == true) {
                // Mutex NEXT cycles the index from 0 to num. At index == num, resetAll runs and no
                // container responds, which gives an all-closed step; one past num wraps to 0.
                // With 3 statuses, the steps go 0, 1, 2, closed, 0, and the previous container is
                // reset before each step.
                mPopupContainerIndex++;
                if (mPopupContainerIndex > mPopupContainerNum) {
                    mPopupContainerIndex = 0;
                }
                resetAll();
                if (mPopupContainerIndex < mPopupContainerNum) {
                    mPopupContainers.get(mPopupContainerIndex).respond();
                    mLstClickBtn = mPopupContainerIndex;
                }
            } else {
                // Non-mutex NEXT calls respond on each next container without resetting earlier
                // ones; resetAll runs only on the index == num step, and mLstClickBtn is not
                // updated.
                mPopupContainerIndex++;
                if (mPopupContainerIndex > mPopupContainerNum) {
                    mPopupContainerIndex = 0;
                }
                if (mPopupContainerIndex == mPopupContainerNum) {
                    resetAll();
                }
                if (mPopupContainerIndex < mPopupContainerNum) {
                    mPopupContainers.get(mPopupContainerIndex).respond();
                }
            }

        } else if (ACTION_PREV.equals(action)) {
            if (mPopupContainerNum == 1) {
                mPopupContainers.get(0).respond();
            } else if (isMutex == true) {
                // Mutex PREV cycles the other way, with -1 as the closed step: with 3 statuses,
                // starting from -1 it goes 2, 1, 0, closed, 2.
                mPopupContainerIndex--;
                if (mPopupContainerIndex < -1) {
                    mPopupContainerIndex = mPopupContainerNum - 1;
                }
                resetAll();
                if (mPopupContainerIndex > -1) {
                    mPopupContainers.get(mPopupContainerIndex).respond();
                    mLstClickBtn = mPopupContainerIndex;
                }
            } else {
                // Non-mutex PREV calls resetAll only when the index lands on -1.
                mPopupContainerIndex--;
                if (mPopupContainerIndex < -1) {
                    mPopupContainerIndex = mPopupContainerNum - 1;
                }
                if (mPopupContainerIndex == -1) {
                    resetAll();
                }
                if (mPopupContainerIndex > -1) {
                    mPopupContainers.get(mPopupContainerIndex).respond();
                }
            }
        } else if (action == null) {
            // A null action shows container index with no reset and no update of mLstClickBtn.
            mPopupContainers.get(index).respond();
        }
    }

    /**
     * 绘制按钮、弹窗内容
     */
    @Override
    public void onRender() {
        for (int i = 0; i < mIconButtonNum; i++) {
            mIconButtons.get(i).onRender();
        }
        for (int i = 0; i < mPopupContainerNum; i++) {
            mPopupContainers.get(i).onRender();
        }

        // Puts the index back to -1 so that NEXT/PREV restart from the first or last status after
        // each render.
        mPopupContainerIndex = -1;
        // With isShowFirstStatus set and at least one container, resetAll resets the container
        // recorded in mLstClickBtn, if any.
        if (isShowFirstStatus == true && (!mPopupContainers.isEmpty())) {
            resetAll();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void playAnimation() {
    }

    @Override
    public void releaseResources() {
        // Restores the initial visibility and sets the index to 0, where onRender uses -1; each
        // button and container is destroyed and then released.
        clearAnimation();
        if (!mIconAnnotationEntity.isFirstVisible()) {
            setVisibility(View.INVISIBLE);
        }
        mPopupContainerIndex = 0;

        for (int i = 0; i < mIconButtonNum; i++) {
            mIconButtons.get(i).destroy();
            mIconButtons.get(i).releaseResources();
        }
        for (int i = 0; i < mPopupContainerNum; i++) {
            mPopupContainers.get(i).destroy();
            mPopupContainers.get(i).releaseResources();
        }
    }

    @Override
    public void destroy() {
        // Unlike releaseResources, this only calls destroy on the children; visibility and both
        // indexes stay as they are.
        this.getView().clearAnimation();
        for (int i = 0; i < mIconButtonNum; i++) {
            mIconButtons.get(i).destroy();
        }
        for (int i = 0; i < mPopupContainerNum; i++) {
            mPopupContainers.get(i).destroy();
        }
    }

    /**
     * 重置最近点击的元素及其按钮
     */
    public void resetAll() {
        // Only the container at mLstClickBtn is reset. mLstClickBtn is set in resetExcept and by
        // mutex NEXT/PREV steps, so before any such click no container matches. mLstClickBtn itself
        // is not cleared.
        for (int i = 0; i < mPopupContainerNum; i++) {
            if (i == mLstClickBtn) {
                mPopupContainers.get(i).reset();
            }
        }
        // Destroys only the first icon button whose box has an actionPosIndex equal to
        // mLstClickBtn; the break stops at that match.
        for (int i = 0; i < mIconButtonNum; i++) {
            if (mIconAnnotationEntity.getIconBoxs().get(i).getActionPosIndex() == mLstClickBtn) {
                mIconButtons.get(i).destroy();
                Log.i("reset", "mIconButtons的下标" + i);
                break;
            }
        }
    }

    /**
     * 重置除指定元素之外的其他元素
     * 
     * @param index
     */
    public void resetExcept(int index) {
        // Skipped when nothing was shown yet (-1) or when the same index is clicked again, so
        // re-clicking a button does not reset its own container.
        if (mLstClickBtn != -1 && mLstClickBtn != index) {
            mPopupContainers.get(mLstClickBtn).reset();
        }
        for (int i = 0; i < mIconButtonNum; i++) {
            if (mIconAnnotationEntity.getIconBoxs().get(i).getActionPosIndex() == mLstClickBtn
                    && mLstClickBtn != index) {
                mIconButtons.get(i).destroy();
                Log.i("reset", "mIconButtons的下标" + i);
                break;
            }
        }
        Log.i("reset", "mLstClickBtn的下标" + mLstClickBtn + "当前点击的" + index);
        // Recorded after the resets, so the next call compares against this click.
        mLstClickBtn = index;
    }

    /**
     * 是否所有元素都在显示
     */
    public boolean isAllViewDisplay() {
        // With zero containers the loop never runs and this returns true; isAllViewUndisplay
        // likewise returns true.
        boolean isAllDisplay = true;
        for (int i = 0; i < mPopupContainerNum; i++) {
            if (!mPopupContainers.get(i).isDisplay()) {
                isAllDisplay = false;
                break;
            }
        }
        return isAllDisplay;
    }

    /**
     * 是否所有元素都已隐藏
     */
    public boolean isAllViewUndisplay() {
        boolean isAllUndisplay = true;
        for (int i = 0; i < mPopupContainerNum; i++) {
            if (mPopupContainers.get(i).isDisplay()) {
                isAllUndisplay = false;
                break;
            }
        }
        return isAllUndisplay;
    }

    public boolean isClosedByButton() {
        return isCloseByButton;
    }

    /** 图标按钮的数目 */
    public int getIconButtonNum() {
        return mIconButtonNum;
    }

    // 图片 或者是 视频数目
    public int getPopupContainerNum() {
        return mPopupContainerNum;
    }

    public int getPageWidth() {
        return mPageWidth;
    }

    public int getPageHeight() {
        return mPageHeight;
    }

    /**
     * Reads the annotation, so initialize must have run first.
     */
    public int getViewId() {
        return mIconAnnotationEntity.getId();
    }

    public void setCloseButton(ImageView ivClosedButton) {
        this.ivClosedButton = ivClosedButton;
    }

}
