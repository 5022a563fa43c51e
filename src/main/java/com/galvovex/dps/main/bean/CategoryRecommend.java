/*
 * Recommendation response: a show flag string plus entries giving each cp's id, cpId, name, login
 * name and order number.
 */
package com.galvovex.dps.main.bean;

import java.util.List;

/**
 * 推荐栏目
 */
public class CategoryRecommend {

	public String msg;
	public String isShow22Plus;
	public List<SecondLevel> data;

	public static class SecondLevel {
		public int orderNo;
		public int cpId;
		public String cpName;
		public int id;
		public String cpLoginname;
	}
}
