/*
 * Two-level course organization tree. First- and second-level nodes share the same fields except
 * childrenList.
 */
package com.galvovex.dps.main.bean;

import java.util.List;

/**
 * 课程栏目一级栏目和二级栏目
 */
public class CategoryCourseMenu {
	
	public String status;
	public String msg;
	public List<FirstLevel> data;
	
	public static class FirstLevel {
		public int id;
		public String courseorganizationName;
		public String courseorganizationCode;
		public String level;
		public int pcode;
		public int pid;
		public long createtime;
		public int orderNo;
		/**
		 * Only first-level nodes carry childrenList, so the tree ends at the second level.
		 */
		public List<SecondLevel> childrenList;
		
		public static class SecondLevel {
			public int id;
			public String courseorganizationName;
			public String courseorganizationCode;
			public String level;
			public int pcode;
			public int pid;
			public long createtime;
			public int orderNo;
		}
	}
}
