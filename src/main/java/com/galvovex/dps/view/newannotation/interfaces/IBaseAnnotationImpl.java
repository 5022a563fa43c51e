/*
 * Per-kind hooks an annotation implementation supplies: its OpenStyle, file path, page number,
 * exit handling, PaintHelperAdapter, view group and background bitmap; JSView returns a temp path
 * and page -1.
 */
package com.galvovex.dps.view.newannotation.interfaces;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.galvovex.dps.view.newannotation.core.PaintHelperAdapter;
import com.galvovex.dps.view.newannotation.models.OpenStyle;

public interface IBaseAnnotationImpl {

	public OpenStyle getOpenStyle();

	public String getFilePath();

	public int getPageNum();

	public void onExit();

	public PaintHelperAdapter getViewHelper();

	public ViewGroup getViewGroup();

	public void setBg(Bitmap mBgBitmap);

}
