/*
 * Holds one cart line for a paper book: the book's id, name, price and icon, a quantity and three
 * cp-prefixed values, all as String properties with plain getters and setters. Nothing here
 * multiplies price by quantity or compares a total with cpFreePostageMoney. Those steps, and
 * parsing the text into numbers, fall to the caller.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class PaperCartGoods {
	private String id;
	private String paperbookId;
	private String paperbookName;
	private String paperbookPrice;
	/**
	 * Stored as text, so "0", "-1" or "" are kept exactly as given; a line total needs both
	 * quantity and paperbookPrice parsed first.
	 */
	private String quantity;
	private String cpLoginName;
	private String cpShowName;
	private String cpFreePostageMoney;
	private String iconUrl;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getCpFreePostageMoney() {
		return cpFreePostageMoney;
	}
	public void setCpFreePostageMoney(String cpFreePostageMoney) {
		this.cpFreePostageMoney = cpFreePostageMoney;
	}
	
	
}
