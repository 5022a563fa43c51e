/*
 * Orders records by share state from highest to lowest, newest first within the same state: state
 * 1 comes before state 0 because rhs minus lhs is then negative.
 */
package com.galvovex.dps.view.eduactionrecord.util;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.Comparator;

public class ComparatorByShareState implements Comparator<EducationRecord> {


    /**
     * 重写compare方法，根据EducationRecord里面的ShareState来排序。
     */
    @Override
    public int compare(EducationRecord lhs, EducationRecord rhs) {

        return rhs.getShareState() == lhs.getShareState() ? Long.compare(rhs.getTimeCreated(), lhs.getTimeCreated()):rhs.getShareState() - lhs.getShareState();
    }
}
