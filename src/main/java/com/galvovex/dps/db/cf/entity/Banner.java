/*
 * Carries one banner row as nine text fields behind direct getters and setters with no checks;
 * every field stays null until it is set.
 */
package com.galvovex.dps.db.cf.entity;

/**
 * 首页推荐图（表 banner）。
 */
public class Banner {
	/**
	 * Nothing here ties id, columnCode and schoolCode together; each one is set on its own.
	 */
	private String id;
	private String columnName;
	private String columnCode;
	private String bannerPic;
	/**
	 * isShow, orderNo and isHomeSchoolBanner are held as text, not as boolean or int, so callers
	 * must parse them; ordering by orderNo as strings puts "10" before "9".
	 */
	private String isShow;
	private String orderNo;
	private String url;
	private String schoolCode;
	private String isHomeSchoolBanner;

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

	public String getBannerPic() {
		return bannerPic;
	}

	public void setBannerPic(String bannerPic) {
		this.bannerPic = bannerPic;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getIsHomeSchoolBanner() {
		return isHomeSchoolBanner;
	}

	public void setIsHomeSchoolBanner(String isHomeSchoolBanner) {
		this.isHomeSchoolBanner = isHomeSchoolBanner;
	}
}
