/*
 * Holds one stored push message in public fields that the accessors mirror, and orders messages by
 * their time text.
 */
package com.galvovex.dps.main.bean;

/**
 * 本地保存的推送消息（表 app_msg）；read 为 "1" 时已读。按时间排序，新的在前。
 */
public class MsgBean implements Comparable<MsgBean> {
	public int id;
	public String msgtitle;
	public String msgcontent;
	public String msgtype;
	public String msgtime;
	public String msgpid;
	/**
	 * Any value other than "1" means unread, null included.
	 */
	public String read;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgtitle() {
		return msgtitle;
	}

	public void setMsgtitle(String msgtitle) {
		this.msgtitle = msgtitle;
	}

	public String getMsgcontent() {
		return msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getMsgtime() {
		return msgtime;
	}

	public void setMsgtime(String msgtime) {
		this.msgtime = msgtime;
	}

	public String getMsgpid() {
		return msgpid;
	}

	public void setMsgpid(String msgpid) {
		this.msgpid = msgpid;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	@Override
	public int compareTo(MsgBean another) {
		String l = msgtime == null ? "" : msgtime;
		String r = another.msgtime == null ? "" : another.msgtime;
		// Comparing r with l reverses the natural string order, so later times sort first only
		// when msgtime strings compare like times, such as same-width digits: "1005" sorts before
		// "0910". A null time counts as "" and sorts last.
		return r.compareTo(l);
	}
}
