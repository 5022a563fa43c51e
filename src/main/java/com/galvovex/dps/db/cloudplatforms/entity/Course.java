/*
 * Holds one course of 我的课程 as two strings, an id and a full name, with plain accessors and no
 * checks, so either can be null.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * 我的课程中的一门课。
 */
public class Course {
	private String courseId;
	private String courseFull;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseFull() {
		return courseFull;
	}

	public void setCourseFull(String courseFull) {
		this.courseFull = courseFull;
	}
}
