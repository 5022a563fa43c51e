/*
 * Mutable broadcast message holding type codes, enums for sync and mute state, and plain getters
 * and setters. Its ints start at -1 and its strings at null to mean unset.
 */
package com.galvovex.cebx.internal.broadcast;

public class Message {
	public final static int TPYE_SYNC = 0;
	public final static int TPYE_OPEN_TEXTBOOK = 1;
	public final static int TPYE_OPEN_PAGE = 2;
	public final static int TPYE_MUTE = 3;
	public final static int TPYE_QUESTION = 4;
	public final static int TYPE_BLACKSCREEN = 14;
	public final static int TYPE_UNBLACKSCREEN = 6;

	public enum SYNC {
		FLASE, TRUE
	}

	public enum MUTE {
		TRUE, FALSE
	}

	private int type = -1; // 广播类型
	private int syncState = -1; // 同步状态
	private String courseID = null; // 课程的GUID
	private String textbookID = null; // 电子课本的GUID
	private int pageNum = -1; // 页码
	private int muteState = -1; // 静音
	private String question = null;

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSyncState() {
		return syncState;
	}

	/**
	 * Stores the enum's ordinal, so SYNC.FLASE becomes 0 and SYNC.TRUE becomes 1; getSyncState
	 * returns that int, not the enum.
	 */
	public void setSyncState(SYNC syncState) {
		this.syncState = syncState.ordinal();
	}

	public String getCourseID() {
		return courseID;
	}

	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}

	public String getTextbookID() {
		return textbookID;
	}

	public void setTextbookID(String textbookID) {
		this.textbookID = textbookID;
	}

	public int getMuteState() {
		return muteState;
	}

	/**
	 * Stores the ordinal in declaration order, so MUTE.TRUE becomes 0 and MUTE.FALSE becomes 1,
	 * the reverse of SYNC's numbering; reordering the enum constants changes the stored values.
	 */
	public void setMuteState(MUTE muteState) {
		this.muteState = muteState.ordinal();
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

}
