/*
 * Operations of the annotation view: opening, previewing or capturing a picture for an epub page,
 * optionally per operator id, working from an EducationRecord, playing a record back and toggling
 * screen recording, plus release, close and destory, with isOpen to query state.
 */
package com.galvovex.dps.view.newannotation.interfaces;

import android.view.ViewGroup;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

public interface IAnnotationView {
    public void playRecord(EducationRecord mBean);

    public void preview(ViewGroup mParent, String filePath);

    public void open(ViewGroup mParent, String epubPath, String epubUuid, int pageNum);

    public void open(ViewGroup mParent, String epubPath, String epubUuid, int pageNum, String operatorId);

    public void capturePic(ViewGroup mParent, final String epubPath, final String epubUuid, final int pageNum);

    public void capturePic(ViewGroup mParent, final String epubPath, final String epubUuid, final int pageNum, final String operatorId);

    public void release();

    public void close();

    public void open(ViewGroup mParent, EducationRecord mBean);

    public void capturePic(ViewGroup mParent, EducationRecord mBean);

    public void destory();

    boolean isOpen();

    public void recordScreen(boolean isShow);

}
