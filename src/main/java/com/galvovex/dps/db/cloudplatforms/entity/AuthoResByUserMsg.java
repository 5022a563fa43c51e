/*
 * Holds four date values as text, set and read directly with no parsing.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * authoResByUser 的返回：书的授权起止日期与最晚激活日期。
 */
public class AuthoResByUserMsg {
	/**
	 * CPUser keeps beginDate, endDate and endDateExtend as long, but here they stay strings, so
	 * comparing them requires parsing both into a common form first.
	 */
	private String beginDate;
	private String endDate;
	private String endDateExtend;
	private String useEndTime;

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndDateExtend() {
		return endDateExtend;
	}

	public void setEndDateExtend(String endDateExtend) {
		this.endDateExtend = endDateExtend;
	}

	public String getUseEndTime() {
		return useEndTime;
	}

	public void setUseEndTime(String useEndTime) {
		this.useEndTime = useEndTime;
	}
}
