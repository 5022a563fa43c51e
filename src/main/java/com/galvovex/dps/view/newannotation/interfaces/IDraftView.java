/*
 * Draft doodle view contract: open empty, from saved shapes or from an EducationRecord, then
 * close, release or destory; an OnExitListener can be attached.
 */
package com.galvovex.dps.view.newannotation.interfaces;

import android.view.ViewGroup;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

/**
 * 草稿涂鸦相关接口
 */
public interface IDraftView {

	public void open(ViewGroup parentView, EducationRecord mRecordBean);

	public void open(ViewGroup parentView);

	public void open(ViewGroup parentView, String shapes);

	public void close();

	public void release();

	public void destory();

	void setOnExitListener(OnExitListener onExitListener);
}
