/*
 * Paged book list response: page counters, ordering settings and flags for the neighbouring pages.
 * Its result list holds merchandise entries with prices, publisher, author, sales and comment
 * counts.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 图书栏目列表
 */
public class CategoryBookList implements Serializable{
	
	public boolean hasNext;
	public int prePage;
	public int first;
	public String orderBy;
	public int nextPage;
	public boolean hasPre;
	public boolean orderBySetted;
	public int pageNo;
	public int totalCount;
	public int totalPages;
	public int pageSize;
	public String order;
	public String msg;
	public List<ItemData> result;
	public boolean autoCount;
	public String status;

	/**
	 * Each entry and its nested SalesDate are Serializable, so an ItemData can go through standard
	 * Java serialization as one object graph.
	 */
	public static class ItemData implements Serializable{
	
		public String discountPrice;
		public String departName;
		public String goodsForm;
		public String businessSystemType;
		public String url;
		public String discountRateText;
		public String subject;
		/**
		 * SalesDate splits a date into separate fields; time is a long, while every other part is
		 * an int.
		 */
		public SalesDate  salesDate;
		public String merchandiseUuid;
		public String standardPrice;
		public String serviceSpan;
		public String iconUrl;
		public String merchandiseName;
		/**
		 * discountRate, salesCount, merchandiseId and userId are numeric, while the price fields
		 * stay as text.
		 */
		public int discountRate;
		public String authorInfor;
		public String subjectTerm;
		public String dateTime;
		public String commentCount;
		public String gcommentCountRate;
		public int salesCount;
		public int merchandiseId;
		public String approveStatus;
		public String userLogin;
		public String publishShowName;
		public String salesStatus;
		public String goods_form_alias;
		public int userId;

		public static class SalesDate implements Serializable {
		public long time;
		public int nanos;
		public int seconds;
		public int hours;
		public int month;
		public int timezoneOffset;
		public int year;
		public int minutes;
		public int date;
		public int day;
		}


	}
}
