/*
 * Course specialty list response. The outer class and each Specialty entry are Serializable, and
 * the outer class fixes its serialVersionUID.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 课程专业栏目（二级栏目）
 */
public class CategoryCourseSpecialty implements Serializable{

	private static final long serialVersionUID = 145689632158968756L;

	public int status;
	public String msg;
	public List<Specialty> data;
	
	/**
	 * Specialty declares no serialVersionUID, so Java computes its stream identity from the class
	 * shape, and that identity changes when fields are added or removed.
	 */
	public static class Specialty implements Serializable{
		public String category;
		public String subclass;
		public String starttime;
		/**
		 * courseId is the only numeric field; times, codes, flags and order values stay strings.
		 */
		public int courseId;
		public String createtime;
		public String courseTime;
		public String courseCode;
		public String courseSubject;
		public String catname;
		public String isnot22;
		public String courseDescription;
		public String endtime;
		public String orderNo;
		public String organization;
		
		public String courseFull;
		public String isnotpublish;
		public String courseClass;
		public String courseIcon;
		public String courseShort;
		public String courseGrade;
		public String relateResources;
	}
}
