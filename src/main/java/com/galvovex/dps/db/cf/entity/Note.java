/*
 * Holds one note's id, text, creation time and course item id behind direct getters and setters.
 */
package com.galvovex.dps.db.cf.entity;

/**
 * 课程笔记（表 note）。
 */
public class Note {
	/**
	 * noteID reads 0 until set, so a 0 cannot tell an unset note apart from a real id of 0.
	 */
	private int noteID;
	private String noteContent;
	private long createTime;
	private int courseItemId;

	public int getNoteID() {
		return noteID;
	}

	public void setNoteID(int noteID) {
		this.noteID = noteID;
	}

	public String getNoteContent() {
		return noteContent;
	}

	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getCourseItemId() {
		return courseItemId;
	}

	public void setCourseItemId(int courseItemId) {
		this.courseItemId = courseItemId;
	}
}
