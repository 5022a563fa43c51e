/*
 * Holds a browsing-history list response whose HistoryBean entries carry item, price and
 * sales-state fields and sort in descending dateline order; wrapper and entries are both
 * Serializable.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页有历史资源列表
 */
public class HistoryListBean implements Serializable{
	public String msg;
	public String status;
	public List<HistoryBean> data;

	public static class HistoryBean implements Serializable, Comparable<HistoryBean> {
		public String authorInfor;//作者信息
		public String url;//阅读链接
		public String discountPrice;//折扣价格
		public int favorite_status;//收藏状态
		public String goods_uuid;//商品uuid
		public String iconUrl;//封面小图
		public String id;
		public String loginName;
		public int merchandiseId;//文章id
		public String merchandiseName;//文章名称
		public String publishName;
		public String resourceAuthor;//文章作者
		public String resourcePrice;//标准价格
		public int resourceType;//文章所属资源类型，如ebook等
		public String resourceUuid;
		public int salesStatus;//销售状态 1：正常，2：下架 ， 3：编辑中
		public String date;//历史记录日期,用于分组
		public String userName;//作者显示名称
		public String dateStr;//浏览历史时间
		public String dateline = "";
		public boolean add = false;//用于外层日期分组
		@Override
		public int compareTo(HistoryBean another) {
			// Descending lexical order of dateline; dateline starts empty, so unset entries sort
			// last, and lexical order ranks "9" above "10", so timestamps need equal width to sort
			// by time.
			return -dateline.compareTo(another.dateline);
		}
	}

}
