/*
 * Holds default goods settings as seven strings with accessors. Several fields use upper-case
 * names that the accessors keep.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class Goods {
	// 默认商品
	private String NAME;// 商品名称
	private String FILE_UPLOADPATH;// 文件路径
	private String BaseUrl;
	private String ICON_URL;
	private String data;
	private String netDiskPath;


	/**
	 * Free text with no allowed values enforced.
	 */
	private String payType;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getNAME() {
		return NAME;
	}

	/**
	 * No this. is needed here: Java names are case-sensitive, so the parameter nAME does not
	 * shadow the field NAME.
	 */
	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getFILE_UPLOADPATH() {
		return FILE_UPLOADPATH;
	}

	public void setFILE_UPLOADPATH(String fILE_UPLOADPATH) {
		FILE_UPLOADPATH = fILE_UPLOADPATH;
	}

	public String getBaseUrl() {
		return BaseUrl;
	}

	/**
	 * Same pattern: baseUrl is the parameter and BaseUrl is the field.
	 */
	public void setBaseUrl(String baseUrl) {
		BaseUrl = baseUrl;
	}

	public String getICON_URL() {
		return ICON_URL;
	}

	public void setICON_URL(String iCON_URL) {
		ICON_URL = iCON_URL;
	}

	public String getNetDiskPath() {
		return netDiskPath;
	}

	public void setNetDiskPath(String netDiskPath) {
		this.netDiskPath = netDiskPath;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	
}
