/*
 * Serializable record of one exam paper: the paper's own columns (title, time, score, author,
 * source, code) plus the state of an attempt at it (start time, elapsed milliseconds, score,
 * finish flag and the question reached on exit). Every field is read and written through plain
 * accessors with no validation, so callers must keep the values consistent themselves.
 */
package com.galvovex.mobile.study.entity;

import java.io.Serializable;

/**
 * 试卷, columns in PaperDatabaseBuilder
 */
public class Paper implements Serializable {

    private static final long serialVersionUID = 1L;

    private long paperId;          // 卷id
    private int order;             // 排序id
    private String title;          // 卷名称
    private int time;              // 卷耗时
    private int score;             // 卷总分
    private String author;         // 卷提供者
    private String examTime;       // 考试开始时间
    /**
     * Elapsed time is held as a long count of milliseconds, separate from the int time field.
     */
    private long examUseTime;      // 已用时间 ms
    /**
     * Boxed but starting at 0, so a paper whose score was never set reports 0 rather than null;
     * setExamScore can still store null, and unboxing that null would throw NullPointerException.
     */
    private Integer examScore = 0; // 考试得分
    private int orderRule;
    /**
     * Defaults to 1, so a new Paper counts as finished or not started until a caller sets 0 to
     * mark an interrupted attempt; exitQstId is then the question to return to.
     */
    private int finishFlag = 1;    // 0 中断, 1 已交卷或未开始
    private int exitQstId;         // 退出时的题目序号
    private int type;
    private String source;
    private String remark;
    private String code;

    public long getPaperId() { return paperId; }
    public void setPaperId(long paperId) { this.paperId = paperId; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getExamTime() { return examTime; }
    public void setExamTime(String examTime) { this.examTime = examTime; }
    public long getExamUseTime() { return examUseTime; }
    public void setExamUseTime(long examUseTime) { this.examUseTime = examUseTime; }
    public Integer getExamScore() { return examScore; }
    public void setExamScore(Integer examScore) { this.examScore = examScore; }
    public int getOrderRule() { return orderRule; }
    public void setOrderRule(int orderRule) { this.orderRule = orderRule; }
    public int getFinishFlag() { return finishFlag; }
    public void setFinishFlag(int finishFlag) { this.finishFlag = finishFlag; }
    public int getExitQstId() { return exitQstId; }
    public void setExitQstId(int exitQstId) { this.exitQstId = exitQstId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
}
