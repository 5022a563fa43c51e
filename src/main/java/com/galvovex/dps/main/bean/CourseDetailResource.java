/*
 * Holds a course's resource list response: status and msg describe the outcome, and data carries
 * one Resource per item with its pricing, format, type and thumbnail fields.
 */
package com.galvovex.dps.main.bean;

import java.util.List;

/**
 * 课程的资源列表
 */
public class CourseDetailResource {
	public List<Resource> data;
	public String msg;
	public int status;
	
	public static class Resource {
		public String commentCount;//评论数
		public String gcommentCountRate;//指定时间内的评论数与全部评论数的比率
		public String resourceAuthor;//作者
		public String resourceDiscountPrice;//折扣价格，若为0则表示未做折扣
		/**
		 * A float, unlike the String resourceDiscountPrice, so comparing the two means parsing the
		 * String first.
		 */
		public float resourcePrice;//标准价格
		public String resourceForm;//资源格式如pdf，mp3
		public String goods_form_alias;//资源类型英文
		public String goodsUuid;
		public String resourceIcon;//缩略图地址
		public String resourceId;//资源id
		public String resourceName;//资源名称
		public String resourcePublish;//出版社
		public String resourceType;//类型如ebook，extend
		public String resourceTypeCode;
	}
}
