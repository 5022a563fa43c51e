/*
 * Second-level course organization list; each entry has a name, a description, an order number and
 * a long createtime.
 */
package com.galvovex.dps.main.bean;

import java.util.List;

/**
 * 课程栏目二级栏目
 */

public class CategoryCourseInstitution {

	public String msg;
	public int status;
	public List<SecondLevel> data;
	
	public static class SecondLevel {
		public int orderNo;
		public String courseorganizationName;
		public int id;
		public String courseorganizationDesc;
		public long createtime;
	}
}
