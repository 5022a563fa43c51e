/*
 * Handwritten annotation view contract: open or preview from an EducationRecord or an epub page,
 * read the result as shapes or as a bitmap with or without background, and check hasShapes and
 * isNeedToSave before release.
 */
package com.galvovex.dps.view.newannotation.interfaces;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

/**
 * 手写批注相关接口
 */
public interface IHandlerWriteView {
	void setOnClickListener(View.OnClickListener onClickListener);

	void open(ViewGroup parentView, EducationRecord recordBean);

	void preview(ViewGroup parentView, EducationRecord recordBean);

	void open(ViewGroup parentView, String filePath, String epubUuid,
			int pageNum);

	String getShapes();

	Bitmap getBitmap(boolean bg);

	/**
	 * 判断是否要保存，有可能有预置批注
	 */
	public boolean isNeedToSave();

	public boolean hasShapes();

	public void release();

	void destory();
}
