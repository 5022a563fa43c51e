package com.galvovex.dps.view.eduactionrecord.util;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.Comparator;

/**
 * Orders records newest first by creation time.
 */
public class ComparatorByCreateTime implements Comparator<EducationRecord> {


    /**
     * 重写compare方法，根据EducationRecord里面的时间来排序。
     * 时间新的排在前面
     */
    @Override
    public int compare(EducationRecord lhs, EducationRecord rhs) {
        // A positive result puts lhs after rhs, so with lhs 1000 and rhs 2000 the result is positive
        // and the newer rhs comes first.
        return Long.compare(rhs.getTimeCreated(), lhs.getTimeCreated());
    }
}
