/*
 * Holds one seller's shipping setup: login and show names, free-postage threshold, standard and
 * discount money, the cpQq value and all shipping options packed into one expresses string. Unlike
 * PaperCartItem it is not Serializable.
 */
package com.galvovex.dps.main.bean;

public class PaperProvider {
	private String cpQq;
	public String getCpQq() {
		return cpQq;
	}
	public void setCpQq(String cpQq) {
		this.cpQq = cpQq;
	}
	private String cpLoginName;//存储商家ID
	private String standardMoney;
	private String discountMoney;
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
	private String cpShowName;//显示商家名称
	private String cpFreePostageMoney;//该商家免邮额度
	/**
	 * Each option's five parts match same-named PaperExpress fields; id, cpPhone, cpUserId and the
	 * select flag are not carried in this string.
	 */
	private String expresses;//物流详细信息字符串 expressTypeId:expressName:firstPostageMoney:increasePostageMoney:freePostageMoney,有多个物流集合情况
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
	public String getExpresses() {
		return expresses;
	}
	public void setExpresses(String expresses) {
		this.expresses = expresses;
	}
}
