/*
 * Public course list response: an int status, a message, and entries with short and full course
 * names, an int courseId, and order and time values kept as strings.
 */
package com.galvovex.dps.main.bean;

import java.util.List;

/**
 * 课程栏目公共课栏目
 */
public class CategoryCoursePublic {

	public int status;
	public String msg;
	public List<coursePublic> data;
	
	public static class coursePublic {
		public String createtime;
		public String orderNo;
		public int courseId;
		public String courseShort;
		public String isnot22;
		public String courseFull;
	}
}
