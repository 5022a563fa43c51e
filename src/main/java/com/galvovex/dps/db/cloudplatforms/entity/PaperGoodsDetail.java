/*
 * Holds the details of one paper book: identity, price and discount price, and publishing data
 * such as the isbn, dates, page and text counts, format and version. It also holds the cp values,
 * catalog, description, authors, picture fields, and cart and favorite state. Every property is a
 * String with a plain getter and setter, stored exactly as given with no parsing or defaults, so
 * each reads as null until set. Several names and types match those in PaperCartGoods and
 * GoodsDetail, which lets callers copy values across by hand, but no method here does so.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class PaperGoodsDetail {
	private String paperbookId;
	private String paperbookName;
	private String iconUrl;
	/**
	 * Held as one String; this class neither splits it into separate pictures nor checks its
	 * format, so that is left to whoever reads it.
	 */
	private String allDetailPic;
	private String allPreViewPic;
	private String paperbookPrice;
	private String isbn;
	private String cpLoginName;
	private String cpShowName;
	private String cpPhone;
	/**
	 * Dates are plain text in whatever format the caller supplied; nothing here parses them,
	 * orders them or checks that publishDate and printDate agree.
	 */
	private String publishDate;
	/**
	 * Counts are held as text: "300" and "0300" stay different, and string comparison puts "90"
	 * after "300".
	 */
	private String pageNum;
	private String textNum;
	private String bookVersion;
	private String format;
	private String printDate;
	private String keywords;
	private String paperbookCatalog;
	private String paperbookDescription;
	private String authors;
	/**
	 * discountPrice is independent of paperbookPrice; no method computes one from the other or
	 * checks that it is the lower of the two.
	 */
	private String discountPrice;
	private String favorite_status;//是否收藏
	private String shopcarNum;//购物车数量
	private String bookMsgStructure;//报文结构   课程是否下载 
	private String associateResource;
	
	
	public String getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
	public String getPaperbookId() {
		return paperbookId;
	}
	public void setPaperbookId(String paperbookId) {
		this.paperbookId = paperbookId;
	}
	public String getPaperbookName() {
		return paperbookName;
	}
	public void setPaperbookName(String paperbookName) {
		this.paperbookName = paperbookName;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getPaperbookPrice() {
		return paperbookPrice;
	}
	public void setPaperbookPrice(String paperbookPrice) {
		this.paperbookPrice = paperbookPrice;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getCpLoginName() {
		return cpLoginName;
	}
	public void setCpLoginName(String cpLoginName) {
		this.cpLoginName = cpLoginName;
	}
	public String getCpShowName() {
		return cpShowName;
	}
	public void setCpShowName(String cpShowName) {
		this.cpShowName = cpShowName;
	}
	public String getCpPhone() {
		return cpPhone;
	}
	public void setCpPhone(String cpPhone) {
		this.cpPhone = cpPhone;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getPageNum() {
		return pageNum;
	}
	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}
	public String getTextNum() {
		return textNum;
	}
	public void setTextNum(String textNum) {
		this.textNum = textNum;
	}
	public String getBookVersion() {
		return bookVersion;
	}
	public void setBookVersion(String bookVersion) {
		this.bookVersion = bookVersion;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getPrintDate() {
		return printDate;
	}
	public void setPrintDate(String printDate) {
		this.printDate = printDate;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public String getPaperbookCatalog() {
		return paperbookCatalog;
	}
	public void setPaperbookCatalog(String paperbookCatalog) {
		this.paperbookCatalog = paperbookCatalog;
	}
	public String getPaperbookDescription() {
		return paperbookDescription;
	}
	public void setPaperbookDescription(String paperbookDescription) {
		this.paperbookDescription = paperbookDescription;
	}
	public String getAuthors() {
		return authors;
	}
	public void setAuthors(String authors) {
		this.authors = authors;
	}
	/**
	 * The accessor keeps the field's underscore, matching the same property in GoodsDetail, so
	 * code that maps properties by accessor name sees favorite_status under both classes.
	 */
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
	public String getBookMsgStructure() {
		return bookMsgStructure;
	}
	public void setBookMsgStructure(String bookMsgStructure) {
		this.bookMsgStructure = bookMsgStructure;
	}
	public String getAssociateResource() {
		return associateResource;
	}
	public void setAssociateResource(String associateResource) {
		this.associateResource = associateResource;
	}
	public String getAllDetailPic() {
		return allDetailPic;
	}
	public void setAllDetailPic(String allDetailPic) {
		this.allDetailPic = allDetailPic;
	}
	public String getAllPreViewPic() {
		return allPreViewPic;
	}
	public void setAllPreViewPic(String allPreViewPic) {
		this.allPreViewPic = allPreViewPic;
	}
	
	
}
