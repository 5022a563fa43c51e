/*
 * Holds a note list response of NoteBean entries; unlike most list beans here, NoteBean is not
 * Comparable, so it has no built-in sort order.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 笔记列表
 */

public class NoteListBean implements Serializable {
	public String status;//消息状态，如status为200则表示为OK,其他为ERROR
	public String msg;//消息，用于显示报错信息
	public List<NoteBean> data;

	public static class NoteBean implements Serializable {
		public String merchandiseUuid;//商品uuid
		public int merchandiseId;//商品id
		public String merchandiseName;//商品名称
		public int resourceType;//商品类型，1为ebook，3为extend
		public boolean add;//增加标记区分是否为日期行
		public String iconUrl;//书籍小图
		public String author;

	}

}
