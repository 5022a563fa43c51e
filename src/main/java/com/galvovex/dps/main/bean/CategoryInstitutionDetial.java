/*
 * Course major list under an institution. BeanAdapter.getInstitutionThirdLevelData maps it into
 * ThirdLevelData using id, coursemajorName and coursemajorCode.
 */
package com.galvovex.dps.main.bean;

import java.util.List;

/**
 * 课程栏目内容界面
 */
public class CategoryInstitutionDetial {

	public int status;
	public String msg;
	public List<ThirdLevel> data;

	public static class ThirdLevel {
		public int courseorganizationId;
		public int orderNo;
		public String coursemajorName;
		public String coursemajorCode;
		public int id;
		/**
		 * The two name fields typed Object are not read by that mapping.
		 */
		public Object coursecollegeName;
		public Object courseorganizationName;
		public String coursecollegeCode;
	}
}
