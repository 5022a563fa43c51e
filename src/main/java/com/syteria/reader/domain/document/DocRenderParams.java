/*
 * Mutable bundle of settings passed to Document when it draws pages. The copy constructor and
 * copy() duplicate every field by plain assignment, so a caller can change one flag, such as
 * mWillNotDraw, on a copy without affecting the shared instance. Drawables and the loading string
 * stay shared references between the copy and its source.
 */
package com.syteria.reader.domain.document;

import android.graphics.drawable.Drawable;

public class DocRenderParams {
    public Drawable mBackgroundDrawable = null;
    public Drawable mImageShadowDrawable = null;
    public int mTextColor = 0;                  //整个文档的字体颜色全局变量
    public int mStatusColor = 0;                //电池/时间的
    public int mStatusHeight = 0;
    public int mActiveTextColor = 0;
    public String mLoadingText = null;
    public boolean mOptimizeForNight = false;
    public float mNightAlpha = 1.f;
    public boolean mChsToChtChars = false;
    public boolean mShowBookName = false;
    public boolean mShowChapterName = false;
    public boolean mCollapseHiddenStatus = true;
    public boolean mWillNotDraw = false;

    public DocRenderParams() {
    }

    /**
     * Any newly added field must also be copied here, or copies will silently reset it to its
     * default.
     */
    public DocRenderParams(DocRenderParams params) {
        mBackgroundDrawable = params.mBackgroundDrawable;
        mImageShadowDrawable = params.mImageShadowDrawable;
        mTextColor = params.mTextColor;
        mStatusColor = params.mStatusColor;
        mStatusHeight = params.mStatusHeight;
        mActiveTextColor = params.mActiveTextColor;
        mLoadingText = params.mLoadingText;
        mOptimizeForNight = params.mOptimizeForNight;
        mNightAlpha = params.mNightAlpha;
        mChsToChtChars = params.mChsToChtChars;
        mShowBookName = params.mShowBookName;
        mShowChapterName = params.mShowChapterName;
        mCollapseHiddenStatus = params.mCollapseHiddenStatus;
        mWillNotDraw = params.mWillNotDraw;
    }

    public DocRenderParams copy() {
        return new DocRenderParams(this);
    }
}
