/*
 * Plain serializable holder of one category's id, name, total, right and question counts.
 */
package com.galvovex.mobile.study.entity;

import java.io.Serializable;

/**
 * 考题知识点类[用于考试结果数据统计]
 */
public class Category implements Serializable {

    public int categoryId;
    public String categoryName;
    public int totalCount;      // 本知识点总提数
    public int rightCount;      // 本知识点答对数目
    public int qstCount = 0;    // 本知识点考题数据
}
