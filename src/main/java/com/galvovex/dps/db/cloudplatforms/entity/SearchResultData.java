/*
 * A plain mutable holder for one search hit, carrying merchandise identity, title, author,
 * publisher, price, icon address, review figures and two form codes. Every field is a String with
 * a matching getter and setter and no logic between them, so values stay null until set and
 * nothing is checked, parsed or converted on the way in or out.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * 搜索资源内容其中的数据包
 *
 */
public class SearchResultData {

	/**
	 * 产品实体
	 */
	private String merchandiseId;
	/**
	 * Kept beside merchandiseId as a second, independent identifier; neither setter fills one from
	 * the other, so a caller populating this object must set both.
	 */
	private String merchandiseUuid;
	private String merchandiseName;
	private String author;
	private String publishName;
	/**
	 * Stored as text rather than a number, so the price keeps whatever formatting it arrived with
	 * and any arithmetic or comparison needs parsing by the caller.
	 */
	private String standardPrice;
	private String iconUrl;
	/**
	 * 评论数
	 */
	private String commentCount;
	/**
	 * 评论好评率
	 */
	private String gcommentCountRate;
	/**
	 * 商品发布形式wx_book,wx_periodical,wx_intro,wx_course
	 */
	private String goodsForm;
    /**
     * wx_book,wx_periodical,wx_intro,wx_course,vod,ncourse
     */
	private String resourceForm;
	
	public String getMerchandiseId() {
		return merchandiseId;
	}
	public void setMerchandiseId(String merchandiseId) {
		this.merchandiseId = merchandiseId;
	}
	public String getMerchandiseUuid() {
		return merchandiseUuid;
	}
	public void setMerchandiseUuid(String merchandiseUuid) {
		this.merchandiseUuid = merchandiseUuid;
	}
	public String getMerchandiseName() {
		return merchandiseName;
	}
	public void setMerchandiseName(String merchandiseName) {
		this.merchandiseName = merchandiseName;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPublishName() {
		return publishName;
	}
	public void setPublishName(String publishName) {
		this.publishName = publishName;
	}
	public String getStandardPrice() {
		return standardPrice;
	}
	public void setStandardPrice(String standardPrice) {
		this.standardPrice = standardPrice;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getGcommentCountRate() {
		return gcommentCountRate;
	}
	public void setGcommentCountRate(String gcommentCountRate) {
		this.gcommentCountRate = gcommentCountRate;
	}
	public String getGoodsForm() {
		return goodsForm;
	}
	public void setGoodsForm(String goodsForm) {
		this.goodsForm = goodsForm;
	}
	public String getResourceForm() {
		return resourceForm;
	}
	public void setResourceForm(String resourceForm) {
		this.resourceForm = resourceForm;
	}
	
	
}
