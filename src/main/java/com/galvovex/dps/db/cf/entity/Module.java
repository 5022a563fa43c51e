/*
 * Holds one module record as ten String properties. Each is read and written through a plain
 * getter and setter with no checks or conversion, so every field stays null until it is set.
 */
package com.galvovex.dps.db.cf.entity;

public class Module {

	private String id;
	private String moduleName;
	private String columnCode;
	private String moduleDesc;
	/**
	 * This flag and isSingleKeyword are kept as text that this class never parses, so callers
	 * decide which values count as true.
	 */
	private String isShowModuleName;
	private String isSingleKeyword;
	private String moduleStyle;
	/**
	 * A single String rather than a collection; nothing in this class splits or parses it.
	 */
	private String tbMobileModuleTagList;
	private String ison;
	/**
	 * Held as text, so if it is sorted as a String, "10" comes before "9"; convert it to a number
	 * first for numeric order.
	 */
	private String orderNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getColumnCode() {
		return columnCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	public String getModuleDesc() {
		return moduleDesc;
	}

	public void setModuleDesc(String moduleDesc) {
		this.moduleDesc = moduleDesc;
	}

	public String getIsShowModuleName() {
		return isShowModuleName;
	}

	public void setIsShowModuleName(String isShowModuleName) {
		this.isShowModuleName = isShowModuleName;
	}

	public String getIsSingleKeyword() {
		return isSingleKeyword;
	}

	public void setIsSingleKeyword(String isSingleKeyword) {
		this.isSingleKeyword = isSingleKeyword;
	}

	public String getModuleStyle() {
		return moduleStyle;
	}

	public void setModuleStyle(String moduleStyle) {
		this.moduleStyle = moduleStyle;
	}

	public String getTbMobileModuleTagList() {
		return tbMobileModuleTagList;
	}

	public void setTbMobileModuleTagList(String tbMobileModuleTagList) {
		this.tbMobileModuleTagList = tbMobileModuleTagList;
	}

	public String getIson() {
		return ison;
	}

	public void setIson(String ison) {
		this.ison = ison;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

}
