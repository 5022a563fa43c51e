/*
 * Holds one shipping option of a seller: its ids, name, first and added postage, free-postage
 * threshold, seller contact and a selection flag. Money values are Strings, so cost arithmetic
 * needs parsing first.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

public class PaperExpress implements Serializable {
	/**
	 * 物流信息
	 */
	private static final long serialVersionUID = 1511706640998257177L;
	/**
	 * A record id separate from expressTypeId; the packed expresses string in PaperProvider
	 * carries only expressTypeId, so this stays null unless setId is called.
	 */
	private String id;//存储物流信息id
	private String expressTypeId;//物流方式
	private String expressName;//物流名称
	private String firstPostageMoney;//快递费用
	private String increasePostageMoney;//增加快递费
	/**
	 * Compare against an order total as parsed numbers; compared as Strings, "100" sorts below
	 * "99".
	 */
	private String freePostageMoney;//免费额度
	private String cpPhone;//供货商电话
	private String cpUserId;//供货商id
	/**
	 * Starts false; only setSelect changes it, so a new option is unselected.
	 */
	private boolean isSelect = false;

	public String getExpressTypeId() {
		return expressTypeId;
	}
	public void setExpressTypeId(String expressTypeId) {
		this.expressTypeId = expressTypeId;
	}
	public String getExpressName() {
		return expressName;
	}
	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}
	public String getFirstPostageMoney() {
		return firstPostageMoney;
	}
	public void setFirstPostageMoney(String firstPostageMoney) {
		this.firstPostageMoney = firstPostageMoney;
	}
	public String getIncreasePostageMoney() {
		return increasePostageMoney;
	}
	public void setIncreasePostageMoney(String increasePostageMoney) {
		this.increasePostageMoney = increasePostageMoney;
	}
	public String getFreePostageMoney() {
		return freePostageMoney;
	}
	public void setFreePostageMoney(String freePostageMoney) {
		this.freePostageMoney = freePostageMoney;
	}
	public String getCpPhone() {
		return cpPhone;
	}
	public void setCpPhone(String cpPhone) {
		this.cpPhone = cpPhone;
	}
	public String getCpUserId() {
		return cpUserId;
	}
	public void setCpUserId(String cpUserId) {
		this.cpUserId = cpUserId;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}


}
