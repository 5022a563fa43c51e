/*
 * Carries one shop book row as twenty-one fields behind direct getters and setters that do no
 * parsing, checking or defaulting. Every field except bookType is a string, so the caller must
 * parse counts, prices and order numbers before doing arithmetic or sorting them by number.
 * bookType is an int and reads 0 until it is set.
 */
package com.galvovex.dps.db.cf.entity;

/**
 * 商城中的一本书（表 salebook）。
 */
public class SaleBook {
	private String saleBookId;
	private String saleBookName;
	/**
	 * coverUrl, coverName and coverLocal are three independent fields; updating one leaves the
	 * other two as they were.
	 */
	private String coverUrl;
	private String coverName;
	private String coverLocal;
	private String description;
	private String group;
	private int bookType;
	private String author;
	/**
	 * price and discountPrice are both text, and no relation between them is enforced. A discount
	 * of "8.50" against a price of "10.00" must be compared after Double.parseDouble, because as
	 * strings "8.50" is greater than "10.00".
	 */
	private String price;
	private String discountPrice;
	private String publish;
	/**
	 * moduleId and subModuleId are independent strings; nothing here checks that the sub-module
	 * belongs to the module.
	 */
	private String moduleId;
	private String subModuleId;
	private String orderNo;
	private String resourceForm;
	/**
	 * goodsFormAlias is camel case here while CartItem names its field goods_form_alias, so code
	 * that copies between the two classes by property name will not match these fields.
	 */
	private String goodsFormAlias;
	private String commentCount;
	private String gcommentCountRate;
	private String saleCount;
	/**
	 * quantity is a string here but an int in CartItem, so copying it across needs
	 * Integer.parseInt.
	 */
	private String quantity;

	public String getSaleBookId() {
		return saleBookId;
	}

	public void setSaleBookId(String saleBookId) {
		this.saleBookId = saleBookId;
	}

	public String getSaleBookName() {
		return saleBookName;
	}

	public void setSaleBookName(String saleBookName) {
		this.saleBookName = saleBookName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getCoverName() {
		return coverName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	public String getCoverLocal() {
		return coverLocal;
	}

	public void setCoverLocal(String coverLocal) {
		this.coverLocal = coverLocal;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getSubModuleId() {
		return subModuleId;
	}

	public void setSubModuleId(String subModuleId) {
		this.subModuleId = subModuleId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getResourceForm() {
		return resourceForm;
	}

	public void setResourceForm(String resourceForm) {
		this.resourceForm = resourceForm;
	}

	public String getGoodsFormAlias() {
		return goodsFormAlias;
	}

	public void setGoodsFormAlias(String goodsFormAlias) {
		this.goodsFormAlias = goodsFormAlias;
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

	public String getSaleCount() {
		return saleCount;
	}

	public void setSaleCount(String saleCount) {
		this.saleCount = saleCount;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
