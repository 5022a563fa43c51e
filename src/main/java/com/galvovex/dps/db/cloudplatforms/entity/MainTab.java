package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * getMainTab 的返回，data 为底部 TAB 列表的 JSON 文本。
 */
public class MainTab {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
