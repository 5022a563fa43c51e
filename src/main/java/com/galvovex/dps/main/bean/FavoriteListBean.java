/*
 * Holds a bookshelf list response whose FavoriteBean entries can be sorted newest first by
 * dateline; both the wrapper and the entries are Serializable, so the whole list can be serialized
 * together.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 书架列表
 */

public class FavoriteListBean implements Serializable {
	public String msg;
	public String status;
	public List<FavoriteBean> data;

	public static class FavoriteBean implements Serializable, Comparable<FavoriteBean> {
		public String author;
		public int collectionId;//收藏id
		public String discountPrice;//折扣价
		public String iconUrl;//书籍封面小图
		public String merchandiseName;//书籍名
		public int resourceId;//收藏资源id
		public String standardPrice;//标准价格
		public int salesStatus;//1为正常状态，2为下架、3为定价中
		public String resourceType;//英文书籍类型如pdf,epub
		public String resourceForm;//中文书籍类型如pdf,epub
		public String merchandiseUuid;//商品id
		public String userLogin;//作者登陆名
		public String dateline = "";

		@Override
		public int compareTo(FavoriteBean another) {
			// Negates String.compareTo for descending lexical order; dateline starts empty, so
			// unset entries sort last, and "9" ranks above "10", so values need equal width to
			// order correctly.
			return -dateline.compareTo(another.dateline);
		}
	}

}
