package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * 云平台接口的返回（data 为原样的 JSON 文本），由 CloudPlatformsUtils 反射填入。
 */
public class CloudData {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
