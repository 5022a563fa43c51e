/*
 * Plain holder for one question-type heading inside a paper: its own titleId, display name, the
 * paperId that links it to a Paper, and an orderId. Unlike Paper, it is not Serializable.
 */
package com.galvovex.mobile.study.entity;

/**
 * 试卷中的题型标题, columns in QTypeTitleDatabaseBuilder
 */
public class QTypeTitle {

    private long titleId;
    private String titleName;
    private long paperId;
    private int orderId;

    public long getTitleId() { return titleId; }
    public void setTitleId(long titleId) { this.titleId = titleId; }
    public String getTitleName() { return titleName; }
    public void setTitleName(String titleName) { this.titleName = titleName; }
    public long getPaperId() { return paperId; }
    public void setPaperId(long paperId) { this.paperId = paperId; }
    public int getOrderId() { return orderId; }
    public void setOrderId(int orderId) { this.orderId = orderId; }
}
