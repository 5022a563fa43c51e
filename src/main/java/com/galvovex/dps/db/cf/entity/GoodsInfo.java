/*
 * Carries the data for one goods detail view as nineteen fields behind direct getters and setters,
 * with no validation or conversion. Eighteen of them are text, including price, price1, shopcarNum
 * and intSalesStatus, so any arithmetic or comparison on them needs parsing first. multiFile is
 * the only boolean and reads false until it is set.
 */
package com.galvovex.dps.db.cf.entity;

/**
 * 商品详情页显示的商品信息。
 */
public class GoodsInfo {
	private String uuid;
	private String name;
	/**
	 * price and price1 are independent strings; nothing here relates one to the other or checks
	 * that either one is a number.
	 */
	private String price;
	private String price1;
	private String author;
	private String publish;
	private String iconUrl;
	private String type;
	private String brief;
	/**
	 * The accessors keep this field's spelling, getDescritpion and setDescritpion, so renaming the
	 * field by hand also means renaming both public methods and every caller.
	 */
	private String descritpion;
	private String authorInfo;
	private String catalog;
	private String bookInfo;
	/**
	 * favorite_status keeps its underscore in the accessors getFavorite_status and
	 * setFavorite_status.
	 */
	private String favorite_status;
	/**
	 * shopcarNum is a string, so adding one to "2" needs Integer.parseInt first; string
	 * concatenation would give "21".
	 */
	private String shopcarNum;
	private String intSalesStatus;
	private String salesStatusShowMsg;
	private String buyStatus;
	/**
	 * The accessor for this primitive boolean is isMultiFile, following the bean naming rule.
	 */
	private boolean multiFile;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice1() {
		return price1;
	}

	public void setPrice1(String price1) {
		this.price1 = price1;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getDescritpion() {
		return descritpion;
	}

	public void setDescritpion(String descritpion) {
		this.descritpion = descritpion;
	}

	public String getAuthorInfo() {
		return authorInfo;
	}

	public void setAuthorInfo(String authorInfo) {
		this.authorInfo = authorInfo;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getBookInfo() {
		return bookInfo;
	}

	public void setBookInfo(String bookInfo) {
		this.bookInfo = bookInfo;
	}

	public String getFavorite_status() {
		return favorite_status;
	}

	public void setFavorite_status(String favorite_status) {
		this.favorite_status = favorite_status;
	}

	public String getShopcarNum() {
		return shopcarNum;
	}

	public void setShopcarNum(String shopcarNum) {
		this.shopcarNum = shopcarNum;
	}

	public String getIntSalesStatus() {
		return intSalesStatus;
	}

	public void setIntSalesStatus(String intSalesStatus) {
		this.intSalesStatus = intSalesStatus;
	}

	public String getSalesStatusShowMsg() {
		return salesStatusShowMsg;
	}

	public void setSalesStatusShowMsg(String salesStatusShowMsg) {
		this.salesStatusShowMsg = salesStatusShowMsg;
	}

	public String getBuyStatus() {
		return buyStatus;
	}

	public void setBuyStatus(String buyStatus) {
		this.buyStatus = buyStatus;
	}

	public boolean isMultiFile() {
		return multiFile;
	}

	public void setMultiFile(boolean multiFile) {
		this.multiFile = multiFile;
	}
}
