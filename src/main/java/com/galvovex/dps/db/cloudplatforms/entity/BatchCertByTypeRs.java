/*
 * Holds seven text fields for one batch entry with direct getters and setters and no checks.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * 按类型取得的一个批次授权码（一本书）。
 */
public class BatchCertByTypeRs {
	private String uuid;
	private String type;
	/**
	 * sumNum and useNum are strings, so any arithmetic on them needs parsing first; "5" minus "2"
	 * requires Integer.parseInt on each to give 3.
	 */
	private String sumNum;
	private String useNum;
	/**
	 * canActiveDate, beginDate and endDate are text, and no format is enforced.
	 */
	private String canActiveDate;
	private String beginDate;
	private String endDate;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSumNum() {
		return sumNum;
	}

	public void setSumNum(String sumNum) {
		this.sumNum = sumNum;
	}

	public String getUseNum() {
		return useNum;
	}

	public void setUseNum(String useNum) {
		this.useNum = useNum;
	}

	public String getCanActiveDate() {
		return canActiveDate;
	}

	public void setCanActiveDate(String canActiveDate) {
		this.canActiveDate = canActiveDate;
	}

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
}
