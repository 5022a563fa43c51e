/*
 * Holds one navigation tab row as eleven text fields with direct getters and setters and no
 * checks, so each value comes back exactly as it was set and is null until assigned.
 */
package com.galvovex.dps.db.cf.entity;

/**
 * 底部导航 TAB（表 navtab）。
 */
public class NavTab {
	private String id;
	private String columnName;
	private String columnCode;
	private String columnDesc;
	/**
	 * ison and orderno are strings, not boolean or int; a caller that sorts tabs must parse
	 * orderno, because string order puts "10" before "2".
	 */
	private String ison;
	private String orderno;
	/**
	 * icon, iconClick, localIcon and localIconClick are four separate fields; setting a remote
	 * icon does not fill or clear its local counterpart.
	 */
	private String icon;
	private String iconClick;
	private String localIcon;
	private String localIconClick;
	/**
	 * createtime is also text, and no format is imposed here.
	 */
	private String createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnCode() {
		return columnCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	public String getColumnDesc() {
		return columnDesc;
	}

	public void setColumnDesc(String columnDesc) {
		this.columnDesc = columnDesc;
	}

	public String getIson() {
		return ison;
	}

	public void setIson(String ison) {
		this.ison = ison;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconClick() {
		return iconClick;
	}

	public void setIconClick(String iconClick) {
		this.iconClick = iconClick;
	}

	public String getLocalIcon() {
		return localIcon;
	}

	public void setLocalIcon(String localIcon) {
		this.localIcon = localIcon;
	}

	public String getLocalIconClick() {
		return localIconClick;
	}

	public void setLocalIconClick(String localIconClick) {
		this.localIconClick = localIconClick;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
