/*
 * A plain mutable record for one resource listed under a topic, joining catalogue data such as
 * identifiers, name, author, publishers, icon and base addresses, type, description and goods
 * forms with pricing, a discount window, and sales and review figures. Each field is a String
 * reached only through its own getter and setter, with no checks or derived values, so unset
 * fields read as null and any consistency between fields is kept by whoever fills the object.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class TopicBookResource {
	/**
	 * Held as text, so a plain string comparison of two values puts "10" before "9"; ordering
	 * numerically requires parsing first.
	 */
	private String orderNo;
	private String standardPrice;
	private String discountPrice;
	/**
	 * The discount price, rate and begin and end dates are four independent strings; nothing here
	 * recomputes the price from the rate or checks that the begin date precedes the end date, so a
	 * caller updating one must keep the others consistent.
	 */
	private String discountRate;
	private String discountBeginDate;
	private String discountEndDate;
	private String salesCount;
	private String commentCount;
	/**
	 * The good-comment rate is not computed from commentGoodCount and commentCount; with 45 good
	 * out of 50 comments, the rate only agrees with those counts if the filler writes a matching
	 * value.
	 */
	private String commentCountGoodRate;
	private String commentGoodCount;
	private String resourceId;
	private String id;
	private String resourceName;
	private String resourcePublishName;
	private String resourcePublishShowName;
	private String resourceAuthor;
	private String resourceIconUrl;
	/**
	 * baseUrl and resourceIconUrl are stored independently and never combined in this class.
	 */
	private String baseUrl;
	private String resourceType;
	private String resourceTypeCode;
	private String resourceDescription;
	private String resourceUuid;
	private String goodsForm;
	/**
	 * The only snake_case field; under JavaBeans naming its accessors expose a property called
	 * goods_form_alias, so renaming the field or its getter and setter changes the key any
	 * name-based mapper reads or writes.
	 */
	private String goods_form_alias;
	private String resourceGoodsType;
	private String ts;
	private String type22;
	private String pubdate;
	/**
	 * Accessors follow alphabetical order, not the field declaration order above.
	 */
	public String getBaseUrl() {
		return baseUrl;
	}
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getCommentCountGoodRate() {
		return commentCountGoodRate;
	}
	public void setCommentCountGoodRate(String commentCountGoodRate) {
		this.commentCountGoodRate = commentCountGoodRate;
	}
	public String getCommentGoodCount() {
		return commentGoodCount;
	}
	public void setCommentGoodCount(String commentGoodCount) {
		this.commentGoodCount = commentGoodCount;
	}
	public String getDiscountBeginDate() {
		return discountBeginDate;
	}
	public void setDiscountBeginDate(String discountBeginDate) {
		this.discountBeginDate = discountBeginDate;
	}
	public String getDiscountEndDate() {
		return discountEndDate;
	}
	public void setDiscountEndDate(String discountEndDate) {
		this.discountEndDate = discountEndDate;
	}
	public String getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
	public String getDiscountRate() {
		return discountRate;
	}
	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}
	public String getGoodsForm() {
		return goodsForm;
	}
	public void setGoodsForm(String goodsForm) {
		this.goodsForm = goodsForm;
	}
	public String getGoods_form_alias() {
		return goods_form_alias;
	}
	public void setGoods_form_alias(String goods_form_alias) {
		this.goods_form_alias = goods_form_alias;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getPubdate() {
		return pubdate;
	}
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	public String getResourceAuthor() {
		return resourceAuthor;
	}
	public void setResourceAuthor(String resourceAuthor) {
		this.resourceAuthor = resourceAuthor;
	}
	public String getResourceDescription() {
		return resourceDescription;
	}
	public void setResourceDescription(String resourceDescription) {
		this.resourceDescription = resourceDescription;
	}
	public String getResourceGoodsType() {
		return resourceGoodsType;
	}
	public void setResourceGoodsType(String resourceGoodsType) {
		this.resourceGoodsType = resourceGoodsType;
	}
	public String getResourceIconUrl() {
		return resourceIconUrl;
	}
	public void setResourceIconUrl(String resourceIconUrl) {
		this.resourceIconUrl = resourceIconUrl;
	}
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
	public String getResourcePublishName() {
		return resourcePublishName;
	}
	public void setResourcePublishName(String resourcePublishName) {
		this.resourcePublishName = resourcePublishName;
	}
	public String getResourcePublishShowName() {
		return resourcePublishShowName;
	}
	public void setResourcePublishShowName(String resourcePublishShowName) {
		this.resourcePublishShowName = resourcePublishShowName;
	}
	public String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	public String getResourceTypeCode() {
		return resourceTypeCode;
	}
	public void setResourceTypeCode(String resourceTypeCode) {
		this.resourceTypeCode = resourceTypeCode;
	}
	public String getResourceUuid() {
		return resourceUuid;
	}
	public void setResourceUuid(String resourceUuid) {
		this.resourceUuid = resourceUuid;
	}
	public String getSalesCount() {
		return salesCount;
	}
	public void setSalesCount(String salesCount) {
		this.salesCount = salesCount;
	}
	public String getStandardPrice() {
		return standardPrice;
	}
	public void setStandardPrice(String standardPrice) {
		this.standardPrice = standardPrice;
	}
	public String getTs() {
		return ts;
	}
	public void setTs(String ts) {
		this.ts = ts;
	}
	public String getType22() {
		return type22;
	}
	public void setType22(String type22) {
		this.type22 = type22;
	}
}
