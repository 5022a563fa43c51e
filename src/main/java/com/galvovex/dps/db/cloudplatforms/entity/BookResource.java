/*
 * Carries one catalogue resource as sixteen string properties with paired getters and setters and
 * no mapping annotations. Values are stored exactly as set. Prices, counts and rates stay text, so
 * any numeric use means parsing them first.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class BookResource {
	
	private String resourceId;
	private String resourceName;
	/**
	 * A type code held as free text; no set of allowed values is enforced here.
	 */
	private String resourceTypeCode;
	/**
	 * Holds whatever string is set, with no check that it forms a valid path or address.
	 */
	private String resourceIcon;
	private String resourcePublish;
	/**
	 * Kept as a string, so a value such as "12.50" passes through unchanged, and comparing it with
	 * resourceDiscountPrice needs parsing.
	 */
	private String resourcePrice;
	private String orderNo;
	private String resourceAddress;
	private String resourceAuthor;
	private String resourceDiscountPrice;
	private String resourceRateText;
	private String resourceForm;

	/**
	 * goodsUuid is a separate identifier from resourceId. Both are held side by side, and neither
	 * is derived from the other.
	 */
	private String goodsUuid;
	private String commentCount;
	/**
	 * Stored as ready-made text, not computed from commentCount here.
	 */
	private String gcommentCountRate;

	/**
	 * The underscore name carries through to getGoods_form_alias and setGoods_form_alias, so the
	 * JavaBeans property name is goods_form_alias. Renaming the field alone leaves the accessors
	 * unchanged.
	 */
	private String goods_form_alias;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceTypeCode() {
		return resourceTypeCode;
	}

	public void setResourceTypeCode(String resourceTypeCode) {
		this.resourceTypeCode = resourceTypeCode;
	}

	public String getResourceIcon() {
		return resourceIcon;
	}

	public void setResourceIcon(String resourceIcon) {
		this.resourceIcon = resourceIcon;
	}

	public String getResourcePublish() {
		return resourcePublish;
	}

	public void setResourcePublish(String resourcePublish) {
		this.resourcePublish = resourcePublish;
	}

	public String getResourcePrice() {
		return resourcePrice;
	}

	public void setResourcePrice(String resourcePrice) {
		this.resourcePrice = resourcePrice;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getResourceAddress() {
		return resourceAddress;
	}

	public void setResourceAddress(String resourceAddress) {
		this.resourceAddress = resourceAddress;
	}

	public String getResourceAuthor() {
		return resourceAuthor;
	}

	public void setResourceAuthor(String resourceAuthor) {
		this.resourceAuthor = resourceAuthor;
	}

	public String getResourceDiscountPrice() {
		return resourceDiscountPrice;
	}

	public void setResourceDiscountPrice(String resourceDiscountPrice) {
		this.resourceDiscountPrice = resourceDiscountPrice;
	}

	public String getResourceRateText() {
		return resourceRateText;
	}

	public void setResourceRateText(String resourceRateText) {
		this.resourceRateText = resourceRateText;
	}

	public String getResourceForm() {
		return resourceForm;
	}

	public void setResourceForm(String resourceForm) {
		this.resourceForm = resourceForm;
	}

	public String getGoodsUuid() {
		return goodsUuid;
	}

	public void setGoodsUuid(String goodsUuid) {
		this.goodsUuid = goodsUuid;
	}

	public String getGcommentCountRate() {
		return gcommentCountRate;
	}

	public void setGcommentCountRate(String gcommentCountRate) {
		this.gcommentCountRate = gcommentCountRate;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getGoods_form_alias() {
		return goods_form_alias;
	}

	public void setGoods_form_alias(String goods_form_alias) {
		this.goods_form_alias = goods_form_alias;
	}

}
