/*
 * Banner response: an int status, a message and banner items with icon path, target URL, category
 * type and display order.
 */
package com.galvovex.dps.main.bean;

import java.util.List;

/**
 * Banner栏目
 */
public class CategoryBanner {

	public int status;
	public String msg;
	public List<BannerItem> data;

	public static class BannerItem {
		public int id;
		public Object categoryName;
		public String categoryType;
		public String isShow;
		public int orderNo;
		public String bannerIcon;
		public String bannerUrl;
	}
}
