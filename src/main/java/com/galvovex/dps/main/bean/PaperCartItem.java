/*
 * Holds one seller's section of the paper-book cart: seller names, the free-postage threshold,
 * money totals, the list of PaperCartGoodsBean goods and the PaperExpress shipping options. All
 * values sit in private fields with getters and setters, and money is kept as Strings. The goods
 * and express types are Serializable too, so an item and its lists can be serialized as one
 * object.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PaperCartItem implements Serializable {

	/**
	 * 购物车里不同出版商的不同商品、运送方式详细信息
	 */
	private static final long serialVersionUID = -5916773683722468222L;
	private String totalPostageMoney;//账单运费总额
	private String cpLoginName;//存储商家
	private String cpShowName;//显示商家
	private String cpFreePostageMoney;//该商家预支免邮额度
	private String standardMoney;
	private String discountMoney;
	private String cpQq;
	public String getCpQq() {
		return cpQq;
	}
	public void setCpQq(String cpQq) {
		this.cpQq = cpQq;
	}

	public boolean isOnlineBuy() {
		return isOnlineBuy;
	}

	public void setOnlineBuy(boolean onlineBuy) {
		isOnlineBuy = onlineBuy;
	}

	/**
	 * Declared after its accessors but still initialized at construction, so each new item starts
	 * with online buying set to true.
	 */
	private boolean isOnlineBuy=true;

	public String getStandardMoney() {
		return standardMoney;
	}
	public void setStandardMoney(String standardMoney) {
		this.standardMoney = standardMoney;
	}
	public String getDiscountMoney() {
		return discountMoney;
	}
	public void setDiscountMoney(String discountMoney) {
		this.discountMoney = discountMoney;
	}
	/**
	 * Null until setGoods is called; the setter stores the given list itself, so later changes to
	 * that list show here.
	 */
	private ArrayList<PaperCartGoodsBean> goods;// 该商家需购买的实体书
	/**
	 * Starts false, so a new seller section is unselected.
	 */
	private boolean isSelect = false;//商家是否已选中
	private ArrayList<PaperExpress> expresses;// 可选配送方式集合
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
	public ArrayList<PaperCartGoodsBean> getGoods() {
		return goods;
	}
	public void setGoods(ArrayList<PaperCartGoodsBean> goods) {
		this.goods = goods;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public ArrayList<PaperExpress> getExpresses() {
		return expresses;
	}
	public void setExpresses(ArrayList<PaperExpress> expresses) {
		this.expresses = expresses;
	}
	public String getTotalPostageMoney() {
		return totalPostageMoney;
	}
	public void setTotalPostageMoney(String totalPostageMoney) {
		this.totalPostageMoney = totalPostageMoney;
	}

}
