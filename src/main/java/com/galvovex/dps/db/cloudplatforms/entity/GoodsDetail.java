/*
 * Holds the details of one merchandise item as a mutable bean of String properties plus one
 * boolean flag, each read and written through its own accessor. Apart from the multi-file flag,
 * setters store the given text unchanged and getters return it. Prices, counts, dates and status
 * codes therefore stay strings that callers must parse and check themselves. No method reads more
 * than one field or keeps any rule between fields, so setting one property never changes another.
 * A property that was never set reads as null, or as false for the flag.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class GoodsDetail {
	private String merchandiseId;
	/**
	 * Kept alongside merchandiseId as a separate value; neither is derived from or checked against
	 * the other.
	 */
	private String merchandiseUuid;
	private String merchandiseName;
	private String url;
	private String iconUrl;
	private String userLogin;
	private String userId;
	private String serviceSpan;
	private String salesStatus;
	private String goodsForm;
	/**
	 * standardPrice, discountRate, discountPrice and discountRateText are separate strings, and no
	 * method here computes a discounted price or rate from the others, so callers must keep them
	 * consistent.
	 */
	private String standardPrice;
	private String approveStatus;
	private String businessSystemType;
	private String dateTime;
	private String publishShowName;
	private String authorInfor;
	private String discountRate;
	private String salesDate;
	/**
	 * A count held as text, so "12" and "012" are distinct values, and comparing two counts as
	 * strings does not order them numerically: "9" sorts after "12".
	 */
	private String salesCount;
	private String discountPrice;
	private String discountRateText;//云mooc字段
	private String subject;//云mooc 专题知识
	private String subjectTerm;//云mooc学科领域
	private String associateGroupName;//云mooc分组
	private String directoryStructure;//课程目录结构
	private String merchandiseDescription;//课程描述
	private String authorDesc;//讲师描述  云mooc课程详情useName
	private String bookMsgStructure;//报文结构   课程是否下载 bookStatue
	private String favorite_status;//是否收藏 bookStatue
	private String shopcarNum;//购物车数量 bookStatue
	/**
	 * Despite its name this is a String like the other status fields; converting it to a number is
	 * left to the caller, which must handle null and non-numeric text.
	 */
	private String intSalesStatus;
	private String salesStatusShowMsg;
	private String buyStatus;
	private String associateResource;
	/**
	 * The only non-String field: as a primitive it starts as false and can never be null, and it
	 * is written only through setIsMultiFile, which takes text.
	 */
	private boolean isMultiFile;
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
	public String getQuantity() {
		return url;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getUserLogin() {
		return userLogin;
	}
	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getServiceSpan() {
		return serviceSpan;
	}
	public void setServiceSpan(String serviceSpan) {
		this.serviceSpan = serviceSpan;
	}
	public String getSalesStatus() {
		return salesStatus;
	}
	public void setSalesStatus(String salesStatus) {
		this.salesStatus = salesStatus;
	}
	public String getGoodsForm() {
		return goodsForm;
	}
	public void setGoodsForm(String goodsForm) {
		this.goodsForm = goodsForm;
	}
	public String getStandardPrice() {
		return standardPrice;
	}
	public void setStandardPrice(String standardPrice) {
		this.standardPrice = standardPrice;
	}
	public String getApproveStatus() {
		return approveStatus;
	}
	public void setApproveStatus(String approveStatus) {
		this.approveStatus = approveStatus;
	}
	public String getBusinessSystemType() {
		return businessSystemType;
	}
	public void setBusinessSystemType(String businessSystemType) {
		this.businessSystemType = businessSystemType;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getPublishShowName() {
		return publishShowName;
	}
	public void setPublishShowName(String publishShowName) {
		this.publishShowName = publishShowName;
	}
	public String getAuthorInfor() {
		return authorInfor;
	}
	public void setAuthorInfor(String authorInfor) {
		this.authorInfor = authorInfor;
	}
	public String getDiscountRate() {
		return discountRate;
	}
	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}
	public String getSalesDate() {
		return salesDate;
	}
	public void setSalesDate(String salesDate) {
		this.salesDate = salesDate;
	}
	public String getSalesCount() {
		return salesCount;
	}
	public void setSalesCount(String salesCount) {
		this.salesCount = salesCount;
	}
	public String getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
	public String getDiscountRateText() {
		return discountRateText;
	}
	public void setDiscountRateText(String discountRateText) {
		this.discountRateText = discountRateText;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getSubjectTerm() {
		return subjectTerm;
	}
	public void setSubjectTerm(String subjectTerm) {
		this.subjectTerm = subjectTerm;
	}
	public String getAssociateGroupName() {
		return associateGroupName;
	}
	public void setAssociateGroupName(String associateGroupName) {
		this.associateGroupName = associateGroupName;
	}
	public String getDirectoryStructure() {
		return directoryStructure;
	}
	public void setDirectoryStructure(String directoryStructure) {
		this.directoryStructure = directoryStructure;
	}
	public String getMerchandiseDescription() {
		return merchandiseDescription;
	}
	public void setMerchandiseDescription(String merchandiseDescription) {
		this.merchandiseDescription = merchandiseDescription;
	}
	public String getAuthorDesc() {
		return authorDesc;
	}
	public void setAuthorDesc(String authorDesc) {
		this.authorDesc = authorDesc;
	}
	
	public String getBookMsgStructure() {
		return bookMsgStructure;
	}
	public void setBookMsgStructure(String bookMsgStructure) {
		this.bookMsgStructure = bookMsgStructure;
	}
	/**
	 * The accessor names keep the field's underscore, so code that maps properties by accessor
	 * name sees favorite_status rather than favoriteStatus.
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
	public String getAssociateResource() {
		return associateResource;
	}
	public void setAssociateResource(String associateResource) {
		this.associateResource = associateResource;
	}
	/**
	 * The getter is named after the field itself and returns whatever the last setIsMultiFile call
	 * produced, or false if that setter was never called.
	 */
	public boolean isMultiFile() {
		return isMultiFile;
	}
	/**
	 * Takes text rather than a boolean. Boolean.parseBoolean gives true only for "true" in any
	 * letter case, such as "TRUE", and gives false for null, empty text, "1", "yes" or "true "
	 * with a trailing space.
	 */
	public void setIsMultiFile(String isMultiFile) {
		try {
			this.isMultiFile = Boolean.parseBoolean(isMultiFile);
		} catch (Exception e) {
			this.isMultiFile = false;
		}
	}


	
	
}
