/*
 * Holds one search history entry as three Strings (the searched text, its creation time and a
 * type), all null until set and stored without parsing.
 */
package com.galvovex.dps.db.cf.entity;

public class SearchHistory {
	private String history;
	private String createtime;
	private String historyType;

	public String getHistoryType() {
		return historyType;
	}

	public void setHistoryType(String historyType) {
		this.historyType = historyType;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

}
