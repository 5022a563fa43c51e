/*
 * Holds a keyword, an id and three counters (daycnt, moncnt and totalcnt) as plain String
 * properties with getters and setters. The counters are text, not numbers, and none is derived
 * from another, so any sum or comparison needs the caller to parse them first.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class HotSearch {

	private String id;

	private String daycnt;

	private String moncnt;

	private String totalcnt;

	private String keyword;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDaycnt() {
		return daycnt;
	}

	public void setDaycnt(String daycnt) {
		this.daycnt = daycnt;
	}

	public String getMoncnt() {
		return moncnt;
	}

	public void setMoncnt(String moncnt) {
		this.moncnt = moncnt;
	}

	public String getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(String totalcnt) {
		this.totalcnt = totalcnt;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
