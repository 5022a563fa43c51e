/*
 * Holds one seller's cart data with all of that seller's books packed into a single books string.
 */
package com.galvovex.dps.main.bean;

public class PaperCartBean {
	private String cpLoginName;//存储商家
	private String cpShowName;//显示商家
	private String cpFreePostageMoney;//该商家免邮额度
	/**
	 * Each entry's five parts match same-named fields of PaperCartGoodsBean, which also has
	 * iconUrl and isSelect that this string does not carry.
	 */
	private String books;//商品相关信息字符串 paperbookId:quantity:discountPrice:paperbookPrice:paperbookName; 商品可为多个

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
	public String getBooks() {
		return books;
	}
	public void setBooks(String books) {
		this.books = books;
	}

}
