/*
 * Holds an order number, overtime and isfree values and three money amounts as String properties
 * with plain getters and setters. The amounts are kept as text, so totalMoney is not computed here
 * from accountMoney or iosMoney. Any arithmetic, or any check that the amounts agree, must parse
 * them first; isfree is likewise a string, not a boolean.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class OrderInfo {
	private String overtime;
	private String orderNo;
	private String isfree;
	private String totalMoney;
	private String accountMoney;
	private String  iosMoney;
	public String getOvertime() {
		return overtime;
	}
	public void setOvertime(String overtime) {
		this.overtime = overtime;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getIsfree() {
		return isfree;
	}
	public void setIsfree(String isfree) {
		this.isfree = isfree;
	}
	public String getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}
	public String getAccountMoney() {
		return accountMoney;
	}
	public void setAccountMoney(String accountMoney) {
		this.accountMoney = accountMoney;
	}
	public String getIosMoney() {
		return iosMoney;
	}
	public void setIosMoney(String iosMoney) {
		this.iosMoney = iosMoney;
	}

}
