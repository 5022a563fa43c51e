/*
 * Holds a message list response whose MessageBean entries sort newest first by dateline.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 消息列表
 */

public class MsgListBean implements Serializable {
	public String status;//消息状态，如status为200则表示为OK,其他为ERROR
	public String msg;//消息，用于显示报错信息
	public List<MessageBean> data;

	public static class MessageBean implements Serializable, Comparable<MessageBean> {
		public String dateline;
		public boolean isnew;
		public String msg;
		public String pid;
		public String source;
		public String title;

		@Override
		public int compareTo(MessageBean another) {
			// dateline has no default, so both sides must be non-null or this throws
			// NullPointerException.
			return -dateline.compareTo(another.dateline);
		}
	}

}
