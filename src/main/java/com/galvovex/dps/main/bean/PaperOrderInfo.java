/*
 * Holds the values of a created paper-book order that are needed to pay it, all as strings with
 * plain accessors.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

/**
 * 纸书订单: what an order returns for paying it.
 */
public class PaperOrderInfo implements Serializable {
	private String orderId;
	private String orderNo;
	/**
	 * The money fields stay as text with no default, so arithmetic or display must parse them and
	 * handle null. Nothing here keeps them consistent with each other.
	 */
	private String orderMoney;
	private String totalMoney;
	private String accountMoney;
	private String iosMoney;
	/**
	 * isfree and overtime keep the server's raw text, so any test on them must match its exact
	 * values.
	 */
	private String isfree;
	private String overtime;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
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

	public String getIsfree() {
		return isfree;
	}

	public void setIsfree(String isfree) {
		this.isfree = isfree;
	}

	public String getOvertime() {
		return overtime;
	}

	public void setOvertime(String overtime) {
		this.overtime = overtime;
	}
}
