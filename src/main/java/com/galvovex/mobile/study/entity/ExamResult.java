/*
 * Serializable record of one exam attempt: paper id, title and score, the user's score, time
 * taken, answer counts, accuracy rate and per-category figures. ExamResultDatabaseBuilder stores
 * only eight of these fields. The counts, rate, subjective scores and category list are not table
 * columns.
 */
package com.galvovex.mobile.study.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 考试信息记录
 */
public class ExamResult implements Serializable {

    public static final long serialVersionUID = 4024884830438257204L;

    public long id = 0;                 // 主键id
    public long paperId;                // 卷 id
    public String paperTitle = "";      // 卷信息(paper title)
    public int paperScore = 0;          // 卷总分
    public int userScore = 0;           // 考试得分
    public String examDatetime;         // 考试日期时间
    public String useTime;              // 答题耗时
    public int totalCount = 0;          // 题目总数目
    public int rightCount = 0;          // 正确答题数目
    public int wrongCount = 0;          // 错误答题数目
    public int subjectiveScore;
    public int unSubjectiveScore;
    public String resultContent;        // 结果详情
    public float rate;                  // 答题正确率
    public List<Category> categoryList; // 考测试类数据
}
