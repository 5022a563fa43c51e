package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * getBatchCert 的返回：学习中心的批次授权码（data 为 BatchCert_Rs 的 JSON 数组文本）。
 */
public class BatchCert {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
