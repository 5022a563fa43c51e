/*
 * Holds four text fields for one payment order, set and read directly with no formatting.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * AlipayTopay 的返回：交给支付宝的订单信息。
 */
public class AlipayInfo {
	private String orderNo;
	private String subject;
	private String body;
	/**
	 * totalMoney is a string, so whatever the setter receives, such as "12.50", is returned
	 * unchanged.
	 */
	private String totalMoney;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}
}
