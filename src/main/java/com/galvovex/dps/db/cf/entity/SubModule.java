/*
 * Holds one sub-module row as nine text fields with direct getters and setters; none of them is
 * checked or converted, and each is null until set.
 */
package com.galvovex.dps.db.cf.entity;

/**
 * 首页模块下的子模块（标签，表 submodule）。
 */
public class SubModule {
	private String id;
	/**
	 * moduleId and moduleName are stored separately, so nothing keeps the name in step with the
	 * id.
	 */
	private String moduleId;
	private String tagName;
	private String columnCode;
	private String columnName;
	private String moduleName;
	/**
	 * ison and orderNo are strings; numeric order needs parsing, because "10" sorts before "9" as
	 * text.
	 */
	private String ison;
	private String orderNo;
	/**
	 * tagResourceData is kept as one string, and no parsing of it happens here.
	 */
	private String tagResourceData;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getColumnCode() {
		return columnCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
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

	public String getTagResourceData() {
		return tagResourceData;
	}

	public void setTagResourceData(String tagResourceData) {
		this.tagResourceData = tagResourceData;
	}
}
