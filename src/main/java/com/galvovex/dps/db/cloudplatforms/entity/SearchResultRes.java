/*
 * A plain mutable record of one search result resource: identifiers, type, name, icon address,
 * author, two publisher names, description, goods and resource form codes, publication date,
 * standard and discount prices, comment and sales counts and a good-comment rate. Every field is a
 * String reached only through its own getter and setter, with no validation, defaults or derived
 * values, so unset fields read as null.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class SearchResultRes {

	/**
	 * resourceId and resourceUuid are held separately and neither is derived from the other, so
	 * both must be set to be present.
	 */
	private String resourceId;
	private String resourceUuid;
	private String resourceType;
	private String resourceName;
	private String resourceIconUrl;
	private String resourceAuthor;
	/**
	 * Two publisher names are stored side by side; nothing here chooses between them, so a caller
	 * displaying one must decide which field to read.
	 */
	private String resourcePublishName;
	private String resourcePublishShowName;
	private String resourceDescription;
	private String goodsForm;
	/**
	 * The only snake_case field; under JavaBeans naming its accessors expose a property called
	 * goods_form_alias, so renaming the field or its getter and setter changes the key that any
	 * name-based mapper reads or writes.
	 */
	private String goods_form_alias;
	/**
	 * The date, prices, counts and good-comment rate are all kept as raw text, so nothing here
	 * guarantees they parse as dates or numbers; callers must parse them and handle null or
	 * malformed values themselves.
	 */
	private String pubdate;
	private String standardPrice;
	private String discountPrice;
	private String commentCount;
	private String commentCountGoodRate;
	private String salesCount;
	private String resourceForm;
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getResourceUuid() {
		return resourceUuid;
	}
	public void setResourceUuid(String resourceUuid) {
		this.resourceUuid = resourceUuid;
	}
	public String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	public String getResourceName() {
		return resourceName;
	}
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	public String getResourceIconUrl() {
		return resourceIconUrl;
	}
	public void setResourceIconUrl(String resourceIconUrl) {
		this.resourceIconUrl = resourceIconUrl;
	}
	public String getResourceAuthor() {
		return resourceAuthor;
	}
	public void setResourceAuthor(String resourceAuthor) {
		this.resourceAuthor = resourceAuthor;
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
	public String getResourceDescription() {
		return resourceDescription;
	}
	public void setResourceDescription(String resourceDescription) {
		this.resourceDescription = resourceDescription;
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
	public String getPubdate() {
		return pubdate;
	}
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	public String getStandardPrice() {
		return standardPrice;
	}
	public void setStandardPrice(String standardPrice) {
		this.standardPrice = standardPrice;
	}
	public String getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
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
	public String getSalesCount() {
		return salesCount;
	}
	public void setSalesCount(String salesCount) {
		this.salesCount = salesCount;
	}
	public String getResourceForm() {
		return resourceForm;
	}
	public void setResourceForm(String resourceForm) {
		this.resourceForm = resourceForm;
	}
}
