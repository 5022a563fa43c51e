/*
 * First- and second-level book category tree. Each first-level node holds its id, name, parent id,
 * sort number and a childlist of second-level nodes.
 */
package com.galvovex.dps.main.bean;

import java.util.List;

/**
 * 图书栏目一级栏目和二级栏目
 */
public class CategoryBookMenu {

	public String status;
	public String msg;
	public List<FirstLevel> data;

	public static class FirstLevel {
		public int id;
		public String name;
		public int parentId;
		public int sortNum;
		public List<SecondLevel> childlist;
		
		public static class SecondLevel {
			public int id;
			public String name;
			public int parentId;
			public int sortNum;
			/**
			 * The has-children flag is kept as a string.
			 */
			public String ishaveChild;
		}
	}
}
