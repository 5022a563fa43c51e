/*
 * Carries one note tied to a page of a text, together with its owner and note ids, creation time,
 * text, share and orientation flags, and an Android Point as its start position. It can be built
 * empty and filled through setters, or filled all at once by the nine-argument constructor.
 */
package com.galvovex.dps.db.cf.entity;

import android.graphics.Point;

/**
 * 笔记小控件实体
 */
public class NoteWidget {

	private String noteID;
	private String textBookID;
	private long createTime;
	private int pageNum;
	private String content;
	private String userID;
	private boolean shareState;
	private boolean isHorizontal;
	/**
	 * Point is mutable and held by reference, so the constructor, setter and getter all share the
	 * caller's object; changing its x or y elsewhere also moves this note's start position.
	 */
	private Point startPoint;

	public String getNoteID() {
		return noteID;
	}

	public void setNoteID(String noteID) {
		this.noteID = noteID;
	}

	public String getTextBookID() {
		return textBookID;
	}

	public void setTextBookID(String textBookID) {
		this.textBookID = textBookID;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public boolean isShareState() {
		return shareState;
	}

	public void setShareState(boolean shareState) {
		this.shareState = shareState;
	}

	public boolean isHorizontal() {
		return isHorizontal;
	}

	public void setHorizontal(boolean horizontal) {
		isHorizontal = horizontal;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}

	/**
	 * Sets every field in one call. The compiler cannot catch a swap of the two booleans, so keep
	 * them in order: shareState first, then isHorizontal.
	 */
	public NoteWidget(String noteID, String textBookID, long createTime, int pageNum,
					  String content, String userID, boolean shareState, boolean isHorizontal, Point startPoint) {
		this.noteID = noteID;
		this.textBookID = textBookID;
		this.createTime = createTime;
		this.content = content;
		this.pageNum = pageNum;
		this.userID = userID;
		this.isHorizontal = isHorizontal;
		this.shareState = shareState;
		this.startPoint = startPoint;
	}

	/**
	 * Leaves the Strings and startPoint null, createTime and pageNum at 0, and both flags false
	 * until setters run.
	 */
	public NoteWidget() {

	}

}
