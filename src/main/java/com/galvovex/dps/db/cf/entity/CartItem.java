/*
 * Holds one cart entry as fourteen fields with direct getters and setters. Nothing is computed or
 * checked here, so any total or validity rule belongs to the code that fills and reads the object.
 * The primitive fields read 0 until they are set.
 */
package com.galvovex.dps.db.cf.entity;

/**
 * 购物车中的一件商品（由 CartGoods 转来）。
 */
public class CartItem {
	private String id;
	/**
	 * id and uuid are separate fields; setting one does not change the other.
	 */
	private String uuid;
	private String name;
	private String cover;
	/**
	 * price is a float and quantity an int, while GoodsInfo and SaleBook hold their price and
	 * quantity as text, so values taken from those classes must be parsed before they are stored
	 * here.
	 */
	private float price;
	private int quantity;
	private String type;
	private String info;
	private long updateTime;
	/**
	 * The underscore in the field name carries into the accessor names getGoods_form_alias and
	 * setGoods_form_alias.
	 */
	private String goods_form_alias;
	private String bookType;
	private String resourceType;
	private String resourceId;
	private String salesStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getGoods_form_alias() {
		return goods_form_alias;
	}

	public void setGoods_form_alias(String goods_form_alias) {
		this.goods_form_alias = goods_form_alias;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getSalesStatus() {
		return salesStatus;
	}

	public void setSalesStatus(String salesStatus) {
		this.salesStatus = salesStatus;
	}
}
