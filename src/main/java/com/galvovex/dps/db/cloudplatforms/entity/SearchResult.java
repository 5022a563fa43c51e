/*
 * Pairs a page count with one page of rows, both unparsed and possibly null. pages must be parsed
 * before use as a number, and dataList before iterating.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * 搜索的返回：总页数与本页数据（JSON 数组文本）。
 */
public class SearchResult {
	private String pages;
	private String dataList;

	public String getPages() {
		return pages;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public String getDataList() {
		return dataList;
	}

	public void setDataList(String dataList) {
		this.dataList = dataList;
	}
}
