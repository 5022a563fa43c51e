/*
 * Orders records so those on the page given to the constructor come first, newest first by
 * creation time, followed by all other records in ascending page order. With current page 5,
 * records on pages 7, 5 and 2 sort as 5, 2, 7.
 */
package com.galvovex.dps.view.eduactionrecord.util;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.Comparator;

public class ComparatorByPageNum implements Comparator<EducationRecord> {

    /**
     *  当前页码
     */
    private int pageNum;

    /**
     *  构造方法
     *  @param currentPageNum 当前页码
     */
    public ComparatorByPageNum(int currentPageNum) {
        pageNum = currentPageNum;
    }

    /**
     * 重写compare方法，根据EducationRecord里面的pageNum来排序。
     */
    @Override
    public int compare(EducationRecord lhs, EducationRecord rhs) {

        return lhs.getPageNum() != pageNum && rhs.getPageNum() != pageNum ? lhs.getPageNum() - rhs.getPageNum()//按页码排序
                :lhs.getPageNum()==pageNum&&rhs.getPageNum()!=pageNum?-1//当前页排在前面
                :lhs.getPageNum()!=pageNum&&rhs.getPageNum()==pageNum?1
                :Long.compare(rhs.getTimeCreated(), lhs.getTimeCreated());//时间新的排在前面

    }
}
