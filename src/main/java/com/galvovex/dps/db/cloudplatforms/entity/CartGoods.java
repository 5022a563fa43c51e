/*
 * Carries one shopping-cart entry as twenty-one string properties with plain getters and setters
 * and no mapping annotations. Quantities, prices, years and dates are all text, so arithmetic or
 * date comparison needs parsing. Nothing here checks that startDate precedes endDate or that the
 * values agree.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class CartGoods {

	/**
	 * The id is a string and is not generated here; whoever fills the object supplies it.
	 */
	private String id;
	/**
	 * createdate and modifydate are plain strings and are not set automatically when other fields
	 * change.
	 */
	private String createdate;
	private String modifydate;
	/**
	 * Text, so a line total such as quantity "2" times price "9.90" = 19.80 needs both values
	 * parsed first.
	 */
	private String quantity;
	/**
	 * Holds a single flag-like string; which values mean goods and which mean a package is not
	 * fixed here.
	 */
	private String goodsorpackage;
	private String sumYear;
	/**
	 * userNumBeginYear and sumYear are independent strings; no year arithmetic links them here.
	 */
	private String userNumBeginYear;
	private String goodsname;
	private String goodsuuid;
	private String username;
	private String type;
	private String price;
	private String startDate;
	private String endDate;
	/**
	 * Same underscore property name as in BookResource, carried into the accessor names.
	 */
	private String goods_form_alias;
	private String goodsIcon;
	private String resourceType;
	private String bookType;
	private String resourceId;
	/**
	 * Sits beside price; nothing here picks which one applies.
	 */
	private String discountPrice;
	/**
	 * Free-text status with no allowed values enforced.
	 */
	private String salesStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getModifydate() {
		return modifydate;
	}

	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getGoodsorpackage() {
		return goodsorpackage;
	}

	public void setGoodsorpackage(String goodsorpackage) {
		this.goodsorpackage = goodsorpackage;
	}

	public String getSumYear() {
		return sumYear;
	}

	public void setSumYear(String sumYear) {
		this.sumYear = sumYear;
	}

	public String getUserNumBeginYear() {
		return userNumBeginYear;
	}

	public void setUserNumBeginYear(String userNumBeginYear) {
		this.userNumBeginYear = userNumBeginYear;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getGoodsuuid() {
		return goodsuuid;
	}

	public void setGoodsuuid(String goodsuuid) {
		this.goodsuuid = goodsuuid;
	}

	public String getGoodsIcon() {
		return goodsIcon;
	}

	public void setGoodsIcon(String goodsIcon) {
		this.goodsIcon = goodsIcon;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getGoods_form_alias() {
		return goods_form_alias;
	}

	public void setGoods_form_alias(String goods_form_alias) {
		this.goods_form_alias = goods_form_alias;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getSalesStatus() {
		return salesStatus;
	}

	public void setSalesStatus(String salesStatus) {
		this.salesStatus = salesStatus;
	}

}
