/*
 * Holds one paper book in a seller's cart: id, name, quantity, standard and purchase price, icon
 * and a selection flag, all behind getters and setters. Quantities and prices are Strings, so
 * totals need parsing first.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

/**
 * Serializable; keeping serialVersionUID unchanged lets previously serialized items still be read.
 */
public class PaperCartGoodsBean implements Serializable {

	/**
	 * 购买的实体书具体信息
	 */
	private static final long serialVersionUID = 8464143986318276467L;
	private String paperbookId;//书籍ID
	private String paperbookName;//书籍名称
	/**
	 * A String such as "2"; multiplying it by a price means parsing both first.
	 */
	private String quantity;//购买数量
	private String paperbookPrice;//书籍标准价格
	private String discountPrice;//书籍购买价格
	private String iconUrl;//小图url
	/**
	 * Starts false, so a newly built item counts as unselected until setSelect(true).
	 */
	private boolean isSelect = false;//该实体书是否已选中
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
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
