package com.galvovex.dps.main.bean;

import java.io.Serializable;

/**
 * 我的积分: points, and sign-in days this month and in a row.
 */
public class MyIntegrationBean implements Serializable {
	public String msg;
	public String status;
	public int intergrationNum;//积分
	public int signConut;//本月累计签到天数
	public int signContinuousConut;//连续签到天数

	public int getIntergrationNum() {
		return intergrationNum;
	}

	public int getSignConut() {
		return signConut;
	}

	public int getSignContinuousConut() {
		return signContinuousConut;
	}
}
