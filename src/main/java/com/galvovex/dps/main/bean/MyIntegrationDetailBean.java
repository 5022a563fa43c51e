/*
 * Holds the points-history response: a status, a message and a list of DetailData rows, each with
 * year, date, description and amount as text.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 积分明细: one line per points change, grouped by year in the list.
 */
public class MyIntegrationDetailBean implements Serializable {
	public String msg;
	public String status;
	public List<DetailData> data;

	public List<DetailData> getData() {
		return data;
	}

	public static class DetailData implements Serializable {
		/**
		 * year and date start as "" so grouping and display can skip null checks; the description
		 * and amount start as null.
		 */
		public String year = "";
		public String date = "";
		public String intergrationDesc;//积分说明
		public String intergrationNum;//积分变化

		public String getYear() {
			return year;
		}

		public String getDate() {
			return date;
		}

		public String getIntergrationDesc() {
			return intergrationDesc;
		}

		public String getIntergrationNum() {
			return intergrationNum;
		}
	}
}
