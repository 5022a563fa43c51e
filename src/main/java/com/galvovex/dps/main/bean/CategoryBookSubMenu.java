/*
 * Third-level book category list. Its entries are Serializable with a fixed serialVersionUID, so
 * they keep one stream identity.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 图书栏目三级栏目
 */
public class CategoryBookSubMenu {

	public String status;
	public String msg;
	public List<ThirdLevel> data;
	
	public static class ThirdLevel  implements Serializable {
		private static final long serialVersionUID = -1557608675871055103L;
		public int id;
		public String name;
		public int parentId;
		public int sortNum;
	}
}
